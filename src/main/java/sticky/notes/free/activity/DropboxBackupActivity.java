/*
 * Backs up the app's notes database to a Dropbox app folder and restores it from there, either by
 * replacing the local database file or by merging the backed-up notes into it. The Dropbox session
 * is built from an access key and secret kept in the "sticky_prefs" preferences, and the backup
 * and restore buttons are enabled only while that session is linked. A restore runs in a fixed
 * order: confirmation dialog 9, then a background download into a temporary cache directory, then
 * a check that the file is a readable notes database, then dialog 2 (replace or merge) or message
 * dialog 6. Upload and download run as AsyncTasks whose results are shown through toasts or
 * managed dialogs on the UI thread.
 */
package sticky.notes.free.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import sticky.notes.free.AppUtils;
import sticky.notes.free.NoteDatabase;
import sticky.notes.free.NoteItem;
import sticky.notes.free.R;

/**
 * Works as the click listener for all three buttons; the dialog ids 2, 6 and 9 used across the
 * tasks are the ones built in onCreateDialog.
 */
public class DropboxBackupActivity extends AppCompatActivity implements View.OnClickListener {
    public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
    DropboxAPI<AndroidAuthSession> dropboxApi;
    Button authorizeButton,backupButton,restoreButton;
    private InterstitialAd interstitialAd;
    /**
     * Absolute path of the temporary download directory, set by prepareBackupDir during
     * setupViews; stays empty until then.
     */
    private String backupDir ="";
    NoteDatabase dbHelper;
    /**
     * Text for dialog 6. It is written by the download task, and also read when restoreBackup
     * shows dialog 6, so it holds whichever message was set last.
     */
    String dialogMessage;
    /**
     * Row count of the notes table, written as a side effect by isValidBackup and importNotes.
     */
    int backupCount=0;

    /**
     * Must run after setContentView, since it looks up the buttons in the inflated layout.
     */
    void setupViews(){
        dbHelper=NoteDatabase.getInstance(this);
        backupButton = (Button) findViewById(R.id.backup);
        restoreButton = (Button) findViewById(R.id.restore);
        authorizeButton = (Button) findViewById(R.id.authorize);

        authorizeButton.setOnClickListener(this);
        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // With stored tokens the session is already linked, so an earlier login survives restarts
        // without new authentication.
        AndroidAuthSession session =createSession();
        if (session.isLinked()) {
            dropboxApi=new DropboxAPI<AndroidAuthSession>(session);
            updateLoginButton();

        }else {
            backupButton.setEnabled(false);
            restoreButton.setEnabled(false);
        }

        // Runs on every start, so the download target directory exists before any restore is
        // attempted.
        prepareBackupDir();



    }

    /**
     * Reads the saved theme index, defaulting to 4 when none is stored. The theme applied last,
     * the one from AppUtils.themeResource, is the one in effect.
     */
    private void applyTheme(SharedPreferences preferences) {
        int theme=preferences.getInt("theme",4);
        if(theme==3)
        {
            setTheme(R.style.NewAppTheme4);
        }
        if(theme==0)
        {
            setTheme(R.style.NewAppTheme1);
        }
        if(theme==1)
        {
            setTheme(R.style.NewAppTheme2);
        }
        if(theme==2)
        {
            setTheme(R.style.NewAppTheme3);
        }
        if(theme==4)
        {
            setTheme(R.style.NewAppTheme5);
        }

        setTheme(AppUtils.themeResource(theme));
    }


    /**
     * Opens the database only to read its file path, then closes that handle.
     */
    public String getDatabasePath() {
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String path=db.getPath();
        db.close();
        return path;
    }

    /**
     * Uploads one local file to the Dropbox folder under its own file name. The progress dialog is
     * created in the constructor, so the task must be constructed on the UI thread.
     */
    public class UploadBackupTask extends AsyncTask<Void, String, Boolean> {

        private final ProgressDialog progressDialog;
        private DropboxAPI<?> api;
        private DropboxAPI.UploadRequest uploadRequest;
        private String remoteDir;
        private File localFile;
        private long fileLength;

        private String errorText;

        public UploadBackupTask(DropboxAPI<?> api, String remoteDir,File databasePath) {
            this.fileLength=databasePath.length();
            this.api = api;
            this.remoteDir=remoteDir;
            this.localFile=databasePath;
            progressDialog=new ProgressDialog(DropboxBackupActivity.this);
            // Not cancelable, so the user cannot dismiss it while the upload runs; onUploadDone is
            // what removes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.dropbox_progress));
            progressDialog.show();




        }


