/*
 * Adds a public image to Widget but keeps Widget's empty draw.
 */
package com.menu.ui;

import app.draw.BitmapImage;

/**
 * A widget with one image, which the subclass draws.
 */
public class ImageWidget extends Widget {
	public BitmapImage image;
}
