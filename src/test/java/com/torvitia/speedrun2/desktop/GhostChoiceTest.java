/*
 * Drives the ghost picker in the game screen's loading view through its real buttons. Each test
 * opens a level with startLevel, then opens the picker with openPicker. It reads a row by joining
 * the labels beside a found text, clicks that row's button, and checks the world's ghost, the
 * loading stage's texts and the stored preferred ghost path. Renderer internals are reached by
 * field name, and actor trees are read on the render thread through onGl. startLevel has to finish
 * first, because openPicker needs the loading stage's change_ghost button.
 */
package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.screens.BillingScreen;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.CustomPreferences;
import com.torvitia.speedrun2.views.LoadingRenderer;


import org.junit.Before;
import org.junit.Test;

/**
 * The ghost picker of a level's loading view (medal ghosts, the own ghost, online players'
 * ghosts for premium players).
 */
public class GhostChoiceTest extends DesktopGameTest {

	/**
	 * A fresh profile (no preferences, no own ghosts) and a fresh game server for each test.
	 */
	@Before
	public void fresh() throws Exception {
		freshStart();
	}

	@Test
	public void pickedMedalGhostIsRacedAndKeptForTheNextLevel() throws Exception {
		// A stored best of 3.5 for level 3 is what makes the picker list a "YOU 03.50" row beside
		// the medal rows.
		run(() -> CustomPreferences.put("score3", 3.5f));
		startLevel(3);
		openPicker();
		// medailles.json: gold 3.2, silver 4, bronze 5
		assertEquals("- GOLD 03.20", rowText("GOLD"));
		assertEquals("- SILVER 04.00", rowText("SILVER"));
		assertEquals("- BRONZE 05.00", rowText("BRONZE"));
		assertEquals("- YOU 03.50", rowText("YOU"));
		screenshot("ghost-picker");

		// Picking a medal ghost stores its folder ("silver/") as the preferred path, so level 4
		// also opens against silver.
		click(rowButton("SILVER"));
		assertEquals("silver", opponent().playerId);
		assertNotNull(find(loading(), "Silver"));
		assertEquals("silver/", onGl(() -> CustomPreferences.get("prefered_ghost_path", "", String.class)));

		// the race: play, then the first control starts the run and the ghost replays its record
		click(button(loading(), "play_yellow"));
		// The first control starts the run. Waiting until the ghost passes its third recorded x
		// shows that it replays its samples.
		key(Input.Keys.RIGHT, true);
		waitFor(() -> ((GameScreen) screen()).gameState == GameScreen.GameState.RUN, 5);
		Ghost raced = opponent();
		assertSame(raced, field(field(screen(), "ghostController"), "ghost"));
		waitFor(() -> raced.getPosition().x > raced.arrayX.get(2), 5);
		key(Input.Keys.RIGHT, false);
		screenshot("ghost-race");

		startLevel(4);
		assertEquals("silver", opponent().playerId);
		assertNotNull(find(loading(), "Silver"));
	}

	@Test
	public void ownGhostIsListedWithABestAndIsNotKept() throws Exception {
		startLevel(5);
		openPicker();
		// There is no score5 and no own ghost file yet, so the picker has no YOU row.
		assertNull(find(loading(), "YOU"));

		// Saves a copy of the bronze ghost as the own ghost of level 5 under "user/", with a best
		// of 4.25 and gold as the preferred path. Picking YOU afterwards changes the opponent but
		// leaves the path at "gold/".
		run(() -> {
			CustomPreferences.put("score5", 4.25f);
			CustomPreferences.put("prefered_ghost_path", "gold/");
			Ghost own = GhostLoaderJson.LoadGhost(5, "bronze/", true);
			own.playerName = "Me";
			GhostLoaderJson.write(5, own, "user/", false);
		});
		startLevel(5);
		assertEquals("gold", opponent().playerId);
		openPicker();
		assertEquals("- YOU 04.25", rowText("YOU"));
		click(rowButton("YOU"));
		assertEquals("Me", opponent().playerName);
		assertNotNull(find(loading(), "Me"));
		assertEquals("gold/", onGl(() -> CustomPreferences.get("prefered_ghost_path", "", String.class)));
	}

