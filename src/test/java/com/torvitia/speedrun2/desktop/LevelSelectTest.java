/*
 * Drives the campaign and bonus level-select screens inside the running desktop game. Tests seed
 * preferences through run(), show a screen through ScreenManager or a menu button, wait for it,
 * then click, drag or open the leaderboard. Widgets are read from the screens' private fields by
 * name. The open and waitForScreen helpers fix the usual order: show the screen, wait for its
 * type, wait for input, then draw three frames. Leaderboard tests post rivals to the test server
 * before opening the dialog, then read back what the game submitted.
 */
package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.screens.BobSettingsScreen;
import com.torvitia.speedrun2.screens.BonusLevelSelectScreen;
import com.torvitia.speedrun2.screens.GameScreen;
import com.torvitia.speedrun2.screens.LevelSelectScreen;
import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.CustomPreferences;
import com.torvitia.speedrun2.views.LoadingRenderer;

import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/**
 * The campaign and bonus level selects (worlds, pages, locks, medals, the way to
 * a level) and their global leaderboard dialogs.
 */
public class LevelSelectTest extends DesktopGameTest {

	/**
	 * A fresh profile and a fresh, logged-out game server for each test.
	 */
	@Before
	public void fresh() throws Exception {
		freshStart();
	}

	@Test
	public void campaignSelectStartsTheChosenLevel() throws Exception {
		run(() -> {
			// Progress 1 opens levels 1 and 2. A best time of 3.0 lies between the author 2.9 and
			// gold 3.2 limits used further down, which is why level 1 must show the gold ("or")
			// medal.
			CustomPreferences.put("level_achieved", 1);
			CustomPreferences.put("score1", 3.0f);
		});
		go("campaign", LevelSelectScreen.class);
		frames(3);
		// tab_button holds the level buttons in level order: 40 of them, ten per world over four
		// worlds.
		List<TextButton> levels = field(screen(), "tab_button");
		assertEquals(40, levels.size());
		for (int i = 0; i < 40; i++) {
			assertEquals("" + (i + 1), levels.get(i).getText().toString());
		}
		for (int w = 1; w <= 4; w++) {
			assertNotNull(find(stage(), "World " + w));
		}
		assertSame(medal("or"), medalOf(levels.get(0)));
		screenshot("level-select");

		// Level 3 is past progress plus one, so clicking it must push no screen. The count of
		// shown screens stays the same after 20 frames.
		int before = shown.size();
		click(levels.get(2));
		frames(20);
		assertEquals(before, shown.size());

		// Index 1 is level 2, the highest open level, so the game screen that follows must report
		// level 2.
		click(levels.get(1));
		waitFor(() -> screen() instanceof GameScreen, 5);
		assertEquals(2, ((GameScreen) screen()).getLevel());
	}

	@Test
	public void arrowsAndDragsSnapToWholeWorldsAndThePageIsKept() throws Exception {
		// Each arrow click moves exactly one world page, up to world 4 and back to 3.
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		assertWorldShown(1);
		TextButton right = field(screen(), "buttonRight"), left = field(screen(), "buttonLeft");
		for (int w = 2; w <= 4; w++) {
			click(right);
			assertWorldShown(w);
		}
		click(left);
		assertWorldShown(3);

		// Let go short of the half-way mark, and the page comes back; past it, the next one shows.
		drag(find(stage(), "World 3"), 300, 0);
		assertWorldShown(3);
		drag(find(stage(), "World 3"), 700, 0);
		assertWorldShown(2);

		// Leaving for the menu and coming back must land on world 2 again. The page position
		// outlives the screen.
		click(field(screen(), "buttonBack"));
		waitForScreen(MainMenuScreen.class);
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		assertWorldShown(2);
	}

	@Test
	public void levelsPastProgressPlusOneAreLocked() throws Exception {
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		// A fresh profile opens only level 1. Progress 39 opens all 40, so the rule is progress
		// plus one.
		assertOpenUpTo(1);
		run(() -> CustomPreferences.put("level_achieved", 39));
		// The screen is shown again after the change so the new progress is read.
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		assertOpenUpTo(40);
	}

