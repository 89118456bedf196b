/*
 * Runs one playable level. The constructor reads the level number and optional ghosts, `show()`
 * builds the world, renderers and controllers, and each `render()` steps the simulation at a fixed
 * rate before drawing. `gameState` carries the flow: LOAD until the loading screen reports play,
 * then STOP, with RUN and END driving the controllers. `testEnd()` closes a run once, saves
 * records and ghosts, and queries leaderboards. The restart methods and `leaveLevel` reset the run
 * or pass the stored `params` on to another screen.
 */
package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Timer;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.controllers.AchievementController;
import com.torvitia.speedrun2.controllers.BobController;
import com.torvitia.speedrun2.controllers.GhostController;
import com.torvitia.speedrun2.controllers.TimeController;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.models.World;
import com.torvitia.speedrun2.utils.CustomPreferences;
import com.torvitia.speedrun2.views.ButtonRenderer;
import com.torvitia.speedrun2.views.EndDialogRenderer;
import com.torvitia.speedrun2.views.InfoRenderer;
import com.torvitia.speedrun2.views.LoadingRenderer;
import com.torvitia.speedrun2.views.TimeRenderer;
import com.torvitia.speedrun2.views.WorldRenderer;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

public class GameScreen implements Screen {
	/**
	 * States read or written here. LOAD is set on creation and when changing ghost. STOP is set
	 * once play is clicked or on retry. PAUSE comes only from RUN, and END is set by `testEnd`.
	 * PREMATURED_END makes `testEnd` close the run without recording its time. This class checks
	 * RUN but never sets it.
	 */
	public enum GameState {
		RUN, LOAD, PAUSE, STOP, END, PREMATURED_END
	}

	/**
	 * Length of one logic step, 1/60 s. The constructor copies it into `dt`, which the accumulator
	 * loop consumes.
	 */
	private static final float FIXEDTIMESTEP = 1.0f / 60.0f;
	private float dt;

	private int width, height;

	private StringBuffer stringBuffer;
	private static final int FPSupdateIntervall = 1;
	private long diff;
	private long now2;
	private long start;

	/**
	 * Samples of the current run, appended on every RUN logic step. It is written to "user/" when
	 * the run is a new best, and cleared by `rebuildLevel`.
	 */
	private Ghost build_ghost;

	/**
	 * Set by `testEnd` and cleared by `rebuildLevel`. `restartLevel` reads it to decide whether to
	 * reload the player's own saved ghost.
	 */
	private boolean isBestScore = false;
	private boolean isWeekLevel = false;
	private boolean isBonusLevel = false;
	private static final long RENDERER_SLEEP_MS = 0;

	private BitmapFont fpsFont;

	/**
	 * Rendered-frame counter: `render` counts frames and copies the count into `lastFPS` once a
	 * second, since the interval divisor is 1.
	 */
	private int frameCount = 0;
	private int lastFPS = 0;
	private long lastRender;
	private long now;

	/**
	 * Same counting as the render counters above, but for fixed logic steps inside
	 * `renderFIXEDTIMESTEP`.
	 */
	private int logic_frameCount = 0;
	private int logic_lastFPS = 0;
	private long logic_lastRender;
	private long logic_now;
	private static final int logic_FPSupdateIntervall = 1;

	private SpeedRun2Game game;
	private WorldRenderer renderer;
	private InfoRenderer infoRenderer;
	private ButtonRenderer buttonRenderer;
	private EndDialogRenderer endDialogRenderer;
	private BobController controller;
	private TimeController timeController;
	private GhostController ghostController;
	private LoadingRenderer loadingRenderer;
	private AchievementController achievementController;

	/**
	 * Real time not yet simulated. After each loop it holds less than one `dt`, and that remainder
	 * carries into the next frame.
	 */
	private float accumulator;

	private World world;
	/**
	 * Kept so `leaveLevel` can send the same level and ghosts on to the next screen.
	 * `rebuildLevel` overwrites index 2 with the ghost now in use.
	 */
	private Object[] params = new Object[3];// level, weekGhost, choosenGhost
	private TimeRenderer timeRenderer;

	private int level;
	private Stage stage;
	private SpriteBatch batch;

	public GameState gameState;
	private Ghost weekGhost;
	private Ghost choosenGhost;
	private PlaytomicServicesHandler myConnectionHandler;// to get and send
															// ghosts

