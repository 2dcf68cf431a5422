package sticky.notes.free;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void themesMapAndMigrate() {
		assertEquals(R.style.Theme_Wood, AppUtils.themeResource(2));
		assertEquals(R.style.Theme_Wood, AppUtils.themeResource(R.style.Theme_Wood));
		assertEquals(R.style.Theme_Bright, AppUtils.themeResource(7));
		SharedPreferences prefs = app.getSharedPreferences("sticky_prefs", 0);
		int[][] cases = { { 3, 4 }, { R.style.Theme_Dark, 2 }, { 4, 0 }, { R.style.Theme_Coffee, 0 } };
		for (int[] c : cases) {
			prefs.edit().putInt("theme", c[0]).commit();
			assertEquals(c[1], AppUtils.migrateThemePreference(prefs));
			assertEquals(c[1], prefs.getInt("theme", -1));
		}
	}

	@Test
	public void iconsAreFittedToThirtyFiveDp() {
		int size = (int) (35 * app.getResources().getDisplayMetrics().density + 0.5f);
		for (int w : new int[] { 400, 10 }) {
			Drawable icon = AppUtils.scaleDrawableToIcon(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(w, w / 2, Bitmap.Config.ARGB_8888)), app);
			assertEquals(size, icon.getIntrinsicWidth());
			assertEquals(size, icon.getIntrinsicHeight());
		}
		Drawable plain = new ColorDrawable(Color.RED);
		assertSame(plain, AppUtils.scaleDrawableToIcon(plain, app));
	}

	@Test
	public void storeBuildAndFileCopy() throws Exception {
		// store_code is "gp"
		assertTrue(AppUtils.isStoreBuild(app));
		assertTrue(AppUtils.canUpgrade(app));
		File src = new File(app.getFilesDir(), "src"), dst = new File(app.getFilesDir(), "dst");
		Files.write(src.toPath(), "new".getBytes());
		Files.write(dst.toPath(), "older and longer".getBytes());
		AppUtils.copyFile(src.getPath(), dst.getPath());
		assertEquals("new", new String(Files.readAllBytes(dst.toPath())));
	}
}
