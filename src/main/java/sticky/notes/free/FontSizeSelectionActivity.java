/*
 * Shows a slider for choosing a font size and saves each change straight away to the
 * "sticky_prefs" preferences, under the key from the "pref" intent extra or "fontsizevalue" when
 * none is given. The slider's progress is the size minus minFontSize, so progress 0 means size 10.
 * Tapping outside the panel closes the screen.
 */
package sticky.notes.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class FontSizeSelectionActivity extends Activity implements View.OnClickListener {
	SeekBar seekBar;
	TextView valueText;
	/**
	 * Offset between slider progress and font size: a stored 18 shows as progress 8, and progress
	 * 8 saves 18.
	 */
	int minFontSize = 10;
	String prefKey = null;

	private void setupViews() {

		prefKey = this.getIntent().getStringExtra("pref");

		if (prefKey == null) {
			prefKey = "fontsizevalue";
		}

		seekBar = (SeekBar) this.findViewById(R.id.font_size_slider);
		valueText = (TextView) this.findViewById(R.id.font_size_value);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Turns the zero-based progress back into a font size before showing and saving
				// it.
				progress += minFontSize;
				valueText.setText(getString(R.string.font_size) + " : " + progress);
				// Writes on every change while dragging, so the last position is saved even
				// without a separate confirm step.
				getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit()
						.putInt(prefKey, progress).commit();

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		SharedPreferences p = this.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		int v = 0;
		if (prefKey == null) {
			v = p.getInt("fontsizevalue", 18);

		} else {
			v = p.getInt(prefKey, 18);
		}
		valueText.setText(getString(R.string.font_size) + " : " + v);

		// The listener is already attached, so when this progress differs from the current one the
		// callback runs and writes the value back, storing the default 18 if the key was missing.
		seekBar.setProgress(v - minFontSize);

		// A tap on the root closes the screen; the holder gets a listener too so it takes its own
		// taps, and onClick ignores them, which keeps taps inside the panel from closing it.
		this.findViewById(R.id.root).setOnClickListener(this);
		this.findViewById(R.id.holder).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root:
			finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.font_size_slider);
		setupViews();

		super.onCreate(savedInstanceState);
	}

}
