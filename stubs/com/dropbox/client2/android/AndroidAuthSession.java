// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
// Sign-in makes a new random token pair in place of asking the service.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
    private AccessTokenPair accessTokenPair;
    private AccessTokenPair pendingTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        // The app keys and access type are not checked by this stand-in.
        this.accessTokenPair = accessTokenPair;
    }

    /** Begins sign-in; the new token pair is only used once finishAuthentication is called. */
    public void startAuthentication(Context context) {
        pendingTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    /**
     * True as soon as startAuthentication ran; the real session is true only after the user
     * approves in the sign-in screen that startAuthentication opens from the context.
     */
    public boolean authenticationSuccessful() {
        return pendingTokenPair != null;
    }

    /** Links the session with the token pair made by startAuthentication. */
    public void finishAuthentication() {
        if (pendingTokenPair == null) {
            throw new IllegalStateException("Authentication was not started or did not succeed.");
        }
        accessTokenPair = pendingTokenPair;
        pendingTokenPair = null;
    }

    /** Returns the token pair, or null while unlinked. */
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }

    @Override
    public void unlink() {
        accessTokenPair = null;
        pendingTokenPair = null;
    }
}
