/*
 * Exercises NoteDatabase directly: assigned and given ids, update, search, delete, loading stored
 * rows into a new instance, reminder scheduling and an old-schema upgrade. note() stores through
 * db.addNote, which also puts the note in the in-memory notes list.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NoteDatabaseTest extends FreshNotes {


	NoteItem note(int id, String text, int on) {
		NoteItem n = new NoteItem();
		n.id = id;
		n.content = text;
		n.reminderEnabled = on;
		db.addNote(n);
		return n;
	}

	@Test
	public void notesAreAddedUpdatedFoundAndDeleted() {
		long before = System.currentTimeMillis();
		// An id of 0 gets the next free id, 1 on an empty table, while a given id such as 42 is
		// kept.
		NoteItem a = note(0, "Buy milk today", 0);
		NoteItem b = note(42, "call bob", 0);
		assertEquals(1, (int) a.id);
		assertEquals(42, (int) b.id);
		assertTrue(a.createdTime >= before && a.lastModified >= before);
		a.content = "buy bread today";
		db.updateNote(a);
		// "READ" finds "bread", so search matches substrings regardless of case; the update kept
		// the creation time.
		NoteItem found = db.search("READ").get(0);
		assertEquals("buy bread today", found.content);
		assertEquals(a.createdTime, found.createdTime);
		assertEquals(2, db.search(null).size());
		assertEquals(1, db.deleteNote(b));
		// deleteNote returns the rows removed, so deleting the same note a second time gives 0.
		assertEquals(0, db.deleteNote(b));
		assertEquals(1, db.notes.size());
		db.deleteAll();
		assertTrue(db.search(null).isEmpty() && db.notes.isEmpty());
	}

	@Test
	public void aFreshInstanceLoadsWhatWasStored() throws Exception {
		NoteItem n = note(0, "x", 1);
		// disableReminder changes the row only
		db.disableReminder(n);
		assertEquals(1, (int) n.reminderEnabled);
		db.release();
		db = NoteDatabase.getInstance(app);
		// After release, a new instance starts with an empty list until loadIfEmpty reads the
		// stored rows.
		assertTrue(db.notes.isEmpty());
		db.loadIfEmpty();
		assertEquals(0, (int) db.notes.get(0).reminderEnabled);
		db.notes.clear();
		shadowOf(app).clearBroadcastIntents();
		db.reloadAsync();
		// reloadAsync loads off the test thread, so this polls up to 100 × 50 ms for its
		// broadcast.
		for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("sticky.notes.free.note.NOTES_LOADED", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("x", db.notes.get(0).content);
	}

	@Test
	public void anUnchangedReminderIsNotScheduledTwice() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		NoteItem n = note(0, "x", 1);
		n.reminderTime = now + 60000;
		db.updateNote(n);
		db.scheduleReminders(app);
		assertEquals(now + 60000, alarms.getNextScheduledAlarm().triggerAtTime);
		// getNextScheduledAlarm took the first alarm off the list, so an empty peek shows that the
		// unchanged time was not scheduled again.
		db.scheduleReminders(app);
		assertNull(alarms.peekNextScheduledAlarm());
		n.reminderTime = now + 120000;
		db.updateNote(n);
		db.scheduleReminders(app);
		assertEquals(now + 120000, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	// A version 2 file that has createdtime but lacks the reminder and colour columns
	@Test
	public void upgradeKeepsStoredCreationTimes() {
		SQLiteDatabase old = app.openOrCreateDatabase("noteit", 0, null);
		old.execSQL("create table notes (_id INTEGER PRIMARY KEY, content TEXT, lastmodified LONG, createdtime LONG, customiconfilename INTEGER)");
		old.execSQL("insert into notes values (1, 'x', 200, 100, 0)");
		old.setVersion(2);
		old.close();
		// Opening the version 2 file runs the upgrade, which must keep createdtime 100 rather than
		// take lastmodified 200.
		db.loadAll();
		assertEquals(100, (long) db.notes.get(0).createdTime);
	}
}
