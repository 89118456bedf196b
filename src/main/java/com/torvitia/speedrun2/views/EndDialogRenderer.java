package com.torvitia.speedrun2.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Result dialog shown when a run ends: level, time, high score, medal and online rank, with
 * replay, menu, leaderboard and next buttons. Its own stage shares the game screen's batch.
 */
public class EndDialogRenderer {

	private SpeedRun2Game game;
	private GameScreen gameScreen;
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private Viewport viewport;
	public Stage stage;

	private Skin skin;
	private TextureAtlas atlas_medailles;
	private Dialog dialog;
	private Label level, time, best, rank;
	private Image medal;
	private TextButton but_next, but_leaderboard;
	private DecimalFormat df;

	public EndDialogRenderer(SpeedRun2Game game, GameScreen gameScreen) {
		this.game = game;
		this.gameScreen = gameScreen;
		batch = gameScreen.getBatch();

		float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
		camera = new OrthographicCamera();
		viewport = new FillViewport(850, 850 * aspectRatio, camera);
		viewport.apply();
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		stage = new Stage(viewport, batch);

		skin = game.assets.manager.get(Assets.uiSkin);
		skin.addRegions(game.assets.manager.get(Assets.buttonAtlas));
		atlas_medailles = game.assets.manager.get(Assets.medalAtlas);

		// Same format as TimeRenderer: truncated hundredths and a '.' in every locale.
		df = new DecimalFormat("00.00");
		df.setRoundingMode(RoundingMode.DOWN);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);

