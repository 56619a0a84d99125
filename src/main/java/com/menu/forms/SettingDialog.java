/*
 * Holds a single music toggle. setFormValue reads the sound manager's music flag and caches switch
 * label 8; a click with id 10 flips the flag, starts or stops the background music and updates the
 * on or off image, and id 1 closes the box. setFormValue must run first, because showMusicSwitch
 * uses the cached label.
 */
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

	private TextLabel musicSwitch;

	private void showMusicSwitch() {
		if (musicOn) {
			musicSwitch.setImage(ImageCache.getInstance().getImage(
					"/menu/img/on.png"));
		} else {
			musicSwitch.setImage(ImageCache.getInstance().getImage(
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
	public void execClick(int actionId, int actionParam) {
		switch (actionId) {

		case 1:
			menuManager.clearBox();
			break;

		case 10:
			// The new state is stored in the sound manager before play or stop is called.
			musicOn = !musicOn;

			GameController.instance.soundManager.setMusicEnabled(musicOn);
			if (musicOn) {
				GameController.instance.soundManager.playMusic("/sound/bg.mp3");
			} else {
				GameController.instance.soundManager.stopMusic();
			}

			showMusicSwitch();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void execDoubleClick(int actionId, int actionParam) {
	}

	@Override
	public void setFormValue(WidgetGroup menu) {
		Box box = (Box) menu;
		box.expanded = false;

		this.musicSwitch = (TextLabel) menu.findById(8);

		TextPanel panel = (TextPanel) menu.findById(7);
		panel.fontIndex = 4;
		panel.setText("");
		panel.setContent("游戏音乐");

		musicOn = GameController.instance.soundManager.isMusicEnabled();
		showMusicSwitch();
	}

}
