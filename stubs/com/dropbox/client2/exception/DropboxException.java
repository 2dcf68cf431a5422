// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.exception;

/** Base of all errors from the Dropbox client. */
public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
