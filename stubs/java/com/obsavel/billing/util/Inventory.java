/*
 * Stand-in for Google Play in-app billing (Inventory of the billing helper): the items the user
 * owns. The stand-in billing answers unpaid, so its inventory holds no purchase.
 */
package com.obsavel.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
