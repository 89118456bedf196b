// Stand-in for AdMob's InterstitialAd: loads at once, and once shown closes at once.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A shown ad is used up: it must be loaded again before the next show.
 */
public class InterstitialAd {

	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/**
	 * Stand-in ads are the same for every unit.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		adListener.onAdClosed();
	}
}
