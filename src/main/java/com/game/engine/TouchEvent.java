package com.game.engine;

import android.view.MotionEvent;

/*
 *	Class: Touch Event.
 *  -------------------
 *
 *	Touch Event Controller
 */

public final class TouchEvent {

	private int posX;
	private int posY;
	private int action;

	/**
	 * Screen sizes must be set by surfaceCreated before events arrive. Example: x 540 on a
	 * 1080-pixel-wide screen with design width 640 gives 320.
	 */
	public TouchEvent(MotionEvent e) {
		// Fix the canvas location of event according to the scale of screen.
		// Original-Location vs Screen-Scale * Design-Size = Canvas-Location.
		posX = (int) (e.getX() * ScreenSize.designWidth / GameSurfaceView.screenWidth);
		posY = (int) (e.getY() * ScreenSize.designHeight / GameSurfaceView.screenHeight);
		action = e.getAction();
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final int getAction() {
		return action;
	}

	@Override
	public final String toString() {
		return "[x:" + posX + ",y:" + posY + "]";
	}

}
