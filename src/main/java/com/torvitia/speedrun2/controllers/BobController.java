package com.torvitia.speedrun2.controllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Block;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.models.Bob.State;
import com.torvitia.speedrun2.models.Finish;
import com.torvitia.speedrun2.models.World;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.utils.CustomPreferences;

/**
 * Moves Bob from the input: run, jump, gravity and collisions with the level's blocks. Units are
 * tiles and seconds; GameScreen steps it at a fixed 1/60 s.
 */
public class BobController {

    private static final float ACCELERATION = 20f;
    private static final float MAX_VEL = 7f;
    private static final float SPEED_BLOCK_VEL = 11f;
    private static final float SPEED_DECAY = 10f;
    private static final float DAMP = 0.9f;
    private static final float IDLE_VEL = 0.1f;
    private static final float GRAVITY = -20f;
    private static final float JUMP_VELOCITY = 9.5f;
    private static final float MAX_FALL_VEL = 15f;
    private static final float LANDING_TIME = 17 / 45f;
    // Gap left between Bob and a block he stopped against, so float rounding never makes them overlap
    private static final float GAP = 0.001f;

    private GameScreen gameScreen;
    private World world;

    private boolean left, right, jump;

    /**
     * Scaled by the "Gravity" and "Jump" preferences: 1..10 gives 55% to 100% (default 10)
     */
    private float gravity;
    private float jumpVelocity;

    /**
     * Block Bob stood on after the last step, null in the air
     */
    private Block ground;
    private float maxVel;

    public BobController(SpeedRun2Game game, GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        this.world = gameScreen.getWorld();
        gravity = GRAVITY * (0.5f + CustomPreferences.get("Gravity", 10, Integer.class) / 20f);
        jumpVelocity = JUMP_VELOCITY * (0.5f + CustomPreferences.get("Jump", 10, Integer.class) / 20f);
    }

    public void update(float delta) {
        Bob bob = world.getBob();
        Vector2 vel = bob.getVelocity();

        // Input and the speed block under Bob drive him; speed blocks also lift the speed cap
        float acc = 0;
        if (left != right) {
            acc = left ? -ACCELERATION : ACCELERATION;
            bob.setFacingLeft(left);
        }
        if (ground != null) {
            acc += ground.bonusAcceleration * ACCELERATION;
        }
        bob.getAcceleration().set(acc, gravity);
        if (jump && ground != null) {
            vel.y = jumpVelocity;
        }
        float speed = Math.abs(vel.x);
        vel.mulAdd(bob.getAcceleration(), delta);
        if (acc == 0) {
            vel.x = Math.abs(vel.x) < IDLE_VEL ? 0 : vel.x * DAMP;
        }
        // Above the cap (after a speed block) Bob slows down gradually
        float cap = Math.max(ground != null && ground.bonusAcceleration != 0 ? SPEED_BLOCK_VEL : MAX_VEL, speed - SPEED_DECAY * delta);
        vel.x = MathUtils.clamp(vel.x, -cap, cap);
        vel.y = Math.max(vel.y, -MAX_FALL_VEL);
        maxVel = Math.max(maxVel, Math.abs(vel.x));

        // Move and resolve on x, then on y
        Rectangle bounds = bob.getBounds();
        world.getCollisionRects().clear();
        bounds.x += vel.x * delta;
        collide(bounds, vel, true);
        if (bounds.x < 0) {
            bounds.x = 0;
            vel.x = 0;
        } else if (bounds.x + bounds.width > world.getLevel().getWidth()) {
            bounds.x = world.getLevel().getWidth() - bounds.width;
            vel.x = 0;
        }
        bounds.y += vel.y * delta;
        ground = null;
        collide(bounds, vel, false);
        bob.getPosition().set(bounds.x, bounds.y);

        if (bounds.y < 0 && gameScreen.gameState == GameScreen.GameState.RUN) {
            gameScreen.restartLevel();
            return;
        }

        if (ground == null) {
            bob.setState(State.JUMPING);
        } else if (vel.x != 0) {
            bob.setState(State.WALKING);
        } else if (bob.getState() == State.JUMPING || (bob.getState() == State.LANDING && bob.getLandStateTime() < LANDING_TIME)) {
            bob.setState(State.LANDING);
        } else {
            bob.setState(State.IDLE);
        }
        bob.update(delta);
    }

    /**
     * Pushes bounds out of the blocks of the cells it covers, on one axis; a block met going down
     * becomes the ground.
     */
    private void collide(Rectangle bounds, Vector2 vel, boolean onX) {
        Block[][] blocks = world.getLevel().getBlocks();
        for (int col = Math.max(0, (int) bounds.x); col <= Math.min(world.getLevel().getWidth() - 1, (int) (bounds.x + bounds.width)); col++) {
            for (int row = Math.max(0, (int) bounds.y); row <= Math.min(world.getLevel().getHeight() - 1, (int) (bounds.y + bounds.height)); row++) {
                Block block = blocks[col][row];
                if (block == null) {
                    continue;
                }
                Rectangle rect = block.getBounds();
                world.getCollisionRects().add(rect);
                if (!bounds.overlaps(rect)) {
                    continue;
                }
                if (onX) {
                    bounds.x = vel.x > 0 ? rect.x - bounds.width - GAP : rect.x + rect.width;
                    vel.x = 0;
                } else if (vel.y <= 0) {
                    bounds.y = rect.y + rect.height;
                    vel.y = 0;
                    if (ground == null || block.bonusAcceleration != 0) {
                        ground = block;
                    }
                } else {
                    bounds.y = rect.y - bounds.height - GAP;
                    vel.y = 0;
                }
            }
        }
    }

    /**
     * True when Bob touches a finish line
     */
    public boolean testEndLevel() {
        for (Finish finish : world.getLevel().getFinishs()) {
            if (world.getBob().getBounds().overlaps(finish.getBounds())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bob still, IDLE, facing right, on the spawn
     */
    public void restartLevel() {
        Bob bob = world.getBob();
        bob.setPosition(world.getLevel().getSpanPosition());
        bob.getVelocity().set(0, 0);
        bob.getAcceleration().set(0, 0);
        bob.setState(State.IDLE);
        bob.setFacingLeft(false);
        ground = null;
        maxVel = 0;
    }

    public float getMaxVel() {
        return maxVel;
    }

    /**
     * Input
     */
    public void allRealsed() {
        left = false;
        right = false;
        jump = false;
    }
    public void leftPressed() {
        left = true;
    }
    public void leftReleased() {
        left = false;
    }
    public void rightPressed() {
        right = true;
    }
    public void rightReleased() {
        right = false;
    }
    public void jumpPressed() {
        jump = true;
    }
    public void jumpReleased() {
        jump = false;
    }
}
