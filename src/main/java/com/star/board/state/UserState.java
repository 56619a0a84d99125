package com.star.board.state;

import com.star.sprite.Tile;

import java.io.Serializable;

/** 人物状态
 */
public final class UserState implements Serializable{
	public int section;// 当前段位
	public int score;// 当前积分
	public int maxScore;// 最大积分
	public int ingot = 20;// 元宝数量
	public int funcCost = 2;// 功能消耗元宝数量
	public int riseCost = 3;// 升级消耗元宝数量
	public boolean boardSaved = false;// 有存档棋盘
	public String savedBoard = "";// 存档棋盘
	public Square[][] grid = null; // 格子数组
	
	/**
	 * 获得存档棋盘
	 */
	public String getSavedBoardTrimmed(){
		// savedBoard keeps a trailing comma after every value, so the last character is dropped:
		// "1,5," gives "1,5", and an empty savedBoard gives "".
		return savedBoard.length() != 0 ? savedBoard.substring(0, savedBoard.length() - 1) : "";
	}

	/**
	 * Forgets the saved board.
	 */
	public void clearGrid() {
		boardSaved = false;
		savedBoard = "";
		grid = null;
	}

	public void setSection(int section) {
		this.section = section;
	}

	/**
	 * 设置存档棋盘
	 */
	public void setSavedBoard(String savedBoard) {
		this.savedBoard = savedBoard;
	}
	
	public void setBoardSaved(boolean boardSaved) {
		this.boardSaved = boardSaved;
	}


	/**
	 * 将棋盘编码成存档棋盘
	 */
	public void encodeBoard(Tile[][] tiles){
		boardSaved = true;
		savedBoard = "";
		for (int x = 0; x < tiles.length; x++) {
			for (int y = 0; y < tiles[x].length; y++) {
				if(tiles[x][y] == null){
					// 5 marks an empty cell, the same value parseGrid turns back into null.
					savedBoard += "5,";
				}else{
					savedBoard += tiles[x][y].kind + ",";
				}
			}
		}
		// The trailing comma is cut before parsing, so grid is rebuilt from the values just stored
		// in savedBoard.
		if(savedBoard != null)
			parseGrid(savedBoard.substring(0,savedBoard.length()-1));
	}
	

	public int getSection() {
		return section;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * 解析字符成数组
	 */
	public Square[][] parseGrid(String nodeString) {
		String[] string =nodeString.split(",");
		// Fixed 8 by 7 layout, read in the same x-then-y order encodeBoard writes. Fewer than 56
		// values throws an index error, and a non-number throws NumberFormatException.
		grid = new Square[8][7];
		
		int line = 0;
		
		for (int x = 0; x < 8; x++) {
			for(int y = 0; y < 7; y++){
				if (Integer.valueOf(string[line]) == 5) {
					grid[x][y] = null;
				} else {
					grid[x][y] = new Square(x,y,Integer.valueOf(string[line]));
				}
				line++;
			}
		}
		
		return grid;
	}

	public int getScore() {
		return score;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setIngot(int ingot) {
		this.ingot = ingot;
	}

	public int getIngot() {
		return ingot;
	}
	public void setFuncCost(int funcCost) {
		this.funcCost = funcCost;
	}

	public int getFuncCost() {
		return funcCost;
	}
	public void setRiseCost(int riseCost) {
		this.riseCost = riseCost;
	}

	public int getRiseCost() {
		return riseCost;
	}


	public boolean isBoardSaved() {
		return boardSaved;
	}
	
	/**
	 * maxScore and ingot are left unchanged, so they carry over a reset.
	 */
	public void reset(){
		section = 0;
		score = 0;
		clearGrid();
		funcCost = 2;
		riseCost = 3;
	}

	@Override
	public String toString() {
		return "SUser [section=" + section + ", soccer=" + score
				+ ", maxSoccer=" + maxScore + ", ingot="+ingot+", funcCost="+funcCost+", riseCost="+riseCost
				+", isNodeReback="+boardSaved
				+", node="+savedBoard
				+ "]";
	}
}
