// Stand-in for the game-server client's leaderboard entry (gdx-gameservices); see PlaytomicServicesHandler.
package net.spookygames.gdx.gameservices.leaderboard;

/**
 * One player's line on a board: rank is the 1-based place (0 when the player has no score) among
 * totalPlayers.
 */
public class LeaderboardEntry {

	private final String playerId;
	private final String playerName;
	private final long score;
	private final long rank;
	private final long totalPlayers;

	public LeaderboardEntry(String playerId, String playerName, long score, long rank, long totalPlayers) {
		this.playerId = playerId;
		this.playerName = playerName;
		this.score = score;
		this.rank = rank;
		this.totalPlayers = totalPlayers;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public long getScore() {
		return score;
	}

	public long getRank() {
		return rank;
	}

	public long getTotalPlayers() {
		return totalPlayers;
	}
}
