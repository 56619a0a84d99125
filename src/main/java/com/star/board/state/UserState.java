package com.star.board.state;

import com.star.sprite.Tile;

import java.io.Serializable;

/** 人物状态
 */
public final class UserState implements Serializable{
	public int section;// 当前段位
	public int soccer;// 当前积分
	public int maxSoccer;// 最大积分
	public int ingot = 20;// 元宝数量
	public int funcCost = 2;// 功能消耗元宝数量
	public int riseCost = 3;// 升级消耗元宝数量
	public boolean nodeReback = false;// 回到节点
	public String node = "";// 节点元素
	public Square[][] grid = null; // 格子数组
	
	/**
	 * 获得节点对象
	 */
	public String getNodeTrimmed(){
		// node keeps a trailing comma after every value, so the last character is dropped: "1,5,"
		// gives "1,5", and an empty node gives "".
		return node.length() != 0 ? node.substring(0, node.length() - 1) : "";
	}

	/**
	 * Forgets the saved board.
	 */
	public void clearGrid() {
		nodeReback = false;
		node = "";
		grid = null;
	}

	public void setSection(int section) {
		this.section = section;
	}

	/**
	 * 设置节点对象
	 */
	public void setNode(String node) {
		this.node = node;
	}
	
	public void setNodeReback(boolean nodeReback) {
		this.nodeReback = nodeReback;
	}


	/**
	 * 将棋盘编码成节点对象数据
	 */
	public void encodeBoard(Tile[][] tiles){
		nodeReback = true;
		node = "";
		for (int x = 0; x < tiles.length; x++) {
			for (int y = 0; y < tiles[x].length; y++) {
				if(tiles[x][y] == null){
					// 5 marks an empty cell, the same value parseGrid turns back into null.
					node += "5,";
				}else{
					node += tiles[x][y].kind + ",";
				}
			}
		}
		// The trailing comma is cut before parsing, so grid is rebuilt from the values just stored
		// in node.
		if(node != null)
			parseGrid(node.substring(0,node.length()-1));
	}
	

	public int getSection() {
		return section;
	}

	public void setSoccer(int soccer) {
		this.soccer = soccer;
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

	public int getSoccer() {
		return soccer;
	}

	public void setMaxSoccer(int maxSoccer) {
		this.maxSoccer = maxSoccer;
	}

	public int getMaxSoccer() {
		return maxSoccer;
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


	public boolean isNodeReback() {
		return nodeReback;
	}
	
	/**
	 * maxSoccer and ingot are left unchanged, so they carry over a reset.
	 */
	public void reset(){
		section = 0;
		soccer = 0;
		grid = null;
		node = "";
		nodeReback = false;
		funcCost = 2;
		riseCost = 3;
	}

	@Override
	public String toString() {
		return "SUser [section=" + section + ", soccer=" + soccer
				+ ", maxSoccer=" + maxSoccer + ", ingot="+ingot+", funcCost="+funcCost+", riseCost="+riseCost
				+", isNodeReback="+nodeReback
				+", node="+node
				+ "]";
	}
}
