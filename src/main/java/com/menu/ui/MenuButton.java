/*
 * Draws nothing while hidden; otherwise draws its background and then its icon over it, both at
 * (x, y) with anchor 0. The action fields are only held here for other code to read.
 */
package com.menu.ui;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

/**
 * An image button: background with its icon on top. Its action is actionType (0 a form action,
 * 1 a form switch), actionTarget (the target) and actionParam (the parameter).
 */
public final class MenuButton extends Widget {
	public int actionType;
	public int actionTarget;
	public int actionParam;
	public BitmapImage icon;
	public BitmapImage background;
	/** A pressed button takes no action and blocks PagerGrid's paging. */
	public boolean pressed;
	private boolean selected;

	/** A selected button acts when the tap is confirmed, an unselected one when it is pressed. */
	public final boolean isSelected() {
		return selected;
	}

	/**
	 * Unlike TextLabel.setImage, this leaves width and height as they are.
	 */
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
