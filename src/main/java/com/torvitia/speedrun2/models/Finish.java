/*
 * Models the finish line as a fixed 1 by 1 collision square whose lower-left corner is the given
 * position, plus the texture name it is drawn with.
 */
package com.torvitia.speedrun2.models;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Finish, the end line in the game
 *
 */
public class Finish {

    public static final float SIZE = 1;

    /**
     * Position & Dimension
     */
    private Vector2 position = new Vector2();
    private Rectangle bounds = new Rectangle();

    private String finish_texture;

    public Finish(Vector2 pos, String texture) {
        // Keeps the caller's vector itself, so later changes to it move getPosition but not the
        // bounds.
        this.position = pos;
        this.bounds.setX(pos.x);
        this.bounds.setY(pos.y);
        this.bounds.width = SIZE;
        this.bounds.height = SIZE;
        this.finish_texture = texture;
    }

    /**
     * Getters
     */
    public Vector2 getPosition() {
        return position;
    }
    public Rectangle getBounds() {
        return bounds;
    }
    public String getFinishTexture() {
        return finish_texture;
    }
}
