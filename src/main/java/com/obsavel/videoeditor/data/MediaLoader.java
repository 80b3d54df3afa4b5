/*
 * Queries the MediaStore for images or videos and groups the rows into ClipFolder lists through
 * AlbumParser. queryMediaByAlbum picks which media types to fetch, and in the mixed mode it merges
 * image and video folders that share a path. queryMediaForType builds the SQL selection from a
 * fixed set of file extensions, optionally limited to one group name and a path prefix, and closes
 * the cursor whether the query succeeds or fails. The static albumMode field chooses the grouping
 * column for every query.
 */
package com.obsavel.videoeditor.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obsavel.videoeditor.tool.AlbumParser;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

public class MediaLoader {
	static Cursor imageCursor = null;
	static Cursor videoCursor = null;
	// 0 时按 albums 字段分组，否则按 bucket_display_name
	static int albumMode = 1;
	
	/**
	 * Passing null for both filters queries every matching file of that type, with no group or
	 * path limit.
	 */
	public static List<ClipFolder> queryMediaByType(Context ctx, int type){
		return queryMediaByAlbum(ctx, type, null,null);
	}


	
	/**
	 * Type 0 returns images, type 2 returns videos and type 1 returns both merged; any other type
	 * yields an empty list.
	 */
	public static List<ClipFolder> queryMediaByAlbum(Context ctx, int type, String bucketDisplayName,String albumPath){
		List<ClipFolder> list = new ArrayList<ClipFolder>();
		switch (type) {
		case 0:
		case 2:
			list = queryMediaForType(ctx, type, bucketDisplayName,albumPath);
			break;
		case 1:
			List<ClipFolder> videoList = queryMediaForType(ctx, 0, bucketDisplayName,albumPath);
			// With an albumPath and more than one folder, only folders whose path equals albumPath
			// are kept; a single folder is kept as it is, without the check.
			if (albumPath != null && videoList.size() > 1) {
				List<ClipFolder> newVideoList = new ArrayList<ClipFolder>();
				for (ClipFolder clipFolder : videoList) {					
					if (clipFolder != null && clipFolder.path != null && clipFolder.path.equals(albumPath)) {
						newVideoList.add(clipFolder);
					}
				}
				videoList = newVideoList;
			}
			List<ClipFolder> videoList1 = queryMediaForType(ctx, 2, bucketDisplayName,albumPath);
			if (albumPath != null && videoList1.size() > 1) {
				List<ClipFolder> newVideoList = new ArrayList<ClipFolder>();
				for (ClipFolder clipFolder : videoList1) {					
					if (clipFolder != null && clipFolder.path != null && clipFolder.path.equals(albumPath)) {
						newVideoList.add(clipFolder);
					}
				}
				videoList1 = newVideoList;
			}
			// Image folders come first. Each video folder either has its clips appended to the
			// image folder with the same path, which is then marked with flag 1, or is added as a
			// new folder at the end.
			list.addAll(videoList);
			for (ClipFolder clipFolder1 : videoList1) {
				// The shared merged field is reset for each video folder before the inner scan.
				merged = false;
				for (ClipFolder clipFolder : list) {
					if (clipFolder.path.equals(clipFolder1.path)) {
						merged = true;
						clipFolder.clips.addAll(clipFolder1.clips);	
						//更改标识
						clipFolder.flag = 1;
						break;
					}
				}
				if (!merged) {
					list.add(clipFolder1);
				}
			}
			break;	
		default:
			break;
		}
		
		return list;
	}
	
	// 是否已合并到同一目录
	private static boolean merged;
	static public boolean isSupportedVideo(String path) {
		// 判断文件是否是null或者是否是空串
		if (path == null)
			return false;
		if (path.equals(""))
			return false;
		// 获取文件的后缀名并判断
		int lastIndex = path.lastIndexOf(".");
		if (lastIndex == -1)
			return false;
		String tail = path.substring(lastIndex);
		if (SystemUtility.isSupVideoFormatPont(tail))
			return true;
		return false;
	}

