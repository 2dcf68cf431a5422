// Stand-in for the ads library's ad request.
package com.google.android.gms.ads;

public final class AdRequest {

	/** The error code for a request that could not reach the ad network. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
