/*
 * Drives the desktop game through the colour and physics settings screens, then into level 1. It
 * checks that each choice is bounded or locked as expected, is saved to the preferences when the
 * screen is left, and changes what happens in play. Each test clears the profile first, because
 * the game and its preferences live for the whole class. play starts level 1 through its versus
 * panel. jumpApex uses play to measure a jump made with the keys, so the same measurement before
 * and after a change shows its effect. control finds a setting's buttons by their position after
 * the setting's name label.
 */
package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.screens.BobColorScreen;
import com.torvitia.speedrun2.screens.BobSettingsScreen;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.GameScreen.GameState;
import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.CustomPreferences;
import com.torvitia.speedrun2.views.LoadingRenderer;

import org.junit.Test;

/**
 * The physics settings and Bob's colour, saved on leave and used in play.
 */
public class BobScreensTest extends DesktopGameTest {

	@Test
	public void colourUnlocksByProgressOrPremiumIsSavedAndUsedInPlay() throws Exception {
		freshProfile();
		services.premium = false;
		// With level 3 reached, yellow at child 6 is expected to show "level: 3/4", while orange
		// at child 3 can be picked.
		CustomPreferences.put("level_achieved", 3);
		menu();
		go("colours", BobColorScreen.class);
		// The colours, row by row: red, turquoise, pink / orange, white, purple / yellow, green, blue.
		Stage screen = stage();
		Group colours = onGl(() -> (Group) screen.getActors().get(0));
		click(colours.getChildren().get(6));
		assertNotNull(find(stage(), "level: 3/4"));
		frames(30);
		screenshot("colour-locked");
		click(stage(), "OK");
		// Waits for the message to close, so the next click reaches the colours.
		waitFor(() -> !shows(screen, "level: 3/4"), 5);
		click(colours.getChildren().get(3));
		go("back", MainMenuScreen.class);
		// Leaving saves the choice under bobColor as an RGBA8888 int.
		assertEquals(Color.rgba8888(Color.ORANGE), (int) CustomPreferences.get("bobColor", 0, Integer.class));

		// Premium unlocks every colour.
		services.premium = true;
		go("colours", BobColorScreen.class);
		colours = onGl(() -> (Group) stage().getActors().get(0));
		// Child 8 is blue, the last of the third row; with premium, no level message is expected.
		click(colours.getChildren().get(8));
		assertNull(find(stage(), "level:"));
		go("back", MainMenuScreen.class);
		// Premium is turned off again, yet the saved blue is still expected in play.
		services.premium = false;
		assertEquals(Color.rgba8888(Color.BLUE), (int) CustomPreferences.get("bobColor", 0, Integer.class));

		GameScreen game = play();
		// The renderer is expected to draw Bob in the saved colour, and the recorded ghost to keep
		// that colour as an int.
		assertEquals(Color.BLUE, field(field(game, "renderer"), "bobColor"));
		assertEquals(Color.rgba8888(Color.BLUE), ((Ghost) field(game, "build_ghost")).color);
		key(Keys.RIGHT, true);
		frames(30);
		key(Keys.RIGHT, false);
		screenshot("colour-in-play");
	}

	@Test
	public void physicsSettingsAreBoundedSavedOnLeaveAndFeltInPlay() throws Exception {
		freshProfile();
		services.premium = false;
		// Measured on the default settings, before any change.
		float highJump = jumpApex();
		float wideView = ((OrthographicCamera) field(field(screen(), "renderer"), "cam")).viewportWidth;
		// Bob's width at the default size is 0.45.
		assertEquals(0.45f, onGl(() -> ((GameScreen) screen()).getWorld().getBob().getBounds().width), 1e-6);

		menu();
		go("physics", BobSettingsScreen.class);
		// Index 0 is the + button; one press is expected to show 10.
		click(control("Jump", 0));
		assertEquals("10", value("Jump"));
		// Ten presses of - from 10 would reach 0, but the value is expected to stay at 1, so 1 is
		// the lowest value.
		for (int i = 0; i < 10; i++) {
			click(control("Jump", 2));
		}
		assertEquals("1", value("Jump"));
		// A press let go off "+", or one that swipes the page, changes nothing.
		drag(control("Jump", 0), 0, -150);
		drag(control("Jump", 0), -200, 0);
		assertEquals("1", value("Jump"));
		// One press of + on Size, expected to be saved as bobSize 6 below.
		click(control("Size", 0));
		screenshot("physics-page1");
		nextPage();
		// Zoom is premium.
		click(control("Zoom", 0));
		Stage screen = stage();
		// Without premium, the press shows a message and Zoom is expected to keep its value of 5.
		assertNotNull(find(screen, "You need to be premium"));
		frames(30);
		screenshot("physics-zoom-refused");
		click(stage(), "OK");
		waitFor(() -> !shows(screen, "You need to be premium"), 5);
		assertEquals("5", value("Zoom"));
		// Speed info: MAX and XY go alone, X and Y go together.
		click(control("Speed info", 2));
		click(control("Speed info", 3));
		assertEquals("X Y", checked());
		click(control("Speed info", 1));
		assertEquals("XY", checked());
		screenshot("physics-page2");
		go("back", MainMenuScreen.class);
		// Gravity was not touched and is expected to be saved as 10.
		assertEquals(10, (int) CustomPreferences.get("Gravity", 0, Integer.class));
		assertEquals(1, (int) CustomPreferences.get("Jump", 0, Integer.class));
		assertEquals(6, (int) CustomPreferences.get("bobSize", 0, Integer.class));
		assertEquals(5, (int) CustomPreferences.get("Zoom", 0, Integer.class));
		assertTrue(CustomPreferences.get("XY", false, Boolean.class));
		// The defaults of true make a missing key fail, so MAX, X and Y must have been saved as
		// false.
		assertFalse(CustomPreferences.get("MAX", true, Boolean.class) || CustomPreferences.get("X", true, Boolean.class)
				|| CustomPreferences.get("Y", true, Boolean.class));

		services.premium = true;
		go("physics", BobSettingsScreen.class);
		nextPage();
		// With premium, the same press is expected to raise Zoom from 5 to 6.
		click(control("Zoom", 0));
		assertEquals("6", value("Zoom"));
		go("back", MainMenuScreen.class);
		services.premium = false;

		float lowJump = jumpApex();
		// A jump setting of 1 is expected to rise above the ground, but to less than half the
		// height of the default jump.
		assertTrue(lowJump + " vs " + highJump, lowJump > 0 && lowJump < highJump / 2);
		// Zoom 6 is expected to narrow the camera by one unit, and size 6 to widen Bob to 0.5.
		assertEquals(wideView - 1, ((OrthographicCamera) field(field(screen(), "renderer"), "cam")).viewportWidth, 1e-6);
		assertEquals(0.5f, onGl(() -> ((GameScreen) screen()).getWorld().getBob().getBounds().width), 1e-6);
	}

