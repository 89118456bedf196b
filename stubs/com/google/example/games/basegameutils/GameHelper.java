// Stand-in for Google Play Games' GameHelper (basegameutils): a plain local sign-in.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

/**
 * Not signed in at first. A user sign-in signs in the local player, named after the system's user
 * (user.name), and tells the listener; signing out drops the client.
 */
public class GameHelper {

	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private GameHelperListener listener;
	private GoogleApiClient client;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public boolean isSignedIn() {
		return client != null;
	}

	public boolean isConnecting() {
		return false;
	}

	public void beginUserInitiatedSignIn() {
		String user = System.getProperty("user.name");
		client = new GoogleApiClient(new Player(user, user));
		listener.onSignInSucceeded();
	}

	/**
	 * Nothing to reconnect: the local client stays connected until sign-out.
	 */
	public void reconnectClient() {
	}

	public void signOut() {
		client = null;
	}

	/**
	 * The client of the signed-in player, null when signed out.
	 */
	public GoogleApiClient getApiClient() {
		return client;
	}

	/**
	 * Sign-in never fails here, so there is no error to give.
	 */
	public void getSignInError() {
	}
}
