package sticky.notes.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sticky.notes.free.activity.WebViewActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void firstStartShowsTheTerms() {
		ActivityController<NoteItActivity> c = Robolectric.buildActivity(NoteItActivity.class).setup();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("file:///android_asset/tos_sticky.html", next.getStringExtra("url"));
		assertTrue(next.getBooleanExtra("tos", false));
		assertTrue(next.getBooleanExtra("fromlaunch", false));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void acceptedTermsShowTheNotes() {
		RuntimeEnvironment.getApplication().getSharedPreferences("sticky_prefs", 0).edit().putBoolean("tos_accepted", true).commit();
		NoteItem n = new NoteItem();
		n.id = 0;
		n.content = "buy milk";
		NoteDatabase.getInstance(RuntimeEnvironment.getApplication()).addNote(n);
		NoteItActivity a = Robolectric.buildActivity(NoteItActivity.class).setup().get();
		GridView grid = (GridView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, grid.getAdapter().getCount());
	}
}
