/*
 * Restores local progress from the online leaderboard service by requesting the player's score for
 * levels 1–40 and bonus levels 1001–1040. Each nonzero score is stored in preferences, the highest
 * reached level is updated, and that level's ghost is fetched and written to local storage. All
 * requests run through asynchronous callbacks, and registered listeners are notified only from
 * level 1040's response. Listeners and the connection handler are shared static state, and the
 * handler is copied when the class initializes.
 */
package com.torvitia.speedrun2.loaders;

import com.badlogic.gdx.Gdx;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.utils.CustomPreferences;

import java.util.ArrayList;
import java.util.List;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

public class Backup {

    /**
     * Listeners are never removed, so every later recovery() run notifies all of them again.
     */
    private static List<RecoveryListener> listeners = new ArrayList<RecoveryListener>();
    /**
     * Captured once at class initialization, so SpeedRun2Game.connectionHandler must already be
     * set and later reassignments are not seen.
     */
    private static PlaytomicServicesHandler myConnectionHandler = SpeedRun2Game.connectionHandler;

    /**
     * Issues all 80 requests without waiting, so responses can arrive in any order.
     */
    public static void recovery() {
        for (int i = 1; i <= 40; i++) {
            getLevelResources(i);
        }
        for (int i = 1001; i <= 1040; i++) {
            getLevelResources(i);
        }
    }

    private static void getLevelResources(final int levelNum) {
        // Numbers 1000 to 9999 are bonus levels, so 1001–1040 update the bonus progress key and
        // 1–40 the normal one.
        final boolean isBonusLevel = levelNum >= 1000 && levelNum < 10000;

        myConnectionHandler.getPlayerScore("level" + levelNum, new LeaderboardOptions(), new ServiceCallback<LeaderboardEntry>() {
            @Override
            public void onSuccess(LeaderboardEntry result, ServiceResponse response) {
                // A zero score is treated as not played: nothing is stored and no ghost is
                // fetched.
                if (result.getScore() != 0) {
                    // Scores arrive in hundredths, so 1234 is stored as 12.34f.
                    CustomPreferences.put("score" + levelNum, result.getScore() / 100.0f);
                    if (isBonusLevel) {
                        // Only raises the stored value, which keeps the highest level even when
                        // responses arrive out of order.
                        if (levelNum > CustomPreferences.get("level_achieved_bonus", 0, Integer.class)) {
                            CustomPreferences.put("level_achieved_bonus", levelNum);
                        }
                    } else if (levelNum > CustomPreferences.get("level_achieved", 0, Integer.class)) {
                        CustomPreferences.put("level_achieved", levelNum);
                    }
                    getPlayerGhost(levelNum);
                }
                // Completion is reported from level 1040's response alone, once its data is
                // stored; responses for other levels are not awaited.
                if (levelNum == 1040) {
                    completed(true);
                }
            }

            @Override
            public void onFailure(ServiceResponse response) {
                // A failed level is only logged and skipped, unless it is 1040.
                Gdx.app.error("gdx-EndDialogRenderer", "failure = " + response.getErrorMessage());
                if (levelNum == 1040) {
                    completed(false);
                }
            }
        });

    }

    private static void getPlayerGhost(final int levelNum) {
        myConnectionHandler.getGhost("level" + levelNum, myConnectionHandler.getPlayerId(), new ServiceCallback<Ghost>() {

            @Override
            public void onSuccess(Ghost ghost, ServiceResponse response) {
                // Writes ghost/user/ghostN.json, and false replaces any existing file.
                GhostLoaderJson.write(levelNum, ghost, "user/", false);
            }

            @Override
            public void onFailure(ServiceResponse response) {
                Gdx.app.error("gdx-GameScreen", "failure = " + response.getErrorMessage());
            }

        });
    }

    private static void completed(boolean success) {
        for (RecoveryListener listener : listeners) {
            listener.recoveryCompleted(success);
        }
    }


    /**
     * Adding the same listener twice makes it notified twice.
     */
    public static void addListener(RecoveryListener toAdd) {
        listeners.add(toAdd);
    }

}
