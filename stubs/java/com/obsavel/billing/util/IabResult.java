/*
 * Stand-in for Google Play in-app billing (IabResult of the billing helper): the outcome of a
 * billing call. Play billing cannot be had here.
 */
package com.obsavel.billing.util;

public class IabResult {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
