// Stand-in for the Flurry analytics agent: it records that it was started and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private static boolean logEnabled;
	private static String apiKey;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		// Only keeps the key; Flurry's real init sets up the agent with it.
		apiKey = key;
	}
}