	@Test
	public void medalUnderEachFinishedLevelByItsBestTime() throws Exception {
		// medailles.json: author 2.9, gold 3.2, silver 4, bronze 5 for every level
		float[] best = {2.9f, 3.2f, 4f, 5f, 5.01f};
		// Each time sits on a limit or just past one. 2.9 earns author, 3.2 gold, 4 silver and 5
		// bronze, while 5.01 earns none, so a time equal to a limit gets the better medal.
		run(() -> {
			CustomPreferences.put("level_achieved", 6);
			for (int i = 0; i < best.length; i++) {
				CustomPreferences.put("score" + (i + 1), best[i]);
			}
		});
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		List<TextButton> levels = field(screen(), "tab_button");
		String[] medals = {"author", "or", "argent", "bronze", "none"};
		for (int i = 0; i < medals.length; i++) {
			assertSame("level " + (i + 1), medal(medals[i]), medalOf(levels.get(i)));
		}
		// Level 6 is open (progress 6) but has no score, so its button has no Image child at all.
		// Level 5, by contrast, draws the "none" region.
		assertNull(medalOf(levels.get(5)));
	}

	@Test
	public void physicsComesBackAndBackGoesToTheMenu() throws Exception {
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		// buttonsetting opens the physics settings, whose back button returns here rather than to
		// the menu.
		click(field(screen(), "buttonsetting"));
		waitForScreen(BobSettingsScreen.class);
		go("back", LevelSelectScreen.class);
		click(field(screen(), "buttonBack"));
		waitForScreen(MainMenuScreen.class);
	}

	@Test
	public void bonusSelectStartsLevel1000PlusN() throws Exception {
		// Bonus levels need premium. Without it, the menu's bonus button opens billing instead.
		services.premium = true;
		// Bonus progress is stored as 1000 plus the level, so 1002 opens bonus levels 1 to 3.
		run(() -> CustomPreferences.put("level_achieved_bonus", 1002));
		menu();
		go("bonus", BonusLevelSelectScreen.class);
		frames(3);
		List<TextButton> levels = field(screen(), "tab_button");
		assertEquals(40, levels.size());
		for (int i = 0; i < 40; i++) {
			assertEquals("" + (i + 1), levels.get(i).getText().toString());
		}
		assertNotNull(find(stage(), "World bonus 4"));
		assertOpenUpTo(3);
		screenshot("bonus-level-select");

		click(levels.get(2));
		waitFor(() -> screen() instanceof GameScreen, 5);
		// Bonus level 3 starts game level 1003. The loading screen labels it with its bonus
		// number.
		assertEquals(1003, ((GameScreen) screen()).getLevel());
		LoadingRenderer loading = field(screen(), "loadingRenderer");
		assertNotNull(find(loading.stage, "level bonus 3"));
	}

	@Test
	public void bonusProgressIsRepairedFromStoredScores() throws Exception {
		run(() -> {
			CustomPreferences.put("score1002", 10f);
			CustomPreferences.put("score1005", 10f);
		});
		open(ScreenEnum.BONUS_LEVEL_SELECT, BonusLevelSelectScreen.class);
		// No bonus progress was stored, yet opening the screen sets it to the highest bonus level
		// with a stored score, 1005, which opens six levels.
		assertEquals(1005, (int) onGl(() -> CustomPreferences.get("level_achieved_bonus", 0, Integer.class)));
		assertOpenUpTo(6);

		// a progress beyond the stored scores stays
		run(() -> CustomPreferences.put("level_achieved_bonus", 1010));
		open(ScreenEnum.BONUS_LEVEL_SELECT, BonusLevelSelectScreen.class);
		// 1010 is above the best stored score, 1005, so it is kept and opens 11 levels.
		assertEquals(1010, (int) onGl(() -> CustomPreferences.get("level_achieved_bonus", 0, Integer.class)));
		assertOpenUpTo(11);
	}

