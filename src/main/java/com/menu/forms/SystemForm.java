/*
 * Handles the start menu. Showing it sets the back-key mode, game state 1 and the static isStart
 * flag that RechangeDialog checks. Clicks start a new game, continue the saved one, or open menus
 * -4 and -5.
 */
package com.menu.forms;

import com.game.engine.GameController;
import com.menu.control.BaseForm;
import com.menu.control.MenuManager;
import com.menu.ui.ClickHandler;
import com.menu.ui.WidgetGroup;
import com.star.act.UIGameActivity;
import com.star.board.StarGameScreen;

public class SystemForm extends BaseForm {

	public static boolean isStart = false;

	@Override
	public void checkMenu(WidgetGroup menu) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void execClick(int actionId, int actionParam) {
		switch (actionId) {
		case 6:
			/* 开始游戏 */
			if (GameController.instance.playerData.boardSaved) {
				GameController.instance.showPrompt(
						"存在游戏存档！想要重新开始游戏吗？", new ClickHandler() {

							@Override
							public void click(int button, int action) {
								if (button == 0) {
									startNewGame();
								}
								menuManager.clearBox();
							}
						});
			} else {
				startNewGame();
			}

			break;
		case 7:
			/* 继续游戏 */
			StarGameScreen.getInstance().startLevel();
			MenuManager.instance.reset();
			GameController.instance.setState(2);

			break;
		case 8:
			GameController.instance.showMenu(-4);
			break;
		case 9:
			GameController.instance.showMenu(-5);
			break;
		}
	}

	@Override
	public void execDoubleClick(int actionId, int actionParam) {
	}

	@Override
	public void setFormValue(WidgetGroup box) {
		UIGameActivity.backKeyMode = 1;
		isStart = true;
		GameController.instance.setState(1);
	}

	final void startNewGame() {
		// Player data is reset before startLevel, so the level begins from fresh data.
		GameController.instance.playerData.reset();
		StarGameScreen.getInstance().startLevel();
		MenuManager.instance.reset();
		GameController.instance.setState(2);
	}
}
