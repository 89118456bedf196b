package com.torvitia.speedrun2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.screens.SplashScreen;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.IBillingServices;
import com.torvitia.speedrun2.utils.IGoogleServices;
import com.torvitia.speedrun2.views.BackgroundRenderer;

import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

/**
 * The game: loads the assets behind the splash, then opens the main menu. The services are
 * statics, so every screen reaches the platform the launcher handed in.
 */
public class SpeedRun2Game extends Game {

	public static IGoogleServices googleServices;
	public static IBillingServices billingServices;
	/**
	 * Game-server client, set before Backup and the screens first read it.
	 */
	public static PlaytomicServicesHandler connectionHandler = new PlaytomicServicesHandler();

	public Assets assets;
	public BackgroundRenderer background;

	public SpeedRun2Game(IGoogleServices googleServices, IBillingServices billingServices) {
		SpeedRun2Game.googleServices = googleServices;
		SpeedRun2Game.billingServices = billingServices;
	}

	@Override
	public void create() {
		assets = new Assets();
		assets.load();
		ScreenManager.getInstance().initialize(this);
		ScreenManager.getInstance().showScreen(ScreenEnum.SPLASH);
		background = new BackgroundRenderer();
		googleServices.sendNotification();
	}

	@Override
	public void render() {
		// The splash stays until every asset is loaded; the menu opens on the next frame.
		if (getScreen() instanceof SplashScreen && assets.manager.update()) {
			ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
		}
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (!(getScreen() instanceof SplashScreen)) {
			background.render(Gdx.graphics.getDeltaTime(), !(getScreen() instanceof GameScreen));
		}
		super.render();
	}

	@Override
	public void dispose() {
		super.dispose();
		assets.dispose();
		background.dispose();
	}
}
