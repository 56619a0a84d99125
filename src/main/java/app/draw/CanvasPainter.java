/*
 * Draws filled shapes, bitmaps and outlined text onto an Android Canvas through one shared Paint,
 * so color, alpha and text size set by one call carry into later calls. Images can be drawn
 * plainly, placed by anchor bits, or mirrored and rotated about a point with a clip the size of
 * the image. Text is placed by its top edge, using the TextMetrics cap height. The transforming
 * and text calls wrap their work in save and restore, so the canvas matrix is unchanged
 * afterwards. The painter keeps one saved clip rectangle and one saved color, so each can be
 * undone one level only.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import com.game.resource.GameUtils;

public final class CanvasPainter {
	private int color;
	private Paint paint;
	private TextMetrics font;
	private int savedColor;

	private Canvas canvas;

	/**
	 * Clip bounds captured by the last setClip and reapplied by restoreClip.
	 */
	int clipX;
	int clipY;
	int clipWidth;
	int clipHeight;

	/**
	 * Starts on opaque black.
	 */
	public CanvasPainter(Canvas canvas) {
		this.color = 0xFF000000;
		this.paint = new Paint();
		this.paint.setTypeface(GameUtils.getTypeface());
		this.setFont(TextMetrics.getDefault());
		this.canvas = canvas;
		this.canvas.save();
	}

	public final int measureText(final String s) {
		return this.font.measureText(s);
	}

	public final void popColor() {
		// Pushing the saved color also saves the current one: from color A, pushColor(B) then
		// popColor returns to A and leaves B saved.
		this.pushColor(this.savedColor);
	}

	public final void setColor(final int rgb) {
		// The alpha byte is forced to opaque, so 0x00FF00 is stored as 0xFF00FF00; pushColor keeps
		// whatever alpha it is given.
		this.paint.setColor(rgb | 0xFF000000);
		this.color = (rgb | 0xFF000000);
	}

	public final void fillCircle(final int cx, final int cy, final int radius) {
		this.paint.setStyle(Paint.Style.FILL);
		this.canvas.drawCircle(cx, cy, radius, this.paint);
	}

	public final void fillRect(final int x, final int y, final int width,
			final int height) {
		if (width >= 0 && height >= 0) {
			this.paint.setStyle(Paint.Style.FILL);
			this.canvas.drawRect(x, y, x + width,
					y + height, this.paint);
		}
	}

	public final void fillRoundRect(final int x, final int y, final int width,
			final int height, final int radius) {
		this.paint.setStyle(Paint.Style.FILL);
		this.canvas.drawRoundRect(new RectF(x, y,
				x + width, y + height), radius, radius,
				this.paint);
	}

	public final void setFont(final TextMetrics font) {
		this.font = font;
		this.paint.setTextSize(font.getTextSize());
	}

	public final void drawImage(final BitmapImage bitmapImage, final int x,
			final int y, final int alpha) {
		if (bitmapImage.getBitmap() != null
				&& !bitmapImage.getBitmap().isRecycled()) {
			// The alpha stays on the shared paint for later draws until setAlpha or a color change
			// replaces it; passing 255 leaves an earlier alpha in place.
			if (alpha != 255) {
				this.setAlpha(alpha);
			}
			this.canvas.drawBitmap(bitmapImage.getBitmap(), x,
					y, this.paint);
		}
	}

	public final void drawTransformed(final BitmapImage bitmapImage,
			final int transform, final int x, final int y, final float scaleX,
			final float scaleY) {
		this.drawTransformClipped(bitmapImage, bitmapImage.getWidth(),
				bitmapImage.getHeight(), transform, x, y, scaleX, scaleY);
	}

	public final void drawTransform(final BitmapImage bitmapImage,
			final int width, final int height, final int transform, final int x, final int y) {
		this.drawTransformClipped(bitmapImage, width, height, transform, x, y, 1.0f, 1.0f);
	}

	public final void drawTransformClipped(final BitmapImage bitmapImage,
			final int width, final int height, final int transform, final int x,
			final int y, final float scaleX, final float scaleY) {
		this.canvas.save();
		// For transforms 0 to 3 the offsets land the result in the box from (x, y) to (x + width,
		// y + height): in case 2 the bitmap is drawn from x - width to x, and mirroring about x
		// moves it to x through x + width. Values outside 0 to 7 apply no scale or rotation.
		int offsetX = 0;
		int offsetY = 0;
		// transform: combination of mirroring and rotation around (x, y)
		switch (transform) {
		case 0: {
			this.canvas.scale(scaleX, scaleY, x, y);
			offsetX = 0;
			offsetY = 0;
			break;
		}
		case 1: {
			this.canvas.scale(-scaleX, scaleY, x, y);
			this.canvas.rotate(180.0f, x, y);
			offsetX = 0;
			offsetY = height;
			break;
		}
		case 2: {
			this.canvas.scale(-scaleX, scaleY, x, y);
			offsetX = width;
			offsetY = 0;
			break;
		}
		case 3: {
			this.canvas.scale(scaleX, scaleY, x, y);
			this.canvas.rotate(180.0f, x, y);
			offsetX = width;
			offsetY = height;
			break;
		}
		case 4: {
			this.canvas.scale(-scaleX, scaleY, x, y);
			this.canvas.rotate(90.0f, x, y);
			offsetX = 0;
			offsetY = 0;
			break;
		}
		case 5: {
			this.canvas.scale(scaleX, scaleY, x, y);
			this.canvas.rotate(90.0f, x, y);
			offsetX = 0;
			offsetY = height;
			break;
		}
		case 6: {
			this.canvas.scale(scaleX, scaleY, x, y);
			this.canvas.rotate(270.0f, x, y);
			offsetX = width;
			offsetY = 0;
			break;
		}
		case 7: {
			this.canvas.scale(-scaleX, scaleY, x, y);
			this.canvas.rotate(270.0f, x, y);
			offsetX = width;
			offsetY = height;
			break;
		}
		}
		final int left = x;
		final int top = y;
		// The clip is set after the scale and rotation, so it turns with the bitmap; a width or
		// height smaller than the bitmap shows only its top-left part.
		this.canvas.clipRect((float) (left - offsetX), (float) (top - offsetY),
				(float) (left - offsetX + width), (float) (top - offsetY + height));
		if (bitmapImage.getBitmap() != null
				&& !bitmapImage.getBitmap().isRecycled()) {
			this.canvas.drawBitmap(bitmapImage.getBitmap(),
					left - offsetX, top - offsetY,
					this.paint);
		}
		this.canvas.restore();
	}

	public final void drawText(final String s, final int x, final int y,
			final int anchor) {
		Paint.Align align;
		// 0x1 centers on x, else 0x8 right-aligns, else text starts at x; the baseline goes down
		// by the cap height, so y marks the top of the text.
		if ((anchor & 0x1) != 0x0) {
			align = Paint.Align.CENTER;
		} else if ((anchor & 0x8) != 0x0) {
			align = Paint.Align.RIGHT;
		} else {
			align = Paint.Align.LEFT;
		}
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(align);
		this.canvas.save();
		// Kept because the outline pass changes the color; black text and a paint alpha of 0 skip
		// the outline.
		final int color = this.color;
		// non-black text gets a black outline drawn around it first
		if ((0xFFFFFF & color) != 0x0
				&& this.paint.getAlpha() != 0) {
			// Eight black copies offset by 2 pixels form the outline, and setColor(color) then
			// restores the text color with opaque alpha.
			this.setColor(0);
			this.canvas.drawText(s, x + 2,
					y + this.font.getCapHeight(), this.paint);
			this.canvas.drawText(s, x - 2,
					y + this.font.getCapHeight(), this.paint);
			this.canvas.drawText(s, x, y + 2
					+ this.font.getCapHeight(), this.paint);
			this.canvas.drawText(s, x, y - 2
					+ this.font.getCapHeight(), this.paint);
			this.canvas.drawText(s, x + 2, y + 2
					+ this.font.getCapHeight(), this.paint);
			this.canvas.drawText(s, x - 2, y - 2
					+ this.font.getCapHeight(), this.paint);
			this.canvas.drawText(s, x - 2, y + 2
					+ this.font.getCapHeight(), this.paint);
			this.canvas.drawText(s, x + 2, y - 2
					+ this.font.getCapHeight(), this.paint);
			this.setColor(color);
		}
		this.canvas.drawText(s, x, y + this.font.getCapHeight(), this.paint);
		this.canvas.restore();
		this.paint.setAntiAlias(false);
	}

	public final TextMetrics getFont() {
		return this.font;
	}

	public final void pushColor(final int color) {
		this.savedColor = this.color;
		this.paint.setColor(color);
		this.color = color;
	}

	public final void setClip(final int x, final int y, final int width,
			final int height) {
		// A second setClip before restoreClip overwrites the saved rectangle, so only one step can
		// be undone.
		this.clipX = this.canvas.getClipBounds().left;
		this.clipY = this.canvas.getClipBounds().top;
		this.clipWidth = this.canvas.getClipBounds().right
				- this.canvas.getClipBounds().left;
		this.clipHeight = this.canvas.getClipBounds().bottom
				- this.canvas.getClipBounds().top;
		this.canvas.clipRect(x, y, (float) (x + width), (float) (y + height),
				Region.Op.REPLACE);
	}

	public final void drawImageAligned(final BitmapImage bitmapImage,
			int x, int y, final int anchor) {
		if (bitmapImage.getBitmap() != null
				&& !bitmapImage.getBitmap().isRecycled()) {
			// Opaque black replaces any alpha set earlier, so aligned images draw at full paint
			// alpha.
			this.setColor(0);
			// Bit 0x4 keeps x as the left edge, else 0x1 centers and 0x8 right-aligns; 0x10 keeps
			// y as the top, else 0x2 centers and 0x20 bottom-aligns. A 40 by 20 image at (100, 50)
			// with anchor 0x21 gets its top-left at (80, 30).
			if ((anchor & 0x4) == 0x0) {
				if ((anchor & 0x1) != 0x0) {
					x -= bitmapImage.getWidth() / 2;
				} else if ((anchor & 0x8) != 0x0) {
					x -= bitmapImage.getWidth();
				}
			}
			if ((anchor & 0x10) == 0x0) {
				if ((anchor & 0x2) != 0x0) {
					y -= bitmapImage.getHeight() / 2;
				} else if ((anchor & 0x20) != 0x0) {
					y -= bitmapImage.getHeight();
				}
			}
			if (bitmapImage != null && bitmapImage.getBitmap() != null
					&& !bitmapImage.getBitmap().isRecycled()) {
				try {
					this.canvas.drawBitmap(bitmapImage.getBitmap(),
							x, y, this.paint);
				} catch (Exception ex) {
					System.err.println("draw faild");
				}
			}
		}
	}

	public final int getTextHeight() {
		return this.font.getCapHeight();
	}

	public final void setAlpha(final int alpha) {
		this.paint.setAlpha(alpha);
	}

	public final void restoreClip() {
		this.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
	}

	public final int getClipX() {
		return this.canvas.getClipBounds().left;
	}

	public final int getClipWidth() {
		return this.canvas.getClipBounds().width();
	}
}
