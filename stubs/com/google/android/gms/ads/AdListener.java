// Stand-in for the ads library's listener: a() is called when an ad loads, d() when it is closed.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void a() {
	}

	public void d() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
