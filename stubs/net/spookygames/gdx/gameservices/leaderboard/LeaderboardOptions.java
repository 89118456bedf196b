// Stand-in for the game-server client's leaderboard options (gdx-gameservices); see PlaytomicServicesHandler.
package net.spookygames.gdx.gameservices.leaderboard;

/**
 * Paging (page counts from 1) and order: Top ranks the lowest score first, Bottom the highest.
 */
public class LeaderboardOptions {

	public enum Sort {
		Top, Bottom
	}

	public int itemsPerPage = 20;
	public int page = 1;
	public Sort sort = Sort.Top;
}
