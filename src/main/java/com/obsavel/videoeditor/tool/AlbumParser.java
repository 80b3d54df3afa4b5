package com.obsavel.videoeditor.tool;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Groups the rows of a MediaStore query into albums, in the order the rows come (the query is
 * sorted newest first, so is the album list).
 */
public class AlbumParser {

	/**
	 * @param albumMode 0 groups by the "albums" column, otherwise by bucket_display_name
	 * @param mimeType "video" reads the duration of each row
	 */
	public static List<ClipFolder> parse(int albumMode, Cursor cursor, String mimeType) {
		LinkedHashMap<String, ClipFolder> folders = new LinkedHashMap<String, ClipFolder>();
		if (cursor == null) {
			return new ArrayList<ClipFolder>();
		}
		String groupBy = albumMode == 0 ? "albums" : "bucket_display_name";
		int groupIndex = cursor.getColumnIndex(groupBy);
		int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		int modifiedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
		int bucketIdIndex = cursor.getColumnIndex("bucket_id");
		int durationIndex = "video".equals(mimeType) ? cursor.getColumnIndex(MediaStore.Video.Media.DURATION) : -1;
		while (cursor.moveToNext()) {
			String path = cursor.getString(dataIndex);
			if (path == null) {
				continue;
			}
			File parent = new File(path).getParentFile();
			String folderName = groupIndex >= 0 ? cursor.getString(groupIndex) : null;
			if (folderName == null) {
				folderName = parent != null ? parent.getName() : "";
			}
			ClipFolder folder = folders.get(folderName);
			if (folder == null) {
				folder = new ClipFolder();
				folder.name = folderName;
				folder.path = parent != null ? parent.getPath() : "";
				folder.folderId = bucketIdIndex >= 0 ? cursor.getInt(bucketIdIndex) : folderName.hashCode();
				folders.put(folderName, folder);
			}
			ClipItem item = new ClipItem();
			item.path = path;
			item.folderName = folderName;
			item.modifiedTime = modifiedIndex >= 0 ? cursor.getLong(modifiedIndex) : 0;
			item.order = item.modifiedTime;
			item.duration = durationIndex >= 0 ? cursor.getInt(durationIndex) : 0;
			folder.clips.add(item);
		}
		return new ArrayList<ClipFolder>(folders.values());
	}
}