	@Test
	public void campaignLeaderboardSubmitsTheTotalThenShowsRankAndPages() throws Exception {
		run(Player::logIn);
		// 15 players ahead of the player's total, 10 behind: rank 16 of 26, on pages of 20
		for (int i = 0; i < 25; i++) {
			// Scores are hundredths of a second, and lower ranks higher. p0 posts 1000000 and p14
			// posts 1140000, both under the player's 1143050, while p15 posts 1150000, above it.
			postScore("global", "p" + i, 1000000 + i * 10000, null);
		}
		run(() -> {
			CustomPreferences.put("score1", 10f);
			CustomPreferences.put("score2", 20.5f);
		});
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		click(field(screen(), "buttonLead"));
		frames(30);

		// 10 + 20.5 + 38 unfinished levels × 300 s, in hundredths
		assertEquals(1143050, lineOf(onBoard("global"), "DesktopPlayer").getScore());
		// Rank and count are split by colour markup. 190:30.50 is 1143050 hundredths (11430.5 s)
		// as minutes, seconds and hundredths.
		assertNotNull(find(stage(), " 16[#ffffff]/26"));
		assertNotNull(find(stage(), "190:30.50"));
		// The first page of 20 holds p0 to p14, the player, and p15 to p18, so p19 waits for the
		// next page.
		assertNotNull(find(stage(), "p18"));
		assertNull(find(stage(), "p19"));
		screenshot("global-leaderboard");

		Object dialog = field(screen(), "scoreDialog");
		// Scrolling to the bottom fetches the next page. Seeing p24 and allDisplayed set to true
		// shows the last lines have arrived.
		scrollToBottom(dialog);
		assertNotNull(find(stage(), "p24"));
		assertTrue(field(dialog, "allDisplayed"));
	}

	@Test
	public void bonusLeaderboardSubmitsTheBonusTotal() throws Exception {
		run(Player::logIn);
		run(() -> {
			CustomPreferences.put("score1001", 12.5f);
			CustomPreferences.put("score1", 10f);
		});
		open(ScreenEnum.BONUS_LEVEL_SELECT, BonusLevelSelectScreen.class);
		click(field(screen(), "buttonLead"));
		frames(30);

		// 12.5 + 39 unfinished bonus levels × 300 s, in hundredths; campaign times don't count
		List<LeaderboardEntry> board = onBoard("global_bonus");
		// Only the player is on the bonus board, so the rank is 1 of 1. 1171250 hundredths is
		// 11712.5 s, shown as 195:12.50.
		assertEquals(1, board.size());
		assertEquals(1171250, lineOf(board, "DesktopPlayer").getScore());
		assertNotNull(find(stage(), " 1[#ffffff]/1"));
		assertNotNull(find(stage(), "195:12.50"));
	}

	@Test
	public void reloadWhileTheNextPageIsOnItsWayShowsTheFirstPageAlone() throws Exception {
		// One slow server answers both boards, so the same helper runs on the campaign screen and
		// then on the bonus screen.
		SlowServer server = slowServerListing("global", "global_bonus");
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		reloadWhileTheNextPageIsOnItsWay(server);
		open(ScreenEnum.BONUS_LEVEL_SELECT, BonusLevelSelectScreen.class);
		reloadWhileTheNextPageIsOnItsWay(server);
	}

	/**
	 * Opens the leaderboard (p0 to p19 on the first page), asks for the next page, reloads before
	 * it comes, then lets both answers come.
	 */
	private static void reloadWhileTheNextPageIsOnItsWay(SlowServer server) throws Exception {
		click(field(screen(), "buttonLead"));
		frames(30);
		// While hold is set, the server keeps its answers, so the page request started by the
		// scroll is still pending when reload is clicked.
		server.hold = true;
		scrollToBottom(field(screen(), "scoreDialog"));
		click(button(stage(), "reload"));
		// Both held answers are released. The late next-page answer must not be added after the
		// reload, so p20 stays absent.
		server.answer();
		assertNotNull(find(stage(), "p19"));
		assertNull(find(stage(), "p20"));
	}

