/*
 * Follows a reminder from alarm to tone: NoteDatabase schedules the alarm, and the fired alarm
 * switches the reminder off in storage, posts a notification and starts ReminderService, which
 * plays and stops the tone. Receivers hand work to BackgroundRunner, so settle() waits for both
 * the main looper and that runner before asserting. It also checks that only the earliest enabled
 * future reminder is scheduled, both on request and after boot.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import sticky.notes.free.activity.NoteViewActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends FreshNotes {

	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	NoteItem note(int color, int on, long time) {
		NoteItem n = new NoteItem();
		n.id = 0;
		n.content = "call mum";
		n.colorId = color;
		n.reminderEnabled = on;
		n.reminderTime = time;
		db.addNote(n);
		return n;
	}

	// delivers the broadcasts, then waits for BackgroundRunner's thread
	static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Posting a countdown and awaiting it, up to 5 s, waits until BackgroundRunner reaches
		// this task; the last idle runs whatever that work posted back to the main thread.
		CountDownLatch done = new CountDownLatch(1);
		BackgroundRunner.post(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmSwitchesOffNotifiesAndPlays() throws Exception {
		NoteItem n = note(3, 1, System.currentTimeMillis() + 60000);
		db.scheduleReminders(app);
		// Fires the alarm's PendingIntent as the system would.
		alarms.getNextScheduledAlarm().operation.send();
		settle();
		// The fired reminder is switched off in storage and notified under the note's id,
		// auto-cancelled, with the drawable one past colour 3 as its icon.
		assertEquals(0, (int) db.search(null).get(0).reminderEnabled);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(n.id);
		assertEquals(R.drawable.post_note_4, shown.getSmallIcon().getResId());
		assertEquals(0xffff66cc, shown.ledARGB);
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification opens the note with the reminder flag set.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NoteViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals((int) n.id, open.getIntExtra("id", -1));
		assertTrue(open.getBooleanExtra("reminder", false));

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ReminderService.class.getName(), start.getComponent().getClassName());
		// a picked tone (the raw default's fd can't be closed on this JVM without --add-opens java.io)
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_default_tone", false).commit();
		app.getSharedPreferences("sticky_prefs", 0).edit().putString("tone", "content://media/tone/1").commit();
		// Media info of 1000 ms lets the player prepare, and the create listener captures the
		// player the service makes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
		ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class, start).create().startCommand(0, 1);
		assertTrue(shadowOf(player[0]).isReallyPlaying());
		// dismissing the notification stops the tone
		shown.deleteIntent.send();
		// The delete intent starts the service again, and that command releases the player and
		// stops the service.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// a reminder during a call plays quietly
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Robolectric.buildService(ReminderService.class, start).create();
		assertEquals(0.125f, shadowOf(player[0]).getLeftVolume(), 0);
	}

	@Test
	public void toneEndsAfterFiveMinutesOnStopOrOnACall() {
		// A service started without an intent is stopped in three ways, each checked after 299 s:
		// the full 300 s, a REMINDER_STOP broadcast, or an incoming call.
		for (int way = 0; way < 3; way++) {
			ReminderService s = Robolectric.buildService(ReminderService.class).create().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
			assertFalse(shadowOf(s).isStoppedBySelf());
			if (way == 0)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			else if (way == 1) {
				app.sendBroadcast(new Intent("com.gs.stickit.REMINDER_STOP"));
				shadowOf(Looper.getMainLooper()).idle();
			} else
				shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
			assertTrue("way " + way, shadowOf(s).isStoppedBySelf());
		}
	}

	@Test
	public void bootAndSetRemindersScheduleTheNextReminder() throws Exception {
		long now = System.currentTimeMillis();
		// One past enabled reminder, one disabled reminder and two enabled future ones; only the
		// earliest future enabled one, at +60 s, is scheduled.
		note(0, 1, now - 60000);
		note(0, 0, now + 30000);
		NoteItem next = note(0, 1, now + 60000);
		note(0, 1, now + 90000);
		app.sendBroadcast(new Intent("com.gs.stickit.SET_REMINDERS"));
		settle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(now + 60000, alarm.triggerAtTime);
		assertEquals((int) next.id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));
		// The latest wake lock is no longer held once scheduling ends.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// a reboot drops the alarm (taken above); BOOT_COMPLETED sets it again
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(now + 60000, alarms.getNextScheduledAlarm().triggerAtTime);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
