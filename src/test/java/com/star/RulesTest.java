/*
 * Checks the game's rules through the app that the inherited host runs. Most tests start a game,
 * lay stars out with host.board as {row, column, kind} triples, tap cells or screen points, and
 * compare player() fields, the dialog number and the board. kinds gives the board as 8 rows of 7
 * characters, each ended by '/', with '.' for an empty cell. The later tests build forms, text
 * panels, pager grids and particles directly and check what they draw.
 */
package com.star;

import static com.star.Host.kinds;
import static com.star.Host.player;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import cn.cmgame.billing.api.GameInterface;

import com.game.engine.GameController;
import com.game.resource.GameUtils;
import com.menu.control.MenuData;
import com.menu.control.MenuManager;
import com.menu.forms.InfoDialog;
import com.menu.forms.PromptDialog;
import com.menu.ui.Box;
import com.menu.ui.DropPanel;
import com.menu.ui.PagerCell;
import com.menu.ui.PagerGrid;
import com.menu.ui.TextPanel;
import com.menu.ui.Widget;
import com.menu.ui.WidgetGroup;
import com.star.board.StarGameScreen;
import com.star.board.state.UserState;
import com.star.sprite.Projectile;
import com.star.sprite.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The rules the jobs rest on: board, costs, saved data, forms and text. */
public class RulesTest extends AppTest {
	@Test
	public void groupFollowsBendsToTheEdgesButNotDiagonals() {
		StarGameScreen screen = host.startGame();
		host.board(screen, new int[] { 7, 6, 3 }, new int[] { 7, 5, 3 }, new int[] { 6, 5, 3 }, new int[] { 5, 5, 3 },
				new int[] { 5, 6, 3 }, new int[] { 6, 4, 1 }, new int[] { 4, 4, 3 }, new int[] { 7, 4, 1 });
		host.tapCell(7, 6);
		// The five kind-3 cells score 5 × 5 × 7 = 175, the same n × n × 7 that the text reports.
		assertEquals(5 * 5 * 7, player().score);
		assertEquals("5连消175分   很棒！", Host.field(GameController.instance, "text"));
		// the diagonal neighbour at row 4, column 4 stays
		assertEquals(3, screen.grid[4][4].kind);
	}

	@Test
	public void starsDropIntoClearedCellsAndEmptyColumnsCloseUp() {
		StarGameScreen screen = host.startGame();
		host.board(screen, new int[] { 6, 0, 0 }, new int[] { 7, 0, 0 }, new int[] { 6, 1, 2 }, new int[] { 7, 1, 2 },
				new int[] { 7, 2, 3 }, new int[] { 4, 3, 4 }, new int[] { 5, 3, 1 }, new int[] { 6, 3, 1 },
				new int[] { 7, 3, 4 });
		host.tapCell(5, 3);
		// substring(32) skips rows 0 to 3 of 8 characters each. The tapped pair of 1s scores 2 × 2
		// × 7 = 28, and the 4 above them falls from row 4 to row 6.
		assertEquals("......./......./02.4.../0234.../", kinds(screen.grid).substring(32));
		host.tapCell(7, 0);
		// Clearing the two 0s empties column 0, so columns 1 to 3 move one to the left;
		// substring(40) starts at row 5.
		assertEquals("......./2.4..../234..../", kinds(screen.grid).substring(40));
		assertEquals(28 + 28, player().score);
	}

	/** Leaves a pair and a lone star and taps the pair: the level ends with 28 + 500. */
	private void endLevel(StarGameScreen screen) {
		// Kinds 0, 0 and 1 on row 7 leave one star once the pair goes; the test then waits,
		// bounded by 10000, for dialog -2.
		host.board(screen, new int[] { 7, 0, 0 }, new int[] { 7, 1, 0 }, new int[] { 7, 3, 1 });
		host.tapCell(7, 0);
		Host.waitUntil(() -> Host.dialog() == -2, 10000);
	}

