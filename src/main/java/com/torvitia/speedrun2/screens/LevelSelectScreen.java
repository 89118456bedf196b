/*
 * Builds and runs the level-selection screen: four horizontally scrolled pages of ten numbered
 * level buttons each, with back, leaderboard and physics buttons along the bottom and arrow
 * buttons at the sides. show sets input and builds the stage, render snaps the scroll pane to the
 * nearest page each frame, and dispose saves the focused page to preferences so the next show can
 * restore it. A level with a stored time shows a medal chosen by comparing that time with
 * thresholds from medailles/medailles.json, and levels past the stored progress are greyed and
 * lose their click handler. The leaderboard button submits the summed time of all forty levels and
 * opens ShowScoreDialog, which getScores fills twenty entries at a time as the list reaches its
 * end, dropping answers to outdated page requests.
 */
package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

public class LevelSelectScreen implements Screen {

	private SpeedRun2Game game;
	/**
	 * Level buttons in creation order, so index i holds level i + 1; setButtonAccessible relies on
	 * this order.
	 */
	private List<TextButton> tab_button;
	private Label world1;
	private Label world2;
	private Label world3;
	private Label world4;
	private Table menuTable, menu1, menu2, menu3, menu4;
	private Table menuGlob1, menuGlob2, menuGlob3, menuGlob4;
	private Viewport viewport;
	private OrthographicCamera camera;
	/**
	 * scroll_menu is the page read from preferences and applied on the first frame; current_menu
	 * is the page last focused and is written back in dispose.
	 */
	private int scroll_menu = 1, current_menu = 1;
	/**
	 * Lets updateScroll apply the saved page once, on the first rendered frame, after the stage
	 * has been built and laid out.
	 */
	boolean firstFrame = true;

	private Skin skin;
	private Stage stage;
	private BitmapFont font;

	private TextButton.TextButtonStyle textButtonStyle;
	private TextButton.TextButtonStyle textButtonStyleLeft;
	private TextButton.TextButtonStyle textButtonStyleRight;
	private TextButton buttonBack;
	private TextButton buttonLead;
	private TextButton buttonsetting;
	private TextButton buttonRight;
	private TextButton buttonLeft;

	private TextureAtlas buttonAtlas;
	private TextureAtlas atlas_medailles;
	private Label.LabelStyle labelStyle;

	/**
	 * Built afresh in each buildStage; its paging fields are shared by displayScoreDialog,
	 * getScores and the reload button.
	 */
	private ShowScoreDialog scoreDialog;
	private ScrollPane scroll;
	private PlaytomicServicesHandler myConnectionHandler;

	/**
	 * Highest level index reached, read from preferences in setButtonAccessible; 0 when nothing is
	 * stored.
	 */
	private int level_achieved;

	public LevelSelectScreen(SpeedRun2Game game) {
		this.game = game;

		// World width is fixed at 850 and height follows the screen's shape: a 1920 by 1080 screen
		// gives 850 by 478.125.
		float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
		camera = new OrthographicCamera();
		viewport = new FillViewport(850, 850 * aspectRatio, camera);
		viewport.apply();

		// Puts the world origin at the bottom-left corner of the view, which the button positions
		// in buildStage assume.
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f);

		myConnectionHandler = SpeedRun2Game.connectionHandler;

		stage = new Stage(viewport);

		tab_button = new ArrayList<TextButton>();

