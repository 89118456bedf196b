/*
 * Builds the in-level button overlay: a Stage on its own FillViewport holds the touch controls
 * (left, right, jump), pause and play, replay, and a pause menu whose listeners set
 * gameScreen.gameState, forward presses to the screen's controller, or call restartLevel and
 * leaveLevel. The visibility of the buttons is switched as a group by setButtonLoad (called at the
 * end of construction), setButtonRun, setButtonPause and setButtonEnd. render reapplies the pause
 * set on every frame while the state is PAUSE and then draws the stage. getProcessor puts the
 * stage ahead of this class, so keyboard arrows and R drive the same controller calls as the
 * buttons.
 */
package com.torvitia.speedrun2.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.GameScreen.GameState;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;

/**
 * Class that render all the different button
 * of the game when a level is load
 *
 */
public class ButtonRenderer implements InputProcessor {

	/**
	 * Created in buildView and released in dispose; the skin and atlas below come from the game's
	 * asset manager and dispose does not touch them.
	 */
	private BitmapFont font;
	private Skin skin;
	private TextureAtlas buttonAtlas;

	private SpeedRun2Game game;

	private GameScreen 	 gameScreen;
	private SpriteBatch  batch;

	private TextButton but_jump;
	private TextButton but_left;
	private TextButton but_right;
	private TextButton but_pause;
	private TextButton but_play;
	private TextButton but_back;
	private TextButton but_next;
	private TextButton but_checkrank;
	private TextButton but_changeGhost;
	private TextButton but_replay;

	private TextButton but_physics;

	private OrthographicCamera camera;
	private Viewport viewport;

	public Stage stage;

	/*
	 * Initialisation of the Class
	 */
	public ButtonRenderer(SpeedRun2Game game,GameScreen gameScreen) {

		this.game 	= game;
		this.gameScreen = gameScreen;
		// The stage draws with the GameScreen's batch rather than one of its own.
		batch 		= this.gameScreen.getBatch();

		// Height over width; a 1920x1080 screen gives 0.5625, so the world is 850 by 478.125
		// units.
		float aspectRatio = (float)Gdx.graphics.getHeight()/(float)Gdx.graphics.getWidth();

		//Camera and viewport
		camera = new OrthographicCamera();
		viewport = new FillViewport(850, 850*aspectRatio,camera);
		viewport.apply();
		// Centring the camera on half the viewport puts world (0,0) at the bottom-left corner,
		// which every setPosition below relies on.
		camera.position.set( camera.viewportWidth/2, camera.viewportHeight/2, 0 );

		//stage
		stage 	   = new Stage(viewport,batch);

		// Must run after the stage exists, because every button is added to it.
		buildView();
	}

