package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.GameScreen.GameState;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.CustomPreferences;

import org.junit.Before;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays levels on the game screen as a player does: the versus panel's play button, the
 * on-screen controls and the arrow keys, waiting on what the run shows.
 */
public abstract class GameScreenTest extends DesktopGameTest {

	/**
	 * Progress, scores, settings and own ghosts of the levels these tests play, back to a new
	 * player's (an empty string reads as no value).
	 */
	@Before
	public void newPlayer() throws Exception {
		run(() -> {
			for (String key : new String[] {"level_achieved", "level_achieved_bonus", "prefered_ghost_path", "Jump",
					"Gravity", "score1", "score2", "score10", "score1001", "score10001"}) {
				CustomPreferences.put(key, "");
			}
			CustomPreferences.put("MAX", true);
			CustomPreferences.put("XY", false);
			CustomPreferences.put("X", false);
			CustomPreferences.put("Y", false);
			new File("ghost/user/ghost1.json").delete();
			new File("ghost/user/ghost10.json").delete();
			services.premium = false;
			services.calls.clear();
		});
	}

	/**
	 * The services' calls so far, read on the render thread that adds them.
	 */
	protected static List<String> calls() throws Exception {
		return onGl(() -> new ArrayList<String>(services.calls));
	}

	protected static GameScreen gs() {
		return (GameScreen) screen();
	}

	protected static Bob bob() {
		return gs().getWorld().getBob();
	}

	protected static GameState state() throws Exception {
		return onGl(() -> gs().gameState);
	}

	/**
	 * Opens the game screen as ScreenManager.showScreen(GAME, params) does; it shows the versus
	 * panel.
	 */
	protected static void open(Object... params) throws Exception {
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.GAME, params));
		frames(3);
	}

	/**
	 * Clicks the versus panel's play button; the run then waits for a control.
	 */
	protected static void go() throws Exception {
		TextButton play = field(field(field(gs(), "loadingRenderer"), "loadingDialog"), "tb");
		click(play);
		waitFor(() -> gs().gameState == GameState.STOP, 5);
	}

	/**
	 * A control of the running level, by its ButtonRenderer field name (but_left, but_pause...).
	 */
	protected static TextButton control(String name) throws Exception {
		return field(field(gs(), "buttonRenderer"), name);
	}

	protected static Stage endStage() throws Exception {
		return field(field(gs(), "endDialogRenderer"), "stage");
	}

	protected static String endLabel(String name) throws Exception {
		Label label = field(field(gs(), "endDialogRenderer"), name);
		return onGl(() -> label.getText().toString());
	}

	/**
	 * The end dialog's replay button (the first of its buttons, an icon without text).
	 */
	protected static Actor replayButton() throws Exception {
		Dialog dialog = field(field(gs(), "endDialogRenderer"), "dialog");
		return onGl(() -> dialog.getButtonTable().getChildren().first());
	}

	/**
	 * Holds right, jumps once Bob passes x (2.3 lands on the speed plates), and waits for the end.
	 */
	protected static void finishRun(float jumpAt) throws Exception {
		key(Input.Keys.RIGHT, true);
		waitFor(() -> bob().getPosition().x >= jumpAt, 10);
		key(Input.Keys.UP, true);
		waitFor(() -> bob().getState() == Bob.State.JUMPING, 5);
		key(Input.Keys.UP, false);
		waitFor(() -> gs().gameState == GameState.END, 10);
		key(Input.Keys.RIGHT, false);
		assertTrue(onGl(() -> gs().getTimeController().getTotalTime() > 0));
	}

	/**
	 * Waits, frame by frame, until the stage shows an actor with the text.
	 */
	protected static void waitShown(Stage stage, String text) throws Exception {
		long until = System.currentTimeMillis() + 5000;
		while (find(stage, text) == null) {
			assertTrue("never shown: " + text, System.currentTimeMillis() < until);
			frames(1);
		}
	}
}