	/**
	 * Returns an empty list if the query or parse throws.
	 */
	private static List<ClipFolder> queryMediaForType(Context ctx,
			int mediaType, String bucketDisplayName, String albumPath) {
		Cursor cursor = null;
		List<ClipFolder> list = null;
		String mimiType = "";
		String groupBy = "bucket_display_name";
		// 根据不同来源使用不同查询字段。
		if (albumMode == 0) {
			groupBy = "albums";
		}
		String selection = "";
		String[] selectionArgs = null;
		Uri uri = null;
		switch (mediaType) {
		case 0:
			mimiType = "image";
			if (bucketDisplayName == null) {
				selection = MediaStore.Images.Media.DATA + " LIKE"
						+ "  '%.jpg'" + " or "
						+ MediaStore.Images.Media.DATA + " LIKE" + "  '%.jpeg'"
						+ " or " + MediaStore.Images.Media.DATA + " LIKE"
						+ "  '%.png'" + " or " + MediaStore.Images.Media.DATA
						+ " LIKE" + "  '%.bmp'";
			} else {
				// With a group name, rows must match that group exactly and have a data path that
				// starts with albumPath, because "%" is appended in the argument; for example,
				// "/sdcard/DCIM" becomes "/sdcard/DCIM%".
				selection = groupBy + "=? and "
						+ MediaStore.Images.Media.DATA + " LIKE ? and ("
						+ MediaStore.Images.Media.DATA
						+ " LIKE" + "  '%.jpg' or "
						+ MediaStore.Images.Media.DATA + " LIKE"
						+ "  '%.jpeg' or " + MediaStore.Images.Media.DATA
						+ " LIKE" + "  '%.png' or "
						+ MediaStore.Images.Media.DATA + " LIKE"
						+ "  '%.bmp')";
				selectionArgs = new String[] { bucketDisplayName, albumPath + "%" };
			}
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case 1:
		// mediaType 1 and 2 both query videos.
		case 2:
			mimiType = "video";
			if (bucketDisplayName == null) {
				selection = MediaStore.Video.Media.DATA + " LIKE" + "  '%.mp4'"
						+ " or " + MediaStore.Video.Media.DATA + " LIKE"
						+ "  '%.3gp'" + " or " + MediaStore.Video.Media.DATA
						+ " LIKE" + "  '%.m4v'";
			} else {
				selection = groupBy + "=? and "
						+ MediaStore.Video.Media.DATA + " LIKE ? and ("
						+ MediaStore.Video.Media.DATA
						+ " LIKE" + "  '%.mp4' or "
						+ MediaStore.Video.Media.DATA + " LIKE"
						+ "  '%.3gp' or " + MediaStore.Video.Media.DATA
						+ " LIKE" + "  '%.m4v')";
				selectionArgs = new String[] { bucketDisplayName, albumPath + "%" };
			}
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		}
		try {
			long time = System.currentTimeMillis();
			// All columns are requested, and rows arrive newest-modified first before AlbumParser
			// groups them.
			cursor = ctx.getContentResolver().query(uri, null, selection, selectionArgs,
					MediaStore.MediaColumns.DATE_MODIFIED + " desc");
			LogUtil.debug("ClipThumbLoad", "queryMediaForType cursor == "+(System.currentTimeMillis()-time));
			
			long time1 = System.currentTimeMillis();
			list = AlbumParser.parse(albumMode, cursor, mimiType);
			LogUtil.debug("ClipThumbLoad", "queryMediaForType albums == "+(System.currentTimeMillis()-time1));
			
			long time2 = System.currentTimeMillis();
			LogUtil.debug("ClipThumbLoad", "queryMediaForType albums it == "+(System.currentTimeMillis()-time2));
			
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<ClipFolder>();
		} finally {
			// Closing in finally releases the cursor on both the success and the failure path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
}
