/*
 * Initializes FontSdkUtils for every broadcast delivered. The dispatch that follows matches the
 * action 'CHANGE_FONT_' plus the SDK app key. It passes the CHANGE_FONT_FILE and
 * CHANGE_FONT_PACKAGE extras, each defaulting to an empty string when absent.
 */
package com.torberio.fontsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.FontSdkUtils;
import com.torberio.fontsdk.callback.ResultListener;

public class FontPackChangeFontBroadcasrReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before any action check, so every delivered intent triggers initialization whatever
        // its action.
        FontSdkUtils.initialize();
        // No result listener is ever set here, so the branch below never runs
        ResultListener l = null;
        if (l != null) {
            String filterStr = "CHANGE_FONT_"
                    + FontSdk.getInstance().getAppKey();
            if (filterStr.equals(intent.getAction())) {
                l.onResult(intent.hasExtra("CHANGE_FONT_FILE") ? intent
                        .getStringExtra("CHANGE_FONT_FILE") : "", intent
                        .hasExtra("CHANGE_FONT_PACKAGE") ? intent
                        .getStringExtra("CHANGE_FONT_PACKAGE")
                        : "");
            }
        }
    }

}
