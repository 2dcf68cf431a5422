/*
 * Tests the large and small home-screen widgets through Robolectric's ShadowAppWidgetManager. Each
 * test adds notes to the database, creates widgets, delivers broadcasts and waits for the
 * providers' worker threads with settle(), then reads the views the providers built. The large
 * widget is paged with its Next button and its clicks open notes; the small widgets keep a
 * widget-to-note mapping in the "widget_mappings" preferences, which a reload honours and a delete
 * broadcast prunes.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sticky.notes.free.activity.NewNoteActivity;
import sticky.notes.free.activity.NoteViewActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends FreshNotes {

	/**
	 * Wraps the manager of the inherited app; widgets made here render views the tests can
	 * inspect.
	 */
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	NoteItem note(String text, int color, int on) {
		// Callers read id and lastModified from the returned object after the add.
		NoteItem n = new NoteItem();
		n.id = 0;
		n.content = text;
		n.colorId = color;
		n.reminderEnabled = on;
		db.addNote(n);
		return n;
	}

	// delivers the broadcasts, then waits for the providers' worker threads
	static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Unnamed Java threads are named "Thread-N", so this waits up to 5 s for each; one still
		// running after that is left alone and its views may not be updated yet.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-"))
				t.join(5000);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void largeWidgetShowsStepsAndOpensNotes() throws Exception {
		NoteItem older = note("older", 2, 1);
		// Gives the two notes different modification times so "newer" is reliably listed first.
		Thread.sleep(5);
		note("newer", 0, 0);
		// commit() writes synchronously, so the size is in place before the widget is created; it
		// shows as a text size of 30.
		app.getSharedPreferences("sticky_prefs", 0).edit().putInt("fontsizevalue", 30).commit();
		int id = widgets.createWidget(LargeStickyWidgetProvider.class, R.layout.large_sticky_widget);
		settle();
		View v = widgets.getViewFor(id);
		assertEquals("newer", text(v, R.id.widget_content));
		assertEquals("1 / 2", text(v, R.id.widget_number));
		assertEquals(30f, ((TextView) v.findViewById(R.id.widget_content)).getTextSize(), 0.1);
		ArrayList<View> words = new ArrayList<>();
		// Matching is case-insensitive and by substring; each word should find one view, two in
		// all.
		for (String word : new String[] {"Prev", "Next"}) v.findViewsWithText(words, word, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, words.size());
		v.findViewById(R.id.next_note).performClick();
		settle();
		assertEquals("older", text(v, R.id.widget_content));
		assertEquals("2 / 2", text(v, R.id.widget_number));
		// Both sides use the default locale and time zone, giving e.g. "3:05 PM, Jan 7".
		assertEquals(new SimpleDateFormat("h:mm a, MMM d").format(new Date(older.lastModified)), text(v, R.id.widget_modified));
		assertEquals(View.VISIBLE, v.findViewById(R.id.reminder_indicator).getVisibility());
		// colorId 2 selects new_widget_bg_2.
		assertEquals(R.drawable.new_widget_bg_2, shadowOf(((ImageView) v.findViewById(R.id.widget_bg)).getDrawable()).getCreatedFromResId());
		v.findViewById(R.id.widget_content).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NoteViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals((int) older.id, open.getIntExtra("id", -1));
		v.findViewById(R.id.add_note_sticky).performClick();
		assertEquals(NewNoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smallWidgetsShowTheirNoteReloadBlankAndForget() throws Exception {
		NoteItem first = note("first", 0, 0);
		Thread.sleep(5);
		note("second", 5, 0);
		int[] ids = widgets.createWidgets(StickyWidgetProvider.class, R.layout.sticky_widget, 2);
		settle();
		// With no mapping yet, both small widgets show the newest note.
		assertEquals("second", text(widgets.getViewFor(ids[1]), R.id.widget_content));
		SharedPreferences map = app.getSharedPreferences("widget_mappings", 0);
		// Keys are widget ids as strings and values are note ids; this points widget ids[1] at the
		// older note, which is 2 of 2.
		map.edit().putInt("" + ids[1], first.id).commit();
		app.sendBroadcast(new Intent("com.gs.stickit.RELOAD_ALL_NOTES"));
		settle();
		View v = widgets.getViewFor(ids[1]);
		assertEquals("first", text(v, R.id.widget_content));
		assertEquals("2 / 2", text(v, R.id.widget_number));
		assertEquals("second", text(widgets.getViewFor(ids[0]), R.id.widget_content));
		db.deleteAll();
		app.sendBroadcast(new Intent("com.gs.stickit.RELOAD_ALL_NOTES"));
		settle();
		// With no notes left, the same view is blanked rather than left showing "first".
		assertEquals("", text(v, R.id.widget_content));
		assertEquals("", text(v, R.id.widget_number));
		// the system tells the provider a widget was removed
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, StickyWidgetProvider.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
		settle();
		// Only the removed widget's mapping goes; ids[0] still has one, which the provider wrote
		// itself.
		assertFalse(map.contains("" + ids[1]));
		assertTrue(map.contains("" + ids[0]));
	}
}
