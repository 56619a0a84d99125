/*
 * Shows the static content string in panel 1 under a fixed title in panel 7, and forwards clicks
 * to the static click handler when one is set. Both fields must be assigned before setFormValue
 * runs.
 */
package com.menu.forms;

import com.menu.control.BaseForm;
import com.menu.ui.Box;
import com.menu.ui.ClickHandler;
import com.menu.ui.TextPanel;
import com.menu.ui.WidgetGroup;

public class PromptDialog extends BaseForm {

	public static ClickHandler click;
	public static String content;

	@Override
	public void checkMenu(WidgetGroup menu) {

	}

	@Override
	public void dispose() {
	}

	@Override
	public void execClick(int id, int index) {
		if (click != null) {
			click.click(id, index);
		}
	}

	@Override
	public void execDoubleClick(int id, int index) {

	}

	@Override
	public void setFormValue(WidgetGroup menu) {
		// The cast assumes the root group is a Box.
		Box box = (Box) menu;

		box.expanded = false;

		TextPanel panel = (TextPanel) menu.findById(7);
		panel.setText("提示");

		panel = (TextPanel) menu.findById(1);
		panel.resetColor();
		panel.fontIndex=4;

		panel.alignMode = 2;
		panel.setContent(content);

	}

}
