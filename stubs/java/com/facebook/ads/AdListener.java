/*
 * Stand-in for the Facebook Audience Network SDK's AdListener (com.facebook.ads.AdListener): told
 * when an ad loads, fails or is clicked.
 */
package com.facebook.ads;

public interface AdListener {

	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
