/*
 * Draws a panel background, either an image or a filled rounded rectangle edged with corner and
 * edge bitmaps, then a row of icons, a single text string and multi-line content. setContent
 * splits content on '#' into paragraphs and wraps each by measured glyph width. Tags delimited by
 * '&' of the form 0x<hex>[;style] are left out of the width count, and in drawLines they switch
 * color and font style mid-line. Vertical drags inside the bounds change scrollY and claim
 * Widget.dragOwner 2, which PagerGrid also reads.
 */
package com.menu.ui;

import android.graphics.Rect;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;
import app.draw.TextMetrics;
import com.game.engine.TouchEvent;
import com.menu.phrases.Phrases;

import java.util.ArrayList;

/**
 * Multi-line text block with optional icon row, scrolling, and a
 * nine-patch-ish bordered background.
 *
 * <p>The {@code lines} vector is built once from {@link #setContent}
 * and drawn every frame.
 */
public final class TextPanel extends ImageWidget {

  public String  text          = null;
  /** Foreground color (ARGB). */
  public int     color         = 0xFF000000;
  /**
   * Font style index for selectFont, used for both the text string and the content lines.
   */
  public int     fontIndex     = 0;
  /**
   * 1 centers the string horizontally at the top edge, 3 centers it in the image or bounds, and
   * any other value draws it at textOffsetX, textOffsetY.
   */
  public int     textAlign     = 0;
  /** alignMode: 0=top-left, 1=centered, 2=vcenter, 4=hcenter */
  public int     alignMode     = 0;

  private ArrayList lines     = new ArrayList();
  private ArrayList icons     = new ArrayList();

  public int     lineScale    = 1;
  /**
   * Pixels added between lines, on top of the font's cap height.
   */
  private int    lineGap      = 0x05;
  public int     textOffsetX  = 0;
  public int     textOffsetY  = 0;
  /**
   * Pixels scrolled, kept by onDrag between 0 and contentHeight() - height + 5.
   */
  private float  scrollY      = 0;
  private boolean scrollable  = false;

  public BitmapImage cornerTop    = null;
  public BitmapImage cornerBottom = null;
  public BitmapImage edgeTop      = null;
  public BitmapImage edgeBottom   = null;
  public int      frameColor   = 0;

  // ------------------------------------------------------------
  // Static helpers
  // ------------------------------------------------------------

  /**
   * Lay out lines from a '#'-separated string, wrapping so that no line's
   * width exceeds {@code maxLineWidth}. The font is picked from the
   * optional {@code fontParam[0]} style (default 2).
   */
  private static synchronized void layoutText(String raw, ArrayList out,
                                              int maxLineWidth,
                                              int... fontParam) {
    int fontStyle = 2;
    if (fontParam != null && fontParam.length > 0) fontStyle = fontParam[0];

    // Each '#' chunk is wrapped on its own, so a chunk never shares a line with the next.
    String[] chunks = raw.split("#");
    out.clear();
    for (int i = 0; i < chunks.length; i++) {
      String chunk = chunks[i];
      TextMetrics font = selectFont(fontStyle);

      StringBuffer lineBuf = new StringBuffer();
      ArrayList chunkLines = new ArrayList();
      ArrayList cuts = new ArrayList();

      String stripped = "";
      // Drops every '&' piece containing "0x": "ab&0xFF0000&cd" splits into ab, 0xFF0000 and cd,
      // leaving "abcd" for measuring.
      String[] mark = chunk.split("&");
      for (int m = 0; m < mark.length; m++)
        if (!mark[m].contains("0x")) stripped += mark[m];

      int width = 0;
      // Greedy wrap: with 8 px glyphs and a 20 px limit, glyph 2 brings the sum to 24, so index 2
      // becomes a cut, starts the next line, and the width restarts at 8.
      for (int k = 0; k < stripped.length(); k++) {
        char glyph = stripped.charAt(k);
        int gw = font.measureChar(glyph);
        width += gw;
        if (width > maxLineWidth) {
          lineBuf = new StringBuffer();
          lineBuf.append(glyph);
          width = gw;
          cuts.add(Integer.valueOf(k));
        } else {
          lineBuf.append(glyph);
        }
      }

      // A final cut at the end makes the last partial line emit; with no cuts the chunk fits and
      // is kept whole below.
      if (cuts.size() > 0
          && ((Integer) cuts.get(cuts.size() - 1)).intValue()
              != stripped.length()) {
        cuts.add(Integer.valueOf(stripped.length()));
      }

      String accum = "";
      int start = 0;
      int cursor = 0; // position in `chunk` including tags
      int prevCutIdx = 0;
      // Maps each cut, counted in stripped characters, back into the tagged chunk by copying
      // characters and counting only those outside '&' pairs, so tags stay inside the line they
      // are copied with.
      while (prevCutIdx < cuts.size()) {
        int cutAt = ((Integer) cuts.get(prevCutIdx)).intValue();
        int need = cutAt - start;
        int got = 0;
        int p = cursor;
        boolean tagging = false;
        while (got < need) {
          char ch = chunk.charAt(p);
          accum += "" + ch;
          p++;
          if (ch == '&') {
            if (tagging) tagging = false;
            else tagging = true;
          }
          if (!tagging && ch != '&') got++;
        }
        cursor = p;
        chunkLines.add(accum);
        accum = "";
        start = cutAt;
        prevCutIdx++;
      }
      // A chunk that fit, including an empty one, becomes one line with its tags intact.
      if (chunkLines.size() == 0) chunkLines.add(chunk);
      out.addAll(chunkLines);
    }
  }

