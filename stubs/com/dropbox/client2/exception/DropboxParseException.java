// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.exception;

/** A reply from the service could not be read. */
public class DropboxParseException extends DropboxException {
    public DropboxParseException(String message) {
        super(message);
    }
}
