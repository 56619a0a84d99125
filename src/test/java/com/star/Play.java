package com.star;

import com.game.engine.GameController;
import com.star.board.StarGameScreen;
import com.star.sprite.Tile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: launches the game in its host and replays the steps given in -Dplay, separated by
 * ';': "tap X Y" (screen pixels), "back", "wait S" (seconds), "relaunch". After each step the
 * screen goes to target/play/NN.png (00 is the launch); at the end the player's data and the board
 * are printed. Not part of the test run: mvn test -Dtest=Play -Dplay="...".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.CONFIG, shadows = Host.Surface.class)
public class Play {

	@Test
	public void play() throws Exception {
		new File("target/play").mkdirs();
		Host host = Host.launch();
		host.saveScreen("target/play/00.png");
		String[] steps = System.getProperty("play", "").split(";");
		int n = 0;
		for (String step : steps) {
			String[] word = step.trim().split("\\s+");
			switch (word[0]) {
			case "":
				continue;
			case "tap":
				host.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "back":
				host.back();
				break;
			case "wait":
				Thread.sleep((long) (Double.parseDouble(word[1]) * 1000));
				host.settle();
				break;
			case "relaunch":
				host.relaunch();
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			n++;
			host.saveScreen(String.format("target/play/%02d.png", n));
			System.out.println(String.format("step %02d: %s", n, step.trim()));
		}
		System.out.println(GameController.instance.playerData);
		StarGameScreen screen = StarGameScreen.instance;
		if (screen != null) {
			StringBuilder board = new StringBuilder();
			for (Tile[] row : screen.grid) {
				for (Tile tile : row) {
					board.append(tile == null ? '.' : (char) ('0' + tile.kind));
				}
				board.append('\n');
			}
			System.out.print(board);
		}
		host.close();
	}
}
