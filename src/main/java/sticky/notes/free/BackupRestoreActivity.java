/*
 * Lets the user copy the app's SQLite database file to a backup folder on external storage, share
 * that copy, and copy it back over the live file. onCreate sets the theme, wires the buttons,
 * shows the current backup state and registers a receiver that re-runs refreshBackupStatus
 * whenever storage is mounted, unmounted, ejected or removed. Buttons open managed dialogs by
 * integer id; the confirmation dialogs call backupDatabase or restoreBackup, and onPrepareDialog
 * sets the message of the info and error dialogs each time one is shown. Backup, status check and
 * restore all use the same path: external storage root, BACKUP_PATH, then the live database's file
 * name.
 */
package sticky.notes.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupRestoreActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Assigned in initViews; used here to find the live database file's path and, before a
	 * restore, to close the connection.
	 */
	NoteDatabase dbHelper;
	private Button restoreButton;
	private Button backupButton;
	private Button shareButton;
	/**
	 * Formatted modification time of the last valid backup seen; set only by refreshBackupStatus.
	 */
	private String backupDate;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private BroadcastReceiver mediaReceiver;
	/**
	 * Set to true by refreshBackupStatus when a valid backup is found; the shown code never sets
	 * it back to false.
	 */
	private boolean backupFound = false;
 
	/**
	 * Callers pass an empty date to clear the second line when there is no valid backup to
	 * describe.
	 */
	private void setBackupStatus(String status, String date) {
		((TextView) this.findViewById(R.id.backup_status)).setText(status);
		((TextView) this.findViewById(R.id.backup_date)).setText(date);
	}

	/**
	 * Opens the file read-only, without creating it, and queries both the notes and folders
	 * tables. Any exception, such as a missing file or table or a file that is not a database,
	 * yields false.
	 */
	private boolean isDatabaseValid(String dbPath) {
		SQLiteDatabase db = null;
		try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);

			// Both cursors are closed without reading a row, so empty tables still count as valid;
			// only the queries have to succeed.
			if (db.isOpen()) {
                Cursor cur = db.rawQuery("select * from notes", null);
                cur.close();
                cur = db.rawQuery("select * from folders", null);
                cur.close();
				db.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
			return false;
		}
		// Reached only when the open call returned a handle that reports itself closed.
		return false;
	}

	/**
	 * Must run before super.onCreate so the chosen style applies to the inflated views. The stored
	 * value, default 4, picks NewAppTheme1 to NewAppTheme5 for 0 to 4, but the final call with
	 * AppUtils.themeResource(theme) runs last and sets the theme that takes effect; for example, a
	 * stored 2 first sets NewAppTheme3 and then themeResource(2).
	 */
	private void applyTheme() {
		SharedPreferences p = this.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		int theme = p.getInt("theme", 4);

		if (theme == 3) {
			this.setTheme(R.style.NewAppTheme4);
		}
		if (theme == 0) {
			this.setTheme(R.style.NewAppTheme1);
		}
		if (theme == 1) {
			this.setTheme(R.style.NewAppTheme2);
		}
		if (theme == 2) {
			this.setTheme(R.style.NewAppTheme3);
		}
        if (theme == 4) {
            this.setTheme(R.style.NewAppTheme5);
        }
        this.setTheme(AppUtils.themeResource(theme));
    }

	/**
	 * Needs the content view already set, since it looks up the buttons, and must run before
	 * refreshBackupStatus, which uses dbHelper and these buttons.
	 */
	private void initViews() {

		dbHelper = NoteDatabase.getInstance(this);
		shareButton = (Button) this.findViewById(R.id.share_backup);
		backupButton = (Button) this.findViewById(R.id.backup_to_sdcard);

		backupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(BACKUP_CONFIRMATION_DIALOG_ID);
			}
		});

		restoreButton = (Button) this.findViewById(R.id.restore_from_sdcard);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Restore needs a writable mount here.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					showDialog(NO_EXTERNAL_DIALOG_ID);
				} else {
					showDialog(RESTORE_CONFIRMATION_DIALOG_ID);
				}
			}
		});

		shareButton.setOnClickListener(this);
	}

	/**
	 * The filter only matches intents carrying a file: data URI, which is how these media
	 * broadcasts report the mount point; without the scheme none of them would arrive.
	 */
	private void registerMediaReceiver() {

		mediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				android.util.Log.d("BackupRestoreActivity",
						"------media state change: " + intent.getAction());
				refreshBackupStatus();
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		this.registerReceiver(mediaReceiver, filter);
	}

	/**
	 * True for a read-only mount as well, which is enough to read and validate an existing backup.
	 */
	private boolean isMediaReadable() {
		String state = Environment.getExternalStorageState();
		android.util.Log.d("BackupRestoreActivity", "media: " + state);
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Only a writable mount counts; this decides whether the backup button is enabled.
	 */
	private boolean isMediaMounted() {
		String state = Environment.getExternalStorageState();
		android.util.Log.d("BackupRestoreActivity", "media: " + state);
		return Environment.MEDIA_MOUNTED.equals(state);

	}

	/**
	 * Three cases when storage is readable: a valid backup enables restore and share and shows its
	 * date, a file that fails isDatabaseValid shows the corrupt message, and no file shows where
	 * the backup was looked for; unreadable storage disables restore and backup. The block at the
	 * end then sets the backup button from the writable state alone. For example, a read-only
	 * mount with a valid backup leaves restore enabled, backup disabled and the media warning
	 * visible. The share button is enabled only in the valid case and is never disabled here.
	 */
	private void refreshBackupStatus() {

		File backupDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				BACKUP_PATH);


		// getReadableDatabase opens the database if needed; only its file path is used.
		File dbFile = new File(dbHelper.getReadableDatabase().getPath());
		File backupFile = new File(backupDirectory, dbFile.getName());

		boolean canReadMedia = isMediaReadable();

		if (canReadMedia) {

			if (backupFile.exists()) {

				if (isDatabaseValid(backupFile.getAbsolutePath())) {

					Date d = new Date(backupFile.lastModified());
					// Day, short month name and year, then a 12-hour time with an AM/PM marker.
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy, hh:mm a");
					backupDate = sdf.format(d);
					String backupLastModified = getString(R.string.backed_on) + " " + backupDate;
					setBackupStatus(getString(R.string.backup_found) + " "
							+ backupDirectory.getAbsolutePath(), backupLastModified);
					restoreButton.setEnabled(true);
					shareButton.setEnabled(true);
					backupFound = true;

				} else {
					restoreButton.setEnabled(false);

					setBackupStatus(getString(R.string.backup_corrupt), "");
				}

			} else {

				restoreButton.setEnabled(false);

				// backup_not_found is a format string that takes the directory path.
				setBackupStatus(String.format(getString(R.string.backup_not_found),
						backupDirectory.getAbsolutePath()), "");

			}
		} else {
			restoreButton.setEnabled(false);
			backupButton.setEnabled(false);
			setBackupStatus(getString(R.string.sdcard_not_accessible), "");

		}

		TextView error = (TextView) this.findViewById(R.id.external_media_status);

		if (this.isMediaMounted()) {
			error.setVisibility(View.GONE);
			backupButton.setEnabled(true);
		} else {

			backupButton.setEnabled(false);
			// The warning appears only for storage that is readable but not writable; fully
			// unavailable storage already has its own status text.
			if (canReadMedia) {
				error.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Copies the backup over the live database file, then broadcasts the quit action. An invalid
	 * backup or a failed copy shows the error dialog and returns false, with no broadcast.
	 */
	private boolean restoreBackup() {
		File dbFile = new File(dbHelper.getReadableDatabase().getPath());

		File backupDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				BACKUP_PATH);

		// The backup is checked before anything touches the live file, so an invalid backup leaves
		// the live database unchanged.
		if (isDatabaseValid(backupDirectory.getAbsolutePath() + "/" + dbFile.getName())) {


			try {
				// The helper's connection is closed first, so no open handle outlives the copy.
				dbHelper.close();
				AppUtils.copyFile(backupDirectory.getAbsolutePath() + "/" + dbFile.getName(),
						dbFile.getAbsolutePath());

			} catch (IOException e) {
				e.printStackTrace();
				this.showDialog(BACKUP_ERROR_DIALOG_ID);
				return false;
			}

			this.dismissDialog(RESTORE_CONFIRMATION_DIALOG_ID);

			Intent i = new Intent("com.gs.stickit.QUIT");
			this.sendBroadcast(i);
			return true;
		}

		else {

			this.showDialog(BACKUP_ERROR_DIALOG_ID);
			return false;
		}

	}

	/**
	 * Copies into StickyNotes/backup, where the status and restore look. An unmounted state shows
	 * a dialog and returns false, as an IOException does.
	 */
	boolean backupDatabase() {
		String state = Environment.getExternalStorageState();
		android.util.Log.d("",
				"" + dbHelper.getReadableDatabase().getPath() + " -> "
						+ Environment.getExternalStorageDirectory().getAbsolutePath()
						+ " media state: " + state);

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			this.showDialog(NO_EXTERNAL_DIALOG_ID);
			return false;
		}

		boolean success = true;

		try {
			File dbFile = new File(dbHelper.getReadableDatabase().getPath());

			// Same directory that refreshBackupStatus and restoreBackup read from.
			File backupDirectory = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), BACKUP_PATH);

			if (!backupDirectory.exists()) {
				backupDirectory.mkdirs();
			}

			// The target keeps the live file's name, which is the name refreshBackupStatus and
			// restoreBackup look for.
			AppUtils.copyFile(dbHelper.getReadableDatabase().getPath(), backupDirectory
					.getAbsolutePath() + "/" + dbFile.getName());
			// Refreshes the screen so the new date appears and restore and share are enabled.
			refreshBackupStatus();

		} catch (IOException e) {
			success = false;
			e.printStackTrace();
			this.showDialog(BACKUP_ERROR_DIALOG_ID);
		}

		return success;
	}

	public void onClick(View view) {
		try {
			// Only the share button is routed here; backup and restore have their own listeners
			// set in initViews.
			switch (view.getId()) {
			case R.id.share_backup:
				// Shares the backup copy just written. Its modification time is used in both the
				// subject and the body.
				if (backupDatabase()) {
					File dbFile = new File(dbHelper.getReadableDatabase().getPath());

					String backupFilePath = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath(), BACKUP_PATH).getAbsolutePath()
							+ "/"
							+ dbFile.getName();
					File backupFile = new File(backupFilePath);

					Date d = new Date(backupFile.lastModified());
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy, hh:mm a");

					String subject = getString(R.string.share_backup_subject) + " : "
							+ sdf.format(d);
					String text = getString(R.string.share_backup_body) + " : " + sdf.format(d);

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					sendIntent.putExtra(Intent.EXTRA_TEXT, text);
					sendIntent.setType("application/octet-stream");
					// The stream extra is a file: URI built from the backup's absolute path.
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + backupFilePath));
					startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
				}
				break;
			}
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// Theme first, then super.onCreate and the layout; initViews must run before
		// refreshBackupStatus, and the receiver is registered last, once the views it updates
		// exist.
		applyTheme();
		super.onCreate(icicle);
		this.setContentView(R.layout.backuprestore);
		initViews();
		refreshBackupStatus();
		registerMediaReceiver();
	}

	/**
	 * Called once for each id; the dialog it returns is kept and reused for later showDialog calls
	 * with that id. An unknown id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case BACKUP_SUCCESSFUL_DIALOG_ID:

			builder = new AlertDialog.Builder(this);
			// A placeholder message; onPrepareDialog replaces it before every showing.
			builder.setMessage(R.string.about);

			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Refreshes the status again after the user acknowledges a successful backup.
					BackupRestoreActivity.this.refreshBackupStatus();

				}
			});

			dialog = builder.create();
			break;

		case NO_EXTERNAL_DIALOG_ID:
		case BACKUP_ERROR_DIALOG_ID:
		case NO_BACKUP_DIALOG_ID:
		case RESTORE_ERROR_DIALOG_ID:

			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.about);

			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			dialog = builder.create();
			break;

		case RESTORE_CONFIRMATION_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.confirm_restore_title);
			builder.setMessage(R.string.confirm_restore);

			// After a restore the screen finishes with RESULT_OK; after an error it stays to show it.
			builder.setPositiveButton(R.string.restore, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// A failed restore has already shown its error dialog, so the activity stays
					// open to show it.
					if (restoreBackup()) {
						BackupRestoreActivity.this.setResult(RESULT_OK);
						BackupRestoreActivity.this.finish();
					}
				}
			});

			builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog = builder.create();

			break;

		case BACKUP_CONFIRMATION_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.confirm_backup_title);
			builder.setMessage(R.string.confirm_backup);

			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The success dialog appears only when the copy worked; every failure path in
					// backupDatabase shows its own dialog.
					if (backupDatabase()) {
						showDialog(BACKUP_SUCCESSFUL_DIALOG_ID);
					}
				}
			});

			builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog = builder.create();

			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(this.mediaReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		android.util.Log.d("BackupRestoreActivity", "onPrepareDialog: id: " + id);

		// The confirmation dialogs are not listed and keep their builder texts.
		switch (id) {
		case BACKUP_SUCCESSFUL_DIALOG_ID:
			((AlertDialog) dialog).setMessage(getString(R.string.backup_successful));
			break;

		case BACKUP_ERROR_DIALOG_ID:
			((AlertDialog) dialog).setMessage(this.getString(R.string.backup_error));
			break;

		case NO_EXTERNAL_DIALOG_ID:
		case NO_BACKUP_DIALOG_ID:
			((AlertDialog) dialog).setMessage(getString(R.string.sdcard_not_accessible));
			break;

		case RESTORE_ERROR_DIALOG_ID:
			// The path is rebuilt every time, so the message uses the current external storage
			// root.
			File backupDirectory = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), BACKUP_PATH);
			((AlertDialog) dialog).setMessage(String.format(
					getString(R.string.backup_not_found), backupDirectory.getAbsolutePath()));
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Relative to the external storage root.
	 */
	private static final String BACKUP_PATH = "StickyNotes/backup";
	private static final String TEMP_FILES_PATH = "StickyNotes/temp";

	/**
	 * Passed to showDialog and dismissDialog; each must be distinct, since managed dialogs are
	 * created and reused by id.
	 */
	private static final int BACKUP_SUCCESSFUL_DIALOG_ID = 1;
	private static final int RESTORE_CONFIRMATION_DIALOG_ID = 2;
	private static final int NO_EXTERNAL_DIALOG_ID = 3;
	private static final int NO_BACKUP_DIALOG_ID = 4;
	private static final int RESTORE_ERROR_DIALOG_ID = 5;
	private static final int BACKUP_ERROR_DIALOG_ID = 6;
	private static final int BACKUP_CONFIRMATION_DIALOG_ID = 7;
}