        /**
         * Runs on the worker thread. It returns true only when a request was created and upload()
         * returned without throwing; any exception leaves result false, and errorText holds the
         * message for the toast.
         */
        protected Boolean uploadInBackground(Void... params) {
            boolean result = false;
            FileInputStream inputStream=null;
            try {
                inputStream=new FileInputStream(localFile);
                // The remote path is the directory prefix joined directly with the file name, so
                // with an empty prefix a database file "noteit" goes to "noteit" at the app folder
                // root.
                String path = remoteDir+ localFile.getName();
                // Overwrite request, so a new backup replaces the previous remote copy instead of
                // adding a renamed one.
                uploadRequest = api.putFileOverwriteRequest(path, inputStream, localFile.length(),null);
                if (uploadRequest != null) {
                    uploadRequest.upload();
                    inputStream.close();
                    result = true;
                }
            } catch (DropboxUnlinkedException e) {
		
                clearCredentials();
                errorText = "This app wasn't authenticated properly.";
            } catch (DropboxFileSizeException e) {

                errorText = "This file is too big to upload";
            } catch (DropboxPartialFileException e) {

                errorText = "Upload canceled";

            } catch (DropboxServerException e) {

                // Prefers the server's user-facing message and falls back to the raw error text
                // when none is given.
                errorText = e.body.userError;
                if (errorText == null) {
                    errorText = e.body.error;
                }
            } catch (DropboxIOException e) {

                errorText = "Network error.  Try again.";
            } catch (DropboxParseException e) {

                errorText = "Dropbox error.  Try again.";
            } catch (DropboxException e) {
                errorText = "Unknown error.  Try again.";
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on every path, including after a failed upload; a second close
                // after a successful upload has no further effect.
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
            return result;
        }

        /**
         * Runs on the UI thread with the worker's result; the dialog is checked first because it
         * may already have been dismissed.
         */
        protected void onUploadDone(Boolean result) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (result) {
                Toast.makeText(DropboxBackupActivity.this,"Success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DropboxBackupActivity.this, "Fail: " + errorText, Toast.LENGTH_SHORT).show();
            }
        }
        protected void onUploadProgress(String... updates) {
            super.onProgressUpdate(updates);
            String progress=updates[0];
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.setMessage("Uploading attachments: " + progress);
                }
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            return uploadInBackground(params);
        }
        @Override
        protected void onPostExecute(Boolean result) {

            onUploadDone(result);

        }
        @Override
        protected void onProgressUpdate(String... params) {

            onUploadProgress(params);
        }


    }

    /**
     * Uses external cache when storage is mounted, otherwise internal cache. File.delete removes
     * only an empty directory, so a directory that still holds an earlier download stays, mkdir
     * then does nothing, and the old file is overwritten by the next download.
     */
    public void prepareBackupDir(){
        File externalCacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?  getExternalCacheDir() : getCacheDir();
        File tempDir = new File(externalCacheDir.getAbsolutePath()+"/temp_dropbox");
        if(tempDir.exists())tempDir.delete();
        tempDir.mkdir();
        backupDir = tempDir.getAbsolutePath();
    }


