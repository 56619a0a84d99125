/*
 * Creates and holds the form controllers behind the open menus. open picks a BaseForm subclass
 * from the root container's parentId, binds it to the manager and fills it from the container. It
 * stores the form in the main slot for formType 0 (DropPanel) or the side slot for formType 1
 * (Box). runAction, runDoubleAction and checkForm then route clicks and per-frame checks to the
 * slot matching the widget's formType or the container's class.
 */
package com.menu.control;

import com.menu.forms.InfoDialog;
import com.menu.forms.PromptDialog;
import com.menu.forms.RechangeDialog;
import com.menu.forms.SettingDialog;
import com.menu.forms.SystemForm;
import com.menu.ui.DropPanel;
import com.menu.ui.WidgetGroup;

public final class MenuFactory {
	public MenuManager manager;
	private BaseForm mainForm, sideForm, current;
	public static MenuFactory instance;

	public MenuFactory(MenuManager owner) {
		this.manager = owner;
		// The most recently constructed factory becomes the static instance.
		instance = this;
	}

	/**
	 * Any formType other than 0 selects the side form.
	 */
	private BaseForm formFor(int formType) {
		if (formType == 0)
			return this.mainForm;
		else {
			return this.sideForm;
		}
	}

	/**
	 * Disposes the form opened last, without clearing the main or side slot that still refers to
	 * it.
	 */
	public final void disposeCurrent() {
		if (this.current != null)
			this.current.dispose();
	}

	public final void runAction(int formType, int actionId, int actionParam) {
		// A click for formType 0 runs only while a DropPanel is open, and one for formType 1 only
		// while a Box is open; other formType values skip this check and go to the side form.
		if (((formType != 0) || (this.manager.getDropPanel() != null))
				&& ((formType != 1) || (this.manager.getBox() != null))) {
			if (formFor(formType) != null) {
				formFor(formType).execClick(actionId, actionParam);
				System.out.println("CLASS::" + this.current);
				System.out.println("CONTENT::" + actionId);
				System.out.println("INDEX::" + actionParam);
				return;
			}
			System.out.println("MenuFactory.execCustomAction()" + "null");
		}
	}

	public final void checkForm(WidgetGroup container) {
		if (container != null) {
			// A DropPanel goes to the main form when there is one; any other container, or a
			// DropPanel with no main form, goes to the side form if present.
			if ((container instanceof DropPanel) && (this.mainForm != null)) {
				this.mainForm.checkMenu(container);
				return;
			}
			if (this.sideForm != null) {
				this.sideForm.checkMenu(container);
				return;
			}
		}
	}

	public final void open(WidgetGroup container, int formType) {
		// Cleared first so that, when parentId matches no form, disposeCurrent later has nothing
		// to dispose.
		this.current = null;
		// parentId picks the form class. Other values open nothing and leave the existing main and
		// side forms in place.
		switch (container.parentId) {
		case -5:
			this.current = new RechangeDialog();
			break;
		case -4:
			this.current = new SettingDialog();
			break;
		case -3:
			this.current = new SystemForm();
			break;
		case -2:
			this.current = new InfoDialog();
			break;
		case -1:
			this.current = new PromptDialog();
			break;
		default:
			break;
		}
		if (this.current != null) {
			this.current.setMenu(this.manager);
			this.current.setFormValue(container);
			if (formType == 1)
				this.sideForm = this.current;
			else {
				this.mainForm = this.current;
			}
		}
	}

	public final void closeMainForm() {
		if (this.mainForm != null) {
			this.mainForm.dispose();
			this.mainForm = null;
		}
	}

	public final void runDoubleAction(int formType, int actionId, int actionParam) {
		if (formFor(formType) != null) {
			formFor(formType).execDoubleClick(actionId, actionParam);
		}
	}
}
