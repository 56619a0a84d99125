/*
 * A WidgetGroup that adds only the public expanded flag.
 */
package com.menu.ui;

/**
 * A dialog: MenuManager centres it and draws it over the dimmed screen.
 */
public final class Box extends WidgetGroup {
	public boolean expanded;
}
