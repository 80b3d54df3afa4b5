package com.obsavel.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The material download records, one row per material id: where the package goes, its version
 * and how far its download got.
 */
public class SiteInfoDao {
	private static final String TABLE = "siteinfo";
	private static final String COLUMNS = "materialID, musicID, materialType, zipUrl, sFilePath, sFileName,"
			+ " place, materialName, materialIcon, materialOldVerCode, materialVerCode, materialPrice,"
			+ " materialPaper, materialDetail, materialPubTime, materialIsNew, materialPic, materialSort,"
			+ " itemList, fileSize, downloadLength, state, nSplitter";
	private final SQLiteOpenHelper helper;

	public SiteInfoDao(Context context) {
		helper = new SQLiteOpenHelper(context, "material_download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (materialID INTEGER PRIMARY KEY, musicID INTEGER,"
						+ " materialType INTEGER, zipUrl TEXT, sFilePath TEXT, sFileName TEXT, place INTEGER,"
						+ " materialName TEXT, materialIcon TEXT, materialOldVerCode INTEGER,"
						+ " materialVerCode INTEGER, materialPrice REAL, materialPaper TEXT,"
						+ " materialDetail TEXT, materialPubTime TEXT, materialIsNew INTEGER, materialPic TEXT,"
						+ " materialSort INTEGER, itemList TEXT, fileSize INTEGER, downloadLength INTEGER,"
						+ " state INTEGER, nSplitter INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Stores the record, replacing an earlier one of the same material. */
	public synchronized void save(SiteInfoBean bean) {
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(bean),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void update(SiteInfoBean bean) {
		if (bean != null) {
			save(bean);
		}
	}

	public synchronized SiteInfoBean getSiteInfo(int materialID) {
		List<SiteInfoBean> list = query("WHERE materialID = ?", new String[] { String.valueOf(materialID) });
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized List<SiteInfoBean> queryAll() {
		return query("", null);
	}

	public synchronized void deleteSiteInfo(int materialID) {
		helper.getWritableDatabase().delete(TABLE, "materialID = ?", new String[] { String.valueOf(materialID) });
	}

	private List<SiteInfoBean> query(String where, String[] args) {
		List<SiteInfoBean> list = new ArrayList<SiteInfoBean>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " " + where, args);
		try {
			while (c.moveToNext()) {
				SiteInfoBean b = new SiteInfoBean();
				b.materialID = c.getInt(0);
				b.musicID = c.getInt(1);
				b.materialType = c.getInt(2);
				b.zipUrl = c.getString(3);
				b.sFilePath = c.getString(4);
				b.sFileName = c.getString(5);
				b.place = c.getInt(6);
				b.materialName = c.getString(7);
				b.materialIcon = c.getString(8);
				b.materialOldVerCode = c.getInt(9);
				b.materialVerCode = c.getInt(10);
				b.materialPrice = c.getDouble(11);
				b.materialPaper = c.getString(12);
				b.materialDetail = c.getString(13);
				b.materialPubTime = c.getString(14);
				b.materialIsNew = c.getInt(15);
				b.materialPic = c.getString(16);
				b.materialSort = c.getInt(17);
				b.itemList = c.getString(18);
				b.fileSize = c.getInt(19);
				b.downloadLength = c.getInt(20);
				b.state = c.getInt(21);
				b.nSplitter = c.getInt(22);
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues toValues(SiteInfoBean b) {
		ContentValues v = new ContentValues();
		v.put("materialID", b.materialID);
		v.put("musicID", b.musicID);
		v.put("materialType", b.materialType);
		v.put("zipUrl", b.zipUrl);
		v.put("sFilePath", b.sFilePath);
		v.put("sFileName", b.sFileName);
		v.put("place", b.place);
		v.put("materialName", b.materialName);
		v.put("materialIcon", b.materialIcon);
		v.put("materialOldVerCode", b.materialOldVerCode);
		v.put("materialVerCode", b.materialVerCode);
		v.put("materialPrice", b.materialPrice);
		v.put("materialPaper", b.materialPaper);
		v.put("materialDetail", b.materialDetail);
		v.put("materialPubTime", b.materialPubTime);
		v.put("materialIsNew", b.materialIsNew);
		v.put("materialPic", b.materialPic);
		v.put("materialSort", b.materialSort);
		v.put("itemList", b.itemList);
		v.put("fileSize", b.fileSize);
		v.put("downloadLength", b.downloadLength);
		v.put("state", b.state);
		v.put("nSplitter", b.nSplitter);
		return v;
	}
}