	@Test
	public void targetPastTheStoredLevelsGrows1500ALevel() {
		StarGameScreen screen = host.startGame();
		// level 7: the fifth and last stored level's 10000, and 1500 for each of two more levels
		host.between(() -> {
			// Section 6 is level 7, whose target is 10000 + 2 × 1500 = 13000. 12471 plus
			// endLevel's 528 gives 12999, one short, so the failure dialog shows.
			player().section = 6;
			player().score = 13000 - 1 - 528;
		});
		endLevel(screen);
		assertEquals(12999, player().score);
		assertEquals("fail_title", InfoDialog.imgBg);
	}

	@Test
	public void toolsAskForLuckyStarsWhenTooFewAndTakeNone() {
		StarGameScreen screen = host.startGame();
		// One lucky star is fewer than the tool's cost of 2 asserted below.
		host.between(() -> player().ingot = 1);
		host.tap(370, 900);
		host.tapCell(2, 6);
		assertEquals(-1, Host.dialog());
		assertTrue(PromptDialog.content.contains("使用此道具"));
		// On the prompt, (200, 572) opens the recharge form -5, and (490, 822) closes it back to
		// the board.
		host.tap(200, 572);
		assertEquals(-5, Host.dialog());
		host.tap(490, 822);
		assertEquals(0, Host.dialog());

		host.tap(370, 900);
		host.tap(490, 905);
		assertEquals(-1, Host.dialog());
		// Here (440, 572) declines instead, so the stars, the cost and the board all stay
		// unchanged.
		host.tap(440, 572);
		assertEquals(0, Host.dialog());
		assertEquals(1, player().ingot);
		assertEquals(2, player().funcCost);
		assertEquals(JobsTest.LEVEL1, kinds(screen.grid));
	}

	@Test
	public void retryWithTooFewLuckyStarsGoesThroughRechargeOrBackToTheMenu() {
		StarGameScreen screen = host.startGame();
		host.between(() -> player().ingot = 0);
		endLevel(screen);
		host.tap(190, 592);
		assertEquals(-1, Host.dialog());
		host.tap(200, 572);
		assertEquals(-5, Host.dialog());
		GameInterface.answerPaid(true);
		// the third offer: 23 lucky stars; closing the list retries
		host.tap(510, 392);
		host.tap(490, 822);
		assertEquals(0, Host.dialog());
		// The paid offer gives 23, the retry takes 3 of them, and the next retry is priced 4.
		assertEquals(23 - 3, player().ingot);
		assertEquals(4, player().riseCost);
		assertEquals(-1, screen.state);

		// The second round waits for state 1 before ending the level again.
		Host.waitUntil(() -> screen.state == 1, 10000);
		host.between(() -> player().ingot = 0);
		endLevel(screen);
		host.tap(190, 592);
		host.tap(440, 572);
		// Declining the retry with no lucky stars returns to the drop panel of form -3 and drops
		// the saved board.
		assertEquals(-3, MenuManager.instance.getDropPanel().parentId);
		assertFalse(player().boardSaved);
		assertNull(player().grid);
	}

	@Test
	public void continueWithoutASaveDealsTheCurrentLevel() {
		// With no save, (320, 550) on the menu deals level 1, as a new game does.
		host.tap(320, 550);
		assertEquals(-1, StarGameScreen.instance.state);
		assertEquals(JobsTest.LEVEL1, kinds(StarGameScreen.instance.grid));
	}

	@Test
	public void savedBoardSurvivesAPaidRechargeAfterALaunch() {
		StarGameScreen screen = host.startGame();
		host.tapCell(0, 0);
		// The board changed by this tap is what the saved state must bring back after two
		// relaunches.
		host.tap(590, 45);
		String board = kinds(screen.grid);
		host.close();

		host = Host.launch();
		host.tap(320, 770);
		GameInterface.answerPaid(true);
		// A paid recharge on a later launch writes the player data again, and the board saved
		// earlier must stay in it.
		host.tap(510, 182);
		assertEquals(20 + 1, player().ingot);
		host.close();

		host = Host.launch();
		host.tap(320, 550);
		assertEquals(board, kinds(StarGameScreen.instance.grid));
	}

