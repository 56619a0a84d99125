package com.star.sprite;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import com.game.anim.ActorManager;
import com.game.anim.Animation;
import com.game.engine.ScreenSize;
import com.game.resource.ImageCache;
import com.star.board.StarGameScreen;

public final class Tile {

	private int animRowOffset = 0;
	private int animColOffset = 0;
	private int animStep = 0;
	private int frameCounter = 0;

	public int kind;
	public BitmapImage bgImage;
	public BitmapImage image;

	public int row;
	public int col;
	public int destRow;
	public int destCol;
	public boolean animating = true;
	private int slideY = 0;
	public int slideSpeed = 80;

	public static int cellSize = 80;
	public static int boardLeft = 40;
	public static int boardTop = 160;

	private Animation animation;

	/**
	 * Column index comes first. row feeds getX and col feeds getY, so row 2, col 3 sits at x
	 * 2*80+40=200, y 3*80+160=400.
	 */
	public Tile(int columnIndex, int rowIndex, int tileType) {
		row = rowIndex;
		col = columnIndex;
		kind = tileType;
		destRow = rowIndex;
		destCol = columnIndex;
		image = ImageCache.getInstance().getImage("/star/" + kind + ".png");
		animation = ActorManager.getInstance().getAnimation(kind + "", new int[0]);
		// checkerboard background
		if (columnIndex % 2 == 0) {
			if (rowIndex % 2 == 0)
				bgImage = ImageCache.getInstance().getImage("/star/b4.png");
			else
				bgImage = ImageCache.getInstance().getImage("/star/b5.png");
		} else {
			if (rowIndex % 2 != 0)
				bgImage = ImageCache.getInstance().getImage("/star/b4.png");
			else
				bgImage = ImageCache.getInstance().getImage("/star/b5.png");
		}

		// Starts above the screen, one cell lower per col, so col 3 begins at -720. Speed scales
		// with designHeight: col 3 gives 43+4.5=47.5, truncated to 47 px per frame at 960.
		slideY = columnIndex * cellSize - 960;
		slideSpeed = (int) (ScreenSize.designHeight * (43.0 + columnIndex * 3 / 2.0) / 960.0);
	}

	public final int getX() {
		return row * cellSize + boardLeft;
	}

	public final int getY() {
		return col * cellSize + boardTop;
	}

	public final void draw(CanvasPainter c) {
		// slide down from above the screen until the tile reaches its place
		if (animating) {
			// The boardLeft terms cancel, so the target equals getY. The tile snaps to it on the
			// frame it would reach or pass it.
			if (slideY < boardLeft + (col) * cellSize + boardTop - boardLeft) {
				slideY += slideSpeed;
			} else {
				slideY = boardLeft + (col) * cellSize + boardTop - boardLeft;
				animating = false;
			}
			c.drawImageAligned(image, row * cellSize + boardLeft, slideY, 0);
		} else {

			// Once landed, the animation draws it. x is the cell's horizontal centre and y its
			// bottom edge.
			animation.x = (int) (((row + 0.5) * cellSize) + boardLeft) - animRowOffset;
			animation.y = (col + 1) * cellSize + boardTop + animColOffset;
			animation.draw(c);
			animation.update();
			// A vertical change is resolved before any horizontal one. A row move also waits while
			// the screen's columnsShifted flag is set.
			if (destCol != col) {
				frameCounter++;
				if (frameCounter > 1) {
					// The offset jumps by the whole distance, so on the second frame col takes
					// destCol and columnsShifted is cleared. StarGameScreen's instance must exist
					// here.
					animColOffset += (destCol - col) * cellSize;
					if (animColOffset >= (destCol - col) * cellSize) {
						animColOffset = 0;
						col = destCol;
						animStep = 0;
						frameCounter = 0;
						StarGameScreen.getInstance().columnsShifted = false;
					}
				}
			} else {
				if (destRow != row && !StarGameScreen.getInstance().columnsShifted) {
					// Completes in a single frame, then rowsShifted is cleared.
					animRowOffset += (row - destRow) * cellSize;
					if (animRowOffset >= (row - destRow) * cellSize) {
						animRowOffset = 0;
						row = destRow;
						StarGameScreen.getInstance().rowsShifted = false;
					}
				}
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder str = new StringBuilder();
		str.append("col").append(col);
		str.append("destcol").append(destCol);
		str.append("destrow").append(destRow);
		str.append("row").append(row);
		return str.toString();
	}
}
