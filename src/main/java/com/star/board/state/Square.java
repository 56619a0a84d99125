/*
 * Plain serializable holder of row, column and kind; all three are public and set by the
 * constructor, but they stay open to change.
 */
package com.star.board.state;

import java.io.Serializable;

/**
 * One saved cell of the board: grid indexes as Tile holds them, and the star's kind.
 */
public final class Square implements Serializable {
	public int row;
	public int col;
	public int kind;

	public Square(int row, int col, int kind) {
		this.row = row;
		this.col = col;
		this.kind = kind;
	}
}
