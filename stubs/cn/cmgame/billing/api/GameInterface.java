/*
 * Stand-in for the billing SDK's GameInterface (cn.cmgame.billing.api), which is not rebuilt
 * here: only the calls the game makes. It starts nothing, leaves music on, shows a plain exit
 * dialog and answers every payment as unpaid, unless a test's own call says otherwise.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GameInterface {

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface IPayCallback {
		void onResult(int resultCode, String resultMessage, Object extra);
	}

	/** 1 paid, 2 unpaid. */
	private static int payResult = 2;

	private GameInterface() {
	}

	/** For tests only: makes the following payments answer paid (true) or unpaid (false). */
	public static void answerPaid(boolean paid) {
		payResult = paid ? 1 : 2;
	}

	public static void initializeApp(Activity activity) {
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("确定", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("取消", (dialog, which) -> callback.onCancelExit()).show();
	}

	/** Answers on the main thread, as the callback may show a Toast. */
	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, final IPayCallback callback) {
		final int result = payResult;
		new Handler(Looper.getMainLooper()).post(
				() -> callback.onResult(result, result == 1 ? "paid " + billingIndex : "unpaid", null));
	}
}
