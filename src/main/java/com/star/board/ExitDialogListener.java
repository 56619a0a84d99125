/*
 * Handles a two-button exit box: button 0 shows menu -5, and any other button closes the box,
 * clears the saved grid in player data and shows menu -3.
 */
package com.star.board;

import com.game.engine.GameController;
import com.menu.control.MenuManager;
import com.menu.ui.ClickHandler;

final class ExitDialogListener extends ClickHandler {
	final StarGameScreen screen;

	ExitDialogListener(StarGameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void click(int button, int action) {
		if (button == 0) {
			GameController.instance.showMenu(-5);

		} else {

			MenuManager.instance.clearBox();

			GameController.instance.playerData.clearGrid();
			GameController.instance.showMenu(-3);

		}

	}

}