		buildDialog();
	}

	private void buildDialog() {
		dialog = new Dialog("", skin);
		dialog.setMovable(false);

		BitmapFont font = game.assets.manager.get(Assets.droid20);
		LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);
		level = new Label("", labelStyle);
		rank = new Label("Loading ...", labelStyle);
		best = new Label("", new LabelStyle(game.assets.manager.get(Assets.droidBold25, BitmapFont.class), Color.WHITE));
		time = new Label("", new LabelStyle(game.assets.manager.get(Assets.droidBold40, BitmapFont.class), Color.WHITE));
		medal = new Image();

		dialog.getContentTable().add(level).row();
		dialog.getContentTable().add(time).padTop(10).row();
		dialog.getContentTable().add(best).row();
		dialog.getContentTable().add(medal).width(25).height(25).pad(5).row();
		dialog.getContentTable().add(rank).row();

		TextButtonStyle butStyle_replay = new TextButtonStyle();
		butStyle_replay.font = font;
		butStyle_replay.up = skin.getDrawable("replay");
		butStyle_replay.down = skin.getDrawable("replay");
		TextButton but_replay = new TextButton("", butStyle_replay);
		but_replay.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				gameScreen.restartLevel();
			}
		});

		TextButtonStyle butStyle = new TextButtonStyle();
		butStyle.font = game.assets.manager.get(Assets.mine20);
		butStyle.up = skin.getDrawable("btn_level_1");
		butStyle.down = skin.getDrawable("btn_small_blue");

		// Same destinations as ButtonRenderer's menu button.
		TextButton but_menu = new TextButton("menu", butStyle);
		but_menu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (gameScreen.getIsWeekLevel())
					leave(ScreenEnum.ONLINE);
				else if (gameScreen.getIsBonusLevel())
					leave(ScreenEnum.BONUS_LEVEL_SELECT);
				else
					leave(ScreenEnum.LEVEL_SELECT);
			}
		});

		but_leaderboard = new TextButton("leaderboard", butStyle);
		but_leaderboard.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SpeedRun2Game.googleServices.showScores(gameScreen.getLevel());
			}
		});

		// Same label and destination as ButtonRenderer's next button.
		int numLevel = gameScreen.getWorld().getNumLevel();
		but_next = new TextButton(numLevel == 40 ? "the end" : numLevel % 10 == 0 ? "next world" : "next", butStyle);
		but_next.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (gameScreen.getWorld().getNumLevel() != 40)
					leave(ScreenEnum.GAME, gameScreen.getWorld().getNumLevel() + 1);
				else
					leave(ScreenEnum.LEVEL_SELECT);
			}
		});

		dialog.getButtonTable().add(but_replay).width(50).height(50).pad(5);
		dialog.getButtonTable().add(but_menu).width(150).height(50).pad(5);
		dialog.getButtonTable().add(but_leaderboard).width(150).height(50).pad(5);
		dialog.getButtonTable().add(but_next).width(150).height(50).pad(5);
	}

	/**
	 * Fades the dialog out for 0.2 s, then leaves the level.
	 */
	private void leave(final ScreenEnum screenEnum, final Object... args) {
		stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
			@Override
			public void run() {
				gameScreen.leaveLevel(screenEnum, args);
			}
		})));
	}

	public void render(float delta) {
		batch.setProjectionMatrix(camera.combined);
		camera.update();
		stage.act(delta);
		stage.draw();
	}

	/**
	 * Shows the result. For PREMATURED_END the total time already equals the best score. With a new
	 * best the buttons stay hidden until loadFinish(), once the new ghost is saved.
	 */
	public void end(boolean isBestScore, GameScreen.GameState state, boolean isFirstTime) {
		// Same text as LoadingRenderer's level label.
		if (gameScreen.getIsWeekLevel())
			level.setText("level of the week");
		else if (gameScreen.getIsBonusLevel())
			level.setText("level bonus " + (gameScreen.getLevel() - 1000));
		else
			level.setText("level " + gameScreen.getLevel());

		float totalTime = gameScreen.getTimeController().getTotalTime();
		time.setText(getStringFromTime(totalTime));
		best.setText(isBestScore ? "NEW HIGH SCORE" : "HIGH SCORE : "
				+ getStringFromTime(gameScreen.getTimeController().getBestScore()));
		rank.setText("Loading ...");

		// Medal thresholds as on the level select screens: author, gold, silver, bronze seconds.
		// A check of the rank on a level never finished has no time and so no medal.
		medal.setVisible(!gameScreen.getIsWeekLevel() && totalTime > 0);
		if (medal.isVisible()) {
			float[] medalTimes = new JsonReader().parse(Gdx.files.internal("medailles/medailles.json"))
					.get("level" + gameScreen.getLevel()).asFloatArray();
			String name = totalTime <= medalTimes[0] ? "author" : totalTime <= medalTimes[1] ? "or" : totalTime <= medalTimes[2] ? "argent"
					: totalTime <= medalTimes[3] ? "bronze" : "none";
			medal.setDrawable(new TextureRegionDrawable(atlas_medailles.findRegion(name)));
		}

		// Only campaign levels have a Play Games leaderboard.
		but_leaderboard.setVisible(!gameScreen.getIsWeekLevel() && !gameScreen.getIsBonusLevel());

		// Same rule as ButtonRenderer: "next" once the saved progress reaches this level.
		int level_achieved = CustomPreferences.get(gameScreen.getIsBonusLevel() ? "level_achieved_bonus"
				: "level_achieved", 0, Integer.class);
		but_next.setVisible(!gameScreen.getIsWeekLevel() && level_achieved >= gameScreen.getWorld().getNumLevel());

		dialog.getButtonTable().setVisible(!isBestScore);
		dialog.show(stage);

		// "Remove all ads" is a premium promise; a level's first finish shows none either.
		if (!SpeedRun2Game.billingServices.isPremium() && !isFirstTime) {
			SpeedRun2Game.googleServices.showAd(null);
		}
	}

	/**
	 * Called once the new best ghost is written; the buttons can leave the level from now on.
	 */
	public void loadFinish() {
		dialog.getButtonTable().setVisible(true);
	}

	/**
	 * A rank of 0 is shown as "-". The label reads "rank/total".
	 */
	public void setRank(long rank, long totalPlayers) {
		this.rank.setText((rank == 0 ? "-" : "" + rank) + "/" + totalPlayers);
	}

	public void setRankFailed() {
		rank.setText("No internet");
	}

	/**
	 * Hides the dialog at once for the next run.
	 */
	public void restart() {
		dialog.hide(null);
		rank.setText("Loading ...");
	}

	/**
	 * Seconds as "ss.hh", or "m:ss.hh" from one minute; no time (0 or less) gives "-".
	 */
	private String getStringFromTime(float time) {
		if (time <= 0)
			return "-";
		return time >= 60 ? (int) time / 60 + ":" + df.format(time % 60) : df.format(time);
	}

	public void dispose() {
		// The batch belongs to the game screen.
		stage.dispose();
	}
}
