package com.torvitia.speedrun2.models;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * Level, as LevelLoaderJson builds it: size in tiles, spawn, blocks and finish lines.
 *
 */
public class Level {

    private int width;
    private int height;
    private Vector2 spanPosition = new Vector2();

    /**
     * Indexed [col][row], null where a cell is empty
     */
    private Block[][] blocks;
    private List<Finish> finishs;

    /**
     * Getters
     */
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public Vector2 getSpanPosition() {
        return spanPosition;
    }
    public Block[][] getBlocks() {
        return blocks;
    }
    public List<Finish> getFinishs() {
        return finishs;
    }

    /**
     * Setters
     */
    public void setWidth(int width) {
        this.width = width;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setSpanPosition(Vector2 spanPosition) {
        this.spanPosition = spanPosition;
    }
    public void setBlocks(Block[][] blocks) {
        this.blocks = blocks;
    }
    public void setFinishs(List<Finish> finishs) {
        this.finishs = finishs;
    }
}
