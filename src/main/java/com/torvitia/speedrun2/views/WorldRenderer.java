/*
 * Draws a game world each frame with libGDX: a camera follows bob, clamped to the level, then
 * blocks, finish markers, a translucent ghost and the tinted player go through one SpriteBatch,
 * with optional debug shapes drawn afterwards. Animations are built once at construction from
 * atlases held by the game's asset manager; left-facing frames are loaded by name and right-facing
 * ones are flipped copies. Frame choice for bob and ghost depends on state, facing and per-state
 * timers read from the model, while speed blocks run on an accumulated clock. The viewport size
 * comes from a stored zoom preference.
 */
package com.torvitia.speedrun2.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Block;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.models.Finish;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.models.World;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;

public class WorldRenderer {

    /**
     * Seconds each frame is shown; with 18 walk frames one walk cycle lasts 18/60 = 0.3 s.
     */
    private static final float RUNNING_FRAME_DURATION = (1 / 60f);
    private static final float FALLING_FRAME_DURATION = (1 / 30f);
    private static final float JUMPING_FRAME_DURATION = (1 / 30f);
    private static final float LANDING_FRAME_DURATION = (1 / 45f);
    /**
     * Seconds rendered so far, used as the clock for the speed-block animations so every such
     * block shows the same frame.
     */
    private float totalTime;

    /**
     * Not final: the constructor shrinks or widens this from the zoom preference and derives the
     * height from it.
     */
    private float CAMERA_WIDTH = 10f;
    private float CAMERA_HEIGHT = 7f;

    private SpeedRun2Game game;

    private World world;
    private Bob bob;
    private Ghost ghost;

    private OrthographicCamera cam;
    private ShapeRenderer debugRenderer = new ShapeRenderer();
    private SpriteBatch spriteBatch;

    private TextureAtlas atlas_bob;
    private TextureAtlas atlas_blocks;
    private TextureRegion bobFrame;
    private TextureRegion bobIdleLeft;
    private TextureRegion bobIdleRight;
    private TextureRegion ghostFrame;

    private TextureAtlas atlas_bulles;
    private Color bobColor;

    private Animation walkLeftAnimation;
    private Animation walkRightAnimation;
    private Animation jumpLeftAnimation;
    private Animation jumpRightAnimation;
    private Animation fallLeftAnimation;
    private Animation fallRightAnimation;
    private Animation landLeftAnimation;
    private Animation landRightAnimation;
    private Animation speedBlockLeftAnimation;
    private Animation speedBlockRightAnimation;

    /**
     * Overwritten by the constructor argument; when true, render adds outline and collision
     * overlays.
     */
    private boolean debug = true;
    private int width, height;
    private float ppuX, ppuY;

    //Scene2D
    private Stage stage;

    /**
     * Pixels per world unit come from the current camera size, so with the default 10 x 7 view an
     * 800 x 560 window gives ppuX = ppuY = 80.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        ppuX = width / CAMERA_WIDTH;
        ppuY = height / CAMERA_HEIGHT;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * game and bob must be assigned before loadTextures, which reads game.assets and calls
     * bob.setFacingLeft. The zoom preference shifts the view width by its distance from 5, e.g.
     * zoom 7 gives width 10 - 2 = 8 and height 8 * 0.7 = 5.6; the camera starts centred on the
     * lower-left view so world origin is at its bottom-left corner.
     */
    public WorldRenderer(SpeedRun2Game game, GameScreen gameScreen, World world, boolean debug) {
        this.game = game;
        this.bob = world.getBob();
        this.ghost = world.getGhost();
        this.world = world;
        int zoom = CustomPreferences.get("Zoom", 5, Integer.class);
        this.CAMERA_WIDTH -= zoom - 5;
        this.CAMERA_HEIGHT = CAMERA_WIDTH * .7f;
        this.cam = new OrthographicCamera(this.CAMERA_WIDTH, this.CAMERA_HEIGHT);
        this.cam.position.set(this.CAMERA_WIDTH / 2, this.CAMERA_HEIGHT / 2, 0);
        this.cam.update();
        this.debug = debug;
        spriteBatch = new SpriteBatch();
        loadTextures();
        totalTime = 0f;

        stage = new Stage();
    }

