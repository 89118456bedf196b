// Stand-in for AdMob's RewardItem: the game reads nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
