package com.star.board;

import com.menu.control.MenuManager;
import com.menu.ui.ClickHandler;

final class ReturnListener extends ClickHandler {
	final StarGameScreen screen;

	ReturnListener(StarGameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void click(int button, int action) {
		// Closes the idle prompt and restarts the idle count. The button and action are ignored.
		MenuManager.instance.clearBox();
		StarGameScreen.resetIdleTicks();

	}

}
