// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.session;

/** A session that is either linked to an account or not. */
public interface Session {

    enum AccessType { APP_FOLDER }

    boolean isLinked();

    void unlink();
}
