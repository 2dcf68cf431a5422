/*
 * Shows the note text from the "data" intent extra in a styled TextView, lets the user change its
 * font, size and alignment, and saves or shares a PNG captured from the final_sticky view. Style
 * values are read from and written to the "sticky_prefs" preferences, and a size chosen in
 * FontSizeSelectionActivity comes back through a preference listener rather than an activity
 * result. onCreate must apply the theme before super.onCreate, and must run setupViews before the
 * listener and ad setup because both use the views it finds. The media scanner connection opened
 * in setupViews is used when saving and closed in onDestroy.
 */
package sticky.notes.free.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import sticky.notes.free.AppUtils;
import sticky.notes.free.FontAdapter;
import sticky.notes.free.FontConfig;
import sticky.notes.free.FontSizeSelectionActivity;
import sticky.notes.free.R;

/**
 * Exports a sticky note as a PNG image to external storage.
 */
public class ExportStickyToImageActivity extends AppCompatActivity implements
		OnClickListener {

	/**
	 * Assigned in setupViews; every later styling step (typeface, size, gravity, background) acts
	 * on this view.
	 */
	TextView noteContent;

	/**
	 * Kept in a field so onDestroy can unregister the same instance, and because SharedPreferences
	 * holds its listeners only weakly.
	 */
	OnSharedPreferenceChangeListener prefListener;
	MediaScannerConnectionClient mConnectionClient;
	/**
	 * Connected in setupViews and used by saveStickyImage to add permanent saves to the media
	 * store; the client callbacks do nothing.
	 */
	MediaScannerConnection conn;

	@Override
	public void onClick(View v) {
		// Font and alignment open managed dialogs by id; text size opens FontSizeSelectionActivity
		// with the preference key it should write, and the new size is applied by the listener
		// from watchFontSizePref.
		switch (v.getId()) {
		case R.id.font:
			showDialog(FONT_STYLE_DIALOG);
			break;
		case R.id.text_size:
			Intent intent = new Intent(this, FontSizeSelectionActivity.class);
			intent.putExtra("pref", "fontsizevalue_image");
			startActivity(intent);
			break;
		case R.id.gravity:
			showDialog(TEXT_ALIGN_DIALOG);
			break;
		}
	}

	private void watchFontSizePref() {
		SharedPreferences prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		// listening to preference changes
		prefListener = new OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// Only the image-specific size key matters here; the default of 18 matches the one
				// used in applyStickyStyle.
				if ("fontsizevalue_image".equals(key)) {
					noteContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, prefs.getInt(key, 18));
				}

			}
		};
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		applyTheme();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sticky_to_image);

		// Must run before watchFontSizePref and setupAds, which use noteContent and adHolder found
		// here.
		setupViews();
		watchFontSizePref();
		setupAds();

	}

	/**
	 * With null keys it reads the note's general "fontstyle" and "fontsizevalue" and copies them
	 * into the image keys, seeding the image settings; with keys given it reads those instead. For
	 * example, a null style key with a stored fontstyle of 9 yields 1, which is then saved as
	 * fontstyle_image.
	 */
	private void applyStickyStyle(String fontStyleKey, String fontSizeKey) {
		SharedPreferences prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		int fontstylevalue = prefs.getInt(fontStyleKey == null ? "fontstyle" : fontStyleKey, 0);
		// Styles index fontFiles as 0..7; a larger stored value falls back to 1.
		if (fontstylevalue > 7)
			fontstylevalue = 1;
		int fontsizevalue = prefs.getInt(fontSizeKey == null ? "fontsizevalue" : fontSizeKey, 18);
		if (fontStyleKey == null) {
			prefs.edit().putInt("fontstyle_image", fontstylevalue).commit();
		}
		if (fontSizeKey == null) {
			prefs.edit().putInt("fontsizevalue_image", fontsizevalue).commit();
		}
		noteContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsizevalue);
		Intent i = getIntent();
		// -1 marks a missing extra, in which case the stored "colorid" (default 0) is used.
		int coloridvalue = i.getIntExtra("colorid", -1);
		if (coloridvalue == -1) {
			coloridvalue = prefs.getInt("colorid", 0);
		}
		// A null entry in fontFiles stands for the default typeface, so setTypeface(null) is used
		// instead of loading an asset.
		if (FontConfig.fontFiles[fontstylevalue] != null) {
			noteContent.setTypeface(Typeface.createFromAsset(getAssets(), FontConfig.fontFiles[fontstylevalue]));
		} else {
			noteContent.setTypeface(null);
		}
		// Colour ids 0 to 7 each pick a background drawable; any other value leaves the layout's
		// background unchanged.
		if (coloridvalue == 0) {
			noteContent.setBackgroundResource(R.drawable.sticky);
		} else if (coloridvalue == 1) {
			noteContent.setBackgroundResource(R.drawable.sticky_green);
		} else if (coloridvalue == 2) {
			noteContent.setBackgroundResource(R.drawable.sticky_blue);
		} else if (coloridvalue == 3) {
			noteContent.setBackgroundResource(R.drawable.sticky_pink);
		} else if (coloridvalue == 4) {
			noteContent.setBackgroundResource(R.drawable.sticky_5);
		} else if (coloridvalue == 5) {
			noteContent.setBackgroundResource(R.drawable.sticky_6);
		} else if (coloridvalue == 6) {
			noteContent.setBackgroundResource(R.drawable.sticky_7);
		} else if (coloridvalue == 7) {
			noteContent.setBackgroundResource(R.drawable.sticky_8);
		}

		Button font = (Button) findViewById(R.id.font);
		// The font button always uses Pacifico, whatever style is chosen for the note.
		font.setTypeface(Typeface.createFromAsset(getAssets(), "Pacifico.ttf"));
	}

	/**
	 * Ids for the managed dialogs built in onCreateDialog and shown with showDialog.
	 */
	private static final int FONT_STYLE_DIALOG = 102;
	private static final int TEXT_ALIGN_DIALOG = 103;
	private static final int NO_SD_CARD_DIALOG = 105;

	/**
	 * Returns the absolute path of the PNG, or null when storage is not mounted, no bitmap could
	 * be captured, or the file could not be created or written. Temporary images go to StickyNotes/temp,
	 * others to StickyNotes.
	 */
	private String saveStickyImage(boolean temporary) {
		// Without mounted external storage it shows the SD card dialog and returns null before
		// touching any file.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showDialog(NO_SD_CARD_DIALOG);
			return null;
		}
		File sdCard = Environment.getExternalStorageDirectory();
		// The base folder is created first because mkdir makes only one level, so the temp folder
		// needs its parent to exist.
		File dir = new File(sdCard.getAbsolutePath() + "/StickyNotes");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (temporary) {
			dir = new File(sdCard.getAbsolutePath() + "/StickyNotes/temp");
		}
		if (!dir.exists()) {
			dir.mkdir();
		}
		// Numbering starts from the folder's entry count plus one, counting every entry; e.g. a
		// temp folder holding .nomedia and StickyNote_1.png gives id 3, and if StickyNote_3.png
		// already exists the loop moves on to 4.
		int id = 1;
		// next number after the files already in the folder, skipping any number still in use
		if (dir.listFiles() != null && dir.list().length > 0)
			id = dir.list().length + 1;
		while (new File(dir, "StickyNote_" + id + ".png").exists())
			id++;
		final View finalSticky = findViewById(R.id.final_sticky);
		// reset the drawing cache so it holds the current content
		finalSticky.setDrawingCacheEnabled(false);
		finalSticky.setDrawingCacheEnabled(true);
		// A null cache means the view could not be captured; the user sees a toast and nothing is
		// written.
		Bitmap bmp = finalSticky.getDrawingCache();
		if (bmp == null) {
			Toast.makeText(this, getString(R.string.image_failed), Toast.LENGTH_SHORT).show();
			return null;
		}
		File file = new File(dir.getAbsolutePath() + "/StickyNote_" + id + ".png");
		
		File nomedia;
		// A .nomedia file keeps the media scanner out of the temp folder, so shared images stay
		// out of gallery apps; an existing file is left as is.
		if (temporary) {
			nomedia = new File(dir.getAbsolutePath() + "/.nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// replace any existing file with a new empty one
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole PNG is built in memory before writing; PNG is lossless, so the quality value
		// of 100 has no effect.
		bmp.compress(CompressFormat.PNG, 100, bytes);

		byte[] byteArray = bytes.toByteArray();
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(file);
			fo.write(byteArray);
			fo.close();

			// Only permanent saves show the path and are scanned; the scan is skipped if the
			// scanner has not finished connecting yet.
			if (!temporary) {
				Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();

				if (conn.isConnected()) {
					conn.scanFile(file.getAbsolutePath(), null);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			// The constructor's failure is caught above, so here fo was opened and the write or
			// close failed.
			e.printStackTrace();
			try {
				fo.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return null;
		}
		return file.getAbsolutePath();
	}

	private void applyTheme() {
		SharedPreferences prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		// Theme ids 0 to 4 map to styles, with 4 as the default.
		int themeid = prefs.getInt("theme", 4);

		if (themeid == 3) {
			setTheme(R.style.NewAppTheme4);
		}
		if (themeid == 0) {
			setTheme(R.style.NewAppTheme1);
		}
		if (themeid == 1) {
			setTheme(R.style.NewAppTheme2);
		}
		if (themeid == 2) {
			setTheme(R.style.NewAppTheme3);
		}
		if (themeid == 4) {
			setTheme(R.style.NewAppTheme5);
		}
		// This call runs last, so the style from AppUtils.themeResource is the one in effect.
		setTheme(AppUtils.themeResource(themeid));
	}

	private void setupViews() {
		mConnectionClient = new MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {

			}
		};
		conn = new MediaScannerConnection(this, mConnectionClient);
		// connect is asynchronous, so an immediate save may find conn not yet connected.
		conn.connect();
		noteContent = (TextView) findViewById(R.id.note_content);
		noteContent.setText(getIntent().getStringExtra("data") + "\n");
		// Null keys seed the image-specific style preferences from the note's own settings each
		// time the activity is created.
		applyStickyStyle(null, null);

		adHolder = (RelativeLayout) findViewById(R.id.ad_holder);

	}

	private void setupAds() {
		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AppUtils.bannerAdUnitId(this));

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Clearing the holder leaves the new banner as its only child.
		adHolder.removeAllViews();
		adHolder.addView(adView);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The holder is shown only once an ad has loaded and hidden again on failure.
				adHolder.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (adHolder != null) {
					adHolder.setVisibility(View.GONE);
				}
			}
		});
		adView.loadAd(adRequest);

	}

	RelativeLayout adHolder;
	AdView adView;

	private static final int UPGRADE_DIALOG = 104;

	@Override
	protected Dialog onCreateDialog(int id) {
		// For managed dialogs the activity normally calls this once per id and reuses the dialog,
		// so values read here reflect the first time each dialog opened.
		switch (id) {
		case FONT_STYLE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			SharedPreferences prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
			// The initially checked item comes from the note's general "fontstyle" key, clamped
			// like in applyStickyStyle.
			int fontstylevalue = prefs.getInt("fontstyle", 0);
			if (fontstylevalue > 7)
				fontstylevalue = 1;
			builder.setTitle(R.string.font_style);
			FontAdapter adapter = new FontAdapter(getApplicationContext());
			adapter.enabled = false;
			builder.setSingleChoiceItems(adapter, fontstylevalue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int fontstyle) {
					dialog.dismiss();
					SharedPreferences prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
					// The chosen index is stored as the image font style, and the full style is
					// reapplied from the image keys, which also rereads size and colour.
					prefs.edit().putInt("fontstyle_image", fontstyle).commit();
					applyStickyStyle("fontstyle_image", "fontsizevalue_image");
				}
			});
			// The button that leads to the upgrade dialog is added only when AppUtils.canUpgrade
			// allows it.
			if (AppUtils.canUpgrade(this))
				builder.setPositiveButton(R.string.enable_all_fonts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialog(UPGRADE_DIALOG);
					}
				});
			return builder.create();
		case TEXT_ALIGN_DIALOG:
			AlertDialog.Builder alignBuilder = new AlertDialog.Builder(this);
			String[] options = new String[] { getString(R.string.text_align_left), getString(R.string.text_align_center),
					getString(R.string.text_align_right) };
			// The list always starts with left checked; positions 0, 1 and 2 map to left, centre
			// and right gravity.
			alignBuilder.setTitle(R.string.text_align).setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						noteContent.setGravity(Gravity.LEFT);
					} else if (item == 1) {
						noteContent.setGravity(Gravity.CENTER_HORIZONTAL);
					} else if (item == 2) {
						noteContent.setGravity(Gravity.RIGHT);
					}
					dialog.dismiss();
				}
			});
			return alignBuilder.create();
		case NO_SD_CARD_DIALOG:
			AlertDialog.Builder noSdCardBuilder = new AlertDialog.Builder(this);
			noSdCardBuilder.setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.insert_sd_card)
					.setPositiveButton(R.string.ok, null);
			return noSdCardBuilder.create();
		case UPGRADE_DIALOG:
			AlertDialog.Builder upgradeBuilder = new AlertDialog.Builder(this);
			upgradeBuilder.setTitle(R.string.upgrade).setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.upgrae_msg)
					.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							openUpgradePage();
						}
					}).setNegativeButton(R.string.i_love_ads, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// nothing to do here
						}
					});
			return upgradeBuilder.create();
		}
		return super.onCreateDialog(id);
	}

	private void openUpgradePage() {
		// The store address is the string resource's prefix with the paid package name appended.
		Uri marketUri = Uri.parse(getString(R.string.market_link_upgrade) + "com.gs.stickitpaid");
		Intent goMarket = new Intent(Intent.ACTION_VIEW, marketUri);
		try {
			startActivity(goMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		SharedPreferences prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		// Undoes the registration from watchFontSizePref and closes the scanner connection opened
		// in setupViews.
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		conn.disconnect();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sticky_to_image, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Share writes a temporary image for a chooser; save writes a permanent one to
		// StickyNotes. Failures are handled inside saveStickyImage.
		case R.id.menu_share:
			shareSticky(false);
			break;
		case R.id.menu_save:
			saveStickyImage(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Saves the sticky as a temporary image and either opens it in
	 * FBImageActivity (bypassActivity true) or offers it through a share
	 * chooser.
	 */
	void shareSticky(boolean bypassActivity) {
		// A null path means saving already failed and has reported what it reports, so sharing
		// stops here.
		String path = saveStickyImage(true);
		if (path == null)
			return;

		if (bypassActivity) {
			Intent openActivity = new Intent(this, FBImageActivity.class);
			openActivity.putExtra("image", path);
			startActivity(openActivity);
		} else {
			// share intent
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("image/png");
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			try {
				startActivity(Intent.createChooser(i, getText(R.string.share_using)));
			} catch (android.content.ActivityNotFoundException ex) {
				// When no app can take the share, only a stack trace is printed.
				ex.printStackTrace();
			}
		}
	}
	
	
}
