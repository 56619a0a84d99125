/*
 * Tests each job of the game end to end through Host: taps at screen points, swipes, the back key
 * and relaunches, then checks game state, saved preferences, sounds and pixels. Most tests begin
 * from level 1, which LEVEL1 spells out with Host.kinds as 8 rows of 7 stars, 56 in all. A test
 * that needs another layout sets stars between frames with Host.board.
 */
package com.star;

import static com.star.Host.kinds;
import static com.star.Host.music;
import static com.star.Host.player;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.SurfaceHolder;

import cn.cmgame.billing.api.GameInterface;

import com.game.engine.GameController;
import com.game.engine.SoundManager;
import com.game.resource.ImageCache;
import com.menu.control.MenuData;
import com.menu.control.MenuManager;
import com.menu.forms.InfoDialog;
import com.menu.forms.PromptDialog;
import com.menu.ui.PagerGrid;
import com.menu.ui.TextLabel;
import com.star.act.UIGameActivity;
import com.star.board.StarGameScreen;
import com.star.db.SectionDao;
import com.star.sprite.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the game, through the running app. */
public class JobsTest extends AppTest {
	/** Level 1 of xml/star.xml, as kinds 0 to 4. */
	static final String LEVEL1 = "0022222/0033333/1111114/2222222/3333333/4444444/0000000/1111111/";

	@Test
	public void launchLoadsTheLevelsAndShowsTheMainMenuWithMusic() {
		assertTrue(UIGameActivity.share.getBoolean("init", false));
		SectionDao sections = new SectionDao(host.activity);
		assertEquals(5, sections.getAllSections().size());
		sections.close();
		assertEquals(-3, MenuManager.instance.getDropPanel().parentId);
		assertEquals(1, UIGameActivity.backKeyMode);
		assertTrue(music().isPlaying());
		// the "开始游戏" button is drawn in its orange
		assertEquals(0xFFEF6C00, host.pixel(210, 410));
	}

	@Test
	public void startDealsLevelOneAndAsksFirstWhenABoardIsSaved() {
		StarGameScreen screen = host.startGame();
		assertEquals(LEVEL1, kinds(screen.grid));
		// Clearing the 2x2 group and then tapping the top-left button at (590,45) leaves a saved
		// board, so Start must ask before dealing.
		host.tapCell(0, 0);
		host.tap(590, 45);
		assertTrue(player().boardSaved);

		// With a saved board, Start opens the prompt; the button at (440,572) closes it and keeps
		// both the menu and the save.
		host.tap(320, 440);
		assertEquals(-1, Host.dialog());
		assertTrue(PromptDialog.content.contains("存档"));
		host.tap(440, 572);
		assertEquals(0, Host.dialog());
		assertEquals(-3, MenuManager.instance.getDropPanel().parentId);
		assertTrue(player().boardSaved);

		// The other button, at (200,572), drops the save and deals level 1 afresh with the score
		// at 0.
		host.tap(320, 440);
		host.tap(200, 572);
		assertNull(MenuManager.instance.getDropPanel());
		assertFalse(player().boardSaved);
		assertEquals(0, player().score);
		Host.waitUntil(() -> screen.state == 1, 10000);
		assertEquals(LEVEL1, kinds(screen.grid));
	}

	@Test
	public void continueRestoresTheSavedBoard() {
		StarGameScreen screen = host.startGame();
		host.tapCell(0, 0);
		String cleared = kinds(screen.grid);
		// (590,45) saves and returns to the menu; (320,550) continues from the save, restoring
		// both the board and the 112 points.
		host.tap(590, 45);
		host.tap(320, 550);
		assertNull(MenuManager.instance.getDropPanel());
		assertEquals(cleared, kinds(screen.grid));
		assertEquals(112, player().score);
	}

	@Test
	public void settingsSwitchesTheMusic() {
		host.tap(320, 660);
		assertEquals(-4, Host.dialog());
		// Label 8 of the settings box is the music switch; its image follows the state, off.png
		// and then on.png.
		TextLabel music = (TextLabel) MenuManager.instance.getBox().findById(8);
		host.tap(430, 410);
		assertFalse(SoundManager.getInstance().isMusicEnabled());
		assertFalse(music().isPlaying());
		assertEquals(ImageCache.getInstance().getImage("/menu/img/off.png"), music.image);
		host.tap(430, 410);
		assertTrue(music().isPlaying());
		assertEquals(ImageCache.getInstance().getImage("/menu/img/on.png"), music.image);
		// the music's temp copy goes as soon as the player has it open
		assertArrayEquals(new String[0], host.activity.getFilesDir().list((dir, name) -> name.startsWith("mediaplayertmp")));
		host.tap(320, 562);
		assertEquals(0, Host.dialog());
	}

