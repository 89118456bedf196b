/*
 * Builds a scene2d menu of buttons inside a fill viewport 850 units wide. show builds the stage
 * and fades it in over 0.2 seconds. Each navigation button fades the stage out and then asks
 * ScreenManager to switch, which disposes this screen. The restore button logs in and starts the
 * recovery in Backup; the result reaches the menu built last through the static current field and
 * is shown as a dialog.
 */
package com.torvitia.speedrun2.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.loaders.Backup;
import com.torvitia.speedrun2.loaders.RecoveryListener;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.utils.Assets;

/**
 * Main menu: the level selects, online race, colours, physics, stats and about screens, plus
 * achievements, rating, sign in/out and the restore from the online boards.
 */
public class MainMenuScreen implements Screen, RecoveryListener {
	/**
	 * Backup never drops a listener and a new menu is built for every visit, so one forwarder is
	 * added once and reaches the menu built last.
	 */
	private static MainMenuScreen current;

	private SpeedRun2Game game;
	private OrthographicCamera camera;
	private Viewport viewport;
	private Stage stage;

	private Skin skin;
	private BitmapFont font;
	private Table table;
	private TextButton buttonSign;

	public MainMenuScreen(SpeedRun2Game game) {
		this.game = game;

		// Height over width, so the world keeps the window's shape; a 1280 by 720 window gives a
		// world of 850 by about 478.
		float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
		camera = new OrthographicCamera();
		viewport = new FillViewport(850, 850 * aspectRatio, camera);
		viewport.apply();
		// Centres the camera so the world's origin is the bottom-left corner; resize repeats this
		// after each viewport update.
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
		stage = new Stage(viewport);

		if (current == null) {
			Backup.addListener(new RecoveryListener() {
				@Override
				public void recoveryCompleted(boolean success) {
					current.recoveryCompleted(success);
				}
			});
		}
		current = this;
	}

	private void buildStage() {
		// The skin is the asset manager's shared instance, and the button regions are added to it
		// each time the stage is built.
		skin = game.assets.manager.get(Assets.uiSkin);
		skin.addRegions(game.assets.manager.get(Assets.buttonAtlas));
		font = game.assets.manager.get(Assets.mine30);

		table = new Table();
		table.setFillParent(true);

		// Buttons fill the table three to a row, and table.row() starts the next row. isPremium is
		// read only when the stage is built, so the bonus button's destination is fixed for this
		// visit.
		addButton("campaign", "btn_green", goTo(ScreenEnum.LEVEL_SELECT));
		// The bonus levels are premium; BillingScreen comes back here with MAIN_MENU.
		addButton("bonus", "btn_yellow", SpeedRun2Game.billingServices.isPremium() ? goTo(ScreenEnum.BONUS_LEVEL_SELECT)
				: goTo(ScreenEnum.BILLING, ScreenEnum.MAIN_MENU));
		addButton("online", "btn_red", goTo(ScreenEnum.ONLINE));
		table.row();
		addButton("colours", "btn_purple", goTo(ScreenEnum.BOB_COLOR));
		// The physics screen also receives MAIN_MENU as its factory parameter.
		addButton("physics", "btn_blue", goTo(ScreenEnum.BOB_Physics, ScreenEnum.MAIN_MENU));
		addButton("stats", "btn_blue", goTo(ScreenEnum.STATS));
		table.row();
		addButton("about", "btn_blue", goTo(ScreenEnum.About));
		addButton("achievements", "btn_level_1", new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SpeedRun2Game.googleServices.showAchievements();
			}
		});
		addButton("rate", "btn_level_1", new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SpeedRun2Game.googleServices.rateGame();
			}
		});
		table.row();
		// Its label follows isSignedIn() in render.
		buttonSign = addButton("sign in", "btn_level_1", new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Decides at click time from the current sign-in state, so the same button both
				// signs in and signs out.
				if (SpeedRun2Game.googleServices.isSignedIn())
					SpeedRun2Game.googleServices.signOut();
				else
					SpeedRun2Game.googleServices.signIn();
			}
		});
		addButton("restore", "btn_level_1", new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The boards answer only a logged-in player.
				Player.logIn();
				Backup.recovery();
			}
		});

		stage.addActor(table);
	}

	/**
	 * Each button gets its own style with the shared font. Whatever its colour, a pressed button
	 * shows btn_small_blue. Every cell is 260 by 55 with 5 units of padding.
	 */
	private TextButton addButton(String text, String background, ClickListener listener) {
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.font = font;
		textButtonStyle.up = skin.getDrawable(background);
		textButtonStyle.down = skin.getDrawable("btn_small_blue");
		TextButton button = new TextButton(text, textButtonStyle);
		button.addListener(listener);
		table.add(button).width(260).height(55).pad(5);
		return button;
	}

	/**
	 * The screen switches only after the 0.2 second fade-out.
	 */
	private ClickListener goTo(final ScreenEnum screen, final Object... params) {
		return new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The fade-out acts on the whole stage, and the params reach ScreenManager
				// unchanged once the fade ends.
				stage.addAction(sequence(fadeOut(0.2f), run(new Runnable() {
					public void run() {
						ScreenManager.getInstance().showScreen(screen, params);
					}
				})));
			}
		};
	}

	/**
	 * Says whether the restore from the online boards succeeded.
	 */
	@Override
	public void recoveryCompleted(boolean success) {
		// Uses the skin that buildStage sets, so it needs show to have run first.
		new Dialog("", skin).text(success ? "Scores and ghosts restored" : "Restore failed").button("OK")
				.show(stage);
	}

	@Override
	public void show() {
		buildStage();
		// alpha(0) hides the stage at once so the fade starts from transparent; the stage receives
		// input only after the fade-in ends.
		stage.addAction(sequence(alpha(0f), fadeIn(0.2f), run(new Runnable() {
			public void run() {
				Gdx.input.setInputProcessor(stage);
			}
		})));
	}

	@Override
	public void render(float delta) {
		// buttonSign is set in buildStage, so render relies on show having run first.
		buttonSign.setText(SpeedRun2Game.googleServices.isSignedIn() ? "sign out" : "sign in");
		camera.update();
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// The fill viewport keeps its world size and scales it to cover the window, cropping any
		// overflow; the camera is then re-centred on the resized world.
		viewport.update(width, height);
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		// The skin, atlas and fonts come from the asset manager and are not disposed here.
		stage.dispose();
	}
}