	@Test
	public void leaderboardsLoggedOutSayHowAndSubmitNothing() throws Exception {
		open(ScreenEnum.LEVEL_SELECT, LevelSelectScreen.class);
		click(field(screen(), "buttonLead"));
		assertNotNull(find(stage(), "You need to be connect to google play games"));
		open(ScreenEnum.BONUS_LEVEL_SELECT, BonusLevelSelectScreen.class);
		click(field(screen(), "buttonLead"));
		assertNotNull(find(stage(), "You need to be connect to google play games"));
		screenshot("leaderboard-logged-out");

		// Logging in only after the clicks lets the empty boards show that nothing was submitted
		// while logged out.
		run(Player::logIn);
		assertTrue(onBoard("global").isEmpty());
		assertTrue(onBoard("global_bonus").isEmpty());
	}

	/**
	 * Shows the screen and waits until it takes input and has drawn a frame.
	 */
	private static void open(ScreenEnum which, Class<?> type) throws Exception {
		run(() -> ScreenManager.getInstance().showScreen(which));
		waitForScreen(type);
	}

	private static void waitForScreen(Class<?> type) throws Exception {
		// Waiting for input as well as the screen type means clicks made right after are not lost,
		// and three frames let the layout settle.
		waitFor(() -> type.isInstance(screen()), 5);
		waitForInput();
		frames(3);
	}

	/**
	 * The pane rests on the world's page, the world's ten levels lie between the arrows and the
	 * arrows show where there is a page to go to.
	 */
	private static void assertWorldShown(int world) throws Exception {
		ScrollPane scroll = field(screen(), "scroll");
		// The pane must be at rest before its offset is read, so any snap left from a click or
		// drag has finished.
		waitFor(() -> !scroll.isPanning() && !scroll.isFlinging() && scroll.getVisualScrollX() == scroll.getScrollX(), 5);
		// Each world page is 950 wide, so world 3 rests at scroll x 1900.
		assertEquals(950f * (world - 1), scroll.getScrollX(), 0);
		TextButton right = field(screen(), "buttonRight"), left = field(screen(), "buttonLeft");
		assertEquals(world > 1, left.isVisible());
		assertEquals(world < 4, right.isVisible());
		List<TextButton> levels = field(screen(), "tab_button");
		// World w holds buttons 10(w-1) to 10w-1. Each must lie wholly between the left and right
		// arrow buttons.
		for (TextButton level : levels.subList(10 * (world - 1), 10 * world)) {
			float x = onGl(() -> level.localToStageCoordinates(new Vector2()).x);
			assertTrue("level " + level.getText() + " at " + x, x >= left.getWidth()
					&& x + level.getWidth() <= stage().getWidth() - right.getWidth());
		}
	}

	/**
	 * The first n level buttons can be clicked, the others are greyed and have no listener.
	 */
	private static void assertOpenUpTo(int n) throws Exception {
		List<TextButton> levels = field(screen(), "tab_button");
		// The skin's btn_level_1_checked drawable is the up look of a locked button. It is
		// compared by reference.
		Object locked = game.assets.manager.get(Assets.uiSkin).getDrawable("btn_level_1_checked");
		for (int i = 0; i < levels.size(); i++) {
			TextButton level = levels.get(i);
			// Open buttons carry at least one listener. Locked ones have none, so clicking them
			// does nothing.
			assertEquals("level " + (i + 1), i < n, level.getListeners().size > 0);
			assertEquals("level " + (i + 1), i >= n, level.getStyle().up == locked);
		}
	}

	private static TextureRegion medal(String name) {
		// The region is compared by identity with what a level button draws.
		return game.assets.manager.get(Assets.medalAtlas).findRegion(name);
	}

	private static TextureRegion medalOf(TextButton level) {
		// The first Image child is taken as the medal. Null means the button draws none.
		for (Actor child : level.getChildren()) {
			if (child instanceof Image) {
				return ((TextureRegionDrawable) ((Image) child).getDrawable()).getRegion();
			}
		}
		return null;
	}

	private static LeaderboardEntry lineOf(List<LeaderboardEntry> board, String playerId) {
		for (LeaderboardEntry line : board) {
			if (line.getPlayerId().equals(playerId)) {
				return line;
			}
		}
		// Failing here names the missing player in the report, instead of leaving a null to fail
		// later.
		throw new AssertionError(playerId + " not on the board");
	}
}
