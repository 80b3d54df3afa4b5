package com.dorlelor.adsdk.c;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Reads the Google advertising id from the Play services' id service off the main thread and
 * keeps it in AdvertisingIdHelper; it stays empty when the service cannot be bound.
 */
final class AdIdTask extends AsyncTask<Void, Void, String> {
    private Context context;

    AdIdTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        AdvertisingIdHelper.AdIdConnection connection = new AdvertisingIdHelper.AdIdConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                return new AdvertisingIdHelper.AdIdServiceProxy(connection.takeBinder()).getAdvertisingId();
            } finally {
                context.unbindService(connection);
            }
        } catch (Exception e) {
            Logger.log("AdManager", "   no advertising id " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String id) {
        if (id != null) {
            AdvertisingIdHelper.advertisingId = id;
        }
    }
}
