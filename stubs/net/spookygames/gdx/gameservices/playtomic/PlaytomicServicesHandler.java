// Stand-in for the Playtomic game-server client (gdx-gameservices, with ghosts and a level of the
// week): the server's state is kept in memory in this process and every callback answers at once.
package net.spookygames.gdx.gameservices.playtomic;

import com.badlogic.gdx.utils.Json;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.models.Ghost;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.level.LevelEntry;

/**
 * Boards are keyed by name and hold one line per player. "global_online" adds the points sent to
 * the player's total; every other board holds times and keeps the player's lowest one, with the
 * ghost sent along it.
 */
public class PlaytomicServicesHandler {

	private static final String POINTS_BOARD = "global_online";
	private static final long WEEK = 7 * 24 * 3600 * 1000L;
	/** Monday 1970-01-05 10:00 UTC, the first week's beginning */
	private static final long FIRST_MONDAY = (4 * 24 + 10) * 3600 * 1000L;
	private static final ServiceResponse OK = new ServiceResponse(null);

	/** One player's line: kept score and the ghost's JSON (null when none was sent) */
	private static class Line {
		String id, name, ghost;
		long score;
	}

	private final Map<String, Map<String, Line>> boards = new HashMap<String, Map<String, Line>>();
	private String playerId;
	private String playerName;
	private boolean loggedIn = false;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void login(ServiceCallback<Void> callback) {
		if (playerId == null) {
			callback.onFailure(new ServiceResponse("no player id set"));
			return;
		}
		loggedIn = true;
		callback.onSuccess(null, OK);
	}

	public void getPlayerScore(String board, LeaderboardOptions options, ServiceCallback<LeaderboardEntry> callback) {
		if (refused(callback))
			return;
		callback.onSuccess(playerEntry(board, options), OK);
	}

	public void getScores(String board, LeaderboardOptions options, ServiceCallback<Iterable<LeaderboardEntry>> callback) {
		if (refused(callback))
			return;
		List<Line> ranking = ranking(board, options);
		List<LeaderboardEntry> page = new ArrayList<LeaderboardEntry>();
		for (int i = (options.page - 1) * options.itemsPerPage; i < Math.min(ranking.size(), options.page * options.itemsPerPage); i++) {
			Line line = ranking.get(i);
			page.add(new LeaderboardEntry(line.id, line.name, line.score, i + 1, ranking.size()));
		}
		callback.onSuccess(page, OK);
	}

	/**
	 * The third argument (always null in the game) is not used.
	 */
	public void submitScore(String board, long score, String tag, ServiceCallback<Void> callback) {
		if (refused(callback))
			return;
		submit(board, score);
		callback.onSuccess(null, OK);
	}

	/**
	 * The ghost is kept, as libGDX Json writes it, when its score becomes the player's kept score.
	 */
	public void submitScoreAndGetRank(String board, long score, Ghost ghost, LeaderboardOptions options, ServiceCallback<LeaderboardEntry> callback) {
		if (refused(callback))
			return;
		Line line = submit(board, score);
		if (line.score == score)
			line.ghost = new Json().toJson(ghost);
		callback.onSuccess(playerEntry(board, options), OK);
	}

	public void getGhost(String board, String playerId, ServiceCallback<Ghost> callback) {
		if (refused(callback))
			return;
		answerGhost(lines(board).get(playerId), "no ghost of " + playerId + " on " + board, callback);
	}

	/**
	 * The ghost of another player whose kept score is nearest to the given one.
	 */
	public void getClosestGhost(String board, long score, ServiceCallback<Ghost> callback) {
		if (refused(callback))
			return;
		Line closest = null;
		for (Line line : lines(board).values()) {
			if (!line.id.equals(playerId) && line.ghost != null
					&& (closest == null || Math.abs(line.score - score) < Math.abs(closest.score - score)))
				closest = line;
		}
		answerGhost(closest, "no other player's ghost on " + board, callback);
	}

	/**
	 * The week runs from Monday 10:00 UTC to the next one; its number is 10000 plus the weeks since
	 * the first one. The map is the file week-map.json beside this class.
	 */
	public void getLevelOfTheWeek(ServiceCallback<LevelEntry> callback) {
		if (refused(callback))
			return;
		long week = Math.floorDiv(System.currentTimeMillis() - FIRST_MONDAY, WEEK);
		long begin = FIRST_MONDAY + week * WEEK;
		String data;
		try (InputStream in = PlaytomicServicesHandler.class.getResourceAsStream("week-map.json")) {
			data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			callback.onFailure(new ServiceResponse("can't read the week's map: " + e.getMessage()));
			return;
		}
		callback.onSuccess(new LevelEntry((int) (10000 + week), new Date(begin), new Date(begin + WEEK), data), OK);
	}

	private boolean refused(ServiceCallback<?> callback) {
		if (!loggedIn)
			callback.onFailure(new ServiceResponse("not logged in"));
		return !loggedIn;
	}

	private Map<String, Line> lines(String board) {
		if (!boards.containsKey(board))
			boards.put(board, new LinkedHashMap<String, Line>());
		return boards.get(board);
	}

	private Line submit(String board, long score) {
		Line line = lines(board).get(playerId);
		if (line == null) {
			line = new Line();
			line.id = playerId;
			line.score = score;
			lines(board).put(playerId, line);
		} else if (board.equals(POINTS_BOARD)) {
			line.score += score;
		} else if (score < line.score) {
			line.score = score;
		}
		line.name = playerName;
		return line;
	}

	/**
	 * Lowest score first, or highest first with Sort.Bottom; equal scores keep the order they came in.
	 */
	private List<Line> ranking(String board, LeaderboardOptions options) {
		List<Line> ranking = new ArrayList<Line>(lines(board).values());
		boolean descending = options.sort == LeaderboardOptions.Sort.Bottom;
		ranking.sort((a, b) -> descending ? Long.compare(b.score, a.score) : Long.compare(a.score, b.score));
		return ranking;
	}

	/**
	 * A player with no line gets rank 0 and score 0.
	 */
	private LeaderboardEntry playerEntry(String board, LeaderboardOptions options) {
		List<Line> ranking = ranking(board, options);
		for (int i = 0; i < ranking.size(); i++) {
			Line line = ranking.get(i);
			if (line.id.equals(playerId))
				return new LeaderboardEntry(line.id, line.name, line.score, i + 1, ranking.size());
		}
		return new LeaderboardEntry(playerId, playerName, 0, 0, ranking.size());
	}

	private void answerGhost(Line line, String missing, ServiceCallback<Ghost> callback) {
		Ghost ghost = line == null || line.ghost == null ? null : GhostLoaderJson.LoadGhost(line.ghost);
		if (ghost == null)
			callback.onFailure(new ServiceResponse(missing));
		else
			callback.onSuccess(ghost, OK);
	}
}
