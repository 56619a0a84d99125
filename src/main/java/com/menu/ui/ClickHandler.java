/*
 * Abstract callback with one method, which a dialog's owner implements.
 */
package com.menu.ui;

/**
 * What a dialog's buttons do: button is the action id of the tapped button, action its parameter.
 */
public abstract class ClickHandler {
	public abstract void click(int button, int action);
}
