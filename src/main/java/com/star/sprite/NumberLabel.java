/*
 * Animates a label from a start point to a target, optionally growing and fading, then holds for
 * holdFrames draws before setting finished. prepare must run before draw, since it sets the
 * velocities and the size and fade steps. Text made only of digits is drawn with /num/ digit
 * images, and any other text is drawn in yellow with the font.
 */
package com.star.sprite;

import java.util.ArrayList;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;
import app.draw.TextMetrics;

import com.game.resource.ImageCache;

public final class NumberLabel {
    private float x;
    private float y;
    private int size;
    private int targetX;
    private int targetY;
    public int targetSize;
    private float velocityX;
    private float velocityY;
    private float sizeStep;
    private float fadeStep;
    private int alpha = 255;
    private String text;
    private ArrayList digits = new ArrayList();
    public boolean finished;
    private int holdCounter;
    public int holdFrames;
    private TextMetrics fallbackFont;
    private TextMetrics font;
    public boolean scaling;
    public boolean fading;

    public NumberLabel(String name, int origx, int origy, int targetx, int targety,
            int origsize) {
        this.fallbackFont = TextMetrics.ofSize(32);
        this.targetSize = 64;
        this.text = name;
        this.x = origx;
        this.y = origy;
        this.targetX = targetx;
        this.targetY = targety;
        this.size = origsize;
        this.font = TextMetrics.ofSize(size);
        for (int i = 0; i < name.length(); i++) {
            String s = name.substring(i, i + 1);
            if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
                digits.add(ImageCache.getInstance().getImage(
                        "/num/" + s + ".png"));
            }
        }
    }

    public final void draw(CanvasPainter g) {
        // Each axis adds its velocity and is clamped at the target, so a last step that would
        // overshoot lands exactly on it.
        if (this.x != this.targetX) {
            x += this.velocityX;

            if (this.velocityX > 0) {
                if (this.x > this.targetX) {
                    this.x = this.targetX;
                }
            } else if (this.x < this.targetX) {
                this.x = this.targetX;
            }
        }

        if (this.y != this.targetY) {
            y += this.velocityY;

            if (this.velocityY > 0) {
                if (this.y > this.targetY) {
                    this.y = this.targetY;
                }
            } else if (this.y < this.targetY) {
                this.y = this.targetY;
            }
        }

        if (this.scaling) {
            // The int size truncates each step: from 32 with sizeStep 2.5 it goes 34, 36, 38, and
            // the font is rebuilt only while the size is below targetSize.
            this.size += this.sizeStep;

            if (this.size < this.targetSize) {
                this.font = TextMetrics.ofSize(this.size);
            }
        }

        if (this.fading) {
            // prepare sizes fadeStep so that about 200 of the 255 alpha is gone by the time the
            // label arrives.
            this.alpha -= this.fadeStep;
            g.setAlpha(this.alpha);
        }

        g.setFont(this.font);
        // text with non-digit characters is drawn as plain text
        if (this.digits.size() < this.text.length()) {
            g.setColor(0xFFFF00);
            g.drawText(this.text, (int) this.x, (int) this.y,
                    0);
        } else {
            for (int i = 0; i < this.digits.size(); i++) {
                // Each digit is offset by i times the width of the i-th digit, so equal 20-pixel
                // digits at x 100 land at 100, 120 and 140.
                g.drawImageAligned(
                        (BitmapImage) this.digits.get(i), (int) this.x
                                + i * ((BitmapImage) this.digits.get(i)).getWidth(),
                        (int) this.y, 0);
            }
        }

        g.setFont(this.fallbackFont);
        g.setAlpha(255);
        // Only draws made at the target count toward the hold: with holdFrames 3, finished is set
        // on the fourth such draw.
        if ((this.x == this.targetX) && (this.y == this.targetY)) {
            if (this.holdCounter < this.holdFrames) {
                this.holdCounter += 1;
            } else {
                this.finished = true;
            }
        }
    }

    /**
     * The chosen axis moves 55 units per frame in the negative direction, and steps is the number
     * of frames that takes; the other axis and the size and fade steps are spread over the same
     * count. From y 500 to 280 vertically, steps is 4, so x going from 100 to 300 moves 50 per
     * frame.
     */
    public final void prepare(boolean horizontal) {
        float steps;
        if (horizontal) {
            this.velocityX = -55.0F;
            steps = (this.targetX - this.x) / this.velocityX;
            this.velocityY = (this.targetY - this.y) / steps;
        } else {
            this.velocityY = -55.0F;
            steps = (this.targetY - this.y) / this.velocityY;
            this.velocityX = (this.targetX - this.x) / steps;
        }

        this.fadeStep = 200.0F / steps;
        this.sizeStep = (this.targetSize - this.size) / steps;
    }
}
