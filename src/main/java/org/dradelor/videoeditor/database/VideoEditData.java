package org.dradelor.videoeditor.database;

/**
 * Media kinds of a clip (MediaClip.mediaType; images are 1 as MediaDataController reads them) and the most inputs one merge
 * export takes.
 */
public class VideoEditData {
	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;
	public static final int MAX_MERGE_VIDEO_NUM = 5;
}
