// Stand-in for the ads library's listener: onAdLoaded() is called when an ad loads, onAdClosed() when it is closed.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