    private void loadTextures() {

        // AssetManager.get expects these atlases to be loaded already.
        atlas_bob = game.assets.manager.get(Assets.bobAtlas);
        atlas_bulles = game.assets.manager.get(Assets.bullesAtlas);
        atlas_blocks = game.assets.manager.get(Assets.blockAtlas);

        bobIdleLeft = atlas_bob.findRegion("bob-01");
        // Copy then flip, so the flip changes only the copy and bobIdleLeft stays unflipped; every
        // right-facing frame below is built the same way.
        bobIdleRight = new TextureRegion(bobIdleLeft);
        bobIdleRight.flip(true, false);

        // Default colour as RGBA8888
        bobColor = new Color(CustomPreferences.get("bobColor", 0xFF0000FF, Integer.class));

        TextureRegion[] walkLeftFrames = new TextureRegion[18];
        // Loads bob-02 to bob-19: the leading zero is dropped once the number reaches 10, e.g. i =
        // 7 gives "bob-09" and i = 8 gives "bob-10".
        for (int i = 0; i < 18; i++) {
            if (i + 2 >= 10) {
                walkLeftFrames[i] = atlas_bob.findRegion("bob-" + (i + 2));
            } else {
                walkLeftFrames[i] = atlas_bob.findRegion("bob-0" + (i + 2));
            }
        }

        walkLeftAnimation = new Animation(RUNNING_FRAME_DURATION, walkLeftFrames);

        TextureRegion[] walkRightFrames = new TextureRegion[18];
        for (int i = 0; i < 18; i++) {
            walkRightFrames[i] = new TextureRegion(walkLeftFrames[i]);
            walkRightFrames[i].flip(true, false);
        }

        walkRightAnimation = new Animation(RUNNING_FRAME_DURATION, walkRightFrames);

        TextureRegion[] fallLeftFrames = new TextureRegion[4];
        for (int i = 0; i < 4; i++) {
            fallLeftFrames[i] = atlas_bob.findRegion("bob-fall-0" + (i + 1));
        }

        fallLeftAnimation = new Animation(FALLING_FRAME_DURATION, fallLeftFrames);

        TextureRegion[] fallRightFrames = new TextureRegion[4];
        for (int i = 0; i < 4; i++) {
            fallRightFrames[i] = new TextureRegion(fallLeftFrames[i]);
            fallRightFrames[i].flip(true, false);
        }

        fallRightAnimation = new Animation(FALLING_FRAME_DURATION, fallRightFrames);

        TextureRegion[] jumpLeftFrames = new TextureRegion[3];
        for (int i = 0; i < 3; i++) {
            jumpLeftFrames[i] = atlas_bob.findRegion("bob-jump-0" + (i + 1));
        }

        jumpLeftAnimation = new Animation(JUMPING_FRAME_DURATION, jumpLeftFrames);

        TextureRegion[] jumpRightFrames = new TextureRegion[3];
        for (int i = 0; i < 3; i++) {
            jumpRightFrames[i] = new TextureRegion(jumpLeftFrames[i]);
            jumpRightFrames[i].flip(true, false);
        }

        jumpRightAnimation = new Animation(JUMPING_FRAME_DURATION, jumpRightFrames);

        TextureRegion[] landLeftFrames = new TextureRegion[17];
        // Loads bob-land-01 to bob-land-17 with the same zero padding rule; at 1/45 s per frame
        // the landing plays for about 0.38 s.
        for (int i = 0; i < 17; i++) {
            if (i + 1 >= 10) {
                landLeftFrames[i] = atlas_bob.findRegion("bob-land-" + (i + 1));
            } else {
                landLeftFrames[i] = atlas_bob.findRegion("bob-land-0" + (i + 1));
            }
        }

        landLeftAnimation = new Animation(LANDING_FRAME_DURATION, landLeftFrames);

        TextureRegion[] landRightFrames = new TextureRegion[17];
        for (int i = 0; i < 17; i++) {
            landRightFrames[i] = new TextureRegion(landLeftFrames[i]);
            landRightFrames[i].flip(true, false);
        }

        landRightAnimation = new Animation(LANDING_FRAME_DURATION, landRightFrames);

        TextureRegion[] animationFrames = new TextureRegion[4];
        // Four frames, block-05 to block-08, each shown 0.05 s, so one speed-block loop takes 0.2
        // s.
        for (int i = 0; i < 4; i++) {
            animationFrames[i] = atlas_blocks.findRegion("block-0" + (i + 5));
        }

        speedBlockRightAnimation = new Animation(0.05f, animationFrames);

        TextureRegion[] animationLeftFrames = new TextureRegion[4];
        for (int i = 0; i < 4; i++) {
            animationLeftFrames[i] = new TextureRegion(animationFrames[i]);
            animationLeftFrames[i].flip(true, false);
        }

        speedBlockLeftAnimation = new Animation(0.05f, animationLeftFrames);

        bob.setFacingLeft(false);
    }

