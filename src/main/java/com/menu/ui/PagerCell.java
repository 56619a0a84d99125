/*
 * A widget group that draws an optional bitmap at its position after the group, and clones deeply
 * so every copy gets its own list of cloned children.
 */
package com.menu.ui;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import java.util.ArrayList;

public final class PagerCell extends WidgetGroup implements Cloneable {

  /** Drawn over the cell. */
  public BitmapImage content;

  @Override
  public final void draw(CanvasPainter c) {
    super.draw(c);
    if (visible && content != null) c.drawImageAligned(content, x, y, 0);
  }

  public final ArrayList getChildren() { return children; }

  @Override
  protected final Object clone() {
    try {
      // super.clone copies the children reference, so the list is replaced before it is filled.
      PagerCell p = (PagerCell) super.clone();
      p.children = new ArrayList();
      for (int i = 0; i < children.size(); i++) {
        Widget child = (Widget) children.get(i);
        p.children.add((Widget) child.clone());
      }
      return p;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
}
