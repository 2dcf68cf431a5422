/*
 * Presents a Bitmap as a Drawable. It draws the bitmap unscaled at the canvas origin and reports
 * the bitmap's own size as both intrinsic and minimum size, so layouts size it to the image.
 */
package sticky.notes.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapWrapperDrawable extends Drawable {
		
		
		private Bitmap bitmap;

		public BitmapWrapperDrawable(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
		}

		@Override
		public void draw(Canvas canvas) {
		// The paint is null, so no alpha or color filter is applied, and setAlpha and
		// setColorFilter store nothing.
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
		}

		@Override
		public int getIntrinsicHeight() {
		return bitmap.getHeight();
		}

		@Override
		public int getIntrinsicWidth() {
		return bitmap.getWidth();
		}

		@Override
		public int getMinimumHeight() {
		return bitmap.getHeight();
		}

		@Override
		public int getMinimumWidth() {
		return bitmap.getWidth();
		}

		

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
		}

}
