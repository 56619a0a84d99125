/*
 * Parses one animation entry from a binary stream and draws one of its cells. The stream holds, in
 * order, the per-sequence duration tables, the image name, the cell tables and the part
 * rectangles, and the constructors read them in that order. Parts are cut from the sheet image and
 * cached under the image path plus part index. The sheet is then recycled and its cache slot set
 * to null, so later loads of the same path reuse the cut parts. For each part, draw picks a plain,
 * transformed or scaled route through CanvasPainter.
 */
package com.game.anim;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import com.game.engine.ScreenSize;

import java.io.DataInputStream;

public final class AnimFrame
{
    public short[][] durations;
    public short[][] cells;
    public BitmapImage[] parts;
    public byte[] offsets;
    public boolean loaded;
    public String imagePath;
    public BitmapImage sourceImage;
    
    public AnimFrame() {
        this.loaded = false;
    }
    
    public AnimFrame(final DataInputStream dataInputStream) throws Exception {
        this.loaded = false;
        this.readDurations(dataInputStream);
        final String name = dataInputStream.readUTF();
        this.imagePath = "/ani" + name + ".png";
        this.sourceImage = ActorManager.getImage(this.imagePath);
        this.readCells(dataInputStream);
        this.readParts(dataInputStream);
    }
    
    public AnimFrame(final DataInputStream dataInputStream, final byte marker) throws Exception {
        this.loaded = false;
        this.readDurations(dataInputStream);
        final String name = dataInputStream.readUTF();
        this.imagePath = "/ani" + name + ".png";
        // Without a sheet, parts come only from the cache and stay null if that image was never
        // cut.
        this.sourceImage = null;
        this.readCells(dataInputStream);
        this.readParts(dataInputStream);
    }
    
    private void readParts(final DataInputStream dataInputStream) throws Exception {
        final int count = dataInputStream.readInt();
        this.parts = new BitmapImage[count];
        for (int i = 0; i < count; ++i) {
            // Each 32-bit value is cut to 16 bits; crop then clamps the rectangle to the sheet.
            final short x = (short)dataInputStream.readInt();
            final short y = (short)dataInputStream.readInt();
            final short width = (short)dataInputStream.readInt();
            final short height = (short)dataInputStream.readInt();
            if (this.sourceImage != null) {
                this.parts[i] = BitmapImage.crop(this.sourceImage, x, y, width, height);
                ActorManager.imageCache.put(this.imagePath + i, this.parts[i]);
            }
            else {
                // reuse the parts cut out by an earlier load of the same image
                this.parts[i] = (BitmapImage) ActorManager.imageCache.get(this.imagePath + i);
            }
        }
        if (this.sourceImage != null) {
            this.sourceImage.recycle();
            this.sourceImage = null;
            // The key stays present with a null value, so ActorManager.getImage returns null for
            // this path and later loads take the cached-parts branch.
            ActorManager.imageCache.put(this.imagePath, null);
        }
    }
    
    private void readCells(final DataInputStream dataInputStream) throws Exception {
        // Per cell: 2 skipped bytes, an entry count, then four big-endian 16-bit values per entry,
        // which draw reads as part index, flip flags, x offset and y offset; the short cast makes
        // offsets above 32767 negative.
        final int cellCount = dataInputStream.readUnsignedByte();
        this.cells = new short[cellCount][];
        for (int i = 0; i < cellCount; ++i) {
            dataInputStream.skipBytes(2);
            final int entryCount = dataInputStream.readUnsignedByte();
            this.cells[i] = new short[entryCount * 4];
            for (int j = 0; j < entryCount * 4; ++j) {
                this.cells[i][j] = (short)dataInputStream.readUnsignedShort();
            }
        }
    }
    
    private void readDurations(final DataInputStream dataInputStream) throws Exception {
        final int sequenceCount = dataInputStream.readUnsignedByte();
        this.durations = new short[sequenceCount][];
        this.offsets = new byte[sequenceCount * 2];
        for (int i = 0; i < sequenceCount; ++i) {
            // Per sequence: 1 skipped byte, a step count, little-endian steps, then two big-endian
            // shorts of which only the high byte is kept.
            dataInputStream.skipBytes(1);
            final int stepCount = dataInputStream.readUnsignedByte();
            this.durations[i] = new short[stepCount];
            for (int j = 0; j < stepCount; ++j) {
                final int low = dataInputStream.readUnsignedByte();
                final int high = dataInputStream.readUnsignedByte();
                // Bytes 0x05 then 0x0C give 0x0C05, which Animation.update reads as 3 ticks and
                // cell 5.
                this.durations[i][j] = (short)(low + (high << 8));
            }
            this.offsets[i * 2] = (byte)(dataInputStream.readShort() >> 8);
            this.offsets[i * 2 + 1] = (byte)(dataInputStream.readShort() >> 8);
        }
    }
    
