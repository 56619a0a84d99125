/*
 * Base widget: a rectangle with flags and ids that place it in the menu tree. Touch state is
 * shared through two statics. onHover makes a widget that contains the point the single hovered
 * one, hitTest drops hover when the finger lifts, and hitHovered checks that the finger is still
 * inside the hovered widget. Subclasses override draw, the drag methods and the tree walks, which
 * here cover only the widget itself.
 */
package com.menu.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import app.draw.CanvasPainter;
import com.game.engine.TouchEvent;

/**
 * Base of every menu widget that MenuData reads from menu.bin. A finger going down makes the
 * enabled, visible widget under it the hovered one; MenuManager runs its action when the finger
 * comes up over it again.
 */
public class Widget implements Cloneable {
	/** The widget under the last finger down, or null. */
	public static Widget hovered;
	/**
	 * Who owns the current drag: 0 nobody yet, 1 a PagerGrid paging sideways, 2 a vertical
	 * scroll. A new finger down clears it.
	 */
	public static int dragOwner = 0;

	public int x;
	public int y;
	public int width;
	public int height;
	public int id;
	/** The id of the widget that holds this one. */
	public int parentId;
	/** 0 inside a DropPanel (main form), 1 inside a Box (side form). */
	public int formType;
	/** The parentId of the form that holds this widget. */
	public int formId;
	public boolean enabled = true;
	public boolean visible = true;
	public boolean hover;

	/**
	 * True when the finger is still over the hovered widget.
	 */
	public static boolean hitHovered(TouchEvent event) {
		return hovered != null && hovered.enabled && hovered.visible
				&& hovered.getBounds().contains(event.getPosX(), event.getPosY());
	}

	public void draw(CanvasPainter c) {
	}

	public final Rect getBounds() {
		// Rect.contains excludes the right and bottom edges: a 100x50 widget at (10,20) takes x 10
		// to 109 and y 20 to 69.
		return new Rect(x, y, x + width, y + height);
	}

	public void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public Widget findById(int id) {
		return this.id == id ? this : null;
	}

	public void onHover(TouchEvent event) {
		dragOwner = 0;
		if (enabled && visible && getBounds().contains(event.getPosX(), event.getPosY())) {
			// The previously hovered widget loses its flag, so at most one widget shows as
			// pressed.
			if (hovered != null) {
				hovered.hover = false;
			}
			hovered = this;
			hover = true;
		}
	}

	public void onPress(TouchEvent event) {
		hitTest(event);
	}

	/** Lifting the finger ends the pressed look. */
	public void hitTest(TouchEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hover = false;
		}
	}

	public void onDrag(TouchEvent first, TouchEvent second, float dx, float dy) {
	}

	public void onDragEnd(TouchEvent first, TouchEvent second, float dx, float dy) {
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
