/*
 * Lists the forty bonus levels, ids 1001 to 1040, as four pages of ten buttons in one horizontal
 * scroll pane. Each button shows a medal, chosen by comparing the stored best time with the
 * thresholds in medailles.json. Buttons past the furthest level reached are locked. Each frame the
 * pane snaps to the nearest of four page offsets, and the arrow buttons step between pages; the
 * page in view is saved on dispose and restored on the next show. The leaderboard button submits
 * the summed times, then opens a dialog that loads ranked entries twenty at a time and drops
 * replies to superseded page requests.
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
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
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

/**
 * Screen whose widgets are all built in show() through buildStage(), so render() must not run
 * before show() has been called.
 */
public class BonusLevelSelectScreen implements Screen{
	private SpeedRun2Game game;
	private OrthographicCamera camera;
    private Viewport viewport;
	private Stage stage;
    private Skin skin;
    private TextureAtlas atlas_medailles;
    private PlaytomicServicesHandler myConnectionHandler;
    
     
    private TextureAtlas buttonAtlas;
      
    private TextButton.TextButtonStyle textButtonStyle;
    private TextButton.TextButtonStyle textButtonStyleLeft;
    private TextButton.TextButtonStyle textButtonStyleRight;
    private BitmapFont font;
    private Label.LabelStyle labelStyle;
      
    private TextButton buttonBack;
    private TextButton buttonLead;
    private TextButton buttonsetting;
    
    private TextButton buttonRight;
    private TextButton buttonLeft;
    
    private ScrollPane scroll;
    private Table menuTable;
    private Table menu1;
    private Table menu2;
    private Table menu3;
    private Table menu4;
    
    private Table menuGlob1;
    private Table menuGlob2;
    private Table menuGlob3;
    private Table menuGlob4;
    
    private Label world1;
    private Label world2;
    private Label world3;
    private Label world4;
    
    /**
     * Page to restore, read from preferences in show() and applied once by the first updateScroll
     * call.
     */
    private int scroll_menu = 1;
    /**
     * Page now in view, from 1 to 4, set only by focusScrollOnMenu and saved in dispose().
     */
    private int current_menu = 1;

    private int level_achieved;
    
    /**
     * Cleared by the first updateScroll call, so the saved page is applied only on that frame.
     */
    boolean firstFrame = true;
    
    /**
     * Level buttons in creation order, so index 0 is level 1001 and index 39 is level 1040;
     * setButtonAccessible locks buttons by these indices.
     */
    private List<TextButton> tab_button;
    
	public BonusLevelSelectScreen(final SpeedRun2Game game){
	    this.game = game;
        // World width is fixed at 850 units and the height follows the screen ratio, so a
        // 1920x1080 screen gives a world height of 850 × 0.5625 ≈ 478.
        float aspectRatio = (float)Gdx.graphics.getHeight()/(float)Gdx.graphics.getWidth();
        camera = new OrthographicCamera();
        viewport = new FillViewport(850, 850 * aspectRatio, camera);
        viewport.apply();
        // Centres the camera so that world (0,0) is the bottom-left corner of the view.
        camera.position.set(camera.viewportWidth/2, camera.viewportHeight/2, 0);
        myConnectionHandler = SpeedRun2Game.connectionHandler;
		stage = new Stage(viewport);
        tab_button  = new ArrayList<TextButton>();
		// The skin comes from the shared asset manager, so the regions that buildStage adds to it
		// stay on that instance.
		skin = game.assets.manager.get(Assets.uiSkin);
	}

	public void show(){
		Gdx.input.setInputProcessor(stage);
		//Create Table
		buildStage();
		//Action
		stage.addAction(sequence(alpha(0), fadeIn(.2f)));
        // Read after buildStage, but not yet used: updateScroll applies it on the first rendered
        // frame.
        scroll_menu = CustomPreferences.get("scroll_menu_bonus", 1, Integer.class);
	}
	
