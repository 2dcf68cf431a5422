package sticky.notes.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;

import sticky.notes.free.activity.DropBoxAuthenticator;
import sticky.notes.free.activity.DropboxBackupActivity;

@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("sticky_prefs", 0);

	// Each test starts, and leaves, a fresh NoteDatabase
	@Before
	@After
	public void setUp() {
		NoteDatabase.instance = null;
		System.setProperty("dropbox.folder", folder.getRoot().getPath());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void note(String text) {
		NoteItem n = new NoteItem();
		n.id = 0;
		n.content = text;
		NoteDatabase.getInstance(app).addNote(n);
	}

	// Opened as SettingsActivity opens it; linked means tokens stored as a log-in leaves them
	DropboxBackupActivity open(boolean linked) {
		if (linked)
			prefs.edit().putString("ACCESS_KEY", "k").putString("ACCESS_SECRET", "s").putString("USER_NAME", "me").commit();
		return Robolectric.buildActivity(DropboxBackupActivity.class, new Intent(app, DropboxBackupActivity.class)).setup().get();
	}

	// Restore, OK to download; returns the dialog shown after the download
	static AlertDialog restore(DropboxBackupActivity a) {
		a.findViewById(R.id.restore).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void logInShowsTheAccountAndLogOutClearsIt() {
		DropboxBackupActivity a = open(false);
		Button auth = (Button) a.findViewById(R.id.authorize);
		auth.performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(123, started.requestCode);
		assertEquals(DropBoxAuthenticator.class.getName(), started.intent.getComponent().getClassName());
		DropBoxAuthenticator login = Robolectric.buildActivity(DropBoxAuthenticator.class, started.intent).setup().get();
		shadowOf(a).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		idle();
		assertTrue(prefs.getString("ACCESS_KEY", "").length() > 0);
		assertEquals(System.getProperty("user.name") + " - Log out", auth.getText().toString());
		assertTrue(a.findViewById(R.id.backup).isEnabled() && a.findViewById(R.id.restore).isEnabled());
		auth.performClick();
		assertNull(prefs.getString("ACCESS_KEY", null));
		assertFalse(a.findViewById(R.id.backup).isEnabled() || a.findViewById(R.id.restore).isEnabled());
	}

	@Test
	public void uploadWritesTheDatabaseIntoTheAppFolder() {
		note("n");
		DropboxBackupActivity a = open(true);
		a.findViewById(R.id.backup).performClick();
		idle();
		assertEquals(app.getDatabasePath("noteit").length(), new File(folder.getRoot(), "noteit").length());
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
	}

	// "old" is in the Dropbox backup, "new" only on the device; button picks replace or merge
	List<String> restoreWith(int button) throws Exception {
		note("old");
		Files.copy(app.getDatabasePath("noteit").toPath(), new File(folder.getRoot(), "noteit").toPath());
		note("new");
		prefs.edit().putBoolean("tos_accepted", true).commit();
		NoteItActivity launcher = Robolectric.buildActivity(NoteItActivity.class).setup().get();
		restore(open(true)).getButton(button).performClick();
		idle();
		assertTrue(launcher.isFinishing());
		List<String> texts = new ArrayList<String>();
		for (NoteItem n : NoteDatabase.getInstance(app).search(null))
			texts.add(n.content);
		return texts;
	}

	@Test
	public void restoreReplaceBringsBackTheBackedUpNotes() throws Exception {
		assertEquals(Arrays.asList("old"), restoreWith(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void restoreMergeAddsTheBackedUpNotes() throws Exception {
		List<String> texts = restoreWith(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(3, texts.size());
		assertTrue(texts.containsAll(Arrays.asList("old", "new")));
	}

	// Both tries on one screen: the message dialog must tell the current failure
	@Test
	public void missingOrCorruptBackupIsReported() throws Exception {
		DropboxBackupActivity a = open(true);
		AlertDialog d = restore(a);
		assertEquals("File not found: noteit", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Files.write(new File(folder.getRoot(), "noteit").toPath(), "junk".getBytes());
		assertEquals(app.getString(R.string.backup_corrupt), shadowOf(restore(a)).getMessage());
	}

	// A download that fails on the network keeps the log-in
	@Test
	public void networkErrorOnDownloadKeepsTheLogIn() {
		DropboxBackupActivity a = open(true);
		DropboxAPI<AndroidAuthSession> offline = new DropboxAPI<AndroidAuthSession>(null) {
			@Override
			public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
				throw new DropboxIOException(new java.io.IOException("offline"));
			}
		};
		a.new DownloadBackupTask(offline, "noteit", folder.getRoot().getPath()).execute();
		idle();
		assertEquals("k", prefs.getString("ACCESS_KEY", null));
		assertEquals("Network error.  Try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
