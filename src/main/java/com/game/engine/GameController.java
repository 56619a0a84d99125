package com.game.engine;

import cn.cmgame.billing.api.GameInterface;

import com.game.resource.GameUtils;
import com.menu.control.MenuManager;
import com.menu.forms.InfoDialog;
import com.menu.forms.PromptDialog;
import com.menu.ui.ClickHandler;
import com.star.board.StarGameScreen;
import com.star.board.state.UserState;

import app.draw.CanvasPainter;
import app.draw.TextMetrics;

/*
 *	Class: Game Controller.
 *  ----------------------
 *
 *	Main controller of the game: holds the player data, the game
 *	screen, the menus and the sound, draws them and shows
 *	messages and dialogs.
 */

public final class GameController {
	
	/* variables */
	
	public static GameController instance;

	// states
	private int state = 1;
	private String text;
	private int timer = 0;
	
	// information
	public UserState playerData;
	public StarGameScreen stage;
	public MenuManager menuManager;
	
	// sound
	public SoundManager soundManager;
	
	// construction method
	public GameController() {
		// Set first: StarGameScreen and the first form reach this controller through instance.
		instance = this;
		playerData = GameUtils.loadPlayerData();
		stage = StarGameScreen.getInstance();
		menuManager = new MenuManager();
		showMenu(-3);
		soundManager = SoundManager.getInstance();
		soundManager.setMusicEnabled(GameInterface.isMusicEnabled());
		soundManager.playMusic("/sound/bg.mp3");
		
	}
	
	public final void showMenu(int menuID) {
		menuManager.open(menuID);
	}

	/* method for drawing panels and forms */
	
	public final void draw(CanvasPainter g) {
		// State 2 draws the game board under the menus; other states draw menus only.
		if (state == 2) {
			stage.draw(g);
		}
		menuManager.draw(g);
		
		// message text grows with the timer and disappears after 20 frames
		if (text!=null){
			g.setColor(0xFFFACD);
			// The font grows 4 per frame: timer 0 gives 1, timer 5 gives 20, and from timer 9 on
			// it is held at 36.
			int size = timer * 4;
			if(size <= 0) size = 1;
			if(size > 32) size = 36;
			TextMetrics font = TextMetrics.ofSize(size);
			g.setFont(font);
			int w = font.measureText(text);
			g.drawText(text, ScreenSize.designWidth/2 - w/2, 200, 0);
			// Drawn for 21 frames, timer 0 through 20, then cleared.
			if(timer < 20){
				timer++;
			}else{
				timer = 0;
				text = null;
			}
			// Leaves the painter on the size 32 font after a message.
			g.setFont(TextMetrics.ofSize(32));
		}
	}
	
	/**
	 * Replaces any message being shown and restarts its growth from size 1.
	 */
	public final void showMessage(String message){
		text = message;
		timer = 0;
	}

	/**
	 * Dialog content goes through static fields, so they are set before the menu opens; a second
	 * prompt overwrites the first.
	 */
	public final void showPrompt(String content, ClickHandler click) {
		PromptDialog.content=content;
		PromptDialog.click = click;
		showMenu(-1);
	}
	
	/**
	 * Same static hand-off as showPrompt, shown as menu -2.
	 */
	public final void showInfo(String img, String btn1, String btn2, String btn3,
			ClickHandler click) {
		InfoDialog.imgBg = img;
		InfoDialog.imgBtn1 = btn1;
		InfoDialog.imgBtn2 =btn2;
		InfoDialog.imgBtn3 =btn3;
		InfoDialog.click = click;
		showMenu(-2);
	}

	public final void setState(int state) {
		this.state = state;
	}
}
