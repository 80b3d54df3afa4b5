package org.dradelor.videoeditor.draftbox;

import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * One draft: its file, the times it was made (editorTime) and last saved (showTime), the picture
 * it is shown with and the project it holds. versionCode is the app version that saved it;
 * adType marks a list entry that shows an advert instead of a draft.
 */
public class DraftBoxEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int draftId;
	public String filePath;
	public long editorTime;
	public String showPicPath;
	public long showTime;
	public int versionCode;
	public int adType;
	public MediaDatabase previewProjectDatabase;

	public MediaDatabase getMediaDatabase() {
		return previewProjectDatabase;
	}
}
