/*
 * Keeps at most one static partial wake lock for the app: acquire creates and holds it only when
 * none is held, and release frees it and clears the field so a later acquire builds a new one.
 */
package sticky.notes.free;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Partial wake lock used to keep the CPU alive
 */
class WakeLockHelper {

	private static PowerManager.WakeLock wakeLock;
	static PowerManager.WakeLock createWakeLock(Context context) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StickIt");
	}

	/**
	 * Release wake lock
	 */
	static void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			Log.d("", "Released wake lock");
		}
	}
	
	static void acquireWakeLock(Context context) {
		
		// A second acquire while one is held does nothing, so one release always frees it.
		if ( wakeLock == null ) {
			Log.d("","Acquired wake lock");
			wakeLock = createWakeLock(context) ;
			wakeLock.acquire();
		}
	}
}
