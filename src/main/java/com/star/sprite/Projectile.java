/*
 * Draws an image flying along a parabola that starts at (x, y), peaks height units higher at half
 * the width, and comes back to y after width units. Each update evaluates the curve at the current
 * x, advances x by xstep, fades after the fifth frame, and sets finished once the point leaves the
 * design screen or alpha reaches 0.
 */
package com.star.sprite;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import com.game.engine.ScreenSize;
import com.game.resource.ImageCache;

public final class Projectile {
    int width = 200;
    int arcHeight = 80;
    int stepX = 40;
    int alpha = 255;
    public int fadeStep;
    int frameCount = 0;
    private double quadA;
    private double quadB;
    private double quadC;
    int startX;
    int startY;
    public boolean finished;
    private BitmapImage image;

    public Projectile(int x, int y, int width, int height, int xstep,
            int fadeStep, String img) {

        this.startX = x;
        this.startY = y;
        this.width = width;
        this.arcHeight = height;
        this.stepX = xstep;
        this.fadeStep = fadeStep;

        // parabola through the start point, the apex and the end point
        int x1 = startX;
        int y1 = startY;
        int x2 = startX + width / 2;
        int y2 = startY - this.arcHeight;
        int x3 = startX + width;
        int y3 = startY;

        // Coefficients of y = ax² + bx + c solved from the three points; starting at (0,100) with
        // width 200 and height 80, the apex is (100,20), a is 0.008, b is -1.6 and c is 100.
        quadB = (double) ((y1 - y3) * (x1 * x1 - x2 * x2) - (y1 - y2)
                * (x1 * x1 - x3 * x3))
                / ((x1 - x3) * (x1 * x1 - x2 * x2) - (x1 * x1 - x3 * x3)
                        * (x1 - x2));
        quadA = (y1 - y2 - quadB * (x1 - x2)) / (x1 * x1 - x2 * x2);
        quadC = y1 - quadA * x1 * x1 - quadB * x1;
        image = ImageCache.getInstance().getImage("/star/" + img + ".png");
    }

    public final void update(CanvasPainter c) {
        if (!this.finished) {

            // y is computed before x advances, so each image is drawn one step to the side of the
            // point its height came from.
            int y = (int) ((this.quadA * startX * startX) + (this.quadB * startX) + quadC);
            startX += this.stepX;
            frameCount++;

            // The first five frames stay fully opaque.
            if (frameCount > 5) {
                alpha -= this.fadeStep;
                if (alpha < 0) {
                    alpha = 0;
                }
            }

            c.drawImage(
                    image,
                    startX,
                    y,
                    alpha);
            if ((startX < 0
                    || startX > ScreenSize.designWidth
                    || y < 0 || y > ScreenSize.designHeight)
                    || alpha <= 0)
                finished = true;
        }
    }

}
