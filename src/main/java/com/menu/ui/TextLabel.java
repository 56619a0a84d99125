/*
 * Draws the selected image while hover is set and one exists, otherwise the plain image, centred
 * on the label, then its text over it in style 24 and textColor. setImage sizes the label to its
 * image, so the tap bounds match what is drawn.
 */
package com.menu.ui;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;
import app.draw.TextMetrics;

/**
 * A button: its image with its text centred on it, the selected image while the finger is on it.
 * Its action is actionType (0 a form action, 1 a form switch), actionTarget (the target) and
 * actionParam (the parameter).
 */
public final class TextLabel extends Widget {
	public String text = "";
	public int actionType;
	public int actionTarget;
	public int actionParam;
	public int textColor;
	public int textAlign;
	public BitmapImage image;
	public BitmapImage startCap;
	public BitmapImage fillImage;
	public BitmapImage selectedImage;
	public BitmapImage middleCap;
	public BitmapImage endCap;

	/** The label takes the image's size. */
	public final void setImage(BitmapImage image) {
		this.image = image;
		if (image != null) {
			// A null image keeps the old size.
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	public final void setSelectedImage(BitmapImage image) {
		selectedImage = image;
	}

	@Override
	public final void draw(CanvasPainter c) {
		if (!visible) {
			return;
		}
		BitmapImage shown = hover && selectedImage != null ? selectedImage : image;
		if (shown != null) {
			// anchor 3 centres the image on the label, so a larger selected image grows around it
			c.drawImageAligned(shown, x + width / 2, y + height / 2, 3);
		}
		// An empty text skips the font work; text must not be null, since length() is called on
		// it.
		if (text.length() > 0) {
			TextMetrics font = TextMetrics.forStyle(24);
			c.setFont(font);
			c.setColor(textColor);
			c.drawText(text, x + width / 2, y + height / 2 - font.getCapHeight() / 2, 1);
		}
	}
}