  /**
   * Styles 0 to 5 map to forStyle sizes 0, 8, 16, 24, 38 and 64; any other value returns null.
   */
  private static TextMetrics selectFont(int fontStyle) {
    TextMetrics font = null;
    switch (fontStyle) {
      case 0:
        font = TextMetrics.forStyle(0);
        break;
      case 1:
        font = TextMetrics.forStyle(8);
        break;
      case 2:
        font = TextMetrics.forStyle(16);
        break;
      case 3:
        font = TextMetrics.forStyle(24);
        break;
      case 4:
        font = TextMetrics.forStyle(38);
        break;
      case 5:
        font = TextMetrics.forStyle(64);
        break;
    }
    return font;
  }

  /** Strips '&'-delimited markup from a string. */
  private static String stripMarkup(String src) {
    // A '&' toggles tag mode and is itself dropped, so "ab&0xFF&cd" becomes "abcd".
    String out = "";
    boolean tagging = false;
    for (int i = 0; i < src.length(); i++) {
      char ch = src.charAt(i);
      if (ch == '&') {
        if (tagging) tagging = false;
        else tagging = true;
      }
      if (!tagging && ch != '&') out += "" + ch;
    }
    return out;
  }

  /** Renders the laid-out lines onto {@code parent}; tokens: &0x<hex color>[;fontStyle]&. */
  private static void drawLines(CanvasPainter parent, ArrayList lines,
                                int bx, int by, int lineH,
                                int boundW, int boundH,
                                int alignMode, int fontStyle) {
    // Each line splits on '&'; pieces containing "0x" are tags and the rest are text drawn left to
    // right, with accum holding the width drawn so far on that line.
    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.get(i);
      String[] marks = line.split("&");
      int accum = 0;
      for (int j = 0; j < marks.length; j++) {
        if (!marks[j].contains("0x")) {
          parent.setFont(selectFont(fontStyle));
          int dx = 0;
          int dy = 0;
          // Alignment is computed per piece from the whole line's stripped width; vertical
          // centering with height 100, 3 lines and lineH 20 gives dy = by + 50 - 30 = by + 20.
          switch (alignMode) {
            case 0:
              dx = bx;
              dy = by;
              break;
            case 1:
              dx = boundW / 2 + bx - parent.measureText(stripMarkup(line)) / 2;
              dy = boundH / 2 + by - lines.size()*lineH / 2;
              break;
            case 2:
              dy = boundH / 2 + by - lines.size()*lineH / 2;
              dx = bx;
              break;
            case 4:
              dx = boundW / 2 + bx - parent.measureText(stripMarkup(line)) / 2;
              dy = by;
              break;
          }
          String word = marks[j];
          int offset = dx + accum;

          // Count ideographic punctuation that needs a half-em pad.
          String s = marks[j];
          int punc = 0;
          for (int p = 0; p < s.length(); p++) {
            char ch = s.charAt(p);
            for (int q = 0; q < Phrases.punctuation.length; q++)
              if ((ch + "").equals(Phrases.punctuation[q])) punc++;
          }
          // Each match moves the piece right by half the width of a full-width comma: two matches
          // with a 16 px comma add 16.
          offset += (parent.measureText("\uff0c") * punc) / 2;

          parent.drawText(word, offset, dy + lineH * i, 0);
          accum += parent.getFont().measureText(marks[j]);
        } else {
          String[] opts = marks[j].split(";");
          // The new style replaces the fontStyle parameter, so it holds for later pieces and lines
          // until another tag.
          if (opts.length > 1) fontStyle = Integer.parseInt(opts[1]);
          parent.setFont(selectFont(fontStyle));
          // The hex after "0x" is read as a long, so eight digits starting with 8 or higher give
          // their ARGB value.
          int argb = (int) Long.parseLong(opts[0].substring(2), 16);
          parent.setColor(argb);
        }
      }
    }
  }

  // ------------------------------------------------------------
  // Lifecycle
  // ------------------------------------------------------------

  private int contentHeight() {
    // Cap height per line plus a gap between lines: 3 lines of cap 10 with gap 5 give 40; an empty
    // list gives -5.
    if (lines == null) return 0;
    return lines.size() * selectFont(fontIndex).getCapHeight()
           + lineGap * (lines.size() - 1);
  }

  public final void resetColor() { color = 0xFFFFFFFF; }

  @Override
  public final void draw(CanvasPainter c) {
    super.draw(c);
    if (!visible) return;

    if (image != null) {
      c.drawImageAligned(image, x, y, 0);
    } else if (cornerTop != null) {
      // With cornerTop set, cornerBottom, edgeTop and edgeBottom must be set too; the arc passed
      // to fillRoundRect is cornerBottom's width.
      c.pushColor(frameColor);
      // ----- Filled rounded-rect frame -----
      int arc = cornerBottom.getWidth();
      c.fillRoundRect(x, y, width, height, arc);
      c.popColor();

      // ----- Edges -----
      c.setColor(0x00000000);
      float hScaleT = (float) (width - cornerTop.getWidth() * 2) / edgeTop.getHeight();
      float hScaleB = (float) (width - cornerBottom.getWidth() * 2) / edgeBottom.getHeight();
      // Side strips stretch over the height between the corners: height 100, 10 px corners and a
      // 20 px edgeBottom give 80 / 20 = 4.
      float vScale  = (float) (height - cornerTop.getHeight() - cornerBottom.getHeight())
                      / edgeBottom.getHeight();
      c.drawTransformed(edgeBottom, 0, x,
                        y + cornerTop.getHeight(), 1.0f, vScale);
      c.drawTransformed(edgeBottom, 2, x + width - edgeBottom.getWidth(),
                        y + cornerTop.getHeight(), 1.0f, vScale);
      c.drawTransformed(edgeTop, 5, x + cornerTop.getWidth(), y,
                        hScaleT, 1.0f);
      c.drawTransformed(edgeBottom, 7, x + cornerBottom.getWidth(),
                        y + height - edgeBottom.getWidth(), hScaleB, 1.0f);

      // ----- Corner caps (4 flip variants) -----
      c.drawTransform(cornerTop, cornerTop.getWidth(), cornerTop.getHeight(),
                      0, x,
                      y);
      c.drawTransform(cornerTop, cornerTop.getWidth(), cornerTop.getHeight(),
                      2, x + width - cornerTop.getWidth(), y);
      c.drawTransform(cornerBottom, cornerBottom.getWidth(),
                      cornerBottom.getHeight(), 3,
                      x + width - cornerBottom.getWidth(),
                      y + height - cornerBottom.getHeight());
      c.drawTransform(cornerBottom, cornerBottom.getWidth(),
                      cornerBottom.getHeight(), 1, x,
                      y + height - cornerBottom.getHeight());
    }

    // ----- Inline icons -----
    if (icons.size() != 0) {
      int accum = 0;
      for (int i = 0; i < icons.size(); i++) {
        c.drawImageAligned((BitmapImage) icons.get(i), x + accum,
                           y + height / 2
                               - ((BitmapImage) icons.get(i)).getHeight() / 2,
                           0);
        // Each icon starts at 90% of the previous one's width, so they overlap slightly: 20 px
        // icons land at 0, 18 and 36, with the sum truncated each step.
        accum = (int) (accum + ((BitmapImage) icons.get(i)).getWidth() * 0.9);
      }
    }

    // ----- Text -----
    c.pushColor(color);
    // The pushed color applies to the string and the content lines and is popped after the lines.
    TextMetrics font = selectFont(fontIndex);
    c.setFont(font);
    switch (textAlign) {
      case 1: {
        int rx = x + width / 2 - font.measureText(text) / 2;
        int ry = y;
        c.drawText(text, rx, ry, 0);
        break;
      }
      case 3: {
        int rx, ry;
        if (image != null) {
          rx = x + image.getWidth() / 2 - font.measureText(text) / 2;
          ry = y + image.getHeight() / 2 - font.getCapHeight() / 2;
        } else {
          rx = x + width / 2 - font.measureText(text) / 2;
          ry = y + height / 2 - font.getCapHeight() / 2;
        }
        c.drawText(text, rx, ry, 0);
        break;
      }
      default:
        c.drawText(text, x + textOffsetX, y + textOffsetY, 0);
        break;
    }
    // ----- Multi-line content -----
    if (lines != null) {
      // Limits drawing to the panel's rows while keeping the current horizontal clip; restoreClip
      // undoes it after the lines.
      c.setClip(c.getClipX(), y, c.getClipWidth(), height);
      if (scrollable && contentHeight() > height) {
        drawLines(c, lines,
                  x + textOffsetX,
                  y - (contentHeight() - height + 0x05) + textOffsetY,
                  c.getFont().getCapHeight() + lineGap, width, height,
                  0, fontIndex);
      } else {
        // Line height is the current font's cap height plus lineGap, and the content is shifted up
        // by scrollY.
        drawLines(c, lines,
                  x + textOffsetX, y - (int) scrollY + textOffsetY,
                  c.getFont().getCapHeight() + lineGap, width, height,
                  alignMode, fontIndex);
      }
      c.restoreClip();
    }
    c.popColor();
  }

  // ------------------------------------------------------------
  // Input
  // ------------------------------------------------------------

  @Override
  public final void hitTest(TouchEvent te) {
    super.hitTest(te);
  }

  @Override
  public final void onDrag(TouchEvent te, TouchEvent key, float dx, float dy) {
    Rect r = new Rect(x, y, x + width, y + height);
    if (!r.contains(te.getPosX(), te.getPosY())) return;
    // Scrolling starts only when no drag owns the pointer and motion is mostly vertical, or
    // continues when dragOwner is already 2. Setting it to 2 claims the drag.
    if ((Widget.dragOwner == 0 && Math.abs(dx) < Math.abs(dy))
        || Widget.dragOwner == 2) {
      super.onDrag(te, key, dx, dy);
      // Content 140 px tall in a 100 px panel stops scrolling at 45.
      scrollY += dy;
      if (scrollY > contentHeight() - height + 0x05)
        scrollY = contentHeight() - height + 0x05;
      // The lower clamp runs last, so content shorter than the panel always stays at 0.
      if (scrollY < 0) scrollY = 0;
      Widget.dragOwner = 2;
    }
  }

  // ------------------------------------------------------------
  // Setters
  // ------------------------------------------------------------

  public final void setText(Object t) { text = t + ""; }

  public final void setContent(String content) {
    // Wraps at the panel's width at call time, with fontIndex as the style; later size changes
    // don't lay the text out again.
    lines = new ArrayList();
    layoutText(content, lines, width, fontIndex);
  }

  public final void setIcons(ArrayList list) { icons = list; }
}
