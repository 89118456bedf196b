/*
 * Walks the main menu through the desktop game: each button leads to its screen, and service
 * buttons are recorded as calls on the shared TestServices. Restore pulls scores, progress and
 * ghosts back from the test boards, stats totals stored times and online points, and the about
 * links call the services. Some tests swap SpeedRun2Game.googleServices for a signed-out
 * TestServices and restore the shared one in finally, so later steps and tests see it again.
 */
package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.screens.AboutScreed;
import com.torvitia.speedrun2.screens.BillingScreen;
import com.torvitia.speedrun2.screens.BobColorScreen;
import com.torvitia.speedrun2.screens.BobSettingsScreen;
import com.torvitia.speedrun2.screens.BonusLevelSelectScreen;
import com.torvitia.speedrun2.screens.LevelSelectScreen;
import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.OnlineScreen;
import com.torvitia.speedrun2.screens.StatsScreen;
import com.torvitia.speedrun2.utils.CustomPreferences;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The main menu and what only it reaches (stats, about, restore).
 */
public class MenuScreensTest extends DesktopGameTest {

	@Test
	public void menuReachesEveryScreenAndService() throws Exception {
		// Without premium, the bonus button leads to billing. The menu is shown again before each
		// button, so every go starts from it.
		services.premium = false;
		Object[][] buttons = { { "campaign", LevelSelectScreen.class }, { "bonus", BillingScreen.class },
				{ "online", OnlineScreen.class }, { "colours", BobColorScreen.class },
				{ "physics", BobSettingsScreen.class }, { "stats", StatsScreen.class }, { "about", AboutScreed.class } };
		for (Object[] b : buttons) {
			menu();
			go((String) b[0], (Class<?>) b[1]);
		}
		// Physics and the bonus levels' billing screen come back to the menu.
		menu();
		go("physics", BobSettingsScreen.class);
		go("back", MainMenuScreen.class);
		go("bonus", BillingScreen.class);
		go("back", MainMenuScreen.class);
		// With premium, the same button opens the bonus level select. Premium is switched off
		// again afterwards.
		services.premium = true;
		menu();
		go("bonus", BonusLevelSelectScreen.class);
		services.premium = false;

		menu();
		// Calls are cleared first, so only the three clicks below are compared, in click order.
		services.calls.clear();
		click(stage(), "achievements");
		click(stage(), "rate");
		click(stage(), "sign out");
		assertEquals(Arrays.asList("showAchievements", "rateGame", "signOut"), services.calls);
		TestServices signedOut = signedOut();
		// With signed-out services the menu offers sign in. One frame is drawn so the menu picks
		// up the change before the click.
		SpeedRun2Game.googleServices = signedOut;
		try {
			frames(1);
			click(stage(), "sign in");
			assertEquals(Arrays.asList("signIn"), signedOut.calls);
		} finally {
			SpeedRun2Game.googleServices = services;
		}
		screenshot("menu");
	}

