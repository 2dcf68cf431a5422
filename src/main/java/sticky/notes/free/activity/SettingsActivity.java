/*
 * Builds the settings screen from R.xml.preferences and attaches listeners for the backup screens,
 * alarm tone choice, default-tone switch, volume dialog, help and terms pages, usage statistics
 * and credits. Tone, volume and default-tone values live in the "sticky_prefs" shared preferences,
 * while the preference manager's own store is read only for the default-tone checkbox at startup.
 * The volume dialog's seek bar saves the level on each change and plays a preview through the
 * single previewPlayer field, which is released when the dialog closes or the activity is
 * destroyed. An OK result from either backup screen closes this activity too.
 */
package sticky.notes.free.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import sticky.notes.free.AppUtils;
import sticky.notes.free.BackupRestoreActivity;
import sticky.notes.free.CreditsActivity;
import sticky.notes.free.NoteItActivity;
import sticky.notes.free.R;

public class SettingsActivity extends PreferenceActivity implements SeekBar.OnSeekBarChangeListener{

	/**
	 * Assigned in initPreferences; the listeners below use tonePreference and volumePreference, so
	 * they must not fire before that runs.
	 */
	Preference backupPreference, tonePreference, volumePreference, defaultTonePreference, sdCardBackupPreference;	
	private InterstitialAd interstitialAd;
	SeekBar volumeSeekBar;
	TextView volumeValueText;
	MediaPlayer previewPlayer;

