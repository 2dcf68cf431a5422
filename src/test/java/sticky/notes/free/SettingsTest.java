/*
 * Tests the settings screen as it is reached from the launcher's menu: enabling and validating the
 * alert tone, the volume dialog, the pages and backup screens each row opens, the credits list and
 * the usage-statistics switch. open() builds a fresh SettingsActivity before every test, and tap()
 * drives it by clicking list rows, returning any screen they start. NoteDatabase.instance is
 * shared static state, so it is cleared both before and after each test. One test instead hosts
 * SettingsFragment in a bare Activity to check that its volume dialog still works after a
 * recreate.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import sticky.notes.free.activity.DropboxBackupActivity;
import sticky.notes.free.activity.SettingsActivity;
import sticky.notes.free.activity.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Rebuilt by open() for every test, from the intent the launcher sent, so tests never share a
	 * screen.
	 */
	SettingsActivity a;

	/* Opened from the launcher's settings menu, with no playable tone */
	@Before
	public void open() {
		// Cleared so no database instance from an earlier test carries over; release() clears it
		// again afterwards.
		NoteDatabase.instance = null;
		LauncherTest.accept();
		NoteItActivity l = LauncherTest.launch().get();
		shadowOf(l).clickMenuItem(5);
		// Building from the intent the launcher started gives settings the same extras a real menu
		// tap would.
		a = Robolectric.buildActivity(SettingsActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		// Runs work posted during setup so tests see the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void release() {
		NoteDatabase.instance = null;
	}

	/* Taps the preference's row in the list; returns the screen it started, if any */
	Intent tap(String key) {
		// Clicks every row whose item is that exact preference object. If no row matches, nothing
		// is clicked and the result is null unless an earlier start was left unread.
		// getNextStartedActivity also consumes the intent it returns.
		ListView l = a.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) == a.findPreference(key))
				l.performItemClick(null, i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void toneAndVolume() {
		Preference tone = a.findPreference("prefs_tone");
		assertFalse(tone.isEnabled());
		// Robolectric's ShadowMediaPlayer rejects a data source it has no MediaInfo for, so this
		// provider makes every tone playable; open() set none, so no tone plays there.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		tap("prefs_default_tone");
		assertTrue(tone.isEnabled());
		Intent pick = tap("prefs_tone");
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
		Uri ok = Uri.parse("content://media/internal/audio/media/5"), bad = Uri.parse("content://media/internal/audio/media/6");
		// Only the bad URI now throws IOException when set as a data source, so it stands for an
		// unplayable pick.
		ShadowMediaPlayer.addException(DataSource.toDataSource(a, bad), new IOException());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ok));
		// A playable pick gives no toast and shows the ringtone's title as the summary.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(RingtoneManager.getRingtone(a, ok).getTitle(a), tone.getSummary());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bad));
		assertEquals(a.getString(R.string.invalid_rt), ShadowToast.getTextOfLatestToast());
		// The rejected pick leaves the stored "tone" at the last good URI.
		assertEquals(ok.toString(), a.getSharedPreferences("sticky_prefs", 0).getString("tone", null));
		tap("prefs_volume");
		SeekBar s = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.volume_slider);
		s.setProgress(0);
		// The slider's bottom shows as 10%, not 0%, and its top as 100%.
		assertEquals("10%", a.findPreference("prefs_volume").getSummary());
		s.setProgress(s.getMax());
		assertEquals("100%", a.findPreference("prefs_volume").getSummary());
		// A second tap clears the checkbox and disables the tone row again.
		tap("prefs_default_tone");
		assertFalse(tone.isEnabled());
	}

	// SettingsFragment's volume dialog, open while its screen is rotated
	@Test
	public void fragmentVolumeDialogOutlivesARotation() {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		c.get().getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
		SettingsFragment f = (SettingsFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
		// Calls the listener directly, since the bare Activity has no settings list to click.
		f.volumeClickListener.onPreferenceClick(f.findPreference("prefs_volume"));
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		// recreate() makes a new fragment instance, so the old reference is stale and must be
		// looked up again.
		f = (SettingsFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.volume_slider)).setProgress(0);
		// The dialog restored after the recreate updates the new fragment's summary.
		assertEquals("10%", f.findPreference("prefs_volume").getSummary());
	}

	@Test
	public void pagesCreditsAndBackups() {
		// no default alarm tone: the summary stays as given
		assertEquals(a.getString(R.string.alarm_tone_default), a.findPreference("prefs_tone").getSummary());
		assertEquals("file:///android_asset/faq_sticky.html", tap("prefs_help").getStringExtra("url"));
		Intent tos = tap("prefs_tos");
		assertEquals(WebViewActivity.class.getName(), tos.getComponent().getClassName());
		assertEquals("file:///android_asset/tos_sticky.html", tos.getStringExtra("url"));
		assertTrue(tos.getBooleanExtra("tos", false));
		assertEquals(BackupRestoreActivity.class.getName(), tap("prefs_sd_card_backup").getComponent().getClassName());
		assertEquals(DropboxBackupActivity.class.getName(), tap("prefs_backup").getComponent().getClassName());
		// Builds credits from the very intent the tap started.
		CreditsActivity c = Robolectric.buildActivity(CreditsActivity.class, tap("prefs_credits")).setup().get();
		ViewGroup h = (ViewGroup) c.findViewById(R.id.credits_holder);
		String[] lines = c.getResources().getStringArray(R.array.credits_list);
		// One TextView per credits line, in order; line index 1 carries exactly one link.
		assertEquals(lines.length, h.getChildCount());
		for (int i = 0; i < lines.length; i++)
			assertEquals(lines[i], ((TextView) h.getChildAt(i)).getText().toString());
		assertEquals(1, ((TextView) h.getChildAt(1)).getUrls().length);
	}

	@Test
	public void usageStatisticsKeepTheChoice() {
		CheckBoxPreference p = (CheckBoxPreference) a.findPreference("prefs_usage_stats");
		tap("prefs_usage_stats");
		// Each tap flips both the checkbox and the static NoteItActivity.analyticsEnabled, so two
		// taps end where they began.
		assertTrue(p.isChecked() && NoteItActivity.analyticsEnabled);
		tap("prefs_usage_stats");
		assertFalse(p.isChecked() || NoteItActivity.analyticsEnabled);
	}
}
