// Stand-in for Google Play services' GoogleApiClient: the signed-in player and what Games recorded.
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the player and records the unlocked achievement ids and the last score sent per leaderboard id.
 */
public class GoogleApiClient {

	public final Player player;
	public final Set<String> achievements = new LinkedHashSet<String>();
	public final Map<String, Long> scores = new HashMap<String, Long>();

	public GoogleApiClient(Player player) {
		this.player = player;
	}
}
