/*
 * Records when each app string was last seen and checks whether that time is older than a given
 * interval. Both methods open a new AdDatabaseHelper, query psapps by ap, and close the database.
 * All exceptions are swallowed, so failures are silent: recording does nothing, and the check
 * reports not expired.
 */
package com.dorlelor.adsdk.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AdRecordStore {
    public AdRecordStore() {
    }

    /**
     * Works as an upsert. If a row for app exists, only ft is set to the current millis; otherwise
     * a new row with ap and ft is inserted.
     */
    public void recordApp(Context context, String app) {
        try {
            AdDatabaseHelper adDatabaseHelper = new AdDatabaseHelper(
                    context);
            SQLiteDatabase sqLiteDatabase = adDatabaseHelper
                    .getReadableDatabase();
            // Writes go through getReadableDatabase(). SQLiteOpenHelper normally returns a
            // writable handle here, and a read-only one would make the write throw, and be
            // swallowed, silently.
            Cursor cursor = sqLiteDatabase.rawQuery(
                    "select * from psapps where ap=?",
                    new String[]{app});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ft",
                            new StringBuilder(String.valueOf(System
                                    .currentTimeMillis())).toString());
                    sqLiteDatabase.update("psapps", contentValues,
                            "ap=?", new String[]{app});
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ft",
                            new StringBuilder(String.valueOf(System
                                    .currentTimeMillis())).toString());
                    contentValues.put("ap", app);
                    sqLiteDatabase.insert("psapps", null, contentValues);
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        } catch (Exception e) {

        }
    }

    /**
     * Check whether record is expired
     */
    public boolean isRecordExpired(Context context, String app,
                                   String interval) {
        boolean isExpired = false;
        try {
            AdDatabaseHelper adDatabaseHelper = new AdDatabaseHelper(
                    context);
            SQLiteDatabase sqLiteDatabase = adDatabaseHelper
                    .getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(
                    "select * from psapps where ap=?", new String[]{app});
            long currentTime = System.currentTimeMillis();
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String FT = cursor.getString(cursor
                            .getColumnIndex("ft"));
                    long ft = Long.parseLong(FT);
                    // Example: ft=1000, current time 5000 and interval "3000" give usedTime 4000.
                    // Since 4000 >= 3000, the record is expired; exactly equal also counts.
                    long usedTime = currentTime - ft;
                    if (usedTime >= Long.parseLong(interval)) {
                        isExpired = true;
                    } else {
                        isExpired = false;
                    }
                } else {
                    isExpired = true;
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        } catch (Exception e) {

        }
        return isExpired;
    }
}
