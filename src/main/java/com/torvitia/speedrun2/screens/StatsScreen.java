/*
 * Builds a statistics page from locally saved counters and per-level best times, plus one online
 * score fetched from the game-services connection. The constructor only sets up the camera,
 * viewport and stage. show builds every actor, fades the stage in, and turns on touch input once
 * the fade ends. The back button fades the stage out and then asks ScreenManager for the main
 * menu. The online points value starts as "-" and is replaced only if a logged-in score request
 * succeeds.
 */
package com.torvitia.speedrun2.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;

public class StatsScreen implements Screen {
	private SpeedRun2Game game;
	private OrthographicCamera camera;
	private Viewport viewport;
	private Stage stage;

	private TextureAtlas buttonAtlas;
	private Skin skin;

	private BitmapFont font;

	public StatsScreen(SpeedRun2Game game) {
		this.game = game;

		// World width is fixed at 850 units, and height follows the screen's shape. For example,
		// 1920x1080 landscape gives 850 x about 478 units.
		float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
		camera = new OrthographicCamera();
		viewport = new FillViewport(850, 850 * aspectRatio, camera);
		viewport.apply();
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
		stage = new Stage(viewport);

	}

	/**
	 * Reads the skin, atlas and fonts from the shared asset manager, so they must already be
	 * loaded there. All labels, tables and the back button are then created and added to the
	 * stage.
	 */
	private void buildStage() {
		// UI Skin and atlas
		skin = game.assets.manager.get(Assets.uiSkin); // The skin defines the
														// button style, it uses
														// the buttonAtlas to
														// create them
		buttonAtlas = game.assets.manager.get(Assets.buttonAtlas); // Atlas holding
																	// the button
																	// drawables
		skin.addRegions(buttonAtlas); // uiSkin grabs its drawables
										// from the button atlas

		// Fonts
		font = game.assets.manager.get("Minecraft35.ttf");

		// Back Button
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		// Up and checked use the same drawable, so only pressing changes how the button looks.
		textButtonStyle.font = font;
		textButtonStyle.up = skin.getDrawable("btn_level_1");
		textButtonStyle.down = skin.getDrawable("btn_small_blue");
		textButtonStyle.checked = skin.getDrawable("btn_level_1");

		TextButton buttonBack = new TextButton("back", textButtonStyle);
		// Sits at the left edge, vertically centred on one eighth of the world height.
		buttonBack.setPosition(0, stage.getViewport().getWorldHeight() / 8 - buttonBack.getHeight() / 2);
		buttonBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The screen switch runs only after the 0.2 s fade-out finishes.
				stage.addAction(sequence(fadeOut(0.2f), run(new Runnable() {
					public void run() {
						ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
					}
				})));
			}
		});

		// Names of datas / Value
		Table globalTable = new Table();
		Table leftTable = new Table();
		Table rightTable = new Table();
		// The font field is reused. Each LabelStyle keeps the font it was built with, so this
		// order gives sizes 70, 30, 20 and 10 to labelStyle through labelStyle3.
		font = game.assets.manager.get("Minecraft70.ttf");
		Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
		Label stat_text = new Label("STATS", labelStyle);
		// With Align.center, the label's centre sits at the middle of the width and at about 91%
		// of the height.
		stat_text.setPosition(stage.getViewport().getWorldWidth() / 2f, stage.getViewport().getWorldHeight()
				/ 1.1f, Align.center);

		font = game.assets.manager.get("Minecraft30.ttf");
		Label.LabelStyle labelStyle1 = new Label.LabelStyle(font, Color.WHITE);
		font = game.assets.manager.get("Minecraft20.ttf");
		Label.LabelStyle labelStyle2 = new Label.LabelStyle(font, Color.WHITE);
		font = game.assets.manager.get("Minecraft10.ttf");
		Label.LabelStyle labelStyle3 = new Label.LabelStyle(font, Color.WHITE);

		Label nb_run = new Label("Total runs : ", labelStyle1);
		nb_run.setAlignment(Align.right);
		// A missing key shows 0.
		Label nb_run_value = new Label(""+CustomPreferences.get("nb_run", 0, Integer.class), labelStyle1);
		nb_run_value.setAlignment(Align.left);

		Label nb_level_local = new Label("Campaign levels completed : ", labelStyle2);
		nb_level_local.setAlignment(Align.right);
		// Value labels use the size-30 style, while their captions use size 20.
		Label nb_level_local_value = new Label(""+CustomPreferences.get("level_achieved", 0, Integer.class),
				labelStyle1);
		nb_level_local_value.setAlignment(Align.left);

		//Set the time to 5 min (300) if level not completed
		Label global_time_local = new Label("Total time on campaign levels : ", labelStyle2);
		global_time_local.setAlignment(Align.right);
		float totalTimeLocal = 0;
		// Reads keys score1 to score40, with 300 s for any missing key. If all forty are missing,
		// the total is 12000 s, shown as "200:00.00".
		for (int i = 1; i <= 40; i++) {
			totalTimeLocal += CustomPreferences.get("score" + i, 300f, Float.class);
		}
		// Seconds are turned into hundredths and the cast truncates. For example, 75.5 s becomes
		// 7550, shown as "1:15.50".
		Label global_time_local_value = new Label(getStringFromTime((long) (totalTimeLocal*100)),
				labelStyle1);
		global_time_local_value.setAlignment(Align.left);
		Label global_time_local_detail = new Label("5 minutes are added for each no completed levels  ",
				labelStyle3);
		global_time_local_detail.setAlignment(Align.right);

		Label nb_level_online = new Label("Online levels completed : ", labelStyle2);
		nb_level_online.setAlignment(Align.right);
		Label nb_level_online_value = new Label(""+CustomPreferences.get("level_achieved_online", 0,
						Integer.class), labelStyle1);
		nb_level_online_value.setAlignment(Align.left);

		Label nb_run_online = new Label("Total runs online : ", labelStyle2);
		nb_run_online.setAlignment(Align.right);
		Label nb_run_online_value = new Label(""+CustomPreferences.get("nb_run_online", 0, Integer.class),
				labelStyle1);
		nb_run_online_value.setAlignment(Align.left);

		Label global_point_online = new Label("Total online points : ", labelStyle2);
		global_point_online.setAlignment(Align.right);

		// Final so the callback can update it. It stays "-" if not logged in or if the request
		// fails.
		final Label global_point_online_value = new Label("-", labelStyle1);

		LeaderboardOptions ldo = new LeaderboardOptions();
		// Only sets the sort option that is passed along with the score request.
		ldo.sort = LeaderboardOptions.Sort.Bottom;
		
		// The request is asynchronous, so the label text can change after the stage is already
		// shown.
		if(SpeedRun2Game.connectionHandler.isLoggedIn()){
			SpeedRun2Game.connectionHandler.getPlayerScore("global_online", ldo,new ServiceCallback<LeaderboardEntry>() {
				@Override
				public void onSuccess(LeaderboardEntry result, ServiceResponse response) {
					global_point_online_value.setText(""+result.getScore());
				}
				@Override
				public void onFailure(ServiceResponse response) {
				}
			});
		}
	
		// Captions take 60% of the width and values 40%. Captions align right and values align
		// left, so each pair meets at the column boundary.
		leftTable.add(nb_run).width(camera.viewportWidth * 0.60f);
		leftTable.add(nb_run_value).width(camera.viewportWidth * 0.40f);
		leftTable.row();
		leftTable.add(nb_level_local).width(camera.viewportWidth * 0.60f).padTop(30);
		leftTable.add(nb_level_local_value).width(camera.viewportWidth * 0.40f).padTop(30);
		leftTable.row();
		leftTable.add(global_time_local).width(camera.viewportWidth * 0.60f);
		leftTable.add(global_time_local_value).width(camera.viewportWidth * 0.40f);
		leftTable.row();
		// This row has a single cell, and the negative top padding pulls the note up under the
		// time row.
		leftTable.add(global_time_local_detail).width(camera.viewportWidth * 0.60f).padTop(-5);
		leftTable.row();
		leftTable.add(nb_level_online).width(camera.viewportWidth * 0.60f).padTop(30);
		leftTable.add(nb_level_online_value).width(camera.viewportWidth * 0.40f).padTop(30);
		leftTable.row();
		leftTable.add(nb_run_online).width(camera.viewportWidth * 0.60f);
		leftTable.add(nb_run_online_value).width(camera.viewportWidth * 0.40f);
		leftTable.row();
		leftTable.add(global_point_online).width(camera.viewportWidth * 0.60f);
		leftTable.add(global_point_online_value).width(camera.viewportWidth * 0.40f);

		globalTable.setFillParent(true);
		// globalTable fills the stage and centres the columns vertically.
		globalTable.add(leftTable).expandY().center();
		globalTable.add(rightTable).expandY().center();

		// Actors draw in the order added, so the back button draws over the tables.
		stage.addActor(stat_text);
		stage.addActor(globalTable);
		stage.addActor(buttonBack);

	}

	@Override
	public void show() {
		buildStage();
		// Input is enabled only after the fade-in, so taps during the fade are ignored.
		stage.addAction(sequence(alpha(0f), fadeIn(0.2f), run(new Runnable() {
			public void run() {
				Gdx.input.setInputProcessor(stage);
			}
		})));

	}

	@Override
	public void render(float delta) {
		camera.update();
		stage.act(delta);
		stage.draw();
	}

	/**
	 * Takes hundredths of a second. Under 60 seconds it gives "ss.hh", otherwise "m:ss.hh": 7550
	 * gives "1:15.50" and 525 gives "05.25". Negative input gives "-". RoundingMode.HALF_UP gives
	 * back the exact hundredths that the float only comes near.
	 */
	private String getStringFromTime(long time) {
		// The "00.00" pattern gives at least two integer digits and exactly two decimals.
		DecimalFormat df = new DecimalFormat("00.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// Forces '.' as the separator whatever the device locale.
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		float totaltime = time / 100f;
		// Minutes are not padded and never roll over into hours, so 3600 s gives "60:00.00".
		return totaltime < 0 ? ("-")
				: totaltime >= 60 ? ((int) totaltime / 60 + ":" + df.format(totaltime % 60)) : ("" + df
						.format(totaltime));

	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height);
		// viewport.update is called without re-centring, so the camera is re-centred here by hand.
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
		// The skin, atlas and fonts come from the asset manager, so only the stage is freed here.
		stage.dispose();
	}

}
