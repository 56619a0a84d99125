package com.menu.ui;

/**
 * A full-screen form.
 */
public final class DropPanel extends WidgetGroup {
}
