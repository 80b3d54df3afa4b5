/*
 * Collects device facts for the ad request URLs: language, country, install checks, the ANDROID_ID
 * (raw or SHA-1 hashed), and the app version code. Most methods catch failures and return a
 * fallback value, such as "", "us" or 100, rather than throwing. Values are lowercased and passed
 * through removeWhitespace before use.
 */
package com.dorlelor.adsdk.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device info
 */
public class DeviceUtils {

    public static Timer timer;
    public static TimerTask timerTask;

    /**
     * Language information
     */
    public static String getLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String language = configuration.locale.getLanguage();
        if (language != null) {
            Locale locale = Locale.US;
        }
        // Returns the configuration locale's language code with all whitespace removed.
        return removeWhitespace(language);
    }

    public static String removeWhitespace(String value) {
        // Throws NullPointerException on null input. Callers that may pass null wrap the call in a
        // catch.
        return value.replaceAll("\\s", "").trim();
    }

    /**
     * Whether or not a package is installed
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        if (!TextUtils.isEmpty(packagename)) {
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages that were removed but whose data
                // was kept. An empty or null name returns false without a lookup.
                context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Country code
     */
    public static String getCountryCode(Context context) {
        // The order is: the SIM country if it is two letters; then the network country, unless the
        // phone is CDMA; then "us". An exception is printed and keeps whatever value was set
        // before it.
        String country = "us";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String sCountry = telephonyManager.getSimCountryIso();
            if (sCountry != null && sCountry.length() == 2) {
                country = sCountry.toLowerCase(Locale.US);
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    country = networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // country is never empty at this point, because every branch above leaves either "us" or a
        // two-letter code, so the locale fallback never runs.
        if (TextUtils.isEmpty(country)) {
            country = "us";
            try {
                country = context.getResources().getConfiguration().locale
                        .getCountry();
            } catch (Exception e) {
            }
        }
        return removeWhitespace(country.toLowerCase());

    }

    public static String getHashedAndroidId(Context context) {

        StringBuilder hexString = new StringBuilder();
        String h = "";
        try {
            String stringId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The SHA-1 of the UTF-8 ANDROID_ID is formatted as two uppercase hex digits per byte
            // and then lowercased. This gives 40 characters; for example, byte 0x0A becomes "0a".
            // Any failure, including a null id, returns "".
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] data = stringId.getBytes("UTF-8");
            digest.update(data, 0, data.length);
            byte[] sha1hash = digest.digest();
            for (byte sha : sha1hash) {
                hexString.append(String.format("%02X", sha));
            }
            return removeWhitespace(hexString.toString().toLowerCase());
        } catch (Exception e) {
        }
        return h;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // A null ANDROID_ID throws inside this try, and the method returns "".
            androidId = removeWhitespace(Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID).toLowerCase());
        } catch (Exception e) {
        }
        return androidId;

    }

    public static int getVersionCode(Context context) {
        // 100 is the value returned if the lookup of this app's own package fails.
        int versionCode = 100;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

}
