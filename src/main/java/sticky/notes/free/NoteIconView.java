/*
 * A note tile layout holding two snippet text views that always show the same text, plus a
 * reminder indicator, all looked up once inflation is done. dimNote fades the tile from full to
 * half opacity over 600 ms and then removes the tile's own background. Background resources set on
 * the tile go to the tiny snippet instead of the layout.
 */
package sticky.notes.free;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NoteIconView extends RelativeLayout {

	TextView tinySnippet;
	TextView noteSnippet;
	View reminderIndicator;
	AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.5f);

	public NoteIconView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	/**
	 * Does nothing without a background, so once a dim has finished and cleared the background,
	 * later calls have no effect.
	 */
	public void dimNote() {
		if(getBackground()==null)
			return;
		this.startAnimation(fadeOut);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onFinishInflate() {
		
		// The child views are found only here, so setText and setBackgroundResource need inflation
		// to have finished first.
		this.tinySnippet = (TextView) findViewById(R.id.tiny_snippet);
		this.noteSnippet = (TextView) findViewById(R.id.note_snippet);
		this.reminderIndicator = findViewById(R.id.reminder_indicator);
		
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
			}
		});
		
		fadeOut.setDuration(600);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the layout's own drawable; the overridden setBackgroundResource never
				// touches it.
				setBackgroundDrawable(null);
			}
		});
		
		super.onFinishInflate();
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		tinySnippet.setBackgroundResource(resid);
	}
	
	public void setText(String text) {
		tinySnippet.setText(text);
		noteSnippet.setText(text);
	}
}