	@Test
	public void boardEncodesWithFiveForEmptyAndSavedDataLoadsBack() {
		Tile[][] tiles = new Tile[8][7];
		tiles[0][0] = new Tile(0, 0, 3);
		tiles[7][6] = new Tile(7, 6, 0);
		UserState user = new UserState();
		user.encodeBoard(tiles);
		assertTrue(user.boardSaved);
		// An 8 × 7 board gives 56 comma-ended codes in row order, with 5 for each cell without a
		// tile: tile (0,0) of kind 3 comes first and tile (7,6) of kind 0 last.
		assertEquals(56, user.savedBoard.split(",").length);
		assertTrue(user.savedBoard.startsWith("3,5,5,") && user.savedBoard.endsWith(",5,0,"));
		// encodeBoard also fills grid from the tiles, keeping their row and column, and leaves
		// empty cells null.
		assertEquals(3, user.grid[0][0].kind);
		assertEquals(7, user.grid[7][6].row);
		assertEquals(6, user.grid[7][6].col);
		assertNull(user.grid[3][3]);

		user.section = 2;
		user.score = 1234;
		user.maxScore = 2345;
		user.ingot = 7;
		user.funcCost = 5;
		user.riseCost = 6;
		GameUtils.savePlayerData(user);
		UserState loaded = GameUtils.loadPlayerData();
		// toString names its fields soccer, maxSoccer, isNodeReback and node, and node carries the
		// saved board string unchanged.
		assertEquals("SUser [section=2, soccer=1234, maxSoccer=2345, ingot=7, funcCost=5, riseCost=6, isNodeReback=true, node="
				+ user.savedBoard + "]", loaded.toString());
		assertEquals(0, loaded.parseGrid(loaded.savedBoard)[7][6].kind);
		assertNull(loaded.grid[0][1]);
	}

	@Test
	public void randomIndicesArePermutationsOrTheRangeInOrder() {
		// Asking 56 of 56 gives a permutation, checked by sorting it back to 0..55; asking 3 of 5
		// comes back as 0, 1, 2 in order.
		int[] shuffled = GameUtils.randomIndices(56, 56);
		Arrays.sort(shuffled);
		for (int i = 0; i < 56; i++) {
			assertEquals(i, shuffled[i]);
		}
		assertArrayEquals(new int[] { 0, 1, 2 }, GameUtils.randomIndices(3, 5));
	}

	@Test
	public void menuFileHoldsFiveFormsLinkedToTheirContainers() {
		MenuData data = MenuData.getInstance();
		int[] parentIds = { -1, -2, -3, -4, -5 };
		for (int i = 0; i < parentIds.length; i++) {
			// Forms 0 to 4 of menu.bin belong to containers -1 to -5. Only form 2 is a DropPanel;
			// its first child has formType 0, while the other forms' first children have 1.
			WidgetGroup form = data.loadForm("@/menu/data/menu.bin", i);
			assertEquals(parentIds[i], form.parentId);
			assertEquals(i == 2, form instanceof DropPanel);
			assertEquals(i == 2 ? 0 : 1, ((Widget) form.children.get(0)).formType);
		}
		assertTrue(data.loadForm("@/menu/data/menu.bin", 0).findById(7) instanceof TextPanel);
		Box recharge = (Box) data.loadForm("@/menu/data/menu.bin", 4);
		PagerGrid offers = (PagerGrid) recharge.findById(2);
		assertEquals(5, offers.cells[0][0].getChildren().size());
		assertNull(data.loadForm("@/menu/data/menu.bin", 5));
	}

