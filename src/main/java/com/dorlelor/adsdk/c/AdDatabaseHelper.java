/*
 * Opens the SQLite file psdata.db at schema version 2. It holds one table, psapps, which
 * AdRecordStore uses to store an app string (ap) with a millisecond timestamp saved as text (ft).
 */
package com.dorlelor.adsdk.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "psdata.db";
    private static final int DATABASE_VER = 2;

    public AdDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ai is an auto-increment key. ap is not unique in the schema, so AdRecordStore keeps one
        // row per app by updating an existing row instead of inserting.
        db.execSQL("CREATE TABLE IF NOT EXISTS psapps (ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT NULL, ft TEXT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only re-runs the create-if-missing statement, so existing rows survive a
        // version change.
        db.execSQL("CREATE TABLE IF NOT EXISTS psapps (ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT NULL, ft TEXT NULL);");
    }
}
