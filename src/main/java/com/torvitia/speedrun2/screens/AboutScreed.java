/*
 * Shows the About screen: a title, a social media message, three buttons that hand off to platform
 * services for the Facebook, Discord and privacy links, and a back button to the main menu. The
 * constructor sets up a camera, a FillViewport and a stage. show builds the actors from assets
 * already loaded in the asset manager, fades the stage in, and only then routes input to it. The
 * back button fades the stage out before asking ScreenManager for the main menu, and render
 * advances these actions each frame.
 */
package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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

public class AboutScreed implements Screen {

    /* standard variable */
    private SpeedRun2Game game;
    private OrthographicCamera camera;
    private Viewport viewport;
    private Stage stage;

    /* ui components */
    private Skin skin;
    private BitmapFont font;
    private TextureAtlas buttonAtlas;


    /**
     * Creates the about screen
     *
     * @param game The main class of the game
     */
    public AboutScreed(SpeedRun2Game game) {
        this.game = game;

        // A world 850 wide by 850 times the screen ratio keeps the same shape as the screen; a
        // 1920 by 1080 screen gives 850 by 478.125.
        float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
        camera = new OrthographicCamera();
        viewport = new FillViewport(850f, 850f * aspectRatio, camera);
        // apply copies the world size into the camera's viewport, which the next line and the
        // button widths in buildStage rely on.
        viewport.apply();
        // Centering the camera on half the world puts world point 0,0 at the lower-left corner.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        stage = new Stage(viewport);
    }

    /**
     * set up all components of our stage
     */
    private void buildStage() {

        // load button atlas
        skin = game.assets.manager.get(Assets.uiSkin);
        buttonAtlas = game.assets.manager.get(Assets.buttonAtlas);
        // Adding the atlas lets drawables such as btn_level_1 and btn_small_blue be looked up by
        // name from the skin below.
        skin.addRegions(buttonAtlas);

        // set the text button style for the back button
        font = game.assets.manager.get("Minecraft35.ttf");
        TextButton.TextButtonStyle backButtonStyle = new TextButton.TextButtonStyle();
        // The font field is reassigned several times below; each style keeps the font it held when
        // assigned, so later reassignments do not change it.
        backButtonStyle.font = font;
        backButtonStyle.up = skin.getDrawable("btn_level_1");
        backButtonStyle.down = skin.getDrawable("btn_small_blue");
        backButtonStyle.checked = skin.getDrawable("btn_level_1");

        // creating and set the back button
        TextButton buttonBack = new TextButton("back", backButtonStyle);
        // Left edge, vertically centered on one eighth of the world height: about 59.8 for a
        // 478.125 high world.
        buttonBack.setPosition(0, ((stage.getViewport().getWorldHeight() / 8) - buttonBack.getHeight() / 2));

        buttonBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The sequence switches screens only after the 0.2 second fade has finished.
                stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    }
                })));
            }
        });

        // init the table
        Table globalTable = new Table();
        Table leftTable = new Table();
        Table rightTable = new Table();

        // set the title
        font = game.assets.manager.get("Minecraft70.ttf");
        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(font, Color.WHITE);
        Label about_text = new Label("About", titleLabelStyle);
        // With Align.center the label's center goes to this point, about 434.7 up in a 478.125
        // high world; join_us below goes to height / 1.5, about 318.75.
        about_text.setPosition(stage.getViewport().getWorldWidth() / 2,
                stage.getViewport().getWorldHeight() / 1.1f, Align.center);


        // set the link buttons style
        font = game.assets.manager.get("Minecraft30.ttf");
        Label.LabelStyle joinLabelStyle = new Label.LabelStyle(font, Color.WHITE);
        TextButton.TextButtonStyle linkButtonStyle = new TextButton.TextButtonStyle();
        linkButtonStyle.font = font;
        // Only a down drawable is set, so these buttons show just their text until pressed.
        linkButtonStyle.down = skin.getDrawable("btn_small_blue");

        // set the privacy button style
        font = game.assets.manager.get("Minecraft20.ttf");
        Label.LabelStyle privacyLabelStyle = new Label.LabelStyle(font, Color.WHITE);
        TextButton.TextButtonStyle privacyButtonStyle = new TextButton.TextButtonStyle();
        privacyButtonStyle.font = font;
        privacyButtonStyle.down = skin.getDrawable("btn_small_blue");

        Label join_us = new Label("Join us on social media to be informed of lastest news \n and Speed Run 3D advancement ! ", joinLabelStyle);
        join_us.setPosition(stage.getViewport().getWorldWidth() / 2,
                stage.getViewport().getWorldHeight() / 1.5f, Align.center);
        join_us.setAlignment(Align.center);


        TextButton but_facebook = new TextButton("Join us on Facebook", linkButtonStyle); //  FIXME CHANGE TO THE BUTTON IMAGE AND SHADERS
        but_facebook.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SpeedRun2Game.googleServices.linkFacebook();
            }
        });
        TextButton but_discord = new TextButton("Join us on Discord", linkButtonStyle); //  FIXME CHANGE TO THE BUTTON IMAGE AND SHADERS
        but_discord.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SpeedRun2Game.googleServices.linkCommunity();
            }
        });
        TextButton but_privacy = new TextButton("Check our privacy policy", privacyButtonStyle); //  FIXME CHANGE TO THE BUTTON IMAGE AND SHADERS
        but_privacy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SpeedRun2Game.googleServices.linkPrivacy();
            }
        });

        // Each button is 60% of the 850 world width, or 510 units, with 140 units of padding above
        // the first.
        leftTable.add(but_facebook).width(camera.viewportWidth * 0.6f).padTop(140);
        leftTable.row();
        leftTable.add(but_discord).width(camera.viewportWidth * 0.6f).padTop(30);
        leftTable.row();
        leftTable.add(but_privacy).width(camera.viewportWidth * 0.6f).padTop(30);


        globalTable.setFillParent(true);
        // The full-stage table centers the button column, and expandY lets its cell take the spare
        // vertical space.
        globalTable.add(leftTable).expandY().center();


        // Actors draw in the order they are added, so the back button is drawn last, above the
        // table.
        stage.addActor(about_text);
        stage.addActor(join_us);
        stage.addActor(globalTable);
        stage.addActor(buttonBack);
    }

    @Override
    public void show() {

        // buildStage runs on each show and adds new actors to the same stage.
        buildStage();

        // fade in the stage
        stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // set the input processor here, because we will have a nice transition between the screens
                Gdx.input.setInputProcessor(stage);
            }
        })));
    }

    @Override
    public void render(float delta) {
        // Applies camera position changes made in resize before the stage draws.
        camera.update();

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        //update camera poisiton to keep 0:0 lower left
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
    }

    @Override
    public void dispose() {

        // The skin, atlas and fonts come from the asset manager and are not disposed here.
        stage.dispose();
    }
}
