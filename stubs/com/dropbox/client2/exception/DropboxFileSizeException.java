// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.exception;

/** The file is too big to transfer. */
public class DropboxFileSizeException extends DropboxException {
    public DropboxFileSizeException(String message) {
        super(message);
    }
}