	public GameScreen(SpeedRun2Game game, Object... o) {
		// First Object is the level
		// Second Object is the ghost in case it is a week level
		level = (Integer) o[0];
		// `o[0]` must be an Integer level number, or the cast above fails.
		params[0] = o[0];
		this.game = game;
		batch = new SpriteBatch();
		stage = new Stage();
		gameState = GameState.LOAD;
		// Level ranges: above 10000 is a week level whose ghost is `o[1]`, 1001 to 10000 is a
		// bonus level, and lower numbers are normal. For example 10005 is a week level, 1005 is
		// bonus and 5 is normal.
		if (level > 10000) {
			isWeekLevel = true;
			weekGhost = (Ghost) o[1];
			params[1] = o[1];
		} else {
			if (level > 1000) {
				isBonusLevel = true;
			}
		}// test isBonus
		// `o[2]` is optional: a missing index or a non-Ghost value is caught and leaves no chosen
		// ghost. A caller passing a chosen ghost must therefore also fill index 1, even for a
		// non-week level.
		try {
			// if a choosen ghost exist
			choosenGhost = (Ghost) o[2];
			params[2] = o[2];
		} catch (Exception e) {
			choosenGhost = null;
		}
		dt = FIXEDTIMESTEP;

		stringBuffer = new StringBuffer();

		/* ---------------DEBUG------------ */
		fpsFont = new BitmapFont();

		// Handler used below for leaderboard submissions, rank lookups and ghost downloads.
		myConnectionHandler = SpeedRun2Game.connectionHandler;
		Player.logIn();
	}

	@Override
	public void show() {
		// `build()` must run first, because it creates the `loadingRenderer` whose stage receives
		// input.
		build();

		Gdx.input.setInputProcessor(loadingRenderer.stage);
	}

	private void build() {

		// A week ghost takes precedence over a chosen ghost; with neither, the world is built
		// without a ghost argument.
		if (isWeekLevel) {
			world = new World(this, weekGhost);
		} else if (choosenGhost != null) {
			world = new World(this, choosenGhost);
		} else {
			world = new World(this);
		}
		renderer = new WorldRenderer(this.game, this, world, false);
		// `width` and `height` are 0 if `resize` has not yet run. A later `resize` then reaches
		// the renderer because it is no longer null.
		renderer.setSize(width, height);
		infoRenderer = new InfoRenderer(this.game, this);
		buttonRenderer = new ButtonRenderer(this.game, this);
		timeController = new TimeController(this.game, this);
		ghostController = new GhostController(this.game, this);
		// `ghostController` is only primed here when a ghost was passed in; `rebuildLevel` primes
		// it on every restart.
		if (isWeekLevel) {
			ghostController.restartLevel(weekGhost);
		} else {
			if (choosenGhost != null) {
				ghostController.restartLevel(choosenGhost);
			}
		}
		timeRenderer = new TimeRenderer(this);
		endDialogRenderer = new EndDialogRenderer(this.game, this);
		controller = new BobController(this.game, this);
		build_ghost = new Ghost(world.getNumLevel());
		// Needs the world's ghost, so it must be created after `world`.
		loadingRenderer = new LoadingRenderer(this.game, this, world.getGhost());
		achievementController = new AchievementController(this);
	}

	private void setInputMultiplexer() {
		// The multiplexer offers events in insertion order — button stage, end-dialog stage, then
		// `buttonRenderer` itself — and stops at the first processor that handles them.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(buttonRenderer.stage);
		multiplexer.addProcessor(endDialogRenderer.stage);
		multiplexer.addProcessor(buttonRenderer);
		Gdx.input.setInputProcessor(multiplexer);

	}

	@Override
	public void render(float delta) {

		// This stage only holds actions, such as the delayed save sequence from `testEnd`. Acting
		// every frame is what runs them.
		stage.act(delta);
		stage.draw();

		frameCount++;
		now = System.nanoTime();

		if (now - lastRender >= 1000000000) {
			lastFPS = frameCount / FPSupdateIntervall;
			frameCount = 0;
			lastRender = System.nanoTime();
		}
		renderFIXEDTIMESTEP(delta);
		// LOAD ends here once play is clicked: the state becomes STOP, input moves to the game
		// multiplexer, and the run counters increase. `nb_run_online` increases only for week
		// levels.
		if (gameState == GameState.LOAD && loadingRenderer.playIsClicked()) {
			gameState = GameState.STOP;
			setInputMultiplexer();
			buttonRenderer.setButtonRun();
			int nb_run = CustomPreferences.get("nb_run", 0,
					Integer.class);
			CustomPreferences.put("nb_run", nb_run + 1);
			if (level > 10000) {
				int nb_run_online = CustomPreferences.get(
						"nb_run_online", 0, Integer.class);
				CustomPreferences.put("nb_run_online", nb_run_online + 1);
			}

		}

	}

