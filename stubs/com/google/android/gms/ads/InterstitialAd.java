// Stand-in for the ads library's interstitial; no ad network is reachable here, so none is ever loaded.
package com.google.android.gms.ads;

public class InterstitialAd {

	/** True once an ad is loaded: never, here. */
	public boolean isLoaded() {
		return false;
	}

	/** Shows the loaded ad. */
	public void show() {
	}
}
