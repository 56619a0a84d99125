/*
 * Animates the switch between two menu screens using two full-screen snapshots. captureOld renders
 * the outgoing container, start renders the incoming one and picks a style, and advance draws one
 * frame per call. Styles 1 and 6 draw the new screen scaled over the old one for two frames;
 * styles 2 to 5 slide both screens horizontally or vertically. advance returns false once step
 * reaches stepCount, which tells the caller to draw the live container again.
 */
package com.menu.control;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;
import com.game.engine.ScreenSize;
import com.menu.ui.WidgetGroup;

public final class ScreenTransition {
	/**
	 * 步数达到 switchStep 后新画面使用的固定偏移量，下标由步数减去 switchStep 得到
	 */
	private int offsets[] = new int[] { 10, -10, 0 };
	private BitmapImage newScreen, oldScreen;
	private int style;
	private float shrinkScales[] = new float[] { 0.8f, 1f }, growScales[] = new float[] {
			1.2f, 1.0f };
	private int step, stepCount, switchStep = 6, firstStep = 0;

	/**
	 * Pixels moved per step. For slide styles the divisor is switchStep, so a 480-wide screen
	 * moves 80 pixels per step.
	 */
	private int stepX() {
		return ScreenSize.designWidth / (stepCount - firstStep);
	}

	private int stepY() {
		return ScreenSize.designHeight / (stepCount - firstStep);
	}

	private void drawOld(CanvasPainter g, int x, int y) {
		g.drawImageAligned(oldScreen, x, y, 0);
	}

	private void drawFrame(CanvasPainter g, int x, int y, int ox, int oy) {
		// x,y 为按步数计算的位置，ox,oy 为 offsets 的下标，-1 表示该方向偏移为 0
		if (step < switchStep) {
			g.drawImageAligned(newScreen, x, y, 0);
		} else {
			x = ox != -1 ? offsets[ox] : 0;
			y = oy != -1 ? offsets[oy] : 0;
			g.drawImageAligned(newScreen, x, y, 0);
		}

	}

	public final void start(int style, WidgetGroup container) {
		this.style = style;
		// With no snapshot of an old screen there is nothing to animate from, so style 0 is used.
		if (oldScreen == null) {
			this.style = 0;
		}
		newScreen = BitmapImage.createBlank(ScreenSize.designWidth,
				ScreenSize.designHeight);
		CanvasPainter g = newScreen.getPainter();
		container.draw(g);

		// Style 0 leaves step and stepCount unchanged. Both start at 0 and are equal after a
		// finished run, so advance then returns false at once.
		switch (this.style) {
		case 1:
		case 6:
			step = 0;
			stepCount = 2;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			step = 0;
			stepCount = firstStep + switchStep;
			break;
		}
	}

	public final boolean advance(CanvasPainter g) {
		if (step == stepCount) {
			return false;
		}
		switch (style) {
		case 0:
			break;
		case 1:
		case 6: {
			float scale = style == 1 ? shrinkScales[step] : growScales[step];
			// Centers the scaled image: scale 0.8 on a 480-wide screen gives sx = 48.
			int sx = (int) ((newScreen.getWidth() * (1.0f - scale)) / 2);
			int sy = (int) ((newScreen.getHeight() * (1.0f - scale)) / 2);
			if (scale != 1) {
				g.setColor(0x87000000);
			}
			g.drawImageAligned(oldScreen, 0, 0, 0);
			g.drawTransformed(newScreen, 0, sx, sy, scale, scale);
		}
			break;
		case 2:
			drawFrame(g, -ScreenSize.designWidth + stepX() * step, 0, step
					- switchStep, -1);
			drawOld(g, stepX() * step, 0);
			break;
		// Style 3 at step 2 on a 480-wide screen puts the new screen at 480 - 160 = 320 and the
		// old one at -160. The last frame, step 5, puts them at 80 and -400, and the live panel
		// then appears at 0.
		case 3:
			drawFrame(g, ScreenSize.designWidth - stepX() * step, 0, step
					- switchStep, -1);
			drawOld(g, -stepX() * step, 0);
			break;
		case 4:
			drawFrame(g, 0, ScreenSize.designHeight - stepY() * step, -1, step
					- switchStep);
			drawOld(g, 0, -stepY() * step);
			break;
		case 5:
			drawFrame(g, 0, -ScreenSize.designHeight + stepY() * step, -1, step
					- switchStep);
			drawOld(g, 0, stepY() * step);
			break;
		}
		step++;

		return true;
	}

	/**
	 * The snapshot is kept until the next capture, so start may animate from a screen captured
	 * long before.
	 */
	public final void captureOld(WidgetGroup container) {
		oldScreen = BitmapImage.createBlank(ScreenSize.designWidth,
				ScreenSize.designHeight);
		CanvasPainter g = oldScreen.getPainter();
		container.draw(g);
	}
}
