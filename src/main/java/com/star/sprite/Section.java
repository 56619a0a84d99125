package com.star.sprite;

import java.io.Serializable;

/**
 * Value of one sectiondata row. The id has no getter, so inserts never store it.
 */
public final class Section implements Serializable {

	private int id;

	private String info;

	private int soccer;

	public Section(int id, String info, int soccer) {
		this.id = id;
		this.info = info;
		this.soccer = soccer;

	}

	public final String getInfo() {
		return info;
	}

	public final int getSoccer() {
		return soccer;
	}

}