    public final void draw(final CanvasPainter canvasPainter, int x, int y, final boolean flipX, final boolean flipY, int cellIndex, float scale) {
        final short[] cell = this.cells[cellIndex];
        for (int i = 0; i < cell.length; i += 4) {
            final int partIndex = 0xFFFF & cell[i];
            final int flags = 0xFFFF & cell[i + 1];
            final short width = (short)this.parts[partIndex].getWidth();
            final short height = (short)this.parts[partIndex].getHeight();
            if (width > 0 && height > 0) {
                // Part flags combine with the frame flip by XOR, so a pre-mirrored part in a
                // mirrored frame draws unmirrored.
                final boolean partFlipX = flipX ^ ((flags & 0x1) != 0x0);
                final boolean partFlipY = ((flags & 0x2) != 0x0) ^ flipY;
                int drawX;
                // Mirroring negates the offset and shifts a mirrored part by its width: at x =
                // 100, offset 10 and width 20, flipX gives 70 to 90, the mirror of 110 to 130.
                if (flipX) {
                    drawX = x - cell[i + 2];
                }
                else {
                    drawX = x + cell[i + 2];
                }
                int drawY;
                if (flipY) {
                    drawY = y - cell[i + 3];
                }
                else {
                    drawY = y + cell[i + 3];
                }
                if (partFlipX) {
                    drawX -= width;
                }
                if (partFlipY) {
                    drawY -= height;
                }
                final int transform = ActorManager.flipMask(partFlipX, partFlipY);
                // Only horizontal culling is done, against the design width.
                if (drawX + width < 0 || drawX >= ScreenSize.designWidth) {
                    continue;
                }
                if (transform == 0 && scale == 1.0f) {
                    // Anchor 20 sets bits 0x4 and 0x10, so drawX and drawY are the top-left
                    // corner.
                    canvasPainter.drawImageAligned(this.parts[partIndex], drawX, drawY, 20);
                }
                else if (transform != 0 && scale == 1.0f) {
                    canvasPainter.drawTransformClipped(this.parts[partIndex], this.parts[partIndex].getWidth(), this.parts[partIndex].getHeight(), transform, drawX, drawY, scale, scale);
                }
                else {
                    // render into a temporary bitmap first, then draw that scaled
                    int shiftX;
                    // The part goes into a 300 by 300 bitmap at its offset from (x, y), plus a
                    // multiple of 100 that keeps it non-negative: an offset of -30 gives shift 100
                    // and local position 70, and an offset of 0 still gets 100. Pixels past 300
                    // are cut off.
                    if (drawX - x > 0) {
                        shiftX = 0;
                    }
                    else {
                        shiftX = (x - drawX) / 100 + 1;
                        shiftX *= 100;
                    }
                    int shiftY;
                    if (drawY - y > 0) {
                        shiftY = 0;
                    }
                    else {
                        shiftY = (y - drawY) / 100 + 1;
                        shiftY *= 100;
                    }
                    final BitmapImage blank;
                    if ((blank = BitmapImage.createBlank(300, 300)) == null) {
                        continue;
                    }
                    blank.getPainter().drawTransformClipped(this.parts[partIndex], this.parts[partIndex].getWidth(), this.parts[partIndex].getHeight(), transform, drawX - x + shiftX, drawY - y + shiftY, 1.0f, 1.0f);
                    // Scaling about (x - shiftX * scale, y - shiftY * scale) puts the temporary
                    // bitmap's point (shiftX, shiftY) back at (x, y), so the part scales around
                    // the frame anchor.
                    canvasPainter.drawTransformed(blank, 0, (int)(x - shiftX * scale), (int)(y - shiftY * scale), scale, scale);
                    blank.recycle();
                }
            }
        }
    }
}
