/*
 * Serializable value holding a section's id, info text and score; the id has no getter and is set
 * only by the constructor.
 */
package com.star.sprite;

import java.io.Serializable;

public final class Section implements Serializable {

	private int id;

	private String info;

	private int score;

	public Section(int id, String info, int score) {
		this.id = id;
		this.info = info;
		this.score = score;

	}

	public final String getInfo() {
		return info;
	}

	public final int getScore() {
		return score;
	}

}