	@Test
	public void rechargePagesAndAddsLuckyStarsOnlyWhenPaid() {
		host.tap(320, 770);
		assertEquals(-5, Host.dialog());
		// Box child 2 is the offer pager; a 350 px right-to-left swipe turns one page, and the
		// test waits for the snap to end before reading the page.
		PagerGrid offers = (PagerGrid) MenuManager.instance.getBox().findById(2);
		assertEquals(7, offers.pageCount);
		host.swipe(500, 400, 150, 400);
		Host.waitUntil(() -> !offers.snapping, 5000);
		assertEquals(1, offers.getCurrentPage());

		// With the payment answered as failed, the toast shows and lucky stars stay at the
		// starting 20; the same tap after answerPaid(true) adds 60 and saves 80 under ingot.
		host.tap(510, 182);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(20, player().ingot);

		GameInterface.answerPaid(true);
		host.tap(510, 182);
		// the sixth offer, the first of page 2
		assertEquals(20 + 60, player().ingot);
		assertEquals(80, UIGameActivity.share.getInt("ingot", 0));
		host.tap(490, 822);
		assertEquals(0, Host.dialog());
	}

	@Test
	public void tappingAGroupClearsItAndALoneStarDoesNothing() throws Exception {
		StarGameScreen screen = host.startGame();
		// Row 2, column 6 holds level 1's only lone star, a 4 with a 3 above and a 2 below, so
		// tapping it changes nothing.
		host.tapCell(2, 6);
		assertEquals(LEVEL1, kinds(screen.grid));
		assertEquals(0, player().score);
		// the board waiting for a tap is silent
		Host.effectsPlayed();
		host.settle();
		assertEquals(0, Host.effectsPlayed());

		// the 2x2 group in the top left corner: 4 * 4 * 7
		host.tapCell(0, 0);
		assertEquals(112, player().score);
		// A group of 4 takes the first entry of Phrases.cheers.
		assertEquals("4连消112分   不错！", Host.field(GameController.instance, "text"));
		assertNull(screen.grid[0][0]);
		assertNull(screen.grid[1][1]);
		assertEquals(56 - 4, kinds(screen.grid).replaceAll("[^0-4]", "").length());
	}

	@Test
	public void levelEndSweepsTheRestWithTheBonusThenOffersTheNextLevel() {
		StarGameScreen screen = host.startGame();
		// Setting the score between frames keeps the render thread from seeing a half-made change;
		// the 600 lifts the total past the level's target.
		host.between(() -> player().score = 600);
		host.board(screen, new int[] { 7, 0, 0 }, new int[] { 7, 1, 0 }, new int[] { 7, 3, 1 });
		host.tapCell(7, 0);
		Host.waitUntil(() -> Host.dialog() == -2, 10000);
		// 2 * 2 * 7 for the pair, 500 for the one star left
		assertEquals(600 + 28 + 500, player().score);
		// Max score follows the new total: 600 + 28 + 500 = 1128.
		assertEquals(1128, player().maxScore);
		assertEquals("success_title", InfoDialog.imgBg);

		host.tap(450, 592);
		assertEquals(0, Host.dialog());
		assertEquals(1, player().section);
		assertEquals(-1, screen.state);
	}

	@Test
	public void retryAfterAFailCostsLuckyStarsAndRestoresTheStartingScore() {
		StarGameScreen screen = host.startGame();
		host.board(screen, new int[] { 7, 0, 0 }, new int[] { 7, 1, 0 }, new int[] { 7, 3, 1 }, new int[] { 7, 5, 2 });
		host.tapCell(7, 0);
		Host.waitUntil(() -> Host.dialog() == -2, 10000);
		// two stars left pay 495: short of the target of 1000
		assertEquals(28 + 495, player().score);
		assertEquals("fail_title", InfoDialog.imgBg);

		// (190,592) on the fail dialog retries: it costs 3 lucky stars, 20 down to 17, raises
		// riseCost from 3 to 4 and puts the score back to 0.
		host.tap(190, 592);
		assertEquals(0, Host.dialog());
		assertEquals(17, player().ingot);
		assertEquals(4, player().riseCost);
		assertEquals(0, player().score);
		assertEquals(-1, screen.state);
	}

