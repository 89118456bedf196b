/*
 * A settings screen where the player steps Gravity, Jump, Size and Zoom values up or down and
 * picks which speed readouts to show. show reads the stored values through CustomPreferences into
 * two maps, and buildStage lays the options out as two pages of a horizontally scrolling
 * ScrollPane. The button listeners edit only those maps, and hide writes them back. Each idle
 * frame, render snaps the pane to page 1 or 2, and the arrow buttons jump between pages; both go
 * through focusScrollOnMenu, which also hides whichever arrow would point past the first or last
 * page. Changing Zoom needs a premium account; otherwise a dialog offers a way to the billing
 * screen.
 */
package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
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

import java.util.HashMap;

/**
 * The constructor only prepares the camera, viewport, stage and shared assets; the widgets are
 * built in show, and edits stay in memory until hide.
 */
public class BobSettingsScreen implements Screen {

    /**
     * Each option on the screen: name is the label text and the key into the preferences map,
     * while prefName is the key used with CustomPreferences. Size is stored as bobSize, so the two
     * can differ. Informations has no stored key of its own and is kept as four booleans instead.
     */
    public enum Pref {
        Gravity("Gravity", "Gravity"),Jump("Jump", "Jump"),Size("Size","bobSize"),zoom("Zoom","Zoom"),Informations("Speed info","Speed info");

        private String name = "";
        private String prefName = "";

        Pref(String name, String prefName){
            this.name = name;
            this.prefName = prefName;
        }
    };

    //params
    private SpeedRun2Game game;
    /**
     * Screen and arguments handed back to ScreenManager when the back button is pressed.
     */
    private ScreenEnum previousScreen;
    private Object[] params;

    //rendering components
    private OrthographicCamera camera;
    private Viewport viewport;
    private Stage stage;
    /**
     * Integer option values keyed by Pref.name. The + and - buttons never push a value above 10 or
     * below 1.
     */
    private HashMap<String, Integer> preferences;
    /**
     * The four speed-info flags MAX, XY, X and Y, keyed by the same names they use in
     * CustomPreferences.
     */
    private HashMap<String, Boolean> pref_info;

    //referenced assets
    private Skin skin;
    private TextureAtlas buttonAtlas;
    private BitmapFont font;

    //general components
    private TextButton.TextButtonStyle buttonStyle_buy;
    private TextButton.TextButtonStyle textButtonStyle;
    private Table menuTable;
    private Label.LabelStyle textStyle;
    private ScrollPane scroll;
    /**
     * Page focused on the first rendered frame.
     */
    private int scroll_menu = 1;
    /**
     * Page last focused, 1 or 2; it decides which arrow buttons are visible.
     */
    private int current_menu = 1;
    /**
     * Stays true until updateScroll has made its first focus call.
     */
    private boolean firstFrame = true;
    private TextButton buttonRight;
    private TextButton buttonLeft;


    public BobSettingsScreen(final SpeedRun2Game game, ScreenEnum previousScreen, Object... params) {
        this.game = game;
        this.previousScreen = previousScreen;
        this.params = params;

        // Height over width, so the world is 850 units wide and as tall as the screen's shape
        // needs: a 1920x1080 screen gives 850 by 478.125.
        float aspectRatio = (float) Gdx.graphics.getHeight()/(float) Gdx.graphics.getWidth();
        camera = new OrthographicCamera();
        viewport = new FillViewport(850, 850*aspectRatio, camera);
        viewport.apply();
        // Centres the camera on the world so world coordinates start at the bottom-left corner of
        // the view.
        camera.position.set(camera.viewportWidth/2f, camera.viewportHeight/2f, 0);
        stage = new Stage(viewport);

        preferences = new HashMap<String,Integer>();
        pref_info = new HashMap<String,Boolean>();

        skin = game.assets.manager.get(Assets.uiSkin);
        buttonAtlas = game.assets.manager.get(Assets.buttonAtlas);
        // Adds the button atlas regions to the skin so skin.getDrawable can look them up by name.
        skin.addRegions(buttonAtlas);
        font = game.assets.manager.get("DroidBold25Black.ttf");

        // Style for the dialog's Premium button, built once here and reused by every zoom dialog.
        buttonStyle_buy = new TextButton.TextButtonStyle();
        buttonStyle_buy.font = font;
        buttonStyle_buy.up = skin.getDrawable("btn_buy");
        buttonStyle_buy.down = skin.getDrawable("btn_buy");

    }

