/*
 * Premium-purchase operations a platform supplies, implemented on desktop by
 * DesktopGoogleServices.
 */
package com.torvitia.speedrun2.utils;

public interface IBillingServices {
    public void buyPremium();
    public void processPurchases();
    public boolean getBusyState();
    public boolean isPremium();
    public String getPricePremium();
}
