/*
 * Stand-in for Google Play in-app billing (Purchase of the billing helper): one owned item.
 * The stand-in billing never creates one by itself.
 */
package com.obsavel.billing.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
