package com.star.board.state;

import java.io.Serializable;

/**
 * One saved cell of the board: grid indexes as Tile holds them, and the star's kind.
 */
public final class Square implements Serializable {
	public int col;
	public int row;
	public int kind;

	public Square(int col, int row, int kind) {
		this.col = col;
		this.row = row;
		this.kind = kind;
	}
}
