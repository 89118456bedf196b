/*
 * Builds a Level from a tiled map in JSON form. First, the tilesets are scanned to map global tile
 * ids to image names for blocks, finishes and characters, and to find the spawn id. Then the first
 * layer's data is walked row by row and flipped vertically into the level grid. Levels above 10000
 * load from local storage and the rest from internal assets, while write saves to the local path.
 */
package com.torvitia.speedrun2.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.torvitia.speedrun2.models.Block;
import com.torvitia.speedrun2.models.Finish;
import com.torvitia.speedrun2.models.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LevelLoaderJson {

    private static final String LEVEL_PREFIX = "levels/level-";

    public static Level loadLevel(int number_level) {
        JsonValue json;
        // Exactly 10000 still loads from internal assets.
        if (number_level > 10000) {
            json = new JsonReader().parse(Gdx.files.local(LEVEL_PREFIX + number_level
                    + ".json"));
        } else {
            json = new JsonReader().parse(Gdx.files.internal(LEVEL_PREFIX + number_level
                    + ".json"));
        }

        return buildLevel(json);
    }

    private static Level buildLevel(JsonValue json) {
        Level level = new Level();

        // The layer data must hold at least width × height entries, or the index in the grid loop
        // goes out of bounds.
        level.setWidth(json.getInt("width"));
        level.setHeight(json.getInt("height"));

        // -1 matches no normal tile id, so without a "begin" tileset the spawn position is never
        // set.
        int span_pos = -1;
        int calcul;

        HashMap<Integer, String> blocks_tiles = new HashMap<Integer, String>();
        HashMap<Integer, String> pnjs_tiles = new HashMap<Integer, String>();
        HashMap<Integer, String> bulles_tiles = new HashMap<Integer, String>();
        HashMap<Integer, String> ends_tiles = new HashMap<Integer, String>();

        // These defaults apply only when there is no "blocks" tileset.
        float tileWidth = 64;
        float tileHeight = 64;

        // Bubble numbers continue across every character tile and start at 1.
        int numBulle = 1;

        JsonValue tilesets = json.get("tilesets");
        for (JsonValue tileset : tilesets.iterator()) {
            if (tileset.getString("name").equals("blocks")) {
                int firstgid = tileset.getInt("firstgid");

                tileWidth = tileset.getInt("tilewidth");
                tileHeight = tileset.getInt("tileheight");

                for (JsonValue tiles : tileset.get("tiles").iterator()) {
                    String imageName = tiles.getString("image");
                    // Drops the last four characters, such as ".png": "rock.png" becomes "rock".
                    // The key is the tile's local id plus firstgid, so tile "3" with firstgid 10
                    // becomes id 13.
                    imageName = imageName.substring(0, imageName.length() - 4);
                    blocks_tiles.put(Integer.valueOf(tiles.name) + firstgid,
                            imageName);
                }
            }
            if (tileset.getString("name").equals("begin")) {
                // Only the begin tileset's first id marks the spawn.
                span_pos = tileset.getInt("firstgid");
            }
            if(tileset.getString("name").equals("pnjs")) {
                int firstgid = tileset.getInt("firstgid");
                // Character tiles are optional, unlike the tiles of the other tilesets read here.
                if (tileset.get("tiles") != null) {
                    for (JsonValue tiles : tileset.get("tiles").iterator()) {
                        String imageName = tiles.getString("image");
                        imageName = imageName.substring(0, imageName.length() - 4);
                        calcul =Integer.valueOf(tiles.name);
                        pnjs_tiles.put(calcul + firstgid,imageName);

                        imageName = tiles.getString("bullechecked","bulle_checked.png");
                        imageName = imageName.substring(0, imageName.length() - 4);

                        // Bubble names are sequential, "b1", "b2" and so on.
                        imageName = "b" + numBulle;
                        numBulle++;
                        bulles_tiles.put(calcul + firstgid, imageName);
                    }
                }
            }
            if (tileset.getString("name").equals("end")) {
                int firstgid = tileset.getInt("firstgid");

                for (JsonValue tiles : tileset.get("tiles").iterator()) {
                    String imageName = tiles.getString("image");
                    imageName = imageName.substring(0, imageName.length() - 4);
                    ends_tiles.put(Integer.valueOf(tiles.name) + firstgid, imageName);
                }
            }
        }
        // getChild returns the first element of "layers", so only the first layer's data is read.
        int[] positions = json.getChild("layers").get("data").asIntArray();

        Block[][] blocks = new Block[level.getWidth()][level.getHeight()];

        for (int col = 0; col < level.getWidth(); col++) {
            for (int row = 0; row < level.getHeight(); row++) {
                blocks[col][row] = null;
            }
        }
        List<Finish> finishs = new ArrayList<Finish>();

        int compteur = 0;
        int number, iRow;

        // Map rows are stored top to bottom; the level grid is bottom to top
        for (int row = 0; row < level.getHeight(); row++) {
            for (int col = 0; col < level.getWidth(); col++) {
                number = positions[compteur];
                // With height 10, map row 0 becomes grid row 9.
                iRow = level.getHeight() - 1 - row;

                // The spawn id is checked first and block ids before finish ids, so an id found in
                // several maps takes the first matching role.
                if (number == span_pos) {
                    level.setSpanPosition(new Vector2(col, iRow));
                } else if (blocks_tiles.containsKey(number)) {
                    blocks[col][iRow] = new Block(new Vector2(col, iRow),
                            blocks_tiles.get(number), tileWidth, tileHeight);
                } else if (ends_tiles.containsKey(number)) {
                    finishs.add(new Finish(new Vector2(col, iRow),ends_tiles.get(number)));
                }
                // compteur equals row × width + col, the flat index into the layer data.
                compteur++;
            }
        }
        level.setBlocks(blocks);
        level.setFinishs(finishs);

        return level;
    }

    /**
     * Writes to the same local path that loadLevel reads for levels above 10000.
     */
    public static void write(int levelNum, Object data, boolean NotOverwrite) {
        Json json = new Json();
        FileHandle file = Gdx.files.local(LEVEL_PREFIX + levelNum + ".json");
        file.writeString(json.prettyPrint(data), NotOverwrite);
    }
}
