/*
 * Drives NoteItActivity as the launcher starts it: the terms page on first start, notes shown as
 * grid tiles, the options menu, sort choices and the quit broadcast. Static helpers launch the
 * screen, mark the terms accepted, store notes and read the tiles back in screen order. Each tile
 * read idles the main looper first, so pending list refreshes have run. The NoteDatabase singleton
 * is dropped before and after every case, so a case sees only what is in storage or what it adds
 * itself.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sticky.notes.free.activity.NoteViewActivity;
import sticky.notes.free.activity.SettingsActivity;
import sticky.notes.free.activity.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Both annotations sit on one method, so a singleton left by one case never reaches the next;
	 * unlike FreshNotes, it is not released here.
	 */
	@Before
	@After
	public void fresh() {
		NoteDatabase.instance = null;
	}

	/* Started as the home screen starts it */
	static ActivityController<NoteItActivity> launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(NoteItActivity.class, i.setClass(RuntimeEnvironment.getApplication(), NoteItActivity.class)).setup();
	}

	static void accept() {
		// Stored with commit, so the flag is on disk before launch reads it; without it
		// NoteItActivity sends the user to the terms page and finishes.
		RuntimeEnvironment.getApplication().getSharedPreferences("sticky_prefs", 0).edit().putBoolean("tos_accepted", true).commit();
	}

	static NoteItem note(NoteDatabase db, String text, int colour, long created, long modified) {
		NoteItem n = new NoteItem();
		n.id = 0;
		n.content = text;
		n.colorId = colour;
		n.createdTime = created;
		n.lastModified = modified;
		db.addNote(n);
		return n;
	}

	static GridView grid(NoteItActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		// The grid is taken as the first child of the content view, so it must stay the root of
		// the activity's layout.
		return (GridView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static NoteIconView tile(NoteItActivity a, int i) {
		return (NoteIconView) grid(a).getChildAt(i);
	}

	/* The tiles' texts in screen order */
	static String tiles(NoteItActivity a) {
		// The notes carry one-letter texts, so the joined string reads as the tile order, such as
		// "ba" for b then a.
		String s = "";
		for (int i = 0; i < grid(a).getChildCount(); i++)
			s += tile(a, i).tinySnippet.getText();
		return s;
	}

	String started(NoteItActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	long quits() {
		// Robolectric keeps every broadcast sent during the case, so this counts all quit requests
		// since the test began.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.gs.stickit.QUIT".equals(i.getAction())).count();
	}

	@Test
	public void termsAtFirstStart() {
		NoteItActivity a = launch().get();
		Intent tos = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), tos.getComponent().getClassName());
		assertEquals("file:///android_asset/tos_sticky.html", tos.getStringExtra("url"));
		assertTrue(tos.getBooleanExtra("tos", false) && tos.getBooleanExtra("fromlaunch", false) && a.isFinishing());
		// refused by Back, then by Up
		Robolectric.buildActivity(WebViewActivity.class, tos).setup().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Robolectric.buildActivity(WebViewActivity.class, tos).setup().get()).clickMenuItem(android.R.id.home);
		// Each refusal sends one quit broadcast, so there are two in all.
		assertEquals(2, quits());
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, tos).setup().get();
		w.findViewById(R.id.i_accept).performClick();
		assertEquals(NoteItActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		// Accepting opens the notes screen, closes the terms page and records the acceptance for
		// later launches.
		assertTrue(w.isFinishing() && WebViewActivity.isTosAccepted(app));
		// accepted: the notes screen stays, with no tile for an empty database
		a = launch().get();
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", tiles(a));
	}

	@Test
	public void notesShowAsTiles() {
		accept();
		NoteItem n = note(NoteDatabase.getInstance(app), "a", 2, 1, 1);
		// This is set after adding, yet tile "a" shows its reminder mark, so the grid draws this
		// same object from the database's list.
		n.reminderEnabled = 1;
		NoteItActivity a = launch().get();
		// Although added after launch, "b" still appears, and first, because it was created later:
		// the newest created note comes first.
		note(NoteDatabase.getInstance(app), "b", 5, 2, 2);
		assertEquals("ba", tiles(a));
		// Colour 5 gives post_note_6, the drawable one past the colour id.
		assertEquals(R.drawable.post_note_6, shadowOf(tile(a, 0).tinySnippet.getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, tile(a, 0).reminderIndicator.getVisibility());
		assertEquals(View.VISIBLE, tile(a, 1).reminderIndicator.getVisibility());
		// Position 1 is note "a", and tapping it opens the viewer with that note's id.
		shadowOf(grid(a)).performItemClick(1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals((int) n.id, open.getIntExtra("id", -1));
	}

	@Test
	public void menu() {
		accept();
		ActivityController<NoteItActivity> c = launch();
		NoteItActivity a = c.get();
		// Item 1 opens the viewer with no id, as for a new note, and item 2 is handled and returns
		// true.
		shadowOf(a).clickMenuItem(1);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteViewActivity.class.getName(), add.getComponent().getClassName());
		assertFalse(add.hasExtra("id"));
		assertTrue(shadowOf(a).clickMenuItem(2));
		shadowOf(a).clickMenuItem(5);
		assertEquals(SettingsActivity.class.getName(), started(a));
		shadowOf(a).clickMenuItem(4);
		// Item 4 opens a list dialog; picking its first entry stores theme 0 and starts
		// ThemeChangeIndicator.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, a.getSharedPreferences("sticky_prefs", 0).getInt("theme", 4));
		assertEquals(ThemeChangeIndicator.class.getName(), started(a));
		// Idling lets the theme change apply, after which the controller holds a recreated
		// activity rather than a.
		grid(a);
		assertNotSame(a, c.get());
	}

	@Test
	public void sortOptions() {
		accept();
		// The notes are written through a separate instance, so the launched screen must read them
		// from the file. Created times 1, 2, 3 and modified times 3, 1, 2 are set apart so that
		// each option yields its own order.
		NoteDatabase file = new NoteDatabase(app);
		note(file, "b", 2, 1, 3);
		note(file, "c", 0, 2, 1);
		note(file, "a", 1, 3, 2);
		NoteItActivity a = launch().get();
		// The default is newest created first: a (3), c (2), b (1).
		assertEquals("acb", tiles(a));
		String[] orders = { "cab", "acb", "bac", "abc" };
		for (int i = 0; i < 4; i++) {
			shadowOf(a).clickMenuItem(3);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			// Each choice is saved as sort_option and reorders the open grid at once; option 1
			// repeats the default and option 3 orders by text.
			assertEquals(i, a.getSharedPreferences("sticky_prefs", 0).getInt("sort_option", -1));
			assertEquals(orders[i], tiles(a));
		}
	}

	@Test
	public void quitClosesAndDropsTheDatabase() {
		accept();
		NoteDatabase db = NoteDatabase.getInstance(app);
		note(db, "a", 0, 1, 1);
		NoteItActivity a = launch().get();
		// written to the file behind the open screen, as a restore does
		note(new NoteDatabase(app), "b", 0, 2, 2);
		// Quitting must finish the screen and drop the singleton, so the next launch reloads from
		// the file and also shows "b", newest first.
		app.sendBroadcast(new Intent("com.gs.stickit.QUIT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertNotSame(db, NoteDatabase.getInstance(app));
		assertEquals("ba", tiles(launch().get()));
	}
}