    @Override
    public void show() {
        // Routes touches to the stage before the widgets are built from the freshly loaded maps.
        Gdx.input.setInputProcessor(stage);
        loadPreferences();
        buildStage();
        // The stage starts fully transparent and fades in over 0.2 seconds.
        stage.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(0.2f)));
    }


    /**
     * Fills both maps from CustomPreferences. When nothing is stored it falls back to 10 for
     * Gravity and Jump, 5 for Size and Zoom, and MAX on with XY, X and Y off.
     */
    private void loadPreferences(){
        for(Pref p:Pref.values()){
            if(p==Pref.Informations){
                pref_info.put("MAX",CustomPreferences.get("MAX",true,Boolean.class));
                pref_info.put("XY",CustomPreferences.get("XY",false,Boolean.class));
                pref_info.put("X",CustomPreferences.get("X",false,Boolean.class));
                pref_info.put("Y",CustomPreferences.get("Y",false,Boolean.class));
            }
            else if(p==Pref.Gravity || p==Pref.Jump){
                preferences.put(p.name,CustomPreferences.get(p.prefName, 10, Integer.class));
            }
            else{
                preferences.put(p.name,CustomPreferences.get(p.prefName, 5, Integer.class));
            }

        }
    }

    /**
     * Builds the widget tree: a back button, left and right arrows, and a scrolling table whose
     * pages each hold up to three options.
     */
    private void buildStage(){

        menuTable = new Table();

        // Replaces the font field with the one used for buttons and labels; the buy style built in
        // the constructor keeps the earlier font.
        font = game.assets.manager.get("Minecraft35.ttf");
        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = font;
        textButtonStyle.up = skin.getDrawable("btn_level_1");
        textButtonStyle.down = skin.getDrawable("btn_small_blue");
        textButtonStyle.checked = skin.getDrawable("btn_small_blue");

        textStyle = new Label.LabelStyle();
        textStyle.font = font;


        TextButton buttonBack = new TextButton("back", textButtonStyle);
        // Sits at the left edge, vertically centred on one eighth of the world height.
        buttonBack.setPosition(0f, stage.getViewport().getWorldHeight() / 8f - buttonBack.getHeight() / 2f);
        buttonBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Fades the stage out over 0.2 seconds, and only after the fade completes does it
                // switch screens.
                stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ScreenManager.getInstance().showScreen(previousScreen, params);
                    }
                })));
            }
        });

        TextButton.TextButtonStyle textButtonStyleRight = new TextButton.TextButtonStyle();
        textButtonStyleRight.font = font;
        textButtonStyleRight.up = skin.getDrawable("btn_right");
        textButtonStyleRight.down = skin.getDrawable("btn_right");
        textButtonStyleRight.checked = skin.getDrawable("btn_right");

        buttonRight = new TextButton("", textButtonStyleRight);
        // Right edge, vertically centred; the left arrow mirrors it at x 0.
        buttonRight.setPosition(stage.getViewport().getWorldWidth()- buttonRight.getWidth(),stage.getViewport().getWorldHeight()/2f - buttonRight.getHeight()/2f);
        buttonRight.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // 775/2 is integer division and gives 387, so this arrow moves to page 2 only
                // while the pane sits at or before the middle of page 1.
                if(scroll.getScrollX()<=775/2) {
                    focusScrollOnMenu(2);
                }
            }
        });

        TextButton.TextButtonStyle textButtonStyleLeft = new TextButton.TextButtonStyle();
        textButtonStyleLeft.font = font;
        textButtonStyleLeft.up = skin.getDrawable("btn_left");
        textButtonStyleLeft.down = skin.getDrawable("btn_left");
        textButtonStyleLeft.checked = skin.getDrawable("btn_left");

        buttonLeft = new TextButton("", textButtonStyleLeft);
        buttonLeft.setPosition(0f,stage.getViewport().getWorldHeight()/2f - buttonLeft.getHeight()/2f);
        buttonLeft.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Up to 1162.5 the pane is sent to page 1; farther right it is sent back to page
                // 2.
                if(scroll.getScrollX()<=1550*3/4.0) {
                    focusScrollOnMenu(1);
                }
                else if(scroll.getScrollX()>1550*3/4.0){
                    focusScrollOnMenu(2);
                }

            }
        });

        // Groups the options three to a table, one table per page. i = 0..2 (Gravity, Jump, Size)
        // form page 1, and i = 3..4 (Zoom, Speed info) form page 2, because the last option also
        // closes its page.
        Table currentTable = new Table();
        for(int i =0;i < Pref.values().length;i++){
            Pref p = Pref.values()[i];
            makeButton(p.name,currentTable);
            if(i%3==2 || i==Pref.values().length-1) {
                currentTable.pack();
                // Page 1 is centred by padding it with half the world width minus half its own
                // width. Later pages get half a world width of padding on the left, and the last
                // page also gets right padding so it can be scrolled to the centre.
                if(i==2)menuTable.add(currentTable).padLeft(stage.getViewport().getWorldWidth() / 2f - currentTable.getWidth() / 2f);
                else if(i==Pref.values().length-1)menuTable.add(currentTable).padLeft(stage.getViewport().getWorldWidth()/2f).padRight(stage.getViewport().getWorldWidth()/2f-currentTable.getWidth()/2f);
                else menuTable.add(currentTable).padLeft(stage.getViewport().getWorldWidth() / 2f);
                // A fresh table starts the next page.
                currentTable = new Table();
            }

        }

        scroll = new ScrollPane(menuTable);
        // Only horizontal scrolling is allowed.
        scroll.setScrollingDisabled(false, true);
        // The pane covers the whole stage. The back and arrow buttons are added after it, so they
        // draw above it and receive touches first.
        scroll.setFillParent(true);
        stage.addActor(scroll);

        stage.addActor(buttonBack);
        stage.addActor(buttonRight);
        stage.addActor(buttonLeft);
    }

    @Override
    public void render(float delta) {
        camera.update();
        stage.act(delta);
        stage.draw();
        // Runs after draw, so the first focus call works on a pane the stage has already laid out.
        updateScroll();
    }

    private void updateScroll(){
        if(firstFrame){
            focusScrollOnMenu(scroll_menu);
            firstFrame = false;
        }
        // snap to the nearest menu page once the user stops scrolling
        if(!scroll.isFlinging() && !scroll.isPanning()){
            // Snap rule using double division: a scrollX up to 387.5 goes to page 1 (x 0), and up
            // to 1162.5 goes to page 2 (x 775); anything beyond is left alone. For example, a pane
            // released at 500 scrolls to 775. Because this runs on every idle frame, arrow
            // visibility is reset every frame as well.
            if(scroll.getScrollX()<=775/2.0)focusScrollOnMenu(1);
            else if(scroll.getScrollX()>775/2.0 && scroll.getScrollX()<=1550*3/4.0 )focusScrollOnMenu(2);

        }
    }

    /**
     * Scrolls so the left edge of page num_menu, at (num_menu-1)*775, comes into view: page 1 goes
     * to x 0 and page 2 to x 775. Each arrow is hidden when no page lies that way, so right is
     * hidden on page 2 and left on page 1.
     */
    public void focusScrollOnMenu(int num_menu){
        this.current_menu=num_menu;
        scroll.scrollTo((num_menu-1)*775, 0,  (num_menu-1)*775, 0);
        if (this.current_menu != 2) buttonRight.setVisible(true);
        else buttonRight.setVisible(false);
        if(this.current_menu != 1) buttonLeft.setVisible(true);
        else buttonLeft.setVisible(false);
    }

    /**
     * Adds one option row to the table: its label, then either the four speed-info toggles in a
     * 2x2 grid or a column with +, the value and -. Each listener captures text and updates the
     * maps under that key.
     */
    private void makeButton(final String text, Table table){
        Label l = new Label(text,textStyle);
        table.add(l).pad(10);

        if(text.equals(Pref.Informations.name)){
            // MAX and XY are exclusive with every other flag, but X and Y clear only MAX and XY,
            // so X and Y can be on together. Switching a button off just clears its own flag, so
            // all four can end up off.
            Table t = new Table();
            final TextButton tb1 = new TextButton("MAX", textButtonStyle);
            final TextButton tb2 = new TextButton("XY", textButtonStyle);
            final TextButton tb3 = new TextButton("X", textButtonStyle);
            final TextButton tb4 = new TextButton("Y", textButtonStyle);

            // pref_info.get is unboxed here and in every listener, so all four keys must be loaded
            // by loadPreferences before buildStage runs, or this throws.
            if(pref_info.get("MAX"))tb1.setChecked(true);

            // touchDown returns true so that this listener goes on to receive the matching
            // touchUp, where the work is done.
            tb1.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // A touch released off the button, or taken over by the page scroll, is no click
                    // (the same in each listener below).
                    if (event.isTouchFocusCancel() || tb1.hit(x, y, true) == null) return;

                    // Turning MAX on clears every other flag and unchecks their buttons. The
                    // explicit setChecked calls make each button's look follow the map.
                    boolean value = pref_info.get("MAX");
                    if(!value){
                        tb1.setChecked(true);

                        tb2.setChecked(false);
                        tb3.setChecked(false);
                        tb4.setChecked(false);
                        pref_info.put("XY",false);
                        pref_info.put("X",false);
                        pref_info.put("Y",false);

                    }
                    else tb1.setChecked(false);
                    pref_info.put("MAX", !value);

                }
            });
            t.add(tb1).pad(5);

            if(pref_info.get("XY"))tb2.setChecked(true);

            tb2.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (event.isTouchFocusCancel() || tb2.hit(x, y, true) == null) return;

                    // As with MAX, turning XY on clears the other three flags.
                    boolean value =  pref_info.get("XY");

                    if(!value){
                        tb2.setChecked(true);

                        tb1.setChecked(false);
                        tb3.setChecked(false);
                        tb4.setChecked(false);
                        pref_info.put("MAX",false);
                        pref_info.put("X",false);
                        pref_info.put("Y",false);

                    }
                    else tb2.setChecked(false);
                    pref_info.put("XY", !value);

                }
            });
            t.add(tb2).pad(5);
            t.row();

            if(pref_info.get("X"))tb3.setChecked(true);

            tb3.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (event.isTouchFocusCancel() || tb3.hit(x, y, true) == null) return;

                    // Turning X on clears only MAX and XY; Y keeps its state.
                    boolean value =  pref_info.get("X");

                    if(!value){
                        tb3.setChecked(true);

                        tb1.setChecked(false);
                        tb2.setChecked(false);
                        pref_info.put("MAX",false);
                        pref_info.put("XY",false);


                    }
                    else tb3.setChecked(false);
                    pref_info.put("X", !value);

                }
            });
            t.add(tb3).pad(5);

            if(pref_info.get("Y"))tb4.setChecked(true);

            tb4.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (event.isTouchFocusCancel() || tb4.hit(x, y, true) == null) return;

                    // Mirror of X: turning Y on clears MAX and XY and leaves X as it is.
                    boolean value =  pref_info.get("Y");

                    if(!value){
                        tb4.setChecked(true);

                        tb1.setChecked(false);
                        tb2.setChecked(false);
                        pref_info.put("MAX",false);
                        pref_info.put("XY",false);


                    }
                    else tb4.setChecked(false);
                    pref_info.put("Y", !value);

                }
            });
            t.add(tb4).pad(5);
            t.row();

            table.add(t).pad(10);
            table.row();
        }

        else {

            // preferences is keyed by the display name, so text must be a Pref name loaded in
            // loadPreferences.
            final Label l2 = new Label(String.valueOf(preferences.get(text)),textStyle);

            // Text style for the dialog; this loads another font into the font field.
            font = game.assets.manager.get("Droid30.ttf");
            Label.LabelStyle labelStyleDialog = new Label.LabelStyle();
            labelStyleDialog.font = font;

            final TextButton tb1 = new TextButton("+", textButtonStyle);
            tb1.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (event.isTouchFocusCancel() || tb1.hit(x, y, true) == null) return;
                    // Zoom edits depend on premium: a non-premium player gets a dialog instead of
                    // a change, while every other option can be edited freely.
                    if(!SpeedRun2Game.billingServices.isPremium() && text.equals(Pref.zoom.name)) {
                        // Use dialog to show is the client is not premium customer.
                        Dialog dialog = new Dialog("", skin) {
                            @Override
                            protected void result(Object object) {
                                // The Premium button passes true and OK passes false, so only
                                // Premium fades the stage and opens the billing screen.
                                if ((Boolean) object) {
                                    stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            Object[] a = {previousScreen};
                                            // Opens BILLING with BOB_Physics and an array wrapping
                                            // previousScreen as its arguments.
                                            ScreenManager.getInstance().showScreen(ScreenEnum.BILLING, ScreenEnum.BOB_Physics,a);
                                        }
                                    })));
                                }
                            }
                        }.text("You need to be premium\n to modify zoom option", labelStyleDialog).button("OK", false).button("Premium", true,buttonStyle_buy);
                        dialog.show(stage);
                        // Resets the button so it does not stay drawn with the style's checked
                        // drawable after the touch.
                        tb1.setChecked(false);
                    }
                    else {

                        int value = preferences.get(text);
                        // Capped at 10: 10 stays 10 and 9 becomes 10. Nothing reaches
                        // CustomPreferences until hide.
                        if (value < 10) value++;
                        preferences.put(text, value);
                        l2.setText(String.valueOf(preferences.get(text)));
                        tb1.setChecked(false);
                    }

                }
            });
            // A column of +, the current value, then -.
            Table t = new Table();
            t.add(tb1);
            t.row();
            t.add(l2);
            t.row();
            final TextButton tb2 = new TextButton("-", textButtonStyle);
            tb2.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (event.isTouchFocusCancel() || tb2.hit(x, y, true) == null) return;
                    if(!SpeedRun2Game.billingServices.isPremium() && text.equals(Pref.zoom.name)) {
                        // Use dialog to show is the client is not premium customer.
                        Dialog dialog = new Dialog("", skin) {
                            @Override
                            protected void result(Object object) {
                                if ((Boolean) object) {
                                    stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            ScreenManager.getInstance().showScreen(ScreenEnum.BILLING, ScreenEnum.BOB_Physics);
                                        }
                                    })));
                                }
                            }
                        }.text("You need to be premium\n to modify zoom option", labelStyleDialog).button("OK", false).button("Premium", true,buttonStyle_buy);
                        dialog.show(stage);
                        tb2.setChecked(false);
                    }
                    else {
                        int value = preferences.get(text);
                        // Floor of 1: 1 stays 1 and 5 becomes 4.
                        if (value > 1) value--;
                        preferences.put(text, value);
                        l2.setText(String.valueOf(preferences.get(text)));
                        tb2.setChecked(false);
                    }

                }
            });
            t.add(tb2);
            // fillY stretches the column to the row height, and left alignment keeps it beside its
            // label.
            table.add(t).pad(10).fillY().align(Align.left);
            table.row();
        }
    }
    /**
     * Writes both maps back, the integer options under prefName and the four flags under their own
     * names, reversing loadPreferences.
     */
    private void savePreferences(){
        for(Pref p:Pref.values()){
            if(p==Pref.Informations){
                CustomPreferences.put("MAX",pref_info.get("MAX"));
                CustomPreferences.put("XY",pref_info.get("XY"));
                CustomPreferences.put("X",pref_info.get("X"));
                CustomPreferences.put("Y",pref_info.get("Y"));
            }
            else
                CustomPreferences.put(p.prefName,preferences.get(p.name));
        }

    }


    @Override
    public void resize(int width, int height) {
        // Recomputes the viewport for the new window size, then re-centres the camera on the world
        // as the constructor does.
        viewport.update(width, height);
        camera.position.set(camera.viewportWidth/2f, camera.viewportHeight/2f, 0);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // The only point where edits reach CustomPreferences.
        savePreferences();
    }

    @Override
    public void dispose() {
        // Frees only the stage; the skin, atlas and fonts came from game.assets.manager and are
        // left to it.
        stage.dispose();
    }
}
