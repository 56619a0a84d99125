/*
 * Holds a text size and a Paint at that size, used to measure text width and the height that
 * places text. Instances come from a shared default, a direct size, or a style code.
 */
package app.draw;

import android.graphics.Paint;
import android.graphics.Rect;

public final class TextMetrics {
	private int textSize;
	private int styleCode;
	private Paint paint;
	private static final TextMetrics defaultInstance = new TextMetrics(
			0);
	private int padX = 0;
	private int padY = 0;

	private TextMetrics(int style) {
		this.textSize = 10;
		this.paint = new Paint();
		this.styleCode = style;
		// Style codes map to fixed sizes, from 0 giving 20 up to 64 giving 64; any other code
		// keeps the size 10.
		switch (style) {
		case 0: {
			this.textSize = 20;
			break;
		}
		case 8: {
			this.textSize = 18;
			break;
		}
		case 16: {
			this.textSize = 26;
			break;
		}
		case 24: {
			this.textSize = 28;
			break;
		}
		case 38: {
			this.textSize = 32;
			break;
		}
		case 64: {
			this.textSize = 64;
			break;
		}
		}
		this.paint.setTextSize(this.textSize);
	}

	private TextMetrics(final int textSize, final byte marker) {
		this.paint = new Paint();
		this.textSize = textSize;
		this.paint.setTextSize(textSize);
	}

	public static TextMetrics getDefault() {
		return TextMetrics.defaultInstance;
	}

	public static TextMetrics ofSize(final int size) {
		return new TextMetrics(size, (byte) 0);
	}

	public static TextMetrics forStyle(final int style) {
		return new TextMetrics(style);
	}

	public final int measureChar(final char c) {
		return this.measureText(String.valueOf(c));
	}

	public final int measureText(final String s) {
		return (int) this.paint.measureText(s);
	}

	public final int getTextSize() {
		return this.textSize;
	}

	public final int getCapHeight() {
		final Rect rect = new Rect();
		// The pixel height of one fixed character at this size serves as the cap height, which
		// CanvasPainter adds to y to place the baseline.
		this.paint.getTextBounds("\u6c49", 0, 1, rect);
		return rect.height();
	}
}
