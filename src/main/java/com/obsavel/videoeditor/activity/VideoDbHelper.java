/*
 * Keeps a local SQLite database, named uniplayer at version 2, with four tables: a video info
 * cache keyed by path hash, a private video list, per-user like states and a single installation
 * string. Each public read or write first calls openDatabase to fill the shared database field and
 * then closeDatabase, so the field is null between calls and every call reopens the database.
 */
package com.obsavel.videoeditor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * 
 * 管理视频信息缓存数据库
 * */
public class VideoDbHelper extends SQLiteOpenHelper {

	Context context = null;
	/**
	 * Opened lazily by openDatabase and set back to null by closeDatabase; every method here
	 * shares this one field.
	 */
	public SQLiteDatabase database = null;
	
	public VideoDbHelper(Context context) {
		// Version 2; raising this number makes SQLiteOpenHelper call onUpgrade on existing
		// databases.
		super(context, "uniplayer", null, 2);
		this.context = context;
	}
	public void openDatabase() {
		if (database == null) {
			database = this.getWritableDatabase();
		}
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// video_name is declared INTEGER because saveVideoInfo stores the path's hashCode there,
		// not the name.
		String sql = "CREATE TABLE  IF NOT EXISTS videoInfoCache(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,"
				+ "video_size INTEGER,video_duration TEXT,video_scale TEXT,"
				+ "thumbnail_url TEXT,video_framerate TEXT,video_bitrate TEXT)";
		
		String sql2 = "CREATE TABLE  IF NOT EXISTS privateList(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,"
				+ "video_size INTEGER,video_namereal TEXT,video_path TEXT,"
				+ "thumbnail_url TEXT,mime_type TEXT)";
		db.execSQL(sql);
		db.execSQL(sql2);
		final String table_likes=createLikesTableSql();
		db.execSQL(table_likes);
		final String installationSql=createInstallationSql();
		db.execSQL(installationSql);
	}
	

	/**
	 * The likes table is created in onCreate; onUpgrade drops it and creates it again.
	 */
	public final String table_likes="table_likes";
	
	private String dropLikesTableSql(){
		String dropSQL="drop table if exists "+table_likes;
		return dropSQL;
	}
	
	private String createLikesTableSql(){
		String createSQL="create table "+table_likes+"(id integer primary key autoincrement,videourl text,likestate integer,userid text,videoowner text)";
		return createSQL;
	}
	
