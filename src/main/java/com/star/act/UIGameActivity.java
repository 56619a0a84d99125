/*
 * Runs the game as a fullscreen portrait activity that shows a GameSurfaceView laid out for a
 * 640x960 design size. onCreate sets the static instance and preferences, starts a one-time
 * background table load, prepares the progress dialog and wake lock, and initializes the billing
 * SDK. The wake lock and the music follow onResume and onPause. The back key acts according to
 * backKeyMode, and onDestroy saves the board while a screen is active.
 */
package com.star.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

import com.game.engine.GameController;
import com.game.engine.GameSurfaceView;
import com.game.engine.ScreenSize;
import com.game.resource.GameUtils;
import com.star.board.StarGameScreen;

import java.io.File;
import java.io.InputStream;

public class UIGameActivity extends Activity {
	private GameSurfaceView view;
	public static UIGameActivity instance = null;
	public static SharedPreferences share;
	private ProgressDialog mProgressDialog;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	// message 1 opens the exit dialog
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog();
			}
			super.handleMessage(msg);
		}
	};

	public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * Starts at 0, so the back key does nothing until this is set to 1 or -1.
	 */
	public static int backKeyMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the ProgressDialog below, which takes instance as its context.
		instance = this;

		share = this.getSharedPreferences("star", Context.MODE_PRIVATE);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The flag is written only after InitDB finishes loading, so a first load that is
		// interrupted runs again on the next launch.
		if (!share.getBoolean("init", false)) {
			new InitDB().execute("");

		}
		mProgressDialog = new ProgressDialog(UIGameActivity.instance);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ScreenSize.designWidth = 640;
		ScreenSize.designHeight = 960;
		// The wake lock is created only here, and onResume and onPause use it without a null
		// check, so it must exist before the first resume.
		if (this.view == null) {
			powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
			wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
			view = new GameSurfaceView(this);
			setContentView(view);
		}
		initSDK();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameController.instance.menuManager.clear();
		GameController.instance.menuManager.release();

		// A state of -1 skips the save; any other state encodes the grid into playerData and
		// writes it out.
		if (StarGameScreen.getInstance() != null && StarGameScreen.getInstance().state != -1) {

			GameController.instance.playerData.encodeBoard(StarGameScreen.getInstance().grid);
			GameUtils.savePlayerData(GameController.instance.playerData);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event acts, so holding the key does not repeat. With backKeyMode 1 the
		// exit dialog opens. With -1 the board is saved and menu -3 shown. Other values do nothing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {// 点击返回键退出游戏
			if (backKeyMode == 1) {
				dialog();
			} else if (backKeyMode == -1) {
				if (GameController.instance.menuManager.getBox() != null) {
					GameController.instance.menuManager.clearBox();
				}
				StarGameScreen.getInstance().progress.encodeBoard(StarGameScreen.getInstance().grid);
				GameUtils.savePlayerData(StarGameScreen.getInstance().progress);
				GameController.instance.showMenu(-3);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 退出对话框
	 */
	public void dialog() {
		// Confirming finishes this activity and then ends the process; cancelling returns to the
		// game with nothing changed.
		GameInterface.exit(UIGameActivity.this, new GameInterface.GameExitCallback() {

			@Override
			public void onConfirmExit() { // 用户选择不需要继续游戏
				UIGameActivity.instance.finish();
				System.exit(0);
			}

			@Override
			public void onCancelExit() { // 用户选择继续游戏
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the acquire in onResume; a reference-counted wake lock needs one release for
		// each acquire.
		wakeLock.release();
		if (GameController.instance != null) {
			if (GameController.instance.soundManager != null) {
				GameController.instance.soundManager.pauseMusic();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();

		if (GameController.instance != null) {
			if (GameController.instance.soundManager != null) {
				GameController.instance.soundManager.resumeMusic();
			}
		}
	}

	/**
	 * Builds the dialog only if it is missing and shows it only if it is hidden, so repeated calls
	 * still show a single dialog.
	 */
	private void showProgressDialog() {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(UIGameActivity.instance);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Strips two leading characters when the path contains '@' and one otherwise, then opens the
	 * rest from assets, so "@/num/1.png" and "/num/1.png" both open "num/1.png". Returns null if
	 * opening fails, and the caller must close the stream.
	 */
	public InputStream getInputStream(String path) {
		InputStream ins = null;
		if (path.contains("@")) {
			path = path.substring(2);
			try {
				ins = this.getResources().getAssets().open(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			path = path.substring(1);
			try {
				ins = this.getResources().getAssets().open(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ins;
	}

	private void initSDK() {
		GameInterface.initializeApp(this);
	}

	/**
	 * Loads the star table off the UI thread and then commits the init flag; commit writes
	 * synchronously, which is acceptable on this worker thread.
	 */
	class InitDB extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			GameUtils.loadStarTable(UIGameActivity.this);
			share.edit().putBoolean("init", true).commit();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Deletes iapSplash.dat from the app files directory when it exists.
	 */
	private void remove() {
		File file2 = new File(this.getFilesDir(), "iapSplash.dat");
		if (file2.exists())
			file2.delete();
	}
}