	private void renderFIXEDTIMESTEP(float delta) {
		// Caps one frame's simulated time. A 1 s stall becomes 0.25 s, or 15 logic steps instead
		// of 60.
		if (delta > 0.25f) {
			// Prevent spiral of doom
			delta = 0.25f;
		}

		accumulator += delta;
		// Example: with an empty accumulator and delta 0.04, two steps of about 0.0167 s run and
		// about 0.0067 s carries over.
		while (accumulator >= dt) {
			updating(dt);
			accumulator -= dt;
			logic_frameCount++;
			logic_now = System.nanoTime();

			if (logic_now - logic_lastRender >= 1000000000) {

				logic_lastFPS = logic_frameCount / logic_FPSupdateIntervall;
				logic_frameCount = 0;
				logic_lastRender = System.nanoTime();
			}
		}

		// Drawing uses the clamped frame delta once per frame, however many logic steps ran.
		rendering(delta);
	}

	private void rendering(float delta) {

		renderer.render(delta);
		buttonRenderer.render();
		infoRenderer.render(delta);
		timeRenderer.render(delta);
		// Checked after the time display and before the end dialog, so a finish found here shows
		// in the dialog in the same frame.
		testEnd();
		endDialogRenderer.render(delta);

		// The loading overlay is drawn last, on top, and only until play is clicked.
		if (gameState == GameState.LOAD && !(loadingRenderer.playIsClicked())) {
			loadingRenderer.render(delta);
		}

	}

	private void updating(float delta) {
		// After the end, controls are released on every step while the player and ghost keep
		// moving. The clock and the recording run only in RUN.
		if (gameState == GameState.END) {

			controller.allRealsed();
		}
		if (gameState == GameState.RUN || gameState == GameState.END) {

			controller.update(delta);

			ghostController.update(delta);
		}
		if (gameState == GameState.RUN) {

			timeController.update(delta);
			// Each sample stores elapsed time, position, vertical velocity and state for later
			// replay as a ghost.
			build_ghost.add(timeController.getTotalTime(), world.getBob()
					.getPosition(), world.getBob().getVelocity().y, world
					.getBob().getState());
		}
	}