	@SuppressWarnings("unchecked")
	private static List<String> lines(int width, String content) {
		TextPanel panel = new TextPanel();
		panel.width = width;
		panel.fontIndex = 4;
		panel.setContent(content);
		return (List<String>) Host.field(panel, "lines");
	}

	@Test
	public void textWrapsAtTheWidthAndAtHashesKeepingColourTokens() {
		int a = app.draw.TextMetrics.forStyle(38).measureChar('a');
		// A width of 3a + 1 fits three a's, so seven of them split 3, 3, 1. A '#' forces a break,
		// a colour token takes no width and stays at the start of its line, and a width of exactly
		// 3a still fits three.
		assertEquals(Arrays.asList("aaa", "aaa", "a"), lines(3 * a + 1, "aaaaaaa"));
		assertEquals(Arrays.asList("ab", "cd"), lines(100 * a, "ab#cd"));
		assertEquals(Arrays.asList("&0xFF0000&aaa", "aaa"), lines(3 * a + 1, "&0xFF0000&aaaaaa"));
		assertEquals(new ArrayList<>(Arrays.asList("aaa")), lines(3 * a, "aaa"));
	}

	@Test
	public void eightDigitColourTokensDrawAndThePanelGivesTheColourBack() {
		TextPanel panel = new TextPanel();
		panel.width = 200;
		panel.height = 100;
		panel.fontIndex = 4;
		panel.text = "";
		panel.setContent("&0xFFFF0000&aaaa");
		BitmapImage image = BitmapImage.createBlank(200, 100);
		CanvasPainter painter = image.getPainter();
		// This blue must be back on the painter after the panel draws red: the square filled after
		// draw comes out 0xFF0000FF.
		painter.setColor(0x0000FF);
		panel.draw(painter);
		Bitmap bitmap = image.getBitmap();
		boolean red = false;
		for (int x = 0; x < 200 && !red; x++) {
			for (int y = 0; y < 90; y++) {
				red |= bitmap.getPixel(x, y) == 0xFFFF0000;
			}
		}
		assertTrue(red);
		painter.fillRect(190, 90, 10, 10);
		assertEquals(0xFF0000FF, bitmap.getPixel(195, 95));
	}

	@Test
	public void pagerCellsTakeTheirOwnIdsAllColumnsDrawAndNoItemsFindNothing() {
		PagerCell template = new PagerCell();
		template.width = 100;
		template.height = 50;
		template.bgColor = 0xFF00FF00;
		PagerGrid grid = new PagerGrid();
		grid.width = 100;
		grid.height = 150;
		grid.pageCount = 2;
		// Two pages of three cells each must give six distinct ids.
		grid.visiblePages = 1;
		grid.columns = 3;
		grid.dotY = 190;
		grid.setTemplate(template);
		Set<Integer> ids = new HashSet<>();
		for (PagerCell[] page : grid.cells) {
			for (PagerCell cell : page) {
				ids.add(cell.id);
			}
		}
		assertEquals(6, ids.size());

		BitmapImage image = BitmapImage.createBlank(200, 200);
		grid.draw(image.getPainter());
		// Cells are 50 high in a grid 150 high, so y = 125 falls in the third cell, and its green
		// shows that the last column draws.
		assertEquals(0xFF00FF00, image.getBitmap().getPixel(50, 125));

		// With items set, an id that no cell holds gives null.
		grid.setItemCount(0, 5);
		assertNull(grid.findById(999));
	}

	@Test
	public void particlesArcBackToTheirStartHeight() {
		// 200 wide, 130 high, 25 a frame, not fading, from 60 above the bottom
		Projectile particle = new Projectile(200, 900, 200, 130, 25, 0, "0xingxing1");
		CanvasPainter painter = BitmapImage.createBlank(640, 960).getPainter();
		// the ninth step is back at 900; the tenth falls past the bottom and ends it
		for (int i = 0; i < 9; i++) {
			particle.update(painter);
			assertFalse(particle.finished);
		}
		particle.update(painter);
		assertTrue(particle.finished);
	}
}
