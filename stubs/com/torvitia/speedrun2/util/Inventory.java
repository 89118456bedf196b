// Stand-in for the in-app billing helper's Inventory.
package com.torvitia.speedrun2.util;

import java.util.HashMap;
import java.util.Map;

/**
 * SKU details and owned purchases by SKU. IabHelper fills no purchase; only a test (in this
 * package) may put one.
 */
public class Inventory {

	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
