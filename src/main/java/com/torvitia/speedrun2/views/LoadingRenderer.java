/*
 * Builds the pre-race screen where the local player faces a second player's ghost, and a panel for
 * picking another ghost from medal times or an online leaderboard. The constructor sets up a
 * camera and a stage on the game screen's batch, shows the loading dialog at once and creates the
 * score dialog hidden. The caller draws each frame through render, polls playIsClicked, and
 * reports the opponent's state through setPlayer2, setErrorLoading or setEmptyPlayer. The
 * change-ghost button hides the loading dialog and opens the score dialog. That dialog fetches
 * leaderboard pages of 20 through getScores as the list is scrolled to its end, and flags on
 * ShowScoreDialog keep requests from overlapping. Picking a ghost calls back into GameScreen and
 * brings the loading dialog back.
 */
package com.torvitia.speedrun2.views;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

/**
 * Both inner dialogs are inner classes, so they read and reassign this object's fields directly,
 * including font, camera, skin and the two dialog references.
 */
public class LoadingRenderer {

    /**
     * This one field is reassigned each time a different font is loaded. It only holds the font
     * loaded last; each style built keeps its own reference.
     */
    private BitmapFont font;
    private SpeedRun2Game game;
    private GameScreen gameScreen;
    private SpriteBatch batch;
    /**
     * Taken once from the game's static handler. Every login check, player id and leaderboard
     * request in this class goes through it.
     */
    private PlaytomicServicesHandler myConnectionHandler;
    private OrthographicCamera camera;
    private Viewport viewport;
    /**
     * The currently used stage
     */
    public Stage stage;
    private Skin skin;
    private TextureAtlas atlas_button;
    private LoadingDialog loadingDialog;
    private ShowScoreDialog scoreDialog;


    /**
     *
     * Constructor
     * @param game Game main
     * @param gameScreen GameScreen to render
     * @param player2 Ghost of other player
     */
    public LoadingRenderer(SpeedRun2Game game, GameScreen gameScreen, Ghost player2) {

        this.game = game;
        this.gameScreen = gameScreen;
        this.batch = gameScreen.getBatch();

        myConnectionHandler = SpeedRun2Game.connectionHandler;

        // Height over width, so the viewport keeps the screen's shape. For example, 1920x1080
        // gives 0.5625.
        float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();

        camera = new OrthographicCamera();
        // The world is 850 units wide and its height follows the screen. With the 0.5625 ratio it
        // is about 478 units high. The dialogs size themselves from these viewport sizes.
        viewport = new FillViewport(850, 850 * aspectRatio, camera);
        viewport.apply();
        // Puts the origin at the bottom left of the visible area.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);

        stage = new Stage(viewport, batch);
        skin = game.assets.manager.get(Assets.uiSkin);
        atlas_button = game.assets.manager.get(Assets.buttonAtlas);
        // Adds the button atlas regions to the skin, so names such as "play_yellow" or "reload"
        // resolve through skin.getDrawable.
        skin.addRegions(atlas_button);

        // Names of 12 or more characters are cut to their first 10 and "..." is added. A
        // 15-character name shows as 13 characters, while an 11-character name is kept whole.
        if(player2.playerName.length()>=12){
            String s = player2.playerName.substring(0,10);
            s+="...";
            loadingDialog = new LoadingDialog("", "You", s, skin);
        }
        else
            loadingDialog = new LoadingDialog("", "You", player2.playerName, skin);
        // The loading dialog is visible from the first frame. The score dialog is only shown when
        // the change-ghost button is pressed.
        loadingDialog.show(stage);

        scoreDialog = new ShowScoreDialog("", skin);
        // Hidden until displayScoreDialog fills it and shows it.
        scoreDialog.setVisible(false);

    }

    public void render(float delta) {

        // Drawing goes through the stage, which acts and draws every dialog on it each frame.
        batch.setProjectionMatrix(camera.combined);
        camera.update();
        stage.act(delta);
        stage.draw();

    }

