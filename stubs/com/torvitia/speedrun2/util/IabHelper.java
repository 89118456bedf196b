// Stand-in for the in-app billing helper (IabHelper of the billing sample): answers unpaid.
package com.torvitia.speedrun2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Set-up succeeds; an inventory holds the asked SKUs' details, priced by the system property
 * "billing.price" (default "$0.99"), and no purchase; a purchase flow fails. Everything answers at
 * once on the calling thread.
 */
public class IabHelper {

	/**
	 * Never thrown here: nothing runs in the background.
	 */
	public static class IabAsyncInProgressException extends Exception {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	/**
	 * Subscriptions are not sold here: only the item SKUs are looked up.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		Inventory inventory = new Inventory();
		for (String sku : moreItemSkus) {
			inventory.skuDetails.put(sku, new SkuDetails(System.getProperty("billing.price", "$0.99")));
		}
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		listener.onIabPurchaseFinished(new IabResult(IabResult.ITEM_UNAVAILABLE, "No payment in the billing stand-in: " + sku + " stays unpaid."), null);
	}

	/**
	 * No purchase flow starts an activity here, so no result is ever this helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws IabAsyncInProgressException {
	}
}
