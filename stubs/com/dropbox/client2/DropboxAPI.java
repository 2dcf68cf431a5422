// Stand-in for the Dropbox client: it does all of its work locally, with no network calls.
// The app folder is the local folder named by the "dropbox.folder" system property.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends Session> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** Returns a request that, on upload(), writes the stream to path, replacing any file there. */
    public UploadRequest putFileOverwriteRequest(String path, InputStream in, long length, ProgressListener listener)
            throws DropboxException {
        checkLinked();
        // length is ignored here and upload() copies until the stream ends, whereas the real
        // client sends exactly the given length.
        return new UploadRequest(session, fileFor(path), in);
    }

    /** Opens the file at path. rev is ignored: only the latest version is kept. */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        checkLinked();
        File file = fileFor(path);
        try {
            if (file.isFile()) {
                return new DropboxInputStream(new FileInputStream(file));
            }
        } catch (FileNotFoundException e) {
            // Removed after the check above; reported as not found below.
        }
        String message = "File not found: " + path;
        throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                new DropboxServerException.Body(message, message));
    }

    public Account accountInfo() throws DropboxException {
        checkLinked();
        // The real call asks the service; here the name is the local user.name property and no
        // other account fields exist.
        return new Account(System.getProperty("user.name"));
    }

    private void checkLinked() throws DropboxUnlinkedException {
        checkLinked(session);
    }

    private static void checkLinked(Session session) throws DropboxUnlinkedException {
        if (session == null || !session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    private static File fileFor(String path) {
        String folder = System.getProperty("dropbox.folder");
        File appFolder = folder != null ? new File(folder)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox-app-folder");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new File(appFolder, path);
    }

    /** Progress callbacks are not made; callers pass null. */
    public interface ProgressListener {
    }

    public static class UploadRequest {
        private final Session session;
        private final File target;
        private final InputStream in;

        UploadRequest(Session session, File target, InputStream in) {
            this.session = session;
            this.target = target;
            this.in = in;
        }

        /** Copies the whole stream into the target file. The caller closes the stream. */
        public void upload() throws DropboxException {
            checkLinked(session);
            try {
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Could not create folder " + parent);
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new DropboxIOException(e);
            }
        }
    }

    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    public static class Account {
        public final String displayName;

        Account(String displayName) {
            this.displayName = displayName;
        }
    }
}
