/*
 * Places clones of a template cell in pageCount pages of columns cells, one template width apart
 * per page, and pages through them by horizontal swipes. onDrag records touch x positions and
 * queues drag deltas. draw shifts every cell by the queued total and decides on release whether
 * the page turns. It then moves cells toward the page's home position, through settleCells, in
 * steps of a third of the release distance. Widget.dragOwner, Widget.hovered and
 * MenuManager.ignoreClick are shared with other widgets and updated while dragging. setTemplate or
 * setItemCount, with a template set, must build cells before draw, hitTest or findById run.
 */
package com.menu.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import app.draw.CanvasPainter;
import app.draw.TextMetrics;
import com.game.engine.ScreenSize;
import com.game.engine.TouchEvent;
import com.menu.control.MenuManager;

import java.util.ArrayList;

public final class PagerGrid extends ImageWidget {

  // ----- geometry -----
  public int viewWidth;

  private PagerCell template;
  /**
   * Indexed [page][column]; cells[0][0] is the reference for all page position math.
   */
  public PagerCell[][] cells;

  // ----- input accumulation -----
  private int touchStartX;
  /**
   * While both touch fields are 0 no swipe is pending and taps reach the cells; draw treats equal
   * values as at rest.
   */
  private int touchEndX;
  public int startIndex = 0;
  public int currentPage;
  private int dragOffset;
  public boolean snapping = false;

  public int pageCount;
  public int columns;
  /**
   * How many pages are drawn and receive input at once; currentPage stays at most pageCount -
   * visiblePages.
   */
  public int visiblePages;

  public int dotY;
  private int dotSize          = 3;
  private int dotGap           = 0x04;
  private ArrayList dragDeltas = new ArrayList();
  private String emptyText     = "";

  // ---------------- dot block ----------------
  /** Row of page dots; the current page's dot is highlighted. */
  private void drawDots(CanvasPainter c) {
    // With 4 dots of size 3 and gap 4, blockW is 12 + 4 + 2 = 18, so x0 = viewWidth - 18 and dot
    // centers fall 10 px apart; an odd count shifts the row 5 px further left.
    int blockW = 2 * dotSize * (pageCount / 2)
                 + dotGap * (pageCount / 2 - 1) + dotGap / 2;
    int x0 = viewWidth - blockW;
    x0 -= pageCount % 2 * (dotSize + dotGap / 2);
    for (int i = 0; i < pageCount; i++) {
      if (i == currentPage) c.setColor(0xFFFFFF);
      else                  c.setColor(0x8B8989);
      c.fillCircle(x0 + i * 2 * dotSize + i * dotGap, dotY, dotSize);
    }
  }

  private void buildCells() {
    if (template == null) return;
    int cw = template.width;
    int ch = template.height;
    cells = new PagerCell[pageCount][columns];
    for (int page = 0; page < pageCount; page++) {
      for (int col = 0; col < columns; col++) {
        PagerCell p = (PagerCell) template.clone();
        // Cells are numbered page by page from 1000: with 3 columns, page 1, column 2 gives 1005.
        p.id = page * columns + col + 1000;
        // Pages are placed a template width apart and columns a template height apart; the moved
        // position goes to setOffset, and paging later compares x with offsetX.
        p.move(page * cw, col * ch);
        p.setOffset(p.x, p.y);
        cells[page][col] = p;
      }
    }
  }

  private void settleCells() {
    // Remaining distance from the first cell to offsetX - currentPage * width: offsetX 0, width
    // 300, page 1 and x -200 give 100.
    int step = cells[0][0].x
               - (cells[0][0].offsetX - currentPage * cells[0][0].width);
    // When the step would overshoot, the exact remainder is used and snapping stops, so cells land
    // exactly on the page position.
    if (Math.abs(step) <= Math.abs(dragOffset)) {
      dragOffset = step;
      snapping = false;
    }
    for (int r = 0; r < pageCount; r++) {
      for (int c = 0; c < columns; c++) {
        if (cells[r][c] != null) cells[r][c].move(-dragOffset, 0);
      }
    }
  }

