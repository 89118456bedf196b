// Stand-in for Google Play Games' Games API: achievements, leaderboards and players of the client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Unlocks and scores only land in the client's set and map; a lower score overwrites a higher one,
 * unlike Play Games, which keeps the best.
 */
public final class Games {

	public static final class Achievements {

		public static void unlock(GoogleApiClient client, String id) {
			client.achievements.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.scores.put(leaderboardId, score);
		}
	}

	public static final class Players {

		public static String getCurrentPlayerId(GoogleApiClient client) {
			return client.player.getPlayerId();
		}

		public static Player getCurrentPlayer(GoogleApiClient client) {
			return client.player;
		}
	}
}