	/*
	 *
	 * Function which build all the Botton with regard of the level
	 */
	private void buildView() {

		//creation for the button later
		font  	 = new BitmapFont(Gdx.files.internal("fonts/time_font.fnt"));

		// Both assets must already be loaded by the manager before this renderer is constructed.
		skin 	 = game.assets.manager.get(Assets.uiSkin);
		buttonAtlas = game.assets.manager.get(Assets.buttonAtlas);

		// Lets skin.getDrawable resolve names such as "left" and "jump" to regions of the button
		// atlas.
		skin.addRegions(buttonAtlas);

		TextButtonStyle butStyle_left = new TextButtonStyle();
		butStyle_left.font = font;
		butStyle_left.up   = skin.getDrawable("left");
		butStyle_left.down = skin.getDrawable("left");
		butStyle_left.checked = skin.getDrawable("left");

		but_left = new TextButton("",butStyle_left);
		but_left.setPosition(0, 0);
		stage.addActor( but_left	);

		but_left.addListener( new InputListener() {
			@Override
			public boolean touchDown( InputEvent event, float x, float y, int pointer, int button ) {
				// The if guards only the state change; leftPressed runs on every press. Returning
				// true is what makes scene2d deliver the matching touchUp, which releases the
				// direction.
				if( gameScreen.gameState == GameState.STOP) 
					gameScreen.gameState = GameState.RUN;
					
					gameScreen.getController().leftPressed();
				
				return true;
			}
			@Override
			public void touchUp( InputEvent event, float x, float y, int pointer, int button ) {
				gameScreen.getController().leftReleased();
			}
		});



		TextButtonStyle butStyle_right = new TextButtonStyle();
		butStyle_right.font    = font;
		butStyle_right.up      = skin.getDrawable("right");
		butStyle_right.down    = skin.getDrawable("right");
		butStyle_right.checked = skin.getDrawable("right");

		but_right = new TextButton("",butStyle_right);
		// Placed flush against the right edge of the left button, along the bottom.
		but_right.setPosition(but_left.getX()+but_left.getWidth(), 0);
		stage.addActor( but_right);

		but_right.addListener( new InputListener() {

			@Override
			public boolean touchDown( InputEvent event, float x, float y, int pointer, int button ) {
				if( gameScreen.gameState == GameState.STOP )

					gameScreen.gameState = GameState.RUN;

					gameScreen.getController().rightPressed();

				return true;
			}

			@Override
			public void touchUp( InputEvent event, float x, float y, int pointer, int button ) {
				gameScreen.getController().rightReleased();
			}

		});

		TextButtonStyle butStyle_jump = new TextButtonStyle();
		butStyle_jump.font = font;
		butStyle_jump.up = skin.getDrawable("jump");
		butStyle_jump.down = skin.getDrawable("jump");
		butStyle_jump.checked = skin.getDrawable("jump");

		but_jump = new TextButton("",butStyle_jump);
		// Anchored to the bottom-right corner, using the button's own width.
		but_jump.setPosition(camera.viewportWidth-but_jump.getWidth(), 0);
		stage.addActor( but_jump );

		but_jump.addListener(new InputListener() {

			@Override
			public boolean touchDown( InputEvent event, float x, float y, int pointer, int button ) {
				if( gameScreen.gameState == GameState.STOP) 
					
					gameScreen.gameState = GameState.RUN;
				
					gameScreen.getController().jumpPressed();

				return true;
			}
			@Override
			public void touchUp( InputEvent event, float x, float y, int pointer, int button ) {
				gameScreen.getController().jumpReleased();
			}
		});

		TextButtonStyle butStyle_replay = new TextButtonStyle();
		butStyle_replay.font = font;
		butStyle_replay.up = skin.getDrawable("replay");
		butStyle_replay.down = skin.getDrawable("replay");
		butStyle_replay.checked = skin.getDrawable("replay");

		but_replay = new TextButton("",butStyle_replay);
		// Sits 20 units in from the top-right corner.
		but_replay.setPosition(stage.getViewport().getWorldWidth()-but_replay.getWidth()-20,
				stage.getViewport().getWorldHeight()-but_replay.getHeight()-20);
		stage.addActor( but_replay );

		but_replay.addListener(new ClickListener() {

			@Override
			public void clicked( InputEvent event, float x, float y ) {
				gameScreen.restartLevel();
			}
		});

		TextButtonStyle butStyle  = new TextButtonStyle();
		butStyle.font 	   = font;
		butStyle.up   	   = skin.getDrawable("btn_level_1");
		butStyle.down 	   = skin.getDrawable("btn_small_blue");
		butStyle.checked   = skin.getDrawable("btn_level_1");

		// This style is shared by the back, next and physics buttons.
		but_back = new TextButton("menu",butStyle);
		but_back.setPosition(0, stage.getViewport().getWorldHeight()/8-but_back.getHeight()/2);
		stage.addActor( but_back );

		but_back.addListener(new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				// The week flag is tested before the bonus flag, so a level with both set returns
				// to ONLINE.
				if( gameScreen.getIsWeekLevel() )
					gameScreen.leaveLevel(ScreenEnum.ONLINE);
				else if( gameScreen.getIsBonusLevel())
					gameScreen.leaveLevel(ScreenEnum.BONUS_LEVEL_SELECT);
				else
					gameScreen.leaveLevel(ScreenEnum.LEVEL_SELECT);

			}
		});
		but_back.setVisible(false);

		// Level 40 gets "the end", multiples of ten such as 20 get "next world", and any other
		// level such as 13 gets "next".
		if( gameScreen.getWorld().getNumLevel() != 40) {
			if( gameScreen.getWorld().getNumLevel()%10 == 0) {
				but_next = new TextButton("next world",butStyle);
			}else 
				but_next = new TextButton("next"	,butStyle);
		}else {
			but_next = new TextButton("the end", butStyle);
		}
		but_next.setPosition(stage.getViewport().getWorldWidth()-but_next.getWidth(), 
				stage.getViewport().getWorldHeight()/8-but_next.getHeight()/2);

		// On week levels the button is never added to the stage, so setVisible(true) in
		// setButtonPause has no effect there.
		if( !gameScreen.getIsWeekLevel()) {
			stage.addActor( but_next);
		}
		but_next.addListener(new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				if( gameScreen.getWorld().getNumLevel() != 40) {
					// Level 12 leads to leaveLevel(GAME, 13); level 40 goes back to level select
					// instead.
					gameScreen.leaveLevel(ScreenEnum.GAME ,gameScreen.getWorld().getNumLevel()+1);
				}else {
					gameScreen.leaveLevel(ScreenEnum.LEVEL_SELECT);
				}
			}	
		});
		but_next.setVisible(false);

		TextButtonStyle butStyle_pause = new TextButtonStyle();
		butStyle_pause.font = font;
		butStyle_pause.up = skin.getDrawable("pause");
		butStyle_pause.down = skin.getDrawable("pause");
		butStyle_pause.checked = skin.getDrawable("pause");

		but_pause = new TextButton("",butStyle_pause);
		but_pause.setPosition( 20,stage.getViewport().getWorldHeight()-but_pause.getHeight()-20);
		stage.addActor(but_pause);

		but_pause.addListener( new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				gameScreen.gameState = GameState.PAUSE;
				// Shows the pause set at once; render keeps reapplying it while the state stays
				// PAUSE.
				setButtonPause();
			}
		});

		TextButtonStyle butStyle_play = new TextButtonStyle();
		butStyle_play.font = font;
		butStyle_play.up = skin.getDrawable("play");
		butStyle_play.down = skin.getDrawable("play");
		butStyle_play.checked = skin.getDrawable("play");

		but_play = new TextButton("",butStyle_play);
		// A fill-parent table centres the play button on screen.
		Table playTable = new Table();
		playTable.add(but_play);
		playTable.setFillParent(true);
		stage.addActor(playTable);

		but_play.addListener( new ClickListener() {	
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Play resumes to STOP, not RUN; the next move, jump or key press then switches
				// the state to RUN.
				gameScreen.gameState = GameState.STOP;
				setButtonRun();
			}
		});
		but_play.setVisible(false);

		TextButtonStyle butStyle_changeGhost = new TextButtonStyle();
		butStyle_changeGhost.font  = font;
		butStyle_changeGhost.up    = skin.getDrawable("change_ghost_white");
		butStyle_changeGhost.down  = skin.getDrawable("change_ghost_white");
		butStyle_changeGhost.checked = skin.getDrawable("change_ghost_white");

		but_changeGhost = new TextButton("",butStyle_changeGhost);
		but_changeGhost.addListener( new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				gameScreen.leaveLevel(ScreenEnum.GAME, -1);
			}
		});
		but_changeGhost.setVisible(false);


		TextButtonStyle butStyle_checkrank = new TextButtonStyle();
		butStyle_checkrank.font = font;
		butStyle_checkrank.up   = skin.getDrawable("check_rank");
		butStyle_checkrank.down = skin.getDrawable("check_rank");
		butStyle_checkrank.checked = skin.getDrawable("check_rank");

		but_checkrank = new TextButton("",butStyle_checkrank);
		but_checkrank.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				gameScreen.gameState = GameState.PREMATURED_END;
			}
		});
		but_checkrank.setVisible(false);
		
		but_physics = new TextButton("Physics",butStyle);
		but_physics.addListener( new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				gameScreen.leaveLevel(ScreenEnum.BOB_Physics);
				
			}
			
		});
		but_physics.setVisible(false);
		

		Table tableOther = new Table();
		if( !gameScreen.getIsWeekLevel() ) {
			// On week levels only the physics button is placed, so the check-rank and change-ghost
			// buttons are never on the stage.
			tableOther.add(but_checkrank).padBottom(but_physics.getWidth()/9).padLeft(50);
			tableOther.add(but_physics).padLeft(50);
			tableOther.add(but_changeGhost).height(60).width(60).padLeft(50);
		}else {
			tableOther.add(but_physics);
		}
		
		tableOther.setPosition(stage.getViewport().getWorldWidth()/2 ,
				stage.getViewport().getWorldHeight()/8-tableOther.getHeight()/2.f);


		stage.addActor(tableOther);


		// Every button starts hidden until the screen calls setButtonRun or another state setter.
		setButtonLoad();
	}


	public void render() {
		batch.setProjectionMatrix(camera.combined);
		camera.update();

		// Because this runs every frame in PAUSE, a pause set from outside this class also shows
		// the menu, and the preference lookup below repeats each frame.
		if( gameScreen.gameState == GameState.PAUSE) {
			setButtonPause();

		}

		stage.draw();
	}

	//Function that set all the button visibility depends we are in PAUSE GameState
	private void setButtonPause() {
		but_back	.setVisible(true);
		but_play	.setVisible(true);
		but_checkrank.setVisible(true);
		but_changeGhost.setVisible(true);
		but_physics.setVisible(true);
		but_replay		 .setVisible(true);
		but_pause.setVisible(false);
		but_left.setVisible(false);
		but_right.setVisible(false);
		but_jump.setVisible(false);

		// Next appears only when stored progress has reached the current level: with
		// level_achieved 12 it shows on level 12 but not on level 13. Bonus levels read their own
		// key, and the default of 0 keeps it hidden.
		int level_achieved;
		if( gameScreen.getIsBonusLevel() ) {
			level_achieved = CustomPreferences.get("level_achieved_bonus", 0, 
					Integer.class);
		}else {
			level_achieved = CustomPreferences.get("level_achieved", 0, 
					Integer.class);
		}
		if( level_achieved >= gameScreen.getWorld().getNumLevel()) {
			but_next.setVisible(true);
		}else {
			but_next.setVisible(false);
		}
	}

	//Same as "setButtonPause()" but for RUN gameState
	public void setButtonRun() {
		but_back.setVisible(false);
		but_play.setVisible(false);
		but_checkrank.setVisible(false);
		but_changeGhost.setVisible(false);
		but_physics.setVisible(false);
		but_next.setVisible(false);
		but_pause.setVisible(true);
		but_left.setVisible(true);
		but_right.setVisible(true);
		but_jump.setVisible(true);
		but_replay.setVisible(true);
	}

	
	/**
	 * Hides every button, leaving the stage empty while the level ends.
	 */
	public void setButtonEnd() {
		but_replay.setVisible(false);
		but_back.setVisible(false);
		but_next.setVisible(false);
		but_checkrank.setVisible(false);
		but_changeGhost.setVisible(false);
		but_physics.setVisible(false);
		but_play.setVisible(false);
		but_pause.setVisible(false);
		but_left.setVisible(false);
		but_right.setVisible(false);
		but_jump.setVisible(false);
	}
	//same as "setButtonPause()" but for preparing
	public void setButtonLoad() {
		but_replay.setVisible(false);
		but_back.setVisible(false);
		but_next.setVisible(false);
		but_checkrank.setVisible(false);
		but_changeGhost.setVisible(false);
		but_physics.setVisible(false);
		but_play.setVisible(false);
		but_pause.setVisible(false);
		but_left.setVisible(false);
		but_right.setVisible(false);
		but_jump.setVisible(false);
	}

	/**
	 * The skin and atlas are not released here because they belong to the asset manager.
	 */
	public void dispose(){
		font.dispose();
		stage.dispose();
	}

		public InputProcessor getProcessor() {
			// A new multiplexer is built on each call. The stage goes first, so a touch that hits
			// a button is handled there before it reaches the handlers below, which accept
			// everything.
			InputMultiplexer inputMultiplexer = new InputMultiplexer();
			inputMultiplexer.addProcessor( stage);
			inputMultiplexer.addProcessor(this);
	
			return inputMultiplexer;
		}

		//All the Input Processor Override if we want to KeyBord as control
		@Override
		public boolean keyDown(int keycode) {
				// Any key, mapped or not, turns STOP into RUN before the key itself is checked.
				if( gameScreen.gameState == GameState.STOP ) {
	
					gameScreen.gameState = GameState.RUN;
	
				}
	
			if( keycode == Keys.LEFT ) {
				gameScreen.getController().leftPressed();
			}
			if( keycode == Keys.RIGHT) {
				gameScreen.getController().rightPressed();
			}
			if( keycode == Keys.UP) {
				gameScreen.getController().jumpPressed();
			}
			// R restarts the level, matching the replay button.
			if( keycode==Keys.R ) {
				gameScreen.restartLevel();
			}
			// Returning true marks every key as handled, so no processor added after this one
			// would see it.
			return true;
		}

		@Override
		public boolean keyUp(int keycode) {
			// Each release mirrors the press in keyDown so the controller does not keep moving or
			// jumping.
			if( keycode == Keys.LEFT ) {
				gameScreen.getController().leftReleased();
			}
			if( keycode == Keys.RIGHT) {
				gameScreen.getController().rightReleased();
			}
			if( keycode == Keys.UP) {
				gameScreen.getController().jumpReleased();
			}
			return true;
		}

		/**
		 * Typed characters are consumed and ignored.
		 */
		@Override
		public boolean keyTyped(char character) {
			return true;
		}

		/**
		 * Touches the stage did not handle end here and are consumed without effect.
		 */
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			return true;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			return true;
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			return true;
		}

		/**
		 * Not part of the InputProcessor interface, so the framework never calls it.
		 */
		public boolean touchMoved(int x, int y) {
			return true;
		}

		/**
		 * Scroll and mouse-move events are likewise consumed and ignored.
		 */
		@Override
		public boolean scrolled(float amountX, float amountY) {
			return true;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			return true;
		}

}
