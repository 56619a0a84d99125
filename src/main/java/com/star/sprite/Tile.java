package com.star.sprite;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import com.game.anim.ActorManager;
import com.game.anim.Animation;
import com.game.engine.ScreenSize;
import com.game.resource.ImageCache;
import com.star.board.StarGameScreen;

public final class Tile {

	private int animColOffset = 0;
	private int animRowOffset = 0;
	private int animStep = 0;
	private int frameCounter = 0;

	public int kind;
	public BitmapImage bgImage;
	public BitmapImage image;

	public int col;
	public int row;
	public int destCol;
	public int destRow;
	public boolean animating = true;
	private int slideY = 0;
	public int slideSpeed = 80;

	public static int cellSize = 80;
	public static int boardLeft = 40;
	public static int boardTop = 160;

	private Animation animation;

	/**
	 * Row index comes first. col feeds getX and row feeds getY, so row 3, col 2 sits at x
	 * 2*80+40=200, y 3*80+160=400.
	 */
	public Tile(int rowIndex, int columnIndex, int tileType) {
		col = columnIndex;
		row = rowIndex;
		kind = tileType;
		destCol = columnIndex;
		destRow = rowIndex;
		image = ImageCache.getInstance().getImage("/star/" + kind + ".png");
		animation = ActorManager.getInstance().getAnimation(kind + "");
		// checkerboard background
		if (rowIndex % 2 == 0) {
			if (columnIndex % 2 == 0)
				bgImage = ImageCache.getInstance().getImage("/star/b4.png");
			else
				bgImage = ImageCache.getInstance().getImage("/star/b5.png");
		} else {
			if (columnIndex % 2 != 0)
				bgImage = ImageCache.getInstance().getImage("/star/b4.png");
			else
				bgImage = ImageCache.getInstance().getImage("/star/b5.png");
		}

		// Starts above the screen, one cell lower per row, so row 3 begins at -720. Speed scales
		// with designHeight: row 3 gives 43+4.5=47.5, truncated to 47 px per frame at 960.
		slideY = rowIndex * cellSize - 960;
		slideSpeed = (int) (ScreenSize.designHeight * (43.0 + rowIndex * 3 / 2.0) / 960.0);
	}

	public final int getX() {
		return col * cellSize + boardLeft;
	}

	public final int getY() {
		return row * cellSize + boardTop;
	}

	public final void draw(CanvasPainter c) {
		// slide down from above the screen until the tile reaches its place
		if (animating) {
			// The boardLeft terms cancel, so the target equals getY. The tile snaps to it on the
			// frame it would reach or pass it.
			if (slideY < boardLeft + (row) * cellSize + boardTop - boardLeft) {
				slideY += slideSpeed;
			} else {
				slideY = boardLeft + (row) * cellSize + boardTop - boardLeft;
				animating = false;
			}
			c.drawImageAligned(image, col * cellSize + boardLeft, slideY, 0);
		} else {

			// Once landed, the animation draws it. x is the cell's horizontal centre and y its
			// bottom edge.
			animation.x = (int) (((col + 0.5) * cellSize) + boardLeft) - animColOffset;
			animation.y = (row + 1) * cellSize + boardTop + animRowOffset;
			animation.draw(c);
			animation.update();
			// A vertical change is resolved before any horizontal one. A column move also waits
			// while the screen's columnsShifted flag is set.
			if (destRow != row) {
				frameCounter++;
				if (frameCounter > 1) {
					// The offset jumps by the whole distance, so on the second frame row takes
					// destRow and columnsShifted is cleared. StarGameScreen's instance must exist
					// here.
					animRowOffset += (destRow - row) * cellSize;
					if (animRowOffset >= (destRow - row) * cellSize) {
						animRowOffset = 0;
						row = destRow;
						animStep = 0;
						frameCounter = 0;
						StarGameScreen.getInstance().columnsShifted = false;
					}
				}
			} else {
				if (destCol != col && !StarGameScreen.getInstance().columnsShifted) {
					// Completes in a single frame, then rowsShifted is cleared.
					animColOffset += (col - destCol) * cellSize;
					if (animColOffset >= (col - destCol) * cellSize) {
						animColOffset = 0;
						col = destCol;
						StarGameScreen.getInstance().rowsShifted = false;
					}
				}
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder str = new StringBuilder();
		str.append("row").append(row);
		str.append("destrow").append(destRow);
		str.append("destcol").append(destCol);
		str.append("col").append(col);
		return str.toString();
	}
}
