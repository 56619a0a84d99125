package com.menu.ui;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

/**
 * An image button: background with its icon on top. Its action is spacing (0 a form action, 1 a
 * form switch), offsetLeft (the target) and offsetTop (the parameter).
 */
public final class MenuButton extends Widget {
	public int spacing;
	public int offsetLeft;
	public int offsetTop;
	public BitmapImage icon;
	public BitmapImage background;
	/** A pressed button takes no action and blocks PagerGrid's paging. */
	public boolean pressed;
	private boolean selected;

	/** A selected button acts when the tap is confirmed, an unselected one when it is pressed. */
	public final boolean isSelected() {
		return selected;
	}

	public final void setIcon(BitmapImage image) {
		icon = image;
	}

	@Override
	public final void draw(CanvasPainter c) {
		if (!visible) {
			return;
		}
		if (background != null) {
			c.drawImageAligned(background, x, y, 0);
		}
		if (icon != null) {
			c.drawImageAligned(icon, x, y, 0);
		}
	}
}
