package com.torvitia.speedrun2.models;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.torvitia.speedrun2.utils.CustomPreferences;

/**
 * Bob, the runner. A Ghost is a Bob written whole by libGDX Json, so the fields stay plain values.
 *
 */
public class Bob {

    public enum State {
        WALKING, IDLE, JUMPING, LANDING
    }

    /**
     * Size of the player's bob, set from "bobSize" when he is built (same rule as Ghost)
     */
    public static float SIZE = 0.45f;

    /**
     * Position & Dimension
     */
    private Vector2 position = new Vector2();
    private Vector2 acceleration = new Vector2();
    private Vector2 velocity = new Vector2();
    private Rectangle bounds = new Rectangle();
    private State state = State.IDLE;
    private boolean facingLeft = false;

    /**
     * Animation clocks: always running, since take-off, since the upward speed dropped to 3 or
     * below, since landing
     */
    private float stateTime = 0;
    private float jumpStateTime = 0;
    private float fallStateTime = 0;
    private float landStateTime = 0;

    public Bob() {
    }

    public Bob(Vector2 position) {
        SIZE = 0.2f + CustomPreferences.get("bobSize", 5, Integer.class) / 2f / 10f;
        bounds.setSize(SIZE);
        setPosition(position);
    }

    /**
     * Runs the animation clocks; called once the step has set the state and velocity.
     */
    public void update(float delta) {
        stateTime += delta;
        jumpStateTime = state == State.JUMPING ? jumpStateTime + delta : 0;
        fallStateTime = state == State.JUMPING && velocity.y <= 3 ? fallStateTime + delta : 0;
        landStateTime = state == State.LANDING ? landStateTime + delta : 0;
    }

    /**
     * Getters
     */
    public Vector2 getPosition() {
        return position;
    }
    public Vector2 getAcceleration() {
        return acceleration;
    }
    public Vector2 getVelocity() {
        return velocity;
    }
    public Rectangle getBounds() {
        return bounds;
    }
    public State getState() {
        return state;
    }
    public boolean isFacingLeft() {
        return facingLeft;
    }
    public float getStateTime() {
        return stateTime;
    }
    public float getJumpStateTime() {
        return jumpStateTime;
    }
    public float getFallStateTime() {
        return fallStateTime;
    }
    public float getLandStateTime() {
        return landStateTime;
    }

    /**
     * Setters; the position is copied, and the bounds follow it
     */
    public void setPosition(Vector2 position) {
        this.position.set(position);
        bounds.setPosition(position);
    }
    public void setState(State state) {
        this.state = state;
    }
    public void setFacingLeft(boolean facingLeft) {
        this.facingLeft = facingLeft;
    }
}