	@Test
	public void hammerStrikesTheHintedStar() {
		StarGameScreen screen = host.startGame();
		// (370,900) is the hammer: state 4, and the hint marks a star at once.
		host.tap(370, 900);
		assertEquals(4, screen.state);
		// the hint marks the one lone star, at row 2, column 6
		assertEquals(0xFFFFFFFF, host.pixel(560, 410));
		// a tap in the right margin misses the board
		assertEquals("", Host.errors(() -> host.tap(620, 400)));
		// A tap on an unmarked star only moves the mark there and the second tap strikes, while
		// progressPersistsAcrossLaunches strikes the already marked star with one tap.
		host.tapCell(4, 0);
		assertEquals(0xFFFFFFFF, host.pixel(80, 570));
		Tile hit = screen.grid[4][0];
		Host.effectsPlayed();
		host.tapCell(4, 0);
		Host.waitUntil(() -> screen.grid[4][0] != hit, 5000);
		host.settle();
		// one strike: its sound, then the drop's
		assertEquals(2, Host.effectsPlayed());
		assertEquals(1, screen.state);
		// The 7 points for one star match 1 * 1 * 7; the strike costs 2 lucky stars, 20 down to
		// 18, and funcCost goes from 2 to 3.
		assertEquals(7, player().score);
		assertEquals(18, player().ingot);
		assertEquals(3, player().funcCost);
		// the star above dropped into its place
		assertEquals(2, screen.grid[4][0].kind);
		assertNull(screen.grid[0][0]);

		host.tap(370, 900);
		assertEquals(4, screen.state);
		host.tap(370, 900);
		assertEquals(1, screen.state);
	}

	@Test
	public void bombClearsTheBlockRoundTheHintedStarOnce() {
		StarGameScreen screen = host.startGame();
		String errors = Host.errors(() -> {
			// (255,900) is the bomb; the whole run is checked for printed exceptions, since an
			// exception on the render thread would not fail the test by itself.
			host.tap(255, 900);
			assertEquals(5, screen.state);
			// a tap in the right margin misses the board
			host.tap(620, 400);
			host.tapCell(4, 3);
			host.tapCell(4, 3);
			Host.waitUntil(() -> kinds(screen.grid).replaceAll("[^0-4]", "").length() == 56 - 9, 5000);
		});
		assertFalse(errors, errors.contains("Exception"));
		// Nine stars go, scoring 9 * 9 * 7 = 567, and the cost matches the hammer's.
		assertEquals(567, player().score);
		assertEquals(18, player().ingot);
		assertEquals(3, player().funcCost);
		// rows 3 to 5 of columns 2 to 4 went; the stars above fell by three
		assertEquals("00...22/00...33/11...14/2222222/", kinds(screen.grid).substring(0, 32));
	}

	@Test
	public void reshuffleMixesTheKindsOnTheSameCells() {
		StarGameScreen screen = host.startGame();
		host.tapCell(0, 0);
		String before = kinds(screen.grid);
		// (490,905) reshuffles, with state 6 while mixing and 2 lucky stars spent. Masking kinds
		// with * compares which cells are filled, and sorted compares how many stars of each kind
		// there are.
		host.tap(490, 905);
		assertEquals(6, screen.state);
		assertEquals(18, player().ingot);
		String after = kinds(screen.grid);
		assertEquals(before.replaceAll("[0-4]", "*"), after.replaceAll("[0-4]", "*"));
		assertEquals(sorted(before), sorted(after));
		Host.waitUntil(() -> screen.state == 1, 5000);
	}

	static String sorted(String kinds) {
		List<Character> list = new ArrayList<>();
		// Sorting every character, dots and slashes included, turns a board into a multiset of its
		// symbols, so boards with the same counts compare equal.
		for (char c : kinds.toCharArray()) {
			list.add(c);
		}
		Collections.sort(list);
		return list.toString();
	}

