// Stand-in for the in-app billing helper's SkuDetails.
package com.torvitia.speedrun2.util;

public class SkuDetails {

	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
