package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.loaders.GhostLoaderJson;
import com.torvitia.speedrun2.models.Bob;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.OnlineScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.CustomPreferences;

import org.junit.Before;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.level.LevelEntry;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

/**
 * The online race: the week's map, its closest ghost, the weekly points, the week and
 * points boards, and the dialog for a player who is not logged in. Other players and earlier weeks
 * are made as another client and the game's own stored week would make them.
 */
public class OnlineTest extends DesktopGameTest {

	/** The current week as every client gets it */
	private static LevelEntry week;
	private static long weekLength;

	@Before
	public void freshServerAndProfile() throws Exception {
		if (week == null) {
			// A client of its own, that only asks for the week.
			PlaytomicServicesHandler client = new PlaytomicServicesHandler();
			client.setPlayerId("anyone");
			client.login(ok());
			AtomicReference<LevelEntry> answer = new AtomicReference<LevelEntry>();
			client.getLevelOfTheWeek(ok(answer::set));
			week = answer.get();
			weekLength = week.getDateEnd().getTime() - week.getDateBegin().getTime();
		}
		run(() -> {
			// An empty server, and this game's client not logged in yet, as at a new start.
			SpeedRun2Game.connectionHandler = new PlaytomicServicesHandler();
			SpeedRun2Game.googleServices = services;
			for (String key : new String[] { "numLevelWeek", "dateBeginLevelWeek", "dateEndLevelWeek",
					"level_achieved_online", "numLevelWeekPaid", "score" + n(0), "score" + n(-1), "score" + n(-2) }) {
				CustomPreferences.put(key, "");
			}
			CustomPreferences.put("onlineFirstTime", false);
			Gdx.files.local("levels").deleteDirectory();
			Gdx.files.local("ghost/user").deleteDirectory();
			ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
		});
	}

	@Test
	public void firstVisitWelcomesThenPlayRacesTheWeeksMapAgainstAnotherPlayer() throws Exception {
		run(() -> CustomPreferences.put("onlineFirstTime", true));
		asPlayer("rival", h -> race(h, n(0), 1000));
		openOnline();
		click(shown("Welcome!"), "GO");
		gone("Welcome!");
		// The week's map is stored with its week: from a Monday 10:00 GMT to the next one, now within.
		assertTrue(Gdx.files.local("levels/level-" + n(0) + ".json").exists());
		assertTrue(n(0) > 10000);
		assertEquals(n(0), (int) CustomPreferences.get("numLevelWeek", 0, Integer.class));
		long weekEnd = CustomPreferences.get("dateEndLevelWeek", 0L, Long.class);
		assertEquals(7 * 24 * 3600 * 1000L, weekEnd - CustomPreferences.get("dateBeginLevelWeek", 0L, Long.class));
		assertTrue(weekEnd > System.currentTimeMillis() && weekEnd - 7 * 24 * 3600 * 1000L <= System.currentTimeMillis());
		ZonedDateTime monday = Instant.ofEpochMilli(weekEnd).atZone(ZoneOffset.UTC);
		assertEquals(DayOfWeek.MONDAY, monday.getDayOfWeek());
		assertEquals(LocalTime.of(10, 0), monday.toLocalTime());
		look("online-week-board");

		click(stage(), "PLAY");
		waitFor(() -> screen() instanceof GameScreen, 10);
		GameScreen race = (GameScreen) screen();
		assertEquals(n(0), race.getLevel());
		assertEquals("rival", ((Ghost) field(race, "weekGhost")).playerId);
		Stage versus = field(field(race, "loadingRenderer"), "stage");
		assertNotNull(find(versus, "rival"));
		look("online-versus");

		click((Actor) field(field(field(race, "loadingRenderer"), "loadingDialog"), "tb"));
		key(Input.Keys.RIGHT, true);
		long until = System.currentTimeMillis() + 20000;
		while (race.gameState != GameScreen.GameState.END) {
			assertTrue("the run did not finish", System.currentTimeMillis() < until);
			key(Input.Keys.UP, true);
			frames(5);
			key(Input.Keys.UP, false);
			frames(5);
		}
		key(Input.Keys.RIGHT, false);
		Dialog end = field(field(race, "endDialogRenderer"), "dialog");
		waitFor(() -> end.getButtonTable().isVisible(), 10);
		look("online-end");
		click(end.getStage(), "menu");
		waitFor(() -> screen() instanceof OnlineScreen, 10);
		assertEquals("[#fdb800]1[#ffffff]/2", text(field(screen(), "scoreWorld")));
		assertNotNull(find(stage(), "DesktopPlayer"));
		assertNull(find(stage(), "Welcome!"));
		look("online-after-run");
	}