    public void render(float deltaTime) {

        // The camera is moved first so the projection matrix set next reflects this frame's
        // position.
        moveCamera(bob.getPosition().x, bob.getPosition().y);

        spriteBatch.setProjectionMatrix(cam.combined);

        stage.act(deltaTime);

        // Draw order sets overlap: blocks, then finishes, then the ghost, and bob last so he is
        // drawn over everything else in the batch.
        spriteBatch.begin();
        drawBlocks();
        drawFinishs();
        drawGhost();
        drawBob();
        spriteBatch.end();

        stage.draw();

        stage.act(deltaTime);

        // Debug shapes use their own ShapeRenderer passes, begun only after the sprite batch has
        // ended.
        if (debug) {
            drawDebug();
            drawCollisionBlocks();
        }

        totalTime += deltaTime;
    }

    /**
     * Centres the view on the given point but keeps it inside the level, leaving a one-unit margin
     * at the top and right. Example: level width 50, view width 10, x = 47 gives 47 + 5 + 1 = 53
     * >= 50, so camX = 50 - 5 - 1 = 44; x = 2 gives 2 - 5 <= 0, so camX = 5.
     */
    public void moveCamera(float x, float y) {
        float camX = x;
        float camY = y;

        if (y + CAMERA_HEIGHT / 2 + 1 >= world.getLevel().getHeight()) {
            camY = world.getLevel().getHeight() - CAMERA_HEIGHT / 2 - 1;
        }
        if (x + CAMERA_WIDTH / 2 + 1 >= world.getLevel().getWidth()) {
            camX = world.getLevel().getWidth() - CAMERA_WIDTH / 2 - 1;
        }

        // The lower and left checks run last, so when the level is smaller than the view they
        // override the upper and right clamps and pin the view to the origin.
        if (y - (CAMERA_HEIGHT / 2) <= 0) {
            camY = CAMERA_HEIGHT / 2;
        }
        if (x - (CAMERA_WIDTH / 2) <= 0) {
            camX = CAMERA_WIDTH / 2;
        }

        this.cam.position.set(camX, camY, 0);
        this.cam.update();
    }