    /**
     * Return true if ready is pushed
     * @return boolean
     */
    public boolean playIsClicked(){
        // The flag is raised by the play button's click listener in LoadingDialog. It stays true
        // until setPlayIsClicked resets it.
        return loadingDialog.playIsClicked;
    }

    /**
     * Set boolean if player is ready
     * @param b boolean
     */
    public void setPlayIsClicked(boolean b){
        // The caller uses this to clear the flag after handling a press, so one click is not
        // counted twice.
        loadingDialog.playIsClicked = b;
    }

    /**
     * Set player2 for this player
     * @param player2 Ghost
     */
    public void setPlayer2(Ghost player2){
        // Uses the same 12-character cut as the constructor.
        if(player2.playerName.length()>=12){
            String s = player2.playerName.substring(0,10);
            s+="...";
            loadingDialog.labelP2.setText(s);
        } else
        loadingDialog.labelP2.setText(player2.playerName);
        loadingDialog.error.setVisible(false);
        // Unchecking shows the button's up image again, and making it touchable lets the player
        // press play.
        loadingDialog.tb.setChecked(false);
        loadingDialog.tb.setTouchable(Touchable.enabled);

    }

    /**
     * Set error during loading
     */
    public void setErrorLoading(){
        // Shows the red error label and makes play pressable again, as setPlayer2 does, but keeps
        // the current opponent name.
        loadingDialog.error.setVisible(true);
        loadingDialog.tb.setChecked(false);
        loadingDialog.tb.setTouchable(Touchable.enabled);
    }

    /**
     * Set player2 by default
     */
    public void setEmptyPlayer(){
        // The checked state shows the pressed image. With touch turned off, play cannot be pressed
        // until setPlayer2 or setErrorLoading turns it back on.
        loadingDialog.labelP2.setText(" - ");
        loadingDialog.tb.setChecked(true);
        loadingDialog.tb.setTouchable(Touchable.disabled);
    }

    /**
     * A leaderboard panel with a fixed medal table above a paged list of online scores, both
     * inside one vertical scroll pane.
     */
    private class ShowScoreDialog extends Dialog{

        /**
         * Once true, getScores does nothing. It is set when a page comes back with fewer rows than
         * asked, or when the log-in message is shown.
         */
        boolean allDisplayed = false;
        /**
         * True while a page request is in flight. getScores ignores new calls until the answer
         * clears it.
         */
        boolean loadingScores = false;
        /**
         * The page number for the next request, counting from 1. It goes up by one after each
         * successful page.
         */
        int currentScorePage = 1;
        /** The page request whose answer is awaited; an answer to an earlier one is dropped */
        LeaderboardOptions pendingPage;
        Table scrollTable;
        Table medalTable;
        ScrollPane scrollScore;
        Label loading;

        ShowScoreDialog(String title, Skin skin){
            super(title, skin);
            setMovable(false);

            scrollTable = new Table();
            medalTable = new Table();

            Table main = new Table();
            main.add(medalTable).row();
            main.add(scrollTable);

            scrollScore = new ScrollPane(main);
            scrollScore.setScrollingDisabled(true, false);

            /*On scroll, we display next set of records*/
            scrollScore.addListener(new EventListener() {
                @Override
                public boolean handle(Event event) {
                    // The listener gets every event on the pane, so this can fire many times while
                    // the list rests at its end. The loadingScores and allDisplayed guards in
                    // getScores keep those calls from sending duplicate requests.
                    if (scrollScore.getScrollPercentY() == 1.0f) {
                        LeaderboardOptions ldo = new LeaderboardOptions();
                        ldo.itemsPerPage = 20;
                        // Asks for the page after the last one loaded, 20 entries at a time, the
                        // same size the reload button and displayScoreDialog use.
                        ldo.page = currentScorePage;
                        getScores(ldo);
                    }
                    return false;
                }
            });

            // A small font for the status label that the reload request shows and hides beside the
            // reload button.
            font = game.assets.manager.get("Droid10.ttf");
            LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);
            loading = new Label("Loading ...", labelStyle);

        }

