/*
 * Loads bitmaps by path on first request into a Hashtable held by a lazily created shared
 * instance, so later requests for the same path return the stored BitmapImage.
 */
package com.game.resource;

import app.draw.BitmapImage;

import java.util.Hashtable;

/*
 *	Image Cache
 */
public final class ImageCache {

	private static ImageCache instance = null;

	public Hashtable images;

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public ImageCache() {
		images = new Hashtable();
	}
	public final BitmapImage getImage(String path) {

		// a missing image falls back to a default one
		if (!images.containsKey(path)) {
			BitmapImage img = BitmapImage.load(
					path);
			if (img == null) {
				img = BitmapImage.load("/menu/main/0.png");
			}
			// The default image is stored under the requested path, so a missing file is tried
			// only once.
			images.put(path, img);
		}
		return (BitmapImage) images.get(path);
	}
}