    private void drawGhost() {
        // Idle frame is the default when the state is none of the three handled below.
        ghostFrame = ghost.isFacingLeft() ? bobIdleLeft : bobIdleRight;

        // Walking loops its animation; jump, fall and land play once and hold their last frame.
        if (ghost.getState().equals(Bob.State.WALKING)) {
            ghostFrame = ghost.isFacingLeft() ? (TextureRegion) walkLeftAnimation.getKeyFrame(ghost.getStateTime(), true) : (TextureRegion) walkRightAnimation.getKeyFrame(ghost.getStateTime(), true);
        } else if (ghost.getState().equals(Bob.State.JUMPING)) {
            // JUMPING covers the whole airborne phase: the jump frames show only while rising
            // faster than 3 units per second, after that the fall frames take over with their own
            // timer.
            if (ghost.getVelocity().y > 3) {
                ghostFrame = ghost.isFacingLeft() ? (TextureRegion) jumpLeftAnimation.getKeyFrame(ghost.getJumpStateTime(), false) : (TextureRegion) jumpRightAnimation.getKeyFrame(ghost.getJumpStateTime(), false);
            } else {
                ghostFrame = ghost.isFacingLeft() ? (TextureRegion) fallLeftAnimation.getKeyFrame(ghost.getFallStateTime(), false) : (TextureRegion) fallRightAnimation.getKeyFrame(ghost.getFallStateTime(), false);
            }
        } else if (ghost.getState().equals(Bob.State.LANDING)) {
            ghostFrame = ghost.isFacingLeft() ? (TextureRegion) landLeftAnimation.getKeyFrame(ghost.getLandStateTime(), false) : (TextureRegion) landRightAnimation.getKeyFrame(ghost.getLandStateTime(), false);
        }

        // The batch colour is saved and restored so the ghost's tint and 0.7 alpha do not leak
        // into later draws.
        Color c = new Color(spriteBatch.getColor());
        Color ghostColor = new Color(ghost.color);
        ghostColor.a = 0.7f;

        spriteBatch.setColor(ghostColor);
        spriteBatch.draw(ghostFrame, ghost.getPosition().x, ghost.getPosition().y, ghost.SIZE, ghost.SIZE);
        spriteBatch.setColor(c);
    }

    private void drawBlocks() {
        // Only blocks the world returns for the camera size, truncated to whole units, are drawn.
        for (Block block : world.getDrawableBlocks((int) CAMERA_WIDTH, (int) CAMERA_HEIGHT)) {

            // Animated blocks whose texture is neither speed block name draw nothing; continue
            // skips the static lookup for them.
            if (block.animated) {
                if (block.block_texture.equals("speedBlockRight")) {
                    spriteBatch.draw((TextureRegion) speedBlockRightAnimation.getKeyFrame(totalTime, true), block.getPosition().x, block.getPosition().y, block.sizeW, block.sizeH);
                } else if (block.block_texture.equals("speedBlockLeft")) {
                    spriteBatch.draw((TextureRegion) speedBlockLeftAnimation.getKeyFrame(totalTime, true), block.getPosition().x, block.getPosition().y, block.sizeW, block.sizeH);
                }

                continue;
            }

            // Static blocks look their region up in the block atlas by texture name on every
            // frame.
            spriteBatch.draw(atlas_blocks.findRegion(block.block_texture), block.getPosition().x, block.getPosition().y, block.sizeW, block.sizeH);
        }
    }

    private void drawFinishs() {
        for (Finish finish : world.getDrawableFinishs((int) CAMERA_WIDTH, (int) CAMERA_HEIGHT)) {
            // Finish regions are taken from the bob atlas, not the block atlas.
            spriteBatch.draw(atlas_bob.findRegion(finish.getFinishTexture()), finish.getPosition().x, finish.getPosition().y, Finish.SIZE, Finish.SIZE);
        }
    }

