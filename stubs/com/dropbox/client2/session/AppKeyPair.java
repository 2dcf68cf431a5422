// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.session;

/** The app's key and secret. */
public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
