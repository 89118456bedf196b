/*
 * Shows the premium purchase screen, reached from another screen that passes its own ScreenEnum
 * and argument list so the back button can return there with the same arguments. The constructor
 * builds a fixed-width camera, viewport and stage and gathers shared assets, then show() builds
 * the actors and fades them in. The buy button calls the billing service, while the video button
 * (shown only when coming from GAME or ONLINE) plays a reward ad, fetches a ghost and opens the
 * game screen with it.
 */
package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.utils.Assets;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;

public class BillingScreen implements Screen 
{
	
	SpeedRun2Game game;
	
	private ScreenEnum previousScreen;
	
	/**
	 * Argument list of the previous screen, kept to send back on return and read by position for
	 * the reward video's level and player id.
	 */
	private Object[] params;
	
	private boolean showRewardVideoButton;

	// camera
	private OrthographicCamera camera;
	private Viewport viewport;

	private Stage stage;
	
	private BitmapFont font;

	private Skin skin;
	private TextureAtlas buttonAtlas;
	private TextureAtlas billingAtlas;

	public BillingScreen(final SpeedRun2Game game, ScreenEnum previousScreen, Object... params)
	{
		this.game = game;
		this.previousScreen = previousScreen;
		this.params = params;
		// Only GAME and ONLINE have a known layout of params, so the video button is offered only
		// for them.
		showRewardVideoButton = previousScreen==ScreenEnum.GAME || previousScreen==ScreenEnum.ONLINE;
		
		// set up the screen aspect ratio
		float aspectRatio = (float)Gdx.graphics.getHeight()/Gdx.graphics.getWidth();
		// creation of the camera
		camera = new OrthographicCamera();
		// World width stays 850 and height follows the screen's shape, e.g. a 1920x1080 display
		// gives 850 x 478.1 world units.
		viewport = new FillViewport(850, 850 * aspectRatio, camera);
		viewport.apply();
		// center the camera on the screen
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0f);

		// creation of the stage
		stage = new Stage(viewport);

		font = game.assets.manager.get("Droid35.ttf");
		
		skin = game.assets.manager.get(Assets.uiSkin);
		
