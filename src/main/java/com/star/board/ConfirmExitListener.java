/*
 * Handles a two-button box: button 0 shows menu -5, and any other button only closes the box; the
 * stored screen is not read here.
 */
package com.star.board;

import com.game.engine.GameController;
import com.menu.control.MenuManager;
import com.menu.ui.ClickHandler;

final class ConfirmExitListener extends ClickHandler {
	final StarGameScreen screen;

	ConfirmExitListener(StarGameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void click(int button, int action) {
		if (button == 0) {
            GameController.instance.showMenu(-5);
        } else {

            MenuManager.instance.clearBox();
        }

	}

}
