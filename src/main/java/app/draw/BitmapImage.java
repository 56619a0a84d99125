/*
 * Wraps an Android Bitmap so drawing code can create, cut out, load, scale and free images, and
 * can get a CanvasPainter that draws into one. Every factory method builds its result through
 * wrap. After recycle the wrapper holds no bitmap and reports a size of 0 by 0.
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.star.act.UIGameActivity;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapImage {
	private Bitmap bitmap;

	BitmapImage() {
	}

	public static BitmapImage createBlank(final int width, final int height) {
		// Non-positive sizes give null instead of an image, and AnimFrame skips its scaled draw in
		// that case.
		if (width > 0 && height > 0) {
			return wrap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}
		return null;
	}

	public static BitmapImage crop(final BitmapImage bitmapImage, int x,
			int y, int width, int height) {
		// The rectangle is clamped to the image: on a 100-wide image, x = 90 with width 30 becomes
		// width 10, and if no area is left the result is null.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (x + width > bitmapImage.getWidth()) {
			width = bitmapImage.getWidth() - x;
		}
		if (y + height > bitmapImage.getHeight()) {
			height = bitmapImage.getHeight() - y;
		}
		if (width > 0 && height > 0) {
			return wrap(Bitmap.createBitmap(bitmapImage.bitmap, x, y, width, height));
		}
		return null;
	}

	private static BitmapImage wrap(final Bitmap bitmap) {
		final BitmapImage bitmapImage = new BitmapImage();
		bitmapImage.bitmap = bitmap;
		return bitmapImage;
	}

	public static BitmapImage load(final String name) {
		final InputStream inputStream = UIGameActivity.instance
				.getInputStream(name);
		if (inputStream == null) {
			return null;
		}
		// A failed decode still yields a wrapper, holding a null bitmap that reads as 0 by 0 and
		// that the painter's image draws skip.
		final BitmapImage image = wrap(BitmapFactory.decodeStream(inputStream));
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	public final CanvasPainter getPainter() {
		// Each call makes a new Canvas over this bitmap, so clip and color state is not shared
		// between painters.
		final Canvas canvas = new Canvas();
		canvas.setBitmap(this.bitmap);
		return new CanvasPainter(canvas);
	}

	public final BitmapImage scale(final float factor) {
		final Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postScale(factor, factor);
		return wrap(Bitmap.createBitmap(this.bitmap, 0, 0,
				this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true));
	}

	public final BitmapImage scaleXY(final float scaleX, final float scaleY) {
		final Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postScale(scaleX, scaleY);
		return wrap(Bitmap.createBitmap(this.bitmap, 0, 0,
				this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true));
	}

	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	public final void recycle() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	public final int getWidth() {
		if (this.bitmap != null) {
			return this.bitmap.getWidth();
		}
		return 0;
	}

	public final int getHeight() {
		if (this.bitmap != null) {
			return this.bitmap.getHeight();
		}
		return 0;
	}
}
