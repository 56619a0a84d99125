/*
 * Runs the real game under Robolectric. The Surface shadow gives the view a Screen holder whose
 * lockCanvas draws into one 640x960 bitmap and whose post bumps a frame count. The test thread
 * waits on that count while idling the main looper, and takes the Screen's monitor to read pixels
 * or change game state between frames. launch resets the app's statics before start, while
 * relaunch keeps them; other helpers reach private fields by reflection.
 */
package com.star;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.game.engine.GameController;
import com.game.engine.GameSurfaceView;
import com.game.engine.SoundManager;
import com.ggmmx.R;
import com.menu.control.MenuManager;
import com.menu.forms.SystemForm;
import com.menu.ui.Box;
import com.menu.ui.Widget;
import com.star.act.UIGameActivity;
import com.star.board.StarGameScreen;
import com.star.board.state.UserState;
import com.star.sprite.Tile;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part under Robolectric, for the start and the tests: launches UIGameActivity on a
 * 640x960 screen, gives GameSurfaceView a surface that draws into a bitmap, creates it so that the
 * game's own render thread runs, and delivers taps, the back key and relaunches.
 */
public final class Host {
	/**
	 * Robolectric qualifiers for a 640 by 960 portrait screen at mdpi, where one dp is one pixel,
	 * so tap points match the bitmap's pixels.
	 */
	public static final String CONFIG = "w640dp-h960dp-port-mdpi";

	/** SurfaceView's shadow whose holder locks a canvas over a bitmap, the screen. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		private final Screen screen = new Screen();

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	/** GameSurfaceView draws each frame while it holds this object's lock. */
	public static final class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Made on the first lockCanvas and then kept, so each frame draws over the last; pixel and
		 * saveScreen need at least one frame drawn first.
		 */
		private Bitmap bitmap;
		/**
		 * Bumped by the render thread and read by the test thread, hence volatile.
		 */
		private volatile int frames;

