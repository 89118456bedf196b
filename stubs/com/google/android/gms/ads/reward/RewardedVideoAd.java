// Stand-in for AdMob's RewardedVideoAd: loads at once, and once shown plays through to its reward.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * show() tells the listener opened, started, rewarded and closed, in that order; the video is then
 * used up until loaded again.
 */
public class RewardedVideoAd {

	private RewardedVideoAdListener listener;
	private boolean loaded = false;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		loaded = true;
		listener.onRewardedVideoAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
		listener.onRewarded(new RewardItem());
		listener.onRewardedVideoAdClosed();
	}

	/**
	 * Nothing runs between calls, so there is nothing to pause, resume or free.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
