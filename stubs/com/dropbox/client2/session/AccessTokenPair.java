// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.session;

/** The access token key and secret of a signed-in account. */
public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
