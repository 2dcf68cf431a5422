/*
 * Handles reminder alarm broadcasts. onReceive holds a wake lock and moves the work onto
 * BackgroundRunner. SET_REMINDERS only re-registers reminders through ReminderRestorer. Any other
 * action goes through handleAlarm, which finds the note, turns off its reminder, tells the widgets
 * to reload, posts a notification and reschedules the remaining reminders. ReminderService is
 * started afterwards if the returned note still reports reminderEnabled 1.
 */
package sticky.notes.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import sticky.notes.free.activity.NoteViewActivity;

public class ReminderReceiver extends BroadcastReceiver {

	/**
	 * Looks up a note only for REMINDER_ALERT with an "id" extra; otherwise it returns null.
	 * restoreReminders runs in every case.
	 */
	private NoteItem handleAlarm(Context context, Intent intent) {
		
		NoteDatabase db = NoteDatabase.getInstance(context);
		db.loadIfEmpty();
		
		NoteItem item = null;
		if("com.gs.stickit.REMINDER_ALERT".equals(intent.getAction())) {
			// -1 means the extra is missing; the note is found by a linear scan.
			int noteid = intent.getIntExtra("id", -1);
			if(noteid!=-1) {
				for(int i=0;i<db.notes.size(); i++) {
					if(db.notes.get(i).id.intValue()==noteid) {
						item = db.notes.get(i);
						break;
					}
				}
			}
		}
		
		// The reminder is turned off before the reload broadcast, so redrawn widgets no longer
		// show it as set.
		if(item!=null && item.reminderEnabled.intValue()==1) {
			db.disableReminder(item);
			context.sendBroadcast(new Intent("com.gs.stickit.RELOAD_ALL_NOTES"));
			showNotification(context, item);
		}
		
		ReminderRestorer.restoreReminders(context);
		return item;
	}
	
	public void showNotification(Context context, NoteItem item) {
		
			// colorId 0, or any value outside 1 to 7, keeps the first icon.
			int image=R.drawable.post_note_1;
        	if(item.colorId.intValue()==1) {
			image=R.drawable.post_note_2;
        	}
        	else if(item.colorId.intValue()==2) {
        		image=R.drawable.post_note_3;
        	}
        	else if(item.colorId.intValue()==3) {
        		image=R.drawable.post_note_4;
        	}
        	else if(item.colorId.intValue()==4) {
        		image=R.drawable.post_note_5;
        	}
        	else if(item.colorId.intValue()==5) {
        		image=R.drawable.post_note_6;
        	}
        	else if(item.colorId.intValue()==6) {
        		image=R.drawable.post_note_7;
        	}
        	else if(item.colorId.intValue()==7) {
        		image=R.drawable.post_note_8;
        	}
			
			Intent intent = new Intent(context, NoteViewActivity.class);
			// The timestamp data keeps this PendingIntent apart from those of earlier
			// notifications.
			intent.setData(Uri.parse("http://www.b.com/"+System.currentTimeMillis()));
			intent.putExtra("id", item.id.intValue());
			intent.putExtra("reminder", true);
			
			PendingIntent pendingIntent =
            PendingIntent.getActivity(context, 0, intent, 0);
			
			// Dismissing the notification starts ReminderService with stop=true, which ends
			// playback and stops the service.
			Intent stopReminder = new Intent(context, ReminderService.class);
			 stopReminder.putExtra("stop", true);
			PendingIntent stopReminderIntent = PendingIntent.getService(context, 0, stopReminder, 0);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setCategory(Notification.CATEGORY_ALARM)
	        .setContentTitle(context.getString(R.string.app_name))
	        .setContentText(item.content)
	        .setSmallIcon(image)
	        .setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
	        .setContentIntent(pendingIntent)
	        .setDeleteIntent(stopReminderIntent)
	        .setPriority(Notification.PRIORITY_HIGH)
	        .setVibrate(new long[]{0, 1000});
			
			Notification notification=builder.build();
			// Blinks the light 800 ms on and 200 ms off; a colorId outside 0 to 7 leaves ledARGB
			// at its built value.
			notification.flags|=Notification.FLAG_SHOW_LIGHTS;
			notification.ledOnMS=800;
			notification.ledOffMS=200;
			if(item.colorId.intValue()==0)
				notification.ledARGB = 0xffffff00;
			else if(item.colorId.intValue()==1)
				notification.ledARGB = 0xff00ff00;
			else if(item.colorId.intValue()==2)
				notification.ledARGB = 0xff00ffff;
			else if(item.colorId.intValue()==3)
				notification.ledARGB = 0xffff66cc;
			else if(item.colorId.intValue()==4)
				notification.ledARGB = 0xffffffff;
			else if(item.colorId.intValue()==5)
				notification.ledARGB = 0xffe9fdc1;
			else if(item.colorId.intValue()==6)
				notification.ledARGB = 0xffffd8c3;
			else if(item.colorId.intValue()==7)
				notification.ledARGB = 0xffd2d4f9;
			
	        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Using the note id as the notification id means a new alert for the same note
	        // replaces the earlier one.
	        manager.notify(item.id, notification);
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Keeps the device awake until the background task has finished and released the lock.
		final PowerManager.WakeLock wakeLock = WakeLockHelper.createWakeLock(context);
		wakeLock.acquire();
		
		BackgroundRunner.post(new Runnable() {
			@Override
			public void run() {
				if ("com.gs.stickit.SET_REMINDERS".equals(intent.getAction())) {
					ReminderRestorer.restoreReminders(context);
				} else {
					
					NoteItem item = handleAlarm(context, intent);
					if(item!=null && item.reminderEnabled.intValue()==1) {
						Intent service = new Intent(context, ReminderService.class);
						service.putExtra("id", item.id);
						context.startService(service);
					}
				}
				wakeLock.release();
			}
		});
	}
}
