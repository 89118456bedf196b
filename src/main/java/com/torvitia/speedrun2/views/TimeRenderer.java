/*
 * Draws the running level time and the stored high score as a scene2d actor on its own stage, over
 * a FillViewport 850 units wide whose height follows the screen's aspect ratio. Each render call
 * copies the total time and minutes from the TimeController, sets the shared batch's projection to
 * this camera, then acts and draws the stage, which calls back into draw. Nothing is drawn in the
 * END state. end builds a new-high-score text when the finished time beats the stored best, and
 * restart re-reads the best score and clears that flag.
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
import com.torvitia.speedrun2.controllers.TimeController;
import com.torvitia.speedrun2.screens.GameScreen;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

// Handle the time display
public class TimeRenderer extends Actor {
    // Classes
    private GameScreen gameScreen;
    private TimeController timeController;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Viewport viewport;

    // Variables
    // The final time (with a decimal part)
    private float totalTime;
    // The minutes
    private int minutes;
    // The best score
    private float bestScore;
    // True if it's the best score and false othwise
    private boolean isBestScore = false;
    // The delta victory
    private float deltaVictory;

    private Stage stage;
    private BitmapFont font;
    private BitmapFont smallFont;
    private BitmapFont bigFont;

    private GlyphLayout glyphLayout;
    private GlyphLayout glyphBestScore;
    private GlyphLayout glyphNewBestScore;
    /**
     * Positions are set once, in the constructor and in updateBestScore, and are not recomputed
     * per frame.
     */
    private Vector2 positionTime = new Vector2();
    private Vector2 positionBestScore = new Vector2();

    private DecimalFormat df;
    /**
     * Shared scratch value reused by each centring calculation.
     */
    private float textWidth;

    // Constructor
    public TimeRenderer(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        timeController = gameScreen.getTimeController();
        totalTime = 0f;
        batch = gameScreen.getBatch();

        float aspectRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();

        camera = new OrthographicCamera();
        viewport = new FillViewport(850, 850 * aspectRatio, camera);
        viewport.apply();

        camera.position.set(camera.viewportWidth / 2.0f, camera.viewportHeight / 2.0f, 0f);

        stage = new Stage(viewport, batch);

        font = new BitmapFont(Gdx.files.internal("fonts/time_font.fnt"));

        // Three copies of the same font are loaded so that each keeps its own scale: half size for
        // the high score and 1.2 times for the new high score.
        smallFont = new BitmapFont(Gdx.files.internal("fonts/time_font.fnt"));
        smallFont.getData().setScale(0.5f, 0.5f);

        bigFont = new BitmapFont(Gdx.files.internal("fonts/time_font.fnt"));
        bigFont.getData().setScale(1.2f, 1.2f);

        glyphLayout = new GlyphLayout();
        glyphNewBestScore = new GlyphLayout();

        // Two integer and two fraction digits with DOWN rounding, so 7.456 prints as 07.45. The
        // separator is forced to '.' so locales that use a comma still show 07.45.
        df = new DecimalFormat("00.00");
        df.setRoundingMode(RoundingMode.DOWN);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);

        // The time is centred using the width of the zero-valued text. draw refills this layout
        // every frame before drawing, so the 99.99 text set below is never shown.
        glyphLayout.setText(font, "TIME : " + df.format(0));
        textWidth = glyphLayout.width;
        positionTime.x = (viewport.getWorldWidth() - textWidth) / 2.0f;
        positionTime.y = viewport.getWorldHeight() * 0.9f;

        glyphLayout.setText(font, "TIME : " + df.format(99.99));

        // Must run after df is configured, since it formats the best score with it.
        updateBestScore();

        stage.addActor(this);
    }

    private void updateBestScore() {
        bestScore = timeController.getBestScore();
        glyphBestScore = new GlyphLayout();
        // A best score of zero or below means none is stored and gives empty text. At 60 seconds
        // or more it is split into minutes and seconds, so 75.5 gives HIGH SCORE : 1:15.50.
        if (bestScore > 0)
            if (bestScore >= 60)
                glyphBestScore.setText(smallFont, "HIGH SCORE : " + (int) bestScore / 60 + ":" + df.format(bestScore % 60));
            else
                glyphBestScore.setText(smallFont, "HIGH SCORE : " + df.format(bestScore));
        else glyphBestScore.setText(smallFont, "");
        textWidth = glyphBestScore.width;
        positionBestScore.x = (viewport.getWorldWidth() - textWidth) / 2.0f;
        // Placed at 95% of world height, just above the time at 90%.
        positionBestScore.y = viewport.getWorldHeight() * 0.95f;
    }

    // Draw method
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Seconds are totalTime modulo 60, so with minutes 2 and totalTime 125.5 the text is TIME
        // : 2:05.50.
        if (minutes == 0)
            glyphLayout.setText(font, "TIME : " + df.format(totalTime % 60));
        else
            glyphLayout.setText(font, "TIME : " + minutes + ":" + df.format(totalTime % 60));

        if (gameScreen.gameState != GameScreen.GameState.END) {
            font.draw(batch, glyphLayout, positionTime.x, positionTime.y);
            smallFont.draw(batch, glyphBestScore, positionBestScore.x, positionBestScore.y);
        }
    }

    // Render the GUI
    public void render(float deltaTime) {
        recoverTime();
        // Points the shared batch at this camera's matrix before the stage draws with it.
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        super.act(deltaTime);
        stage.act(deltaTime);
        stage.draw();
    }

    // Environment methods
    // Recover the time
    private void recoverTime() {
        // Copied each frame so that draw and end see the controller's latest values.
        totalTime = timeController.getTotalTime();
        minutes = timeController.getMinutes();
    }

    // End the time
    public void end() {
        // Check tha it's the best score
        if (totalTime < bestScore || bestScore <= 0) {
            isBestScore = true;
            if (minutes == 0)
                glyphNewBestScore.setText(bigFont, "NEW HIGH SCORE : " + df.format(totalTime));
            else
                glyphNewBestScore.setText(bigFont, "NEW HIGH SCORE : " + minutes + ":" + df.format(totalTime % 60));
            textWidth = glyphNewBestScore.width;
        }
    }

    // Restart the time
    public void restart() {
        // Refreshes bestScore and its text from the TimeController, so the next end compares
        // against the current stored value.
        updateBestScore();
        isBestScore = false;
    }

    // Dispose method
    public void dispose() {
        // All three fonts were created here; the stage uses the screen's batch.
        font.dispose();
        smallFont.dispose();
        bigFont.dispose();
        stage.dispose();
    }
}
