/*
 * Platform services the game calls for sign-in, achievements, leaderboards, outside links,
 * notifications and ads. DesktopGoogleServices implements it together with IBillingServices and
 * posts each ad callback to the render thread.
 */
package com.torvitia.speedrun2.utils;

import com.torvitia.speedrun2.models.Player;

public interface IGoogleServices {
    public void signIn();
    public void signOut();
    public void rateGame();
    public boolean isSignedIn();
    public void unlockAchievement(String achievementId);
    public void showAchievements();
    public void showScores(int spots);
    public void submitScore(long score, int spots);
    public void linkFacebook();
    public void linkCommunity();
    public void linkPrivacy();
    public void incrementAchievement(String achId, int nb);
    public Player getPlayer();
    public void sendNotification();

    public void showAd(Runnable callback);
    public void showRewardAd(Runnable callback);
}
