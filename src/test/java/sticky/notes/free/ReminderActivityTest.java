/*
 * Tests the reminder editor on its own and through the note viewer that opens it for a result,
 * plus the tone stop sent when a notification opens a note. It reuses NoteViewTest's static
 * helpers and state, calling reset() around each case so that ctx and db point at a fresh
 * singleton.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sticky.notes.free.NoteViewTest.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sticky.notes.free.activity.NoteViewActivity;
import sticky.notes.free.activity.ReminderActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

	@Before
	@After
	public void clean() {
		new NoteViewTest().reset();
	}

	@Test
	public void reminderRoundTripStoresTheAlarmAndShowsItsMark() {
		NoteItem n = add("a");
		NoteViewActivity a = open(n).get();
		click(a, R.id.reminder);
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		// A note with no reminder sends time -1 and enabled 0 to the editor.
		assertEquals(-1, ask.getLongExtra("reminder", 0));
		assertEquals(0, ask.getIntExtra("reminderenabled", -1));
		ReminderActivity r = Robolectric.buildActivity(ReminderActivity.class, ask).setup().get();
		((ToggleButton) r.findViewById(R.id.onoff)).setChecked(true);
		r.findViewById(R.id.save).performClick();
		ShadowActivity s = shadowOf(r);
		// Switching the reminder on and saving returns RESULT_OK with enabled 1 and closes the
		// editor.
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertTrue(r.isFinishing());
		Intent result = s.getResultIntent();
		assertEquals(1, result.getIntExtra("reminderenabled", 0));
		View mark = a.findViewById(R.id.alarm_indicator);
		// A cancelled result leaves the mark hidden; only an OK result shows it, stores the time
		// and state, schedules the alarm at that time and broadcasts a reload.
		shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(View.INVISIBLE, mark.getVisibility());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, result);
		assertEquals(View.VISIBLE, mark.getVisibility());
		NoteItem saved = db.search(null).get(0);
		assertEquals(result.getLongExtra("reminder", 0), saved.reminderTime);
		assertEquals(1, (int) saved.reminderEnabled);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		assertEquals(saved.reminderTime, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
		assertTrue(sent("com.gs.stickit.RELOAD_ALL_NOTES"));
	}

	@Test
	public void pastDateWhileOnShakesAndDiscardCancels() {
		// The reminder starts enabled an hour ahead, so the passed marker is hidden.
		Intent i = new Intent(ctx, ReminderActivity.class).putExtra("reminder", System.currentTimeMillis() + 3600000).putExtra("reminderenabled", 1);
		ReminderActivity r = Robolectric.buildActivity(ReminderActivity.class, i).setup().get();
		View passed = r.findViewById(R.id.time_passed);
		assertEquals(View.INVISIBLE, passed.getVisibility());
		r.findViewById(R.id.date_picker).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(2001, 0, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Picking a date long past updates the date label and shows the passed marker.
		assertTrue(((TextView) r.findViewById(R.id.date_picker)).getText().toString().endsWith("2001"));
		assertEquals(View.VISIBLE, passed.getVisibility());
		r.findViewById(R.id.save).performClick();
		// With the reminder on, saving a past time animates the marker and neither sets a result
		// nor closes; discard then cancels.
		assertNotNull(passed.getAnimation());
		assertNull(shadowOf(r).getResultIntent());
		assertFalse(r.isFinishing());
		r.findViewById(R.id.discard).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
		assertTrue(r.isFinishing());
	}

	@Test
	public void notificationTapStopsTheTone() {
		// The reminder flag marks a notification tap, and opening the note this way broadcasts
		// REMINDER_STOP.
		Intent tap = new Intent(ctx, NoteViewActivity.class).putExtra("id", (int) add("a").id).putExtra("reminder", true);
		Robolectric.buildActivity(NoteViewActivity.class, tap).setup();
		assertTrue(sent("com.gs.stickit.REMINDER_STOP"));
	}
}
