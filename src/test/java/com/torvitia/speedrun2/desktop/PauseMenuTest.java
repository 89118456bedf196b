package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.ScreenUtils;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.screens.BobSettingsScreen;
import com.torvitia.speedrun2.screens.BonusLevelSelectScreen;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.GameScreen.GameState;
import com.torvitia.speedrun2.screens.LevelSelectScreen;
import com.torvitia.speedrun2.screens.OnlineScreen;
import com.torvitia.speedrun2.utils.CustomPreferences;

import org.junit.Test;

/**
 * The pause menu of a running level, and the speed information and the level title
 * that InfoRenderer draws over the level.
 */
public class PauseMenuTest extends GameScreenTest {

	@Test
	public void pauseMenu() throws Exception {
		open(1);
		go();
		key(Input.Keys.RIGHT, true);
		waitFor(() -> bob().getPosition().x > 2, 5);
		key(Input.Keys.RIGHT, false);
		pause();
		Stage buttons = field(field(gs(), "buttonRenderer"), "stage");
		assertNotNull(find(buttons, "menu"));
		assertNotNull(find(buttons, "Physics"));
		for (String name : new String[] {"but_play", "but_replay", "but_checkrank", "but_changeGhost"}) {
			assertTrue(name, control(name).isVisible());
		}
		for (String name : new String[] {"but_pause", "but_left", "but_right", "but_jump"}) {
			assertFalse(name, control(name).isVisible());
		}
		assertNull("level 1 not finished: no next", find(buttons, "next"));
		float paused = onGl(() -> gs().getTimeController().getTotalTime());
		Vector2 at = onGl(() -> new Vector2(bob().getPosition()));
		frames(20);
		screenshot("pause-menu");
		assertEquals(paused, onGl(() -> gs().getTimeController().getTotalTime()), 0f);
		assertEquals(at, onGl(() -> new Vector2(bob().getPosition())));

		// Resume: the clock waits for a control
		click(control("but_play"));
		assertEquals(GameState.STOP, state());
		assertTrue(control("but_right").isVisible());
		frames(20);
		assertEquals(paused, onGl(() -> gs().getTimeController().getTotalTime()), 0f);
		key(Input.Keys.RIGHT, true);
		waitFor(() -> gs().getTimeController().getTotalTime() > paused + 0.2f, 5);
		key(Input.Keys.RIGHT, false);

		// Replay
		pause();
		click(control("but_replay"));
		assertEquals(GameState.STOP, state());
		assertEquals(new Vector2(1, 1), onGl(() -> new Vector2(bob().getPosition())));
		assertEquals(0f, onGl(() -> gs().getTimeController().getTotalTime()), 0f);

		// Physics: the settings, and back to the same level
		pause();
		click(buttons, "Physics");
		waitFor(() -> screen() instanceof BobSettingsScreen, 5);
		click(stage(), "back");
		waitFor(() -> screen() instanceof GameScreen && gs().getLevel() == 1 && gs().gameState == GameState.LOAD, 5);

		// Change ghost: the level rebuilt on its versus panel, with the same ghost
		Ghost ghost = onGl(() -> gs().getWorld().getGhost());
		GameScreen before = gs();
		go();
		pause();
		click(control("but_changeGhost"));
		waitFor(() -> screen() != before && gs().gameState == GameState.LOAD, 5);
		assertEquals(1, gs().getLevel());
		assertSame(ghost, onGl(() -> gs().getWorld().getGhost()));
		assertNotNull(find((Stage) field(field(gs(), "loadingRenderer"), "stage"), "VS"));

		// Next once the level is unlocked
		run(() -> CustomPreferences.put("level_achieved", 1));
		go();
		pause();
		click(field(field(gs(), "buttonRenderer"), "stage"), "next");
		waitFor(() -> screen() instanceof GameScreen && gs().getLevel() == 2, 5);

		// Menu
		go();
		pause();
		click(field(field(gs(), "buttonRenderer"), "stage"), "menu");
		waitFor(() -> screen() instanceof LevelSelectScreen, 5);
	}

