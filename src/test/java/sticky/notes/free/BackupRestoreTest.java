package sticky.notes.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	Context app = RuntimeEnvironment.getApplication();

	// Each test starts, and leaves, a fresh NoteDatabase
	@Before
	@After
	public void setUp() {
		NoteDatabase.instance = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File backup() {
		return new File(Environment.getExternalStorageDirectory(), "StickyNotes/backup/noteit");
	}

	void note(String text) {
		NoteItem n = new NoteItem();
		n.id = 0;
		n.content = text;
		NoteDatabase.getInstance(app).addNote(n);
	}

	// Opened as SettingsActivity opens it
	BackupRestoreActivity open() {
		return Robolectric.buildActivity(BackupRestoreActivity.class, new Intent(app, BackupRestoreActivity.class)).setup().get();
	}

	static AlertDialog confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(BackupRestoreActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void backupThenRestoreBringsBackTheBackedUpNotes() {
		note("kept");
		BackupRestoreActivity a = open();
		a.findViewById(R.id.backup_to_sdcard).performClick();
		assertEquals(app.getString(R.string.backup_successful), shadowOf(confirm()).getMessage());
		assertTrue(backup().exists());
		assertTrue(text(a, R.id.backup_status).startsWith(app.getString(R.string.backup_found)));
		assertTrue(text(a, R.id.backup_date).startsWith(app.getString(R.string.backed_on)));
		note("later");
		app.getSharedPreferences("sticky_prefs", 0).edit().putBoolean("tos_accepted", true).commit();
		NoteItActivity launcher = Robolectric.buildActivity(NoteItActivity.class).setup().get();
		a.findViewById(R.id.restore_from_sdcard).performClick();
		confirm();
		assertTrue(launcher.isFinishing());
		NoteDatabase db = NoteDatabase.getInstance(app);
		db.loadAll();
		assertEquals(1, db.notes.size());
		assertEquals("kept", db.notes.get(0).content);
	}

	@Test
	public void statusTellsNotFoundCorruptAndNotAccessible() throws Exception {
		assertEquals(String.format(app.getString(R.string.backup_not_found), backup().getParent()), text(open(), R.id.backup_status));
		backup().getParentFile().mkdirs();
		Files.write(backup().toPath(), "not a database".getBytes());
		assertEquals(app.getString(R.string.backup_corrupt), text(open(), R.id.backup_status));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		BackupRestoreActivity a = open();
		assertEquals(app.getString(R.string.sdcard_not_accessible), text(a, R.id.backup_status));
		assertFalse(a.findViewById(R.id.backup_to_sdcard).isEnabled());
	}

	@Test
	public void shareSendsTheBackupFile() {
		BackupRestoreActivity a = open();
		a.findViewById(R.id.share_backup).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + backup().getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(backup().exists());
	}

	@Test
	public void freshInstallImportsTheSdCardBackup() throws Exception {
		note("saved");
		backup().getParentFile().mkdirs();
		AppUtils.copyFile(app.getDatabasePath("noteit").getPath(), backup().getPath());
		NoteDatabase.getInstance(app).close();
		app.deleteDatabase("noteit");
		NoteDatabase.instance = null;
		NoteDatabase db = NoteDatabase.getInstance(app);
		db.loadAll();
		assertEquals("saved", db.notes.get(0).content);
	}
}
