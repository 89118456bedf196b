/*
 * Reads the saved campaign progress and unlocks, through the platform's Google services, each
 * world achievement whose threshold of ten levels per world has been reached.
 */
package com.torvitia.speedrun2.controllers;

import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.utils.CustomPreferences;

/**
 * Unlocks one achievement per campaign world completed
 */
public class AchievementController {

    public static final String ACHIEVEMENT_WORLD_1 = "achievement_world_1";
    public static final String ACHIEVEMENT_WORLD_2 = "achievement_world_2";
    public static final String ACHIEVEMENT_WORLD_3 = "achievement_world_3";
    public static final String ACHIEVEMENT_WORLD_4 = "achievement_world_4";

    /**
     * Keeps nothing from the game screen, since the check needs only the saved progress.
     */
    public AchievementController(GameScreen gameScreen) {
    }

    /**
     * Called after every finished run; unlocking again is harmless
     */
    public void checkAchievement() {
        // The highest campaign level reached, or 0 when nothing is saved; the checks are
        // independent, so a value of 25 unlocks worlds 1 and 2 only.
        int level_achieved = CustomPreferences.get("level_achieved", 0, Integer.class);
        if (level_achieved >= 10) SpeedRun2Game.googleServices.unlockAchievement(ACHIEVEMENT_WORLD_1);
        if (level_achieved >= 20) SpeedRun2Game.googleServices.unlockAchievement(ACHIEVEMENT_WORLD_2);
        if (level_achieved >= 30) SpeedRun2Game.googleServices.unlockAchievement(ACHIEVEMENT_WORLD_3);
        if (level_achieved >= 40) SpeedRun2Game.googleServices.unlockAchievement(ACHIEVEMENT_WORLD_4);
    }
}
