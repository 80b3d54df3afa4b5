package com.dorlelor.adsdk.callback;

/**
 * Told when the user's click on an ad has reached the ad's store page.
 */
public interface AdCallback {

    void onAdClicked();
}
