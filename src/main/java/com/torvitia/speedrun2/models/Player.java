/*
 * Holds a player's id and name, while the static logIn sets up the online identity. It prefers the
 * signed-in platform account, copying its id and name into the connection handler and saving them
 * to preferences. Otherwise it restores a previously saved pair. Either way it then calls login on
 * the handler, even when nothing was found, and the callback only logs the outcome.
 */
package com.torvitia.speedrun2.models;

import com.badlogic.gdx.Gdx;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.utils.CustomPreferences;
import com.torvitia.speedrun2.utils.IGoogleServices;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

/**
 * Hold basic infos about the player
 */
public class Player {

    /* Player Parameters */
    private String id;
    private String name;

    public Player(String id, String name){
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }

    /**
     * Basic login system with SharedPreferences
     */
    public static void logIn() {
        final PlaytomicServicesHandler myConnectionHandler = SpeedRun2Game.connectionHandler;
        IGoogleServices googleServices = SpeedRun2Game.googleServices;
        // If already connected
        if (googleServices.isSignedIn()) {
            Player player = googleServices.getPlayer();
            myConnectionHandler.setPlayerId(player.getId());
            myConnectionHandler.setPlayerName(player.getName());
            // Saving here lets a later logIn without a signed-in account restore this same
            // identity.
            CustomPreferences.put("playerid", player.getId());
            CustomPreferences.put("playername", player.getName());
        }
        // Else, load old preferences
        else {
            String playerid = CustomPreferences.get("playerid", null, String.class);
            String playername = CustomPreferences.get("playername", null,String.class);
            // Both values must be present; if either is missing, the handler keeps whatever id and
            // name it already had before login is called.
            if (playerid != null && playername != null) {
                myConnectionHandler.setPlayerId(playerid);
                myConnectionHandler.setPlayerName(playername);
            }
        }

        // Try to log with the configured PlayerId
        myConnectionHandler.login(new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, ServiceResponse response) {
                Gdx.app.log("gdx-gameservices", "Welcome back! [" + myConnectionHandler.getPlayerId() + "] " + myConnectionHandler.getPlayerName());
            }
            @Override
            public void onFailure(ServiceResponse response) {
                Gdx.app.error("gdx-gameservices", "Unable to login: " + response.getErrorMessage());
            }
        });
    }


}