	@Test
	public void onlinePlayersGhostForPremiumOthersGetBilling() throws Exception {
		run(Player::logIn);
		Ghost a = onGl(() -> GhostLoaderJson.LoadGhost(6, "bronze/", true));
		a.playerId = "alice";
		a.playerName = "alice";
		// Scores are posted in hundredths of a second, so 300 and 450 show as 03.00 and 04.50
		// after the rank numbers 1 and 2.
		postScore("level6", "alice", 300, a);
		postScore("level6", "bob", 450, null);
		startLevel(6);
		openPicker();
		assertEquals("1 alice 03.00", rowText("alice"));
		assertEquals("2 bob 04.50", rowText("bob"));

		// Only a premium player gets an online player's ghost straight from the picker.
		services.premium = true;
		click(rowButton("alice"));
		assertEquals("alice", opponent().playerId);
		assertNotNull(find(loading(), "alice"));

		// a player the server has no ghost of: the error shows, the ghost stays, play can go on
		openPicker();
		ScrollPane list = field(field(field(screen(), "loadingRenderer"), "scoreDialog"), "scrollScore");
		// The list is dragged before bob's row is clicked.
		drag(list, 0, 500);
		click(rowButton("bob"));
		assertNotNull(find(loading(), "Error during loading"));
		assertEquals("alice", opponent().playerId);
		assertEquals(Touchable.enabled, button(loading(), "play_yellow").getTouchable());

		// Without premium, the same click opens the billing screen. It gets the level at
		// params[3], the player id at params[4], and GAME as the previous screen.
		services.premium = false;
		openPicker();
		click(rowButton("alice"));
		waitFor(() -> screen() instanceof BillingScreen, 5);
		Object[] params = field(screen(), "params");
		assertEquals(6, params[3]);
		assertEquals("alice", params[4]);
		assertEquals(ScreenEnum.GAME, field(screen(), "previousScreen"));
	}

	@Test
	public void reloadWhileTheNextPageIsOnItsWayShowsTheFirstPageAlone() throws Exception {
		SlowServer server = slowServerListing("level7");
		startLevel(7);
		openPicker();
		// The server holds its answer while scrolling to the bottom asks for the next page. Reload
		// goes out before that answer, and afterwards only rows p0 to p19 of the first page may be
		// listed.
		server.hold = true;
		scrollToBottom(field(field(screen(), "loadingRenderer"), "scoreDialog"));
		click(button(loading(), "reload"));
		server.answer();
		assertEquals("1 p0 166:40.00", rowText("p0"));
		assertEquals("20 p19 198:20.00", rowText("p19"));
		assertNull(find(loading(), "p20"));
	}

	private static void startLevel(int level) throws Exception {
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.GAME, level));
		// Clicks only reach the loading view once its stage takes the input, so the wait checks
		// which processor Gdx.input holds.
		waitFor(() -> screen() instanceof GameScreen
				&& Gdx.input.getInputProcessor() == ((LoadingRenderer) fieldOrNull(screen(), "loadingRenderer")).stage, 5);
		frames(3);
	}

	/**
	 * Gives null instead of an exception when the field can't be read.
	 */
	private static Object fieldOrNull(Object owner, String name) {
		try {
			return field(owner, name);
		} catch (Exception e) {
			return null;
		}
	}

	private static Stage loading() throws Exception {
		return ((LoadingRenderer) field(screen(), "loadingRenderer")).stage;
	}

	private static Ghost opponent() {
		return ((GameScreen) screen()).getWorld().getGhost();
	}

	private static void openPicker() throws Exception {
		click(button(loading(), "change_ghost"));
		// The picker gets 30 frames to appear before its title is checked.
		frames(30);
		assertNotNull(find(loading(), "Select a ghost"));
	}

	/**
	 * The texts of the picker's row holding the given text, e.g. "1 name 03.00".
	 */
	private static String rowText(String text) throws Exception {
		// Joins, in child order and with single spaces, the labels that share a parent with the
		// found text. The button is skipped, so the gold row reads "- GOLD 03.20".
		Actor cell = find(loading(), text);
		return onGl(() -> {
			StringBuilder row = new StringBuilder();
			for (Actor child : cell.getParent().getChildren()) {
				if (child instanceof Label) {
					row.append(row.length() == 0 ? "" : " ").append(((Label) child).getText());
				}
			}
			return row.toString();
		});
	}

	private static TextButton rowButton(String text) throws Exception {
		// Returns the first TextButton among the found text's siblings, or null if the row has
		// none.
		Actor cell = find(loading(), text);
		return onGl(() -> {
			for (Actor child : cell.getParent().getChildren()) {
				if (child instanceof TextButton) {
					return (TextButton) child;
				}
			}
			return null;
		});
	}
}
