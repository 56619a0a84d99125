/*
 * Replays a ';'-separated script against the game in Host and records what each step left behind.
 * Each step goes to a Host call, the controller or the dialog showing. The screen is then saved
 * under the step's number, and a status line is read from Robolectric's shadows; this step's
 * toasts are found from the list size noted before it.
 */
package com.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.game.engine.GameController;
import com.star.board.StarGameScreen;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start: launches the game in its host and replays the steps given in -Dplay, separated by
 * ';': "tap X Y" (screen pixels), "swipe X1 Y1 X2 Y2", "back", "wait S" (seconds), "pause",
 * "resume", "ok" and "cancel" (the buttons of the dialog showing), "relaunch". After each step the
 * screen goes to target/play/NN.png (00 is the launch) and a line tells what the device shows or
 * plays outside the surface; at the end the player's data and the board are printed. Not part of
 * the test run: mvn test -Dtest=Play -Dplay="...".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.CONFIG, shadows = Host.Surface.class)
public class Play {

	@Test
	public void play() throws Exception {
		// Earlier pictures are removed so that a shorter script leaves no stale numbered files
		// behind.
		File pictures = new File("target/play");
		pictures.mkdirs();
		for (File old : pictures.listFiles()) {
			old.delete();
		}
		Host host = Host.launch();
		host.saveScreen("target/play/00.png");
		// Without the property, the script is one empty piece, so only the launch picture is
		// taken.
		String[] steps = System.getProperty("play", "").split(";");
		int n = 0;
		for (String step : steps) {
			String[] word = step.trim().split("\\s+");
			// Blank pieces, as from ';;' or a piece of only spaces, are skipped before n counts
			// them, so picture numbers match the printed step numbers.
			if (word[0].isEmpty()) {
				continue;
			}
			n++;
			// printed first, as "ok" ends the process
			System.out.println(String.format("step %02d: %s", n, step.trim()));
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			// Toasts from index toastsBefore on are the ones this step showed, read once the step
			// is done.
			int toastsBefore = toasts.size();
			switch (word[0]) {
			case "tap":
				host.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "swipe":
				host.swipe(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]),
						Integer.parseInt(word[4]));
				break;
			case "pause":
				// Pause and resume go straight to the controller rather than through the activity,
				// and settle afterwards like ok, cancel and wait.
				host.controller.pause();
				host.settle();
				break;
			case "resume":
				host.controller.resume();
				host.settle();
				break;
			case "ok":
			case "cancel":
				AlertDialog dialog = showingDialog();
				// A script that answers a dialog that is not showing stops the run here.
				if (dialog == null) {
					throw new IllegalStateException("no dialog showing: " + step);
				}
				dialog.getButton(word[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE).performClick();
				host.settle();
				break;
			case "back":
				host.back();
				break;
			case "wait":
				// Seconds may be fractional: wait 0.5 sleeps 500 ms of real time.
				Thread.sleep((long) (Double.parseDouble(word[1]) * 1000));
				host.settle();
				break;
			case "relaunch":
				host.relaunch();
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			// Step 3, for example, goes to target/play/03.png.
			host.saveScreen(String.format("target/play/%02d.png", n));
			StringBuilder shown = new StringBuilder();
			for (Toast toast : toasts.subList(toastsBefore, toasts.size())) {
				shown.append(" \"").append(Host.field(Shadow.extract(toast), "text")).append('"');
			}
			AlertDialog dialog = showingDialog();
			System.out.println(String.format("  music %s, wake lock %s, toast%s, dialog %s",
					Host.music().isPlaying() ? "playing" : "stopped",
					ShadowPowerManager.getLatestWakeLock().isHeld() ? "held" : "released",
					shown.length() == 0 ? " none" : shown,
					dialog != null ? "\"" + shadowOf(dialog).getMessage() + "\"" : "none"));
		}
		System.out.println(GameController.instance.playerData);
		StarGameScreen screen = StarGameScreen.instance;
		// The board is printed only if a game screen exists, one row per line, since kinds ends
		// each row with '/'.
		if (screen != null) {
			System.out.print(Host.kinds(screen.grid).replace('/', '\n'));
		}
		host.close();
	}

	/** The AlertDialog showing (the exit prompt), or null. */
	private static AlertDialog showingDialog() {
		// The latest dialog may already be dismissed, so only one still showing counts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}
