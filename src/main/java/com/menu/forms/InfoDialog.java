/*
 * Configures a dialog from static settings that the caller assigns before the form is shown.
 * setFormValue turns each image name into a "/menu/img/<name>.png" path, puts the background image
 * on widget 1 and the two button images on labels 8 and 9, and execClick forwards every click to
 * the static handler. Because the fields are static, all instances share them, and each new use
 * overwrites the last one.
 */
package com.menu.forms;

import app.draw.BitmapImage;

import com.game.anim.Animation;
import com.game.resource.ImageCache;
import com.menu.control.BaseForm;
import com.menu.ui.ClickHandler;
import com.menu.ui.MenuButton;
import com.menu.ui.TextLabel;
import com.menu.ui.WidgetGroup;

public class InfoDialog extends BaseForm {

	public static String imgBg;
	public static String imgBtn1;
	public static String imgBtn2;
	public static String imgBtn3;
	public static ClickHandler click;

	private Animation actor;

	@Override
	public void checkMenu(WidgetGroup menu) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public void execClick(int id, int index) {
		// A null handler makes clicks do nothing instead of failing.
		if (click != null) {
			click.click(id, index);
		}
	}

	@Override
	public void execDoubleClick(int id, int index) {
	}

	@Override
	public void setFormValue(WidgetGroup menu) {

		BitmapImage img = ImageCache.getInstance().getImage(
				"/menu/img/" + imgBg + ".png");

		BitmapImage btn1 = ImageCache.getInstance().getImage(
				"/menu/img/" + imgBtn1 + ".png");
		BitmapImage btn2 = ImageCache.getInstance().getImage(
				"/menu/img/" + imgBtn2 + ".png");
		// loaded into the cache only; no widget shows it
		ImageCache.getInstance().getImage(
				"/menu/img/" + imgBtn3 + ".png");

		MenuButton menuButton = (MenuButton) menu.findById(1);
		menuButton.x += 20;
		menuButton.setIcon(img);

		TextLabel label1 = (TextLabel) menu.findById(8);
		label1.setImage(btn1);
		// The selected state shows the same image scaled by 1.2.
		label1.setSelectedImage(btn1.scale(1.2f));

		TextLabel label2 = (TextLabel) menu.findById(9);
		label2.setImage(btn2);
		label2.setSelectedImage(btn2.scale(1.2f));

	}

}
