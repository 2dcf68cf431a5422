// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
package com.dropbox.client2.exception;

import java.io.IOException;

/** Wraps an IO failure while reading or writing a file. */
public class DropboxIOException extends DropboxException {
    public DropboxIOException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
