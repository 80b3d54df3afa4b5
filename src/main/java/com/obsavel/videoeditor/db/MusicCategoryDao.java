package com.obsavel.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.videoeditor.gsonentity.MusicCategory;

/**
 * The version of each music category the user last opened, to mark categories that changed
 * since.
 */
public class MusicCategoryDao {
	private static final String TABLE = "music_category";
	private final SQLiteOpenHelper helper;

	public MusicCategoryDao(Context context) {
		helper = new SQLiteOpenHelper(context, "music_category.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, ver_code INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Remembers the category's current version as the one seen. */
	public synchronized void saveCategory(MusicCategory category) {
		ContentValues values = new ContentValues();
		values.put("id", category.getId());
		values.put("name", category.getName());
		values.put("ver_code", category.getVer_code());
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The version last seen, 0 for a category never opened. */
	public synchronized int getOldCode(int id) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT ver_code FROM " + TABLE + " WHERE id = ?",
				new String[] { String.valueOf(id) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