    /**
     * Request code 123 is the one startAuthentication passes, so only the authenticator's result
     * reaches this branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 123:
                if(data != null){
                    // Stores the tokens before creating the session, because createSession reads
                    // them back from preferences; commit writes them synchronously, so the new
                    // values are already visible.
                    storeCredentials(data.getStringExtra("ACCESS_KEY"), data.getStringExtra("ACCESS_SECRET"));
                    AndroidAuthSession session = createSession();
                    if (session.isLinked()) {
                        dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
                        backupButton.setEnabled(true);
                        restoreButton.setEnabled(true);
                    }
                    // Called whether or not the session linked, so the button label follows the
                    // stored state.
                    updateLoginButton();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The authorize button toggles: while linked it logs out, otherwise it starts authentication.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.authorize:
                if(dropboxApi!=null && dropboxApi.getSession().isLinked()){
                    // Clears the stored tokens and the cached user name before unlinking, so a
                    // later login for another account does not show the old name.
                    clearCredentials();
                    dropboxApi.getSession().unlink();
                    authorizeButton.setText(R.string.login);
                    restoreButton.setEnabled(false);
                    backupButton.setEnabled(false);
                }else {
                    startAuthentication();
                }
                break;
            case R.id.backup:
                uploadBackup();
                break;
            case R.id.restore:
                // Restore only asks for confirmation here; the download starts from dialog 9's OK
                // button.
                showDialog(9);
                break;
        }
    }

    /**
     * Merge path: copies each row of the downloaded backup's notes table into the live database
     * through dbHelper.addNote, leaving existing notes in place. Any exception, including a
     * missing column from getColumnIndexOrThrow, is caught, and finish() still runs either way.
     */
    private void importNotes(String path){
        SQLiteDatabase database = null;
        Cursor mCursor = null;
        try {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            if (database.isOpen()) {


                mCursor = database.rawQuery("select * from notes", null);
                backupCount=mCursor.getCount();
                int colIndexId = mCursor.getColumnIndexOrThrow("_id");
                int colIndexContent = mCursor.getColumnIndexOrThrow("content");
                int colIndexCustomIconFileName = mCursor.getColumnIndexOrThrow("customiconfilename");
                int colIndexLastModified = mCursor.getColumnIndexOrThrow("lastmodified");
                int colIndexReminder = mCursor.getColumnIndexOrThrow("remindertime");
                int colIndexReminderEnabled = mCursor.getColumnIndexOrThrow("reminderenabled");
                int colIndexColor = mCursor.getColumnIndexOrThrow("colorid");
                int colIndexCreatedTime = mCursor.getColumnIndexOrThrow("createdtime");

                Random random = new Random(System.currentTimeMillis());
                if (mCursor.moveToFirst()) {
                    do {

                        NoteItem item = new NoteItem();
                        // imported notes get a fresh id so they don't clash with existing ones
                        item.id = (int) (System.currentTimeMillis() + random.nextLong());

                        item.content = mCursor.getString(colIndexContent);
                        item.customIcon = mCursor.getInt(colIndexCustomIconFileName);
                        item.lastModified = mCursor.getLong(colIndexLastModified);
                        item.reminderTime = mCursor.getLong(colIndexReminder);

                        item.reminderEnabled = mCursor.getInt(colIndexReminderEnabled);
                        item.colorId = mCursor.getInt(colIndexColor);
                        item.createdTime = mCursor.getLong(colIndexCreatedTime);
                        dbHelper.addNote(item);
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
                database.close();
                // The downloaded copy is deleted only after a complete merge; on an exception it
                // stays in the temp directory.
                new File(path).delete();




                setResult(RESULT_OK);
                // Broadcasts the "com.gs.stickit.QUIT" action after the import, the same action
                // restoreBackup sends.
                sendBroadcast(new Intent("com.gs.stickit.QUIT"));
                Toast.makeText(this, getString(R.string.import_successful), Toast.LENGTH_SHORT).show();


            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mCursor != null) mCursor.close();
            if (database != null) database.close();
        }

        finish();

    }


    /**
     * Replace path: validates the downloaded file, then copies it over the live database file. A
     * file that fails the check shows dialog 6 and leaves the local database untouched.
     */
    private void restoreBackup(){
        // Reads the destination path before closing the helper, since the path is taken from an
        // open database.
        File dst = new File(dbHelper.getReadableDatabase().getPath());
        if(isValidBackup(backupDir + "/noteit")){
            try{
                // The helper's connection is closed first, so no open handle outlives the copy.
                dbHelper.close();
                AppUtils.copyFile(backupDir + "/noteit", dst.getAbsolutePath());
                Toast.makeText(this, getString(R.string.import_successful), Toast.LENGTH_SHORT).show();
            }catch (IOException io){
                Toast.makeText(this, "IOException during restore " + io.getMessage(), Toast.LENGTH_SHORT).show();
                io.printStackTrace();
            }


            // Runs even when the copy threw, so the activity finishes after any attempted replace.
            dismissDialog(2);
            sendBroadcast(new Intent("com.gs.stickit.QUIT"));
            setResult(RESULT_OK);
            finish();
        }
        else {
            showDialog(6);
        }
    }

    private void uploadBackup(){
        // Uploads with an empty remote prefix, so the file lands at the app folder root under the
        // local database's own file name.
        new UploadBackupTask(dropboxApi, "", new File(getDatabasePath())).execute();
    }

    private void downloadBackup(){
        // Downloads the remote file "noteit" into the temp directory, to the same path that
        // restoreBackup and importNotes read.
        new DownloadBackupTask(dropboxApi, "noteit", backupDir).execute();
    }


    /**
     * Fetches one remote file into a local directory and reports through the returned dialog id
     * whether it can be restored. The progress dialog is shown from the constructor, so the task
     * must be created on the UI thread.
     */
    public class DownloadBackupTask extends AsyncTask<Void, String, Integer> {

        private DropboxAPI<?> api;
        private String remoteName;
        private String localDir;
        private String errorMessage;
        private ProgressDialog progressDialog;

        public DownloadBackupTask(DropboxAPI<?> api, String remoteName,String localDir) {
            this.api = api;
            this.remoteName=remoteName;
            this.localDir=localDir;
            progressDialog = new ProgressDialog(DropboxBackupActivity.this);
            progressDialog.setMessage(getString(R.string.download_progress));
            progressDialog.show();

        }

        /**
         * Copies the stream in 1024-byte chunks; write errors are only logged, so a partial or
         * missing file is caught later by isValidBackup rather than here.
         */
        private void writeStreamToFile(InputStream in,String path){
            if(in!=null){
                FileOutputStream fos=null;
                try {
                    fos=new FileOutputStream(new File(path));
                    byte[] buffer=new byte[1024];
                    int sizeRead;
                    while ((sizeRead=in.read(buffer))!=-1){
                        fos.write(buffer,0,sizeRead);
                    }
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    try { fos.close(); } catch (IOException e2) { e2.printStackTrace(); }
                }

            }


        }

        // returns the id of the dialog to show: 2 asks how to restore, 6 shows dialogMessage
        protected Integer downloadInBackground(Void... params) {
            try {

                DropboxAPI.DropboxInputStream in=api.getFileStream(remoteName,"");
                if(in!=null){
                    // The local file gets the same name as the remote one, so remote "noteit"
                    // becomes backupDir + "/noteit".
                    writeStreamToFile(in,localDir+"/"+remoteName);
                    in.close();

                    // An unreadable file or one without the notes and folders tables returns
                    // dialog 6 with the corrupt-backup message instead of offering a restore.
                    if(isValidBackup(localDir + "/" + remoteName)){
                        return 2;
                    }
                    else {
                        dialogMessage = getString(R.string.backup_corrupt);
                        return 6;
                    }

                }
                else {
                    dialogMessage = getString(R.string.backup_not_found);
                    return 6;
                }




            } catch (DropboxServerException e) {
                errorMessage = e.body.userError;
                if (errorMessage == null) {
                    errorMessage = e.body.error;
                }
            } catch (DropboxUnlinkedException e) {
                // Only a lost link clears the stored credentials.
                clearCredentials();

                e.printStackTrace();
                errorMessage = "This app wasn't authenticated properly.";
            } catch (DropboxIOException e) {
                errorMessage = "Network error.  Try again.";
            } catch (DropboxException e) {
                e.printStackTrace();
                errorMessage = "Dropbox error.  Try again.";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }

            // Reached only through one of the catch blocks, which copies the error text into the
            // field dialog 6 reads.
            dialogMessage = errorMessage;
            return 6;

        }

        /**
         * Runs on the UI thread; result is always 2 or 6.
         */
        protected void onDownloadDone(Integer result) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Dialog 6 is built with the current dialogMessage, so the one from an earlier try is dropped.
            removeDialog(result);
            showDialog(result);
        }
        protected void onDownloadProgress(String... updates) {
            super.onProgressUpdate(updates);
            String attachment=updates[0];
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.setMessage(attachment);
                }
            }
        }
        @Override
        protected Integer doInBackground(Void... params) {
            return downloadInBackground(params);
        }
        @Override
        protected void onPostExecute(Integer result) {
            onDownloadDone(result);
        }
        @Override
        protected void onProgressUpdate(String... params) {
            onDownloadProgress(params);
        }




    }






    /**
     * Saves the access token pair under the keys that getStoredCredentials and createSession read.
     */
    private void storeCredentials(String key, String secret){
        SharedPreferences preferences = getSharedPreferences("sticky_prefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ACCESS_KEY", key);
        editor.putString("ACCESS_SECRET", secret);
        editor.commit();
    }

    /**
     * Removes the token pair and the cached display name together, so the next start sees an
     * unlinked state.
     */
    private void clearCredentials(){
        SharedPreferences preferences = getSharedPreferences("sticky_prefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("ACCESS_KEY");
        editor.remove("ACCESS_SECRET");
        editor.remove("USER_NAME");
        editor.commit();
    }

    /**
     * Returns the pair as {key, secret}, or null unless both values are stored; a half-stored pair
     * counts as no login.
     */
    public static String[] getStoredCredentials(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sticky_prefs",MODE_PRIVATE);
        String key = preferences.getString("ACCESS_KEY",null);
        String secret = preferences.getString("ACCESS_SECRET",null);
        String[] stored = null;
        if(key!=null && secret!=null){
            stored = new String[2];
            stored[0]=key;
            stored[1]=secret;
        }
        return stored;
    }

    /**
     * Builds a session with the stored token pair when there is one; otherwise the session is
     * unlinked until authentication stores new tokens.
     */
    private AndroidAuthSession createSession(){
        AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session;
        String[] stored = getStoredCredentials(this);

        if (stored != null) {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AndroidAuthSession(appKeys, ACCESS_TYPE, accessToken);
        } else {
            session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
        }
        return session;
    }



    /**
     * The result comes back through onActivityResult under request code 123.
     */
    private void startAuthentication(){
        Intent auth = new Intent(this,DropBoxAuthenticator.class);
        startActivityForResult(auth,123);
    }

    /**
     * Shows the cached account name when there is one; otherwise shows a plain logout label and
     * starts AccountInfoTask, which fills in and caches the name.
     */
    private void updateLoginButton(){
        SharedPreferences preferences = getSharedPreferences("sticky_prefs",MODE_PRIVATE);
        String name=preferences.getString("USER_NAME", null);
        if(!TextUtils.isEmpty(name)){
            authorizeButton.setText(name+" - "+getString(R.string.logout));
        }else {
            authorizeButton.setText(R.string.logout);

            new AccountInfoTask().execute();
        }
    }

    /**
     * Fetches the account's display name on a worker thread and caches it as USER_NAME, so later
     * calls to updateLoginButton need no network request. It reads the activity's dropboxApi
     * field, so it must start only after that field is set.
     */
    public class AccountInfoTask extends AsyncTask<Void, Void,String>{

        protected String doInBackground(Void... voids) {
            try {
                DropboxAPI.Account account=dropboxApi.accountInfo();
                getSharedPreferences("sticky_prefs", MODE_PRIVATE).edit().putString("USER_NAME", account.displayName).commit();
                return account.displayName;

            } catch (DropboxException e) {
                e.printStackTrace();
            }

            // A Dropbox error yields null, and showDisplayName then keeps the plain logout label.
            return null;
        }

        protected void showDisplayName(String displayName) {
            if(!TextUtils.isEmpty(displayName)){
                authorizeButton.setText(displayName + " - " + getString(R.string.logout));
            }
            super.onPostExecute(displayName);
        }

        @Override
        protected void onPostExecute(String s) {
            showDisplayName(s);
        }
    }

    /**
     * Counts a file as a valid backup only if it opens and both the notes and folders tables can
     * be queried; a query on a missing table throws and the method returns false. It also updates
     * backupCount as a side effect.
     */
    private boolean isValidBackup(String path){
        SQLiteDatabase database = null;
        try {
            // Opened without creating, so a missing download fails here and leaves no empty file.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            if (database.isOpen()) {


                Cursor mCursor = database.rawQuery("select * from notes", null);
                backupCount=mCursor.getCount();
                mCursor.close();

                mCursor = database.rawQuery("select * from folders", null);
                mCursor.close();

                database.close();

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (database != null) database.close();
        }
        return false;
    }

    /**
     * The theme is applied before super.onCreate and setContentView, so the inflated views use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = getSharedPreferences("sticky_prefs",MODE_PRIVATE);
        applyTheme(preferences);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.dropboxbackup);

        setupViews();



    }

    /**
     * Managed dialogs are cached per id after their first creation, so dialog 6 keeps its first
     * message unless removeDialog clears it first.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 2:
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.confirm_restore_title);
                builder.setMessage(getString(R.string.confirm_restore_action));
                // Replace overwrites the local database with the backup; merge adds the backup's
                // notes to the existing ones.
                builder.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreBackup();

                    }
                });
                builder.setNeutralButton(R.string.merge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        importNotes(backupDir+"/noteit");




                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                dialog=builder.create();
                break;
            case 6:
                AlertDialog.Builder messageBuilder=new AlertDialog.Builder(this);
                messageBuilder.setMessage(dialogMessage);
                messageBuilder.setPositiveButton(R.string.ok, null);
                dialog=messageBuilder.create();
                break;
            // Confirmation before a restore; OK starts the download, which then leads to dialog 2
            // or 6.
            case 9:
                AlertDialog.Builder confirmBuilder =new AlertDialog.Builder(this);
                confirmBuilder.setMessage(R.string.confirm_proceed);
                confirmBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadBackup();
                    }
                });
                confirmBuilder.setNegativeButton(R.string.cancel, null);
                dialog=confirmBuilder.create();
                break;
            default:
                dialog=super.onCreateDialog(id);
        }
        return dialog;

    }

    @Override
    protected void onDestroy() {



        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }



        super.onDestroy();




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar home button closes the screen, the same as pressing back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
