// Stand-in for AdMob's MobileAds: plain ads that load at once (see InterstitialAd, RewardedVideoAd).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

	/**
	 * Nothing to start: the stand-in ads need no app id.
	 */
	public static void initialize(Context context, String appId) {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}
}
