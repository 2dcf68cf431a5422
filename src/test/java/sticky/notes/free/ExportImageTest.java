package sticky.notes.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sticky.notes.free.activity.ExportStickyToImageActivity;

@RunWith(RobolectricTestRunner.class)
public class ExportImageTest {
	Context app = RuntimeEnvironment.getApplication();

	// Opened as the note screen's "export as image" opens it
	ExportStickyToImageActivity open() {
		Intent i = new Intent(app, ExportStickyToImageActivity.class).putExtra("data", "hello").putExtra("colorid", 2);
		return Robolectric.buildActivity(ExportStickyToImageActivity.class, i).setup().get();
	}

	static AlertDialog click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsTheNoteInItsColourAndFontWithoutAds() {
		app.getSharedPreferences("sticky_prefs", 0).edit().putInt("fontstyle", 3).commit();
		ExportStickyToImageActivity a = open();
		TextView t = (TextView) a.findViewById(R.id.note_content);
		assertEquals("hello\n", t.getText().toString());
		assertEquals(R.drawable.sticky_blue, shadowOf(t.getBackground()).getCreatedFromResId());
		assertEquals(Typeface.createFromAsset(app.getAssets(), "hand_drawn.ttf"), t.getTypeface());
		assertEquals(View.GONE, a.findViewById(R.id.ad_holder).getVisibility());
	}

	@Test
	public void fontDialogListsAllFontsAndUpgradeOpensTheMarket() {
		ExportStickyToImageActivity a = open();
		a.findViewById(R.id.font).performClick();
		assertEquals(18, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(app.getString(R.string.market_link_upgrade) + "com.gs.stickitpaid", market.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textSizeAndAlignmentChoicesApply() {
		ExportStickyToImageActivity a = open();
		TextView t = (TextView) a.findViewById(R.id.note_content);
		a.findViewById(R.id.text_size).performClick();
		Intent size = shadowOf(a).getNextStartedActivity();
		assertEquals(FontSizeSelectionActivity.class.getName(), size.getComponent().getClassName());
		assertEquals("fontsizevalue_image", size.getStringExtra("pref"));
		FontSizeSelectionActivity s = Robolectric.buildActivity(FontSizeSelectionActivity.class, size).setup().get();
		((SeekBar) s.findViewById(R.id.font_size_slider)).setProgress(20);
		assertEquals(30 * a.getResources().getDisplayMetrics().density, t.getTextSize(), 0.5);
		a.findViewById(R.id.gravity).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(Gravity.RIGHT, t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void saveAndShareWriteThePng() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExportStickyToImageActivity a = open();
		File dir = new File(Environment.getExternalStorageDirectory(), "StickyNotes");
		shadowOf(a).clickMenuItem(R.id.menu_save);
		assertTrue(new File(dir, "StickyNote_1.png").length() > 0);
		// a deleted image's number is not taken from a saved one
		shadowOf(a).clickMenuItem(R.id.menu_save);
		new File(dir, "StickyNote_1.png").delete();
		shadowOf(a).clickMenuItem(R.id.menu_save);
		assertTrue(new File(dir, "StickyNote_2.png").exists() && new File(dir, "StickyNote_3.png").exists());
		shadowOf(a).clickMenuItem(R.id.menu_share);
		File shared = new File(dir, "temp/StickyNote_1.png");
		assertTrue(shared.length() > 0);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertEquals(Uri.parse("file://" + shared.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
