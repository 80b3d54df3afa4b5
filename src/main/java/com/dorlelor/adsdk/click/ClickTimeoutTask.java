/*
 * Runs, on the Timer's own thread, when a click's redirects reach no store URL in time. It opens
 * the store page for packageName, reports the click and sets redirectDone so no second report
 * follows.
 */
package com.dorlelor.adsdk.click;

import java.util.TimerTask;

final class ClickTimeoutTask extends TimerTask {

    private AdItem adItem;
    ClickTimeoutTask(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public void run() {
        adItem.openUrl(adItem.context, "market://details?id="+adItem.packageName);
        if (null != adItem.callback){
            adItem.callback.onAdClicked();
        }
        adItem.redirectDone = true;
    }
}
