/*
 * Drives the desktop game through the billing screen using DesktopGameTest's helpers, whose clicks
 * and checks run on the render thread. Each test reaches the billing screen from another screen
 * and leaves by its back button. It checks that the screen stored in the billing screen's
 * previousScreen field is the one that comes back. Rival ghosts are posted to the game server
 * under another player's session, so the game's boards list them. Picking a rival offers the
 * video, and watching it starts the race against that ghost on the level the player came from.
 */
package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.screens.BillingScreen;
import com.torvitia.speedrun2.screens.BobColorScreen;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.OnlineScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.CustomPreferences;
import com.torvitia.speedrun2.views.LoadingRenderer;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The billing screen's price and buy button, the video that races the chosen player's
 * ghost, and its way back.
 */
public class BillingScreenTest extends DesktopGameTest {

	@Before
	public void notPremium() {
		// services is static and shared by every test of the class, so each test starts as not
		// premium, whatever an earlier test set.
		services.premium = false;
	}

	@Test
	public void priceAndBuyLeaveTheDesktopPlayerUnpaid() throws Exception {
		menu();
		go("bonus", BillingScreen.class);
		// find matches any visible text that contains the price; the buy button is expected to
		// show it with one space on each side.
		TextButton buy = (TextButton) find(stage(), services.getPricePremium());
		assertEquals(" " + services.getPricePremium() + " ", buy.getText().toString());
		// The video is offered only for a race (from the game or the online screen).
		assertNull(find(stage(), "Watch a video"));
		frames(15);
		screenshot("billing");
		// stdout is captured around the click and restored in finally, so a failing click cannot
		// leave it redirected; on desktop the purchase is expected only to print premium().
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			click(buy);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("premium()"));
		assertFalse(services.isPremium());
		// The purchase does not leave the billing screen.
		assertTrue(screen() instanceof BillingScreen);
		go("back", MainMenuScreen.class);

		// Back from a locked colour's offer returns to the colours.
		CustomPreferences.put("level_achieved", 0);
		go("colours", BobColorScreen.class);
		// Child 3 is the first colour of the second row; at level 0 it is locked, and the offer it
		// opens has a Premium button.
		click(onGl(() -> ((Group) stage().getActors().get(0)).getChildren().get(3)));
		go("Premium", BillingScreen.class);
		go("back", BobColorScreen.class);
	}

	@Test
	public void videoFromTheGameRacesTheChosenPlayersGhost() throws Exception {
		// The rival's score of 1500 and ghost go on level 1's board, so the versus panel can list
		// the rival.
		postScore("level1", "rival", 1500, onGl(() -> rival(1)));
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.GAME, 1));
		offerFromGame();
		// GAME is stored as the previous screen, so back is expected to return to the game at the
		// same level.
		assertEquals(ScreenEnum.GAME, field(screen(), "previousScreen"));
		frames(15);
		screenshot("billing-from-game");
		click(stage(), "back");
		waitFor(() -> screen() instanceof GameScreen, 5);
		assertEquals(1, ((GameScreen) screen()).getLevel());

		offerFromGame();
		// Cleared first, so a recorded showRewardAd can only come from this click.
		services.calls.clear();
		click(stage(), "Watch a video");
		waitFor(() -> screen() instanceof GameScreen, 5);
		assertTrue(services.calls.contains("showRewardAd"));
		GameScreen game = (GameScreen) screen();
		assertEquals(1, game.getLevel());
		// The race is expected to use the rival's ghost, identified by its playerId.
		assertEquals("rival", game.getWorld().getGhost().playerId);
		frames(30);
		screenshot("video-race");
	}

	@Test
	public void videoFromTheOnlineRaceRacesTheChosenPlayersGhost() throws Exception {
		// The first visit downloads the week's map.
		menu();
		go("online", OnlineScreen.class);
		// numLevelWeek stays 0 until the map has downloaded; its value gives the week's board
		// name, level followed by that number.
		waitFor(() -> CustomPreferences.get("numLevelWeek", 0, Integer.class) != 0, 5);
		int week = CustomPreferences.get("numLevelWeek", 0, Integer.class);
		postScore("level" + week, "rival", 3000, onGl(() -> rival(week)));
		// Leaving and coming back makes the online screen show its board again, now with the rival
		// in it.
		menu();
		go("online", OnlineScreen.class);
		// The stage is kept in a variable so the wait keeps checking this board even if the
		// current screen changes.
		Stage online = stage();
		waitFor(() -> shows(online, "rival"), 5);
		frames(15);
		screenshot("online-board");
		click(rowButton(online, "rival"));
		waitFor(() -> screen() instanceof BillingScreen, 5);
		waitForInput();
		// ONLINE is stored as the previous screen, so back is expected to return to the online
		// board.
		assertEquals(ScreenEnum.ONLINE, field(screen(), "previousScreen"));
		go("back", OnlineScreen.class);

		Stage again = stage();
		waitFor(() -> shows(again, "rival"), 5);
		click(rowButton(again, "rival"));
		waitFor(() -> screen() instanceof BillingScreen, 5);
		waitForInput();
		click(stage(), "Watch a video");
		waitFor(() -> screen() instanceof GameScreen, 5);
		GameScreen game = (GameScreen) screen();
		assertEquals(week, game.getLevel());
		// The race is expected to be the week level, with the week's number as its level.
		assertTrue(game.getIsWeekLevel());
		assertEquals("rival", game.getWorld().getGhost().playerId);
	}

	/**
	 * Another player's ghost of the level.
	 */
	private static Ghost rival(int level) {
		// A single idle frame at (1, 1) with a total time of 15; the tests identify the ghost by
		// its playerId.
		Ghost ghost = new Ghost(level);
		ghost.add(0f, new Vector2(1f, 1f), 0f, Bob.State.IDLE);
		ghost.totalTime = 15f;
		ghost.playerId = "rival";
		ghost.playerName = "rival";
		return ghost;
	}

	/**
	 * On the level's versus panel, opens the ghost list and picks the rival, whose race is
	 * premium: the billing screen comes.
	 */
	private static void offerFromGame() throws Exception {
		LoadingRenderer loading = field(screen(), "loadingRenderer");
		// Clicks go to the current input processor, so the test waits until the loading renderer's
		// stage holds it.
		waitFor(() -> Gdx.input.getInputProcessor() == loading.stage, 5);
		Actor versus = field(field(loading, "loadingDialog"), "labelP2");
		// The second child beside the versus label opens the ghost list.
		click(onGl(() -> versus.getParent().getChildren().get(1)));
		waitFor(() -> shows(loading.stage, "rival"), 5);
		click(rowButton(loading.stage, "rival"));
		waitFor(() -> screen() instanceof BillingScreen, 5);
		waitForInput();
	}

	/**
	 * The play button in the board's row of the player.
	 */
	private static Actor rowButton(Stage stage, String player) throws Exception {
		// The player's name label and the play button share a parent row. The first TextButton in
		// that row is returned, or null if there is none, and click then fails.
		Actor name = find(stage, player);
		return onGl(() -> {
			for (Actor a : name.getParent().getChildren()) {
				if (a instanceof TextButton) {
					return a;
				}
			}
			return null;
		});
	}

}
