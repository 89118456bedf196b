package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Screen;
import com.torvitia.speedrun2.SpeedRun2Game;

/**
 * Switches the game from one screen to the next; the screen left is disposed.
 */
public class ScreenManager {

	private static ScreenManager instance;

	private SpeedRun2Game game;

	private ScreenManager() {
	}

	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void initialize(SpeedRun2Game game) {
		this.game = game;
	}

	/**
	 * The params go unchanged to the screen's factory in ScreenEnum.
	 */
	public void showScreen(ScreenEnum screenEnum, Object... params) {
		Screen currentScreen = game.getScreen();
		game.setScreen(screenEnum.getScreen(game, params));
		if (currentScreen != null) {
			currentScreen.dispose();
		}
	}
}
