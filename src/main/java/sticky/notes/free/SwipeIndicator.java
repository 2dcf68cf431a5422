/*
 * Shows the swipe help layout and closes on the first touch anywhere on the screen.
 */
package sticky.notes.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 *  Screen showing swipe information, closed by touching it
 */
public class SwipeIndicator extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.swipe_info) ;
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Any touch event, including the first down, finishes the screen.
		finish();
		return super.onTouchEvent(event);
	}
}
