package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.SplashScreen;

import org.junit.Test;

/**
 * Job 1: the splash while the assets load, then the main menu over the walking bobs.
 */
public class StartTest extends DesktopGameTest {

	@Test
	public void splashThenMainMenu() throws Exception {
		assertEquals(2, shown.size());
		assertTrue(shown.get(0) instanceof SplashScreen);
		assertTrue(shown.get(1) instanceof MainMenuScreen);
		assertTrue(onGl(() -> game.assets.manager.getProgress() == 1));
		screenshot("main-menu");
	}
}
