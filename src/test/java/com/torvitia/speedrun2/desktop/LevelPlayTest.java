package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.models.Bob.State;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.GameScreen.GameState;
import com.torvitia.speedrun2.screens.LevelSelectScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.CustomPreferences;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A level played: the versus panel, the controls, the clock, the finish and what a new best
 * saves; then the rules of the level's model and controllers.
 */
public class LevelPlayTest extends GameScreenTest {

	@Test
	public void playLevelOneThenRaceTheOwnGhost() throws Exception {
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.LEVEL_SELECT));
		click(onGl(() -> levelButton(stage().getRoot(), "1")));
		waitFor(() -> screen() instanceof GameScreen, 5);
		Stage panel = field(field(gs(), "loadingRenderer"), "stage");
		assertNotNull(find(panel, "level 1"));
		assertNotNull(find(panel, "VS"));
		screenshot("play-versus");
		go();

		// The on-screen controls: the first touch starts the clock
		touch(control("but_right"), true);
		waitFor(() -> gs().gameState == GameState.RUN && bob().getPosition().x > 2, 5);
		touch(control("but_right"), false);
		waitFor(() -> bob().getVelocity().x == 0, 5);
		float stopped = onGl(() -> bob().getPosition().x);
		touch(control("but_left"), true);
		waitFor(() -> bob().isFacingLeft() && bob().getPosition().x < stopped - 0.3f, 5);
		touch(control("but_left"), false);
		touch(control("but_jump"), true);
		waitFor(() -> bob().getPosition().y > 1.5f, 5);
		touch(control("but_jump"), false);
		// The arrow keys
		key(Input.Keys.RIGHT, true);
		waitFor(() -> !bob().isFacingLeft() && bob().getPosition().x > stopped + 0.5f, 5);
		key(Input.Keys.UP, true);
		waitFor(() -> bob().getState() == State.JUMPING && bob().getPosition().y > 1.5f, 5);
		key(Input.Keys.UP, false);
		key(Input.Keys.RIGHT, false);
		screenshot("play-running");
		assertTrue(onGl(() -> gs().getTimeController().getTotalTime()) > 0.5f);
		// R puts the run back to its start
		key(Input.Keys.R, true);
		key(Input.Keys.R, false);
		waitFor(() -> gs().gameState == GameState.STOP, 5);
		assertEquals(new Vector2(1, 1), onGl(() -> new Vector2(bob().getPosition())));
		assertEquals(0f, onGl(() -> gs().getTimeController().getTotalTime()), 0f);

		// A run onto the speed plates to the finish
		finishRun(2.3f);
		float time = onGl(() -> gs().getTimeController().getTotalTime());
		assertTrue("an author time run: " + time, time < 2.9f);
		waitShown(endStage(), "menu");
		screenshot("play-end");
		assertEquals("level 1", endLabel("level"));
		assertEquals(String.format(Locale.ROOT, "0%.2f", Math.floor(time * 100) / 100), endLabel("time"));
		assertEquals("NEW HIGH SCORE", endLabel("best"));
		assertEquals("author", medal());
		waitShown(endStage(), "1/1");
		// Saved: the best, the progress, the own ghost, the scores sent
		assertEquals(time, (float) onGl(() -> CustomPreferences.get("score1", -1f, Float.class)), 0f);
		assertEquals(1, (int) onGl(() -> CustomPreferences.get("level_achieved", 0, Integer.class)));
		Ghost own = onGl(() -> GhostLoaderJson.LoadGhost(1, "user/", false));
		assertEquals(time, own.totalTime, 0f);
		assertTrue(own.arrayTime.size() > 100);
		assertTrue(calls().contains("submitScore 1 " + (long) (time * 1000)));
		float total = 0;
		for (int i = 1; i <= 40; i++) {
			total += i == 1 ? time : 300f;
		}
		long global = (long) (100 * total);
		waitFor(() -> boardScore("global") == global, 5);
		assertFalse(calls().toString().contains("unlockAchievement"));
		assertFalse("no ad after a level's first finish", calls().contains("showAd"));

		// Replay: the next run races the own ghost
		click(replayButton());
		waitFor(() -> gs().gameState == GameState.STOP, 5);
		Ghost ghost = onGl(() -> gs().getWorld().getGhost());
		assertEquals(time, ghost.totalTime, 0f);
		assertEquals("DesktopPlayer", ghost.playerId);
		key(Input.Keys.RIGHT, true);
		waitFor(() -> ghost.getPosition().x > 3, 5);
		finishRun(2.3f);
		waitShown(endStage(), "next");
		click(endStage(), "next");
		waitFor(() -> screen() instanceof GameScreen && gs().getLevel() == 2, 5);
	}

	/**
	 * "Jump" and "Gravity" (1..10, 10 full strength) scale the take-off speed and the gravity.
	 */
	@Test
	public void jumpHeightFollowsJumpAndGravityPreferences() throws Exception {
		// 9.5 up against 20 down, stepped at 1/60 s: 2.18 (2.26 in the continuous limit)
		assertEquals(2.18f, apex(10, 10), 0.05f);
		// Jump 1: 55 % of the take-off speed, 30 % of the height
		assertEquals(0.64f, apex(1, 10), 0.05f);
		// Gravity 1: 55 % of the gravity, 1 / 0.55 of the height
		assertEquals(4.02f, apex(10, 1), 0.05f);
	}

	/**
	 * On the shared layout: the level's left edge, the step's side as a wall, the speed plates'
	 * top (a quarter high) carrying Bob and driving him past the running cap, a plate's side.
	 */
	@Test
	public void collisionsAndSpeedPlatesOnTheLevel() throws Exception {
		open(1);
		go();
		key(Input.Keys.LEFT, true);
		waitFor(() -> gs().gameState == GameState.RUN && bob().getPosition().x == 0, 5);
		assertEquals(0f, onGl(() -> bob().getVelocity().x), 0f);
		key(Input.Keys.LEFT, false);

		key(Input.Keys.RIGHT, true);
		waitFor(() -> bob().getPosition().x > 6 && bob().getVelocity().x == 0, 5);
		assertEquals(7 - 0.45f - 0.001f, onGl(() -> bob().getPosition().x), 1e-4f);
		assertEquals(1f, onGl(() -> bob().getPosition().y), 0f);
		key(Input.Keys.RIGHT, false);

		key(Input.Keys.R, true);
		key(Input.Keys.R, false);
		waitFor(() -> gs().gameState == GameState.STOP, 5);
		key(Input.Keys.RIGHT, true);
		waitFor(() -> bob().getPosition().x >= 2.3f, 5);
		// Running keeps to 7 tiles/s, a plate drives Bob to 11
		assertEquals(7f, onGl(() -> gs().getController().getMaxVel()), 0f);
		key(Input.Keys.UP, true);
		waitFor(() -> bob().getState() == State.JUMPING, 5);
		key(Input.Keys.UP, false);
		waitFor(() -> bob().getState() == State.WALKING && bob().getPosition().y == 1.25f, 5);
		waitFor(() -> gs().getController().getMaxVel() == 11f, 5);
		key(Input.Keys.RIGHT, false);
		waitFor(() -> bob().getPosition().x > 10 && bob().getVelocity().x == 0 && bob().getPosition().y == 1, 5);

		key(Input.Keys.LEFT, true);
		waitFor(() -> bob().isFacingLeft() && bob().getVelocity().x == 0, 5);
		assertEquals(10f, onGl(() -> bob().getPosition().x), 0f);
		assertEquals(1f, onGl(() -> bob().getPosition().y), 0f);
		key(Input.Keys.LEFT, false);
	}

	/**
	 * What the shared layout lacks, on a small level of the week loaded by the game's loader: a
	 * plate driving left (Bob lands on it and no control is held), a wall met going left, a
	 * ceiling over a jump, a hole (falling off puts the run back to its start), and a ghost with
	 * no samples waiting on the spawn.
	 */
	@Test
	public void leftPlateWallCeilingAndHoleOnASmallLevel() throws Exception {
		// Rows from the top: spawn over a left plate, a ceiling block, a wall, a floor with a hole
		int w = 14, h = 6;
		int[] data = new int[w * h];
		for (int col = 0; col < 10; col++) {
			data[(h - 1) * w + col] = 1;
		}
		data[(h - 2) * w + 1] = 2;
		data[(h - 3) * w + 2] = 2;
		data[(h - 3) * w + 6] = 3;
		data[(h - 4) * w + 6] = 4;
		String level = ("{'width':" + w + ",'height':" + h + ",'tilesets':[{'name':'blocks','firstgid':1,"
				+ "'tilewidth':64,'tileheight':64,'tiles':{'0':{'image':'block-50.png'},'1':{'image':'block-60.png'},"
				+ "'2':{'image':'block-09.png'}}},{'name':'begin','firstgid':4},"
				+ "{'name':'end','firstgid':5,'tiles':{'0':{'image':'finish.png'}}}],'layers':[{'data':"
				+ Arrays.toString(data) + "}]}").replace('\'', '"');
		run(() -> Gdx.files.local("levels/level-10001.json").writeString(level, false));
		Ghost empty = onGl(() -> new Ghost(10001));
		open(10001, empty);
		go();

		key(Input.Keys.SPACE, true);
		key(Input.Keys.SPACE, false);
		float[] minVel = {0};
		waitFor(() -> {
			minVel[0] = Math.min(minVel[0], bob().getVelocity().x);
			return gs().gameState == GameState.RUN && bob().getPosition().y == 1 && bob().getVelocity().x == 0;
		}, 5);
		assertTrue(minVel[0] < -5);
		assertTrue(onGl(() -> bob().getPosition().x) < 6 - 0.45f);
		assertEquals(new Vector2(6, 3), onGl(() -> new Vector2(empty.getPosition())));

		key(Input.Keys.LEFT, true);
		waitFor(() -> bob().isFacingLeft() && bob().getVelocity().x == 0, 5);
		key(Input.Keys.LEFT, false);
		assertEquals(2f, onGl(() -> bob().getPosition().x), 0f);

		key(Input.Keys.UP, true);
		waitFor(() -> bob().getState() == State.JUMPING, 5);
		key(Input.Keys.UP, false);
		float[] top = {0};
		waitFor(() -> {
			top[0] = Math.max(top[0], bob().getPosition().y);
			return bob().getState() != State.JUMPING;
		}, 5);
		assertEquals(2 - 0.45f - 0.001f, top[0], 1e-4f);
		assertEquals(1f, onGl(() -> bob().getPosition().y), 0f);

		key(Input.Keys.RIGHT, true);
		waitFor(() -> gs().gameState == GameState.STOP, 5);
		key(Input.Keys.RIGHT, false);
		assertEquals(new Vector2(6, 3), onGl(() -> new Vector2(bob().getPosition())));
		assertEquals(0f, onGl(() -> gs().getTimeController().getTotalTime()), 0f);
	}

	/**
	 * GameScreen.testEnd: a stored 0 counts as no best, a slower run keeps the best and saves
	 * nothing, a faster one replaces it without lowering the progress; the achievements follow the
	 * worlds completed.
	 */
	@Test
	public void bestTimeRules() throws Exception {
		run(() -> {
			CustomPreferences.put("score10", 0f);
			CustomPreferences.put("level_achieved", 9);
		});
		open(10);
		go();
		finishRun(2.3f);
		float first = onGl(() -> gs().getTimeController().getTotalTime());
		waitShown(endStage(), "menu");
		assertEquals("NEW HIGH SCORE", endLabel("best"));
		assertEquals(first, (float) onGl(() -> CustomPreferences.get("score10", -1f, Float.class)), 0f);
		assertEquals(10, (int) onGl(() -> CustomPreferences.get("level_achieved", 0, Integer.class)));
		assertTrue(calls().contains("submitScore 10 " + (long) (first * 1000)));
		assertTrue(calls().contains("unlockAchievement achievement_world_1"));
		assertFalse(calls().contains("unlockAchievement achievement_world_2"));
		String ghost = onGl(() -> Gdx.files.local("ghost/user/ghost10.json").readString());

		// Slower than a stored 1 s
		run(() -> {
			CustomPreferences.put("score10", 1f);
			services.calls.clear();
		});
		click(replayButton());
		waitFor(() -> gs().gameState == GameState.STOP, 5);
		finishRun(2.3f);
		assertNotNull("no ghost to wait for", find(endStage(), "menu"));
		assertEquals("HIGH SCORE : 01.00", endLabel("best"));
		assertEquals(1f, (float) onGl(() -> CustomPreferences.get("score10", -1f, Float.class)), 0f);
		assertEquals(ghost, onGl(() -> Gdx.files.local("ghost/user/ghost10.json").readString()));
		assertFalse(calls().toString().contains("submitScore"));
		assertTrue(calls().contains("showAd"));
		waitShown(endStage(), "1/1");

		// Faster than a stored 100 s, with the progress already past this level
		run(() -> {
			CustomPreferences.put("score10", 100f);
			CustomPreferences.put("level_achieved", 25);
		});
		click(replayButton());
		waitFor(() -> gs().gameState == GameState.STOP, 5);
		finishRun(2.3f);
		float third = onGl(() -> gs().getTimeController().getTotalTime());
		waitShown(endStage(), "menu");
		assertEquals("NEW HIGH SCORE", endLabel("best"));
		assertEquals(third, (float) onGl(() -> CustomPreferences.get("score10", -1f, Float.class)), 0f);
		assertEquals(25, (int) onGl(() -> CustomPreferences.get("level_achieved", 0, Integer.class)));
		assertTrue(calls().contains("unlockAchievement achievement_world_2"));
		assertFalse(calls().contains("unlockAchievement achievement_world_3"));
		click(endStage(), "menu");
		waitFor(() -> screen() instanceof LevelSelectScreen, 5);
	}

	/**
	 * A new best on a bonus level sends the bonus levels' total, not the campaign's, to their board.
	 */
	@Test
	public void bonusBestSendsTheBonusTotal() throws Exception {
		run(() -> CustomPreferences.put("score1", 10f));
		open(1001);
		go();
		finishRun(2.3f);
		float time = onGl(() -> gs().getTimeController().getTotalTime());
		float total = 0;
		for (int i = 1; i <= 40; i++) {
			total += i == 1 ? time : 300f;
		}
		long bonus = (long) (100 * total);
		waitFor(() -> boardScore("global_bonus") == bonus, 5);
	}

	/**
	 * A medal ghost's sparse recording is replayed by interpolation on the run's clock, and the
	 * ghost stays on its last sample; a chosen ghost faces the way it moves and keeps its last
	 * state when its state list is shorter.
	 */
	@Test
	public void ghostReplay() throws Exception {
		run(() -> CustomPreferences.put("prefered_ghost_path", "gold/"));
		open(1);
		Ghost gold = onGl(() -> gs().getWorld().getGhost());
		assertEquals("Gold", gold.playerName);
		go();
		key(Input.Keys.SPACE, true);
		key(Input.Keys.SPACE, false);
		boolean[] between = {false};
		waitFor(() -> {
			float t = gs().getTimeController().getTotalTime();
			Vector2 p = gold.getPosition();
			if (t > 0 && t < 3.2f) {
				assertEquals(lerp(gold.arrayTime, gold.arrayX, t), p.x, 1e-4f);
				assertEquals(lerp(gold.arrayTime, gold.arrayY, t), p.y, 1e-4f);
				assertEquals(gold.arrayState.get(sample(gold.arrayTime, t)), gold.getState());
				between[0] |= t > 2.2f && t < 2.8f && p.x > 13.6f && p.x < 19.6f;
			}
			return t > 3.6f;
		}, 10);
		assertTrue("a position between the samples at 2 s and 3 s", between[0]);
		assertEquals(new Vector2(21, 1), onGl(() -> new Vector2(gold.getPosition())));
		assertEquals(State.WALKING, gold.getState());

		Ghost zigzag = onGl(() -> {
			Ghost g = new Ghost(1);
			g.playerName = "Zigzag";
			g.arrayTime.addAll(Arrays.asList(0f, 1f, 2f));
			g.arrayX.addAll(Arrays.asList(5f, 3f, 3.5f));
			g.arrayY.addAll(Arrays.asList(1f, 2f, 1f));
			g.arrayVeloY.addAll(Arrays.asList(0f, 4f, -2f));
			g.arrayState.add(State.JUMPING);
			return g;
		});
		open(1, null, zigzag);
		assertNotNull(find((Stage) field(field(gs(), "loadingRenderer"), "stage"), "Zigzag"));
		go();
		key(Input.Keys.SPACE, true);
		key(Input.Keys.SPACE, false);
		boolean[] seen = {false, false};
		waitFor(() -> {
			float t = gs().getTimeController().getTotalTime();
			if (t > 0.1f && t < 0.9f) {
				assertTrue(zigzag.isFacingLeft());
				assertEquals(0f, zigzag.getVelocity().y, 0f);
				seen[0] = true;
			} else if (t > 1.1f && t < 1.9f) {
				assertFalse(zigzag.isFacingLeft());
				assertEquals(4f, zigzag.getVelocity().y, 0f);
				seen[1] = true;
			}
			assertEquals(State.JUMPING, zigzag.getState());
			return t > 2.3f;
		}, 10);
		assertTrue(seen[0] && seen[1]);
		assertEquals(new Vector2(3.5f, 1), onGl(() -> new Vector2(zigzag.getPosition())));
	}

	/**
	 * The last sample at or before t.
	 */
	private static int sample(List<Float> times, float t) {
		int i = 0;
		while (i < times.size() - 1 && times.get(i + 1) <= t) {
			i++;
		}
		return i;
	}

	private static float lerp(List<Float> times, List<Float> values, float t) {
		int i = Math.min(sample(times, t), times.size() - 2);
		float alpha = (t - times.get(i)) / (times.get(i + 1) - times.get(i));
		return values.get(i) + (values.get(i + 1) - values.get(i)) * Math.min(alpha, 1);
	}

	/**
	 * Bob's highest point above the floor in a jump from standing, with these preferences.
	 */
	private static float apex(int jump, int gravity) throws Exception {
		run(() -> {
			CustomPreferences.put("Jump", jump);
			CustomPreferences.put("Gravity", gravity);
		});
		open(1);
		go();
		key(Input.Keys.UP, true);
		waitFor(() -> bob().getState() == State.JUMPING, 5);
		key(Input.Keys.UP, false);
		float[] top = {0};
		waitFor(() -> {
			top[0] = Math.max(top[0], bob().getPosition().y);
			return bob().getState() != State.JUMPING;
		}, 5);
		return top[0] - 1;
	}

	private static long boardScore(String board) {
		long[] score = {-1};
		SpeedRun2Game.connectionHandler.getPlayerScore(board, new LeaderboardOptions(),
				new ServiceCallback<LeaderboardEntry>() {
					@Override
					public void onSuccess(LeaderboardEntry result, ServiceResponse response) {
						score[0] = result.getScore();
					}

					@Override
					public void onFailure(ServiceResponse response) {
					}
				});
		return score[0];
	}

	private static String medal() throws Exception {
		Image medal = field(field(gs(), "endDialogRenderer"), "medal");
		return onGl(() -> ((AtlasRegion) ((TextureRegionDrawable) medal.getDrawable()).getRegion()).name);
	}

	/**
	 * The button whose text is exactly the given one (a level select's level button).
	 */
	private static Actor levelButton(Actor actor, String text) {
		if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = levelButton(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
