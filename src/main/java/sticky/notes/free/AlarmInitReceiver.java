package sticky.notes.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmInitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		/*
		 * Hold a wake lock so that the device doesn't go to sleep before
		 * the reminders are restored.
		 */
		final PowerManager.WakeLock lock = WakeLockHelper.createWakeLock(context);
		lock.acquire();

		// The restore runs on the background runner, so the wake lock taken above stays held until
		// restoreReminders returns on that thread.
		BackgroundRunner.post(new Runnable() {
			public void run() {
				// A reboot clears the alarms, so the remembered one must be scheduled again.
				context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit().remove("nextalarmtime").commit();
				ReminderRestorer.restoreReminders(context);
				lock.release();
			}
		});
	}

}
