/*
 * Draws a speed readout and a level title as a scene2d actor on its own stage, over a FillViewport
 * 850 units wide whose height follows the screen's aspect ratio. The constructor picks one speed
 * mode from stored preferences and fixes text positions from layouts measured with zero values.
 * Each render call first recomputes the speed from the world's player velocity or from the
 * controller's maximum, then acts and draws the stage, which calls back into draw. The speed text
 * is shown only in the RUN and STOP states, and the level title only in PAUSE.
 */
package com.torvitia.speedrun2.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.World;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.utils.CustomPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class InfoRenderer extends Actor {
    private GameScreen gameScreen;
    private World world;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Viewport viewport;
    private BitmapFont font;
    private Stage stage;
    // Displayed speed values
    private float speed = 0;
    private float speedX = 0;
    private float speedY = 0;
    private DecimalFormat df;

    private String toPrint = "";

    private GlyphLayout glyphSpeed;
    private Vector2 positionSpeed;

    private GlyphLayout glyphLevel;
    private Vector2 positionLevel;

    // Constructor
    public InfoRenderer(SpeedRun2Game game, GameScreen gameScreen) {
        // Set the physic world
        this.gameScreen = gameScreen;
        world = gameScreen.getWorld();
        batch = gameScreen.getBatch();

        // Height over width: for a 1920x1080 screen this is 0.5625, giving an 850 x 478.125 world,
        // so text positions scale with the screen shape.
        float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();

        camera = new OrthographicCamera();
        viewport = new FillViewport(850, 850 * aspectRatio, camera);
        viewport.apply();
        // Centres the camera on the world so that world point (0,0) is the lower-left corner of
        // the view.
        camera.position.set(camera.viewportWidth / 2.0f, camera.viewportHeight / 2.0f, 0f);

        font = new BitmapFont(Gdx.files.internal("fonts/time_font.fnt"));

        stage = new Stage(viewport, batch);

        // Preferences are checked in the order MAX, XY, X, Y, and the first true one wins; MAX
        // defaults to true. When X and Y are both set the mode is "X & Y", and if none is set
        // toPrint stays empty and no speed text appears.
        if (CustomPreferences.get("MAX", true, Boolean.class)) toPrint = "MAX";
        else if (CustomPreferences.get("XY", false, Boolean.class)) toPrint = "XY";
        else if (CustomPreferences.get("X", false, Boolean.class)) {
            toPrint = "X";
            if (CustomPreferences.get("Y", false, Boolean.class)) toPrint = "X & Y";
        } else if (CustomPreferences.get("Y", false, Boolean.class)) toPrint = "Y";

        // Pattern "##" prints whole numbers only, and CEILING rounds any fraction up, so a speed
        // of 12.1 prints as 13.
        df = new DecimalFormat("##");
        df.setRoundingMode(RoundingMode.CEILING);
        glyphSpeed = new GlyphLayout();
        positionSpeed = new Vector2();

        float textWidth;
        // The x position is computed once from the width of the zero-valued text, so wider numbers
        // later extend to the right instead of staying centred. The two-line X & Y text sits
        // higher, at 15% of world height, than the single line at 10%.
        if (toPrint.equals("X & Y")) {
            glyphSpeed.setText(font, df.format(0) + " X\n" + df.format(0) + " Y");
            textWidth = glyphSpeed.width;
            positionSpeed.x = (viewport.getWorldWidth() - textWidth) / 2.0f;
            positionSpeed.y = viewport.getWorldHeight() * 0.15f;
        } else {
            glyphSpeed.setText(font, df.format(0) + " " + toPrint);
            textWidth = glyphSpeed.width;
            positionSpeed.x = (viewport.getWorldWidth() - textWidth) / 2.0f;
            positionSpeed.y = viewport.getWorldHeight() * 0.1f;
        }

        glyphLevel = new GlyphLayout();
        // Bonus levels are shown with 1000 subtracted from the level number, so level 1003
        // displays as LEVEL BONUS 3.
        if (gameScreen.getIsWeekLevel()) glyphLevel.setText(font, "Level of the week");
        else if (gameScreen.getIsBonusLevel()) glyphLevel.setText(font, "LEVEL BONUS " + (gameScreen.getWorld().getNumLevel() - 1000));
        else glyphLevel.setText(font, "LEVEL " + gameScreen.getWorld().getNumLevel());
        textWidth = glyphLevel.width;
        positionLevel = new Vector2();
        positionLevel.x = (viewport.getWorldWidth() - textWidth) / 2.0f;
        positionLevel.y = viewport.getWorldHeight() * 0.8f;

        // Adding this actor to its own stage is what makes stage.draw in render call draw below.
        stage.addActor(this);
    }

    // Draw method
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Text is rebuilt every frame from the values update last stored; an empty mode yields
        // empty text.
        if (toPrint.equals("X & Y"))
            glyphSpeed.setText(font, df.format(speedX) + " X\n" + df.format(speedY) + " Y");
        else if (!toPrint.equals("")) glyphSpeed.setText(font, df.format(speed) + " " + toPrint);
        else glyphSpeed.setText(font, "");

        if (gameScreen.gameState == GameScreen.GameState.RUN || gameScreen.gameState == GameScreen.GameState.STOP) font.draw(batch, glyphSpeed, positionSpeed.x, positionSpeed.y);
        if (gameScreen.gameState == GameScreen.GameState.PAUSE) font.draw(batch, glyphLevel, positionLevel.x, positionLevel.y);
    }

    // Render the GUI
    public void render(float deltaTime) {
        // update must run before stage.draw so that the frame shows the current speed.
        update();
        super.act(deltaTime);
        stage.act(deltaTime);
        stage.draw();
    }

    // Update method
    private void update() {
        switch (toPrint) {
            case "X":
                // Velocity components are taken as absolute values and multiplied by 10 for
                // display: an x velocity of -4.25 gives 42.5, which prints as 43.
                speed = Math.abs(world.getBob().getVelocity().x) * 10;
                break;
            case "Y":
                speed = Math.abs(world.getBob().getVelocity().y) * 10;
                break;
            case "X & Y":
                speedX = Math.abs(world.getBob().getVelocity().x) * 10;
                speedY = Math.abs(world.getBob().getVelocity().y) * 10;
                break;
            case "XY":
                // XY adds both components, so a velocity of (3, -4) shows 70, not the vector
                // length 50.
                speed = Math.abs(world.getBob().getVelocity().x) * 10 + Math.abs(world.getBob().getVelocity().y) * 10;
                break;
            case "MAX":
                // MAX mode shows the controller's maximum velocity times 10 instead of the current
                // velocity.
                speed = gameScreen.getController().getMaxVel() * 10;
                break;
            default:
                break;
        }
    }

    // Dispose method
    public void dispose() {
        // The stage was given the screen's batch, so disposing the stage leaves that batch in
        // place; the font loaded here is freed separately.
        stage.dispose();
        font.dispose();
    }
}