		buttonAtlas = game.assets.manager.get(Assets.buttonAtlas);
		billingAtlas = game.assets.manager.get(Assets.billingAtlas);
		// The atlas regions are added to the shared skin so the button and picture drawables below
		// can be looked up by name.
		skin.addRegions(buttonAtlas);
		skin.addRegions(billingAtlas);
			
	}

	@Override
	public void show() 
	{
		// The stage must own input before the buttons can receive clicks.
		Gdx.input.setInputProcessor(stage);
		this.buildStage();
		// Alpha is set to 0 first so the fade starts from invisible; the fade takes 0.2 seconds.
		stage.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.2f)));
	}
	

	private void buildStage()
	{

		// The font field is reassigned before each widget style, so each style holds whichever
		// font was current when it was built.
		font = game.assets.manager.get("Minecraft35.ttf");
		
		TextButtonStyle buttonBackStyle = new TextButtonStyle();
		buttonBackStyle.font = font;
		buttonBackStyle.up = skin.getDrawable("btn_level_1");
		buttonBackStyle.down = skin.getDrawable("btn_small_blue");
		buttonBackStyle.checked = skin.getDrawable("btn_small_blue");
		
		TextButton buttonBack = new TextButton("back", buttonBackStyle);
		// The y value centres the button on one eighth of the world height, e.g. 478.1 / 8 - h / 2
		// at a 1920x1080 size.
		buttonBack.setPosition(0, (stage.getViewport().getWorldHeight() / 8f) - (buttonBack.getHeight() / 2f));
		buttonBack.addListener(new ClickListener() 
		{
			@Override
			public void clicked (InputEvent event, float x, float y) 
			{		
				stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
		            public void run ()
					{
		            	// From BOB_Physics the return goes to the main menu without arguments;
		            	// every other screen gets back its own params.
		            	if(previousScreen==ScreenEnum.BOB_Physics)
		            	{
		            		ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
		            	}else
		            	{
		            		ScreenManager.getInstance().showScreen(previousScreen, params);
		            	}
		            }
		        })));
			}
		});
		
		Image premium_picture = new Image(skin.getDrawable("premium_picture"));
		
		font = game.assets.manager.get("Minecraft70.ttf");
		
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = font;
		
		Label premium_text = new Label("PREMIUM", labelStyle);
		// Centred horizontally at about 91% of the world height because of the division by 1.1.
		premium_text.setPosition(stage.getViewport().getWorldWidth() / 2f, stage.getViewport().getWorldHeight() / 1.1f, Align.center);
		
		font = game.assets.manager.get("Droid35.ttf");

		LabelStyle labelStyle2 = new LabelStyle();
		labelStyle2.font = font;

		Label featuresLabel = new Label("- Play against all players\n- 40 levels bonus (Speed Run 1 levels) \n- unlock all colors\n- unlock zoom option\n- remove all ads", labelStyle2);

		font = game.assets.manager.get("DroidBold40.ttf");
		TextButtonStyle buttonBuyStyle = new TextButtonStyle();
		buttonBuyStyle.font = font;
		buttonBuyStyle.up = skin.getDrawable("btn_yellow");
		buttonBuyStyle.down = skin.getDrawable("btn_level_1");
		
		// The label is the price text from the billing service, padded with a space on each side.
		TextButton buttonBuy = new TextButton(" "+SpeedRun2Game.billingServices.getPricePremium()+" ", buttonBuyStyle);
		buttonBuy.addListener(new ClickListener() 
		{
			@Override
			public void clicked (InputEvent event, float x, float y) 
			{		
				SpeedRun2Game.billingServices.buyPremium();
			}
		});
		
		font = game.assets.manager.get("Droid20.ttf");
		labelStyle2.font = font;

		Label or = new Label(" or ", labelStyle2);
		
		font = game.assets.manager.get("DroidBold20.ttf");
		TextButtonStyle buttonVideoStyle = new TextButtonStyle();
		buttonVideoStyle.font = font;
		buttonVideoStyle.up = skin.getDrawable("btn_purple");
		buttonVideoStyle.down = skin.getDrawable("btn_level_1");
		
		TextButton buttonVideo = new TextButton(" Watch a video ", buttonVideoStyle);
		buttonVideo.addListener(new ClickListener() 
		{
			@Override
			public void clicked (InputEvent event, float x, float y) 
			{		
				int level=0;
				String playerId="";
				
				if(previousScreen==ScreenEnum.ONLINE)
				{
					// The casts throw if the params do not hold an Integer and a String at these
					// positions; GAME stores them at indexes 3 and 4 instead.
					level = (int)params[0];
					playerId = (String)params[1];
				}else if(previousScreen==ScreenEnum.GAME)
				{
					level = (int)params[3];
					playerId = (String)params[4];
				}

				
				// Final copies are needed so the nested callbacks can read the values.
				final int i = level;
				final String s = playerId;
				SpeedRun2Game.googleServices.showRewardAd(new Runnable()
				{
					@Override
					public void run() 
					{
						// The ghost key is "level" followed by the level number, e.g. "level12"
						// for level 12.
						SpeedRun2Game.connectionHandler.getGhost("level"+i, s, new ServiceCallback<Ghost>()
						{

							@Override
							public void onSuccess(final Ghost ghost, ServiceResponse response) 
							{
								stage.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
						            public void run ()
									{
						            	// The two source screens expect different argument layouts
						            	// for GAME: ONLINE sends level and ghost, GAME sends
						            	// level, null and ghost.
						            	if(previousScreen==ScreenEnum.ONLINE)
										{
											ScreenManager.getInstance().showScreen(ScreenEnum.GAME, i, ghost);
										}else if(previousScreen==ScreenEnum.GAME)
										{
											ScreenManager.getInstance().showScreen(ScreenEnum.GAME, i, null, ghost);
										}
						            }
						        })));
							}

							@Override
							public void onFailure(ServiceResponse response) 
							{
								// On failure the error is only logged and this screen stays open.
								Gdx.app.error("gdx-GameScreen", "failure = " + response.getErrorMessage());
							}
							
						});
					}
				});
				
			}
		});
				
		Table table1 = new Table();
		table1.setFillParent(true);
		premium_picture.setScaling(Scaling.fit);
		// The picture is scaled to fit a 100 by 100 cell, the features label fills the middle, and
		// the trailing empty cell balances the row.
		table1.add(premium_picture).expand().width(100).height(100);
		table1.add(featuresLabel).expand().fill();
		table1.add();
		
		Table tableButton = new Table();
		tableButton.add(buttonBuy);
		tableButton.add(or);
		tableButton.add(buttonVideo);
		// The row is placed using its current size so that it sits centred at one eighth of the
		// world height, like the back button.
		tableButton.setPosition(stage.getViewport().getWorldWidth() / 2f - (tableButton.getWidth() / 2f), (stage.getViewport().getWorldHeight() / 8f) - (tableButton.getHeight() / 2f));
		
		stage.addActor(premium_text);
		stage.addActor(table1);
		stage.addActor(buttonBack);
		
		if(showRewardVideoButton)
		{
			stage.addActor(tableButton);
		}else
		{
			// Without the video row the buy button is centred alone at the same height.
			buttonBuy.setPosition(stage.getViewport().getWorldWidth() / 2f - (buttonBuy.getWidth() / 2f), (stage.getViewport().getWorldHeight() / 8f) - (buttonBuy.getHeight() / 2f));
			stage.addActor(buttonBuy);
		}
		
	}

	@Override
	public void render(float delta) 
	{
		// update the camera
		camera.update();

		// draw the stage
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) 
	{
		// resize the viewport according to the width, height on the screen
		viewport.update(width, height);
		// center the camera on the screen
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0f);
	}

	@Override
	public void pause() 
	{

	}

	@Override
	public void resume() 
	{

	}

	@Override
	public void hide() 
	{

	}

	@Override
	public void dispose() 
	{

		// Only the stage is disposed; fonts, skin and atlases come from the shared asset manager.
		stage.dispose();
		
	}

}