	/**
	 * Starts level 1 and clicks play on its versus panel.
	 */
	private static GameScreen play() throws Exception {
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.GAME, 1));
		GameScreen game = (GameScreen) screen();
		LoadingRenderer loading = field(game, "loadingRenderer");
		waitFor(() -> Gdx.input.getInputProcessor() == loading.stage, 5);
		// tb is the versus panel's play button; after the click the level waits in the STOP state.
		click((Actor) field(field(loading, "loadingDialog"), "tb"));
		waitFor(() -> game.gameState == GameState.STOP, 5);
		return game;
	}

	/**
	 * How high Bob rises on a jump from the ground, through the game's controls.
	 */
	private static float jumpApex() throws Exception {
		GameScreen game = play();
		Bob bob = game.getWorld().getBob();
		// Space starts the run; the wait then needs the game running and Bob idle, so the ground
		// height is read with Bob standing.
		key(Keys.SPACE, true);
		key(Keys.SPACE, false);
		waitFor(() -> game.gameState == GameState.RUN && bob.getState() == Bob.State.IDLE, 5);
		float ground = onGl(() -> bob.getPosition().y);
		// Up is held only until Bob's height rises above the ground.
		key(Keys.UP, true);
		waitFor(() -> bob.getPosition().y > ground, 5);
		key(Keys.UP, false);
		// An array is used because the lambda cannot change a local variable. It keeps the highest
		// y seen at each check of the wait, until Bob stops jumping.
		float[] top = { ground };
		waitFor(() -> {
			top[0] = Math.max(top[0], bob.getPosition().y);
			return bob.getState() != Bob.State.JUMPING;
		}, 5);
		return top[0] - ground;
	}


	/**
	 * The settings screen's n-th button of a setting (+, value, - or MAX, XY, X, Y).
	 */
	private static Actor control(String setting, int n) throws Exception {
		Actor name = find(stage(), setting);
		return onGl(() -> {
			Group row = name.getParent();
			// The group right after the name label in its row holds the setting's buttons, and n
			// picks one of them by index.
			return ((Group) row.getChildren().get(row.getChildren().indexOf(name, true) + 1)).getChildren().get(n);
		});
	}

	private static String value(String setting) throws Exception {
		// The value label sits at index 1, between the + and - buttons.
		return ((Label) control(setting, 1)).getText().toString();
	}

	/**
	 * The checked speed-info choices.
	 */
	private static String checked() throws Exception {
		StringBuilder s = new StringBuilder();
		// Checks the four choices in the order MAX, XY, X, Y and joins the checked ones with
		// single spaces, for example "X Y".
		for (int i = 0; i < 4; i++) {
			TextButton b = (TextButton) control("Speed info", i);
			if (b.isChecked()) {
				s.append(s.length() == 0 ? "" : " ").append(b.getText());
			}
		}
		return s.toString();
	}

	/**
	 * The right arrow, then the page's scrolling to its end.
	 */
	private static void nextPage() throws Exception {
		click((Actor) field(screen(), "buttonRight"));
		ScrollPane scroll = field(screen(), "scroll");
		// Waits until the pane has moved right and its visible scroll has caught up, so the page
		// is still when it is clicked.
		waitFor(() -> scroll.getScrollX() > 0 && scroll.getVisualScrollX() == scroll.getScrollX(), 5);
	}
}
