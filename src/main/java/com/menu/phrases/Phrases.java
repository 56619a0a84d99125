/*
 * Static string tables with a private constructor, so no instance exists; the arrays are public
 * and shared by all readers.
 */
package com.menu.phrases;

/**
 * Fixed words the game shows.
 */
public final class Phrases {
	/** Cheers for a group of 4, 5, 6 and more stars. */
	public static final String[] cheers = { "不错！", "很棒！", "太棒了！", "完美！" };

	/** Full-width punctuation marks, each padded by half a full-width comma when drawn. */
	public static final String[] punctuation = { "，", "。", "、", "；", "：", "？", "！", "…", "“", "”",
			"（", "）" };

	private Phrases() {
	}
}
