/*
 * Starts the app in Robolectric from the package's launch intent and prints what the first screen
 * shows: its class and title, then the visible text and loaded web pages of its views,
 * depth-first. If the launched activity finishes at once and has started another, that one is
 * built and printed instead; only one such hop is followed.
 */
package sticky.notes.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the launcher icon would, and prints what the first
 * screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("sticky.notes.free");
		Activity screen = Robolectric.buildActivity(NoteItActivity.class, launch).setup().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Only follows when the first screen is finishing and actually started something;
		// otherwise the launcher screen itself is printed.
		if (screen.isFinishing() && next != null)
			screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Throws IllegalStateException if the named class is not on the test classpath.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view) {
		// A view that is INVISIBLE or GONE is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Robolectric renders no web content, so a WebView is shown by the last URL it loaded;
		// empty TextViews print nothing.
		if (view instanceof WebView)
			System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		// WebView is a ViewGroup too, so its children are walked as well.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
