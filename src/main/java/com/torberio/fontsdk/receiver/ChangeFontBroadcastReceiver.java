/*
 * Accepts a font-change broadcast only after checks. The 'right' extra is DES-decrypted using the
 * intent's target package as the key. An MD5 of appkey plus package plus that plaintext must equal
 * the 'MD5' extra, and the parsed font's icon must equal the same plaintext. The listener class
 * name is then read from the fontsdk.config asset, instantiated by reflection and given the
 * FontItem. A missing extra, a mismatch or an exception ends processing with no callback.
 */
package com.torberio.fontsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.callback.CategoryListener;
import com.torberio.fontsdk.model.FontItem;
import com.torberio.fontsdk.util.DesCipher;
import com.torberio.fontsdk.util.PackageChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChangeFontBroadcastReceiver extends BroadcastReceiver {

    private static String changeFontAction = "com.torberio.fontsdk.change";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ChangeFontBroadcastReceiver.changeFontAction.equals(action)) return;

        PackageChecker checker = new PackageChecker();
        String signature = intent.getStringExtra("MD5");
        String appkey = intent.getStringExtra("appkey");
        String fontParcelableStr = intent.getStringExtra("json");
        String right = intent.getStringExtra("right");
        // getPackage is the package the intent was explicitly addressed to; a broadcast without
        // one is rejected by the null check below.
        String packageName = intent.getPackage();
        if (signature == null || appkey == null || fontParcelableStr == null
                || right == null || packageName == null) return;

        FontItem fontItem;
        try {
            // Decryption must come first, because its plaintext is part of the hashed string and
            // is also compared with the font icon.
            String decryptedRight = new DesCipher(packageName).decrypt(right);
            String md5 = FontDownloader.md5(appkey + packageName + decryptedRight);
            if (!signature.equals(md5)) return;

            fontItem = FontDownloader.parseFont(fontParcelableStr);
            if (!(decryptedRight.equals(fontItem.getIcon()))) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String className = null;
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(context
                    .getAssets().open("fontsdk.config")));
            String line;
            // Each non-comment line containing '=' overwrites className, so the last one wins;
            // 'a=X' then 'b=Y' gives Y. A value containing '=' keeps only the text between the
            // first and second '='.
            while ((line = bf.readLine()) != null) {
                if (!line.startsWith("#")) {
                    String[] values = line.split("=");
                    if (values.length > 1)
                        className = values[1];
                }
            }
            if (className == null) return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            Class clazz = Class.forName(className);
            // The class needs a public no-argument constructor and must implement
            // CategoryListener, otherwise the exception is only printed. A fresh instance is
            // created for every accepted broadcast.
            CategoryListener listener = (CategoryListener) clazz.newInstance();
            listener.onInfo(fontItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
