/*
 * Handles the stage-clear box: buttons 4 and 5 both close it, increment progress.section and call
 * startLevel. Button 4 then also encodes the new board, saves progress and shows menu -3, while
 * button 5 keeps playing.
 */
package com.star.board;

import com.game.engine.GameController;
import com.game.resource.GameUtils;
import com.menu.control.MenuManager;
import com.menu.ui.ClickHandler;

final class StageClickListener extends ClickHandler {
	final StarGameScreen screen;

	StageClickListener(StarGameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void click(int button, int action) {
		switch (button) {
		case 4:
			MenuManager.instance.clearBox();
			screen.progress.section++;
			screen.startLevel();

			screen.progress.encodeBoard(screen.grid);
			GameUtils.savePlayerData(screen.progress);
			GameController.instance.showMenu(-3);
			break;
		case 5:
			MenuManager.instance.clearBox();
			screen.progress.section++;
			screen.startLevel();
			break;

		default:
			break;
		}

	}

}
