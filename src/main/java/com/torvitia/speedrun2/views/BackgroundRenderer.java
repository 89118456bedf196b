package com.torvitia.speedrun2.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.Random;

/**
 * Draws the background image and NB_BOB tinted walking bobs. It owns its batch, texture, stage and
 * atlas, and dispose() releases all four.
 */
public class BackgroundRenderer {

	//parameter
	private static final int NB_BOB = 20;
	private float totalTime;
	public boolean leave = false;
	private float leaveTime = 0;



	private float[]		 	 posBobX;
	private float[]			 posBobY;
	private Color[]	 	 	 colorBob;
	private ArrayList<Color> allColorBob;
	private Animation[]		 walkRightAnimation;
	private Animation[]		 tabWalkRight;

	private Texture    background;
	private SpriteBatch batch;

	private TextureRegion bobFrame;

	private	Stage stage;
	private Viewport viewport;
	private OrthographicCamera camera;

	private TextureAtlas atlas;



	/**
	 * Class that render the background
	 * and the bob movement in background
	 */
	public BackgroundRenderer() {

		//Background
		this.background = new Texture(Gdx.files.internal("background.jpg"));
		batch = new SpriteBatch();
		float aspectRatio = (float)Gdx.graphics.getHeight()/(float)Gdx.graphics.getWidth();

		//Initialisation Camera and Viewport
		camera = new OrthographicCamera();
		// Width is fixed at 850 world units and height follows the screen ratio, e.g. a 1920x1080
		// screen gives 850 x 478.125.
		viewport = new FillViewport(850, 850*aspectRatio,camera);
		viewport.apply();
		// Centring the camera on half the viewport puts world (0,0) at the bottom-left corner,
		// which the bob positions rely on.
		camera.position.set( camera.viewportWidth/2, camera.viewportHeight/2, 0 );

		//Initialisation Stage
		stage = new Stage(viewport, batch);

		setMultiBob();

	}


	//Function for the creation of all the TextureRegion used
	private TextureRegion[] setBobTexture(int z) {
		TextureRegion[] walkLeftTex = new TextureRegion[18];

		for(int i =0;i< walkLeftTex.length; i++) {
			// Region names are zero-padded to two digits, so i from 0 to 17 loads "bob-02" to
			// "bob-09", then "bob-10" to "bob-19".
			if( i+2 >= 10) {
				walkLeftTex[i] = atlas.findRegion("bob-"+(i+2));
			}else {
				walkLeftTex[i] = atlas.findRegion("bob-0"+(i+2));
			}
		}

		TextureRegion[] walkRightTex = new TextureRegion[18];
		for( int i = 0; i < walkRightTex.length; i++) {
			// Flip a copy so the regions held by the atlas keep their orientation.
			walkRightTex[i] = new TextureRegion(walkLeftTex[i]);
			walkRightTex[i].flip(true, false);
		}

		return walkRightTex;
	}

	//Function for the creation off all the animation and the bob parameter
	private void setMultiBob() {

		atlas = new TextureAtlas(Gdx.files.internal("bob/bob.pack"));

		tabWalkRight =new Animation[7];

		//creation of the walkRight animations (7 of them)
		for(int i =0; i < 7; i++) {
			// 18 frames at 1/60 s each give one walk cycle every 0.3 s.
			tabWalkRight[i] = new Animation(1/60f,setBobTexture(i));
		}

		//initialisation of the parameters' bobs
		walkRightAnimation 	 = new Animation[NB_BOB];

		posBobX 	= new float[NB_BOB];
		posBobY 	= new float[NB_BOB];
		colorBob = new Color[NB_BOB];


		//initialisation of the bob possible color
		allColorBob = new ArrayList<Color>();
		allColorBob.add(Color.RED);
		allColorBob.add(Color.BLUE);
		allColorBob.add(Color.ORANGE);
		allColorBob.add(Color.PINK);
		allColorBob.add(Color.CYAN);
		allColorBob.add(Color.YELLOW);
		allColorBob.add(Color.GREEN);
		allColorBob.add(Color.PURPLE);
		allColorBob.add(Color.GOLD);
		allColorBob.add(Color.LIME);
		allColorBob.add(Color.MAGENTA);
		allColorBob.add(Color.SKY);
		allColorBob.add(Color.WHITE);

		Random rand = new Random();
		for(int i =0; i < NB_BOB; i++) {
			if( i == 0) {//FIRST BOB WILL START VISIBLE
				posBobX[i] = 0;
			}else {
				// Negative starts make bobs enter from the left at staggered times. nextInt needs
				// a world width of at least 1.
				posBobX[i] = -rand.nextInt((int)stage.getViewport().getWorldWidth());
			}

			posBobY[i] = rand.nextInt((int)stage.getViewport().getWorldHeight()-30);//y size of a bob is 30

			colorBob[i] = allColorBob.get(rand.nextInt(allColorBob.size()));

			walkRightAnimation[i] = tabWalkRight[rand.nextInt(6)];

		}
	}

	/**
	 * Function who render all the background.
	 * @param delta TimeFrame
	 * @param drawBob true if the background has to draw bob and false if not
	 */
	public void render(float delta, boolean drawBob){
		camera.update();


		//Background
		batch.begin();

		batch.draw(background, 0, 0, camera.viewportWidth, camera.viewportHeight);

		//Bob
		if(drawBob) {
			drawMultiBob(delta);
		}

		batch.end();
		//end background

		stage.act(delta);
		stage.draw();
		
	}

	//Fonction with parameter, who draw a line of bob and move them
	private void drawMultiBob(float delta) {
		totalTime += delta;

		for( int i = 0; i < NB_BOB; i++) {

			bobFrame = (TextureRegion) walkRightAnimation[i].getKeyFrame(totalTime,true);

			// Saved and restored around each bob so its tint does not leak into later batch draws.
			Color c = new Color(batch.getColor());
			// Copy so setting alpha never alters the shared Color constants held in allColorBob.
			Color toPrint = new Color(colorBob[i]);

			if(leave) {
				// Alpha falls from 1 to 0 as leaveTime goes from 0 to 0.2, e.g. 0.05 gives 0.75,
				// and stays 0 after that.
				if( 1.0f - leaveTime/0.2f > 0 ) {
					toPrint.a = (1.0f - leaveTime/0.2f);
				} else {
					toPrint.a = 0;
				}
				if( leaveTime < 0.2f) {
					leaveTime += delta / 20;
				}

			}

			batch.setColor(toPrint);
			batch.draw( bobFrame, posBobX[i], posBobY[i],30,30);
			batch.setColor(c);


			// 100 world units per second, so crossing the 850-wide world takes 8.5 s.
			posBobX[i] +=100 *delta;


			if( posBobX[i] > stage.getViewport().getWorldWidth() || posBobY[i] > stage.getViewport().getWorldHeight()) {
				//if they are out of the world, then reset the bob
				Random rand 	= new Random();
				posBobX[i] 		= -rand.nextInt((int)stage.getViewport().getWorldWidth());
				posBobY[i] 		= rand.nextInt((int)stage.getViewport().getWorldHeight()-30);

				colorBob[i] = allColorBob.get(rand.nextInt(allColorBob.size()));

				walkRightAnimation[i] = tabWalkRight[rand.nextInt(6)];

			}

		}
	}

	public void dispose() {
		batch.dispose();
		background.dispose();
		stage.dispose();
		atlas.dispose();
	}

}
