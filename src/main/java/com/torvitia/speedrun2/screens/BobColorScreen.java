/*
 * Lets the player pick a tint for a character sprite from a three-by-three grid of colour buttons.
 * Every colour but red needs a minimum reached level unless the player is premium. show builds the
 * stage and fades it in, and render draws the tinted sprite with the shared batch before the
 * stage. drawBob fades that sprite by hand, because stage actions do not reach a sprite drawn
 * outside the stage. Leaving sets leave so the sprite and the stage fade out together, and hide
 * saves the chosen tint for buildStage to read back next time.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;

public class BobColorScreen implements Screen {
    /**
     * Once set true by a leaving click, drawBob fades the sprite out; nothing in this class sets
     * it back to false.
     */
    private boolean leave = false;
    /**
     * True from show until the sprite's 0.4 second fade-in completes; leave takes priority over it
     * in drawBob.
     */
    private boolean fadeIn = false;
    /**
     * Seconds elapsed in the current sprite fade; the fade-in and the fade-out share this one
     * timer.
     */
    private float deltaLeave = 0;
    private SpeedRun2Game game;
    private OrthographicCamera camera;
    private Viewport viewport;
    private SpriteBatch batch;
    private Stage stage;
    // Assets
    private Skin skin;
    private TextureAtlas buttonAtlas;
    private TextureAtlas atlas_bob, atlas_bobColor;
    private BitmapFont font;
    private TextureRegion bobTexture;
    private Label.LabelStyle labelStyleDialog;
    private TextButton.TextButtonStyle buttonStyle_buy;
    /**
     * Read once in the constructor, so progress made after construction is not seen by the colour
     * locks.
     */
    private int levelAchived;
    /**
     * The sprite tint; drawBob rewrites its alpha every frame during a fade, and hide saves it.
     */
    private Color currentColor;
    private boolean isPremium;

    public BobColorScreen(SpeedRun2Game game) {
        this.game = game;
        // Height-to-width ratio of the real screen, used to give the virtual world the same shape.
        float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
        float virtualWidth = 850;
        // To initialize camera and viewport
        camera = new OrthographicCamera();
        // The world is 850 units wide and as tall as the screen ratio demands, e.g. a 1080x1920
        // screen gives a ratio of about 1.778 and a height of about 1511.
        viewport = new FillViewport(virtualWidth, virtualWidth * aspectRatio, camera);
        viewport.apply();
        // Centres the camera so world (0,0) is the bottom-left corner of the view.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        this.batch = new SpriteBatch();
        this.stage = new Stage(viewport, batch);
        // Falls back to 0 when no level has been saved, which locks every colour except red for
        // non-premium players.
        this.levelAchived = CustomPreferences.get("level_achieved", 0, Integer.class);
        this.isPremium = SpeedRun2Game.billingServices.isPremium();
    }

    /**
     * Expects every font, skin and atlas below to be loaded already in the asset manager.
     */
    private void buildStage() {
        this.font = game.assets.manager.get("Droid35.ttf");
        this.skin = game.assets.manager.get(Assets.uiSkin);
        buttonAtlas = game.assets.manager.get(Assets.buttonAtlas);
        atlas_bob = game.assets.manager.get(Assets.bobAtlas);
        atlas_bobColor = game.assets.manager.get(Assets.bobColorAtlas);
        bobTexture = atlas_bob.findRegion("bob-01");
        // Adding both atlases to the skin lets getDrawable resolve the button and colour region
        // names used below.
        skin.addRegions(buttonAtlas);
        skin.addRegions(atlas_bobColor);
        // The font field is reassigned several times, and each style keeps the font current at its
        // assignment. Dialog labels get Droid30, the buy button DroidBold20Black, and the back and
        // colour buttons Minecraft35.
        this.font = game.assets.manager.get("Droid30.ttf");
        // Turns on colour markup tags in text drawn with the dialog font.
        font.getData().markupEnabled = true;
        labelStyleDialog = new Label.LabelStyle();
        labelStyleDialog.font = font;
        this.font = game.assets.manager.get("DroidBold20Black.ttf");
        buttonStyle_buy = new TextButton.TextButtonStyle();
        buttonStyle_buy.font = font;
        buttonStyle_buy.up = skin.getDrawable("btn_buy");
        buttonStyle_buy.down = skin.getDrawable("btn_buy");
        this.font = game.assets.manager.get("Minecraft35.ttf");
        // Button back
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = font;
        textButtonStyle.up = skin.getDrawable("btn_level_1");
        textButtonStyle.down = skin.getDrawable("btn_small_blue");
        textButtonStyle.checked = skin.getDrawable("btn_level_1");
        final TextButton buttonBack = new TextButton("back", textButtonStyle);
        // Back button sits at the left edge, vertically centred on one eighth of the world height.
        buttonBack.setPosition(0, (stage.getViewport().getWorldHeight() / 8) - buttonBack.getHeight() / 2);
        buttonBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Makes drawBob fade the sprite over the same 0.2 seconds as the stage fadeOut
                // below.
                leave = true;
                // The timer may still be running Bob's fade-in, so the fade-out starts from 0.
                deltaLeave = 0;
                stage.addAction(
                        sequence(
                                fadeOut(0.2f),
                                run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs only after the 0.2 second fadeOut has finished.
                                        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                                    }
                                })
                        )
                );
            }
        });
        // Get current color
        int color = CustomPreferences.get("bobColor", -16776961, Integer.class);
        currentColor = new Color(color);
        // Color button
        Table table = new Table();
        // Color red
        TextButton.TextButtonStyle redStyle = new TextButton.TextButtonStyle();
        redStyle.font = font;
        redStyle.up = skin.getDrawable("red-color");
        redStyle.down = skin.getDrawable("red-color");
        redStyle.checked = skin.getDrawable("red-color");
        TextButton tbRed = new TextButton("", redStyle);
        tbRed.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Red has no level check, so it is always selectable.
                currentColor = new Color(Color.RED);
            }
        });
        // Color Blue
        TextButton.TextButtonStyle blueStyle = new TextButton.TextButtonStyle();
        blueStyle.font = font;
        blueStyle.up = skin.getDrawable("blue-color");
        blueStyle.down = skin.getDrawable("blue-color");
        blueStyle.checked = skin.getDrawable("blue-color");
        TextButton tbBlue = new TextButton("", blueStyle);
        tbBlue.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Locked only while the level is below 40 and the player is not premium. For
                // example, level 12 shows the dialog text "level: 12/40" and leaves the tint
                // unchanged.
                if (levelAchived < 40 && !isPremium) {
                    showDialog("level: " + levelAchived + "/40");
                } else {
                    currentColor = new Color(Color.BLUE);
                }
            }
        });
        // Color Green
        TextButton.TextButtonStyle greenStyle = new TextButton.TextButtonStyle();
        greenStyle.font = font;
        greenStyle.up = skin.getDrawable("green-color");
        greenStyle.down = skin.getDrawable("green-color");
        greenStyle.checked = skin.getDrawable("green-color");
        TextButton tbGreen = new TextButton("", greenStyle);
        tbGreen.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (levelAchived < 17 && !isPremium) {
                    showDialog("level: " + levelAchived + "/17");
                } else {
                    currentColor = new Color(Color.GREEN);
                }
            }
        });
        // Color orange
        TextButton.TextButtonStyle orangeStyle = new TextButton.TextButtonStyle();
        orangeStyle.font = font;
        orangeStyle.up = skin.getDrawable("orange-color");
        orangeStyle.down = skin.getDrawable("orange-color");
        orangeStyle.checked = skin.getDrawable("orange-color");
        TextButton tbOrange = new TextButton("", orangeStyle);
        tbOrange.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (levelAchived < 2 && !isPremium) {
                    showDialog("level: " + levelAchived + "/2");
                } else {
                    currentColor = new Color(Color.ORANGE);
                }
            }
        });
        // Color pink
        TextButton.TextButtonStyle pinkStyle = new TextButton.TextButtonStyle();
        pinkStyle.font = font;
        pinkStyle.up = skin.getDrawable("pink-color");
        pinkStyle.down = skin.getDrawable("pink-color");
        pinkStyle.checked = skin.getDrawable("pink-color");
        TextButton tbPink = new TextButton("", pinkStyle);
        tbPink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (levelAchived < 20 && !isPremium) {
                    showDialog("level: " + levelAchived + "/20");
                } else {
                    currentColor = new Color(Color.PINK);
                }
            }
        });
        // Color yellow
        TextButton.TextButtonStyle yellowStyle = new TextButton.TextButtonStyle();
        yellowStyle.font = font;
        yellowStyle.up = skin.getDrawable("yellow-color");
        yellowStyle.down = skin.getDrawable("yellow-color");
        yellowStyle.checked = skin.getDrawable("yellow-color");
        TextButton tbYellow = new TextButton("", yellowStyle);
        tbYellow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (levelAchived < 4 && !isPremium) {
                    showDialog("level: " + levelAchived + "/4");
                } else {
                    currentColor = new Color(Color.YELLOW);
                }
            }
        });
        // Color white
        TextButton.TextButtonStyle whiteStyle = new TextButton.TextButtonStyle();
        whiteStyle.font = font;
        whiteStyle.up = skin.getDrawable("default-color");
        whiteStyle.down = skin.getDrawable("default-color");
        whiteStyle.checked = skin.getDrawable("default-color");
        TextButton tbWhite = new TextButton("", whiteStyle);
        tbWhite.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (levelAchived < 13 && !isPremium) {
                    showDialog("level: " + levelAchived + "/13");
                } else {
                    currentColor = new Color(Color.WHITE);
                }
            }
        });
        // Color turquoise
        TextButton.TextButtonStyle turquoiseStyle = new TextButton.TextButtonStyle();
        turquoiseStyle.font = font;
        turquoiseStyle.up = skin.getDrawable("turquoise-color");
        turquoiseStyle.down = skin.getDrawable("turquoise-color");
        turquoiseStyle.checked = skin.getDrawable("turquoise-color");
        TextButton tbTurquoise = new TextButton("", turquoiseStyle);
        tbTurquoise.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (levelAchived < 8 && !isPremium) {
                    showDialog("level: " + levelAchived + "/8");
                } else {
                    currentColor = new Color(Color.CYAN);
                }
            }
        });
        // Color purple
        TextButton.TextButtonStyle purpleStyle = new TextButton.TextButtonStyle();
        purpleStyle.font = font;
        purpleStyle.up = skin.getDrawable("purple-color");
        purpleStyle.down = skin.getDrawable("purple-color");
        purpleStyle.checked = skin.getDrawable("purple-color");
        TextButton tbPurple = new TextButton("", purpleStyle);
        tbPurple.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (levelAchived < 30 && !isPremium) {
                    showDialog("level: " + levelAchived + "/30");
                } else {
                    currentColor = new Color(Color.PURPLE);
                }
            }
        });
        // Builds a three-by-three grid: red, turquoise, pink; then orange, white, purple; then
        // yellow, green, blue. Each cell is 100x50 with 5 units of padding, so a row spans 330
        // units.
        table.add(tbRed).pad(5).width(100).height(50);
        table.add(tbTurquoise).pad(5).width(100).height(50);
        table.add(tbPink).pad(5).width(100).height(50);
        table.row();
        table.add(tbOrange).pad(5).width(100).height(50);
        table.add(tbWhite).pad(5).width(100).height(50);
        table.add(tbPurple).pad(5).width(100).height(50);
        table.row();
        table.add(tbYellow).pad(5).width(100).height(50);
        table.add(tbGreen).pad(5).width(100).height(50);
        table.add(tbBlue).pad(5).width(100).height(50);
        table.row();
        // Places the grid at one third of the viewport height, offset left by the table's current
        // width.
        table.setPosition((camera.viewportWidth / 2) - table.getWidth() / 2, camera.viewportHeight / 3);
        stage.addActor(table);
        // Added after the table, so the back button draws on top of it.
        stage.addActor(buttonBack);
    }

    @Override
    public void show() {
        // The stage is built here rather than in the constructor, so each show builds it again.
        buildStage();
        // Starts the sprite fade-in; deltaLeave is 0 here from its initial value or from the reset
        // in drawBob.
        fadeIn = true;
        // alpha(0) hides the stage first. Input is handed to the stage only after the 0.2 second
        // fade-in, so clicks during the fade are ignored.
        stage.addAction(
                sequence(
                        alpha(0),
                        fadeIn(0.2f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                Gdx.input.setInputProcessor(stage);
                            }
                        })
                )
        );
    }

    @Override
    public void render(float delta) {
        // The sprite is drawn with the batch before stage.draw, so all UI renders above it.
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        drawBob(delta);
        batch.end();
        stage.act(delta);
        stage.draw();
    }

    /**
     * Shows a two-button dialog. OK passes false and only closes it; Premium passes true and
     * starts the same fade-out as the back button before switching screens.
     */
    private void showDialog(String text) {
        new Dialog("", skin) {
            @Override
            protected void result(Object object) {
                if ((Boolean) object) {
                    leave = true;
                    deltaLeave = 0;
                    stage.addAction(
                            sequence(
                                    fadeOut(0.2f),
                                    run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Passes this screen's own enum value along with the
                                            // billing screen.
                                            ScreenManager.getInstance().showScreen(ScreenEnum.BILLING, ScreenEnum.BOB_COLOR);
                                        }
                                    })
                            )
                    );
                }
            }
        }.text(text, labelStyleDialog).button("OK", false).button("Premium", true, buttonStyle_buy).show(stage);
    }

    /**
     * Sets the sprite's alpha from deltaLeave and the leave and fadeIn flags, then draws it
     * 100x100 with the batch that render has already begun.
     */
    private void drawBob(float delta) {
        if (leave) {
            deltaLeave += delta;
            if (deltaLeave <= 0.2f) {
                // Linear fade-out over 0.2 s. For example, after 0.1 s the alpha is 1 - 0.1 / 0.2
                // = 0.5, and past 0.2 s it stays at 0.
                currentColor.a = 1 - (deltaLeave / 0.2f);
            } else {
                currentColor.a = 0;
            }
        } else if (fadeIn) {
            deltaLeave += delta;
            if (deltaLeave <= 0.40f) {
                // Linear fade-in over 0.4 s, twice as long as the stage's. For example, after 0.1
                // s the alpha is 0.1 / 0.4 = 0.25.
                currentColor.a = (deltaLeave / 0.40f);
            } else {
                currentColor.a = 1;
                fadeIn = false;
            }
        } else {
            // Keeps the timer at 0 while idle, so the next fade starts from zero.
            deltaLeave = 0;
        }
        batch.setColor(currentColor);
        // Centred horizontally by subtracting half the 100 unit width, with its bottom edge at two
        // thirds of the viewport height.
        batch.draw(bobTexture, (camera.viewportWidth / 2) - 50, camera.viewportHeight / 1.5f,
                100, 100);
    }

    @Override
    public void resize(int width, int height) {
        // The viewport recomputes the camera's viewport size, so the camera is re-centred on the
        // new size.
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Copies the colour so the live tint is left alone. Alpha is forced to 1 because a leaving
        // fade has driven it to 0, which would save an invisible tint.
        Color colorTemp = new Color(currentColor);
        colorTemp.a = 1;
        // toString gives eight hex digits in RRGGBBAA order. parseLong accepts values above the
        // int range, and the cast wraps them: white "ffffffff" becomes 4294967295 and then -1,
        // which new Color(int) reads back as white.
        CustomPreferences.put("bobColor", (int) Long.parseLong(colorTemp.toString(), 16));
    }

    @Override
    public void dispose() {
        // Frees the stage and the batch created in the constructor.
        stage.dispose();
        batch.dispose();
    }
}
