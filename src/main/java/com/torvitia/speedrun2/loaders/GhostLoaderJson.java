/*
 * Reads and writes recorded ghost runs as JSON. Both LoadGhost overloads parse JSON and pass it to
 * buildGhost, which copies the recorded float arrays into lists, maps state names to Bob.State,
 * and fills the Ghost fields. write serializes an object with libGDX Json to the same local path
 * pattern the file loader reads, ghost/<path>ghost<level>.json.
 */
package com.torvitia.speedrun2.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.models.Ghost;

import java.util.ArrayList;

public class GhostLoaderJson {

    private static final String GHOST_PREFIX = "ghost";

    /**
     * Level 5 with path "user/" reads ghost/user/ghost5.json. Any failure yields an empty Ghost
     * for that level, so this overload never returns null.
     */
    public static Ghost LoadGhost(int number_level, String path, boolean loadInternal) {
        Ghost ghost;
        try {
            JsonValue json;
            if (loadInternal) {
                json = new JsonReader().parse(Gdx.files.internal(GHOST_PREFIX + "/" + path + GHOST_PREFIX + number_level + ".json"));
            } else {
                json = new JsonReader().parse(Gdx.files.local(GHOST_PREFIX + "/" + path + GHOST_PREFIX + number_level + ".json"));
            }
            ghost = buildGhost(json, number_level);
        }
        catch (Exception e) {
            e.printStackTrace();
            ghost = new Ghost(number_level);
        }
        return ghost;
    }

    /**
     * Unlike the file overload, the level comes from the JSON's "level" field and failure returns
     * null.
     */
    public static Ghost LoadGhost(String data) {
        Ghost ghost;
        try {
            JsonValue json = new JsonReader().parse(data);
            int level = json.get("level").asInt();
            ghost = buildGhost(json, level);
        }
        catch (Exception e) {
            e.printStackTrace();
            ghost = null;
        }
        return ghost;
    }

    private static Ghost buildGhost(JsonValue json, int number_level) {
        Ghost ghost = new Ghost(number_level);

        float[] Time, X, Y, VeloY;
        float Size;
        int color;
        String playerid, playername;
        float totalTime;
        // A missing key makes get return null and the call throw, which both LoadGhost overloads
        // catch.
        Time = json.get("arrayTime").asFloatArray();
        X = json.get("arrayX").asFloatArray();
        Y = json.get("arrayY").asFloatArray();
        VeloY = json.get("arrayVeloY").asFloatArray();
        Size = json.get("SIZE").asFloat();
        color = json.get("color").asInt();
        playerid = json.get("playerId").asString();
        playername = json.get("playerName").asString();
        totalTime = json.get("totalTime").asFloat();

        ArrayList<Bob.State> states = new ArrayList<Bob.State>();
        ArrayList<Float> arrayTime = new ArrayList<Float>();
        ArrayList<Float> arrayX = new ArrayList<Float>();
        ArrayList<Float> arrayY = new ArrayList<Float>();
        ArrayList<Float> veloY = new ArrayList<Float>();

        // Each array is copied on its own, with no check that the lengths match.
        for (int i = 0; i < Time.length; i++) {
            arrayTime.add(Time[i]);
        }
        for (int i = 0; i < X.length; i++) {
            arrayX.add(X[i]);
        }
        for (int i = 0; i < Y.length; i++) {
            arrayY.add(Y[i]);
        }
        for (int i = 0; i < VeloY.length; i++) {
            veloY.add(VeloY[i]);
        }
        JsonValue statesJson = json.get("arrayState");
        for (JsonValue stateJson : statesJson.iterator()) {
            // A state name matching none of the four cases is skipped, so arrayState can end up
            // shorter than the other lists.
            switch (stateJson.toString()) {
                case "WALKING":
                    states.add(Bob.State.WALKING);
                    break;
                case "IDLE":
                    states.add(Bob.State.IDLE);
                    break;
                case "JUMPING":
                    states.add(Bob.State.JUMPING);
                    break;
                case "LANDING":
                    states.add(Bob.State.LANDING);
                    break;
            }
        }

        ghost.arrayTime = arrayTime;
        ghost.arrayX = arrayX;
        ghost.arrayY = arrayY;
        ghost.arrayVeloY = veloY;
        ghost.arrayState = states;
        ghost.SIZE = Size;
        ghost.color = color;
        ghost.playerId = playerid;
        ghost.playerName = playername;
        ghost.totalTime = totalTime;

        return ghost;
    }

    /**
     * NotOverwrite is passed as the append flag: true appends to an existing file and false
     * replaces it.
     */
    public static void write(int levelNum, Object data, String path, boolean NotOverwrite) {
        Json json = new Json();
        FileHandle file = Gdx.files.local(GHOST_PREFIX + "/" + path + GHOST_PREFIX + levelNum + ".json");
        file.writeString(json.prettyPrint(data), NotOverwrite);
    }

}
