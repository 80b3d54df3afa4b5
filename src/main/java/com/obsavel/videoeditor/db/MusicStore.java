package com.obsavel.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.videoeditor.entity.MusicInfo;

import java.util.ArrayList;

/**
 * The history of music the user has used, one row per file path, newest use first.
 */
public class MusicStore {
	private static final String TABLE = "music_history";
	private final SQLiteOpenHelper helper;

	public MusicStore(Context context) {
		helper = new SQLiteOpenHelper(context, "music_history.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, name TEXT, artist TEXT,"
						+ " time TEXT, duration INTEGER, album_artist TEXT, express TEXT, music_name TEXT,"
						+ " music_user TEXT, song_id INTEGER, album_id INTEGER, last_time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Adds a track, or moves it to the top of the history when its path is already there. */
	public synchronized void addMusic(MusicInfo info) {
		if (info == null || info.path == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("path", info.path);
		values.put("name", info.name);
		values.put("artist", info.artist);
		values.put("time", info.time);
		values.put("duration", info.duration);
		values.put("album_artist", info.albumArtist);
		values.put("express", info.express);
		values.put("music_name", info.musicName);
		values.put("music_user", info.musicUser);
		values.put("song_id", info.songId);
		values.put("album_id", info.albumId);
		values.put("last_time", info.last_time != 0 ? info.last_time : System.currentTimeMillis());
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Up to limit tracks, newest use first, skipping the first offset. */
	public synchronized ArrayList<MusicInfo> queryHistory(int offset, int limit) {
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT path, name, artist, time, duration,"
				+ " album_artist, express, music_name, music_user, song_id, album_id, last_time FROM "
				+ TABLE + " ORDER BY last_time DESC LIMIT ? OFFSET ?",
				new String[] { String.valueOf(limit), String.valueOf(offset) });
		try {
			while (c.moveToNext()) {
				MusicInfo info = new MusicInfo();
				info.path = c.getString(0);
				info.name = c.getString(1);
				info.artist = c.getString(2);
				info.time = c.getString(3);
				info.duration = c.getInt(4);
				info.albumArtist = c.getString(5);
				info.express = c.getString(6);
				info.musicName = c.getString(7);
				info.musicUser = c.getString(8);
				info.songId = c.getLong(9);
				info.albumId = c.getLong(10);
				info.last_time = c.getLong(11);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void removeByPath(String path) {
		helper.getWritableDatabase().delete(TABLE, "path = ?", new String[] { path });
	}
}
