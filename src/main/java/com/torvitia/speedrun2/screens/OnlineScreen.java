/*
 * Runs the weekly online race screen. When the game service reports a login, it builds a menu with
 * play and leaderboard buttons and a side dialog showing the player's rank, best time and a paged
 * list of scores for the current weekly level; otherwise it shows a sign-in prompt. Network calls
 * go through the shared PlaytomicServicesHandler with callbacks, and some of those only set fields
 * (error, newAmoutOfPoint) that render turns into dialogs on a later frame. The preference keys
 * numLevelWeek, dateEndLevelWeek and score plus level number tie checkPoint, downloadLevel and the
 * PLAY button together. Paging state for both leaderboards lives in ShowScoreDialog and advances
 * when the list is scrolled to its bottom.
 */
package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;
import com.torvitia.speedrun2.utils.IGoogleServices;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.level.LevelEntry;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

/**
 * The InputProcessor methods below all return false; show hands input to the stage, whose
 * listeners do the work.
 */
public class OnlineScreen implements Screen, InputProcessor {
	/**
	 * Total on the global_online board, read after a payout and shown in the congratulation
	 * dialog.
	 */
	private long totalPoint = 0;
	/**
	 * Points just added for an ended week, computed as total players minus rank.
	 */
	private long pointEarn = 0;
	/**
	 * Rank the player reached on the ended weekly level, shown in the congratulation dialog.
	 */
	private long rankPreviousMap = 0;
	/**
	 * Set from a network callback and read by render, which clears it and shows the dialog once.
	 */
	private boolean newAmoutOfPoint = false;
	/**
	 * Set by failed requests; render clears it and shows one "No internet" dialog per setting.
	 */
	private boolean error = false;
	/**
	 * Loaded from the "onlineFirstTime" preference in show; render shows the welcome dialog once
	 * while it is true.
	 */
	private boolean isFirstTime;
	private SpeedRun2Game game;
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private Viewport viewport;
	private Stage stage;
	private Table menuTable, globalTable;
	/**
	 * Labels inside scoreDialog that every rank lookup writes into; scoreWorld carries color
	 * markup tags.
	 */
	private Label timeWorld, scoreWorld;
	/**
	 * font is a scratch field reassigned to whichever size is needed next; fontDialog has markup
	 * enabled for colored text.
	 */
	private BitmapFont font, fontDialog;
	private Skin skin;
	private TextureAtlas buttonAtlas;
	private TextButton.TextButtonStyle textButtonStyle1;
	private TextButton but_lead, but_play, buttonBack;
	/**
	 * scoreDialog lists the weekly level's scores and leadDialog the global points board; each
	 * keeps its own paging state.
	 */
	private ShowScoreDialog scoreDialog, leadDialog;
	private Dialog errorDialog;
	/**
	 * Taken from the static handler on the game class, so every screen shares one connection.
	 */
	private PlaytomicServicesHandler mConnectionHandler;
	private IGoogleServices googleServices;

	/**
	 * Only the camera, stage, fonts, skin and dialogs are made here; the stage is filled in show,
	 * depending on the login state.
	 */
	public OnlineScreen(SpeedRun2Game game) {
		this.game = game;
		batch = new SpriteBatch();
		// Height over width of the window, so the world is 850 units wide and keeps the screen's
		// shape: a 1920x1080 window gives h = 0.5625 and a world of 850 by 478.125.
		float h = ((float) Gdx.graphics.getHeight())
				/ ((float) Gdx.graphics.getWidth());
		camera = new OrthographicCamera();
		viewport = new FillViewport(850, 850 * h, camera);
		// Applying the viewport before centering the camera puts world (0,0) at the bottom-left
		// corner.
		viewport.apply();
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight
				/ 2f, 0);
		stage = new Stage(viewport, batch);
		font = game.assets.manager.get("Minecraft40.ttf");
		fontDialog = game.assets.manager.get("Droid25.ttf");
		// With markup on, tags such as [#fdb800] in label text switch colors instead of being
		// drawn.
		fontDialog.getData().markupEnabled = true;
		skin = game.assets.manager.get(Assets.uiSkin);
		buttonAtlas = game.assets.manager.get(Assets.buttonAtlas);
		// Adding the atlas regions lets skin.getDrawable find names such as "btn_small_blue" used
		// by the buttons below.
		skin.addRegions(buttonAtlas);
		// create dialog
		scoreDialog = new ShowScoreDialog("", skin, "scores");
		// Placed at half the world width and one eighth of its height, 45% wide and 75% high, so
		// on an 850 wide world it starts at x 425 and is 382.5 wide.
		scoreDialog.setPosition(viewport.getWorldWidth() * 0.5f,
				viewport.getWorldHeight() * 0.125f);
		scoreDialog.setSize(viewport.getWorldWidth() * 0.45f,
				viewport.getWorldHeight() * 0.75f);
		scoreDialog.setVisible(true);
		// Not modal, so the PLAY and Leaderboard buttons beside it still take clicks.
		scoreDialog.setModal(false);

		// leadDialog gets no position here; displayLeadDialog places it with show(stage).
		leadDialog = new ShowScoreDialog("", skin, "lead");

		errorDialog = new Dialog("", skin);
		errorDialog.setVisible(false);
		errorDialog.setMovable(false);

		mConnectionHandler = SpeedRun2Game.connectionHandler;
		googleServices = SpeedRun2Game.googleServices;