		skin = game.assets.manager.get(Assets.uiSkin);

	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
		buildStage();
		// Starts the whole stage fully transparent and fades it in over 0.2 seconds.
		stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.2f)));
		// Read after buildStage; it only takes effect on the first render, through updateScroll.
		scroll_menu = CustomPreferences.get("scroll_menu", 1, Integer.class);
	}

	/**
	 * Adds one level button with its own style, so later changes to that style in
	 * setButtonAccessible touch only this button. Clicking fades the stage out and then opens the
	 * game screen for that level.
	 */
	private void makeButton(String background, final int level, Table table) {
		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();

		tbs.font = font;
		tbs.up = skin.getDrawable(background);
		tbs.down = skin.getDrawable("btn_level_1");
		tbs.checked = skin.getDrawable("btn_level_1");

		TextButton button = new TextButton(level + "", tbs);
		table.add(button).pad(5);

		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Set for the length of the fade and reset right after the screen switch.
				game.background.leave = true;
				stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						ScreenManager.getInstance().showScreen(ScreenEnum.GAME, level);
						game.background.leave = false;
					}
				})));
			}
		});

		// The medal file is read and parsed again on each call, so each of the forty buttons
		// parses it once.
		JsonValue json = new JsonReader().parse(Gdx.files.internal("medailles/medailles.json"));
		// Four times per level, from the tightest to the loosest; a level with fewer than four
		// entries would fail on the indexing below.
		float[] f = json.get("level" + level).asFloatArray();

		float timeAuthor = f[0];
		float timeOr = f[1];
		float timeArgent = f[2];
		float timeBronze = f[3];

		Label lab = new Label("", labelStyle);
		// Ends the first row of the button's internal table, so the medal added below sits in a
		// row under the number.
		button.add(lab).row();

		// -1 si le niveau n'a pas encore été passé
		float score = CustomPreferences.get("score" + level, -1f, Float.class);
		// Only a level with a stored time gets any medal image.
		if (score != -1f) {

			// Checked from the tightest threshold outward: with thresholds 20, 25, 30 and 40 and a
			// time of 27, the first two tests fail and the "argent" region is used; a time of 45
			// passes none and gets "none".
			if (score <= timeAuthor) {
				Image author = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("author")));
				button.add(author).width(25).height(25).padTop(-30).padLeft(60);
			} else if (score <= timeOr) {
				Image or = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("or")));
				button.add(or).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
			} else if (score <= timeArgent) {
				Image argent = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("argent")));
				button.add(argent).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
			} else if (score <= timeBronze) {
				Image bronze = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("bronze")));
				button.add(bronze).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
			} else {
				Image none = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("none")));
				button.add(none).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
			}
		}

		tab_button.add(button);
	}

	private void buildStage() {

		scoreDialog = new ShowScoreDialog("", skin);
		scoreDialog.setVisible(false);

		menuTable = new Table();
		menu1 = new Table();
		menu2 = new Table();
		menu3 = new Table();
		menu4 = new Table();

		menuGlob1 = new Table();
		menuGlob2 = new Table();
		menuGlob3 = new Table();
		menuGlob4 = new Table();
		buttonAtlas = game.assets.manager.get(Assets.buttonAtlas);
		// Makes the atlas regions reachable by name through skin.getDrawable, which every button
		// style below needs.
		skin.addRegions(buttonAtlas);
		font = game.assets.manager.get("Minecraft35.ttf");

		textButtonStyle = new TextButton.TextButtonStyle();

		textButtonStyle.font = font;
		textButtonStyle.up = skin.getDrawable("btn_level_1");
		textButtonStyle.down = skin.getDrawable("btn_small_blue");
		textButtonStyle.checked = skin.getDrawable("btn_level_1");

		labelStyle = new Label.LabelStyle();
		labelStyle.font = font;

		world1 = new Label("World 1", labelStyle);
		world2 = new Label("World 2", labelStyle);
		world3 = new Label("World 3", labelStyle);
		world4 = new Label("World 4", labelStyle);

		atlas_medailles = game.assets.manager.get(Assets.medalAtlas);

		menuGlob1.add(world1).pad(50).row();

		makeButton("btn_green", 1, menu1);
		makeButton("btn_green", 2, menu1);
		makeButton("btn_green", 3, menu1);
		makeButton("btn_green", 4, menu1);
		makeButton("btn_green", 5, menu1);
		menu1.row();
		makeButton("btn_green", 6, menu1);
		makeButton("btn_green", 7, menu1);
		makeButton("btn_green", 8, menu1);
		makeButton("btn_green", 9, menu1);
		makeButton("btn_green", 10, menu1);

		menuGlob1.add(menu1).row();
		menuGlob2.add(world2).pad(50).row();

		makeButton("btn_blue", 11, menu2);
		makeButton("btn_blue", 12, menu2);
		makeButton("btn_blue", 13, menu2);
		makeButton("btn_blue", 14, menu2);
		makeButton("btn_blue", 15, menu2);
		menu2.row();
		makeButton("btn_blue", 16, menu2);
		makeButton("btn_blue", 17, menu2);
		makeButton("btn_blue", 18, menu2);
		makeButton("btn_blue", 19, menu2);
		makeButton("btn_blue", 20, menu2);

		menuGlob2.add(menu2).row();
		menuGlob3.add(world3).pad(50).row();

		makeButton("btn_purple", 21, menu3);
		makeButton("btn_purple", 22, menu3);
		makeButton("btn_purple", 23, menu3);
		makeButton("btn_purple", 24, menu3);
		makeButton("btn_purple", 25, menu3);
		menu3.row();
		makeButton("btn_purple", 26, menu3);
		makeButton("btn_purple", 27, menu3);
		makeButton("btn_purple", 28, menu3);
		makeButton("btn_purple", 29, menu3);
		makeButton("btn_purple", 30, menu3);

		menuGlob3.add(menu3).row();
		menuGlob4.add(world4).pad(50).row();

		makeButton("btn_red", 31, menu4);
		makeButton("btn_red", 32, menu4);
		makeButton("btn_red", 33, menu4);
		makeButton("btn_red", 34, menu4);
		makeButton("btn_red", 35, menu4);
		menu4.row();
		makeButton("btn_red", 36, menu4);
		makeButton("btn_red", 37, menu4);
		makeButton("btn_red", 38, menu4);
		makeButton("btn_red", 39, menu4);
		makeButton("btn_red", 40, menu4);

		menuGlob4.add(menu4).row();

		buttonBack = new TextButton("back", textButtonStyle);
		// Vertical centre of each bottom button sits at one eighth of the world height.
		buttonBack.setPosition(0, (stage.getViewport().getWorldHeight() / 8) - buttonBack.getHeight() / 2);
		buttonBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
					}
				})));
			}
		});

		buttonLead = new TextButton("Leaderboard", textButtonStyle);
		buttonLead.setPosition((stage.getViewport().getWorldWidth() / 2) - (buttonLead.getWidth() / 2),
				(stage.getViewport().getWorldHeight() / 8) - buttonBack.getHeight() / 2);
		buttonLead.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Each level without a stored time counts as 300, so a player with no times
				// submits 40 × 300 = 12000 seconds.
				float totalTime = 0;
				for (int i = 1; i <= 40; i++) {
					totalTime += CustomPreferences.get("score" + i, 300f, Float.class);
				}
				if (myConnectionHandler.isLoggedIn()) {
					// Submitted in hundredths of a second, as getStringFromTime expects when
					// reading scores back: 65.43 seconds becomes 6543.
					myConnectionHandler.submitScore("global", (long) (totalTime * 100), null,
							new ServiceCallback<Void>() {
								@Override
								public void onSuccess(Void result, ServiceResponse response) {
								}

								@Override
								public void onFailure(ServiceResponse response) {
								}
							});
					displayScoreDialog();
				} else {
					// Shown instead of the leaderboard when the player is not signed in; its
					// result handler does nothing.
					new Dialog("", skin) {
						@Override
						protected void result(Object object) {

						}
					}.text("You need to be connect to google play games").button("OK", false).show(stage);
				}
			}
		});

		buttonsetting = new TextButton("physics", textButtonStyle);
		buttonsetting.setPosition(stage.getViewport().getWorldWidth() - buttonsetting.getWidth(),
				(stage.getViewport().getWorldHeight() / 8) - buttonBack.getHeight() / 2);
		buttonsetting.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						// Passes this screen's entry as an extra argument to the physics screen.
						ScreenManager.getInstance().showScreen(ScreenEnum.BOB_Physics, ScreenEnum.LEVEL_SELECT);
					}
				})));
			}
		});

		textButtonStyleRight = new TextButton.TextButtonStyle();
		textButtonStyleRight.font = font;
		textButtonStyleRight.up = skin.getDrawable("btn_right");
		textButtonStyleRight.down = skin.getDrawable("btn_right");
		textButtonStyleRight.checked = skin.getDrawable("btn_right");

		buttonRight = new TextButton("", textButtonStyleRight);
		buttonRight.setPosition(stage.getViewport().getWorldWidth() - buttonRight.getWidth(),
				(stage.getViewport().getWorldHeight() / 2) - (buttonRight.getHeight() / 2));
		buttonRight.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The pages sit at scroll positions 0, 950, 1900 and 2850, and 475 and 1425 are
				// the midpoints between the first three; the test finds the page nearest the
				// current position and moves one page right.
				if (scroll.getScrollX() <= 475) {
					focusScrollOnMenu(2);
				} else if (scroll.getScrollX() <= 1425 && scroll.getScrollX() > 475) {
					focusScrollOnMenu(3);
				} else if (scroll.getScrollX() > 1425) {
					focusScrollOnMenu(4);
					// Also hidden by focusScrollOnMenu whenever page 4 is focused.
					buttonRight.setVisible(false);
				}
			}
		});

		textButtonStyleLeft = new TextButton.TextButtonStyle();
		textButtonStyleLeft.font = font;
		textButtonStyleLeft.up = skin.getDrawable("btn_left");
		textButtonStyleLeft.down = skin.getDrawable("btn_left");
		textButtonStyleLeft.checked = skin.getDrawable("btn_left");

		buttonLeft = new TextButton("", textButtonStyleLeft);
		buttonLeft.setPosition(0, (stage.getViewport().getWorldHeight() / 2) - (buttonLeft.getHeight() / 2));
		buttonLeft.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Mirror of the right arrow: any position up to 1425 goes to page 1, the next band
				// to page 2, beyond 2375 to page 3.
				if (scroll.getScrollX() <= 1425) {
					focusScrollOnMenu(1);
					buttonLeft.setVisible(false);
				} else if (scroll.getScrollX() <= 2375 && scroll.getScrollX() > 1425) {
					focusScrollOnMenu(2);
				} else if (scroll.getScrollX() > 2375) {
					focusScrollOnMenu(3);
				}
			}
		});

		menuTable.setFillParent(true);
		menuTable.add(menuGlob1).padBottom(150).padLeft((stage.getViewport().getWorldWidth() + buttonBack.getWidth()) * 3);
		menuTable.add(menuGlob2).padBottom(150).padLeft(stage.getViewport().getWorldWidth() / 2);
		menuTable.add(menuGlob3).padBottom(150).padLeft(stage.getViewport().getWorldWidth() / 2);
		menuTable.add(menuGlob4).padBottom(150).padLeft(stage.getViewport().getWorldWidth() / 2);
		scroll = new ScrollPane(menuTable);
		// Only horizontal scrolling is allowed, so a drag moves between pages and never up or
		// down.
		scroll.setScrollingDisabled(false, true);
		scroll.setFillParent(true);
		stage.addActor(scroll);

		stage.addActor(buttonBack);
		stage.addActor(buttonLead);
		stage.addActor(buttonsetting);
		stage.addActor(buttonRight);
		stage.addActor(buttonLeft);
		// Must run after all forty makeButton calls, since it indexes tab_button.
		setButtonAccessible();
	}

	/**
	 * Greys out and disables each level past level_achieved + 1. With level_achieved 5, indices 6
	 * to 39 are locked, so levels 1 to 6 stay playable; with 0, only level 1 stays open.
	 */
	private void setButtonAccessible() {
		level_achieved = CustomPreferences.get("level_achieved", 0, Integer.class);

		if (level_achieved < tab_button.size()) {
			for (int i = level_achieved + 1; i < tab_button.size(); i++) {
				// Removes the click listener from makeButton, so pressing a locked level does
				// nothing.
				tab_button.get(i).clearListeners();
				tab_button.get(i).getStyle().up = skin.getDrawable("btn_level_1_checked");
				tab_button.get(i).getStyle().down = skin.getDrawable("btn_level_1_checked");
				tab_button.get(i).getStyle().checked = skin.getDrawable("btn_level_1_checked");
			}
		}
	}

	@Override
	public void render(float delta) {

		camera.update();
		stage.act(delta);
		stage.draw();
		// Runs after drawing so the first focus happens once the stage has been laid out.
		updateScroll();
	}

	private void updateScroll() {

		if (firstFrame) {
			focusScrollOnMenu(scroll_menu);
			firstFrame = false;
		}

		// While the user is not dragging or flinging, the pane is pulled to the nearest page: a
		// position of 1000 lies between 475 and 1425 and snaps to page 2 at 950.
		if (!scroll.isFlinging() && !scroll.isPanning()) {
			if (scroll.getScrollX() <= 475) {
				focusScrollOnMenu(1);
			} else if (scroll.getScrollX() <= 1425 && scroll.getScrollX() > 475) {
				focusScrollOnMenu(2);
			} else if (scroll.getScrollX() <= 2375 && scroll.getScrollX() > 1425) {
				focusScrollOnMenu(3);
			} else if (scroll.getScrollX() > 2375) {
				focusScrollOnMenu(4);
			}
		}
	}

	/**
	 * Records the page and scrolls to its fixed position, 950 units apart; any number outside 1 to
	 * 4 falls back to page 1.
	 */
	public void focusScrollOnMenu(int num_menu) {
		switch (num_menu) {
		case 1:
			current_menu = 1;
			scroll.scrollTo(0, 0, 0, 0);
			break;
		case 2:
			current_menu = 2;
			scroll.scrollTo(950, 0, 950, 0);
			break;
		case 3:
			current_menu = 3;
			scroll.scrollTo(1900, 0, 1900, 0);
			break;
		case 4:
			current_menu = 4;
			scroll.scrollTo(2850, 0, 2850, 0);
			break;
		default:
			current_menu = 1;
			scroll.scrollTo(0, 0, 0, 0);
			break;
		}
		// Hides the arrow that would lead off either end, so the left one is shown only past page
		// 1 and the right one only before page 4.
		if (current_menu != 4) {
			buttonRight.setVisible(true);
		} else {
			buttonRight.setVisible(false);
		}

		if (current_menu != 1) {
			buttonLeft.setVisible(true);
		} else {
			buttonLeft.setVisible(false);
		}
	}

	/**
	 * Fills the score dialog and shows it. The back button clears only the content table, so the
	 * list rows, currentScorePage and allDisplayed stay on scoreDialog and the next opening
	 * carries on from them.
	 */
	private void displayScoreDialog() {

		font = game.assets.manager.get("Minecraft35.ttf");

		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
		tbs.font = font;
		tbs.up = skin.getDrawable("reload");
		tbs.down = skin.getDrawable("reload");
		tbs.checked = skin.getDrawable("reload");

		final TextButton reloadRank = new TextButton("", tbs);

		reloadRank.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				scoreDialog.currentScorePage = 1;
				scoreDialog.allDisplayed = false;
				scoreDialog.scrollTable.clear();
				// Reloading restarts paging from page 1 and clears the list. Because of that,
				// getScores adds its placeholder again. A page still on its way is dropped when
				// it comes.
				scoreDialog.loadingScores = false;
				LeaderboardOptions ldo = new LeaderboardOptions();
				ldo.itemsPerPage = 20;
				ldo.page = scoreDialog.currentScorePage;
				getScores(ldo);
				reloadRank.setDisabled(true);

				scoreDialog.loading.setText("Loading ...");
				scoreDialog.loading.setVisible(true);

				// The rank request re-enables the reload button when it answers.
				myConnectionHandler.getPlayerScore("global", new LeaderboardOptions(),
						new ServiceCallback<LeaderboardEntry>() {
							@Override
							public void onSuccess(LeaderboardEntry result, ServiceResponse response) {

								setRank(result.getRank(), result.getTotalPlayers());
								reloadRank.setDisabled(false);
								scoreDialog.loading.setVisible(false);
							}

							@Override
							public void onFailure(ServiceResponse response) {
								Gdx.app.error("gdx-EndDialogRenderer", "failure = " + response.getErrorMessage());
								scoreDialog.loading.setText("No internet");
								reloadRank.setDisabled(false);
							}
						});
			}
		});
		// Without a signed-in player the reload button is hidden, and getScores loads nothing
		// either.
		if (!myConnectionHandler.isLoggedIn()) {
			reloadRank.setVisible(false);
		}

		font = game.assets.manager.get("DroidBold30.ttf");
		Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

		// Enables color tags such as [#fdb800] in text drawn with this font, used by the rank
		// label.
		font.getData().markupEnabled = true;
		scoreDialog.labelRankAllTime = new Label("[#fdb800] " + scoreDialog.AllTimeRank + "[#ffffff]/"
				+ scoreDialog.AllTimeAllPlayer, labelStyle);
		scoreDialog.labelRankAllTime.setAlignment(Align.center);

		LeaderboardOptions ldo = new LeaderboardOptions();
		ldo.itemsPerPage = 20;
		ldo.page = scoreDialog.currentScorePage;
		// Requests the current page; on a first opening that is page 1, which also brings the
		// player's rank.
		getScores(ldo);

		font = game.assets.manager.get("DroidBold35.ttf");

		TextButton.TextButtonStyle tbs2 = new TextButton.TextButtonStyle();
		tbs2.font = font;
		tbs2.up = skin.getDrawable("btn_level_1");
		tbs2.down = skin.getDrawable("btn_small_blue");

		TextButton back = new TextButton("back", tbs2);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				scoreDialog.setVisible(false);
				scoreDialog.getContentTable().clear();
			}
		});

		Table top = new Table();
		top.add(reloadRank).width(20).height(20).padLeft(-300);

		top.add(scoreDialog.loading).padLeft(-200);
		scoreDialog.loading.setVisible(false);
		top.add(scoreDialog.labelRankAllTime).expand().center();

		Table bottom = new Table();
		bottom.add(back).expand().center();

		// Three rows: reload, loading text and rank on top, the scrolling score list in the
		// middle, the back button at the bottom.
		scoreDialog.getContentTable().add(top).expand().top().row();
		scoreDialog.getContentTable().add(scoreDialog.scrollScore).row();

		scoreDialog.getContentTable().add(bottom).expand().bottom();
		scoreDialog.setVisible(true);
		scoreDialog.show(stage);

	}

	/**
	 * Shows the rank as "rank/total" in two colors, with a rank of 0 shown as "-": rank 12 of 340
	 * players shows "12/340".
	 */
	public void setRank(long rank, long totalPlayers) {
		if (rank == 0)
			scoreDialog.AllTimeRank = "-";
		else
			scoreDialog.AllTimeRank = rank + "";
		scoreDialog.AllTimeAllPlayer = totalPlayers + "";

		scoreDialog.labelRankAllTime.setText("[#fdb800] " + scoreDialog.AllTimeRank + "[#ffffff]/"
				+ scoreDialog.AllTimeAllPlayer);
	}

	/**
	 * Leaderboard dialog sized from the screen's camera. It holds the paging state:
	 * currentScorePage is the next page to ask for, loadingScores blocks a second request while
	 * one is out, and allDisplayed stops paging once a short page arrives.
	 */
	private class ShowScoreDialog extends Dialog {

		Label labelRankAllTime;
		boolean allDisplayed = false;
		boolean loadingScores = false;
		int currentScorePage = 1;
		/** The page request whose answer is awaited; an answer to an earlier one is dropped */
		LeaderboardOptions pendingPage;

		Table scrollTable;
		ScrollPane scrollScore;
		String AllTimeRank;
		String AllTimeAllPlayer;

		Label loading;

		ShowScoreDialog(String title, Skin skin) {
			super(title, skin);
			setMovable(false);
			scrollTable = new Table();
			scrollScore = new ScrollPane(scrollTable);
			// Vertical scrolling only for the score list.
			scrollScore.setScrollingDisabled(true, false);

			// loads the next page once the list is scrolled to the bottom
			scrollScore.addListener(new EventListener() {
				@Override
				public boolean handle(Event event) {
					// Any event on the list while it is scrolled fully down asks for the next
					// page; getScores ignores the call while a page is loading or all are shown,
					// so repeated events send no duplicate requests.
					if (scrollScore.getScrollPercentY() == 1.0f) {
						LeaderboardOptions ldo = new LeaderboardOptions();
						ldo.itemsPerPage = 20;
						ldo.page = currentScorePage;
						getScores(ldo);
					}
					return false;
				}
			});

			AllTimeRank = "-";
			AllTimeAllPlayer = "-";

			font = game.assets.manager.get("Droid10.ttf");
			Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

			loading = new Label("Loading ...", labelStyle);

		}

		@Override
		public float getPrefWidth() {
			// Half the screen's world width; the list columns are sized as fractions of this
			// value.
			return LevelSelectScreen.this.camera.viewportWidth * 0.5f;
		}

		@Override
		public float getPrefHeight() {
			return LevelSelectScreen.this.camera.viewportHeight * 0.8f;
		}
	}

	/**
	 * Loads one page of the global leaderboard into scrollTable and refreshes the rank. A "Loading
	 * ..." label is kept as the last row of the list while more pages may follow, and each answer
	 * removes that last row before adding its own.
	 */
	private void getScores(final LeaderboardOptions ldo) {
		// Does nothing while a page is loading, after the last page has arrived, or when the
		// player is not signed in.
		if (!scoreDialog.allDisplayed && !scoreDialog.loadingScores && myConnectionHandler.isLoggedIn()) {
			scoreDialog.loading.setText("Loading ...");
			scoreDialog.loading.setVisible(true);

			myConnectionHandler.getPlayerScore("global", new LeaderboardOptions(),
					new ServiceCallback<LeaderboardEntry>() {
						@Override
						public void onSuccess(LeaderboardEntry result, ServiceResponse response) {

							setRank(result.getRank(), result.getTotalPlayers());
							scoreDialog.loading.setVisible(false);
						}

						@Override
						public void onFailure(ServiceResponse response) {
							Gdx.app.error("gdx-EndDialogRenderer", "failure = " + response.getErrorMessage());
							scoreDialog.loading.setText("No internet");
						}
					});

			scoreDialog.loadingScores = true;
			// Marks this request as the awaited one; a reload replaces it, so the answer to the
			// older request is dropped.
			scoreDialog.pendingPage = ldo;

			font = game.assets.manager.get("Droid20.ttf");
			font.getData().markupEnabled = true;
			final Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

			// One 1 by 1 pixmap is refilled three times to make the grey, black and highlight row
			// backgrounds; each Texture copies the pixels, so the pixmap can be disposed
			// afterwards.
			Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pm.setColor(Color.argb8888(0.15f, 0.15f, 0.15f, 1f));
			pm.fill();
			final Drawable drawableGrey = new TextureRegionDrawable(new TextureRegion(new Texture(pm)));
			pm.setColor(Color.BLACK);
			pm.fill();
			final Drawable drawableBlack = new TextureRegionDrawable(new TextureRegion(new Texture(pm)));
			pm.setColor(0.99f, 0.72f, 0f, 1f);
			pm.fill();
			final Drawable drawableHighlight = new TextureRegionDrawable(new TextureRegion(new Texture(pm)));
			pm.dispose();

			final Label loading = new Label("Loading ...", labelStyle);
			// Only page 1 adds the placeholder here; for later pages the previous success already
			// left one at the end of the list.
			if (scoreDialog.currentScorePage == 1)
				scoreDialog.scrollTable.add(loading).row();

			myConnectionHandler.getScores("global", ldo, new ServiceCallback<Iterable<LeaderboardEntry>>() {
				@Override
				public void onSuccess(Iterable<LeaderboardEntry> result, ServiceResponse response) {
					if (ldo != scoreDialog.pendingPage)
						return;
					Table toAdd = new Table();
					boolean isGrey = true;
					boolean findYourself = false;
					for (LeaderboardEntry l : result) {
						Table t = new Table();
						// Only the first row with the player's own id is highlighted; the grey and
						// black alternation below still advances on that row.
						if (l.getPlayerId().equals(myConnectionHandler.getPlayerId()) && !findYourself) {
							t.setBackground(drawableHighlight);
							findYourself = true;
						} else if (isGrey) {
							t.setBackground(drawableGrey);
						} else {
							t.setBackground(drawableBlack);
						}
						if (!isGrey)
							isGrey = true;
						else
							isGrey = false;

						Label rank = new Label(l.getRank() + "", labelStyle);
						rank.setAlignment(Align.center);
						String namePlayer;
						// Names longer than 18 characters are cut to 16 plus "...": a 20-character
						// name shows as 19 characters.
						if (l.getPlayerName().length() > 18) {
							namePlayer = l.getPlayerName().substring(0, 16);
							namePlayer += "...";
						} else {
							namePlayer = l.getPlayerName();
						}
						// Rank, name and time take one sixth, one half and one third of the
						// dialog's preferred width.
						t.add(rank).width(scoreDialog.getPrefWidth() / 6).padTop(10).padBottom(10);
						t.add(new Label(namePlayer, labelStyle)).width(scoreDialog.getPrefWidth() / 2).padTop(10)
								.padBottom(10);
						t.add(new Label(getStringFromTime(l.getScore()), labelStyle))
								.width(scoreDialog.getPrefWidth() / 3).padTop(10).padBottom(10);
						toAdd.add(t).row();
					}
					// Removes the last row, which is the placeholder label, before adding the new
					// entries.
					scoreDialog.scrollTable
							.removeActor(scoreDialog.scrollTable.getChildren().get(scoreDialog.scrollTable.getChildren().size - 1));
					scoreDialog.scrollTable.add(toAdd).row();
					// Each entry is one child of toAdd, so a full page of 20 means more may follow
					// and the placeholder goes back; a shorter page ends paging.
					if (toAdd.getChildren().size == ldo.itemsPerPage)
						scoreDialog.scrollTable.add(loading).row();
					else
						scoreDialog.allDisplayed = true;
					scoreDialog.currentScorePage += 1;
					scoreDialog.loadingScores = false;
				}

				@Override
				public void onFailure(ServiceResponse response) {
					// An outdated answer is ignored. Otherwise the placeholder goes, an error
					// label is shown, and the page number is kept so the next request asks for the
					// same page again.
					if (ldo != scoreDialog.pendingPage)
						return;
					Gdx.app.error("gdx-gameservices", "failure = " + response.getErrorMessage());
					scoreDialog.scrollTable
							.removeActor(scoreDialog.scrollTable.getChildren().get(scoreDialog.scrollTable.getChildren().size - 1));
					scoreDialog.loadingScores = false;
					Label error = new Label("No internet", labelStyle);
					scoreDialog.scrollTable.add(error);
				}
			});
		}
	}

	/**
	 * Formats a score in hundredths of a second as seconds or minutes:seconds, always with two
	 * decimals.
	 */
	private String getStringFromTime(long time) {
		DecimalFormat df = new DecimalFormat("00.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		// Scores are stored in hundredths of a second. For example, 6543 becomes 65.43 and then
		// "1:05.43". The "00.00" pattern pads, and RoundingMode.HALF_UP gives back the exact
		// hundredths that the float only comes near. Negative times show "-".
		float totaltime = (float) time / 100;

		// Below a minute only the padded seconds show: 705 gives "07.05".
		if (totaltime < 0)
			return "-";
		else if (totaltime >= 60)
			return (int) totaltime / 60 + ":" + df.format(totaltime % 60);
		else
			return df.format(totaltime);

	}

	@Override
	public void resize(int width, int height) {
		// The fixed world width stays at 850 and the camera is re-centred, since the viewport
		// update can change the world height.
		viewport.update(width, height);

		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
		// Stops this stage from getting input while another screen is shown.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		// Saves the focused page, which show reads back as scroll_menu the next time this screen
		// is built.
		CustomPreferences.put("scroll_menu", current_menu);
		stage.dispose();
	}

}