    /**
     * Adds one level button to the given table, wires its click to start that level, and overlays
     * a medal for the stored best time; each call also appends the button to tab_button.
     */
    private void makeButton(String drawable, final int level, Table table){
        //Button image
    	TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.font = font;
        tbs.up = skin.getDrawable(drawable);
        tbs.down = skin.getDrawable("btn_level_1");
        tbs.checked = skin.getDrawable("btn_level_1");
        // The caption is the number within the bonus set, for example 1013 shows "13".
        TextButton button = new TextButton(""+(level-1000), tbs);
        table.add(button).pad(5);
        
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
    			// The background's leave flag stays set during the 0.2 s fade and is cleared only
    			// after the game screen has been requested.
    			game.background.leave = true;
    			stage.addAction(sequence(fadeOut(.2f) , run(new Runnable() {
                    public void run () {
                    	ScreenManager.getInstance().showScreen(ScreenEnum.GAME, level);
                    	game.background.leave = false;
                    }
                })));
            }

        });

        // Read JSON
        JsonReader jsonReader = new JsonReader();
        // The file is parsed again on every call, so building the stage parses it forty times.
        JsonValue json = jsonReader.parse(Gdx.files.internal("medailles/medailles.json"));
         		
        // The entry "level" plus the id, for example "level1007", must exist and hold at least
        // four numbers, read in order as author, gold, silver and bronze limits.
        float f[] = json.get("level" + level).asFloatArray();
         		
        float timeAuthor = f[0];
        float timeOr = f[1];
        float timeArgent = f[2];
        float timeBronze = f[3];
         		
        //Table new line + Label
        Label lab = new Label("", labelStyle);
        button.add(lab).row();
         		
        // -1 is the default for a level never finished, and such a button gets no medal image at
        // all.
        float score =  CustomPreferences.get("score"+level, -1f, Float.class);
        if(score != -1){
        	// Limits are checked from best to worst and the first match wins, with an equal time
        	// counting as earned; with limits 40, 45, 50 and 60, a time of 42.3 fails the author
        	// test and gets "or".
        	if(score <= timeAuthor){
            	Image author = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("author")));
            	button.add(author).width(25).height(25).padTop(-30).padLeft(60);
        	}
        	else if(score <= timeOr){
        		Image or = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("or")));
        		button.add(or).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
         	}
        	else if(score <= timeArgent){
        		Image argent = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("argent")));
        		button.add(argent).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
         	}
        	else if(score <= timeBronze){
        		Image bronze = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("bronze")));
        		button.add(bronze).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
        	}
         	else{
         		Image none = new Image(new TextureRegionDrawable(atlas_medailles.findRegion("none")));
         		button.add(none).width(20).height(20).padTop(-30).padBottom(5).padLeft(60);
         	}
        }
        tab_button.add(button);
     }
    
    /**
     * Rebuilt by every buildStage call; getScores, setRank and displayScoreDialog all read and
     * write its paging state.
     */
    private ShowScoreDialog scoreDialog;
	/**
	 * Builds every actor of the screen; because the text and label styles are created here before
	 * any makeButton call, the level buttons depend on this order.
	 */
	private void buildStage(){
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
        // Adds the button atlas regions to the skin so that names such as "btn_green" or
        // "btn_right" resolve through getDrawable.
        skin.addRegions(buttonAtlas);
           
		font = game.assets.manager.get("Minecraft35.ttf");
		textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.font = font;
		textButtonStyle.up = skin.getDrawable("btn_level_1");
		textButtonStyle.down = skin.getDrawable("btn_small_blue");
		textButtonStyle.checked = skin.getDrawable("btn_level_1");
		
		labelStyle = new Label.LabelStyle();
		labelStyle.font = font;
		
		world1 = new Label("World bonus 1", labelStyle);
		world2 = new Label("World bonus 2", labelStyle);
		world3 = new Label("World bonus 3", labelStyle);
		world4 = new Label("World bonus 4", labelStyle);
		
		atlas_medailles = game.assets.manager.get(Assets.medalAtlas);
            
        //BUTTON LEVELS
        menuGlob1.add(world1).pad(50).row();
        // The order of these calls fixes each button's index in tab_button and so which buttons
        // get locked.
        makeButton("btn_green", 1001, menu1);
        makeButton("btn_green", 1002, menu1);
        makeButton("btn_green", 1003, menu1);
        makeButton("btn_green", 1004, menu1);
        makeButton("btn_green", 1005, menu1);
        menu1.row();
        makeButton("btn_green", 1006, menu1);
        makeButton("btn_green", 1007, menu1);
        makeButton("btn_green", 1008, menu1);
        makeButton("btn_green", 1009, menu1);
        makeButton("btn_green", 1010, menu1);
		menuGlob1.add(menu1).row();
		
		menuGlob2.add(world2).pad(50).row();
		makeButton("btn_blue", 1011, menu2);
		makeButton("btn_blue", 1012, menu2);
		makeButton("btn_blue", 1013, menu2);
		makeButton("btn_blue", 1014, menu2);
		makeButton("btn_blue", 1015, menu2);
		menu2.row();
		makeButton("btn_blue", 1016, menu2);
		makeButton("btn_blue", 1017, menu2);
		makeButton("btn_blue", 1018, menu2);
		makeButton("btn_blue", 1019, menu2);
		makeButton("btn_blue", 1020, menu2);
		menuGlob2.add(menu2).row();
		
		menuGlob3.add(world3).pad(50).row();
		makeButton("btn_purple", 1021, menu3);
		makeButton("btn_purple", 1022, menu3);
		makeButton("btn_purple", 1023, menu3);
		makeButton("btn_purple", 1024, menu3);
		makeButton("btn_purple", 1025, menu3);
		menu3.row();
		makeButton("btn_purple", 1026, menu3);
		makeButton("btn_purple", 1027, menu3);
		makeButton("btn_purple", 1028, menu3);
		makeButton("btn_purple", 1029, menu3);
		makeButton("btn_purple", 1030, menu3);
		menuGlob3.add(menu3).row();
		
		menuGlob4.add(world4).pad(50).row();
		makeButton("btn_red", 1031, menu4);
		makeButton("btn_red", 1032, menu4);
		makeButton("btn_red", 1033, menu4);
		makeButton("btn_red", 1034, menu4);
		makeButton("btn_red", 1035, menu4);
		menu4.row();
		makeButton("btn_red", 1036, menu4);
		makeButton("btn_red", 1037, menu4);
		makeButton("btn_red", 1038, menu4);
		makeButton("btn_red", 1039, menu4);
		makeButton("btn_red", 1040, menu4);
		menuGlob4.add(menu4).row();
		
		//BUTTON BACK
		buttonBack = new TextButton("back", textButtonStyle);
		// Bottom buttons are vertically centred on one eighth of the world height; this one sits
		// at the left edge.
		buttonBack.setPosition(0,  stage.getViewport().getWorldHeight()/8 - buttonBack.getHeight()/2);
		buttonBack.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				stage.addAction(sequence(fadeOut(.2f) , run(new Runnable() {
                    public void run () {
                    	ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    }
                })));
			}
		});
		//BUTTON LEADERBOARD
		buttonLead = new TextButton("Leaderboard", textButtonStyle);
		// Uses buttonBack's height, so all three bottom buttons share the same line.
		buttonLead.setPosition(stage.getViewport().getWorldWidth()/2 - buttonLead.getWidth()/2,  stage.getViewport().getWorldHeight()/8 - buttonBack.getHeight()/2);
		buttonLead.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
		         float totalTime = 0;
		         // Sums the keys score1001 to score1040. A missing key counts as 300 s, so a player
		         // with no scores submits 40 × 300 = 12000 s.
		         for(int i = 1001; i <= 1040; i++){
		         	totalTime += CustomPreferences.get("score"+i, 300f, Float.class);
		         }
		         
		         // The score is submitted only while logged in; otherwise an information dialog is
		         // shown instead.
		         if(myConnectionHandler.isLoggedIn()){
		         	// Seconds become whole hundredths, the unit getStringFromTime reads back:
		         	// 123.45 s is sent as 12345 and 12000 s as 1200000.
		         	myConnectionHandler.submitScore("global_bonus", (long)(totalTime*100), null, new ServiceCallback<Void>() {
	         	       @Override
	         	       public void onSuccess(Void result, ServiceResponse response) {
	         	       }
	         	       @Override
	         	       public void onFailure(ServiceResponse response) {
	         	       }
	         	      });
		         	// Opened at once, without waiting for the submit callbacks, whose handlers are
		         	// empty.
		         	displayScoreDialog();
		         }
		         else{
		        	 Dialog dialog =new Dialog("", skin) {
		        		 @Override
		        		 protected void result(Object object) {
		        			 
		        		 }
		        	 }.text("You need to be connect to google play games").button("OK", false);
		        	 dialog.show(stage);
		         }
			}
		});
		//BUTTON SETTING
		buttonsetting = new TextButton("physics", textButtonStyle);
		buttonsetting.setPosition(stage.getViewport().getWorldWidth() - buttonsetting.getWidth(),  stage.getViewport().getWorldHeight()/8 - buttonBack.getHeight()/2);
		buttonsetting.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				stage.addAction(sequence(fadeOut(.2f) , run(new Runnable() {
                    public void run () {
                    	// The screen to come back to is passed as the second argument.
                    	ScreenManager.getInstance().showScreen(ScreenEnum.BOB_Physics, ScreenEnum.BONUS_LEVEL_SELECT);
                    }
                })));
			}
		});
			
		//BUTTON LEFT RIGHT
		textButtonStyleRight = new TextButton.TextButtonStyle();
		textButtonStyleRight.font = font;
		textButtonStyleRight.up = skin.getDrawable("btn_right");
		textButtonStyleRight.down = skin.getDrawable("btn_right");
		textButtonStyleRight.checked = skin.getDrawable("btn_right");
		buttonRight = new TextButton("", textButtonStyleRight);
		// The right arrow sits at the right edge, vertically centred.
		buttonRight.setPosition(stage.getViewport().getWorldWidth() - buttonRight.getWidth(),  stage.getViewport().getWorldHeight()/2 - buttonRight.getHeight()/2);
		buttonRight.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// 475, 1425 and 2375 are the midpoints between the page offsets 0, 950, 1900 and
				// 2850, so the step starts from the nearest page; a scrollX of 950 falls in the
				// second range and moves to page 3.
				if(scroll.getScrollX() <= 475){
					focusScrollOnMenu(2);
				}else if(scroll.getScrollX() > 475 && scroll.getScrollX() <= 1425){
					focusScrollOnMenu(3);
				}
				else if(scroll.getScrollX() > 1425){
					focusScrollOnMenu(4);
					// focusScrollOnMenu(4) has already hidden this arrow; the call sets the same
					// state again.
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
		buttonLeft.setPosition(0,  stage.getViewport().getWorldHeight()/2 - buttonLeft.getHeight()/2);
		buttonLeft.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Anything at or below 1425 returns to page 1, so from page 2 (scrollX 950) the
				// left arrow goes to page 1 and is then hidden.
				if(scroll.getScrollX() <= 1425){
					focusScrollOnMenu(1);
					buttonLeft.setVisible(false);
				}
				else if(scroll.getScrollX() > 1425 && scroll.getScrollX() <= 2375){
					focusScrollOnMenu(2);
				}
				else if(scroll.getScrollX() > 2375){
					focusScrollOnMenu(3);
				}
			}	
		});
			
		// All four groups sit in one row of a table that fills the pane; the pads set how far
		// apart the pages lie along the scroll axis.
		menuTable.setFillParent(true);
		// The first group is pushed right by three times the world width plus the back button
		// width, for example (850 + w) × 3.
		menuTable.add(menuGlob1).padBottom(150).padLeft((stage.getViewport().getWorldWidth() + buttonBack.getWidth())*3);
		menuTable.add(menuGlob2).padBottom(150).padLeft((stage.getViewport().getWorldWidth()/2));
		menuTable.add(menuGlob3).padBottom(150).padLeft((stage.getViewport().getWorldWidth()/2));
		menuTable.add(menuGlob4).padBottom(150).padLeft((stage.getViewport().getWorldWidth()/2));
		scroll = new ScrollPane(menuTable);
		// The first flag leaves x scrolling on and the second turns y scrolling off, so the pane
		// moves only sideways.
		scroll.setScrollingDisabled(false, true);
		scroll.setFillParent(true);
		
		// Actors added later are drawn above and hit first, so the fixed buttons stay on top of
		// the scroll pane.
		stage.addActor(scroll);
		stage.addActor(buttonBack);
		stage.addActor(buttonLead);
		stage.addActor(buttonsetting);
		stage.addActor(buttonRight);
		stage.addActor(buttonLeft);
		
		// Must run after every makeButton call, since it indexes tab_button.
		setButtonAccessible();
	}
	
	/**
	 * Locks every button beyond the one after the furthest level reached. The default of 1000
	 * means nothing is reached, so only level 1001 stays open; a stored 1003 becomes 3, and
	 * indices 0 to 3 (levels 1001 to 1004) stay open.
	 */
	private void setButtonAccessible(){
        // Fix button accessible
        level_achieved = CustomPreferences.get("level_achieved_bonus", 1000, Integer.class);
        // May raise the level_achieved field, which the subtraction on the next line then reads.
        verifyIfLevelAchievedIsGood(level_achieved);
        level_achieved -= 1000;
        if(level_achieved < tab_button.size()){
        	//Bloque les boutons
     		for(int i = level_achieved+1; i < tab_button.size(); i++){
     			// Removing every listener stops a locked button from starting its level; only the
     			// drawables below mark it visually.
     			tab_button.get(i).clearListeners();
     			tab_button.get(i).getStyle().up = skin.getDrawable("btn_level_1_checked");
     			tab_button.get(i).getStyle().down = skin.getDrawable("btn_level_1_checked");
     			tab_button.get(i).getStyle().checked = skin.getDrawable("btn_level_1_checked");
     		}
        }
	}
	
	/**
	 * Scans the keys score1001 to score1039, keeps the highest id with a stored time, and only
	 * ever raises the saved progress, writing it both to preferences and to the field; the
	 * parameter shadows that field.
	 */
	private void verifyIfLevelAchievedIsGood(int level_achieved){
		int best_level_reached = 1000;
		for(int i = 1; i < tab_button.size(); i++){
			float score =  CustomPreferences.get("score"+(i+1000), -1f, Float.class);
			if(score != -1){
				best_level_reached = i + 1000;
			}
		}
		if(best_level_reached > level_achieved){
			CustomPreferences.put("level_achieved_bonus", best_level_reached);
			this.level_achieved = best_level_reached;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#render(float)
	 */
	@Override
	public void render(float delta) {
		// Scroll snapping runs after drawing, so each correction shows from the next frame.
		camera.update();
		stage.act(delta);
		stage.draw();
		updateScroll();
	}
	
	/**
	 * Once the user releases the pane, it is forced to the page whose midpoint range holds scrollX
	 * on every frame; during a fling or a pan the user keeps control.
	 */
	private void updateScroll(){
		if(firstFrame){
			focusScrollOnMenu(scroll_menu);
			firstFrame = false;
		}
		
		if (!scroll.isFlinging() && !scroll.isPanning()) {
			if(scroll.getScrollX() <= 475){
				focusScrollOnMenu(1);
			}
			else if(scroll.getScrollX() > 475 && scroll.getScrollX() <= 1425){
				focusScrollOnMenu(2);
			}
			else if(scroll.getScrollX() > 1425 && scroll.getScrollX() <= 2375){
				focusScrollOnMenu(3);
			}
			else if(scroll.getScrollX() > 2375){
				focusScrollOnMenu(4);
			}
		}
	}
	
	/**
	 * Scrolls to page num_menu at a multiple of 950 and shows only the arrows that lead somewhere;
	 * any number outside 1 to 4 falls back to page 1. It is public and reads scroll and the
	 * arrows, so it needs buildStage to have run.
	 */
	public void focusScrollOnMenu(int num_menu) {
		switch(num_menu){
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
   	 	if(current_menu != 4){
   	 		buttonRight.setVisible(true);
   	 	}
   	 	else{
   	 		buttonRight.setVisible(false);
   	 	}
   	 	if(current_menu != 1){
			buttonLeft.setVisible(true);
		}
   	 	else{
   	 		buttonLeft.setVisible(false);
   	 	}
	}
	
	/**
	 * Fills the score dialog: a reload button, a loading label and the player's rank on top, the
	 * score list in the middle and a back button at the bottom. It then requests the first page
	 * and shows the dialog on the stage.
	 */
	private void displayScoreDialog(){
 	   	// The shared font field is overwritten several times here and in getScores; each style
 	   	// keeps the font it was given when it was built.
 	   	font = game.assets.manager.get("Minecraft35.ttf");
     	TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.font = font;
        tbs.up = skin.getDrawable("reload");
        tbs.down = skin.getDrawable("reload");
        tbs.checked = skin.getDrawable("reload");
        final TextButton reloadRank = new TextButton("", tbs);
        
   	 	reloadRank.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A reload restarts at page 1 with an empty table, so getScores adds the
				// placeholder again. A page still on its way is dropped when it comes.
				scoreDialog.currentScorePage = 1;
	            scoreDialog.allDisplayed = false;
	            scoreDialog.scrollTable.clear();
	            scoreDialog.loadingScores = false;
	            LeaderboardOptions ldo = new LeaderboardOptions();
	            ldo.itemsPerPage = 20;        
	            ldo.page = scoreDialog.currentScorePage;
	            
	            getScores(ldo);
	            
	            reloadRank.setDisabled(true);
				scoreDialog.loading.setText("Loading ...");
				scoreDialog.loading.setVisible(true);
				
				// Get user rank
	            myConnectionHandler.getPlayerScore("global_bonus", new LeaderboardOptions(), new ServiceCallback<LeaderboardEntry>() {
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
   	 	
   	 	// Reloading is offered only to a logged-in player.
   	 	if(!myConnectionHandler.isLoggedIn()){
			   	 reloadRank.setVisible(false);
   	 	}

	   	 // Start with all time rank
        font = game.assets.manager.get("DroidBold30.ttf");
           
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        // Markup lets the colour tags paint the rank gold and the "/total" part white.
        font.getData().markupEnabled = true;
           
        // Starts from the "-" placeholders or from the rank a previous request has already stored.
        scoreDialog.labelRankAllTime = new Label("[#fdb800] "+scoreDialog.AllTimeRank+"[#ffffff]/"+scoreDialog.AllTimeAllPlayer, labelStyle);
        scoreDialog.labelRankAllTime.setAlignment(Align.center);
        
        // Start with alltime rank with itemsPerPage = 20   
        LeaderboardOptions ldo = new LeaderboardOptions();
        ldo.itemsPerPage = 20;        
        ldo.page = scoreDialog.currentScorePage;
        
        // Does nothing when all pages are loaded, a page is in flight, or the player is logged
        // out.
        getScores(ldo);
        
        
        font = game.assets.manager.get("DroidBold35.ttf");
        
        TextButton.TextButtonStyle tbs2 = new TextButton.TextButtonStyle();
        tbs2.font = font;
        tbs2.up = skin.getDrawable("btn_level_1");
        tbs2.down = skin.getDrawable("btn_small_blue");

        TextButton back = new TextButton("back", tbs2);
        
        back.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clearing only the content table lets the next opening rebuild the layout;
				// scrollTable and the page counter stay as they are, so the rows already loaded
				// stay and paging goes on from the next page.
				scoreDialog.setVisible(false);
				scoreDialog.getContentTable().clear();
			}
	   	 });
        
        Table top = new Table();
        
        // Negative left pads pull the reload icon and the loading label towards the left edge of
        // the header.
        top.add(reloadRank).width(20).height(20).padLeft(-300);
        top.add(scoreDialog.loading).padLeft(-200);
        scoreDialog.loading.setVisible(false);
        top.add(scoreDialog.labelRankAllTime).expand().center();
        
        Table bottom = new Table();
        bottom.add(back).expand().center();        
        
        scoreDialog.getContentTable().add(top).expand().top().row();
        scoreDialog.getContentTable().add(scoreDialog.scrollScore).row();
        scoreDialog.getContentTable().add(bottom).expand().bottom();
	        
        scoreDialog.setVisible(true);
        scoreDialog.show(stage);
    }
    
    /**
     * Rank 0 is shown as "-"; rank 7 of 120 players becomes a gold " 7" followed by a white
     * "/120".
     */
    private void setRank(long rank, long totalPlayers){
		if(rank == 0){
			scoreDialog.AllTimeRank = "-";
		}
		else{
			scoreDialog.AllTimeRank = ""+rank;
		}
		scoreDialog.AllTimeAllPlayer = ""+totalPlayers;
		scoreDialog.labelRankAllTime.setText("[#fdb800] "+scoreDialog.AllTimeRank+"[#ffffff]/"+scoreDialog.AllTimeAllPlayer);
	}
    
    /**
     * Requests one leaderboard page and refreshes the player's rank in the same call. The guard
     * allows a single request at a time, and pendingPage records which one is awaited.
     */
    private void getScores(final LeaderboardOptions ldo){    		
		if(!scoreDialog.allDisplayed && !scoreDialog.loadingScores && myConnectionHandler.isLoggedIn()){
			scoreDialog.loading.setText("Loading ...");
			scoreDialog.loading.setVisible(true);
			// Get user rank
	        myConnectionHandler.getPlayerScore("global_bonus", new LeaderboardOptions(), new ServiceCallback<LeaderboardEntry>() {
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
	           
	        // Both are set before the reply can arrive, so any scroll event that comes in
	        // meanwhile is rejected by the guard.
	        scoreDialog.loadingScores = true;
	        scoreDialog.pendingPage = ldo;
		   	
        	//  GET 20 best results
		   	font = game.assets.manager.get("Droid20.ttf");
		   	font.getData().markupEnabled = true;
		        
		   	final Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
		        
		   	// One 1x1 pixmap is refilled for three solid colours; each Texture is made from the
		   	// fill present at that moment, so the pixmap can be disposed afterwards.
		   	Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		   	pm.setColor(Color.argb8888(0.15f, 0.15f, 0.15f, 1));
		   	pm.fill();
		        
		   	final Drawable drawableGrey = new TextureRegionDrawable(new TextureRegion(new Texture(pm)));
		        
		   	pm.setColor(Color.BLACK);
		   	pm.fill();
	            
		   	final Drawable drawableBlack = new TextureRegionDrawable(new TextureRegion(new Texture(pm)));
	
		   	pm.setColor(0.99f, 0.72f, 0.00f, 1);
	  	    pm.fill();
	  		
	  		final Drawable drawableHighlight = new TextureRegionDrawable(new TextureRegion(new Texture(pm)));
	  		pm.dispose();
		   
	  		// Only the first page adds this placeholder; for later pages the previous reply has
	  		// already left a loading row at the bottom.
	  		final Label loading = new Label("Loading ...", labelStyle);
	  		if(scoreDialog.currentScorePage == 1){
	  			scoreDialog.scrollTable.add(loading).row();
	  		}
	  		
			myConnectionHandler.getScores("global_bonus", ldo, new ServiceCallback<Iterable<LeaderboardEntry>>() {
	               @Override
	               public void onSuccess(Iterable<LeaderboardEntry> result, ServiceResponse response) {
	                  // Identity check: a reply whose options object is no longer the awaited one
	                  // is ignored, and this is the case after a reload.
	                  if(ldo != scoreDialog.pendingPage){
	                	  return;
	                  }
	                  Table toAdd = new Table();	                  
		              boolean isGrey = true;
		              boolean findYourself = false;
		              for(LeaderboardEntry l: result) {
		            	  Table t = new Table();
		            	  // Only the first row carrying the player's own id is highlighted. isGrey
		            	  // still flips on every row, so the grey and black stripes keep
		            	  // alternating around the highlight.
		            	  if(l.getPlayerId().equals(myConnectionHandler.getPlayerId()) && findYourself == false){
		            		  t.setBackground(drawableHighlight);
		            		  findYourself = true;
		            	  }
		            	  else if(isGrey){
		            		  t.setBackground(drawableGrey);
		            	  }
		            	  else{
		            		  t.setBackground(drawableBlack);
		            	  }
		            	  if(isGrey != true){
		            		  isGrey = true;
		            	  }
		            	  else{
		            		  isGrey = false;
		            	  }
		            	  Label rank =new Label(""+l.getRank(), labelStyle);
		            	  rank.setAlignment(Align.center);
		            	  // Columns take 1/6, 1/2 and 1/3 of the dialog's preferred width; with a
		            	  // viewport 850 wide that is 425, giving about 71, 212 and 142.
		            	  t.add(rank).width(scoreDialog.getPrefWidth()/6).padTop(10).padBottom(10);
		            	  t.add(new Label(""+l.getPlayerName(), labelStyle)).width(scoreDialog.getPrefWidth()/2).padTop(10).padBottom(10);
		            	  t.add(new Label(getStringFromTime(l.getScore()), labelStyle)).width(scoreDialog.getPrefWidth()/3).padTop(10).padBottom(10);
		            	  toAdd.add(t).row();
		              }
		              // Removes the last child of the list, which is the loading row added for
		              // this page.
		              scoreDialog.scrollTable.removeActor(scoreDialog.scrollTable.getChildren().get(scoreDialog.scrollTable.getChildren().size-1));
		              scoreDialog.scrollTable.add(toAdd).row();
		              // One child per entry, so a full page of 20 may have more after it and gets
		              // a loading row that scrolling can reach; a shorter page marks the list
		              // complete.
		              if(toAdd.getChildren().size == ldo.itemsPerPage){
		            	  scoreDialog.scrollTable.add(loading).row();
		              }
		              else{
		            	  scoreDialog.allDisplayed = true;
		              }
		              // Advances only on success, so the next scroll to the bottom asks for the
		              // following page.
		              scoreDialog.currentScorePage++;
		              scoreDialog.loadingScores = false;
	               }
	               @Override
	               public void onFailure(ServiceResponse response) {
	                  if(ldo != scoreDialog.pendingPage){
	                	  return;
	                  }
	                  Gdx.app.error("gdx-gameservices", "failure = " + response.getErrorMessage());
	                  // On failure the loading row is replaced by "No internet"; the page number
	                  // stays, so a later scroll to the bottom asks for the same page again.
	                  scoreDialog.scrollTable.removeActor(scoreDialog.scrollTable.getChildren().get(scoreDialog.scrollTable.getChildren().size-1));
	                  scoreDialog.loadingScores = false;
	                  Label error = new Label("No internet", labelStyle);
	                  scoreDialog.scrollTable.add(error);
	               }
	            });
		}
	}

	/**
	 * time is in hundredths of a second. 12345 gives 123.45 s, shown as "2:03.45"; 550 gives
	 * "05.50". RoundingMode.HALF_UP gives back the exact hundredths that the float only comes
	 * near, the separator is forced to '.' whatever the locale, and negative values give "-".
	 */
	private String getStringFromTime(long time){
		DecimalFormat df = new DecimalFormat("00.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
	   	DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		float totaltime = (float) time/100f;
		        		
      	if(totaltime < 0){
      		return "-";
      	}
        else if(totaltime >= 60){
            return ((int)totaltime)/60+":"+df.format(totaltime%60);
      	}else{
      		return df.format(totaltime);
      	}
	}
	
	@Override
	public void resize(int width, int height) {
	    // The camera is centred again because the viewport update can change its size.
	    viewport.update(width, height);
	    camera.position.set(camera.viewportWidth/2, camera.viewportHeight/2, 0);
	}

	@Override
	public void pause() {
	}
	
	@Override
	public void resume() {
	}
	
	@Override
	public void hide() {
		// Clears input so that this stage gets no events while another screen is shown.
		Gdx.input.setInputProcessor(null);
	}
	
	@Override
	public void dispose() {
		// Saves the page in view under the key that show() reads.
		CustomPreferences.put("scroll_menu_bonus", current_menu);
	    stage.dispose();
	}
	
	/**
	 * Modal dialog holding the leaderboard list and the paging state that getScores and the reload
	 * button share.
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
	        scrollScore.setScrollingDisabled(true, false);
	        // Load the next page once the list is scrolled to the bottom
	        scrollScore.addListener(new EventListener() {
	           @Override
	           public boolean handle(Event event) {
	              // Fires on any event the pane receives while it is exactly at the bottom;
	              // getScores' guard turns repeated hits into a single request.
	              if(scrollScore.getScrollPercentY() == 1){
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
	        
		   	// Assigns the outer screen's font field, which later code overwrites again before
		   	// using it.
		   	font = game.assets.manager.get("Droid10.ttf");
		   	
		   	Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
		   	loading = new Label("Loading ...", labelStyle);      
	    }
		
		@Override
		public float getPrefWidth() {
			// Sizes the dialog to half the camera width and 80% of its height, and these widths
			// also set the score columns.
			return (camera.viewportWidth* 0.5f);
		}
	
		@Override
	    public float getPrefHeight() {
			return (camera.viewportHeight * 0.80f);
		}	   
	}

}
