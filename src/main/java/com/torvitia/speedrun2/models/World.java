package com.torvitia.speedrun2.models;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.loaders.LevelLoaderJson;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.utils.CustomPreferences;

/**
 * World of one run: the level, Bob on its spawn and the ghost he races.
 *
 */
public class World {

    private Bob bob;
    private Ghost ghost;
    private Level level;
    private int numLevel;

    /**
     * Lists reused every frame; collisionRects holds the block bounds the controller tested last step
     */
    private Array<Block> drawableBlocks = new Array<Block>();
    private Array<Finish> drawableFinishs = new Array<Finish>();
    private Array<Rectangle> collisionRects = new Array<Rectangle>();

    /**
     * Races the stored medal ghost, else the player's own one.
     */
    public World(GameScreen gameScreen) {
        this(gameScreen, null);
        reloadGhost(CustomPreferences.get("prefered_ghost_path", "user/", String.class));
    }

    public World(GameScreen gameScreen, Ghost ghost) {
        numLevel = gameScreen.getLevel();
        level = LevelLoaderJson.loadLevel(numLevel);
        bob = new Bob(level.getSpanPosition());
        this.ghost = ghost;
    }

    /**
     * "user/" ghosts are local files, medal ghosts ("gold/", "silver/", "bronze/") bundled ones.
     */
    public void reloadGhost(String path) {
        ghost = GhostLoaderJson.LoadGhost(numLevel, path, !path.equals("user/"));
    }

    public void reloadGhost(Ghost ghost) {
        this.ghost = ghost;
    }

    /**
     * Blocks of the cells within width and height (plus one) of Bob on each side, clamped to the
     * level, so a view clamped at the level's edges is still covered.
     */
    public Array<Block> getDrawableBlocks(int width, int height) {
        int x = (int) bob.getPosition().x, y = (int) bob.getPosition().y;
        drawableBlocks.clear();
        for (int col = Math.max(0, x - width - 1); col <= Math.min(level.getWidth() - 1, x + width + 1); col++) {
            for (int row = Math.max(0, y - height - 1); row <= Math.min(level.getHeight() - 1, y + height + 1); row++) {
                if (level.getBlocks()[col][row] != null) {
                    drawableBlocks.add(level.getBlocks()[col][row]);
                }
            }
        }
        return drawableBlocks;
    }

    public Array<Finish> getDrawableFinishs(int width, int height) {
        drawableFinishs.clear();
        for (Finish finish : level.getFinishs()) {
            if (Math.abs(finish.getPosition().x - bob.getPosition().x) <= width + 1
                    && Math.abs(finish.getPosition().y - bob.getPosition().y) <= height + 1) {
                drawableFinishs.add(finish);
            }
        }
        return drawableFinishs;
    }

    /**
     * Getters
     */
    public Bob getBob() {
        return bob;
    }
    public Ghost getGhost() {
        return ghost;
    }
    public Level getLevel() {
        return level;
    }
    public int getNumLevel() {
        return numLevel;
    }
    public Array<Rectangle> getCollisionRects() {
        return collisionRects;
    }
}
