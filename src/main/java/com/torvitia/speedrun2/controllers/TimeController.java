/*
 * Counts a run's elapsed seconds until end is called, and holds the best time stored under "score"
 * plus the screen's level number. restart unfreezes the clock, sets it back to zero and reads the
 * best time again, so a best time saved during the run shows after the restart.
 */
package com.torvitia.speedrun2.controllers;

import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.utils.CustomPreferences;

/**
 * Clock of a run, and the level's best time in seconds (-1 when none is stored)
 */
public class TimeController {

    private GameScreen gameScreen;
    private float totalTime;
    private float bestScore;
    private boolean ended;

    public TimeController(SpeedRun2Game game, GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        restart();
    }

    public void update(float delta) {
        if (!ended) {
            totalTime += delta;
        }
    }

    public float getTotalTime() {
        return totalTime;
    }

    public int getMinutes() {
        // Whole minutes, truncated, so 125.7 seconds gives 2.
        return (int) (totalTime / 60);
    }

    public float getBestScore() {
        return bestScore;
    }

    public void setBestScore(float bestScore) {
        this.bestScore = bestScore;
    }

    public void setTotalTimeEqualToBestScore() {
        // Copies the best time into the running total, so the total is -1 when no best time is
        // stored.
        totalTime = bestScore;
    }

    public void end() {
        ended = true;
    }

    /**
     * Total back to 0, best read again from the preferences
     */
    public void restart() {
        totalTime = 0;
        ended = false;
        bestScore = CustomPreferences.get("score" + gameScreen.getLevel(), -1f, Float.class);
    }
}