  public final int getCurrentPage() { return currentPage; }

  @Override
  public final Widget findById(int id) {
    Widget w = super.findById(id);
    if (w == null && cells.length > 0) {
      // Searches only visible pages, so currentPage + visiblePages must not exceed pageCount.
      for (int r = currentPage; r < currentPage + visiblePages; r++) {
        for (int c = 0; c < cells[r].length; c++) {
          w = cells[r][c].findById(id);
          if (w != null) return w;
        }
      }
      return null;
    }
    return w;
  }

  @Override
  public final void draw(CanvasPainter c) {
    super.draw(c);
    if (!visible) return;

    if (cells.length == 0) {
      c.setFont(TextMetrics.getDefault());
      c.setColor(0xFFFF00);
      c.drawText(emptyText, x + width / 2, y + height / 2, 1);
      return;
    }

    // Queued deltas are summed and every cell is moved by the negated total, truncated to int; the
    // queue is then cleared so each delta applies once.
    if (dragDeltas.size() != 0) {
      float sum = 0;
      for (int i = 0; i < dragDeltas.size(); i++)
        sum += ((Float) dragDeltas.get(i)).floatValue();
      for (int rr = 0; rr < pageCount; rr++) {
        for (int cc = 0; cc < columns; cc++) {
          if (cells[rr][cc] != null) cells[rr][cc].move(-(int) sum, 0);
        }
      }
      dragDeltas = new ArrayList();
    }

    // On release, a move of at least a third of the width turns the page (100 px for a 300 px
    // grid). The page stays within 0 to pageCount - visiblePages.
    if (MenuManager.touchAction == MotionEvent.ACTION_UP && !snapping) {
      if (touchEndX - touchStartX >= width / 3) {
        if (currentPage > 0) currentPage--;
      } else if (touchEndX - touchStartX <= -width / 3) {
        if (currentPage < pageCount - visiblePages) currentPage++;
      }
      snapping = true;
      touchStartX = 0;
      touchEndX = 0;
      dragDeltas = new ArrayList();
      // A third of the remaining distance per frame, so 90 px snaps in 30 px steps.
      dragOffset = (cells[0][0].x
                    - (cells[0][0].offsetX - currentPage * cells[0][0].width))
                   / 3;
      // Distances under 3 px divide to 0, which settleCells could never finish, so the whole
      // distance is used.
      if (dragOffset == 0)
        dragOffset = cells[0][0].x
                     - (cells[0][0].offsetX - currentPage * cells[0][0].width);
    }

    if (snapping && cells[0][0].x
                    != cells[0][0].offsetX - currentPage * cells[0][0].width)
      settleCells();

    // Clips to the grid's horizontal extent so sliding cells are cut at its edges; the full clip
    // is restored before the dots.
    c.setClip(x, 0, width, ScreenSize.designHeight);
    // At rest the visible pages' cells are drawn, those that take taps. During a swipe all cells
    // are drawn so neighbours slide in.
    boolean atRest = touchStartX == touchEndX;
    int firstPage = atRest ? currentPage : 0;
    int endPage = atRest ? currentPage + visiblePages : pageCount;
    for (int rr = firstPage; rr < endPage; rr++) {
      for (int cc = 0; cc < columns; cc++) {
        if (cells[rr][cc] != null) cells[rr][cc].draw(c);
      }
    }
    c.setClip(0, 0, ScreenSize.designWidth, ScreenSize.designHeight);
    drawDots(c);
  }

  @Override
  public final void hitTest(TouchEvent te) {
    super.hitTest(te);
    if (cells.length <= 0) return;
    // Taps reach cells only when no swipe has been recorded.
    if (touchStartX == 0 && touchEndX == 0) {
      for (int r = currentPage; r < currentPage + visiblePages; r++) {
        for (int c = 0; c < cells[r].length; c++) {
          if (cells[r][c] != null) cells[r][c].hitTest(te);
        }
      }
    }
  }