		@Override
		public Canvas lockCanvas() {
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}
	}

	public ActivityController<UIGameActivity> controller;
	public UIGameActivity activity;
	public GameSurfaceView view;
	public Screen screen;

	/** A fresh process: the app's singletons and flags as a new start finds them. */
	public static Host launch() {
		// The resets run before start because the new activity reads them while it is being
		// created.
		StarGameScreen.instance = null;
		StarGameScreen.rechargeAllowed = true;
		GameController.instance = null;
		UIGameActivity.backKeyMode = 0;
		SystemForm.isStart = false;
		MenuManager.ignoreClick = false;
		Widget.hovered = null;
		setStatic(SoundManager.class, "instance", null);
		setStatic(StarGameScreen.class, "idleTicks", 0L);
		Host host = new Host();
		host.start();
		return host;
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			// getDeclaredField searches only the named class, and a null receiver sets a static
			// field. Failures become IllegalStateException, so lambdas can call this without a
			// throws clause.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Shared by launch and relaunch; it returns once the first-launch load has finished and ten
	 * frames have been drawn.
	 */
	private void start() {
		// as on a device without StrictMode: databases left open are not reported
		dalvik.system.CloseGuard.setReporter((message, allocationSite) -> {
		});
		// Robolectric's MediaPlayer refuses a data source it has not been told about.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// With the provider set above, any music source reports 1000 ms and no preparation delay,
		// so playback can start during setup.
		controller = Robolectric.buildActivity(UIGameActivity.class).setup();
		activity = controller.get();
		// The game view is the content frame's first child; the cast to Screen holds because the
		// Surface shadow returns one.
		view = (GameSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		screen = (Screen) view.getHolder();
		// the star table loads in the background on a first launch
		waitUntil(() -> UIGameActivity.share.getBoolean("init", false), 10000);
		// Copying the list keeps the loop intact if a callback adds or removes itself;
		// surfaceCreated is what starts the render thread.
		for (SurfaceHolder.Callback callback : new ArrayList<>(screen.getCallbacks())) {
			callback.surfaceCreated(screen);
		}
		settle();
	}

	/** The window goes: the surface first, then the activity, as Android does. */
	public void close() {
		controller.pause();
		for (SurfaceHolder.Callback callback : new ArrayList<>(screen.getCallbacks())) {
			callback.surfaceDestroyed(screen);
		}
		controller.stop().destroy();
		// Idling the main looper runs whatever the teardown posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Finishes the activity and launches it again in the same process. */
	public void relaunch() {
		// Unlike launch, this does not reset the app's statics, so the values they hold reach the
		// new activity.
		close();
		start();
	}

	public void tap(int x, int y) {
		// Both events share one downTime and position, with the up 50 ms after the down, so the
		// pair reads as a tap rather than a long press.
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// the gesture detector confirms a single tap after the double-tap timeout
		shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout() + 10,
				java.util.concurrent.TimeUnit.MILLISECONDS);
		settle();
	}

	/** A finger dragged from one point to another. */
	public void swipe(int fromX, int fromY, int toX, int toY) {
		// Five moves split the path evenly using integer division: from (500,400) to (150,400), x
		// runs 430, 360, 290, 220, 150.
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		for (int i = 1; i <= 5; i++) {
			event = MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5,
					fromY + (toY - fromY) * i / 5, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		event = MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, toY, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		settle();
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Lets the game draw 10 frames, running the main looper meanwhile. */
	public void settle() {
		frames(10);
	}

	public void frames(int count) {
		// Counted from the frames already posted, so only frames drawn after this call count;
		// after 10 s the wait ends either way.
		int target = screen.frames + count;
		waitUntil(() -> screen.frames >= target, 10000);
	}

	/** Polls the condition, running the main looper, for at most timeout ms; true if it came. */
	public static boolean waitUntil(BooleanSupplier condition, long timeout) {
		// Idling runs, on this test thread, what the app posted to the main looper; the 10 ms
		// sleep leaves the render thread time to draw.
		long end = System.nanoTime() + timeout * 1000000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Runs the action between two frames of the game's render thread. */
	public void between(Runnable action) {
		// The render thread holds this monitor while it draws, so the action runs between frames
		// and the next frame sees its whole effect.
		synchronized (screen) {
			action.run();
		}
	}

	/** The screen's colour at a point, 0xAARRGGBB. */
	public int pixel(int x, int y) {
		synchronized (screen) {
			return screen.bitmap.getPixel(x, y);
		}
	}

	/** Taps "开始游戏" and waits until level 1 has fallen in and waits for taps. */
	public StarGameScreen startGame() {
		tap(320, 440);
		// Waiting for state 1 lets the deal finish before the caller taps cells.
		waitUntil(() -> StarGameScreen.instance.state == 1, 10000);
		return StarGameScreen.instance;
	}

	/** Taps the star at a board row (0 top) and column (0 left). */
	public void tapCell(int row, int col) {
		// Cell centres are 80 px apart: row 2, column 6 is (560, 410), the point that
		// hammerStrikesTheHintedStar reads.
		tap(80 + 80 * col, 250 + 80 * row);
	}

	/** The parentId of the dialog shown (-1 prompt, -2 result, -4 settings, -5 recharge), else 0. */
	public static int dialog() {
		Box box = MenuManager.instance.getBox();
		return box == null ? 0 : box.parentId;
	}

	/** A private field's value, for state the program keeps to itself. */
	public static Object field(Object owner, String name) {
		try {
			// A Class reads a static field of that class; any other object reads an instance field
			// of its exact runtime class.
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String kinds(Tile[][] grid) {
		StringBuilder s = new StringBuilder();
		for (Tile[] row : grid) {
			for (Tile tile : row) {
				// Level 1's first row reads 0022222, so a full 7 by 8 board gives 56 digits and 8
				// slashes.
				s.append(tile == null ? '.' : (char) ('0' + tile.kind));
			}
			s.append('/');
		}
		return s.toString();
	}

	public static UserState player() {
		return GameController.instance.playerData;
	}

	/** How many times the sound effect played since the last call. */
	public static int effectsPlayed() {
		ShadowSoundPool pool = shadowOf((SoundPool) field(SoundManager.getInstance(), "soundPool"));
		int played = pool.getResourcePlaybacks(R.raw.kakaka).size();
		pool.clearPlayed();
		return played;
	}

	/** What the action printed to System.err, the render thread's reports included. */
	public static String errors(Runnable action) {
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// System.err is shared by all threads, so the render thread's prints during the action
		// land here too; finally restores the old stream even if the action throws.
		System.setErr(new PrintStream(errors, true));
		try {
			action.run();
		} finally {
			System.setErr(err);
		}
		return errors.toString();
	}

	public static MediaPlayer music() {
		return (MediaPlayer) Host.field(SoundManager.getInstance(), "musicPlayer");
	}

	/**
	 * Leaves only the given stars on the board, landed, between two frames: {row, col, kind}.
	 */
	public void board(StarGameScreen screen, int[]... stars) {
		// Here screen is the game-board parameter, which hides the Screen field; between still
		// locks the Screen.
		between(() -> {
			for (Tile[] row : screen.grid) {
				java.util.Arrays.fill(row, null);
			}
			for (int[] star : stars) {
				// Tile takes row, column and kind in that order; a later entry for the same cell
				// replaces an earlier one.
				Tile tile = new Tile(star[0], star[1], star[2]);
				tile.animating = false;
				screen.grid[star[0]][star[1]] = tile;
			}
		});
	}

	public void saveScreen(String path) throws java.io.IOException {
		synchronized (screen) {
			// Under the lock the PNG holds one whole frame; try-with-resources closes the file
			// even if compress fails.
			try (FileOutputStream out = new FileOutputStream(path)) {
				screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
