/*
 * The Android activity that hosts the libGDX game and provides the platform services the game
 * calls through its interfaces: Play Games sign-in, achievements and leaderboards, in-app billing
 * for one premium item, interstitial and rewarded ads, and a weekly notification alarm. onCreate
 * wires the game helper, starts billing setup, fills the leaderboard table and then sets up ads,
 * so the table is ready before the game starts. Billing state lives in the premium, price and busy
 * fields, which asynchronous inventory and purchase listeners update and the game reads through
 * getters. Ad callbacks hand the game's follow-up Runnables back to the render thread with
 * Gdx.app.postRunnable.
 */
package com.torvitia.speedrun2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.torvitia.speedrun2.models.Player;
import com.torvitia.speedrun2.receiver.AlarmReceiver;
import com.torvitia.speedrun2.util.IabHelper;
import com.torvitia.speedrun2.util.IabResult;
import com.torvitia.speedrun2.util.Inventory;
import com.torvitia.speedrun2.util.Purchase;
import com.torvitia.speedrun2.utils.IBillingServices;
import com.torvitia.speedrun2.utils.IGoogleServices;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class AndroidLauncher extends AndroidApplication implements IGoogleServices, GameHelper.GameHelperListener, IBillingServices, RewardedVideoAdListener {

	/**
	 * Request code used when opening both the achievements and the leaderboard screens.
	 */
	private static final int REQUEST_ACHIEVEMENTS=9002;
	/**
	 * Request code for the purchase flow; the billing helper matches activity results against it.
	 */
	private static final int RC_REQUEST = 10001;
	/**
	 * The only product this class queries and buys.
	 */
	private static final String SKU_PREMIUM = "premium";
	/**
	 * Developer payload sent with each purchase; verifyPayload accepts a purchase only if its
	 * payload equals this exact string.
	 */
	private static final String key = "HANDLE_PAYLOADS";
	/**
	 * Key handed to IabHelper for checking purchase signatures.
	 */
	private static final String    publicKey  = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkWGTw8Lzy8FNKquZ10CVlDAjeK/IJYVByyvn/xnxoDITmP6W2kYLVURf0t/VJ49a4bQsPFruVju0Q+lE+++IEzlNjXnTp2v0bVio7yB1hhvS8OXpYlnw2BkgZwZ/uRoeHwFjra3fAtXMt4kZhBa6bmA+k50wbzGw5WMFoVU0ZRDQP/vsfnWwaN/d89O01CdcsSEHJ9orn5QXLNRvofP79OtIydTNH8znWPbTaYx11vyWfRuyOFdLlcnrV8aWdwI9mC0zzvGqA5WwXDGb+zR/iQWLMIn5vYkKeH5L/GnXuoO7ShDEoJhuxL+tVIycksWMlVXrPoRtaeYeqq/Pn5cApwIDAQAB";
	/**
	 * When true, onCreate turns on IabHelper debug logging.
	 */
	private static boolean debugMode = false;
	private GameHelper gameHelper;
	private SpeedRun2Game game;
	private boolean premium = false;
	/**
	 * Label returned before any inventory query succeeds; replaced by the store's formatted price
	 * once one does.
	 */
	private String price = "GO";
	/**
	 * Leaderboard string resource ids in level order, so index level-1 maps a 1-based level to its
	 * board.
	 */
	ArrayList<Integer> LEADER_BOARDS = new ArrayList<Integer>();
	private IabHelper mHelper;
	/**
	 * Set only by the billing setup callback; billingSupported() also requires mHelper to be
	 * non-null.
	 */
	private boolean billingSupported = false;
	/**
	 * True while an inventory query or purchase flow is outstanding; buyPremium refuses and
	 * onResume skips its query while it is set, and the listeners clear it when they finish.
	 */
	private boolean busy = false;

	private InterstitialAd mInterstitialAd;
	private RewardedVideoAd mRewardedVideoAd;
	private Runnable afterInterstitial;
	/**
	 * Posted only when onRewarded fires, so closing a video before the reward grants nothing.
	 */
	private Runnable afterReward;
	/**
	 * One reused toast, so repeated loading messages replace each other instead of queuing.
	 */
	private Toast mToast;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); //needs to be called
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (gameHelper == null) {
			gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			gameHelper.enableDebugLog(true);
		}
		// Registers this activity as the listener for sign-in results.
		gameHelper.setup(this);

		//IAP
		mHelper = new IabHelper(this, publicKey);

		if (debugMode) {

			mHelper.enableDebugLogging(true);
		}

		// Setup is asynchronous; until the callback succeeds billingSupported() stays false, so
		// buyPremium and onResume do no billing work.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					billingSupported = false;
					Log.d("IAB" , "Problem setting up In-app Billing: " + result);
				} else {

					billingSupported = true;
					// Set before the query so an onResume that runs while it is pending does not
					// start a second one.
					busy = true;
					try {

						String[] moreSkus = {SKU_PREMIUM};
						// The first argument true asks for SKU details too, which the inventory
						// listener needs to read the price.
						mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), null, mGotInventoryListener);


						} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
					Log.d("Iab" , "IAB started");
				}
			}
		});

		// Must run before initialize starts the game, since showScores and submitScore index into
		// LEADER_BOARDS.
		setLeaderBoards();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = true;
		// This activity serves as both the game-services and the billing implementation.
		game = new SpeedRun2Game(this,this);
		initialize(game, config);

		setupAds();

	}



	public void setupAds(){
		MobileAds.initialize(this, getString(R.string.admob_app_id_test));
		mInterstitialAd = new InterstitialAd(this);
		// The builder is kept so a fresh request can be built for every interstitial reload.
		final AdRequest.Builder request = new AdRequest.Builder()
				.addTestDevice("3DB4F4F7F0148BA155D5A0090D466E09");
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_test));
		mInterstitialAd.loadAd(request.build());
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {

				// Posting moves the follow-up from the UI thread, where ad callbacks arrive, to
				// the game's render thread.
				if(afterInterstitial != null)
					Gdx.app.postRunnable(afterInterstitial);

				// Load the next interstitial.
				mInterstitialAd.loadAd(request.build());
			}

		});

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(this);		
		loadRewardAd();
	}

	/**
	 * Called at startup and after each rewarded video closes, so a new video is ready for the next
	 * showRewardAd.
	 */
	public void loadRewardAd() {
		mRewardedVideoAd.loadAd(getString(R.string.ad_unit_reward_test), new AdRequest.Builder().build());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gameHelper.onActivityResult(requestCode, resultCode, data); //needs to be called

		// Pass on the activity result to the helper for handling
		if (billingSupported() && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d("IAB", "onActivityResult handled by IABUtil.");
		}

	}
	@Override
	public void onDestroy() {
		mRewardedVideoAd.destroy();
		super.onDestroy();
		if (billingSupported()) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			// Clearing mHelper makes billingSupported() false for any later call.
			mHelper = null;
		}

	}

	@Override
	public void onResume() {
		mRewardedVideoAd.resume();
		super.onResume();
		// Refreshes price and premium status on each return to the foreground unless a query or
		// purchase is already in flight.
		if (billingSupported() && !busy) {
			busy = true;
			try {



				String[] moreSkus = {SKU_PREMIUM};
				mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), null, mGotInventoryListener);


			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onPause() {
		mRewardedVideoAd.pause();
		super.onPause();
	}


	@Override
	public void signIn() {
		// If not signed in, starts interactive sign-in on the UI thread; otherwise just reconnects
		// the client. The catch covers only posting the Runnable, not errors raised inside run.
		if(!gameHelper.isSignedIn()) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gameHelper.beginUserInitiatedSignIn();
						Gdx.app.log("MainActivity","Log OK ");
						Log.d("GameService","beginUserInitatedSignIn");
					}
				});
			} catch (final Exception ex) {
				Gdx.app.log("MainActivity","Log in failed: " + ex.getMessage() + ".");
				Log.e("GameService","Log in failed: " + ex.getMessage() + ".");
			}
		}
		else {
			gameHelper.reconnectClient();
		}
	}
	@Override
	public void signOut() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameHelper.signOut();
					Log.d("GameService","sign out");
				}
			});
		}
		catch (Exception e) {
			Gdx.app.log("MainActivity","Log out failed: " + e.getMessage() + ".");
		}
	}

	@Override
	public void rateGame() {        String url = "https://play.google.com/store/apps/details?id=com.torvitia.speedrun2";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public boolean isSignedIn(){
		return gameHelper.isSignedIn();
	}

	@Override
	public void unlockAchievement(String achievementId) {
		// Unlocks are silently dropped when not signed in.
		if(gameHelper.isSignedIn()) {
			Games.Achievements.unlock(gameHelper.getApiClient(), achievementId);
		}
	}

	@Override
	public void incrementAchievement(String achievementId, int amount) {
	}

	@Override
	public void showAchievements() {
		// When not signed in, starts sign-in instead, but only if no connection attempt is already
		// under way; otherwise nothing happens.
		if(gameHelper.isSignedIn()){
			startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
		}
		else if (!gameHelper.isConnecting()){
			signIn();
		}
	}

	@Override
	public void showScores(int level) {
		if(isSignedIn()) {
			// level is 1-based: level 1 reads LEADER_BOARDS.get(0), and a level outside 1..40
			// makes get throw IndexOutOfBoundsException.
			this.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), getString(LEADER_BOARDS.get(level-1))), REQUEST_ACHIEVEMENTS);
		}
	}

	@Override
	public void submitScore(long score, int level) {
		// Scores are dropped when not signed in; for example submitScore(1234, 3) posts 1234 to
		// the id in leaderboard_3.
		if(isSignedIn())
			Games.Leaderboards.submitScore(gameHelper.getApiClient(),getString(LEADER_BOARDS.get(level-1)),score);
	}

	@Override
	public void linkCommunity() {
		this.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://discord.gg/exampleinvite")));
	}

	/**
	 * Adds 40 ids, leaderboard_1 through leaderboard_40, so position i holds the board for level
	 * i+1.
	 */
	public void setLeaderBoards(){
		LEADER_BOARDS.add(R.string.leaderboard_1);
		LEADER_BOARDS.add(R.string.leaderboard_2);
		LEADER_BOARDS.add(R.string.leaderboard_3);
		LEADER_BOARDS.add(R.string.leaderboard_4);
		LEADER_BOARDS.add(R.string.leaderboard_5);
		LEADER_BOARDS.add(R.string.leaderboard_6);
		LEADER_BOARDS.add(R.string.leaderboard_7);
		LEADER_BOARDS.add(R.string.leaderboard_8);
		LEADER_BOARDS.add(R.string.leaderboard_9);
		LEADER_BOARDS.add(R.string.leaderboard_10);
		LEADER_BOARDS.add(R.string.leaderboard_11);
		LEADER_BOARDS.add(R.string.leaderboard_12);
		LEADER_BOARDS.add(R.string.leaderboard_13);
		LEADER_BOARDS.add(R.string.leaderboard_14);
		LEADER_BOARDS.add(R.string.leaderboard_15);
		LEADER_BOARDS.add(R.string.leaderboard_16);
		LEADER_BOARDS.add(R.string.leaderboard_17);
		LEADER_BOARDS.add(R.string.leaderboard_18);
		LEADER_BOARDS.add(R.string.leaderboard_19);
		LEADER_BOARDS.add(R.string.leaderboard_20);
		LEADER_BOARDS.add(R.string.leaderboard_21);
		LEADER_BOARDS.add(R.string.leaderboard_22);
		LEADER_BOARDS.add(R.string.leaderboard_23);
		LEADER_BOARDS.add(R.string.leaderboard_24);
		LEADER_BOARDS.add(R.string.leaderboard_25);
		LEADER_BOARDS.add(R.string.leaderboard_26);
		LEADER_BOARDS.add(R.string.leaderboard_27);
		LEADER_BOARDS.add(R.string.leaderboard_28);
		LEADER_BOARDS.add(R.string.leaderboard_29);
		LEADER_BOARDS.add(R.string.leaderboard_30);
		LEADER_BOARDS.add(R.string.leaderboard_31);
		LEADER_BOARDS.add(R.string.leaderboard_32);
		LEADER_BOARDS.add(R.string.leaderboard_33);
		LEADER_BOARDS.add(R.string.leaderboard_34);
		LEADER_BOARDS.add(R.string.leaderboard_35);
		LEADER_BOARDS.add(R.string.leaderboard_36);
		LEADER_BOARDS.add(R.string.leaderboard_37);
		LEADER_BOARDS.add(R.string.leaderboard_38);
		LEADER_BOARDS.add(R.string.leaderboard_39);
		LEADER_BOARDS.add(R.string.leaderboard_40);
	}

	@Override
	public void linkFacebook() {
		String appUrl = "https://www.facebook.com/ExampleStudio/";
		startActivity(newFacebookIntent(getContext().getPackageManager(), appUrl));
	}

	@Override
	public void linkPrivacy(){
		this.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://game-studio.example/privacy_policy/")));
	}


	/**
	 * Builds an ACTION_VIEW intent for the given URL.
	 */
	public static Intent  newFacebookIntent(PackageManager pm, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return intent;
	}

	@Override
	public Player getPlayer(){
		// Both Players calls read from the connected client, so this needs a signed-in session.
		return new Player(Games.Players.getCurrentPlayerId(gameHelper.getApiClient()),Games.Players.getCurrentPlayer(gameHelper.getApiClient()).getDisplayName());
	}

	@Override
	public void onSignInFailed() {
		gameHelper.getSignInError();
	}

	@Override
	public void onSignInSucceeded() {

	}

	@Override
	public void buyPremium() {
		// Checks run in order: billing available, then no query or purchase in flight, then
		// launch.
		if (!billingSupported()) {

			Log.e("Iab", "Billing is not supported");
		}
		else if(busy){

			Log.e("Iab", "Can't buy item. So busy yet");
		}
		else
		{
			try {
				// busy is set inside the worker thread, so it becomes true only once that thread
				// runs.
				new Thread(new Runnable() {
					public void run() {
						busy = true;
						try {

							// The payload key comes back in Purchase.getDeveloperPayload, where
							// verifyPayload checks it.
							mHelper.launchPurchaseFlow(AndroidLauncher.this, SKU_PREMIUM, RC_REQUEST,
									mPurchaseFinishedListener, key);

						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
				}).start();

			} catch (Exception e) {
				Log.e("Iab", "buyItem Exception: " + e);
			}


		}

	}


	@Override
	public String getPricePremium(){
		return price;
	}



	private boolean billingSupported()
	{
		return mHelper != null && billingSupported;
	}
	@Override
	public void processPurchases() {

		// Queries without checking billingSupported() or busy and without setting busy; an
		// overlapping query raises IabAsyncInProgressException, which is only printed.
		try {

			String[] moreSkus = {SKU_PREMIUM};
			mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), null, mGotInventoryListener);


		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean getBusyState() {
		return busy;
	}
	@Override
	public boolean isPremium() {
		return premium;
	}

	@Override
	public void sendNotification()
	{

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Once "firstTime" is stored as true, later calls skip scheduling, so the alarm is
		// registered once per preference store.
		if(!sharedPref.getBoolean("firstTime", false)) {
			Intent intent = new Intent(this, AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

			// Starts today at 10:00:01 UTC; the loop below always adds at least one day, so a call
			// on a Monday moves seven days ahead and a call on a Sunday moves one day, giving a
			// first alarm one to seven days away.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY,10);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 1);

			// Advance to the next Monday
			do
				calendar.add(Calendar.DATE, 1);
			while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY );



			// The interval is 7*24*60*60*1000 = 604,800,000 ms, one week, which fits in an int.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 7*24*60*60*1000, pendingIntent);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("firstTime", true);
			editor.apply();
		}
	}

	@Override
	public void showAd(final Runnable then) {

		runOnUiThread(new Runnable(){
			public void run(){
				// When no interstitial is loaded, then is neither stored nor run, so the caller's
				// follow-up does not happen for this call.
				if (mInterstitialAd.isLoaded()) {
					afterInterstitial = then;
					mInterstitialAd.show();
				} else if (!mInterstitialAd.isLoaded()) {
					Log.d("TAG", "The interstitial wasn't loaded yet.");
				}
			}
		});

	}


	@Override
	public void showRewardAd(final Runnable then) {
		runOnUiThread(new Runnable(){
			public void run(){
				// isRewardAdShowing blocks a second show while a video plays; it is set in
				// onRewardedVideoStarted and cleared in onRewardedVideoAdClosed.
				if(mRewardedVideoAd.isLoaded() && !isRewardAdShowing){
					afterReward = then;
					mRewardedVideoAd.show();
					mToast.cancel();
				}
				else{
					Log.e("Ad","mRewardedVideoAd is not load");
					mToast.setText("Please wait, video is loading...");
					mToast.show();
				}

			}
		});
	}

	private boolean isRewardAdShowing =false;
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// On failure price and premium keep their previous values and only busy is cleared.
			if (result.isFailure()) {
				Log.e("Iab", "InventoryFinishedListener: " + result);
				busy = false;
				return;
			}

			price = inventory.getSkuDetails(SKU_PREMIUM).getPrice();

			// premium becomes true only if the inventory holds a purchase of the SKU whose payload
			// matches key.
			premium = checkPurchase(inventory, SKU_PREMIUM);
			busy = false;


		}
	};

	private boolean checkPurchase(Inventory inventory, String sku) {
		Purchase purchase = inventory.getPurchase(sku);
		return (purchase != null && verifyPayload(purchase));
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {


		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


			Log.d("Iab", "Purchase finished: " + result + ", purchase: " + purchase);
			// Checks run in order (null purchase, failed result, payload mismatch), and each early
			// exit clears busy so another purchase can start.
			if (purchaseIsNull(purchase)) {
				busy = false;
				return;
			}
			else if (result.isFailure()) {
				Log.d("Iab", "Purchase failure: " + result + ", purchase: " + purchase);
				busy = false;
				return;
			}
			else if (!verifyPayload(purchase)) {
				Log.d("Iab", "Error purchasing. Authenticity verification failed");
				busy = false;
				return;
			}

			Log.d("Iab", "Purchase successful");

			// Only a purchase of the premium SKU grants premium.
			if (compareSKU(purchase, SKU_PREMIUM)) {
				premium = true;
				busy = false;
			}
		}


	};


	private boolean purchaseIsNull(Purchase purchase)
	{

		if(purchase == null)
		{
			Log.d("Iab", "Purchase is null");
			return true;
		}
		return false;
	}

	private boolean compareSKU(Purchase purchase, String skuName) {


		return purchase.getSku().equals(skuName);
	}

	/**
	 * Requires an exact, case-sensitive match with key.
	 */
	private boolean verifyPayload(Purchase purchase) {

		if(purchase.getDeveloperPayload().equals(key))
			return true;
		return false;
	}

	private void saveData() {
		SharedPreferences.Editor preferences = getPreferences(0).edit();
		preferences.putBoolean("premium", premium);

		preferences.commit();
	}

	private void loadData() {
		SharedPreferences preferences = getPreferences(0);
		premium = preferences.getBoolean("premium", false);
	}


	@Override
	public void onRewardedVideoAdLoaded() {
		Log.d("Ad", "onRewardedVideoAdLoaded");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Log.d("Ad", "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted() {
		Log.d("Ad", "onRewardedVideoStarted");
		isRewardAdShowing = true;
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.d("Ad", "onRewardedVideoAdClosed");
		isRewardAdShowing = false;
		// Starts loading the next video right after one closes, so another can be shown later.
		loadRewardAd();
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		Log.d("Ad", "onRewarded");
		// Runs the game's reward on the render thread.
		if(afterReward != null)
			Gdx.app.postRunnable(afterReward);


	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.d("Ad", "onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Log.d("Ad", "onRewardedVideoAdFailedToLoad");
	}


}
