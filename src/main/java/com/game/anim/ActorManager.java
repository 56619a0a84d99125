/*
 * Caches images by path and parsed animations by name, and hands out fresh Animation copies that
 * share the loaded frames. It also turns two flip flags into the transform code that
 * CanvasPainter.drawTransformClipped reads.
 */
package com.game.anim;

import app.draw.BitmapImage;

import com.star.act.UIGameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

public final class ActorManager {
	public static HashMap imageCache;
	private static ActorManager instance;
	private Hashtable animCache;

	/**
	 * Mirroring in x gives 2, in y gives 1, and both give 3, matching the painter's transform
	 * cases.
	 */
	public static int flipMask(final boolean flipX, final boolean flipY) {
		if (flipX) {
			if (flipY) {
				return 3;
			}
			return 2;
		} else {
			if (flipY) {
				return 1;
			}
			return 0;
		}

	}

	private ActorManager() {
		this.animCache = new Hashtable();
	}

	public final Animation getAnimation(String name, final int... params) {
		final InputStream probe = UIGameActivity.instance.getInputStream("/ani/" + name + ".bin");
		// A missing file is replaced by a fixed fallback name; the probe is opened only to test
		// that the file exists.
		if (probe == null) {
			name = "95";
		} else {
			try {
				probe.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int resourceIndex;
		if (params != null && params.length != 0) {
			resourceIndex = params[0];
		} else {
			resourceIndex = 0;
		}
		// Keyed by name only, so the resource index of the first request is kept for later ones.
		if (!this.animCache.containsKey(name)) {
			this.animCache.put(name, new Animation(name, resourceIndex));
		}
		return ((Animation) this.animCache.get(name)).copy();
	}

	public static BitmapImage getImage(final String path) {
		// The key, not the value, is tested, so a null stored after a failed load or by AnimFrame
		// after cutting a sheet is returned without reloading.
		if (!ActorManager.imageCache.containsKey(path)) {
			System.out.println("ActorManager.getImage()" + path);
			final BitmapImage loadImage = loadImage(path);
			ActorManager.imageCache.put(path, loadImage);
		}
		return (BitmapImage) ActorManager.imageCache.get(path);
	}

	public static ActorManager getInstance() {
		if (ActorManager.instance == null) {
			ActorManager.instance = new ActorManager();
		}
		return ActorManager.instance;
	}

	private static BitmapImage loadImage(final String path) {
		BitmapImage load = null;
		try {
			load = BitmapImage.load(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return load;
	}

	static {
		ActorManager.imageCache = new HashMap();
	}
}
