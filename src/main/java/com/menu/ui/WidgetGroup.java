/*
 * Composite widget: draw, move, findById, onHover and hitTest handle the group first and then each
 * child in list order, while the drag calls go only to the children. Children are drawn after the
 * background, so later ones lie over earlier ones.
 */
package com.menu.ui;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;
import com.game.engine.TouchEvent;

import java.util.ArrayList;

/**
 * A widget that holds others: it draws its background (image, else bgColor) under its children,
 * moves them with it and hands them its touches.
 */
public class WidgetGroup extends Widget {
	public ArrayList children = new ArrayList();

	public BitmapImage corner;
	public BitmapImage cornerBottom;
	public BitmapImage fillBar;
	public BitmapImage edge;
	/** ARGB; 0 draws nothing. */
	public int bgColor;
	public BitmapImage background;
	/** Home position, kept by setOffset. */
	public int offsetX;
	public int offsetY;

	public final void addChild(Widget child) {
		children.add(child);
	}

	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	@Override
	public void draw(CanvasPainter c) {
		if (!visible) {
			return;
		}
		if (background != null) {
			c.drawImageAligned(background, x, y, 0);
		} else {
			c.pushColor(bgColor);
			c.fillRect(x, y, width, height);
			c.popColor();
		}
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.get(i)).draw(c);
		}
	}

	@Override
	public void move(int dx, int dy) {
		super.move(dx, dy);
		// Each child moves by the same delta and keeps its place in the group; offsetX and offsetY
		// stay as setOffset left them.
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.get(i)).move(dx, dy);
		}
	}

	@Override
	public Widget findById(int id) {
		Widget found = super.findById(id);
		// Checks itself first, then goes depth-first through the children and stops at the first
		// match, so a duplicate id found later is never returned.
		for (int i = 0; found == null && i < children.size(); i++) {
			found = ((Widget) children.get(i)).findById(id);
		}
		return found;
	}

	@Override
	public void onHover(TouchEvent event) {
		super.onHover(event);
		// Children run after the group, so the innermost, last-listed widget under the point ends
		// up hovered: a 100x100 group at (0,0) with a 20x20 child at (10,10), touched at (15,15),
		// hovers the child.
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.get(i)).onHover(event);
		}
	}

	@Override
	public void hitTest(TouchEvent event) {
		super.hitTest(event);
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.get(i)).hitTest(event);
		}
	}

	@Override
	public void onDrag(TouchEvent first, TouchEvent second, float dx, float dy) {
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.get(i)).onDrag(first, second, dx, dy);
		}
	}

	@Override
	public void onDragEnd(TouchEvent first, TouchEvent second, float dx, float dy) {
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.get(i)).onDragEnd(first, second, dx, dy);
		}
	}
}
