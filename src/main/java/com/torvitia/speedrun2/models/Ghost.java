/*
 * Records a run as five parallel lists with one entry per add call, so index i across them is one
 * sample of time, x, y, vertical velocity and state. The constructor reads the bob size and color
 * from preferences and the player id and name from the shared connection handler, which must
 * already exist when a Ghost is built.
 */
package com.torvitia.speedrun2.models;

import com.badlogic.gdx.math.Vector2;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.utils.CustomPreferences;

import java.io.Serializable;
import java.util.ArrayList;

import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

/**
 * Records the State of a Bob during a run
 */
public class Ghost extends Bob implements Serializable {

    /**
     * Size of the bob
     */
    public float SIZE = 0.5f;

    /**
     * Id of the map
     */
    int level;

    /**
     * Recorded datas
     */
    public ArrayList<Float> arrayTime;
    public ArrayList<Float> arrayX;
    public ArrayList<Float> arrayY;
    public ArrayList<Float> arrayVeloY;
    public ArrayList<State> arrayState;

    /**
     * Total time of the run
     */
    public float totalTime;

    /**
     * Player infos
     */
    public int color;
    public String playerId;
    public String playerName;

    public Ghost(int level) {
        this.level = level;
        arrayTime = new ArrayList<Float>();
        arrayX = new ArrayList<Float>();
        arrayY = new ArrayList<Float>();
        arrayVeloY = new ArrayList<Float>();
        arrayState = new ArrayList<State>();

        // With the default bobSize of 5 this gives 0.2 + 5 / 2 / 10 = 0.45.
        SIZE = 0.2f + CustomPreferences.get("bobSize", 5, Integer.class) / 2f / 10f;
        color = CustomPreferences.get("bobColor", 0xff000077, Integer.class);

        // player infos
        PlaytomicServicesHandler myConnectionHandler = SpeedRun2Game.connectionHandler;
        playerId = myConnectionHandler.getPlayerId();
        playerName = myConnectionHandler.getPlayerName();
    }

    public void add(float time, Vector2 position, float veloY, State state) {
        arrayTime.add(time);
        arrayX.add(position.x);
        arrayY.add(position.y);
        arrayVeloY.add(veloY);
        arrayState.add(state);
    }

    /**
     * Empties all five lists together so they stay the same length; level, totalTime and the
     * player info are kept.
     */
    public void clear() {
        arrayTime.clear();
        arrayX.clear();
        arrayY.clear();
        arrayVeloY.clear();
        arrayState.clear();
    }

}
