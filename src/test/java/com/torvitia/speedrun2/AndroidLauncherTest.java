/*
 * Checks the Android launcher activity under Robolectric. Each test gets an activity that launch
 * has brought all the way up and close tears down. The test then calls the activity's game,
 * billing, sign-in, leaderboard, link, notification and ad methods. It reads the outcome from
 * Robolectric's shadows or, through reflection, from the activity's private fields. Once the
 * activity starts, the Gdx globals and SpeedRun2Game's static service fields are expected to point
 * at it. Started intents are popped back from the shadow activity, so each test reads only the
 * intents its own calls started.
 */
package com.torvitia.speedrun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;
import com.torvitia.speedrun2.receiver.AlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The Android jobs, on the activity as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher activity;

	@Before
	public void launch() {
		// setup() runs create, start and resume and makes the activity visible, so the game and
		// its services are in place before any test reads them.
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		// Every test builds its own activity in launch, and this ends it the way Android does, so
		// no activity outlives its test.
		controller.pause().stop().destroy();
	}

	/**
	 * getDeclaredField sees only fields declared on AndroidLauncher itself, so a field inherited
	 * from a superclass throws NoSuchFieldException here.
	 */
	private Object field(String name) throws Exception {
		Field f = AndroidLauncher.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}

	/**
	 * The sign-in helper's API client; the tests read from it which achievements and scores
	 * reached it.
	 */
	private GoogleApiClient client() throws Exception {
		return ((GameHelper) field("gameHelper")).getApiClient();
	}

	@Test
	public void launchSetsUpGameBillingLeaderboardsAndAds() throws Exception {
		assertSame(activity, Gdx.app);
		assertTrue(Gdx.app.getApplicationListener() instanceof SpeedRun2Game);
		assertSame(activity, SpeedRun2Game.googleServices);
		assertSame(activity, SpeedRun2Game.billingServices);
		// The expected price is the billing.price system property, or $0.99 when that property is
		// not set.
		assertEquals(System.getProperty("billing.price", "$0.99"), activity.getPricePremium());
		assertFalse(activity.isPremium());
		assertFalse(activity.getBusyState());
		// Index 0 holds leaderboard_1 and index 39 holds leaderboard_40; further down, a score for
		// level 3 is expected on leaderboard_3.
		assertEquals(40, activity.LEADER_BOARDS.size());
		assertEquals(R.string.leaderboard_1, (int) activity.LEADER_BOARDS.get(0));
		assertEquals(R.string.leaderboard_40, (int) activity.LEADER_BOARDS.get(39));
		// Both ads are expected to be loaded as soon as the activity is up, which the ad test
		// below relies on.
		assertTrue(((InterstitialAd) field("mInterstitialAd")).isLoaded());
		assertTrue(((RewardedVideoAd) field("mRewardedVideoAd")).isLoaded());
	}

	@Test
	public void signInSignOutAndCurrentPlayer() {
		assertFalse(activity.isSignedIn());
		activity.signIn();
		assertTrue(activity.isSignedIn());
		// Once signed in, the player's id and name are both expected to be the user.name system
		// property.
		assertEquals(System.getProperty("user.name"), activity.getPlayer().getId());
		assertEquals(System.getProperty("user.name"), activity.getPlayer().getName());
		activity.signOut();
		assertFalse(activity.isSignedIn());
	}

	@Test
	public void achievementsAndLevelLeaderboards() throws Exception {
		activity.showAchievements();
		assertTrue("signed out, showing achievements signs in", activity.isSignedIn());
		activity.unlockAchievement("world_1");
		assertTrue(client().achievements.contains("world_1"));
		// Now that the player is signed in, the same call is expected to start the achievements
		// view instead of signing in.
		activity.showAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				shadowOf(activity).getNextStartedActivity().getAction());

		// A score for level 3 is expected under leaderboard_3's id, and showScores(3) should open
		// the board with that same id.
		activity.submitScore(12345, 3);
		assertEquals(Long.valueOf(12345), client().scores.get(activity.getString(R.string.leaderboard_3)));
		activity.showScores(3);
		Intent board = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.leaderboard_3),
				board.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}

	@Test
	public void linksOpenTheirPages() {
		activity.rateGame();
		activity.linkFacebook();
		activity.linkCommunity();
		activity.linkPrivacy();
		// The last one started comes out first.
		String[] hosts = { "game-studio.example", "discord.gg", "www.facebook.com", "play.google.com" };
		// Four calls started four views; each pop removes one, so the loop checks all of them.
		for (String host : hosts) {
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(host, view.getData().getHost());
		}
	}

	@Test
	public void weeklyAlarmAndItsNotification() {
		// Called twice on purpose: the second call must not add a second alarm.
		activity.sendNotification();
		activity.sendNotification();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals("scheduled once only", 1, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so the alarm repeats once a week.
		assertEquals(7L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
		// Read in UTC, the first alarm is expected on a Monday at 10 o'clock.
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		// It lies after now and at most one week ahead, so it is the next such Monday rather than
		// one already past.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 7L * 24 * 60 * 60 * 1000);

		// The receiver is called directly, as the alarm would call it, so the test can check the
		// notification it posts.
		new AlarmReceiver().onReceive(activity, new Intent(activity, AlarmReceiver.class));
		List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("New online map available !", notification.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		// Auto-cancel removes the notification once it is tapped; its content intent is expected
		// to open AndroidLauncher.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(AndroidLauncher.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void interstitialAndRewardedAds() throws Exception {
		Runnable afterAd = () -> { };
		activity.showAd(afterAd);
		// contains(x, true) compares by identity, so it finds this exact callback among the
		// activity's runnables.
		assertTrue(activity.getRunnables().contains(afterAd, true));

		Runnable afterReward = () -> { };
		activity.showRewardAd(afterReward);
		assertTrue(activity.getRunnables().contains(afterReward, true));

		Field video = AndroidLauncher.class.getDeclaredField("mRewardedVideoAd");
		video.setAccessible(true);
		video.set(activity, MobileAds.getRewardedVideoAdInstance(activity)); // one not loaded yet
		Runnable never = () -> { };
		// With no video loaded, the callback is expected to be dropped and a toast should ask the
		// player to wait.
		activity.showRewardAd(never);
		assertFalse(activity.getRunnables().contains(never, true));
		assertEquals("Please wait, video is loading...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void premiumPurchaseAnswersUnpaid() throws Exception {
		// The purchase may finish after buyPremium returns. The busy state is first checked after
		// 100 ms, so a flag set a moment later is not missed, then polled every 20 ms for at most
		// 5 s.
		activity.buyPremium();
		long until = System.currentTimeMillis() + 5000;
		Thread.sleep(100);
		while (activity.getBusyState() && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		// When the purchase ends, the player is expected to be neither busy nor premium.
		assertFalse(activity.getBusyState());
		assertFalse(activity.isPremium());
	}
}
