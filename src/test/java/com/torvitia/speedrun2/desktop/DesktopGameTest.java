package com.torvitia.speedrun2.desktop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.torvitia.speedrun2.SpeedRun2Game;
import com.torvitia.speedrun2.models.Ghost;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.screens.MainMenuScreen;
import com.torvitia.speedrun2.screens.ScreenEnum;
import com.torvitia.speedrun2.screens.ScreenManager;
import com.torvitia.speedrun2.utils.Assets;
import com.torvitia.speedrun2.utils.DesktopGoogleServices;

import net.spookygames.gdx.gameservices.ServiceCallback;
import net.spookygames.gdx.gameservices.ServiceResponse;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardEntry;
import net.spookygames.gdx.gameservices.leaderboard.LeaderboardOptions;
import net.spookygames.gdx.gameservices.playtomic.PlaytomicServicesHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Starts the real desktop game (SpeedRun2Game on LWJGL3, under Xvfb) once per test class, on a
 * fresh profile, and drives it on its render thread as a player would: clicks and keys go through
 * the input processor the game set.
 */
public abstract class DesktopGameTest {

	/**
	 * The desktop services, with a premium switch that only tests turn on.
	 */
	public static class TestServices extends DesktopGoogleServices {
		public volatile boolean premium = false;
		public final List<String> calls = new ArrayList<String>();

		@Override
		public boolean isPremium() {
			return premium;
		}

		@Override
		public void showAchievements() {
			calls.add("showAchievements");
		}

		@Override
		public void showScores(int level) {
			calls.add("showScores " + level);
		}

		@Override
		public void rateGame() {
			calls.add("rateGame");
		}

		@Override
		public void linkFacebook() {
			calls.add("linkFacebook");
		}

		@Override
		public void linkCommunity() {
			calls.add("linkCommunity");
		}

		@Override
		public void linkPrivacy() {
			calls.add("linkPrivacy");
		}

		@Override
		public void signIn() {
			calls.add("signIn");
		}

		@Override
		public void signOut() {
			calls.add("signOut");
		}

		@Override
		public void showAd(Runnable callback) {
			calls.add("showAd");
			super.showAd(callback);
		}

		@Override
		public void showRewardAd(Runnable callback) {
			calls.add("showRewardAd");
			super.showRewardAd(callback);
		}

		@Override
		public void submitScore(long score, int level) {
			calls.add("submitScore " + level + " " + score);
		}

		@Override
		public void unlockAchievement(String id) {
			calls.add("unlockAchievement " + id);
		}
	}

	/**
	 * The game server over a slow network: while hold is on, each page of scores asked for waits
	 * until answer() is called.
	 */
	public static class SlowServer extends PlaytomicServicesHandler {
		public volatile boolean hold = false;
		private final List<Runnable> waiting = new ArrayList<Runnable>();

		@Override
		public void getScores(String board, LeaderboardOptions options, ServiceCallback<Iterable<LeaderboardEntry>> callback) {
			if (hold) {
				waiting.add(() -> super.getScores(board, options, callback));
			} else {
				super.getScores(board, options, callback);
			}
		}

		/** Stops holding and answers the waiting pages in the order they were asked for */
		public void answer() throws Exception {
			hold = false;
			run(() -> waiting.forEach(Runnable::run));
			waiting.clear();
		}
	}

	protected static SpeedRun2Game game;
	/**
	 * Every screen the game was given, in order.
	 */
	protected static final List<Screen> shown = new ArrayList<Screen>();
	protected static TestServices services;
	private static Thread loop;