        @Override
        public float getPrefWidth() {
            // Half the viewport width. The score rows size their columns from this value.
            return camera.viewportWidth*0.5f;
        }

        @Override
        public float getPrefHeight() {
            return camera.viewportHeight*0.8f;
        }

        /**
         * Clear & restart page
         */
        void restart(){
            // Hides the dialog and returns the paging flags and page counter to their starting
            // values, so the next fetch starts again from page 1.
            setVisible(false);
            hide();
            getContentTable().clear();
            scrollTable.clear();
            allDisplayed = false;
            loadingScores = false;
            currentScorePage = 1;
        }

    }

    /**
     * The versus panel: a level title, an error line, the two names around "VS", and a square play
     * button below.
     */
    private class LoadingDialog extends Dialog{

        /**
         * Read and reset from outside through playIsClicked and setPlayIsClicked.
         */
        boolean playIsClicked = false;
        Label labelP1;
        Label labelP2;
        private TextButton tb;
        Label error;

        LoadingDialog(String title, String player1, String player2, Skin skin){
            super(title, skin);
            setMovable(false);

            // Markup is turned on for each font used here, so color tags in label text are read as
            // colors rather than shown as text.
            font = game.assets.manager.get("DroidBold25.ttf");
            font.getData().markupEnabled = true;
            LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);
            labelP1 = new Label(player1, labelStyle);
            labelP1.setAlignment(Align.center);

            font = game.assets.manager.get("Droid20.ttf");
            font.getData().markupEnabled = true;
            LabelStyle labelStyleVs = new LabelStyle(font, Color.WHITE);
            Label labelVS = new Label(" VS ", labelStyleVs);
            labelVS.setAlignment(Align.center);

            font = game.assets.manager.get("DroidBold25.ttf");
            font.getData().markupEnabled = true;
            LabelStyle labelStyleP2 = new LabelStyle(font, Color.WHITE);
            labelP2 = new Label(player2, labelStyleP2);
            labelP2.setAlignment(Align.center);

            font = game.assets.manager.get("Droid30.ttf");
            TextButtonStyle tbs = new TextButtonStyle();
            tbs.font = font;
            tbs.up = skin.getDrawable("play_yellow");
            tbs.down = skin.getDrawable("play_yellow_down");
            // Checked uses the same image as down, so setEmptyPlayer's setChecked(true) makes the
            // button look pressed.
            tbs.checked = skin.getDrawable("play_yellow_down");

            tb = new TextButton("", tbs);

            tb.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only raises the flag. Starting the race is left to whoever polls
                    // playIsClicked.
                    playIsClicked = true;
                }
            } );

            font = game.assets.manager.get("Droid20.ttf");
            font.getData().markupEnabled = true;

            LabelStyle labelStyleError = new LabelStyle(font, Color.RED);
            error = new Label("Error during loading", labelStyleError);
            error.setAlignment(Align.center);
            error.setVisible(false);

            //Print level to play
            font = game.assets.manager.get("Droid20.ttf");
            font.getData().markupEnabled = true;
            LabelStyle labelStyleLevel = new LabelStyle(font, Color.WHITE);
            // Bonus text is set after week text, so a level flagged as both shows the bonus text.
            Label level = new Label("level "+ gameScreen.getLevel(), labelStyleLevel);

            if(gameScreen.getIsWeekLevel()){
                level.setText("level of the week");
            }
            if(gameScreen.getIsBonusLevel()){
                // Bonus levels are numbered from 1000 up, so level 1003 reads "level bonus 3".
                level.setText("level bonus " + (gameScreen.getLevel()-1000));
            }

            TextButtonStyle tbsChangeGhost = new TextButtonStyle();
            tbsChangeGhost.font = font;
            tbsChangeGhost.up = skin.getDrawable("change_ghost");
            tbsChangeGhost.down = skin.getDrawable("change_ghost");
            tbsChangeGhost.checked = skin.getDrawable("change_ghost");
            TextButton changeGhost = new TextButton("", tbsChangeGhost);
            changeGhost.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Reaches the outer loadingDialog field, which already refers to this dialog,
                    // since the constructor has returned by the time any click happens.
                    loadingDialog.setVisible(false);
                    displayScoreDialog();
                }
            } );

            Table player2Table = new Table();
            player2Table.add(labelP2);

            // Levels of the week get no change-ghost button, so the score panel cannot be opened
            // from them.
            if(!gameScreen.getIsWeekLevel()) {
                player2Table.add(changeGhost).width(30).height(30).padLeft(20);
            }

            // Each name column gets 0.7/2.5 of the viewport width. With an 850-wide viewport that
            // is 238 units.
            float width = getPrefWidth()/2.5f;
            // The grid has three columns. Level and error span all three, then P1, VS and P2 share
            // one row, and the play button spans the last row.
            this.getContentTable().add(level).colspan(3);
            this.getContentTable().row();
            this.getContentTable().add(error).colspan(3).padTop(-5);
            this.getContentTable().row().padTop(10);
            this.getContentTable().add(labelP1).width(width);
            this.getContentTable().add(labelVS).expandX().center();
            this.getContentTable().add(player2Table).width(width);
            this.getContentTable().row();
            this.getContentTable().add(tb).colspan(3).height(80).width(80);

        }

        @Override
        public float getPrefWidth() {
            return camera.viewportWidth*0.7f;
        }

        @Override
        public float getPrefHeight() {
            return camera.viewportHeight*0.4f;
        }

    }

    /**
     * Display the scores panel
     */
    private void displayScoreDialog(){
        // Fills the score dialog each time it is opened: a reload button, the title, medal rows
        // for gold, silver, bronze and the player's own best, then the first request for online
        // scores, then a back button.
        font = game.assets.manager.get("Droid20.ttf");
        TextButtonStyle tbs = new TextButtonStyle();
        tbs.font = font;
        tbs.up = skin.getDrawable("reload");
        tbs.down = skin.getDrawable("reload");
        tbs.checked = skin.getDrawable("reload");
        // Final so that the listeners below can disable and re-enable it.
        final TextButton reloadRank = new TextButton("", tbs);
        reloadRank.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Resets paging and empties the list, so the reload starts again from page 1.
                // Clearing loadingScores lets the new request pass getScores's guard even while an
                // older one is still in flight.
                scoreDialog.currentScorePage = 1;
                scoreDialog.allDisplayed = false;
                scoreDialog.scrollTable.clear();
                // A page still on its way is dropped when it comes.
                scoreDialog.loadingScores = false;
                LeaderboardOptions ldo = new LeaderboardOptions();
                ldo.itemsPerPage = 20;
                ldo.page = scoreDialog.currentScorePage;
                getScores(ldo);
                // Stays disabled until the player-score request below answers, whether it succeeds
                // or fails.
                reloadRank.setDisabled(true);
                scoreDialog.loading.setText("Loading ...");
                scoreDialog.loading.setVisible(true);
                // This request only decides when the reload button comes back. On failure the label
                // shows "No internet".
                myConnectionHandler.getPlayerScore("level" + gameScreen.getWorld().getNumLevel(), new LeaderboardOptions(), new ServiceCallback<LeaderboardEntry>() {
                    @Override
                    public void onSuccess(LeaderboardEntry result, ServiceResponse response) {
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
        // Reloading is pointless without a login, because getScores then only shows the log-in
        // message.
        if(!myConnectionHandler.isLoggedIn()){
            reloadRank.setVisible(false);
        }

        /*Title label for score page*/
        font = game.assets.manager.get("Droid20.ttf");
        LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);
        font.getData().markupEnabled = true;
        // The title label uses the same skin image as a button background.
        labelStyle.background = skin.getDrawable("btn_level_1");
        Label label = new Label("Select a ghost",labelStyle);

        LabelStyle labelStyleMedal = new LabelStyle(font, Color.WHITE);
        font.getData().markupEnabled = true;


        font = game.assets.manager.get("Droid20.ttf");
        TextButtonStyle tbsPlay = new TextButtonStyle();
        tbsPlay.font = font;
        tbsPlay.up = skin.getDrawable("play_yellow");
        tbsPlay.down = skin.getDrawable("play_yellow_down");
        tbsPlay.checked = skin.getDrawable("play_yellow");


        //Medals table
        Table toAdd = new Table();

        // One 1x1 pixmap is refilled with each color and copied into a new texture each time. The
        // textures are stretched as row backgrounds.
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(Color.argb8888(244f/255f, 201f/255f, 86f/255f, 1));
        pm.fill();
        Drawable drawableGold = new TextureRegionDrawable(
                new TextureRegion(new Texture(pm)));

        pm.setColor(0.77f, 0.77f,0.77f, 1);
        pm.fill();
        Drawable drawableSilver = new TextureRegionDrawable(
                new TextureRegion(new Texture(pm)));

        pm.setColor(222f/255f,179f/255f,157f/255f, 1);
        pm.fill();
        Drawable drawableBronze = new TextureRegionDrawable(
                new TextureRegion(new Texture(pm)));

        pm.setColor(Color.BLACK);
        pm.fill();
        Drawable drawableUser = new TextureRegionDrawable(
                new TextureRegion(new Texture(pm)));
        // Each Texture has already taken its pixels, so the pixmap can be released here.
        pm.dispose();

        // The array for this level is read by position. Index 1 holds the gold time, 2 silver and
        // 3 bronze, in seconds.
        JsonValue json = new JsonReader().parse(Gdx.files.internal("medailles/medailles.json"));
        float[] medalTimes = json.get("level"+gameScreen.getWorld().getNumLevel()).asFloatArray();

        float timeFirst = medalTimes[0];
        float timeOr = medalTimes[1];
        float timeArgent = medalTimes[2];
        float timeBronze = medalTimes[3];
        // -1 stands for no stored personal time. The check below then leaves out the YOU row.
        float timeUser = CustomPreferences.get("score"+gameScreen.getLevel(), -1f, Float.class);

        // Builds rows in this order: gold, silver, bronze, then the player's own time.
        for(int i=0; i<4;i++) {
            String medal = "";
            long score = 0;
            Table t = new Table();

            switch(i) {
                case 0:
                    medal = "GOLD";
                    t.setBackground(drawableGold);
                    // Times become hundredths of a second, cut rather than rounded by the cast.
                    // 12.345 gives 1234, shown as "12.34".
                    score = (long) (100 * timeOr);
                    break;

                case 1:
                    medal = "SILVER";
                    t.setBackground(drawableSilver);
                    score = (long) (100 * timeArgent);
                    break;

                case 2:
                    medal = "BRONZE";
                    t.setBackground(drawableBronze);
                    score = (long) (100 * timeBronze);
                    break;

                case 3:
                    medal = "YOU";
                    t.setBackground(drawableUser);
                    score = (long) (100 * timeUser);
                    break;
            }

            // This break leaves the for loop, not the switch. Because YOU is the last case, it
            // only drops the player's row when no personal time is stored.
            if(medal.equals("YOU") && timeUser < 0f){
                    break;
            }

            Label rank = new Label("-", labelStyleMedal);
            rank.setAlignment(Align.center);


            TextButton playAgainst = new TextButton("", tbsPlay);

            // Copied into a final local so the click listener can capture this row's medal name.
            final String medalName = medal;
            playAgainst.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The medal name itself, such as "GOLD", is passed as the ghost to race. The
                    // panel then closes back to the loading dialog.
                    gameScreen.restartWithAnotherGhost(medalName);
                    scoreDialog.setVisible(false);
                    scoreDialog.getContentTable().clear();
                    loadingDialog.setVisible(true);

                }
            } );

            // The columns take 1/6, 1/2 and 1/4 of the dialog width, matching the online rows
            // built in getScores so that both tables line up.
            t.add(rank).width(scoreDialog.getPrefWidth() / 6).padTop(10).padBottom(10);
            t.add(new Label(medal, labelStyleMedal)).width(scoreDialog.getPrefWidth() / 2).padTop(10).padBottom(10);
            t.add(new Label(getStringFromTime(score), labelStyleMedal)).width(scoreDialog.getPrefWidth() / 4).padTop(10).padBottom(10);

            t.add(playAgainst).width(30).height(30).padTop(10).padBottom(10).padRight(41);
            toAdd.add(t).row();
        }

        // Cleared first so that opening the dialog again does not stack a second set of medal
        // rows.
        scoreDialog.medalTable.clear();
        scoreDialog.medalTable.add(toAdd).row();

        LeaderboardOptions ldo = new LeaderboardOptions();
        ldo.itemsPerPage = 20;
        ldo.page = scoreDialog.currentScorePage;
        // Fetches the page held in currentScorePage. The back button leaves that counter and the
        // loaded list as they are.
        getScores(ldo);

        /*Button back*/
        font = game.assets.manager.get("DroidBold30.ttf");
        TextButtonStyle tbsBack = new TextButtonStyle();
        tbsBack.font = font;
        tbsBack.up = skin.getDrawable("btn_level_1");
        tbsBack.down = skin.getDrawable("btn_small_blue");
        TextButton back = new TextButton("back", tbsBack);

        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                scoreDialog.setVisible(false);
                scoreDialog.getContentTable().clear();
                loadingDialog.setVisible(true);
            }
        } );

        /*Build table + configure*/
        Table top = new Table();
        // Negative left padding pulls the reload button and the status label out past the centered
        // title.
        top.add(reloadRank).width(20).height(20).padLeft(-250);
        top.add(scoreDialog.loading).padLeft(-150);
        top.add(label).expand().center();

        // Only the reload flow shows this label.
        scoreDialog.loading.setVisible(false);

        Table bottom = new Table();
        bottom.add(back).expand().center();

        scoreDialog.getContentTable().add(top).expand().top().row();
        scoreDialog.getContentTable().add(scoreDialog.scrollScore).row();
        scoreDialog.getContentTable().add(bottom).expand().bottom();
        scoreDialog.setVisible(true);

        // show adds the dialog to the stage. Back and the play buttons only hide it and clear its
        // content, so it is rebuilt here on each open.
        scoreDialog.show(stage);

    }

    /**
     * Retrieve and display scores
     * @param ldo Options
     */
    private void getScores(final LeaderboardOptions ldo){
        // Does nothing while a page is in flight or once the list is complete. Repeated scroll
        // events depend on this guard.
        if(!scoreDialog.allDisplayed && !scoreDialog.loadingScores){
            // Without a login, the list is replaced by a connect button and an explanation.
            // Setting allDisplayed keeps later scrolling from rebuilding it.
            if(!myConnectionHandler.isLoggedIn()) {
                scoreDialog.scrollTable.clear();
                font = game.assets.manager.get("Droid20.ttf");
                LabelStyle l = new LabelStyle(font, Color.WHITE);
                Label error = new Label("You need to log in to Google \nPlay Games to save your scores \nand ghosts online.", l);
                error.setAlignment(Align.center);

                font = game.assets.manager.get("DroidBold30Green.ttf");
                TextButtonStyle tbs = new TextButtonStyle();
                tbs.font = font;
                tbs.up = skin.getDrawable("googlePlayGamesButton");
                tbs.down = skin.getDrawable("googlePlayGamesButton");

                TextButton googlePG = new TextButton("Connect", tbs);
                googlePG.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SpeedRun2Game.googleServices.signIn();
                        // After starting sign-in, the stage fades out over 0.2 seconds and then
                        // the level is left for the main menu.
                        stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                gameScreen.leaveLevel(ScreenEnum.MAIN_MENU);
                            }
                        })));
                    }
                });


                scoreDialog.scrollTable.add(googlePG).expand().center().row();
                scoreDialog.scrollTable.add(error).expand().bottom();
                scoreDialog.allDisplayed = true;

            } else {
                // Records this exact options object as the awaited page. The callbacks compare by
                // identity, so an answer for a request that reload has replaced is ignored.
                scoreDialog.loadingScores = true;
                scoreDialog.pendingPage = ldo;
                font = game.assets.manager.get("Droid20.ttf");
                font.getData().markupEnabled = true;
                LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);

                // New 1x1 textures for alternating rows and the player's own row are built on each
                // request.
                Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                pm.setColor(Color.argb8888(0.15f, 0.15f, 0.15f, 1));
                pm.fill();
                Drawable drawableGrey = new TextureRegionDrawable(
                        new TextureRegion(new Texture(pm)));

                pm.setColor(Color.BLACK);
                pm.fill();
                Drawable drawableBlack = new TextureRegionDrawable(
                        new TextureRegion(new Texture(pm)));

                pm.setColor(0.99f, 0.72f, 0.00f, 1);
                pm.fill();
                Drawable drawableHighlight = new TextureRegionDrawable(
                        new TextureRegion(new Texture(pm)));
                pm.dispose();

                Label loading = new Label("Loading ...", labelStyle);
                // Page 1 needs its own placeholder. Later pages reuse the placeholder that the
                // previous success left at the end when that page was full.
                if(scoreDialog.currentScorePage == 1) {
                    scoreDialog.scrollTable.add(loading).row();
                }

                font = game.assets.manager.get("Droid20.ttf");
                TextButtonStyle tbsPlay = new TextButtonStyle();
                tbsPlay.font = font;
                tbsPlay.up = skin.getDrawable("play_yellow");
                tbsPlay.down = skin.getDrawable("play_yellow_down");
                tbsPlay.checked = skin.getDrawable("play_yellow");

                /*Get Rank*/
                myConnectionHandler.getScores("level" + gameScreen.getWorld().getNumLevel(), ldo, new ServiceCallback<Iterable<LeaderboardEntry>>() {
                    @Override
                    public void onSuccess(Iterable<LeaderboardEntry> result, ServiceResponse response) {
                        // Stale answers are dropped before they touch the table or the paging
                        // state.
                        if (ldo != scoreDialog.pendingPage)
                            return;
                        Table toAdd = new Table();
                        boolean isGrey = true;
                        boolean findYourself = false;
                        for (final LeaderboardEntry l : result) {
                            Table t = new Table();
                            // Only the first row with the player's own id is highlighted. The grey
                            // and black alternation still advances on that row, so the pattern
                            // continues around it.
                            if (l.getPlayerId().equals(myConnectionHandler.getPlayerId()) && !findYourself) {
                                t.setBackground(drawableHighlight);
                                findYourself = true;
                            } else if (isGrey) {
                                t.setBackground(drawableGrey);
                            } else {
                                t.setBackground(drawableBlack);
                            }
                            if (isGrey) {
                                isGrey = false;
                            } else {
                                isGrey = true;
                            }

                            Label rank = new Label("" + l.getRank(), labelStyle);
                            rank.setAlignment(Align.center);

                            TextButton playAgainst = new TextButton("", tbsPlay);
                            playAgainst.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    // Premium users race the chosen player's ghost here. Others
                                    // are sent to the billing screen with the level and that
                                    // player's id.
                                    if(SpeedRun2Game.billingServices.isPremium()){
                                        gameScreen.restartWithAnotherGhost(l.getPlayerId());
                                        scoreDialog.setVisible(false);
                                        scoreDialog.getContentTable().clear();
                                        loadingDialog.setVisible(true);
                                    } else {
                                        gameScreen.leaveLevel(ScreenEnum.BILLING, gameScreen.getLevel(), l.getPlayerId());
                                    }
                                }
                            });
                            t.add(rank).width(scoreDialog.getPrefWidth() / 6).padTop(10).padBottom(10);
                            t.add(new Label("" + l.getPlayerName(), labelStyle)).width(scoreDialog.getPrefWidth() / 2).padTop(10).padBottom(10);

                            t.add(new Label(getStringFromTime(l.getScore()), labelStyle)).width(scoreDialog.getPrefWidth() / 4).padTop(10).padBottom(10);

                            t.add(playAgainst).width(30).height(30).padTop(10).padBottom(10).padRight(41);
                            toAdd.add(t).row();
                        }

                        // Removes the last child of the list, which is the placeholder from page 1
                        // or from the previous full page, before adding this page's rows.
                        scoreDialog.scrollTable.removeActor(scoreDialog.scrollTable.getChildren().get(scoreDialog.scrollTable.getChildren().size-1));
                        scoreDialog.scrollTable.add(toAdd).row();
                        // Each entry adds one row table, so a full page has exactly itemsPerPage
                        // children. With 20 rows a new placeholder is added for the next page.
                        // With 7 rows the list is marked complete.
                        if (toAdd.getChildren().size == ldo.itemsPerPage) {
                            scoreDialog.scrollTable.add(loading).row();
                        } else {
                            scoreDialog.allDisplayed = true;
                        }
                        // Counts pages even when the last one comes back short. allDisplayed then
                        // stops any further request.
                        scoreDialog.currentScorePage++;
                        scoreDialog.loadingScores = false;
                    }

                    @Override
                    public void onFailure(ServiceResponse response) {
                        // Stale failures are dropped too, so a reload already under way keeps its
                        // placeholder.
                        if (ldo != scoreDialog.pendingPage)
                            return;
                        Gdx.app.error("gdx-gameservices", "failure = " + response.getErrorMessage());
                        // Removes the placeholder and clears loadingScores, so scrolling to the
                        // end again retries the same page.
                        scoreDialog.scrollTable.removeActor(scoreDialog.scrollTable.getChildren().get(scoreDialog.scrollTable.getChildren().size-1));
                        scoreDialog.loadingScores = false;
                        Label error = new Label("No internet", labelStyle);
                        // The label becomes the list's last child. On a page after the first, the
                        // next success removes it in place of a placeholder.
                        scoreDialog.scrollTable.add(error);

                    }
                });
            }
        }
    }

    /**
     * Format time in string
     * @param time long
     * @return String
     */
    private String getStringFromTime(long time){
        // Times are in hundredths of a second. Rounding gives back the exact hundredths that the
        // float only comes near, and '.' is used whatever the locale. For example, 500 gives
        // "05.00" and 7500 gives "1:15.00". Any negative value gives "-".
        DecimalFormat df = new DecimalFormat("00.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        // Converts hundredths back to seconds. 12345 becomes 123.45.
        float totaltime = time/100f;
        if(totaltime<0)
            return "-";
        if (totaltime>=60) {
            // Whole minutes come from the int cast and the remainder gives the seconds, padded to
            // two digits. 123.45 reads "2:03.45".
            return "" + (int) (totaltime) / 60 + ":" + df.format(totaltime % 60);
        } else {
            return df.format(totaltime);
        }
    }

    public void dispose(){
        // Releases the stage and its actors. The batch was passed in from the game screen, so the
        // stage does not own it and leaves it open.
        stage.dispose();
    }

}