    /**
     * Frame selection mirrors drawGhost, but the timers come from bob and the tint is the colour
     * preference.
     */
    private void drawBob() {
        bobFrame = bob.isFacingLeft() ? bobIdleLeft : bobIdleRight;

        if (bob.getState().equals(Bob.State.WALKING)) {
            bobFrame = bob.isFacingLeft() ? (TextureRegion) walkLeftAnimation.getKeyFrame(bob.getStateTime(), true) : (TextureRegion) walkRightAnimation.getKeyFrame(bob.getStateTime(), true);
        } else if (bob.getState().equals(Bob.State.JUMPING)) {
            if (bob.getVelocity().y > 3) {
                bobFrame = bob.isFacingLeft() ? (TextureRegion) jumpLeftAnimation.getKeyFrame(bob.getJumpStateTime(), false) : (TextureRegion) jumpRightAnimation.getKeyFrame(bob.getJumpStateTime(), false);
            } else {
                bobFrame = bob.isFacingLeft() ? (TextureRegion) fallLeftAnimation.getKeyFrame(bob.getFallStateTime(), false) : (TextureRegion) fallRightAnimation.getKeyFrame(bob.getFallStateTime(), false);
            }
        } else if (bob.getState().equals(Bob.State.LANDING)) {
            bobFrame = bob.isFacingLeft() ? (TextureRegion) landLeftAnimation.getKeyFrame(bob.getLandStateTime(), false) : (TextureRegion) landRightAnimation.getKeyFrame(bob.getLandStateTime(), false);
        }

        float posX = bob.getPosition().x;
        float posY = bob.getPosition().y;

        // Keeps bob's drawn x inside the level: no less than 0, and his right edge no further than
        // level width minus 1. Example: width 40, bounds width 0.5, x = 39.8 gives 40.3 >= 39, so
        // x = 38.5.
        if (posX <= 0) {
            posX = 0;
        }
        if (posY <= 0) {
            posX = bob.getPosition().x;
            posY = bob.getPosition().y;
        }
        if (posX + bob.getBounds().width >= world.getLevel().getWidth() - 1) {
            posX = world.getLevel().getWidth() - 1 - bob.getBounds().width;
        }

        // The clamped position is written back into the model, so rendering also corrects bob's
        // position.
        bob.setPosition(new Vector2(posX, posY));

        Color c = new Color(spriteBatch.getColor());
        spriteBatch.setColor(bobColor);
        spriteBatch.draw(bobFrame, posX, posY, Bob.SIZE, Bob.SIZE);
        spriteBatch.setColor(c);
    }

    private void drawDebug() {
        debugRenderer.setProjectionMatrix(cam.combined);

        debugRenderer.begin(ShapeRenderer.ShapeType.Line);

        // Block bounds are outlined in red and bob's bounds in green within one line-mode pass.
        for (Block block : world.getDrawableBlocks((int) CAMERA_WIDTH, (int) CAMERA_HEIGHT)) {
            Rectangle rect = block.getBounds();
            debugRenderer.setColor(new Color(1, 0, 0, 1));
            debugRenderer.rect(rect.x, rect.y, rect.width, rect.height);
        }

        Bob bob = world.getBob();
        Rectangle rect = bob.getBounds();
        debugRenderer.setColor(new Color(0, 1, 0, 1));
        debugRenderer.rect(rect.x, rect.y, rect.width, rect.height);
        debugRenderer.end();
    }

    /**
     * Fills every rectangle the world reports for collision in white, in its own filled-mode pass.
     */
    private void drawCollisionBlocks() {
        debugRenderer.setProjectionMatrix(cam.combined);
        debugRenderer.begin(ShapeRenderer.ShapeType.Filled);

        debugRenderer.setColor(new Color(1, 1, 1, 1));

        for (Rectangle block : world.getCollisionRects()) {
            debugRenderer.rect(block.x, block.y, block.width, block.height);
        }

        debugRenderer.end();
    }

    /**
     * The ghost is fetched again so later frames draw whatever ghost the world now holds; the bob
     * reference is kept and only turned to face right.
     */
    public void restart() {
        bob.setFacingLeft(false);
        this.ghost = world.getGhost();
    }

    /**
     * The atlases are not disposed here; they were obtained from the game's asset manager.
     */
    public void dispose() {
        this.debugRenderer.dispose();
        this.spriteBatch.dispose();
        stage.dispose();
    }
}
