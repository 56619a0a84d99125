/*
 * Draws a horizontal progress bar for a page count: a track of two end caps with a stretched body,
 * a fill proportional to pageIndex over pageTotal, and an optional "index/total" label. Once
 * trackCapLeft is set, trackBody is also read, progressCap and progressBar are read when pageIndex
 * is nonzero, and progressBar is read for the label.
 */
package com.menu.ui;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;
import app.draw.TextMetrics;

public final class PageIndicator extends ImageWidget {

  public BitmapImage trackCapLeft = null;
  public BitmapImage trackBody    = null;
  public BitmapImage progressCap  = null;
  public BitmapImage progressBar  = null;

  // ----- progress model -----
  public int pageIndex;
  public int pageTotal;
  public boolean showLabel;

  public PageIndicator() {
    pageTotal  = 1;
    pageIndex  = 1;
    showLabel  = true;
  }

  @Override
  public final void draw(CanvasPainter c) {
    super.draw(c);
    if (!visible) return;
    if (trackCapLeft == null) return;

    // Local copies let the clamping below change the fill without changing the label, which reads
    // the fields.
    int progress = pageIndex;
    int total    = pageTotal;

    // Track frame
    c.drawImageAligned(trackCapLeft, x, y, 0);
    c.drawTransform(trackCapLeft, trackCapLeft.getWidth(),
                    trackCapLeft.getHeight(), 2,
                    x + width - trackCapLeft.getWidth(), y);
    // The body is scaled to span the gap between the caps: width 100, caps of 10 and a 20 px body
    // give a scale of 4.
    c.drawTransformed(trackBody, 0, x + trackCapLeft.getWidth(), y,
                      (float) (width - trackCapLeft.getWidth() * 2)
                          / trackBody.getWidth(),
                      1.0f);


    if (progress != 0) {
      // At or past the last page both become 1, so 5 of 3 draws a full fill.
      if (progress >= total) {
        total = 1;
        progress = 1;
      }
      if (total == 0) total = 1;

      // Filled portion
      c.drawImageAligned(progressCap, x,
                         y + trackCapLeft.getHeight() / 2
                             - progressCap.getHeight() / 2, 0);
      // The right cap sits at the fill's end, in integer math: width 100, cap 10 and progress 2 of
      // 4 put it at x + 10 + 80 * 2 / 4 = x + 50.
      c.drawTransform(progressCap, progressCap.getWidth(),
                      progressCap.getHeight(), 2,
                      x + progressCap.getWidth()
                        + (width - progressCap.getWidth() * 2)
                            * progress / total,
                      y + trackCapLeft.getHeight() / 2
                          - progressCap.getHeight() / 2);
      c.drawTransformed(progressBar, 0,
                        x + progressCap.getWidth(),
                        y + trackBody.getHeight() / 2
                            - progressBar.getHeight() / 2,
                        (width - progressCap.getWidth() * 2)
                            * progress
                            / ((float) progressBar.getWidth() * total),
                        1.0f);
    }

    if (showLabel) {
      String label = pageIndex + "/" + pageTotal;
      c.setColor(0xFFFFFF);
      c.setFont(TextMetrics.forStyle(8));
      c.drawText(label,
                 x + width / 2 - c.getFont().measureText(label) / 2,
                 y + progressBar.getHeight() / 2
                       - c.getFont().getCapHeight() / 2,
                 0);
      c.setColor(0x000000);
    }
  }
}