		Player.logIn();

	}

	/**
	 * Called from show only when logged in, and before checkPoint, so the labels and score table
	 * that checkPoint's callbacks write into already exist.
	 */
	private void buildStage() {
		menuTable = new Table();
		globalTable = new Table();

		// The 20 size font is used for the notice, then the 40 size is loaded again for the
		// buttons.
		font = game.assets.manager.get("Minecraft20.ttf");
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = font;
		Label untilMonday = new Label("new map on next Monday 10 am GMT",
				labelStyle);

		// A negative top pad pulls the notice well above the buttons in the same column.
		menuTable.add(untilMonday).padTop(-300);
		menuTable.row();

		font = game.assets.manager.get("Minecraft40.ttf");
		// PLAY button
		textButtonStyle1 = new TextButtonStyle();
		textButtonStyle1.font = font;
		textButtonStyle1.down = skin.getDrawable("btn_small_blue");
		textButtonStyle1.checked = skin.getDrawable("btn_small_blue");
		but_play = new TextButton("PLAY", textButtonStyle1);
		menuTable.add(but_play).pad(10);
		but_play.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// With no stored week, the defaults are 0 and the epoch; the epoch date is not
				// after now, so a fresh install takes the download branch.
				final int numLevelWeek = CustomPreferences.get("numLevelWeek",
						0, Integer.class);
				Date dateEnd = new Date(CustomPreferences.get(
						"dateEndLevelWeek", 0l, Long.class));
				FileHandle fileHandle = Gdx.files.local("levels/level-"
						+ numLevelWeek + ".json");
				// download the level of the week when it is missing or expired
				if (!fileHandle.exists() || !dateEnd.after(new Date())) {
					mConnectionHandler
							.getLevelOfTheWeek(new ServiceCallback<LevelEntry>() {
								// Stores the week number and its begin and end times in
								// milliseconds so later visits can skip this request.
								@Override
								public void onSuccess(
										final LevelEntry levelEntry,
										ServiceResponse response) {
									// sauvegarde des préférences pour pas
									// demander à chaque fois
									CustomPreferences.put("numLevelWeek",
											levelEntry.getLevel());
									CustomPreferences.put("dateBeginLevelWeek",
											levelEntry.getDateBegin().getTime());
									CustomPreferences.put("dateEndLevelWeek",
											levelEntry.getDateEnd().getTime());

									// Overwrites (append false) the level file with the JSON text
									// from the server.
									Runnable writeLevelFile = new Runnable() {
										@Override
										public void run() {
											FileHandle fileHandle = Gdx.files
													.local("levels/level-"
															+ levelEntry
																	.getLevel()
															+ ".json");
											fileHandle
													.writeString(
															levelEntry
																	.getData(),
															false);
										}
									};
									// The stage runs these actions on the render thread during
									// act: first the file write, then the request for a ghost to
									// race.
									SequenceAction loadingAction = Actions
											.sequence(Actions
													.run(writeLevelFile),
													Actions.run(new Runnable() {
														@Override
														public void run() {
															// récupérer le
															// closest ghost
															mConnectionHandler
																	.getClosestGhost(
																			"level"
																					+ levelEntry
																							.getLevel(),
																			-1,
																			new ServiceCallback<Ghost>() {
																				@Override
																				public void onSuccess(
																						final Ghost ghost,
																						ServiceResponse response) {

																					// leave is set for the fade and screen switch and
																					// cleared right after showScreen.
																					game.background.leave = true;
																					stage.addAction(Actions
																							.sequence(
																									Actions.fadeOut(0.2F),
																									Actions.run(new Runnable() {
																										@Override
																										public void run() {
																											ScreenManager
																													.getInstance()
																													.showScreen(
																															ScreenEnum.GAME,
																															levelEntry.getLevel(),
																															ghost);
																											game.background.leave = false;
																										}
																									})));

																				}

																				@Override
																				public void onFailure(
																						ServiceResponse response) {
																					// On failure the player races a ghost loaded from
																					// the local "user/" folder instead of a downloaded
																					// one.
																					Gdx.app.error(
																							"gdx-OnlineScreen",
																							"failure, le joueur va jouer contre son propre fantome"
																									+ response
																											.getErrorMessage());
																					final Ghost ghost = GhostLoaderJson
																							.LoadGhost(
																									levelEntry.getLevel(),
																									"user/",
																									true);
																					game.background.leave = true;
																					stage.addAction(Actions
																							.sequence(
																									Actions.fadeOut(0.2F),
																									Actions.run(new Runnable() {
																										@Override
																										public void run() {
																											ScreenManager
																													.getInstance()
																													.showScreen(
																															ScreenEnum.GAME,
																															levelEntry.getLevel(),
																															ghost);
																											game.background.leave = false;
																										}
																									})));
																				}
																			});
														}
													}));
									stage.addAction(loadingAction);

								}

								@Override
								public void onFailure(ServiceResponse response) {
									Gdx.app.error("gdx-OnlineScreen",
											"failure, "
													+ response.getErrorMessage());
									// render picks this up on a later frame and shows the "No
									// internet" dialog.
									error = true;
								}
							});
				} else {
					// The level is current: the stored best time in seconds is sent in hundredths,
					// so 72.5 becomes 7250 and a missing score (-1f) becomes -100.
					mConnectionHandler.getClosestGhost("level" + numLevelWeek,
							(long) (CustomPreferences.get("score"
									+ numLevelWeek, -1f, Float.class) * 100),
							new ServiceCallback<Ghost>() {
								@Override
								public void onSuccess(final Ghost ghost,
										ServiceResponse response) {

									game.background.leave = true;
									stage.addAction(Actions.sequence(Actions
											.fadeOut(0.2F),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													ScreenManager
															.getInstance()
															.showScreen(
																	ScreenEnum.GAME,
																	numLevelWeek,
																	ghost);
													game.background.leave = false;
												}
											})));

								}

								@Override
								public void onFailure(ServiceResponse response) {
									Gdx.app.error("gdx-OnlineScreen",
											"failure, le joueur va jouer contre son propre fantome"
													+ response.getErrorMessage());
									// Falls back to the player's own ghost from "user/" when no
									// ghost comes back.
									final Ghost ghost = GhostLoaderJson
											.LoadGhost(numLevelWeek, "user/",
													true);
									game.background.leave = true;
									stage.addAction(Actions.sequence(Actions
											.fadeOut(0.2F),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													ScreenManager
															.getInstance()
															.showScreen(
																	ScreenEnum.GAME,
																	numLevelWeek,
																	ghost);
													game.background.leave = false;
												}
											})));
								}
							});
				}
			}
		});
		// LEADERBOARD button
		textButtonStyle1 = new TextButtonStyle();
		textButtonStyle1.font = font;
		textButtonStyle1.down = skin.getDrawable("btn_small_blue");
		but_lead = new TextButton("Leaderboard", textButtonStyle1);

		menuTable.row();
		menuTable.add(but_lead).pad(10);
		but_lead.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				displayLeadDialog();
			}
		});

		globalTable.setFillParent(true);
		// Right padding of half the world width pushes the menu into the left half, leaving the
		// right half to scoreDialog.
		globalTable.add(menuTable).padRight(stage.getViewport().getWorldWidth() / 2);
		stage.addActor(globalTable);

		// create button back
		font = game.assets.manager.get("Minecraft35.ttf");
		textButtonStyle1 = new TextButtonStyle();
		textButtonStyle1.font = font;
		textButtonStyle1.up = skin.getDrawable("btn_level_1");
		textButtonStyle1.down = skin.getDrawable("btn_small_blue");
		textButtonStyle1.checked = skin.getDrawable("btn_level_1");
		buttonBack = new TextButton("back", textButtonStyle1);
		// The back button sits 10 units from the left edge, centered on one eighth of the world
		// height.
		buttonBack
				.setPosition(10, stage.getViewport().getWorldHeight() / 8 - buttonBack.getHeight() / 2);
		buttonBack.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Fades the stage out first and switches to the main menu only when the fade ends.
				stage.addAction(Actions.sequence(Actions.fadeOut(0.2F),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								ScreenManager.getInstance().showScreen(
										ScreenEnum.MAIN_MENU);
							}
						})));
			}
		});
		stage.addActor(buttonBack);

		// update dialog
		displayScoreDialog();
		stage.addActor(scoreDialog);
	}

	@Override
	public void show() {
		// The stage receives all input, which is why this screen's own InputProcessor methods are
		// never the target.
		Gdx.input.setInputProcessor(stage);
		if (mConnectionHandler.isLoggedIn()) {
			buildStage();
			checkPoint();
			// The preference is turned off at once, but the field stays true for this visit so
			// render can show the welcome dialog.
			isFirstTime = CustomPreferences.get("onlineFirstTime", true,
					Boolean.class);
			if (isFirstTime)
				CustomPreferences.put("onlineFirstTime", false);

		} else {
			buildNoLoggedIn();
		}
		// Starts the stage fully transparent and fades it in over 0.2 s, matching the fade out
		// used when leaving.
		stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.2F)));
	}

	@Override
	public void render(float delta) {
		batch.setProjectionMatrix(camera.combined);
		camera.update();
		stage.act(delta);
		stage.draw();
		// The flag is cleared before the dialog is built, so one callback gives exactly one
		// dialog.
		if (newAmoutOfPoint) {
			newAmoutOfPoint = false;
			Label.LabelStyle l = new Label.LabelStyle(fontDialog, Color.WHITE);
			// With rank 3, 47 points earned and 210 in total, the text reads "You finished 3.",
			// "You earn 47." and "You have now 210 points.".
			String message = "Congratulation!\n\n"
					+ "You finished " + rankPreviousMap + ".\n"
					+ "You earn " + pointEarn + ".\n"
					+ "You have now " + totalPoint + " points.\n\n"
					+ "Let's go for a new map!!";
			Label m = new Label(message, l);
			m.setAlignment(Align.center);
			// result does nothing; the button passes false and the dialog closes itself after a
			// button click.
			new Dialog("", skin) {
				@Override
				protected void result(Object object) {
				}
			}.text(m).button("OK", false).show(stage);
		}
		if (error) {
			error = false;
			Label.LabelStyle l = new Label.LabelStyle(fontDialog, Color.WHITE);
			// This local label shadows the error field, which was already cleared above.
			Label error = new Label("No internet", l);

			font = game.assets.manager.get("DroidBold30.ttf");
			TextButtonStyle tbs = new TextButtonStyle();
			tbs.font = font;
			tbs.up = skin.getDrawable("btn_level_1");
			tbs.down = skin.getDrawable("btn_small_blue");
			TextButton back = new TextButton("back", tbs);
			new Dialog("", skin) {
				@Override
				protected void result(Object object) {
				}
			}.text(error).button(back, false).show(stage);

		}
		// The welcome dialog needs no network call, so it is shown straight from the field read in
		// show.
		if (isFirstTime) {
			isFirstTime = false;
			Label.LabelStyle l = new Label.LabelStyle(fontDialog, Color.WHITE);
			String message = "Welcome!\n\n"
					+ "In the Online Race mode, \n"
					+ "a new map is to play every week.\n"
					+ "At the end of each week,\n"
					+ "you will earn a certain number of\n"
					+ "points corresponding to your ranking.\n\n"
					+ "Be fast !!";
			Label m = new Label(message, l);
			m.setAlignment(Align.center);
			new Dialog("", skin) {
				@Override
				protected void result(Object object) {
				}
			}.text(m).button("GO", false).show(stage);
		}

	}

	private void checkPoint() {
		// award points for an ended weekly map, then load the current one
		final int numLevelWeek = CustomPreferences.get("numLevelWeek", 0, Integer.class);
		Date dateEnd = new Date(CustomPreferences.get(
				"dateEndLevelWeek", 0l, Long.class));
		float scoreLevelWeek = CustomPreferences.get("score" + numLevelWeek, -1f,
				Float.class);
		// Points are awarded for the stored week only when all of these hold: the player is logged
		// in, that week's end date has passed, a local score exists for it, numLevelWeek is
		// above 10000 and its points were not sent yet. Otherwise the current level is simply
		// loaded.
		if (mConnectionHandler.isLoggedIn() && !dateEnd.after(new Date())
				&& scoreLevelWeek > -1f && numLevelWeek > 10000
				&& numLevelWeek != CustomPreferences.get("numLevelWeekPaid", 0, Integer.class)) {

			// Reads the player's rank on the ended weekly level to work out the payout.
			mConnectionHandler.getPlayerScore("level" + numLevelWeek,
					new LeaderboardOptions(),
					new ServiceCallback<LeaderboardEntry>() {
						@Override
						public void onSuccess(LeaderboardEntry result,
								ServiceResponse response) {
							// Ranks count up from 1 at the top: with 50 players, rank 1 earns 49
							// points and rank 50 earns 0.
							final long toAdd = result.getTotalPlayers()
									- result.getRank();

							rankPreviousMap = result.getRank();
							// Once the submit succeeds, the week is stored as paid, so a
							// download that fails or never ends can't award it again.
							mConnectionHandler.submitScore("global_online",
									toAdd, null,
									new ServiceCallback<Void>() {
										@Override
										public void onSuccess(Void result,
												ServiceResponse response) {
											// Marking the week paid inside the submit success is
											// what stops a later visit from paying it again.
											CustomPreferences.put("numLevelWeekPaid", numLevelWeek);

											// Counts the weekly levels for which points were paid.
											int level_achieved_online = CustomPreferences
													.get("level_achieved_online",
															0,
															Integer.class);
											CustomPreferences
													.put("level_achieved_online",
															level_achieved_online + 1);

											// The global board is read with Sort.Bottom, as in
											// displayLeadDialog, to get the player's new total.
											final LeaderboardOptions ldo = new LeaderboardOptions();
											ldo.sort = LeaderboardOptions.Sort.Bottom;
											mConnectionHandler
													.getPlayerScore(
															"global_online",
															ldo,
															new ServiceCallback<LeaderboardEntry>() {
																@Override
																public void onSuccess(
																		LeaderboardEntry result,
																		ServiceResponse response) {
																	totalPoint = result
																			.getScore();

																	pointEarn = toAdd;
																	// Set last, after both numbers, since render reads
																	// all three once this flag is true.
																	newAmoutOfPoint = true;
																}

																@Override
																public void onFailure(
																		ServiceResponse response) {
																}
															});
											// Called as soon as the submit succeeds, without
											// waiting for the total lookup above.
											downloadLevel();
										}

										@Override
										public void onFailure(
												ServiceResponse response) {
											error = true;
										}
									});
						}

						@Override
						public void onFailure(ServiceResponse response) {
							error = true;
						}
					});

		} else {
			// Nothing to pay, so the current level is checked or downloaded straight away.
			downloadLevel();
		}
	}

	/**
	 * Makes sure the current weekly level file exists and fills the rank and time labels for it.
	 */
	private void downloadLevel() {
		final int numLevelWeek = CustomPreferences.get("numLevelWeek", 0, Integer.class);
		Date dateEnd = new Date(CustomPreferences.get(
				"dateEndLevelWeek", 0l, Long.class));
		FileHandle fileHandle = Gdx.files.local("levels/level-"
				+ numLevelWeek + ".json");
		// && binds tighter than ||, so this branch runs when the file is current, or when not
		// logged in; in that second case the inner check does nothing.
		if (fileHandle.exists() && dateEnd.after(new Date())
				|| !mConnectionHandler.isLoggedIn()) {
			if (mConnectionHandler.isLoggedIn()) {
				mConnectionHandler.getPlayerScore("level" + numLevelWeek,
						new LeaderboardOptions(),
						new ServiceCallback<LeaderboardEntry>() {
							@Override
							public void onSuccess(LeaderboardEntry result,
									ServiceResponse response) {

								// Rank 0 stands for no score by this player, so the rank and time
								// show "-" next to the player count.
								if (result.getRank() == 0l) {
									scoreWorld
											.setText("[#fdb800]-[#ffffff]/"
													+ result.getTotalPlayers());
									timeWorld.setText("-");
								} else {
									// With rank 3 of 120 the text is "[#fdb800]3[#ffffff]/120":
									// the rank in yellow, the rest in white.
									scoreWorld.setText("[#fdb800]"
											+ result.getRank() + "[#ffffff]/"
											+ result.getTotalPlayers());
									// The server score is in hundredths of a second, which
									// getStringFromTime expects.
									timeWorld
											.setText(getStringFromTime(result
													.getScore()));
								}
								// The rank has arrived, so the small loading label next to the
								// reload button is hidden.
								scoreDialog.loading.setVisible(false);

							}

							@Override
							public void onFailure(ServiceResponse response) {
								Gdx.app.error("gdx-OnlineScreen", "failure = "
										+ response.getErrorMessage());
								scoreDialog.loading.setText("No internet");
							}
						});
			}
		} else {
			// The stored week is missing or over, so the new level is fetched and stored under the
			// same preference keys.
			mConnectionHandler
					.getLevelOfTheWeek(new ServiceCallback<LevelEntry>() {
						@Override
						public void onSuccess(final LevelEntry levelEntry,
								ServiceResponse response) {
							// sauvegarde des préférences pour pas demander à
							// chaque fois
							CustomPreferences.put("numLevelWeek",
									levelEntry.getLevel());
							CustomPreferences.put("dateBeginLevelWeek",
									levelEntry.getDateBegin().getTime());
							CustomPreferences.put("dateEndLevelWeek",
									levelEntry.getDateEnd().getTime());
							FileHandle fileHandle = Gdx.files
									.local("levels/level-"
											+ levelEntry.getLevel() + ".json");
							// The file is written before the rank lookup, so PLAY finds it even if
							// that lookup fails.
							fileHandle.writeString(levelEntry.getData(), false);
							// Uses the level number from the response rather than the older value
							// read at the top.
							mConnectionHandler.getPlayerScore("level"
									+ levelEntry.getLevel(),
									new LeaderboardOptions(),
									new ServiceCallback<LeaderboardEntry>() {
										@Override
										public void onSuccess(
												LeaderboardEntry result,
												ServiceResponse response) {

											if (result.getRank() == 0l) {
												scoreWorld
														.setText("[#fdb800]-[#ffffff]/"
																+ result.getTotalPlayers());
												timeWorld.setText("-");
											} else {
												scoreWorld
														.setText("[#fdb800]"
																+ result.getRank()
																+ "[#ffffff]/"
																+ result.getTotalPlayers());
												timeWorld
														.setText(getStringFromTime(result
																.getScore()));
											}
											scoreDialog.loading
													.setVisible(false);

										}

										@Override
										public void onFailure(
												ServiceResponse response) {
											Gdx.app.error(
													"gdx-OnlineScreen",
													"failure getPlayerScore "
															+ response
																	.getErrorMessage());
											scoreDialog.loading
													.setText("No internet");
										}
									});

							// The first page is loaded on the next frame through postRunnable,
							// after numLevelWeek holds the newly downloaded level. The list may
							// hold the ended week's board, so paging starts again from an empty
							// list.
							Gdx.app.postRunnable(new Runnable() {
								public void run() {
									scoreDialog.currentScorePage = 1;
									scoreDialog.allDisplayed = false;
									// Clearing loadingScores lets getScores go ahead even while
									// displayScoreDialog's first request is still out; getScores
									// then replaces pendingPage, so that older answer is ignored.
									scoreDialog.loadingScores = false;
									scoreDialog.scrollTable.clear();
									LeaderboardOptions ldo = new LeaderboardOptions();
									ldo.itemsPerPage = 20;
									ldo.page = scoreDialog.currentScorePage;
									getScores(ldo);
								}
							});

						}

						@Override
						public void onFailure(ServiceResponse response) {
							Gdx.app.error("gdx-OnlineScreen",
									"failure getLevelOfTheWeek "
											+ response.getErrorMessage());
							error = true;
						}
					});
		}
	}

	/**
	 * Builds the scoreDialog content: a top row with reload, loading text, rank and time, then the
	 * scrolling score list, and starts the first page and rank requests.
	 */
	private void displayScoreDialog() {

		final int numLevelWeek = CustomPreferences.get("numLevelWeek", 0, Integer.class);
		// Best time in seconds from local preferences, -1 when this week has no finished run.
		final float bestScore = CustomPreferences.get("score" + numLevelWeek, -1f,
				Float.class);

		LeaderboardOptions ldo = new LeaderboardOptions();
		ldo.itemsPerPage = 20;
		ldo.page = scoreDialog.currentScorePage;
		// Requests page 1 before the labels below exist; the rows land in scrollTable, which the
		// constructor already made.
		getScores(ldo);

		font = game.assets.manager.get("Droid35.ttf");
		TextButtonStyle tbs = new TextButtonStyle();
		tbs.font = font;
		tbs.up = skin.getDrawable("reload");
		tbs.down = skin.getDrawable("reload");
		tbs.checked = skin.getDrawable("reload");
		// An icon-only button: its text is empty and all three states use the "reload" drawable.
		final TextButton reloadRank = new TextButton("", tbs);
		reloadRank.addListener(new ClickListener() {
			// Reload resets paging to page 1 and empties the table before refetching. Without
			// that, the guards in getScores would block the request once every page was shown.
			// A page still on its way is dropped when it comes.
			public void clicked(InputEvent event, float x, float y) {
				scoreDialog.currentScorePage = 1;
				scoreDialog.allDisplayed = false;
				scoreDialog.scrollTable.clear();
				scoreDialog.loadingScores = false;
				LeaderboardOptions ldo = new LeaderboardOptions();
				ldo.itemsPerPage = 20;
				ldo.page = scoreDialog.currentScorePage;
				getScores(ldo);

				// bestScore and numLevelWeek are final copies made when the dialog was built, so a
				// reload uses those values.
				if (bestScore > -1f && numLevelWeek != 0) {

					// The button is disabled while the request runs and enabled again in both
					// callbacks, so repeated clicks can't stack requests.
					reloadRank.setDisabled(true);
					scoreDialog.loading.setText("Loading ...");
					scoreDialog.loading.setVisible(true);

					// Sends the best time in hundredths together with the local ghost and gets the
					// rank back in one call.
					mConnectionHandler.submitScoreAndGetRank("level"
							+ numLevelWeek, (long) (bestScore * 100),
							GhostLoaderJson.LoadGhost(numLevelWeek, "user/",
									false), new LeaderboardOptions(),
							new ServiceCallback<LeaderboardEntry>() {
								@Override
								public void onSuccess(LeaderboardEntry result,
										ServiceResponse response) {
									if (result.getRank() == 0l) {
										scoreWorld
												.setText("[#fdb800]-[#ffffff]/"
														+ result.getTotalPlayers());
										timeWorld.setText("-");
									} else {
										scoreWorld
												.setText("[#fdb800]"
														+ result.getRank()
														+ "[#ffffff]/"
														+ result.getTotalPlayers());
										timeWorld
												.setText(getStringFromTime(result
														.getScore()));
									}
									reloadRank.setDisabled(false);
									scoreDialog.loading.setVisible(false);
								}

								@Override
								public void onFailure(ServiceResponse response) {
									Gdx.app.error("gdx-EndDialogRenderer",
											"failure = "
													+ response.getErrorMessage());
									scoreDialog.loading.setText("No internet");
									reloadRank.setDisabled(false);
								}
							});
				} else if (numLevelWeek != 0) {

					reloadRank.setDisabled(true);
					scoreDialog.loading.setText("Loading ...");
					scoreDialog.loading.setVisible(true);

					mConnectionHandler.getPlayerScore("level" + numLevelWeek,
							new LeaderboardOptions(),
							new ServiceCallback<LeaderboardEntry>() {
								@Override
								public void onSuccess(LeaderboardEntry result,
										ServiceResponse response) {
									if (result.getRank() == 0l) {
										scoreWorld
												.setText("[#fdb800]-[#ffffff]/"
														+ result.getTotalPlayers());
										timeWorld.setText("-");
									} else {
										scoreWorld
												.setText("[#fdb800]"
														+ result.getRank()
														+ "[#ffffff]/"
														+ result.getTotalPlayers());
										timeWorld
												.setText(getStringFromTime(result
														.getScore()));
									}
									reloadRank.setDisabled(false);
									scoreDialog.loading.setVisible(false);
								}

								@Override
								public void onFailure(ServiceResponse response) {
									Gdx.app.error("gdx-EndDialogRenderer",
											"failure = "
													+ response.getErrorMessage());
									scoreDialog.loading.setText("No internet");
									reloadRank.setDisabled(false);
								}
							});
				}
			}
		});

		Label.LabelStyle labelStyle = new Label.LabelStyle(fontDialog,
				Color.WHITE);
		// Placeholder "-/-" with the dash in yellow until a rank arrives.
		scoreWorld = new Label("[#fdb800]-[#ffffff]/-", labelStyle);
		scoreWorld.setAlignment(Align.center);
		timeWorld = new Label("-", labelStyle);
		timeWorld.setAlignment(Align.center);

		// The first submit checks != -1f, while the reload handler checks > -1f.
		if (bestScore != -1f && numLevelWeek != 0
				&& mConnectionHandler.isLoggedIn()) {

			mConnectionHandler.submitScoreAndGetRank("level" + numLevelWeek,
					(long) (bestScore * 100),
					GhostLoaderJson.LoadGhost(numLevelWeek, "user/", false),
					new LeaderboardOptions(),
					new ServiceCallback<LeaderboardEntry>() {
						@Override
						public void onSuccess(LeaderboardEntry result,
								ServiceResponse response) {
							// Shows the rank and time from the response with no check for rank 0.
							scoreWorld.setText("[#fdb800]" + result.getRank()
									+ "[#ffffff]/" + result.getTotalPlayers());
							timeWorld.setText(getStringFromTime(result
									.getScore()));

						}

						@Override
						public void onFailure(ServiceResponse response) {
							Gdx.app.error("gdx-onlinescreen", "failure = "
									+ response.getErrorMessage());
						}
					});

		} else if (numLevelWeek != 0 && mConnectionHandler.isLoggedIn()) {
			mConnectionHandler.getPlayerScore("level" + numLevelWeek,
					new LeaderboardOptions(),
					new ServiceCallback<LeaderboardEntry>() {
						@Override
						public void onSuccess(LeaderboardEntry result,
								ServiceResponse response) {
							// No local score for this week: only the player count is shown.
							scoreWorld.setText("[#fdb800]-[#ffffff]/"
									+ result.getTotalPlayers());
							timeWorld.setText("-");

						}

						@Override
						public void onFailure(ServiceResponse response) {
							Gdx.app.error("gdx-onlinescreen", "failure = "
									+ response.getErrorMessage());
						}
					});

		}
		// Negative left pads pull the reload button and loading text to the left; the time label
		// spans all three columns of the second row.
		Table top = new Table();
		top.add(reloadRank).width(20).height(20).padLeft(-280);
		top.add(scoreDialog.loading).padLeft(-200);
		// The loading text stays hidden until a reload makes it visible.
		scoreDialog.loading.setVisible(false);
		top.add(scoreWorld).expand().center();
		top.row();
		top.add(timeWorld).expand().center().colspan(3);
		scoreDialog.getContentTable().add(top).row();
		scoreDialog.getContentTable().add(scoreDialog.scrollScore).expand()
				.center().row();
		scoreDialog.setVisible(true);
	}

	/**
	 * Fetches one page of the weekly level's leaderboard and appends it to
	 * scoreDialog.scrollTable.
	 */
	private void getScores(final LeaderboardOptions ldo) {
		final int level = CustomPreferences.get("numLevelWeek", 0, Integer.class);
		// Skips the request when every page is shown, one is already on its way, no week is stored
		// or the player is logged out.
		if (!scoreDialog.allDisplayed && !scoreDialog.loadingScores
				&& level != 0 && mConnectionHandler.isLoggedIn()) {
			scoreDialog.loadingScores = true;
			// Only the answer whose options object is still pendingPage is applied, so a newer
			// request silently replaces an older one.
			scoreDialog.pendingPage = ldo;

			font = game.assets.manager.get("Droid20.ttf");
			font.getData().markupEnabled = true;

			Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

			// 1x1 textures stretched as row backgrounds: grey and black stripes plus a highlight
			// for the player's own row.
			Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pm.setColor(Color.argb8888(0.15f, 0.15f, 0.15f, 1));
			pm.fill();
			final Drawable drawableGrey = new TextureRegionDrawable(new TextureRegion(
					new Texture(pm)));
			pm.setColor(Color.BLACK);
			pm.fill();
			final Drawable drawableBlack = new TextureRegionDrawable(new TextureRegion(
					new Texture(pm)));
			// These components come to about #fcb800, close to the yellow used in the rank labels.
			pm.setColor(0.99f, 0.72f, 0f, 1);
			pm.fill();
			final Drawable drawableHighlight = new TextureRegionDrawable(new TextureRegion(
					new Texture(pm)));
			// Each Texture copies the pixmap's pixels when it is built, which is why the same
			// pixmap can be refilled and then disposed.
			pm.dispose();

			font = game.assets.manager.get("Droid20.ttf");
			TextButtonStyle tbs_play = new TextButtonStyle();
			tbs_play.font = font;
			tbs_play.up = skin.getDrawable("play_yellow");
			tbs_play.down = skin.getDrawable("play_yellow_down");
			tbs_play.checked = skin.getDrawable("play_yellow");

			// Only page 1 adds this label here; later pages rely on the label that the previous
			// success appended. Each success removes the last child of scrollTable, expecting it
			// to be a loading label.
			final Label loading = new Label("Loading ...", labelStyle);
			if (scoreDialog.currentScorePage == 1)
				scoreDialog.scrollTable.add(loading).row();

			mConnectionHandler.getScores("level" + level, ldo,
					new ServiceCallback<Iterable<LeaderboardEntry>>() {
						@Override
						public void onSuccess(Iterable<LeaderboardEntry> result,
								ServiceResponse response) {
							if (ldo != scoreDialog.pendingPage)
								return;

							Table toAdd = new Table();
							boolean isGrey = true;
							boolean findYourself = false;
							// One row per entry: rank, name, time and a button to race that
							// player's ghost.
							for (final LeaderboardEntry l : result) {
								Table t = new Table();

								// highlight the current player's row
								if (l.getPlayerId().equals(mConnectionHandler.getPlayerId()) && !findYourself) {
									findYourself = true;
									t.setBackground(drawableHighlight);
								} else if (isGrey)
									t.setBackground(drawableGrey);
								else
									t.setBackground(drawableBlack);
								// The stripe toggles on every row, the highlighted one too, so
								// stripe parity is not shifted by it.
								if (!isGrey)
									isGrey = true;
								else
									isGrey = false;

								Label rank = new Label("" + l.getRank(),
										labelStyle);
								rank.setAlignment(Align.center);
								TextButton playAgainst = new TextButton("",
										tbs_play);

								playAgainst
										.addListener(new ClickListener() {
											public void clicked(
													InputEvent event, float x,
													float y) {
												// Premium players race the chosen player's ghost at
												// once; others are sent to the billing screen with
												// the level and player id.
												if (SpeedRun2Game.billingServices
														.isPremium())
													mConnectionHandler
															.getGhost(
																	"level"
																			+ level,
																	l.getPlayerId(),
																	new ServiceCallback<Ghost>() {
																		@Override
																		public void onSuccess(
																				final Ghost ghost,
																				ServiceResponse response) {

																			stage.addAction(Actions.sequence(
																					Actions.fadeOut(0.2F),
																					Actions.run(new Runnable() {
																						@Override
																						public void run() {
																							ScreenManager
																									.getInstance()
																									.showScreen(
																											ScreenEnum.GAME,
																											level,
																											ghost);
																						}
																					})));
																		}

																		@Override
																		public void onFailure(
																				ServiceResponse response) {
																			Gdx.app.error(
																					"gdx-GameScreen",
																					"failure = "
																							+ response
																									.getErrorMessage());
																		}
																	});
												else
													stage.addAction(Actions
															.sequence(
																	Actions.fadeOut(0.2F),
																	Actions.run(new Runnable() {
																		@Override
																		public void run() {
																			Object[] params = {
																					level,
																					l.getPlayerId() };
																			ScreenManager
																					.getInstance()
																					.showScreen(
																							ScreenEnum.BILLING,
																							ScreenEnum.ONLINE,
																							params);
																		}
																	})));

											}
										});

								String namePlayer;
								// Names longer than 18 characters keep their first 17 plus "...",
								// so a 25 character name becomes 20 characters.
								if (l.getPlayerName().length() > 18) {
									namePlayer = l.getPlayerName().substring(0,
											17);
									namePlayer += "...";
								} else
									namePlayer = l.getPlayerName();
								// Column widths are fractions of getPrefWidth, half the camera
								// width: with 850 that is 53.125 for the rank and 212.5 for the
								// name.
								t.add(rank).width(scoreDialog.getPrefWidth() / 8)
										.padTop(10).padBottom(10);
								t.add(
										new Label(namePlayer, labelStyle))
										.width(scoreDialog.getPrefWidth() / 2)
										.padTop(10).padBottom(10);
								t.add(
										new Label(getStringFromTime(l.getScore()), labelStyle))
										.width(scoreDialog.getPrefWidth() / 5)
										.padTop(10).padBottom(10);
								t.add(playAgainst).width(30).height(30)
										.padTop(10).padBottom(10).expand().right()
										.padRight(15);

								toAdd.add(t).row();
							}
							// Removes the trailing loading label so the new rows go where it
							// stood.
							scoreDialog.scrollTable
									.removeActor(scoreDialog.scrollTable
											.getChildren()
											.get(scoreDialog.scrollTable
													.getChildren().size - 1));
							scoreDialog.scrollTable.add(toAdd).row();
							// A full page of 20 rows may have more after it, so a loading label is
							// re-added; a short page ends paging. With 45 entries, pages of 20, 20
							// and 5 are loaded and the third sets allDisplayed.
							if (toAdd.getChildren().size == ldo.itemsPerPage) {
								scoreDialog.scrollTable.add(loading).row();
							} else
								scoreDialog.allDisplayed = true;
							// The page advances only on success, so after a failure the next
							// scroll asks for the same page again.
							scoreDialog.currentScorePage++;
							scoreDialog.loadingScores = false;

						}

						@Override
						public void onFailure(ServiceResponse response) {
							if (ldo != scoreDialog.pendingPage)
								return;
							Gdx.app.error("gdx-gameservices", "failure = "
									+ response.getErrorMessage());
							scoreDialog.scrollTable
									.removeActor(scoreDialog.scrollTable
											.getChildren()
											.get(scoreDialog.scrollTable
													.getChildren().size - 1));
							scoreDialog.loadingScores = false;
							Label error = new Label("No internet", labelStyle);
							// Added without row(); on a later retry the success removes the last
							// child, which may then be this label.
							scoreDialog.scrollTable.add(error);

						}
					});

		}

	}

	/**
	 * Fills leadDialog each time it opens and hides the score dialog and menu buttons; back
	 * reverses that.
	 */
	private void displayLeadDialog() {

		LeaderboardOptions ldo = new LeaderboardOptions();
		ldo.itemsPerPage = 20;
		ldo.page = leadDialog.currentScorePage;
		getLeads(ldo);

		font = game.assets.manager.get("DroidBold35.ttf");
		TextButtonStyle tbs = new TextButtonStyle();
		tbs.font = font;
		tbs.up = skin.getDrawable("btn_level_1");
		tbs.down = skin.getDrawable("btn_small_blue");
		tbs.checked = skin.getDrawable("btn_level_1");
		TextButton back = new TextButton("back", tbs);
		back.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				leadDialog.setVisible(false);
				scoreDialog.setVisible(true);
				but_play.setVisible(true);
				but_lead.setVisible(true);
				// Back clears only the content table; scrollTable and the paging fields keep their
				// state, so reopening shows the rows already loaded and continues from
				// currentScorePage.
				leadDialog.getContentTable().clear();

			}
		});

		Label.LabelStyle labelStyle = new Label.LabelStyle(fontDialog,
				Color.WHITE);
		final Label global_lead = new Label("[#fdb800]-[#ffffff]/-", labelStyle);
		final Label score_lead = new Label("-", labelStyle);
		global_lead.setAlignment(Align.center);

		if (mConnectionHandler.isLoggedIn()) {
			final LeaderboardOptions ldo2 = new LeaderboardOptions();
			// The global board holds points, not times, so score_lead shows the raw score.
			ldo2.sort = LeaderboardOptions.Sort.Bottom;
			mConnectionHandler.getPlayerScore("global_online", ldo2,
					new ServiceCallback<LeaderboardEntry>() {
						@Override
						public void onSuccess(LeaderboardEntry result,
								ServiceResponse response) {
							if (result.getRank() == 0l) {
								global_lead
										.setText("[#fdb800]-[#ffffff]/"
												+ result.getTotalPlayers());
								score_lead.setText("-");
							} else {
								global_lead.setText("[#fdb800]"
										+ result.getRank() + "[#ffffff]/"
										+ result.getTotalPlayers());
								score_lead.setText("" + result.getScore());
							}

						}

						@Override
						public void onFailure(ServiceResponse response) {
							Gdx.app.error("gdx-onlinescreen", "failure = "
									+ response.getErrorMessage());
						}
					});
		}

		Table top = new Table();
		top.add(global_lead).expand().center();
		top.row();
		top.add(score_lead).expand().center();
		leadDialog.getContentTable().add(top).row();
		leadDialog.getContentTable().add(leadDialog.scrollScore).expand()
				.center().row();
		leadDialog.getContentTable().add(back).expand().bottom();
		leadDialog.setVisible(true);
		scoreDialog.setVisible(false);
		but_play.setVisible(false);
		but_lead.setVisible(false);
		// show(stage) adds the dialog to the stage and places it there.
		leadDialog.show(stage);
	}

	/**
	 * Same paging scheme as getScores but for the global_online board, with no pendingPage check
	 * and no play button.
	 */
	private void getLeads(final LeaderboardOptions ldo) {
		// Sort.Bottom is set on every options object passed in, including those built by the
		// scroll listener.
		ldo.sort = LeaderboardOptions.Sort.Bottom;
		if (!leadDialog.allDisplayed && !leadDialog.loadingScores
				&& mConnectionHandler.isLoggedIn()) {
			leadDialog.loadingScores = true;

			font = game.assets.manager.get("Droid20.ttf");
			font.getData().markupEnabled = true;

			Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

			Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pm.setColor(Color.argb8888(0.15f, 0.15f, 0.15f, 1));
			pm.fill();
			final Drawable drawableGrey = new TextureRegionDrawable(new TextureRegion(
					new Texture(pm)));
			pm.setColor(Color.BLACK);
			pm.fill();
			final Drawable drawableBlack = new TextureRegionDrawable(new TextureRegion(
					new Texture(pm)));
			pm.setColor(0.99f, 0.72f, 0f, 1);
			pm.fill();
			final Drawable drawableHighlight = new TextureRegionDrawable(new TextureRegion(
					new Texture(pm)));
			pm.dispose();

			final Label loading = new Label("Loading ...", labelStyle);
			if (leadDialog.currentScorePage == 1)
				leadDialog.scrollTable.add(loading).row();

			mConnectionHandler.getScores("global_online", ldo,
					new ServiceCallback<Iterable<LeaderboardEntry>>() {
						@Override
						public void onSuccess(Iterable<LeaderboardEntry> result,
								ServiceResponse response) {

							Table toAdd = new Table();
							boolean isGrey = true;
							boolean findYourself = false;
							for (final LeaderboardEntry l : result) {
								Table t = new Table();

								// highlight the current player's row
								if (l.getPlayerId().equals(mConnectionHandler.getPlayerId()) && !findYourself) {
									findYourself = true;
									t.setBackground(drawableHighlight);
								} else if (isGrey)
									t.setBackground(drawableGrey);
								else
									t.setBackground(drawableBlack);
								if (!isGrey)
									isGrey = true;
								else
									isGrey = false;

								Label rank = new Label("" + l.getRank(),
										labelStyle);
								rank.setAlignment(Align.center);

								String namePlayer;
								// Names longer than 18 characters keep their first 16 plus "...",
								// 19 characters in all.
								if (l.getPlayerName().length() > 18) {
									namePlayer = l.getPlayerName().substring(0,
											16);
									namePlayer += "...";
								} else
									namePlayer = l.getPlayerName();
								// Three columns at 1/6, 1/2 and 1/3 of the preferred width.
								t.add(rank).width(leadDialog.getPrefWidth() / 6)
										.padTop(10).padBottom(10);
								t.add(
										new Label(namePlayer, labelStyle))
										.width(leadDialog.getPrefWidth() / 2)
										.padTop(10).padBottom(10);
								t.add(
										new Label("" + l.getScore(), labelStyle))
										.width(leadDialog.getPrefWidth() / 3)
										.padTop(10).padBottom(10);

								toAdd.add(t).row();
							}
							leadDialog.scrollTable.removeActor(leadDialog.scrollTable
											.getChildren()
											.get(leadDialog.scrollTable
													.getChildren().size - 1));
							leadDialog.scrollTable.add(toAdd).row();
							// Same stop rule as the weekly list: fewer rows than itemsPerPage
							// marks the last page.
							if (toAdd.getChildren().size == ldo.itemsPerPage) {
								leadDialog.scrollTable.add(loading).row();
							} else
								leadDialog.allDisplayed = true;
							leadDialog.currentScorePage++;
							leadDialog.loadingScores = false;

						}

						@Override
						public void onFailure(ServiceResponse response) {
							Gdx.app.error("gdx-gameservices", "failure = "
									+ response.getErrorMessage());
							leadDialog.scrollTable.removeActor(leadDialog.scrollTable
											.getChildren()
											.get(leadDialog.scrollTable
													.getChildren().size - 1));
							leadDialog.loadingScores = false;
							Label error = new Label("No internet", labelStyle);
							leadDialog.scrollTable.add(error);

						}
					});

		}

	}

	/**
	 * Formats a time given in hundredths of a second. Negative values give "-". From 60 s up, the
	 * result is minutes, a colon, then seconds. The "00.00" pattern pads seconds to two digits,
	 * and RoundingMode.HALF_UP gives back the exact hundredths that the float only comes near
	 * (0.01f is a little under 0.01). For example, 7250 becomes 72.5 s and
	 * shows "1:12.50", while 950 shows "09.50".
	 */
	private String getStringFromTime(long time) {
		DecimalFormat df = new DecimalFormat("00.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		// time is in hundredths of a second
		float totaltime = time / 100f;

		if (totaltime < 0f)
			return "-";
		else if (totaltime >= 60f)
			return ((int) totaltime) / 60 + ":" + df.format(totaltime % 60f);
		else
			return df.format(totaltime);
	}

	/**
	 * A plain Dialog subclass with no behavior of its own, used for the sign-in prompt.
	 */
	public class NotLoggedIn extends Dialog {

		public NotLoggedIn(String title, Skin skin) {
			super(title, skin);
		}

	}

	/**
	 * Shown instead of the menu when show finds no login: a message, a Connect button and a back
	 * button.
	 */
	public void buildNoLoggedIn() {

		final NotLoggedIn notLoggedIn = new NotLoggedIn("", skin);
		Label.LabelStyle l = new Label.LabelStyle(fontDialog, Color.WHITE);
		Label error = new Label(
				"You need to log in to Google \nPlay Games to save your scores \nand ghosts online.",
				l);
		error.setAlignment(Align.center);
		font = game.assets.manager.get("DroidBold30.ttf");
		final TextButtonStyle tbs = new TextButtonStyle();
		tbs.font = font;
		tbs.up = skin.getDrawable("btn_level_1");
		tbs.down = skin.getDrawable("btn_small_blue");
		TextButton back = new TextButton("back", tbs);
		back.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				notLoggedIn.setVisible(false);
				notLoggedIn.getContentTable().clear();
				// The dialog is hidden before the fade so it does not stay on screen during the
				// switch.
				notLoggedIn.hide();
				stage.addAction(Actions.sequence(Actions.fadeOut(0.2F),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								ScreenManager.getInstance()
										.showScreen(
												ScreenEnum.MAIN_MENU);
							}
						})));

			}
		});
		font = game.assets.manager.get("DroidBold30Green.ttf");
		final TextButtonStyle tbs1 = new TextButtonStyle();
		tbs1.font = font;
		tbs1.up = skin.getDrawable("googlePlayGamesButton");
		tbs1.down = skin.getDrawable("googlePlayGamesButton");

		final TextButton googlePG = new TextButton("Connect", tbs1);
		googlePG.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Starts sign-in and leaves for the main menu; the login check in show runs again
				// the next time this screen is shown.
				SpeedRun2Game.googleServices.signIn();
				notLoggedIn.setVisible(false);
				notLoggedIn.getContentTable().clear();
				notLoggedIn.hide();
				stage.addAction(Actions.sequence(Actions.fadeOut(0.2F),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								ScreenManager.getInstance()
										.showScreen(
												ScreenEnum.MAIN_MENU);
							}
						})));
			}
		});

		notLoggedIn.getContentTable().add(error).row();
		notLoggedIn.getContentTable().add(googlePG).row();
		notLoggedIn.getContentTable().add(back).expand().bottom();
		notLoggedIn.show(stage);
		notLoggedIn.setVisible(true);
	}


	@Override
	public void resize(int width, int height) {
		// FillViewport keeps the world's shape and crops the overflow; the camera is then centered
		// on the world again.
		viewport.update(width, height);
		camera.position.set(camera.viewportWidth / 2f,
				camera.viewportHeight / 2f, 0);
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
		// The stage was built with this batch passed in, so the batch is disposed separately.
		stage.dispose();
		batch.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		// Returning false marks the event as not handled by this screen.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Holds one leaderboard list: its scroll table, its paging state and a small loading label;
	 * type picks which loader scrolling calls.
	 */
	private class ShowScoreDialog extends Dialog {
		/**
		 * allDisplayed is set after a short page; loadingScores is true while a request is out.
		 */
		boolean allDisplayed = false, loadingScores = false;
		/**
		 * Number of the next page to request, starting at 1 and raised after each successful page.
		 */
		int currentScorePage = 1;
		/** The weekly page request whose answer is awaited; an answer to an earlier one is dropped */
		LeaderboardOptions pendingPage;
		/**
		 * Rows of loaded pages, followed by a loading label while more pages may exist.
		 */
		Table scrollTable;
		ScrollPane scrollScore;
		Label loading;

		ShowScoreDialog(String title, Skin skin, final String type) {
			super(title, skin);

			setMovable(false);

			scrollTable = new Table();
			scrollScore = new ScrollPane(scrollTable);
			// Horizontal scrolling is off, so the pane only scrolls vertically.
			scrollScore.setScrollingDisabled(true, false);
			// load the next page once scrolled to the bottom
			scrollScore.addListener(new EventListener() {
				@Override
				public boolean handle(Event event) {
					// A percent of 1 means the list is at its bottom; the listener sees every
					// event the pane gets, so the guards in the loaders stop repeated requests.
					if (scrollScore.getScrollPercentY() == 1) {
						LeaderboardOptions ldo = new LeaderboardOptions();
						ldo.itemsPerPage = 20;
						ldo.page = currentScorePage;
						// Any type other than "scores" or "lead" makes scrolling load nothing.
						switch (type) {
						case "scores":
							getScores(ldo);
							break;
						case "lead":
							getLeads(ldo);
							break;
						}

					}
					return false;
				}
			});

			// Uses the 10 size font, smaller than the list rows.
			font = game.assets.manager.get("Droid10.ttf");
			Label.LabelStyle labelStyle = new Label.LabelStyle(font,
					Color.WHITE);
			loading = new Label("Loading ...", labelStyle);

		}

		@Override
		public float getPrefWidth() {
			// Half the camera width; the row column widths in getScores and getLeads are fractions
			// of this.
			return camera.viewportWidth * 0.5f;
		}

		@Override
		public float getPrefHeight() {
			// 80% of the camera height.
			return camera.viewportHeight * 0.8f;
		}

		/**
		 * Hides the dialog, empties its content and rows, and resets paging to page 1 so the list
		 * can load from the start again.
		 */
		void restart() {
			setVisible(false);
			hide();
			getContentTable().clear();
			scrollTable.clear();
			allDisplayed = false;
			loadingScores = false;
			currentScorePage = 1;

		}

	}
}
