/*
 * Shows a centred logo that fades in over 0.2 s while one layer's tint cycles through colours
 * every frame. The constructor also starts a Google Play sign-in if the player is not already
 * signed in. The constructor sets up the camera, viewport and stage around one shared SpriteBatch.
 * show then adds the drawing actor and the fade, render clears the screen and draws the stage each
 * frame, and dispose frees the batch, the stage and the actor's three textures.
 */
package com.torvitia.speedrun2.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.utils.IGoogleServices;

import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

public class SplashScreen implements Screen {
	private SpeedRun2Game game;
	private SpriteBatch batch;
	private float time = 0f;
	private Sprite splash;
	private Stage stage;
	private OrthographicCamera camera;
	private Viewport viewport;
	private IGoogleServices googleServices;
	private PlaytomicServicesHandler myConnectionHandler;
	private MyActor actor;

	public SplashScreen(SpeedRun2Game game) {
		this.game = game;
		this.batch = new SpriteBatch();
		// The world is fixed at 1700 units wide, and its height follows the screen's shape. A
		// 1080x1920 portrait screen gives a ratio of about 1.778, so the world is about 1700 x
		// 3022 units.
		float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
		camera = new OrthographicCamera();
		viewport = new FillViewport(1700, 1700 * aspectRatio, camera);
		viewport.apply();
		// Centres the camera on the world so that world (0,0) is the bottom-left corner of the
		// view.
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
		// A Stage built with an outside batch does not dispose that batch, so dispose frees it
		// separately.
		stage = new Stage(viewport, batch);

		// initialize google play
		googleServices = SpeedRun2Game.googleServices;
		// googleServices is the static instance held by SpeedRun2Game. Sign-in is only started
		// when no session exists.
		if (!googleServices.isSignedIn()){
			googleServices.signIn();
		}
		
	}

	@Override
	public void show() {
		actor = new MyActor();
		stage.addActor(actor);
		// alpha(0) makes the stage invisible before fadeIn raises it to 1 over 0.2 s. That alpha
		// reaches MyActor.draw as parentAlpha.
		stage.addAction(sequence(alpha(0f), fadeIn(0.2f)));
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(delta);
		stage.draw();

	}

	@Override
	public void resize(int width, int height) {
		// Passing true re-centres the camera on the world after a resize.
		stage.getViewport().update(width, height, true);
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
		batch.dispose();
		stage.dispose();
		// The actor's textures are not owned by the stage, so they must be freed here.
		actor.dispose();
	}

	public class MyActor extends Actor {
		/**
		 * Draw logo with animated colors
		 */
		Texture SplashTexture = new Texture("splashscreen.png");
		Texture texture2 = new Texture("splashscreen2.png");
		Texture texture3 = new Texture("splashscreen3.png");
		/**
		 * Frame counter used as the sine phase for the colour cycle. It starts at 30, so the first
		 * frame is not at phase zero.
		 */
		int i = 30;

		public MyActor() {
			 SplashScreen.this.splash = new Sprite(SplashTexture);
			 SplashScreen.this.splash.setPosition(viewport.getWorldWidth() / 2f -
			 SplashScreen.this.splash.getWidth()/2f ,
			 viewport.getWorldHeight() / 2f - SplashScreen.this.splash.getHeight()/2f);
		}

		@Override
		public void act(float delta) {
			super.act(delta);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The colour takes the stage's alpha, so the logo fades in with the stage.
			Color c = new Color(batch.getColor());
			c.a = parentAlpha;
			double frq = 0.08;
			float red, green, blue = 0;
			// Each channel is one sine wave shifted by 0, 2 or 4 radians and mapped from [-1,1] to
			// [1,255]. At i=30 the phase is 2.4, which gives red about 214, green about 7 and blue
			// about 143. A full cycle takes 2π/0.08, about 78.5 frames.
			red = (float) Math.sin(frq * i + 0) * 127 + 128;
			green = (float) Math.sin(frq * i + 2) * 127 + 128;
			blue = (float) Math.sin(frq * i + 4) * 127 + 128;
			c.r = red / 255.0f;
			c.g = green / 255.0f;
			c.b = blue / 255.0f;
			batch.setColor(c);
			// Both layers are placed using the size of splashscreen.png, so they share one origin,
			// the centre of the view minus half that texture.
			batch.draw(texture2, camera.viewportWidth / 2f - SplashTexture.getWidth() / 2,
					camera.viewportHeight / 2f - SplashTexture.getHeight() / 2);
			// Resets the tint to white while keeping the fade alpha, so texture3 is drawn over the
			// tinted layer in its own colours.
			batch.setColor(1, 1, 1, parentAlpha);
			batch.draw(texture3, camera.viewportWidth / 2f - SplashTexture.getWidth() / 2,
					camera.viewportHeight / 2f - SplashTexture.getHeight() / 2);
			// The counter advances once per drawn frame, not by elapsed time, so the colour speed
			// depends on the frame rate.
			i++;
		}

		public void dispose() {
			SplashTexture.dispose();
			texture2.dispose();
			texture3.dispose();
		}
	}

}