	private void testEnd() {
		// Runs when the controller reports a finish during RUN, or on PREMATURED_END. Setting END
		// at the bottom stops it from firing twice for the same run.
		if ((controller.testEndLevel() && gameState == GameState.RUN)
				|| gameState == GameState.PREMATURED_END) {
			controller.allRealsed();
			buttonRenderer.setButtonEnd();
			timeController.end();
			timeRenderer.end();
			isBestScore = false;
			boolean isFirstTime = false;
			// A stored value of -1 means the level has never been finished, which marks this as
			// the first time.
			float score = CustomPreferences.get("score" + level, -1f,
					Float.class);

			if (score == -1) {
				isFirstTime = true;
			}

			// A premature end records nothing: the shown time is set to the best score instead.
			if (gameState == GameState.PREMATURED_END) {
				timeController.setTotalTimeEqualToBestScore();
			} else {
				// New best when faster, or when no best exists yet (0 or less). For example, a
				// best of 12.5 s against a run of 11.8 s stores 11.8.
				if ((timeController.getTotalTime() < timeController
						.getBestScore())
						|| timeController.getBestScore() <= 0) {
					isBestScore = true;
					timeController.setBestScore(timeController.getTotalTime());
					CustomPreferences.put("score"
							+ world.getNumLevel(),
							timeController.getBestScore());

					int level_achieved;

					// Progress is kept separately for bonus levels and only ever raised. Week
					// levels never change it.
					if (isBonusLevel) {
						level_achieved = CustomPreferences
								.get("level_achieved_bonus", 0, Integer.class);
					} else {
						level_achieved = CustomPreferences.get(
								"level_achieved", 0, Integer.class);

					}

					// Check if the level has been identified increment the
					// level_achieved
					if (world.getNumLevel() > level_achieved && !isWeekLevel) {
						if (isBonusLevel) {
							CustomPreferences.put("level_achieved_bonus",
									world.getNumLevel());
						} else {
							CustomPreferences.put("level_achieved",
									world.getNumLevel());
						}
					}
					// Only normal levels go to `googleServices`, submitted in milliseconds: 11.8 s
					// becomes 11800.
					if (world.getNumLevel() < 1000)
					{
						SpeedRun2Game.googleServices.submitScore(
								(long) (timeController.getBestScore() * 1000),
								world.getNumLevel());
					}
				}
			}
			// The dialog opens before any saving, so saving and rank results update it later.
			endDialogRenderer.end(isBestScore, gameState, isFirstTime);

			// For a new best, three steps are queued on the stage after 0.5 s: save the ghost
			// locally, submit for rank, then submit the global sum.
			if (isBestScore) {
				// SequenceAction -> action step by step

				Runnable saveGhostLocal = new Runnable() {

					@Override
					public void run() {
						// The ghost file gets the run's total time before it is written to
						// "user/".
						build_ghost.totalTime = timeController.getTotalTime();
						GhostLoaderJson.write(world.getNumLevel(), build_ghost,
								"user/", false);
						endDialogRenderer.loadFinish();
					}

				};

				Runnable saveAllTime = new Runnable() {

					@Override
					public void run() {

						float totalTime = 0;

						// The sum covers levels 1 to 40, or 1001 to 1040 for bonus levels.
						for (int i = 1; i <= 40; i++) {
							totalTime += CustomPreferences.get("score"
									+ (isBonusLevel ? 1000 + i : i), 300f, Float.class);// Default 5min

						}
						if (myConnectionHandler.isLoggedIn()) {
							String lead_name = "global";

							if (isBonusLevel) {
								lead_name = "global_bonus";
							}
							// The global score is the sum of levels 1 to 40 (1001 to 1040 for
							// "global_bonus") in hundredths of a second, with 300 s for each
							// level that has no score. With no level finished that is 40 × 300 =
							// 12000 s, sent as 1200000.
							myConnectionHandler.submitScore(lead_name,
									(long) (100 * totalTime), null,
									new ServiceCallback<Void>() {
										@Override
										public void onSuccess(Void result,
												ServiceResponse response) {
										}

										@Override
										public void onFailure(
												ServiceResponse response) {

										}
									});
						}
					}

				};

				final SequenceAction loadingAction = Actions.sequence(
						Actions.run(saveGhostLocal),
						Actions.run(new Runnable() {

							@Override
							public void run() {
								// Submits the best in hundredths of a second (11.8 s becomes
								// 1180), uploading the ghost read back from "user/". The dialog
								// receives the rank, or a failure notice.
								if (timeController.getBestScore() > 0
										&& myConnectionHandler.isLoggedIn()) {

									myConnectionHandler
											.submitScoreAndGetRank(
													"level"
															+ world.getNumLevel(),
													(long) (timeController
															.getBestScore() * 100),
													GhostLoaderJson.LoadGhost(
															world.getNumLevel(),
															"user/", false),
													new LeaderboardOptions(),
													new ServiceCallback<LeaderboardEntry>() {

														@Override
														public void onSuccess(
																LeaderboardEntry result,
																ServiceResponse response) {

															endDialogRenderer
																	.setRank(
																			result.getRank(),
																			result.getTotalPlayers());
														}

														@Override
														public void onFailure(
																ServiceResponse response) {

															Gdx.app.error(
																	"gdx-gameservices",
																	"error =  "
																			+ response
																					.getErrorMessage());
															endDialogRenderer
																	.setRankFailed();
														}
													});
								} else {
									// Without a positive best, a logged-in player's existing rank
									// is only fetched.
									if (myConnectionHandler.isLoggedIn()) {

										myConnectionHandler
												.getPlayerScore(
														"level" + world.getNumLevel(),
														new LeaderboardOptions(),
														new ServiceCallback<LeaderboardEntry>() {

															@Override
															public void onSuccess(
																	LeaderboardEntry result,
																	ServiceResponse response) {

																endDialogRenderer
																		.setRank(
																				result.getRank(),
																				result.getTotalPlayers());
															}

															@Override
															public void onFailure(
																	ServiceResponse response) {

																Gdx.app.error(
																		"gdx-gameservices",
																		"can't load player score =  "
																				+ response
																						.getErrorMessage());
																endDialogRenderer
																		.setRankFailed();
															}
														});

									}
								}

							}

						}), Actions.run(saveAllTime)
						);

				// d'abord on charge le dialogue
				Timer.schedule(new Timer.Task() {

					@Override
					public void run() {
						stage.addAction(loadingAction);
					}
				}, 0.5f);
			} else if (timeController.getBestScore() > 0
					&& myConnectionHandler.isLoggedIn()) {
				myConnectionHandler.submitScoreAndGetRank(
						"level" + world.getNumLevel(),
						(long) (timeController.getBestScore() * 100),
						GhostLoaderJson.LoadGhost(world.getNumLevel(),
								"user/", false),
						new LeaderboardOptions(),
						new ServiceCallback<LeaderboardEntry>() {

							@Override
							public void onSuccess(LeaderboardEntry result,
									ServiceResponse response) {
								endDialogRenderer.setRank(result.getRank(),
										result.getTotalPlayers());
							}

							@Override
							public void onFailure(ServiceResponse response) {
								Gdx.app.error("gdx-gameservices", "error =  "
										+ response.getErrorMessage());
								endDialogRenderer.setRankFailed();
							}
						});
			} else if (myConnectionHandler.isLoggedIn()) {
				myConnectionHandler.getPlayerScore(
						"level" + world.getNumLevel(),
						new LeaderboardOptions(),
						new ServiceCallback<LeaderboardEntry>() {

							@Override
							public void onSuccess(LeaderboardEntry result,
									ServiceResponse response) {
								endDialogRenderer.setRank(result.getRank(),
										result.getTotalPlayers());
							}

							@Override
							public void onFailure(ServiceResponse response) {
								Gdx.app.error("gdx-gameservices",
										"can't load player score =  "
												+ response.getErrorMessage());
								endDialogRenderer.setRankFailed();
							}
						});
			}

			achievementController.checkAchievement();

			gameState = GameState.END;

		}
	}

