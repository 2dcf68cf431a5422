/*
 * Displays an HTML page named by the "url" extra, with an optional "title", and handles acceptance
 * when it is the terms page. Tapping accept stores "tos_accepted" in sticky_prefs, opens
 * NoteItActivity if the intent has "fromlaunch", and finishes. Leaving with back or home before
 * acceptance sends the "com.gs.stickit.QUIT" broadcast first.
 */
package sticky.notes.free.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import sticky.notes.free.AppUtils;
import sticky.notes.free.NoteItActivity;
import sticky.notes.free.R;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener{

	private InterstitialAd interstitialAd;

	/**
	 * False until the accept button has been tapped once.
	 */
	public static boolean isTosAccepted(Context c) {
		return c.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getBoolean("tos_accepted", false);
	}

	/**
	 * Runs before super.onCreate and setContentView so the theme is set before views are inflated;
	 * stored index 4 is the default.
	 */
	private void applyTheme() {
		int theme = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getInt("theme", 4);
		if (theme == 3)
			setTheme(R.style.NewAppTheme4);
		if (theme == 0)
			setTheme(R.style.NewAppTheme1);
		if (theme == 1)
			setTheme(R.style.NewAppTheme2);
		if (theme == 2)
			setTheme(R.style.NewAppTheme3);
		if (theme == 4)
			setTheme(R.style.NewAppTheme5);
		setTheme(AppUtils.themeResource(theme));
	}

	private void openLauncher() {
		startActivity(new Intent(this, NoteItActivity.class));		
	}

	/**
	 * The accept button is wired only for the terms page before acceptance; in every other case it
	 * is hidden.
	 */
	void loadContent() {
		WebView view = (WebView) findViewById(R.id.tos_web_view);
		Bundle b = getIntent().getExtras();
		String url = b.getString("url");
		String title = b.getString("title");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		boolean isToS = b.getBoolean("tos", false);		
		view.setBackgroundColor(Color.TRANSPARENT);
		view.loadUrl(url);
		if (isToS && !isTosAccepted(this)) {
			findViewById(R.id.i_accept).setOnClickListener(this);
		} else {
			findViewById(R.id.i_accept).setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.i_accept:
			getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit().putBoolean("tos_accepted", true).commit();
			if (getIntent().getBooleanExtra("fromlaunch", false)) {
				openLauncher();				
			} 
			finish();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tos);
		loadContent();
	}

	@Override
	protected void onDestroy() {		
		if(interstitialAd!=null && interstitialAd.isLoaded()) interstitialAd.show();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The broadcast is sent before normal back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isTosAccepted(this)) {
			sendBroadcast(new Intent("com.gs.stickit.QUIT"));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// The same quit broadcast as the back key, then the activity closes.
			if (!isTosAccepted(this)) {
				sendBroadcast(new Intent("com.gs.stickit.QUIT"));
			}
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