	/**
	 * Check rank ends the run with the best time (PREMATURED_END) and saves nothing; with no best
	 * there is no time and no medal.
	 */
	@Test
	public void checkRankEndsTheRunWithTheBestTime() throws Exception {
		run(() -> CustomPreferences.put("score1", 3.5f));
		open(1);
		go();
		key(Input.Keys.RIGHT, true);
		waitFor(() -> bob().getPosition().x > 2, 5);
		key(Input.Keys.RIGHT, false);
		pause();
		click(control("but_checkrank"));
		waitFor(() -> gs().gameState == GameState.END, 5);
		assertNotNull("no ghost to wait for", find(endStage(), "menu"));
		assertEquals("03.50", endLabel("time"));
		assertEquals("HIGH SCORE : 03.50", endLabel("best"));
		Image medal = field(field(gs(), "endDialogRenderer"), "medal");
		assertTrue(medal.isVisible());
		waitShown(endStage(), "1/1");
		assertEquals(3.5f, (float) onGl(() -> CustomPreferences.get("score1", -1f, Float.class)), 0f);
		assertFalse(calls().toString().contains("submitScore"));

		run(() -> CustomPreferences.put("score1", ""));
		click(replayButton());
		waitFor(() -> gs().gameState == GameState.STOP, 5);
		pause();
		click(control("but_checkrank"));
		waitFor(() -> gs().gameState == GameState.END, 5);
		assertEquals("-", endLabel("time"));
		assertFalse(medal.isVisible());
		assertEquals(-1f, (float) onGl(() -> CustomPreferences.get("score1", -1f, Float.class)), 0f);
	}

	/**
	 * Bonus and week levels: menu leaves to their own screen, next follows the bonus progress and
	 * never shows on the level of the week; the title names each kind of level.
	 */
	@Test
	public void menuAndNextFollowTheKindOfLevel() throws Exception {
		run(() -> CustomPreferences.put("level_achieved_bonus", 1001));
		open(1001);
		assertEquals("LEVEL BONUS 1", title());
		go();
		pause();
		Stage buttons = field(field(gs(), "buttonRenderer"), "stage");
		assertNotNull(find(buttons, "next"));
		click(buttons, "menu");
		waitFor(() -> screen() instanceof BonusLevelSelectScreen, 5);

		run(() -> Gdx.files.local("levels/level-10001.json").writeString(Gdx.files.internal("levels/level-1.json").readString(), false));
		open(10001, onGl(() -> new Ghost(10001)));
		assertEquals("Level of the week", title());
		go();
		pause();
		Stage weekButtons = field(field(gs(), "buttonRenderer"), "stage");
		assertNull(find(weekButtons, "next"));
		click(weekButtons, "menu");
		waitFor(() -> screen() instanceof OnlineScreen, 5);
	}

	/**
	 * The speed shown (ten times tiles/s, rounded up) per the "MAX", "XY", "X", "Y"
	 * settings, none when all are off; the level title only in pause.
	 */
	@Test
	public void speedInfoAndLevelTitle() throws Exception {
		String[][] cases = {{"MAX", "70 MAX"}, {"XY", "70 XY"}, {"X", "70 X"}, {"X Y", "70 X\n0 Y"}, {"Y", "0 Y"}, {"", ""}};
		for (String[] c : cases) {
			run(() -> {
				for (String key : new String[] {"MAX", "XY", "X", "Y"}) {
					CustomPreferences.put(key, (" " + c[0] + " ").contains(" " + key + " "));
				}
			});
			open(1);
			go();
			key(Input.Keys.RIGHT, true);
			// Written at the last frame's draw, with the speed this check sees
			waitFor(() -> bob().getVelocity().x == 7, 5);
			assertEquals(c[0], c[1], text(field(field(gs(), "infoRenderer"), "glyphSpeed")));
			key(Input.Keys.RIGHT, false);
		}
		screenshot("speed-none");
		assertEquals("LEVEL 1", title());
		assertEquals(0, titlePixels());
		pause();
		assertTrue(titlePixels() > 20);
		screenshot("pause-title");
	}

	private static void pause() throws Exception {
		click(control("but_pause"));
		assertEquals(GameState.PAUSE, state());
	}

	private static String title() throws Exception {
		return text(field(field(gs(), "infoRenderer"), "glyphLevel"));
	}

	private static String text(GlyphLayout layout) throws Exception {
		return onGl(() -> {
			StringBuilder s = new StringBuilder();
			float y = Float.NaN;
			for (GlyphRun run : layout.runs) {
				if (s.length() > 0 && run.y != y) {
					s.append('\n');
				}
				y = run.y;
				for (int i = 0; i < run.glyphs.size; i++) {
					s.append((char) run.glyphs.get(i).id);
				}
			}
			return s.toString().replaceAll(" +\n", "\n").replaceAll("\n +", "\n");
		});
	}

	/**
	 * Light pixels where InfoRenderer writes the level title (centred, at 0.8 of the height).
	 */
	private static int titlePixels() throws Exception {
		return onGl(() -> {
			game.render();
			int w = Gdx.graphics.getBackBufferWidth(), h = Gdx.graphics.getBackBufferHeight();
			byte[] pixels = ScreenUtils.getFrameBufferPixels(w / 2 - 100, (int) (h * 0.74f), 200, (int) (h * 0.07f), false);
			int lit = 0;
			for (int i = 0; i < pixels.length; i += 4) {
				if ((pixels[i] & 0xff) > 150 && (pixels[i + 1] & 0xff) > 150 && (pixels[i + 2] & 0xff) > 150) {
					lit++;
				}
			}
			return lit;
		});
	}
}
