// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.exception;

/** A transfer stopped before the whole file was sent. */
public class DropboxPartialFileException extends DropboxException {
    public DropboxPartialFileException(String message) {
        super(message);
    }
}
