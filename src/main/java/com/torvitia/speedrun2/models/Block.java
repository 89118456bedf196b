/*
 * Models a level block as a position, a collision rectangle and a size read from the texture name.
 * The constructor parses the number after "block-" first. It then turns "block-04" and "block-09"
 * into animated speed blocks, with opposite acceleration bonuses and new texture names, and last
 * copies the size into the bounds.
 */
package com.torvitia.speedrun2.models;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Block, a wall in game.
 *
 */
public class Block {

    /**
     * Position & Dimension
     */
    private Vector2 position = new Vector2();
    private Rectangle bounds = new Rectangle();
    public float sizeW;
    public float sizeH;

    /**
     * Bonus parameters
     */
    public boolean animated = false;
    public float bonusAcceleration = 0;

    public String block_texture;


    public Block (Vector2 pos, String texture, float tileW, float tileH) {

        this.position = pos;
        this.bounds.setX(pos.x);
        this.bounds.setY(pos.y);

        this.block_texture = texture;
        // This must run before the rename below, since the speed block names have no number to
        // parse.
        Vector2 size = getHeightAndWidth(block_texture);
        this.sizeW = size.x;
        this.sizeH = size.y;

        // Special Case, it's a speedBlock
        if (block_texture.equals("block-04")) {
            // Bonus activate
            bonusAcceleration = 2;
            animated = true;
            block_texture = "speedBlockRight";
        } else if (block_texture.equals("block-09")) {
            // Bonus activate
            bonusAcceleration = -2;
            animated = true;
            block_texture = "speedBlockLeft";
        }

        // This runs after sizeW and sizeH are set; any earlier, bounds would get zero width and
        // height.
        updateBounds();
    }

    /**
     * Getters
     */
    public Vector2 getPosition() {
        return position;
    }
    private void updateBounds() {
        bounds.width = sizeW;
        bounds.height = sizeH;
    }
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Setters
     */
    public void setBlockTexture(String texture) {
        this.block_texture = texture;
    }

    // Size of the block, picked from the number after "block-" in the texture name
    private Vector2 getHeightAndWidth(String texture) {
        Vector2 result = new Vector2();
        // Skips the six characters of "block-", so "block-04" gives 4 and a block 1 wide by 0.25
        // high; a non-numeric suffix makes parseInt throw.
        int blockValue = Integer.parseInt(texture.substring(6));
        if (blockValue <= 47) {
            result.y = 0.25f;
            result.x = 1;
        }
        else if (blockValue > 100 && blockValue < 200) {
            result.y = 0.25f;
            result.x = 0.7f;
        }
        else if (blockValue > 200 && blockValue < 300) {
            result.y = 0.25f;
            result.x = 0.25f;
        }
        else if (blockValue > 300) {
            result.y = 0.5f;
            result.x = 1;
        }
        else {
            // Reached by values 48 to 100 and by exactly 200 or 300, all of which give a 1 by 1
            // block; for example 150 gives 0.7 by 0.25 and 350 gives 1 by 0.5.
            result.y = 1;
            result.x = 1;
        }
        return result;
    }

}
