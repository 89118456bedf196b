package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ScreenUtils;
import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.SplashScreen;

import org.junit.Test;

/**
 * The splash while the assets load, then the main menu over the walking bobs.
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

	@Test
	public void walkingBobsLeaveTheBackgroundUntinted() throws Exception {
		frames(30);
		// background.jpg is all (26, 42, 75); a bob may walk over one or two of the points.
		int untinted = onGl(() -> {
			game.render();
			int count = 0;
			for (int x = 100; x < 1280; x += 200) {
				byte[] p = ScreenUtils.getFrameBufferPixels(x, Gdx.graphics.getBackBufferHeight() - 20, 1, 1, false);
				if (Math.abs((p[0] & 0xff) - 26) < 8 && Math.abs((p[1] & 0xff) - 42) < 8 && Math.abs((p[2] & 0xff) - 75) < 8) {
					count++;
				}
			}
			return count;
		});
		assertTrue(untinted + " of 6 points show the sky", untinted >= 4);
	}
}
