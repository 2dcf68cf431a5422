/*
 * Covers the note screens reached from a tile tap, a widget's add button or a bare id: showing and
 * paging notes, when edits are stored, copying, reading aloud, sharing, colour, export, font style
 * and size, and deletion. The context and singleton are static so that ReminderActivityTest can
 * import the helpers, and reset() renews both around every case. Helpers that act on views idle
 * the main looper afterwards, so posted work such as saving or broadcasts has run before the
 * asserts.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import sticky.notes.free.activity.ExportStickyToImageActivity;
import sticky.notes.free.activity.NewNoteActivity;
import sticky.notes.free.activity.NoteViewActivity;

@RunWith(RobolectricTestRunner.class)
public class NoteViewTest {
	static Context ctx;
	static NoteDatabase db;

	@Before
	@After
	public void reset() {
		// Dropping the singleton and fetching it again gives each case a new NoteDatabase
		// instance.
		NoteDatabase.instance = null;
		ctx = RuntimeEnvironment.getApplication();
		db = NoteDatabase.getInstance(ctx);
	}

	static NoteItem add(String text) {
		NoteItem n = new NoteItem();
		// An id of 0 asks addNote to assign the next free id.
		n.id = 0;
		n.content = text;
		db.addNote(n);
		return n;
	}

	/* Opens the note as a tile tap does, past the first-use swipe hint */
	static ActivityController<NoteViewActivity> open(NoteItem n) {
		// Marks the swipe hint as seen, so the viewer starts no hint activity and
		// getNextStartedActivity shows only what the case triggers.
		ctx.getSharedPreferences("sticky_prefs", 0).edit().putBoolean("swipe_info_shown", true).commit();
		return Robolectric.buildActivity(NoteViewActivity.class, new Intent(ctx, NoteViewActivity.class).putExtra("id", (int) n.id)).setup();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Setting the text stands in for typing; whether it is stored at once or only on leaving
	 * depends on the screen, as the cases show.
	 */
	static void type(Activity a, String s) {
		((TextView) a.findViewById(R.id.note_content)).setText(s);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String stored() {
		return db.search(null).get(0).content;
	}

	static boolean sent(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	static void fling(Activity a, int dx) {
		// Sends three events 10 ms apart, down, move and up (action codes 0, 2, 1), each moving x
		// by dx from 300; a negative dx flings left to the next note.
		for (int i = 0; i < 3; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? 0 : i == 1 ? 2 : 1, 300 + i * dx, 300, 0));
	}

	static void more(Activity a, int item) {
		click(a, R.id.more_menu);
		// In the cases below, item 0 exports, 1 sets font style, 2 sets font size and 3 deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tileTapShowsTheNoteAndSwipingMoves() {
		add("first");
		add("second");
		ctx.getSharedPreferences("sticky_prefs", 0).edit().putBoolean("tos_accepted", true).commit();
		NoteItActivity home = Robolectric.buildActivity(NoteItActivity.class).setup().get();
		GridView grid = (GridView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// Tapping position 0 opens the viewer on the first note in db.notes.
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		Intent tap = shadowOf(home).getNextStartedActivity();
		NoteViewActivity a = Robolectric.buildActivity(NoteViewActivity.class, tap).setup().get();
		assertEquals(db.notes.get(0).content, text(a, R.id.note_content));
		assertEquals("1 / 2", text(a, R.id.note_number));
		assertFalse(text(a, R.id.note_modified).isEmpty());
		// On first use the viewer starts SwipeIndicator, which closes on any touch.
		Intent hint = shadowOf(a).getNextStartedActivity();
		assertEquals(SwipeIndicator.class.getName(), hint.getComponent().getClassName());
		SwipeIndicator si = Robolectric.buildActivity(SwipeIndicator.class, hint).setup().get();
		si.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 1, 1, 0));
		assertTrue(si.isFinishing());
		fling(a, -100); // to the left: next note
		assertEquals("2 / 2", text(a, R.id.note_number));
		assertEquals(db.notes.get(1).content, text(a, R.id.note_content));
		fling(a, 100);
		assertEquals("1 / 2", text(a, R.id.note_number));
		// the swipe hint shows on first use only
		assertNull(shadowOf(Robolectric.buildActivity(NoteViewActivity.class, tap).setup().get()).getNextStartedActivity());
	}

	@Test
	public void widgetAddButtonCreatesTheTypedNoteAndMapsTheWidget() {
		Intent add = new Intent(ctx, NewNoteActivity.class).putExtra("appwidgetid", 42);
		NewNoteActivity a = Robolectric.buildActivity(NewNoteActivity.class, add).setup().get();
		// Opened with a widget id, the add screen starts empty and hides save.
		assertEquals("", text(a, R.id.note_content));
		assertEquals(View.GONE, a.findViewById(R.id.save).getVisibility());
		type(a, "milk");
		// A new note is stored as soon as text appears, and widget id "42" is mapped to its id in
		// widget_mappings.
		assertEquals(1, db.search(null).size());
		assertEquals("milk", stored());
		assertEquals((int) db.notes.get(0).id, ctx.getSharedPreferences("widget_mappings", 0).getInt("42", -1));
		assertEquals("1 / 1", text(a, R.id.note_number));
		assertEquals(View.VISIBLE, a.findViewById(R.id.save).getVisibility());
		assertTrue(sent("com.gs.stickit.RELOAD_ALL_NOTES"));
	}

	@Test
	public void unknownIdStartsEmptyAndTypingAddsANote() {
		add("a");
		NoteItem unknown = new NoteItem();
		unknown.id = 999;
		// Id 999 matches no note, so the screen starts empty and has nothing to colour.
		NoteViewActivity a = open(unknown).get();
		assertEquals("", text(a, R.id.note_content));
		click(a, R.id.color_picker_button); // nothing to colour yet
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Typing then adds a second note, and with no widget id nothing is mapped.
		type(a, "b");
		assertEquals(2, db.search(null).size());
		assertTrue(ctx.getSharedPreferences("widget_mappings", 0).getAll().isEmpty());
	}

	@Test
	public void editsAreStoredOnSaveAndOnLeavingAndCopiedAndSpoken() {
		ActivityController<NoteViewActivity> c = open(add("a"));
		NoteViewActivity a = c.get();
		// By default read aloud is shown and share is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tts).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.share).getVisibility());
		type(a, "b");
		// For an existing note typing alone stores nothing; pausing stores the text and broadcasts
		// a reload of all notes.
		assertEquals("a", stored());
		c.pause();
		assertEquals("b", stored());
		assertTrue(sent("com.gs.stickit.RELOAD_ALL_NOTES"));
		c.resume();
		type(a, "c");
		// Save stores without leaving, and copy and read aloud both use the current text.
		click(a, R.id.save);
		assertEquals("c", stored());
		click(a, R.id.copy);
		assertEquals("c", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		click(a, R.id.tts);
		assertEquals("c", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void readAloudOffShowsShareWhichSendsTheText() {
		// Turning off read aloud in the default preferences puts share in its place.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("prefs_tts", false).commit();
		NoteViewActivity a = open(add("a")).get();
		assertEquals(View.GONE, a.findViewById(R.id.tts).getVisibility());
		click(a, R.id.share);
		// The started intent carries the plain-text ACTION_SEND inside EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("a", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void colourChoiceIsStored() {
		NoteViewActivity a = open(add("a")).get();
		click(a, R.id.color_picker_button);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The picker offers 8 colours; the picked index is stored as colorId and a reload is
		// broadcast.
		assertEquals(8, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(3);
		assertEquals(3, (int) db.search(null).get(0).colorId);
		assertTrue(sent("com.gs.stickit.RELOAD_ALL_NOTES"));
	}

	@Test
	public void moreMenuExportsAndSetsFontStyleAndSize() {
		NoteItem n = add("a");
		// This is set on the stored object after adding, and the export carries 2, so the viewer
		// reads this same object from the list.
		n.colorId = 2;
		ActivityController<NoteViewActivity> c = open(n);
		NoteViewActivity a = c.get();
		TextView t = (TextView) a.findViewById(R.id.note_content);
		float dip = a.getResources().getDisplayMetrics().density;
		// The text is 18 dp before any size is chosen.
		assertEquals(18 * dip, t.getTextSize(), 0.1);
		more(a, 0);
		Intent export = shadowOf(a).getNextStartedActivity();
		assertEquals(ExportStickyToImageActivity.class.getName(), export.getComponent().getClassName());
		assertEquals("a", export.getStringExtra("data"));
		assertEquals(2, export.getIntExtra("colorid", -1));
		Typeface plain = t.getTypeface();
		more(a, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.getListView().getAdapter() instanceof FontAdapter);
		// Picking style 2 stores it as fontstyle and swaps the typeface at once.
		shadowOf(d).clickOnItem(2);
		assertEquals(2, ctx.getSharedPreferences("sticky_prefs", 0).getInt("fontstyle", 0));
		assertNotSame(plain, t.getTypeface());
		more(a, 2);
		Intent size = shadowOf(a).getNextStartedActivity();
		FontSizeSelectionActivity f = Robolectric.buildActivity(FontSizeSelectionActivity.class, size).setup().get();
		((SeekBar) f.findViewById(R.id.font_size_slider)).setProgress(12);
		// Slider progress 12 gives 22 dp, applied when the viewer resumes.
		c.pause().resume();
		assertEquals(22 * dip, t.getTextSize(), 0.1);
	}

	@Test
	public void deleteShowsTheNextNoteThenCloses() {
		add("a");
		add("b");
		NoteViewActivity a = open(db.notes.get(0)).get();
		String next = db.notes.get(1).content;
		// Deleting the first of two notes shows the remaining one as "1 / 1"; deleting the last
		// note then closes the viewer.
		more(a, 3);
		assertEquals(1, db.search(null).size());
		assertEquals(next, text(a, R.id.note_content));
		assertEquals("1 / 1", text(a, R.id.note_number));
		more(a, 3);
		assertTrue(db.search(null).isEmpty());
		assertTrue(a.isFinishing());
	}
}
