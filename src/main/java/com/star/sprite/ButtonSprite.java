/*
 * A clickable image: draw paints it at (x, y), and handleTouch returns the button id when the
 * touch falls inside the padded rectangle, or -1 otherwise.
 */
package com.star.sprite;

import android.graphics.Rect;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import com.game.engine.TouchEvent;

public final class ButtonSprite {

	private int id;
	private int x;
	private int y;
	private Rect size;
	private BitmapImage image;

	public ButtonSprite(int buttonId, BitmapImage img, int posx, int posy) {
		this.image = img;
		this.x = posx;
		this.y = posy;
		this.id = buttonId;
		// touch area is 20 pixels larger than the image on every side
		size = new Rect(x - 20, y - 20, x + image.getWidth() + 20, y + image.getHeight() + 20);
	}

	public final int handleTouch(TouchEvent t) {

		// Rect.contains includes the left and top edges but excludes the right and bottom, so an
		// image 100 wide at x 50 accepts x from 30 to 169.
		if (size.contains(t.getPosX(), t.getPosY())) {
			return id;
		} else {
			return -1;
		}
	}

	public final void draw(CanvasPainter c) {
		c.drawImageAligned(image, x, y, 0);
	}
}