	@Override
	public void resize(int width, int height) {

		// `renderer` is null until `show()` has built it, so the size is kept for `build()` to
		// use.
		if (renderer != null) {
			renderer.setSize(width, height);
		}

		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public BobController getController() {
		return controller;
	}

	@Override
	public void hide() {// when screen goes out
		// Detaches input so this screen's stages stop receiving events while another screen is
		// shown.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void pause() {
		// Only a running game pauses. `resume` does not restore RUN.
		if (gameState == GameState.RUN)
			gameState = GameState.PAUSE;
	}

	@Override
	public void resume() {
	}

	/**
	 * GOLD, SILVER and BRONZE load the ghost from their folder and remember it as
	 * `prefered_ghost_path`. YOU loads "user/" without storing it. Any other string is an online
	 * player id fetched asynchronously. State is set to LOAD first, so the rebuild does not count
	 * a run.
	 */
	public void restartWithAnotherGhost(String playerid) {
		gameState = GameState.LOAD;
		loadingRenderer.setPlayIsClicked(false);
		loadingRenderer.setEmptyPlayer();
		Gdx.input.setInputProcessor(loadingRenderer.stage);

		switch (playerid) {
		case "GOLD":
			world.reloadGhost("gold/");
			rebuildLevel();
			CustomPreferences.put("prefered_ghost_path",
					"gold/");
			break;
		case "SILVER":
			world.reloadGhost("silver/");
			rebuildLevel();
			CustomPreferences.put("prefered_ghost_path",
					"silver/");
			break;
		case "BRONZE":
			world.reloadGhost("bronze/");
			rebuildLevel();
			CustomPreferences.put("prefered_ghost_path",
					"bronze/");
			break;
		case "YOU":
			world.reloadGhost("user/");
			rebuildLevel();
			break;
		default:
			// On failure the level is still rebuilt with the current ghost, and the loading screen
			// shows the error.
			myConnectionHandler.getGhost("level" + level, playerid,
					new ServiceCallback<Ghost>() {

						@Override
						public void onSuccess(Ghost ghost,
								ServiceResponse response) {
							world.reloadGhost(ghost);
							rebuildLevel();
							buttonRenderer.setButtonLoad();
					}

					@Override
					public void onFailure(ServiceResponse response) {
						Gdx.app.error("gdx-GameScreen", "failure = "
								+ response.getErrorMessage());
						rebuildLevel();
						loadingRenderer.setErrorLoading();
						buttonRenderer.setButtonLoad();
					}

				});
			break;
		}
	}

	/**
	 * Same reset as the string variant, with a ghost supplied directly and no download.
	 */
	public void restartWithAnotherGhost(Ghost ghost) {
		gameState = GameState.LOAD;
		loadingRenderer.setPlayIsClicked(false);
		loadingRenderer.setEmptyPlayer();
		Gdx.input.setInputProcessor(loadingRenderer.stage);
		world.reloadGhost(ghost);
		rebuildLevel();
		buttonRenderer.setButtonLoad();
	}

	public void restartLevel() {
		// STOP is set before `rebuildLevel`, so this retry counts as a run.
		gameState = GameState.STOP;
		// After a new best while racing the player's own ghost, the ghost is reloaded from "user/"
		// so the retry races the new record.
		if (isBestScore
				&& world.getGhost().playerId.equals(myConnectionHandler
						.getPlayerId())) {
			world.reloadGhost("user/");
		}
		rebuildLevel();
		buttonRenderer.setButtonRun();

	}

	/**
	 * Resets every part of the run. A rebuild for a retry counts as a run in the preferences; one
	 * for another ghost goes back to the loading state, where clicking play counts the run.
	 */
	private void rebuildLevel() {

		// `params[2]` follows the ghost in use, so leaving and returning keeps the same opponent.
		loadingRenderer.setPlayer2(world.getGhost());
		params[2] = world.getGhost();
		controller.allRealsed();
		controller.restartLevel();
		timeController.restart();
		timeRenderer.restart();
		endDialogRenderer.restart();
		renderer.restart();
		build_ghost.clear();
		isBestScore = false;
		ghostController.restartLevel(world.getGhost());
		if (gameState != GameState.LOAD) {
			int nb_run = CustomPreferences.get("nb_run", 0, Integer.class);
			CustomPreferences.put("nb_run", nb_run + 1);
			if (level > 10000) {
				int nb_run_online = CustomPreferences.get(
						"nb_run_online", 0, Integer.class);
				CustomPreferences.put("nb_run_online", nb_run_online + 1);
			}
		}
	}

	public void leaveLevel(ScreenEnum screenEnum, Object... args)
	{
		// Controls are released first, so no input stays pressed into the next screen.
		controller.allRealsed();
		// BILLING receives the three level parameters plus `args[0]` and `args[1]`, with GAME as
		// the screen to return to.
		if (screenEnum == ScreenEnum.BILLING) {
			Object[] paramsToSend = new Object[5];
			for (int i = 0; i < 3; i++) {
				paramsToSend[i] = params[i];
			}

			paramsToSend[3] = args[0];
			paramsToSend[4] = args[1];
			ScreenManager.getInstance().showScreen(screenEnum, ScreenEnum.GAME,
					paramsToSend);
		} else {
			if (screenEnum == ScreenEnum.BOB_Physics) {
				ScreenManager.getInstance().showScreen(screenEnum,
						ScreenEnum.GAME, params);
			} else if (screenEnum == ScreenEnum.GAME) {
				// `args[0]` of -1 reopens this level with the same parameters and ghosts. Any
				// other value opens that level number with no ghost arguments.
				if ((Integer) args[0] == -1) {

					ScreenManager.getInstance().showScreen(ScreenEnum.GAME,
							params);
				} else {
					ScreenManager.getInstance().showScreen(screenEnum,
							(Integer) args[0]);
				}
			} else {
				ScreenManager.getInstance().showScreen(screenEnum);
			}

		}

	}

	@Override
	public void dispose() {

		// Frees the renderers' resources, the sprite batch, the action stage and the FPS font
		// created in the constructor.
		renderer.dispose();
		infoRenderer.dispose();
		buttonRenderer.dispose();
		endDialogRenderer.dispose();
		loadingRenderer.dispose();
		timeRenderer.dispose();
		batch.dispose();
		stage.dispose();
		fpsFont.dispose();

	}

	public World getWorld() {
		return world;
	}

	public TimeController getTimeController() {
		return this.timeController;
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	public boolean getIsWeekLevel() {
		return isWeekLevel;
	}

	public boolean getIsBonusLevel() {
		return isBonusLevel;
	}

	public int getLevel() {
		return level;
	}
}