	@Test
	public void playRacesTheClosestOtherPlayersGhostElseTheOwnGhost() throws Exception {
		// No one else on the board: the player's own ghost from the earlier run (12.34 s).
		run(() -> {
			Ghost own = new Ghost(n(0));
			own.playerId = "DesktopPlayer";
			own.playerName = "DesktopPlayer";
			own.totalTime = 12.34f;
			GhostLoaderJson.write(n(0), own, "user/", false);
			CustomPreferences.put("score" + n(0), 12.34f);
		});
		openOnline();
		assertEquals(12.34f, play().totalTime, 0);

		// Others at 10 s and 30 s: the one nearest the player's best.
		asPlayer("fast", h -> race(h, n(0), 1000));
		asPlayer("slow", h -> race(h, n(0), 3000));
		run(() -> CustomPreferences.put("score" + n(0), 28f));
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.ONLINE));
		assertEquals("slow", play().playerId);

		// Without a best time of the player's own, the fastest.
		run(() -> CustomPreferences.put("score" + n(0), ""));
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.ONLINE));
		assertEquals("fast", play().playerId);
	}

	@Test
	public void playAfterTheWeekEndedFetchesTheNewMapFirst() throws Exception {
		asPlayer("rival", h -> race(h, n(0), 1000));
		openOnline();
		// The screen was opened before Monday 10:00 GMT: it still holds last week, whose map is gone.
		storeWeek(n(-1), -1);
		run(() -> Gdx.files.local("levels").deleteDirectory());
		assertEquals("rival", play().playerId);
		assertEquals(n(0), ((GameScreen) screen()).getLevel());
		assertEquals(n(0), (int) CustomPreferences.get("numLevelWeek", 0, Integer.class));
		assertTrue(Gdx.files.local("levels/level-" + n(0) + ".json").exists());
	}

	@Test
	public void anEndedWeekAwardsItsPointsOnceAndThenLoadsTheNewMap() throws Exception {
		// Last week: the player was second of four (15 s) and had 5 points from earlier weeks.
		asPlayer("a", h -> race(h, n(-1), 1000));
		asPlayer("b", h -> race(h, n(-1), 2000));
		asPlayer("c", h -> race(h, n(-1), 4000));
		asPlayer("b", h -> h.submitScore("global_online", 9, null, ok()));
		asPlayer("DesktopPlayer", h -> h.submitScore("global_online", 5, null, ok()));
		asPlayer("rival", h -> race(h, n(0), 1000));
		storeWeek(n(-1), -1);
		run(() -> CustomPreferences.put("score" + n(-1), 15f));

		openOnline();
		Actor message = find(shown("Congratulation!"), "Congratulation!");
		String text = text(message);
		assertTrue(text, text.contains("You finished 2.\nYou earn 2.\nYou have now 7 points."));
		// The week board lists the new week, not the one that ended.
		assertEquals(List.of("1", "rival", "10.00"), rowTexts(field(screen(), "scoreDialog")));
		assertEquals(1, (int) CustomPreferences.get("level_achieved_online", 0, Integer.class));
		assertEquals(n(0), (int) CustomPreferences.get("numLevelWeek", 0, Integer.class));
		assertTrue(Gdx.files.local("levels/level-" + n(0) + ".json").exists());
		look("online-points");
		click(stage(), "OK");
		gone("Congratulation!");

		// The next visit, once the player has raced the new map, awards nothing.
		run(() -> CustomPreferences.put("score" + n(0), 20f));
		click(stage(), "back");
		waitFor(() -> screen() instanceof MainMenuScreen, 10);
		openOnline();
		assertNull(find(stage(), "Congratulation!"));
		click(stage(), "Leaderboard");
		Object lead = field(screen(), "leadDialog");
		assertNotNull(find(stage(), "[#fdb800]2[#ffffff]/2"));
		assertEquals("9", rowTexts(lead).get(2));
		assertEquals("7", rowTexts(lead).get(5));
		assertEquals(1, (int) CustomPreferences.get("level_achieved_online", 0, Integer.class));

		// A week ended that the player never raced gives no points.
		storeWeek(n(-2), -2);
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.ONLINE));
		frames(5);
		assertNull(find(stage(), "Congratulation!"));
		assertEquals(1, (int) CustomPreferences.get("level_achieved_online", 0, Integer.class));
		assertEquals(n(0), (int) CustomPreferences.get("numLevelWeek", 0, Integer.class));
	}

	@Test
	public void anEndedWeekIsNotAwardedAgainWhenTheNewMapFailedToCome() throws Exception {
		boolean[] offline = { true };
		run(() -> SpeedRun2Game.connectionHandler = new PlaytomicServicesHandler() {
			@Override
			public void getLevelOfTheWeek(ServiceCallback<LevelEntry> callback) {
				if (offline[0]) {
					callback.onFailure(new ServiceResponse("offline"));
				} else {
					super.getLevelOfTheWeek(callback);
				}
			}
		});
		asPlayer("a", h -> race(h, n(-1), 1000));
		storeWeek(n(-1), -1);
		run(() -> CustomPreferences.put("score" + n(-1), 15f));
		openOnline();
		shown("Congratulation!");
		shown("No internet");
		assertEquals(1, (int) CustomPreferences.get("level_achieved_online", 0, Integer.class));

		offline[0] = false;
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.ONLINE));
		frames(5);
		assertNull(find(stage(), "Congratulation!"));
		assertEquals(1, (int) CustomPreferences.get("level_achieved_online", 0, Integer.class));
		assertEquals(n(0), (int) CustomPreferences.get("numLevelWeek", 0, Integer.class));
	}

	@Test
	public void weekAndPointsBoardsLoadTheirNextPageAtTheBottom() throws Exception {
		SlowServer server = new SlowServer();
		run(() -> SpeedRun2Game.connectionHandler = server);
		for (int i = 1; i <= 25; i++) {
			final int place = i;
			asPlayer("p" + i, h -> {
				h.submitScore("level" + n(0), place == 25 ? 7250 : place * 100, null, ok());
				h.submitScore("global_online", 100 - place, null, ok());
			});
		}
		openOnline();
		Object board = field(screen(), "scoreDialog");
		assertEquals(20, rows(board));
		assertNotNull(find(stage(), "Loading ..."));
		// A reload while the next page is still on its way shows the first page alone.
		server.hold = true;
		scrollToBottom(board);
		click(button(stage(), "reload"));
		server.answer();
		assertEquals(20, rows(board));
		scrollToBottom(board);
		assertEquals(25, rows(board));
		assertEquals("1:12.50", rowTexts(board).get(24 * 3 + 2));
		look("online-week-board-page2");
		scrollToBottom(board);
		assertEquals(25, rows(board));

		click(stage(), "Leaderboard");
		Object lead = field(screen(), "leadDialog");
		assertEquals(20, rows(lead));
		assertEquals("99", rowTexts(lead).get(2));
		scrollToBottom(lead);
		assertEquals(25, rows(lead));
		assertEquals("p25", rowTexts(lead).get(24 * 3 + 1));
		look("online-points-board-page2");
	}

	@Test
	public void notLoggedInOffersToConnect() throws Exception {
		TestServices signedOut = new TestServices() {
			@Override
			public boolean isSignedIn() {
				return false;
			}
		};
		run(() -> {
			SpeedRun2Game.googleServices = signedOut;
			CustomPreferences.put("playerid", "");
			CustomPreferences.put("playername", "");
		});
		openOnline();
		shown("You need to log in");
		assertNull(find(stage(), "PLAY"));
		look("online-not-logged-in");
		click(stage(), "Connect");
		assertTrue(signedOut.calls.contains("signIn"));
		waitFor(() -> screen() instanceof MainMenuScreen, 10);
	}

	/** Lets the fades end, then takes a screenshot */
	private static void look(String name) throws Exception {
		frames(30);
		screenshot(name);
	}

	/** The week this many weeks from the current one */
	private static int n(int weeks) {
		return week.getLevel() + weeks;
	}

	/** Stores, as the game does after a download, a week this many weeks from the current one */
	private static void storeWeek(int level, int weeks) throws Exception {
		run(() -> {
			CustomPreferences.put("numLevelWeek", level);
			CustomPreferences.put("dateBeginLevelWeek", week.getDateBegin().getTime() + weeks * weekLength);
			CustomPreferences.put("dateEndLevelWeek", week.getDateEnd().getTime() + weeks * weekLength);
		});
	}

	/**
	 * Does what another player's client would: that player logs in and acts, then the handler is
	 * given back to this game's player.
	 */
	private static void asPlayer(String id, Consumer<PlaytomicServicesHandler> act) throws Exception {
		run(() -> {
			PlaytomicServicesHandler h = SpeedRun2Game.connectionHandler;
			String ownId = h.getPlayerId(), ownName = h.getPlayerName();
			h.setPlayerId(id);
			h.setPlayerName(id);
			h.login(ok());
			act.accept(h);
			h.setPlayerId(ownId);
			h.setPlayerName(ownName);
		});
	}

	/** Sends a run of the given time on a week's board with its ghost, as the game does */
	private static void race(PlaytomicServicesHandler h, int level, long hundredths) {
		Ghost ghost = new Ghost(level);
		ghost.add(0, new Vector2(1, 1), 0, Bob.State.IDLE);
		ghost.add(hundredths / 100f, new Vector2(18, 1), 0, Bob.State.WALKING);
		ghost.totalTime = hundredths / 100f;
		h.submitScoreAndGetRank("level" + level, hundredths, ghost, new LeaderboardOptions(), ok());
	}

	/** Clicks "online" on the main menu, once the menu takes clicks */
	private static void openOnline() throws Exception {
		Stage menu = stage();
		waitFor(() -> Gdx.input.getInputProcessor() == menu, 10);
		click(menu, "online");
		waitFor(() -> screen() instanceof OnlineScreen, 10);
	}

	/** Clicks PLAY and returns the ghost the week's race is run against */
	private static Ghost play() throws Exception {
		click(stage(), "PLAY");
		waitFor(() -> screen() instanceof GameScreen, 10);
		return field(screen(), "weekGhost");
	}

	/** Waits for the text to show on the current screen */
	private static Stage shown(String text) throws Exception {
		long until = System.currentTimeMillis() + 10000;
		while (find(stage(), text) == null) {
			assertTrue("no " + text, System.currentTimeMillis() < until);
			Thread.sleep(10);
		}
		return stage();
	}

	/** Waits for the text (a closing dialog's) to leave the current screen */
	private static void gone(String text) throws Exception {
		long until = System.currentTimeMillis() + 10000;
		while (find(stage(), text) != null) {
			assertTrue(text + " stays", System.currentTimeMillis() < until);
			Thread.sleep(10);
		}
	}

	private static String text(Actor label) throws Exception {
		return onGl(() -> ((Label) label).getText().toString());
	}

	/** The player rows a board dialog lists */
	private static int rows(Object board) throws Exception {
		Table list = field(board, "scrollTable");
		return onGl(() -> {
			int rows = 0;
			for (Actor page : list.getChildren()) {
				if (page instanceof Table) {
					rows += ((Table) page).getChildren().size;
				}
			}
			return rows;
		});
	}

	/** The texts of a board's row labels, row after row (rank, name, score) */
	private static List<String> rowTexts(Object board) throws Exception {
		Table list = field(board, "scrollTable");
		return onGl(() -> {
			List<String> texts = new ArrayList<String>();
			for (Actor page : list.getChildren()) {
				if (page instanceof Table) {
					for (Actor row : ((Table) page).getChildren()) {
						for (Actor cell : ((Table) row).getChildren()) {
							if (cell instanceof Label) {
								texts.add(((Label) cell).getText().toString());
							}
						}
					}
				}
			}
			return texts;
		});
	}
}
