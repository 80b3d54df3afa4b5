package com.obsavel.videoeditor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database; it holds the index of the draft box (drafbox_prj). materialDao lists
 * the downloaded materials.
 */
public class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "videoeditor.db";
	public static final int DB_VERSION = 6;

	public MaterialDao materialDao;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		materialDao = new MaterialDao(context);
	}

	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	public SQLiteDatabase getWritableDb() {
		return getWritableDatabase();
	}

	public SQLiteDatabase getReadableDb() {
		return getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		upgradeDatabase(db, 0, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeDatabase(db, oldVersion, newVersion);
	}

	/**
	 * Creates the tables that are missing; the rows already there are kept.
	 */
	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("CREATE TABLE IF NOT EXISTS drafbox_prj (draf_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " file_path TEXT, editor_time INTEGER, show_pic_path TEXT, show_time INTEGER)");
	}
}
