/*
 * Plays the reminder tone in a loop until it is stopped or timed out. onCreate holds a wake lock,
 * registers for the REMINDER_STOP broadcast and for call-state changes, then starts the tone and a
 * five-minute timeout. Each later start command restarts both the tone and the timeout. The
 * service stops itself on stop=true, on the stop broadcast, on timeout, or when the call state
 * moves to a new non-idle state. onDestroy undoes the registrations and releases the wake lock.
 */
package sticky.notes.free;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class ReminderService extends Service {

	private MediaPlayer mediaPlayer;
	/**
	 * The call state from when the tone last started. For example, a tone started while off-hook
	 * keeps playing until a ringing state arrives.
	 */
	private int lastCallState;
	private TelephonyManager telephonyManager;
	/**
	 * Tells stopAlarm whether there is a player to tear down.
	 */
	private boolean playing = false;
	private static final long[] vibratePattern = { 500, 500 };


	/**
	 * Message 1000 is the timeout; it is posted by scheduleTimeout and removed by cancelTimeout.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				stopSelf();
				break;
			}
		}
	};

	private PhoneStateListener callStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String ignored) {
			if (state != TelephonyManager.CALL_STATE_IDLE && state != lastCallState)
				stopSelf();
		}
	};

	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	/**
	 * Passes the offset and length because a raw resource sits inside a larger file; the
	 * descriptor can be closed once setDataSource has it.
	 */
	private void setRawDataSource(Resources resources, MediaPlayer mp, int id) throws IOException {
		AssetFileDescriptor fd = resources.openRawResourceFd(id);
		if (fd != null) {
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
		}
	}

	/**
	 * Raises the alarm stream to maximum, then scales the player by (tonevolume + 1) / 10. The
	 * default 4 gives 0.5, and 9 gives 1.0. During a call the quiet in-call volume stays.
	 */
	private void startPlayback(MediaPlayer mp) throws IOException {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

		SharedPreferences settings=getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		int volume=settings.getInt("tonevolume", 4);
		float vol=(volume+1)/10f;
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
			mp.setVolume(vol, vol);
		mp.setAudioStreamType(AudioManager.STREAM_ALARM);
		mp.setLooping(true);
		mp.prepare();
		mp.start();
	}

	private void startAlarm() {
		// Releasing any previous player first means repeated start commands never leave two
		// players running.
		stopAlarm();
		sendBroadcast(new Intent("com.gs.stickit.REMINDER_PLAYING"));
		Log.d("ReminderService","started playing");
		
		mediaPlayer = new MediaPlayer();
		// Releases the player and clears the field, so stopAlarm then skips the stop and release
		// calls.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("", "Error occurred while playing audio.");
				mp.stop();
				mp.release();
				mediaPlayer = null;
				return true;
			}
		});

		try {

			// play quietly while a call is active
			if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				Log.v("ReminderService","Using the in-call alarm");
				mediaPlayer.setVolume(0.125f, 0.125f);
			}

			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
			// The bundled tone is the default. Otherwise the stored "tone" URI is used, an empty
			// one means the system alarm tone, and a failing data source falls back to
			// fallbackring.
			if(sp.getBoolean("prefs_default_tone", true)) {
				setRawDataSource(getResources(), mediaPlayer, R.raw.in_call_alarm);
			} else {
				SharedPreferences prefs=getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
				String customTone=prefs.getString("tone", null);
				try {
					Uri ringurl;
					if(!TextUtils.isEmpty(customTone)) {
						ringurl=Uri.parse(customTone);
					}
					else {
						ringurl=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					}
					mediaPlayer.setDataSource(getApplicationContext(), ringurl);

				}catch(Exception e) {
					setRawDataSource(getResources(), mediaPlayer, R.raw.fallbackring);
				}
			}
			startPlayback(mediaPlayer);

		} catch (Exception e) {
			e.printStackTrace();
			// A tone that can't be prepared or started falls back to fallbackring as well.
			try {
				// reset returns the player to the idle state so that a new data source can be set.
				mediaPlayer.reset();
				setRawDataSource(getResources(), mediaPlayer, R.raw.fallbackring);
				startPlayback(mediaPlayer);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// This is set even when both attempts failed, so stopAlarm still releases the player.
		playing = true;
	}

	private void scheduleTimeout() {
		timeoutHandler.removeMessages(1000);
		int minutes = 5;
		// 5 × 1000 × 60 = 300000 ms; earlier pending timeouts are removed first, so only the
		// newest one counts.
		timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1000), (minutes * 1000) * 60);
	}

	private void cancelTimeout() {
		timeoutHandler.removeMessages(1000);
	}

	public void stopAlarm() {
		if (playing) {
			playing = false;
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		cancelTimeout();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("ReminderService","onCreate");
		WakeLockHelper.acquireWakeLock(this);
		registerReceiver(stopReceiver, new IntentFilter("com.gs.stickit.REMINDER_STOP"));
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		lastCallState = telephonyManager.getCallState();
		startAlarm();
		scheduleTimeout();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Stops playback and cancels the timeout before the listener, receiver and wake lock are
		// released.
		stopAlarm();
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(stopReceiver);
		WakeLockHelper.releaseWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("ReminderService","onStartCommand");
		// A null intent comes from a START_STICKY restart and is treated as a start. stop=true
		// ends playback, cancels the timeout and stops the service.
		if (intent != null) {
			boolean stop = intent.getBooleanExtra("stop", false);
			if (stop) {
				stopAlarm();
				stopSelf();
				return Service.START_NOT_STICKY;
			}
		}
		startAlarm();
		scheduleTimeout();
		// Refreshing the state means a call already under way at this start does not stop the new
		// tone.
		lastCallState = telephonyManager.getCallState();
		return Service.START_STICKY;
	}
}