	@Test
	public void backButtonSavesTheBoardAndShowsTheMainMenu() {
		StarGameScreen screen = host.startGame();
		host.tapCell(0, 0);
		host.tap(590, 45);
		assertEquals(-3, MenuManager.instance.getDropPanel().parentId);
		assertTrue(UIGameActivity.share.getBoolean("isNodeReback", false));
		assertEquals(112, UIGameActivity.share.getInt("soccer", 0));
		// The saved node string begins with the top row as it stands after the 2x2 group went,
		// cell by cell; soccer holds the 112 score.
		assertTrue(UIGameActivity.share.getString("node", "").startsWith("5,5,2,2,2,2,2,5,5,3,"));
	}

	@Test
	public void idleHintPromptsAfterThirtySecondsAndRestartsTheCount() {
		StarGameScreen screen = host.startGame();
		// Setting idleTicks to 28 skips most of the wait, so the hint prompt comes within the 5 s
		// timeout.
		Host.setStatic(StarGameScreen.class, "idleTicks", 28L);
		assertTrue(Host.waitUntil(() -> Host.dialog() == -1, 5000));
		assertTrue(PromptDialog.content.contains("还有可消除的"));
		host.tap(200, 572);
		assertEquals(0, Host.dialog());
		assertEquals(0L, Host.field(StarGameScreen.class, "idleTicks"));
	}

	@Test
	public void deviceBackAsksToExitOnTheMenuAndLeavesTheGameSaved() {
		host.back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The negative button keeps the app running: the dialog closes and the activity is not
		// finishing.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitUntil(() -> !exit.isShowing(), 2000));
		assertFalse(host.activity.isFinishing());

		StarGameScreen screen = host.startGame();
		// With 1 lucky star, below the 2 a reshuffle took, the tap opens a prompt instead; one
		// back press then closes it, saves the game and shows the main menu.
		host.between(() -> player().ingot = 1);
		host.tap(490, 905);
		assertEquals(-1, Host.dialog());
		host.back();
		assertEquals(0, Host.dialog());
		assertEquals(-3, MenuManager.instance.getDropPanel().parentId);
		assertTrue(UIGameActivity.share.getBoolean("isNodeReback", false));
		assertEquals(1, UIGameActivity.share.getInt("ingot", 0));
	}

	@Test
	public void pauseAndResumeReleaseAndTakeTheWakeLockAndMusic() {
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Pause drops the wake lock and stops the music, and resume takes both back.
		host.controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(music().isPlaying());
		host.controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(music().isPlaying());

		// the surface goes and comes back at once: one render thread draws on
		for (SurfaceHolder.Callback callback : new ArrayList<>(host.screen.getCallbacks())) {
			callback.surfaceDestroyed(host.screen);
			callback.surfaceCreated(host.screen);
		}
		host.settle();
		// Counting threads whose stack is in GameSurfaceView.run shows that a destroy followed at
		// once by a create leaves exactly one render thread.
		assertEquals(1, Thread.getAllStackTraces().values().stream()
				.filter(trace -> Arrays.toString(trace).contains("GameSurfaceView.run")).count());
	}

	@Test
	public void destroySavesTheGameAndFreesTheMenuImages() {
		host.startGame();
		host.tapCell(0, 0);
		host.close();
		assertTrue(UIGameActivity.share.getBoolean("isNodeReback", false));
		assertEquals(112, UIGameActivity.share.getInt("soccer", 0));
		// Closing empties MenuData's image cache and leaves the board saved with its 112 points.
		assertEquals(0, MenuData.getInstance().cache.size());
	}

	@Test
	public void progressPersistsAcrossLaunches() {
		// A fresh launch starts at section 0 with 20 lucky stars, funcCost 2 and riseCost 3, the
		// values the other tests count down from.
		assertEquals("SUser [section=0, soccer=0, maxSoccer=0, ingot=20, funcCost=2, riseCost=3, isNodeReback=false, node=]",
				player().toString());
		StarGameScreen screen = host.startGame();
		host.tap(370, 900);
		// The hammer strikes the already marked lone star with one tap; funcCost reaching 3 shows
		// the strike went through.
		host.tapCell(2, 6);
		Host.waitUntil(() -> player().funcCost == 3, 5000);
		host.tap(590, 45);
		String board = kinds(screen.grid);
		host.close();

		// Assigning the new Host to host lets AppTest's after-step close it; launch resets every
		// static, so the values below come from storage.
		host = Host.launch();
		assertEquals(18, player().ingot);
		assertEquals(3, player().funcCost);
		assertEquals(7, player().score);
		assertTrue(player().boardSaved);
		host.tap(320, 550);
		assertEquals(board, kinds(StarGameScreen.instance.grid));
	}
}
