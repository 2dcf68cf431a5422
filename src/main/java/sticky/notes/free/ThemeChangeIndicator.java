/*
 * Shows the theme-change help layout in the bright theme and closes on the first touch.
 */
package sticky.notes.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 *  Screen showing theme change information, closed by touching it
 */
public class ThemeChangeIndicator extends Activity {

	private void applyTheme() {
		setTheme(R.style.Theme_Bright);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before setContentView so the layout inflates with that theme's
		// attributes.
		applyTheme();
		setContentView(R.layout.themechange_info) ;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		finish();
		return super.onTouchEvent(event);
	}
}
