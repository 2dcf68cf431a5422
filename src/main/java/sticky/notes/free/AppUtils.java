/*
 * Static helpers for the app. They map a stored theme value to a style resource and rewrite the
 * stored theme key, scale any Drawable into a fixed square icon, decide from a string resource
 * whether store-only features apply, and copy a file. Only the icon scaler keeps state: a cached
 * icon size, a canvas and a bounds rectangle, all guarded by one lock so calls from different
 * threads are serialized.
 */
package sticky.notes.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {

    /**
     * isStoreBuild compares the store_code string resource against each entry by exact,
     * case-sensitive equality.
     */
    public static final String[] STORE_CODES = new String[] {
        "gp",
    };

    /**
     * Accepts either a theme index 0 to 4 or the style resource id itself, so values stored in
     * either form resolve to the same style; any other value, for example 7, falls back to
     * Theme_Bright.
     */
    public static int themeResource(int inTheme) {
        int resId = R.style.Theme_Bright;

        switch (inTheme) {
            case 0:
            case R.style.Theme_Bright:
                resId = R.style.Theme_Bright;
            break;
            case 1:
            case R.style.Theme_Dark:
                resId = R.style.Theme_Dark;
            break;
            case 2:
            case R.style.Theme_Wood:
                resId = R.style.Theme_Wood;
            break;
            case 3:
            case R.style.Theme_Pink:
                resId = R.style.Theme_Pink;
            break;
            case 4:
            case R.style.Theme_Coffee:
                resId = R.style.Theme_Coffee;
            break;
        }

        return resId;
    }

    /**
     * Shifts the stored "theme" value up one index: 0 or Theme_Bright becomes 1, Dark 2, Wood 3,
     * Pink 4, and any unlisted value becomes 0. The result is committed synchronously before being
     * returned, so a second call shifts it again.
     */
    public static int migrateThemePreference(SharedPreferences prefs) {
        int theme = 0;
        final SharedPreferences.Editor editor = prefs.edit();

        int oldTheme = prefs.getInt("theme", 0);
        switch (oldTheme) {
            case 0:
            case R.style.Theme_Bright:
                theme = 1;
            break;
            case 1:
            case R.style.Theme_Dark:
                theme = 2;
            break;
            case 2:
            case R.style.Theme_Wood:
                theme = 3;
            break;
            case 3:
            case R.style.Theme_Pink:
                theme = 4;
            break;
        }

        editor.putInt("theme", theme);
        editor.commit();
        return theme;
    }

    /**
     * Reused for every rescale instead of allocating a canvas per call, and also the lock object
     * for all the static state below.
     */
    private static final Canvas scratchCanvas = new Canvas();
    /**
     * Icon edge in pixels, -1 until the first call computes it from that call's display density;
     * it is not recomputed afterwards.
     */
    private static int cachedIconWidth = -1;
    private static int cachedIconHeight = -1;

    /**
     * Holds the drawable's own bounds while they are temporarily replaced for drawing, so they can
     * be put back.
     */
    private static final Rect scratchBounds = new Rect();

    /**
     * Larger drawables are shrunk with their aspect ratio kept and centred in a new bitmap.
     * Drawables smaller in both dimensions are centred on a transparent icon-sized bitmap. All
     * others, including those without an intrinsic size, are returned unchanged.
     */
    public static Drawable scaleDrawableToIcon(Drawable drawable, Context context) {
        synchronized (scratchCanvas) {
            if (cachedIconWidth == -1) {
                final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                
                // Base the icon size on 35 dpis
                float neededIconSize = 35;
                float scale = displayMetrics.density;
                // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.0 this
                // gives (int)70.5 = 70.
                cachedIconWidth = (int)(neededIconSize * scale + 0.5f);
                cachedIconHeight = (int)(neededIconSize * scale + 0.5f);
            }

            final int iconWidth = cachedIconWidth;
            final int iconHeight = cachedIconHeight;

            // A PaintDrawable is given exactly the icon size, so it then matches neither scaling
            // branch and is returned as is.
            if (drawable instanceof PaintDrawable) {
                PaintDrawable pd = (PaintDrawable)drawable;
                pd.setIntrinsicWidth(iconWidth);
                pd.setIntrinsicHeight(iconHeight);
            } else if (drawable instanceof BitmapDrawable) {
                final BitmapDrawable bd = (BitmapDrawable)drawable;
                if (bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    bd.setTargetDensity(displayMetrics);
                }
            }

            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            if (width <= 0 || height <= 0) return drawable;

            // Shrink it till it fits within the icon
            if (iconWidth < width || iconHeight < height) {
                final float ratio = (float)width / height;

                if (width > height) {
                    height = (int)(iconWidth / ratio);
                    width = iconWidth;
                } else if (height > width) {
                    width = (int)(iconHeight * ratio);
                    height = iconHeight;
                } else {
                    width = iconWidth;
                    height = iconHeight;
                }

                // Drawables that are not fully opaque need an alpha channel; opaque ones use the
                // smaller 16-bit format.
                final Bitmap.Config c = drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                final Bitmap thumb = Bitmap.createBitmap(cachedIconWidth, cachedIconHeight, c);
                final Canvas canvas = scratchCanvas;
                canvas.setBitmap(thumb);
                scratchBounds.set(drawable.getBounds());
                int x = (iconWidth - width) / 2;
                int y = (iconHeight - height) / 2;
                drawable.setBounds(x, y, x + width, y + height);
                drawable.draw(canvas);
                drawable.setBounds(scratchBounds);

                drawable = new BitmapWrapperDrawable(thumb);
            } else if (width < iconWidth && height < iconHeight) {
                // Always ARGB_8888 here, because the margin around the centred drawable must stay
                // transparent.
                final Bitmap.Config c = Bitmap.Config.ARGB_8888;
                // Make it transparent.
                final Bitmap thumb = Bitmap.createBitmap(iconWidth, iconHeight, c);
                final Canvas canvas = scratchCanvas;
                canvas.setBitmap(thumb);
                scratchBounds.set(drawable.getBounds());
                int x = (iconWidth - width) / 2;
                int y = (iconHeight - height) / 2;
                drawable.setBounds(x, y, x + width, y + height);
                drawable.draw(canvas);
                drawable.setBounds(scratchBounds);

                drawable = new BitmapWrapperDrawable(thumb);
            }


            return drawable;
        }
    }

    public static String interstitialAdUnitId(Context context) {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    public static String bannerAdUnitId(Context context) {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    public static boolean isStoreBuild(Context context) {
        boolean isStore = false;
        final String storeCode = context.getString(R.string.store_code);
        for (int i = 0; i < STORE_CODES.length; i += 1) {
            if (storeCode.equals(STORE_CODES[i])) {
                isStore = true;
                break;
            }
        }
        return isStore;
    }

    /**
     * The upgrade to the paid app is offered only in a store build.
     */
    public static boolean canUpgrade(Context context) {
        return isStoreBuild(context);
    }

    /**
     * Copies through a 512-byte buffer and truncates any existing dst. The loop ends when read
     * returns -1 at end of file. The nested finally blocks close output before input, and the
     * input is still closed if opening dst throws; the IOException reaches the caller.
     */
    public static void copyFile(String src, String dst) throws IOException {
        byte[] buf = new byte[512];
        int read = 0;
        final FileInputStream fin = new FileInputStream(src);
        try {
            final FileOutputStream fout = new FileOutputStream(dst, false);
            try {
                while ((read = fin.read(buf, 0, buf.length)) > 0) {
                    fout.write(buf, 0, read);
                }
            } finally {
                fout.close();
            }
        } finally {
            fin.close();
        }
    }

}