	public int getLikeState(String videourl,String userid,String videoowner){
		Cursor cursor=null;
		// The three values bind to the ? placeholders in order: url, user, owner.
		String[] selarest={videourl,userid,videoowner};
		try {
			openDatabase();
			cursor=database.query(table_likes, null, "videourl=? AND userid=? AND videoowner=?", selarest, null, null, null);
			//判断游标是否为空  
			if(cursor!=null){
				// Returns likestate of the first matching row, or 0 when none matches, the cursor
				// is null or the query throws; the finally block closes the database after any of
				// these returns.
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					return cursor.getInt(cursor.getColumnIndex("likestate"));
				}else{
					return 0;
				}
			}else{
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally{
			closeDatabase();
		}
	}
	
	public void saveLikeState(String videourl,int likestate,String userid,String videoowner){
		openDatabase();
		// The lookup ignores likestate, so an existing row is updated whatever its state.
		String[] selarest={videourl,userid,videoowner};
		try {
			// 实例化游标对象
			Cursor cursor = database.query(table_likes, null,
					"videourl=? AND userid=? AND videoowner=?",
					selarest, null, null, null);
			// 判断游标是否为空
			if (cursor == null) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("videourl", videourl);
			values.put("likestate", likestate);
			values.put("userid", userid);
			values.put("videoowner", videoowner);
			// Same three-column match as getLikeState: an existing row gets all four values
			// rewritten, otherwise a new row is inserted.
			if (cursor.getCount() > 0) {
				// 根据url判断是否存在该记录
				String[] whereArgs = { videourl, userid, videoowner };
				database.update(table_likes, values,
						"videourl=?  AND userid=? AND videoowner=?", whereArgs);
			} else {
				database.insert(table_likes, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase();
		}
	}
	
	// 保存视频信息
	public void saveVideoInfo(MediaItem2 mediaItem2) {
		openDatabase();
		// Rows are keyed by String.hashCode of the path, the same int getVideoInfo expects as
		// selected; distinct paths with equal hashes share a key.
		int videoName = mediaItem2.path.hashCode();
		ContentValues values = new ContentValues();
		values.put("video_name", videoName);
		// Size is cast to int, so a value above 2,147,483,647 bytes wraps when stored.
		values.put("video_size", (int) mediaItem2.size);
		values.put("thumbnail_url", mediaItem2.thumbnailPath);
		values.put("video_scale", mediaItem2.scale);
		values.put("video_framerate", mediaItem2.frameRate);
		values.put("video_bitrate", mediaItem2.codeRate);
		values.put("video_duration", mediaItem2.time);
		// Each call inserts a new row without looking for an existing one; getVideoInfo reads only
		// the first row it gets back.
		database.insert("videoInfoCache", null, values);
		closeDatabase();
	}

	public MediaItem2 getVideoInfo(int selected) {
		MediaItem2 mediaItem2 = null;
		openDatabase();
		// The selection is built by concatenating the int key, e.g. selected = -42 gives
		// video_name==-42.
		Cursor mCursor = database.query("videoInfoCache", null, "video_name=="
				+ selected, null, null, null, null);
		if (mCursor == null)// cursor为空,跳出
		{
			closeDatabase();
		} else {
			try {
				// On a fresh cursor moveToNext lands on the first row; with no match the method
				// returns null, and any read error also yields null.
				if (mCursor.moveToNext()) {
					// 指定游标对应索引的，移到下一个
					mediaItem2 = new MediaItem2();
					mediaItem2.size = (long) mCursor.getInt(mCursor
							.getColumnIndex("video_size"));
					mediaItem2.thumbnailPath = mCursor.getString(mCursor
							.getColumnIndex("thumbnail_url"));
					mediaItem2.scale = mCursor.getString(mCursor
							.getColumnIndex("video_scale"));
					mediaItem2.frameRate = mCursor.getString(mCursor
							.getColumnIndex("video_framerate"));
					mediaItem2.codeRate = mCursor.getString(mCursor
							.getColumnIndex("video_bitrate"));
					mediaItem2.time = mCursor.getString(mCursor.getColumnIndex("video_duration"));
				}
			} catch (Exception e) {
				//finally在异常后也会执行
				mediaItem2 = null;
			}finally{
				if (mCursor != null){
					mCursor.close();
				}
				closeDatabase();
			}
		}
		return mediaItem2;
	}

	public void loadPrivateList(ArrayList<MediaItem2> fvpPrivateList) {
		openDatabase();
		Cursor mCursor = database.query("privateList", null, null, null,
				null, null, null);
		if (mCursor == null)// cursor为空,跳出
		{
			closeDatabase();
		} else {
			try {
				// Every row is appended to the caller's list, which is not cleared first; an
				// exception ends the loop silently and keeps the rows already added.
				while (mCursor.moveToNext()) {
					// 指定游标对应索引的，移到下一个
					MediaItem2 mediaItem2 = new MediaItem2();
					mediaItem2.thumbnailPath = mCursor.getString(mCursor
							.getColumnIndex("thumbnail_url"));// 获得游标对应索引的Strring类型的数据
					// BitmapFactory.decodeFile returns null when the file is missing or cannot be
					// decoded, so thumbnail may be null while thumbnailPath is set.
					mediaItem2.thumbnail = BitmapFactory
							.decodeFile(mediaItem2.thumbnailPath);
					mediaItem2.title = mCursor.getString(mCursor
							.getColumnIndex("video_namereal"));
					mediaItem2.mimeType = mCursor.getString(mCursor
							.getColumnIndex("mime_type"));
					mediaItem2.path = mCursor.getString(mCursor
							.getColumnIndex("video_path"));
					mediaItem2.size = mCursor.getLong(mCursor
							.getColumnIndex("video_size"));
					fvpPrivateList.add(mediaItem2);
				}
			} catch (Exception e) {
			} finally {
				if (mCursor != null){
					mCursor.close();
				}
				closeDatabase();
			}
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// onUpgrade drops the cache, likes and private list tables and recreates all tables, so
		// cached data, likes and the private list are lost.
		String delCmd = "drop table if exists videoInfoCache";
		String delCmd2 = "drop table if exists privateList";
		db.execSQL(delCmd);
		db.execSQL(delCmd2);
		db.execSQL(dropLikesTableSql());
		onCreate(db);
	}
	
	/**
	 * Name of the table that saveInstallation keeps to a single latest row.
	 */
	public final String installation_table="installation";
	
	private String dropInstallationSql() {
		String dropSQL="drop table if exists "+installation_table;
		return dropSQL;
	}
	
	private String createInstallationSql(){
		String createSQL="create table "+installation_table+"(id integer primary key autoincrement,installation text)";
		return createSQL;
	}
	
	public void saveInstallation(String installationContent){
		// A null value is ignored; otherwise the table is dropped and recreated before the insert,
		// so after a successful call it holds only the latest value.
		if(installationContent!=null){
			openDatabase();
			try {
				database.execSQL(dropInstallationSql());
				database.execSQL(createInstallationSql());
				ContentValues values=new ContentValues();
				values.put("installation", installationContent);
				database.insert(installation_table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				closeDatabase();
			}
		}
	}
	
	public String getInstallation(){
		
		String installationContent=null;
		
		openDatabase();
		Cursor mCursor=null;
		try {
			mCursor=database.query(installation_table, null, null, null, null, null, null);
			if(mCursor!=null){
				// Only the first row is read; an empty table or a failed query leaves the result
				// null.
				if(mCursor.moveToNext()){
					installationContent=mCursor.getString(mCursor.getColumnIndex("installation"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mCursor!=null){
				mCursor.close();
			}
			closeDatabase();
		}
		
		return installationContent;
	}
	
}
