/*
 * Handles pause-menu buttons: 4 restarts the level through the screen; 5 closes the box, clears
 * the saved grid, sets game state 1 and shows menu -3; other ids are ignored.
 */
package com.star.board;

import com.game.engine.GameController;
import com.menu.control.MenuManager;
import com.menu.ui.ClickHandler;

final class PauseMenuListener extends ClickHandler {
	final StarGameScreen screen;

	PauseMenuListener(StarGameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void click(int button, int action) {
		switch (button) {
		case 4:
			screen.retryLevel();
			break;
		case 5:

			MenuManager.instance.clearBox();

			GameController.instance.playerData.clearGrid();
			GameController.instance.setState(1);
			GameController.instance.showMenu(-3);
			break;
		default:
			break;
		}

	}

}
