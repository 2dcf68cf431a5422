/*
 * Runs posted Runnables one at a time, in order, on one shared HandlerThread, which the static
 * block starts so that its Looper exists before workerHandler is built.
 */
package sticky.notes.free;

import android.os.Handler;
import android.os.HandlerThread;

final class BackgroundRunner {

	/**
	 * Shared background thread on which posted tasks are run
	 */
	private static final HandlerThread workerThread = new HandlerThread("AsyncHandler");
	static {
		workerThread.start() ;
	}
	
	private static final Handler workerHandler = new Handler(workerThread.getLooper());

	public static void post(Runnable runnable) {
		workerHandler.post(runnable);
	}
}
