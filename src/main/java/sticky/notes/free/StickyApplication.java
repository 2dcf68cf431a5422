/*
 * An Application subclass whose onCreate only calls the framework, adding no start-up work of its
 * own.
 */
package sticky.notes.free;

import android.app.Application;

public class StickyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
