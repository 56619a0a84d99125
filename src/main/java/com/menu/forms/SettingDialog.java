package com.menu.forms;

import com.game.engine.GameController;
import com.game.resource.ImageCache;
import com.menu.control.BaseForm;
import com.menu.ui.Box;
import com.menu.ui.TextLabel;
import com.menu.ui.TextPanel;
import com.menu.ui.WidgetGroup;

public class SettingDialog extends BaseForm {

	private boolean musicOn = true;

	private TextLabel animBox;

	private void soundConfig() {
		if (musicOn) {
			animBox.setImage(ImageCache.getInstance().getImage(
					"/menu/img/on.png"));
		} else {
			animBox.setImage(ImageCache.getInstance().getImage(
					"/menu/img/off.png"));
		}
	}

	@Override
	public void checkMenu(WidgetGroup menu) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void execClick(int menu, int menuWidget) {
		switch (menu) {

		case 1:
			menuManager.clearBox();
			break;

		case 10:
			musicOn = !musicOn;

			GameController.instance.soundManager.setMusicEnabled(musicOn);
			if (musicOn) {
				GameController.instance.soundManager.playMusic("/sound/bg.mp3");
			} else {
				GameController.instance.soundManager.stopMusic();
			}

			soundConfig();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void execDoubleClick(int menu, int menuWidget) {
	}

	@Override
	public void setFormValue(WidgetGroup menu) {
		Box box = (Box) menu;
		box.expanded = false;

		this.animBox = (TextLabel) menu.findById(8);

		TextPanel panel = (TextPanel) menu.findById(7);
		panel.fontIndex = 4;
		panel.setText("");
		panel.setContent("游戏音乐");

		musicOn = GameController.instance.soundManager.isMusicEnabled();
		soundConfig();
	}

}
