// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.exception;

/** An error reply from the service: an HTTP-style status code plus a body with error text. */
public class DropboxServerException extends DropboxException {
    public static final int _404_NOT_FOUND = 404;

    public int error;
    public Body body;

    public DropboxServerException(int error, Body body) {
        super(error + ": " + body.error);
        this.error = error;
        this.body = body;
    }

    public static class Body {
        public String error;
        public String userError;

        public Body(String error, String userError) {
            this.error = error;
            this.userError = userError;
        }
    }
}