  @Override
  public final void onDrag(TouchEvent te, TouchEvent key, float dx, float dy) {
    super.onDrag(te, key, dx, dy);
    // With no deltas queued, a mostly vertical drag with no owner, or one already owned by 2 (the
    // value TextPanel claims for scrolling), goes to the visible cells instead of paging.
    if ((dragDeltas == null || dragDeltas.size() == 0)
        && ((Widget.dragOwner == 0 && Math.abs(dx) < Math.abs(dy))
            || Widget.dragOwner == 2)) {
      if (cells.length > 0) {
        for (int r = currentPage; r < currentPage + visiblePages; r++) {
          for (int c = 0; c < cells[r].length; c++) {
            if (cells[r][c] != null) cells[r][c].onDrag(te, key, dx, dy);
          }
        }
        MenuManager.ignoreClick = true;
        if (Widget.hovered != null) {
          Widget.hovered.hover = false;
          Widget.hovered = null;
        }
      }
    } else if (cells.length > 0) {
      // Paging is refused while any MenuButton child in any cell is pressed.
      boolean busy = false;
      if (cells.length > 0) {
        scan:
        for (int r = 0; r < cells.length; r++) {
          for (int c = 0; c < cells[r].length; c++) {
            WidgetGroup wg = cells[r][c];
            if (cells[r][c] != null) {
              for (int z = 0; z < wg.children.size(); z++) {
                Widget child = (Widget) wg.children.get(z);
                if (child instanceof MenuButton
                    && ((MenuButton) child).pressed) {
                  busy = true;
                  break scan;
                }
              }
            }
          }
        }
      }
      if (busy) return;
      // Only drags whose te position lies in the grid's bounds page it.
      Rect br = new Rect(x, y, x + width, y + height);
      if (!br.contains(te.getPosX(), te.getPosY())) return;
      // touchStartX comes from te and touchEndX from key; draw compares their difference against a
      // third of the width on release.
      touchStartX = te.getPosX();
      touchEndX = key.getPosX();
      dragDeltas.add(Float.valueOf(dx));
      snapping = false;
      // dragOwner 1 claims the pointer for horizontal paging.
      Widget.dragOwner = 1;
      MenuManager.ignoreClick = true;
      if (Widget.hovered != null) {
        Widget.hovered.hover = false;
        Widget.hovered = null;
      }
    }
    if (Widget.hovered != null) {
      if (!Widget.hovered.getBounds().contains(te.getPosX(), te.getPosY())) {
        Widget.hovered.hover = false;
        Widget.hovered = null;
      }
    }
  }

  public final void setTemplate(PagerCell tmpl) {
    template = tmpl;
    buildCells();
  }

  public final void setCurrentPage(int page) {
    currentPage = page;
    // Distance from the first cell's x to that page's home x; moving all cells by its negative
    // lands them there at once, without snapping. It needs at least one page.
    int off = cells[0][0].x
              - (cells[0][0].offsetX - cells[0][0].width * page);
    for (int rr = 0; rr < pageCount; rr++) {
      for (int cc = 0; cc < columns; cc++) {
        if (cells[rr][cc] != null) cells[rr][cc].move(-off, 0);
      }
    }
  }

  @Override
  public final void onHover(TouchEvent te) {
    super.onHover(te);
    if (cells.length <= 0) return;
    for (int r = currentPage; r < currentPage + visiblePages; r++) {
      for (int c = 0; c < cells[r].length; c++) {
        if (cells[r][c] != null) cells[r][c].onHover(te);
      }
    }
  }

  @Override
  public final void onDragEnd(TouchEvent te, TouchEvent key, float dx, float dy) {
    // Clearing snapping lets draw's release branch run for this gesture.
    snapping = false;
  }

  public final void setItemCount(int count, int perPage) {
    // Rounds up, so 7 items at 3 per page give 3 pages. perPage 0 throws ArithmeticException.
    // Without a template the old cells are kept.
    int tail = (count % perPage != 0) ? 1 : 0;
    pageCount = count / perPage + tail;
    buildCells();
    // With no items, cells has no pages and cells[0][0] would throw, so positioning is skipped.
    if (count != 0) setCurrentPage(0);
  }
}
