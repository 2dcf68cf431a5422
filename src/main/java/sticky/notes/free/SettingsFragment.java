/*
 * Settings screen built from the preferences XML. Its entries open a backup screen, a ringtone
 * picker, a help or terms page, or a volume slider dialog. Alarm settings live in the
 * "sticky_prefs" file: "tone" holds a ringtone URI string, "usedefaulttone" selects the bundled
 * fallback sound, and "tonevolume" stores slider progress shown as (progress + 1) * 10 percent.
 * The volume dialog places its slider and label in this fragment's fields and registers the
 * fragment as slider listener, so each move saves the level and starts or adjusts a MediaPlayer
 * preview that is released when the dialog closes. Results from the picker and backup screens
 * return through onActivityResult, keyed by request code.
 */
package sticky.notes.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;

import sticky.notes.free.activity.DropboxBackupActivity;
import sticky.notes.free.activity.WebViewActivity;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment implements
        OnSeekBarChangeListener {

    /**
     * Application context assigned in setupPreferences and read by the click listeners; onDetach
     * sets it to null.
     */
    Context context;

    /**
     * Set by VolumeDialogFragment when it builds its view; null until that dialog has been shown.
     */
    TextView volumeValue;

    SeekBar volumeSlider;

    /**
     * Preview player; each start releases and replaces it, and stopPreviewPlayer leaves it null.
     */
    MediaPlayer player;

    Preference backupPref;

    Preference tonePref;

    Preference defaultTonePref;

    Preference sdCardBackupPref;

    Preference volumePref;

    /**
     * Request code 1; a RESULT_OK reply finishes the hosting activity in onActivityResult.
     */
    OnPreferenceClickListener backupClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Intent intent = new Intent(getActivity(),
                    DropboxBackupActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
    };

    /**
     * Request code 2, handled in onActivityResult the same way as code 1.
     */
    OnPreferenceClickListener sdCardBackupClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Intent intent = new Intent(getActivity(),
                    BackupRestoreActivity.class);
            startActivityForResult(intent, 2);
            return false;
        }
    };

    OnPreferenceClickListener toneClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Offers every ringtone type without the silent entry and preselects the stored tone
            // when one exists; the choice returns under request code 0.
            final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

            String tone = context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE)
                    .getString("tone", null);

            if (!TextUtils.isEmpty(tone)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(tone));
            }

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.alarm_tone));
            startActivityForResult(intent, 0);
            return true;
        }
    };

    OnPreferenceClickListener defaultToneClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The value is mirrored into "usedefaulttone" in sticky_prefs, which
            // startPreviewPlayer reads. The checkbox's own persisted value, under
            // "prefs_default_tone" in the preference manager's file, is what setupPreferences
            // reads.
            CheckBoxPreference checkboxPref = (CheckBoxPreference)preference;

            context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit().putBoolean("usedefaulttone", checkboxPref.isChecked()).commit();
            if (checkboxPref.isChecked()) {
                tonePref.setEnabled(false);
            } else {
                tonePref.setEnabled(true);
            }
            return true;
        }
    };

    OnPreferenceClickListener volumeClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // settingsRef is set directly so onCreateDialog can reach this fragment on the first
            // show.
            final VolumeDialogFragment volumeDialog = new VolumeDialogFragment();
            volumeDialog.settingsRef = new WeakReference<SettingsFragment>(SettingsFragment.this);
            // The target fragment is restored with the dialog after a rotation or process restore.
            volumeDialog.setTargetFragment(SettingsFragment.this, 0);
            volumeDialog.show(getActivity().getFragmentManager(), "");
            return true;
        }
    };

    /**
     * Only sets the player's data source; prepare and start happen later in playWithVolume. If the
     * resource yields no descriptor, nothing is set.
     */
    private void playRawResource(Resources res, MediaPlayer player, int id) throws IOException {
        final AssetFileDescriptor afd = res.openRawResourceFd(id);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * Needs a data source already set. It prepares synchronously and plays once. Volume is (stored
     * progress + 1) / 10, so a stored 4 gives 0.5; with nothing stored the default 5 gives 0.6.
     */
    private void playWithVolume(final MediaPlayer player) throws IOException {
        player.setAudioStreamType(AudioManager.STREAM_ALARM);

        float level = getActivity().getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getInt("tonevolume", 5) + 1;

        float volumeFloat = level / 10;
        player.setVolume(volumeFloat, volumeFloat);

        player.setLooping(false);
        player.prepare();
        player.start();
    }

    /**
     * Must run after addPreferencesFromResource, since every findPreference lookup here expects
     * its key to exist in the loaded XML.
     */
    void setupPreferences() {
        backupPref = findPreference("prefs_backup");
        backupPref.setOnPreferenceClickListener(backupClickListener);

        tonePref = findPreference("prefs_tone");
        tonePref.setOnPreferenceClickListener(toneClickListener);

        volumePref = findPreference("prefs_volume");
        volumePref.setOnPreferenceClickListener(volumeClickListener);

        defaultTonePref = findPreference("prefs_default_tone");
        defaultTonePref.setOnPreferenceClickListener(defaultToneClickListener);

        sdCardBackupPref = findPreference("prefs_sd_card_backup");
        sdCardBackupPref.setOnPreferenceClickListener(sdCardBackupClickListener);

        Preference helpPref = findPreference("prefs_help");
        helpPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("loadad", true);
                intent.putExtra("url", "file:///android_asset/faq_sticky.html");
                intent.putExtra("title", getString(R.string.help_faq));
                startActivity(intent);
                return false;
            }
        });

        Preference tosPref = findPreference("prefs_tos");
        tosPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/tos_sticky.html");
                intent.putExtra("title", getString(R.string.tos_title));
                intent.putExtra("tos", true);
                startActivity(intent);
                return false;
            }
        });

        // Assigned before the ringtone lookups below, which need it. The listeners registered
        // above read it only when clicked.
        context = getActivity().getApplicationContext();

        String tone = context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE)
                .getString("tone", null);
        Ringtone ringtone = null;
        if (!TextUtils.isEmpty(tone)) {
            Uri ringtoneUri = Uri.parse(tone);
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        }

        // The summary shows the stored tone's title. If none is stored or it cannot be resolved,
        // it shows the system default alarm's title, and if that fails too, the summary stays
        // unchanged.
        if (ringtone != null) {
            tonePref.setSummary(ringtone.getTitle(context));
        } else {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (defaultUri != null) {
                Ringtone defRingtone = RingtoneManager.getRingtone(context, defaultUri);
                if (defRingtone != null) tonePref.setSummary(defRingtone.getTitle(context));
            }
        }

        // With no stored value the default 4 gives 5, shown as "50%".
        int volumeLevel = context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE)
                .getInt("tonevolume", 4) + 1;
        volumePref.setSummary((volumeLevel * 10) + "%");

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Read from the preference manager's file, where the checkbox persists itself, not from
        // sticky_prefs; while it is on, the tone picker is disabled.
        boolean useDefault = prefs.getBoolean("prefs_default_tone", true);

        if (useDefault) {
            tonePref.setEnabled(false);
        }
    }

    /**
     * Releases any earlier preview before creating a new player. When "usedefaulttone" is on (its
     * default), the bundled raw sound plays. Otherwise the stored URI or the system default alarm
     * URI is used, and the raw sound is used if setDataSource throws. An IOException is only
     * logged, leaving a player that is not playing, so the next slider move tries again.
     */
    void startPreviewPlayer() {
        try {
            if (player != null) {
                player.release();
            }

            final Activity activity = getActivity();

            AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
            // Raises the system alarm stream to its maximum with no UI flags, so the per-player
            // volume from playWithVolume alone sets loudness.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);

            boolean useDefaultTone = activity.getSharedPreferences(
                    "sticky_prefs", Context.MODE_PRIVATE).getBoolean("usedefaulttone", true);

            if (useDefaultTone) {
                // Play default file.
                playRawResource(getResources(), player, R.raw.fallbackring);
            } else {
                String tone = activity.getSharedPreferences(
                        "sticky_prefs", Context.MODE_PRIVATE).getString("tone", null);

                Uri ringtoneUri = null;
                try {
                    if (!TextUtils.isEmpty(tone)) {
                        ringtoneUri = Uri.parse(tone);
                    } else {
                        // There was no preference set so lets get default.
                        ringtoneUri = RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_ALARM);
                    }

                    player.setDataSource(activity.getApplicationContext(),
                            ringtoneUri);
                } catch (Exception ex) {
                    // Fall back to the raw resource.
                    playRawResource(getResources(), player, R.raw.fallbackring);
                }
            }
            playWithVolume(player);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes onProgressChanged's null check start a fresh preview next time.
     */
    void stopPreviewPlayer() {
        if (player != null) {
            player.release();
        }

        player = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();
        // An empty "tone" counts as unset everywhere it is read (TextUtils.isEmpty), so a null
        // picked URI falls back to the default alarm. A URI whose ringtone cannot be resolved only
        // shows a toast and leaves the stored tone unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
                if (ringtone != null) {
                    tonePref.setSummary(ringtone.getTitle(activity));
                    activity.getSharedPreferences(
                            "sticky_prefs", Context.MODE_PRIVATE).edit()
                            .putString("tone", uri.toString()).commit();
                } else {
                    Toast.makeText(activity, getString(R.string.invalid_rt), Toast.LENGTH_SHORT).show();
                }
            } else {
                activity.getSharedPreferences(
                        "sticky_prefs", Context.MODE_PRIVATE).edit()
                        .putString("tone", "").commit();
                tonePref.setSummary(R.string.alarm_tone_default);
            }
        } else if ((requestCode == 1 || requestCode == 2)
                && resultCode == Activity.RESULT_OK) {
            activity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        setupPreferences();
    }

    @Override
    public void onDetach() {
        // The click listeners use context, so they are valid only while the fragment is attached.
        this.context = null;
        super.onDetach();
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean userInitiated) {
        volumeValue.setText(((progress + 1) * 10) + "%");
        volumePref.setSummary(((progress + 1) * 10) + "%");
        getActivity().getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit()
                .putInt("tonevolume", progress).commit();

        // A newly started preview already picks up the level just committed, because
        // playWithVolume reads it back from sticky_prefs.
        if (player == null || !player.isPlaying()) {
            startPreviewPlayer();
        }

        // Sets the level again for a preview that was already playing, using the same progress /
        // 10 scale as playWithVolume.
        if (player != null && player.isPlaying()) {
            float level = progress + 1;
            player.setVolume(level / 10, level / 10);
            Log.d("Sticky", "Vol: " + (level / 10));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Slider dialog. It writes its views into the SettingsFragment fields, so the caller must set
     * settingsRef before show(); a recreated dialog takes it from its target fragment.
     */
    public static class VolumeDialogFragment extends DialogFragment {

        /**
         * A weak reference does not keep the fragment from being collected; get() then returns
         * null, which onDismiss checks.
         */
        WeakReference<SettingsFragment> settingsRef;

        @Override
        public Dialog onCreateDialog(Bundle savedInstance) {
            if (settingsRef == null) {
                settingsRef = new WeakReference<SettingsFragment>((SettingsFragment) getTargetFragment());
            }
            SettingsFragment settings = settingsRef.get();
            Activity activity = null;
            if (settings != null) {
                activity = settings.getActivity();
            }
            AlertDialog.Builder volumeDialog = new AlertDialog.Builder(
                    activity);
            volumeDialog.setTitle(R.string.alarm_volume)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                // The empty handler still lets the button close the dialog, which
                                // leads to onDismiss and stops the preview.
                                public void onClick(DialogInterface dialog,
                                        int id) {

                                }
                            });

            // With nothing stored the default 4 puts the slider at 4 and the label at "50%".
            int curVolume = activity.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getInt("tonevolume", 4);
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.volume_slider, null);

            settings.volumeValue = (TextView)layout.findViewById(R.id.volume_value);
            settings.volumeSlider = (SeekBar)layout.findViewById(R.id.volume_slider);
            settings.volumeValue.setText(((curVolume + 1) * 10) + "%");
            // Progress is set before the listener is attached, so the initial value neither saves
            // a level nor starts a preview.
            settings.volumeSlider.setProgress(curVolume);
            settings.volumeSlider.setOnSeekBarChangeListener(settings);

            volumeDialog.setView(layout);
            return volumeDialog.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            SettingsFragment settings = settingsRef.get();
            if (settings != null) {
                settings.stopPreviewPlayer();
            }
            super.onDismiss(dialog);
        }
    }
}
