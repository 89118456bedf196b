/*
 * Lets the game run on desktop by answering every IGoogleServices and IBillingServices call
 * locally. Beyond logging, the only real work is in two places. sendNotification computes the next
 * Monday at 10:00:01 UTC and prints it. The two ad methods schedule their callback on the render
 * thread.
 */
package com.torvitia.speedrun2.utils;

import com.badlogic.gdx.Gdx;
import com.torvitia.speedrun2.models.Player;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Desktop implementation of both interfaces. Most calls only log; it always reports signed-in,
 * never premium (there is no store to buy from), and ads run their callback right away.
 */
public class DesktopGoogleServices implements IGoogleServices, IBillingServices{

    @Override
    public void signIn() {
	System.out.println("DesktopGoogleServies: signIn()");
    }

    @Override
    public void signOut() {
	System.out.println("DesktopGoogleServies: signOut()");
    }

    @Override
    public void rateGame() {
	System.out.println("DesktopGoogleServices: rateGame()");
    }

    @Override
    public boolean isSignedIn() {
	return true;
    }

    @Override
    public void unlockAchievement(String achievementId) {
	System.out.println("DesktopGoogleServies: unlockAchievement()");
    }

    @Override
    public void showAchievements() {
	System.out.println("DesktopGoogleServies: showAchievement()");
    }

    @Override
    public void showScores(final int spots) {
	System.out.println("DesktopGoogleServies: showScores() " + spots);
    }

    @Override
    public void submitScore(final long score, final int spots) {
	System.out.println("DesktopGoogleServies: submitScores() " + spots + " score : " + score);
    }

    @Override
    public void linkFacebook() {
	System.out.println("DesktopGoogleServices: linkFacebook()");
    }

    @Override
    public void linkCommunity() {
	System.out.println("DesktopGoogleServices: linkCommunity()");
    }

    @Override
    public void linkPrivacy() {
	System.out.println("DesktopGoogleServices: linkPrivacy()");
    }

    @Override
    public void incrementAchievement(String achId, int nb) {
	System.out.println("DesktopGoogleServies: incrementAchievement()");
    }

    @Override
    public Player getPlayer() {
	System.out.println("DesktopGoogleServies: getPlayerId()");
	// A new Player is built on every call, so callers comparing by identity get a different object
	// each time.
	return new Player("DesktopPlayer","DesktopPlayer");
    }

    @Override
    public void sendNotification() {
	System.out.println("DesktopGoogleServies: sendNotification()");
	final TimeZone utc = TimeZone.getTimeZone("UTC");
	// This changes the default time zone of the whole JVM, so any later Date or Calendar use
	// without an explicit zone also works in UTC.
	TimeZone.setDefault(utc);

	final Calendar c = Calendar.getInstance(utc);
	c.setTimeInMillis(System.currentTimeMillis());
	c.set(Calendar.HOUR_OF_DAY,10);
	c.set(Calendar.MINUTE,00);
	// This gives 10:00:01 on the starting day before the loop steps forward; the milliseconds keep
	// their current value.
	c.set(Calendar.SECOND,01);

	// The do-while advances at least one day. The result is therefore
	// the next Monday strictly after today, even when today is already Monday.
	do {
	    // Example: starting on a Wednesday, the loop steps through Thursday, Friday, Saturday and
	    // Sunday, then stops on Monday after five additions.
	    c.add(Calendar.DAY_OF_MONTH, 1);
	}while(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
	
	// Date.toString formats in the default zone, which is now UTC, so the printed time reads
	// 10:00:01 UTC.
	System.out.println(c.getTime());
    }

    /* IBilling */
    @Override
    public void buyPremium() {
	System.out.println("DesktopBillingServies: premium()");
    }

    @Override
    public void processPurchases() {
	System.out.println("DesktopBillingServies: processPurchases()");
    }

    @Override
    public boolean getBusyState() {
	System.out.println("DesktopBillingServies: getBusyState()");
	return false;
    }

    @Override
    public boolean isPremium() {
	return false;
    }

    @Override
    public String getPricePremium() {
	return "GO";
    }

    /* Ads */
    @Override
    public void showAd(Runnable callback) {
	// postRunnable runs the callback on the render thread during a later frame, never inside this
	// call; a null callback is ignored.
	if(callback != null)
	    Gdx.app.postRunnable(callback);
    }

    @Override
    public void showRewardAd(Runnable callback) {
	if(callback != null)
	    Gdx.app.postRunnable(callback);
    }
}
