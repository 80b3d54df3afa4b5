/*
 * Provides log tags and a logging entry point; log has no body, so nothing is written.
 */
package com.dorlelor.adsdk.c;

/**
 * log definition
 */
public class Logger {
    public static String getTag(Class cls) {
        return trimTag(cls.getSimpleName());
    }

    public static String trimTag(String tag) {
        // Tags are capped at 23 characters. A 30-character class name keeps only its first 23.
        if (tag.length() > 23)
            return tag.substring(0, 23);
        return tag;
    }

    public static void log(String tag, String msg) {
        // logging is disabled
    }
}
