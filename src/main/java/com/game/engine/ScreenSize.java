package com.game.engine;

/*
 *	Class: Screen Size.
 *  --------------------
 *
 *	Declare Design Size
 */

public final class ScreenSize {
	
	// Design size of "640x960"; one side is adjusted at startup to fit the screen's aspect ratio.
	public static  int designWidth = 640;
	/**
	 * Kept as is on wider screens; taller screens recompute it instead.
	 */
	public static  int designHeight = 960;
	
	
}