	@BeforeClass
	public static void startGame() throws Exception {
		// A fresh profile: no preferences, no local ghosts or week maps from an earlier class.
		new File(System.getProperty("user.home"), ".prefs/GdxPref").delete();
		deleteTree(new File("ghost"));
		deleteTree(new File("levels"));
		services = new TestServices();
		game = new SpeedRun2Game(services, services) {
			@Override
			public void setScreen(Screen screen) {
				shown.add(screen);
				super.setScreen(screen);
			}
		};
		loop = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(1280, 720);
			config.setForegroundFPS(60);
			config.disableAudio(true);
			new Lwjgl3Application(game, config);
		});
		loop.start();
		waitFor(() -> game.getScreen() instanceof MainMenuScreen, 60);
		frames(5);
	}

	@AfterClass
	public static void stopGame() throws Exception {
		Gdx.app.exit();
		loop.join(10000);
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/**
	 * Runs on the render thread and waits for the result.
	 */
	protected static <T> T onGl(Callable<T> call) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		Gdx.app.postRunnable(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				error.set(t);
			}
			done.countDown();
		});
		assertTrue("render thread stalled", done.await(30, TimeUnit.SECONDS));
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return result.get();
	}

	protected static void run(Runnable r) throws Exception {
		onGl(() -> {
			r.run();
			return null;
		});
	}

	/**
	 * Lets n frames render.
	 */
	protected static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			run(() -> { });
		}
	}

	/**
	 * Waits, frame by frame, until the condition (checked on the render thread) holds.
	 */
	protected static void waitFor(BooleanSupplier condition, float seconds) throws Exception {
		long until = System.currentTimeMillis() + (long) (seconds * 1000);
		while (Gdx.app == null && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		while (!onGl(condition::getAsBoolean)) {
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(10);
		}
	}

	protected static Screen screen() {
		return game.getScreen();
	}

	/**
	 * A private field of an object of the game, e.g. a screen's stage.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	protected static Stage stage() throws Exception {
		return field(screen(), "stage");
	}

	/**
	 * The visible actor whose text (a button's or a label's) contains the given text.
	 */
	protected static Actor find(Stage stage, String text) throws Exception {
		return onGl(() -> find(stage.getRoot(), text));
	}

	private static Actor find(Actor actor, String text) {
		if (!actor.isVisible()) {
			return null;
		}
		if (actor instanceof TextButton && ((TextButton) actor).getText().toString().contains(text)) {
			return actor;
		}
		if (actor instanceof Label && ((Label) actor).getText().toString().contains(text)) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the middle of the actor through the game's current input processor.
	 */
	protected static void click(Actor actor) throws Exception {
		assertNotNull("nothing to click", actor);
		run(() -> {
			Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(p);
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			input.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		});
		frames(2);
	}

	protected static void click(Stage stage, String text) throws Exception {
		click(find(stage, text));
	}

	protected static void key(int keycode, boolean down) throws Exception {
		run(() -> {
			if (down) {
				Gdx.input.getInputProcessor().keyDown(keycode);
			} else {
				Gdx.input.getInputProcessor().keyUp(keycode);
			}
		});
	}

	/**
	 * Draws a frame and saves what it shows to target/screenshots/NAME.png.
	 */
	protected static void screenshot(String name) throws Exception {
		run(() -> {
			game.render();
			int w = Gdx.graphics.getBackBufferWidth(), h = Gdx.graphics.getBackBufferHeight();
			Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
			pixmap.getPixels().put(pixels).position(0);
			PixmapIO.writePNG(new FileHandle(new File("../screenshots/" + name + ".png")), pixmap);
			pixmap.dispose();
		});
	}

	/**
	 * Waits until the current screen's stage takes the input (most screens hand it over after
	 * their fade-in).
	 */
	protected static void waitForInput() throws Exception {
		waitFor(() -> {
			try {
				return Gdx.input.getInputProcessor() == stage();
			} catch (Exception e) {
				return false;
			}
		}, 5);
	}

	/**
	 * Shows the main menu and waits for its input; returns its stage.
	 */
	protected static Stage menu() throws Exception {
		run(() -> ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU));
		waitForInput();
		return stage();
	}

	/**
	 * Clicks the button, then waits until the screen it leads to is shown and takes the input.
	 */
	protected static void go(String button, Class<?> screen) throws Exception {
		click(stage(), button);
		waitFor(() -> screen.isInstance(screen()), 5);
		waitForInput();
	}

	/**
	 * Whether the stage shows the text; for waitFor (it runs on the render thread).
	 */
	protected static boolean shows(Stage stage, String text) {
		return find(stage.getRoot(), text) != null;
	}

	/**
	 * The texts of the visible labels and text buttons, in the stage's order.
	 */
	protected static List<String> texts(Stage stage) throws Exception {
		return onGl(() -> {
			List<String> texts = new ArrayList<String>();
			texts(stage.getRoot(), texts);
			return texts;
		});
	}

	private static void texts(Actor actor, List<String> texts) {
		if (!actor.isVisible()) {
			return;
		}
		if (actor instanceof TextButton) {
			texts.add(((TextButton) actor).getText().toString());
		} else if (actor instanceof Label) {
			texts.add(((Label) actor).getText().toString());
		} else if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				texts(child, texts);
			}
		}
	}

	/**
	 * Empties the preferences and the local ghosts, as a new install has them.
	 */
	protected static void freshProfile() throws Exception {
		run(() -> {
			Gdx.app.getPreferences("GdxPref").clear();
			Gdx.app.getPreferences("GdxPref").flush();
		});
		deleteTree(new File("ghost"));
	}

	/**
	 * Puts a score (and the ghost sent with it, when not null) on a board of the game server, as
	 * the given player's own session would; the game's session is left as it was.
	 */
	protected static void postScore(String board, String playerId, long score, Ghost ghost) throws Exception {
		run(() -> {
			PlaytomicServicesHandler server = SpeedRun2Game.connectionHandler;
			String id = server.getPlayerId(), name = server.getPlayerName();
			boolean loggedIn = server.isLoggedIn();
			server.setPlayerId(playerId);
			server.setPlayerName(playerId);
			server.login(ok());
			if (ghost == null) {
				server.submitScore(board, score, null, ok());
			} else {
				server.submitScoreAndGetRank(board, score, ghost, new LeaderboardOptions(), ok());
			}
			server.setPlayerId(id);
			server.setPlayerName(name);
			setLoggedIn(server, loggedIn);
		});
	}

	/**
	 * Puts a slow game server in, logs the player in to it and lists 25 players on each board: p0
	 * first at 10000 s, then one every 100 s.
	 */
	protected static SlowServer slowServerListing(String... boards) throws Exception {
		SlowServer server = new SlowServer();
		run(() -> SpeedRun2Game.connectionHandler = server);
		run(Player::logIn);
		for (int i = 0; i < 25; i++) {
			for (String board : boards) {
				postScore(board, "p" + i, 1000000 + i * 10000, null);
			}
		}
		return server;
	}

	/**
	 * Closes the game's session with the game server, as at a new start of the game.
	 */
	protected static void endSession() throws Exception {
		run(() -> {
			SpeedRun2Game.connectionHandler.setPlayerId(null);
			SpeedRun2Game.connectionHandler.setPlayerName(null);
			setLoggedIn(SpeedRun2Game.connectionHandler, false);
		});
	}

	/**
	 * A callback that fails the test on the server's refusal.
	 */
	protected static <T> ServiceCallback<T> ok() {
		return ok(result -> { });
	}

	protected static <T> ServiceCallback<T> ok(Consumer<T> then) {
		return new ServiceCallback<T>() {
			public void onSuccess(T result, ServiceResponse response) {
				then.accept(result);
			}

			public void onFailure(ServiceResponse response) {
				throw new AssertionError(response.getErrorMessage());
			}
		};
	}

	/**
	 * Back on the menu, with a fresh profile, an empty game server and a player who is not premium.
	 */
	protected static void freshStart() throws Exception {
		// the screen left is disposed first, as it may save preferences then
		menu();
		freshProfile();
		run(() -> SpeedRun2Game.connectionHandler = new PlaytomicServicesHandler());
		services.premium = false;
	}

	private static void setLoggedIn(PlaytomicServicesHandler server, boolean loggedIn) {
		try {
			Field f = PlaytomicServicesHandler.class.getDeclaredField("loggedIn");
			f.setAccessible(true);
			f.set(server, loggedIn);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Every line of a board of the game server, best first (the server must be logged in).
	 */
	protected static List<LeaderboardEntry> onBoard(String board) throws Exception {
		LeaderboardOptions all = new LeaderboardOptions();
		all.itemsPerPage = 1000;
		List<LeaderboardEntry> lines = new ArrayList<LeaderboardEntry>();
		run(() -> SpeedRun2Game.connectionHandler.getScores(board, all, new ServiceCallback<Iterable<LeaderboardEntry>>() {
			public void onSuccess(Iterable<LeaderboardEntry> result, ServiceResponse response) {
				result.forEach(lines::add);
			}

			public void onFailure(ServiceResponse response) {
				throw new AssertionError(response.getErrorMessage());
			}
		}));
		return lines;
	}

	/**
	 * The visible button drawn with the named drawable of the game's skin (icon buttons have no text).
	 */
	protected static TextButton button(Stage stage, String drawable) throws Exception {
		return onGl(() -> button(stage.getRoot(), game.assets.manager.get(Assets.uiSkin).getDrawable(drawable)));
	}

	private static TextButton button(Actor actor, Drawable drawable) {
		if (!actor.isVisible()) {
			return null;
		}
		if (actor instanceof TextButton && ((TextButton) actor).getStyle().up == drawable) {
			return (TextButton) actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				TextButton found = button(child, drawable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Drags from the actor's middle by (dx, dy) stage units over ten frames, holds still (so
	 * nothing flings) and lets go.
	 */
	protected static void drag(Actor actor, float dx, float dy) throws Exception {
		Vector2 from = onGl(() -> actor.getStage().stageToScreenCoordinates(
				actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
		Vector2 to = onGl(() -> actor.getStage().stageToScreenCoordinates(
				actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2 + dx, actor.getHeight() / 2 + dy))));
		run(() -> Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, Input.Buttons.LEFT));
		for (int i = 1; i <= 20; i++) {
			float f = Math.min(i, 10) / 10f;
			run(() -> Gdx.input.getInputProcessor().touchDragged((int) (from.x + (to.x - from.x) * f),
					(int) (from.y + (to.y - from.y) * f), 0));
		}
		run(() -> Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT));
		frames(2);
	}

	/**
	 * Presses (down) or releases the middle of the actor through the game's current input
	 * processor, e.g. to hold an on-screen control.
	 */
	protected static void touch(Actor actor, boolean down) throws Exception {
		assertNotNull("nothing to touch", actor);
		run(() -> {
			Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(p);
			if (down) {
				Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			} else {
				Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			}
		});
	}

	/** Clicks into the board's list, as a player gives it the scroll focus, and wheels to its bottom */
	protected static void scrollToBottom(Object board) throws Exception {
		ScrollPane pane = field(board, "scrollScore");
		frames(2);
		run(() -> {
			Vector2 p = pane.localToStageCoordinates(new Vector2(pane.getWidth() / 4, pane.getHeight() / 2));
			pane.getStage().stageToScreenCoordinates(p);
			InputProcessor input = Gdx.input.getInputProcessor();
			input.mouseMoved((int) p.x, (int) p.y);
			input.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			input.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
			input.scrolled(0, 1000);
		});
		frames(2);
	}
}