	@Test
	public void restoreBringsBackScoresProgressAndGhosts() throws Exception {
		// Starting without stored scores means every score read afterwards came from the boards.
		freshProfile();
		// The game's own player (DesktopGoogleServices) left scores and ghosts on the boards.
		Ghost ghost = onGl(() -> new Ghost(3));
		ghost.add(0.5f, new Vector2(1.5f, 2f), 0f, Bob.State.WALKING);
		ghost.totalTime = 12.34f;
		ghost.playerId = "DesktopPlayer";
		// 1234 hundredths and the ghost's totalTime both give 12.34 s. The level1002 score of 2500
		// hundredths gives 25 s.
		postScore("level3", "DesktopPlayer", 1234, ghost);
		postScore("level1002", "DesktopPlayer", 2500, onGl(() -> new Ghost(1002)));
		endSession();

		// A player signed out of Google, with no identity saved, can't reach the boards.
		SpeedRun2Game.googleServices = signedOut();
		try {
			Stage menu = menu();
			click(menu, "restore");
			waitFor(() -> shows(menu, "Restore failed"), 5);
		} finally {
			SpeedRun2Game.googleServices = services;
		}
		// The failed restore must write nothing, so score3 still reads the default -1.
		assertEquals(-1f, CustomPreferences.get("score3", -1f, Float.class), 0);

		Stage menu = menu();
		click(menu, "restore");
		waitFor(() -> shows(menu, "Scores and ghosts restored"), 5);
		frames(30);
		screenshot("restore");
		assertEquals(12.34f, CustomPreferences.get("score3", -1f, Float.class), 0);
		assertEquals(25f, CustomPreferences.get("score1002", -1f, Float.class), 0);
		assertEquals(-1f, CustomPreferences.get("score1", -1f, Float.class), 0);
		// Progress follows from the restored levels: 3 for the campaign and 1002 for the bonus
		// levels.
		assertEquals(3, (int) CustomPreferences.get("level_achieved", 0, Integer.class));
		assertEquals(1002, (int) CustomPreferences.get("level_achieved_bonus", 0, Integer.class));
		Ghost restored = onGl(() -> GhostLoaderJson.LoadGhost(3, "user/", false));
		assertEquals(12.34f, restored.totalTime, 0);
		// The ghost's single frame at x 1.5 survives the round trip through the board and the
		// file.
		assertEquals(Arrays.asList(1.5f), restored.arrayX);
		assertEquals("DesktopPlayer", restored.playerId);
		assertTrue(onGl(() -> Gdx.files.local("ghost/user/ghost1002.json").exists()));
		// No ghost was posted for level 1, so no file is written for it.
		assertFalse(onGl(() -> Gdx.files.local("ghost/user/ghost1.json").exists()));
	}

	@Test
	public void statsShowRunsLevelsTimeAndOnlinePoints() throws Exception {
		freshProfile();
		endSession();
		CustomPreferences.put("nb_run", 7);
		CustomPreferences.put("level_achieved", 3);
		CustomPreferences.put("score1", 10.5f);
		CustomPreferences.put("score2", 20.25f);
		CustomPreferences.put("score3", 30f);
		CustomPreferences.put("level_achieved_online", 2);
		CustomPreferences.put("nb_run_online", 5);
		menu();
		go("stats", StatsScreen.class);
		List<String> texts = texts(stage());
		assertEquals("7", after(texts, "Total runs"));
		assertEquals("3", after(texts, "Campaign levels completed"));
		// 37 unfinished levels at 300 s and 60.75 s on the others: 11160.75 s
		assertEquals("186:00.75", after(texts, "Total time on campaign levels"));
		assertEquals("2", after(texts, "Online levels completed"));
		assertEquals("5", after(texts, "Total runs online"));
		// Logged out, the online points show as a dash.
		assertEquals("-", after(texts, "Total online points"));

		// Logged in (the game and online screens log in), the points come from the "global_online"
		// board, where the weeks add up.
		postScore("global_online", "DesktopPlayer", 40, null);
		postScore("global_online", "DesktopPlayer", 2, null);
		run(Player::logIn);
		go("back", MainMenuScreen.class);
		go("stats", StatsScreen.class);
		// The two scores on the same board, 40 and 2, add up to 42.
		assertEquals("42", after(texts(stage()), "Total online points"));
		screenshot("stats");
	}

	@Test
	public void aboutLinksCallTheServices() throws Exception {
		menu();
		go("about", AboutScreed.class);
		services.calls.clear();
		click(stage(), "Facebook");
		click(stage(), "Discord");
		click(stage(), "privacy policy");
		// Discord maps to linkCommunity. The order follows the clicks.
		assertEquals(Arrays.asList("linkFacebook", "linkCommunity", "linkPrivacy"), services.calls);
		screenshot("about");
		go("back", MainMenuScreen.class);
	}

	private static TestServices signedOut() {
		// Only isSignedIn is overridden. Everything else, including the call log, behaves as in
		// TestServices.
		return new TestServices() {
			@Override
			public boolean isSignedIn() {
				return false;
			}
		};
	}

	private static String after(List<String> texts, String name) {
		// Returns the text right after the first one that starts with name. The loop stops one
		// short so that i + 1 stays in range, which means a label in last place counts as missing.
		for (int i = 0; i < texts.size() - 1; i++) {
			if (texts.get(i).startsWith(name)) {
				return texts.get(i + 1);
			}
		}
		throw new AssertionError("no " + name + " in " + texts);
	}
}