	/**
	 * Request code 1; onActivityResult finishes settings when this screen returns RESULT_OK.
	 */
	Preference.OnPreferenceClickListener dropboxBackupClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			startActivityForResult(new Intent(SettingsActivity.this, DropboxBackupActivity.class),1);
			return false;
		}
	};
	/**
	 * Request code 2, handled the same way as code 1.
	 */
	Preference.OnPreferenceClickListener backupRestoreClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			startActivityForResult(new Intent(SettingsActivity.this, BackupRestoreActivity.class),2);
			return false;
		}
	};
	Preference.OnPreferenceClickListener ringtoneClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Request code 0; the picker opens on the stored tone when one is saved, and the
			// choice is handled in onActivityResult.
			Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			String existingUriString = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getString("tone", null);								
			if(!TextUtils.isEmpty(existingUriString)) 
				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingUriString));
			ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.alarm_tone));								

			startActivityForResult(ringtoneIntent, 0);
			return true;
		}
	};
	Preference.OnPreferenceClickListener defaultToneClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Preference.performClick toggles the checkbox before calling this listener, so
			// isChecked is the new state; it is copied to "usedefaulttone", and the custom tone
			// entry is disabled while the default tone is used.
			SettingsActivity.this.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit().
			putBoolean("usedefaulttone",((CheckBoxPreference)preference).isChecked()).commit();

			if(((CheckBoxPreference)preference).isChecked()) {
				tonePreference.setEnabled(false);
			} else {
				tonePreference.setEnabled(true);
			}
			return true;
		}
	};
	Preference.OnPreferenceClickListener volumeClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			showDialog(101);
			return true;
		}
	};	

	/**
	 * The descriptor gives an offset and length inside the package file, so all three go to
	 * setDataSource before it is closed.
	 */
	private void setDataSourceFromRaw(Resources resources, MediaPlayer player, int id) throws IOException {
		AssetFileDescriptor afd = resources.openRawResourceFd(id);
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}
	}
	private void playPreview(MediaPlayer player) throws IOException {
		player.setAudioStreamType(AudioManager.STREAM_ALARM);		    				
		// Stored level plus one, over ten: a stored 4 gives 5/10 = 0.5, and a missing value
		// defaults to 5 here, giving 0.6.
		float volLevel = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getInt("tonevolume", 5)+1.0F;    				
		float volume = volLevel / 10.0F;
		player.setVolume(volume, volume);
		player.setLooping(false);
		player.prepare();
		player.start();
	}
	/**
	 * The stored theme index, 4 by default, is mapped to a style by AppUtils.themeResource.
	 */
	private void applyTheme() {
		setTheme(AppUtils.themeResource(getSharedPreferences("sticky_prefs",Context.MODE_PRIVATE).getInt("theme",4)));
	}
	/**
	 * Uses findPreference, so addPreferencesFromResource must run first. The tone summary shows
	 * the stored tone's title, or the system default alarm's title when nothing usable is stored.
	 */
	void initPreferences() {

		backupPreference = findPreference("prefs_backup");
		backupPreference.setOnPreferenceClickListener(dropboxBackupClickListener);
		tonePreference = findPreference("prefs_tone");
		tonePreference.setOnPreferenceClickListener(ringtoneClickListener);
		volumePreference = findPreference("prefs_volume");
		volumePreference.setOnPreferenceClickListener(volumeClickListener);
		defaultTonePreference = findPreference("prefs_default_tone");
		defaultTonePreference.setOnPreferenceClickListener(defaultToneClickListener);
		sdCardBackupPreference = findPreference("prefs_sd_card_backup");
		sdCardBackupPreference.setOnPreferenceClickListener(backupRestoreClickListener);
		Preference help = findPreference("prefs_help");
		help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {					
			@Override
			public boolean onPreferenceClick(Preference preference) {						
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				intent.putExtra("loadad", true);
				intent.putExtra("url", "file:///android_asset/faq_sticky.html");
				intent.putExtra("title", getString(R.string.help_faq));
				startActivity(intent);						
				return false;
			}
		});

		Preference tos = findPreference("prefs_tos");
		tos.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
				i.putExtra("url", "file:///android_asset/tos_sticky.html");
				i.putExtra("title", getString(R.string.tos_title));
				i.putExtra("tos", true);
				startActivity(i);
				return false;
			}
		});

		CheckBoxPreference usage = (CheckBoxPreference) findPreference("prefs_usage_stats");
		usage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					if ((Boolean) newValue) {
						NoteItActivity.analyticsEnabled = true;
						FlurryAgent.setLogEnabled(false);
						FlurryAgent.init(SettingsActivity.this, "YOUR_FLURRY_API_KEY");
					} else {
						NoteItActivity.analyticsEnabled=false;
					}
				}
				return true;
			}
		});

		Intent creditsIntent = new Intent(this, CreditsActivity.class);
		Preference credits =findPreference("prefs_credits"); 
		credits.setIntent(creditsIntent);

		String existingUriString = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getString("tone", null);								
		Ringtone currentRingtone = null;
		if(!TextUtils.isEmpty(existingUriString)) {				
			currentRingtone = RingtoneManager.getRingtone(this, Uri.parse(existingUriString));				
		}
		if(currentRingtone!=null) {
			tonePreference.setSummary(currentRingtone.getTitle(this));
		}else {
			Uri defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);		
			if(defaultTone!=null) {
				currentRingtone = RingtoneManager.getRingtone(this, defaultTone);				
				if(currentRingtone!=null) tonePreference.setSummary(currentRingtone.getTitle(this));
			}
		}
		
		// Shown as a percentage: a stored 4 becomes (4+1)*10 = 50%.
		int volumeLevel = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getInt("tonevolume", 4)+1;
		volumePreference.setSummary((volumeLevel*10)+"%");

		// Defaults to true, so the custom tone entry stays disabled until the user unchecks the
		// default-tone box.
		if(getPreferenceManager().getSharedPreferences().getBoolean("prefs_default_tone", true)) {
			tonePreference.setEnabled(false);
		}
	}

	/**
	 * Releases any earlier player, raises the alarm stream to its maximum, and leaves loudness to
	 * player.setVolume in playPreview. The bundled fallback tone is used when "usedefaulttone" is
	 * set (true by default); otherwise the stored URI or the system default alarm is used, and the
	 * fallback again if setting that source throws. An IOException is only printed, so no sound
	 * plays.
	 */
	void startTonePreview() {
		try {
			if (previewPlayer != null) {
				previewPlayer.release();
			}
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			previewPlayer = new MediaPlayer();
			previewPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			if (getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getBoolean("usedefaulttone", true)) {
				setDataSourceFromRaw(this.getResources(), previewPlayer, R.raw.fallbackring);
			} else {
				String alarmToneUri = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getString("tone", null);
				try {
					Uri alarmTone = null;
					if (!TextUtils.isEmpty(alarmToneUri)) {
						alarmTone = Uri.parse(alarmToneUri);
					} else {
						alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					}
					previewPlayer.setDataSource(getApplicationContext(), alarmTone);
				} catch (Exception e) {
					setDataSourceFromRaw(this.getResources(), previewPlayer, R.raw.fallbackring);
				}
			}
			playPreview(previewPlayer);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Clearing the field lets onProgressChanged see that no preview is running and start a new
	 * one.
	 */
	void releasePreview() {
		if (previewPlayer != null) previewPlayer.release();
		previewPlayer =null;
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==0&& resultCode==RESULT_OK) {
			// A null picked URI is stored as an empty string, which the TextUtils.isEmpty checks
			// elsewhere treat as no tone set. A URI that RingtoneManager cannot open shows a toast
			// and keeps the previous tone.
			Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if(ringtoneUri!=null) {
				Ringtone r = RingtoneManager.getRingtone(this, ringtoneUri);
				if(r!=null) {
					tonePreference.setSummary(r.getTitle(this));
					getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit().putString("tone", ringtoneUri.toString()).commit();
				}else {
					Toast.makeText(this, getString(R.string.invalid_rt), Toast.LENGTH_SHORT).show();
				}
			} else {
				getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit().putString("tone", "").commit();
				tonePreference.setSummary(R.string.alarm_tone_default);
			}
		} 
		
		// Either backup screen returning OK closes settings as well.
		if((requestCode==1 || requestCode==2) && resultCode==RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		applyTheme();
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.preferences);		
		initPreferences();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 101 comes from volumeClickListener; other ids fall through to the platform's
		// handling.
		Dialog d = null;
		switch(id) {
		case 101:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alarm_volume)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {           
				@Override
				public void onClick(DialogInterface dialog, int which) {																										

				}
			});		
			// The seek bar starts at the stored level, 4 by default, so it shows 50%.
			int volumeToSet= getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).getInt("tonevolume", 4);
			View volumeSlider = getLayoutInflater().inflate(R.layout.volume_slider, null);
			volumeValueText = (TextView) volumeSlider.findViewById(R.id.volume_value);
			volumeSeekBar = (SeekBar) volumeSlider.findViewById(R.id.volume_slider);
			volumeValueText.setText(((volumeToSet+1)*10)+"%");
			volumeSeekBar.setProgress(volumeToSet);
			volumeSeekBar.setOnSeekBarChangeListener(this);
			builder.setView(volumeSlider);
			d = builder.create();
			// Closing the dialog stops the preview through releasePreview.
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {					
					releasePreview();		
				}
			});
			break;		
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}	
	
	@Override
	protected void onDestroy() {
		if(interstitialAd!=null && interstitialAd.isLoaded()) interstitialAd.show();
		// Frees the preview player if the activity goes away while it is playing.
		releasePreview();
		super.onDestroy();
	}	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Each move saves the level immediately, updates both labels, starts a preview if none is
		// playing, and then sets its volume: progress 9 gives (9+1)/10 = 1.0 and a 100% label.
		volumeValueText.setText(((progress+1)*10)+"%");
		volumePreference.setSummary(((progress+1)*10)+"%");
		getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE).edit().putInt("tonevolume", progress).commit();
		if(previewPlayer==null || !previewPlayer.isPlaying()) {
			startTonePreview();
		}
		if (previewPlayer!=null && previewPlayer.isPlaying()) {
			float volume = (progress + 1.0F) / 10.0F;
			previewPlayer.setVolume(volume,volume);            		
			Log.d("Sticky","Vol: "+volume);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}	
}
