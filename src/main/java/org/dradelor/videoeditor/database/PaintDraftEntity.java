package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One saved paint draft: its time stamp, background colour, and the files of its background
 * picture ("transparent" when it has none), its strokes (foreground) and its thumbnail.
 * paintDraftPath is the file the draft itself is stored in.
 */
public class PaintDraftEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String saveTime;
	private int backgroundColor;
	private String backgroundPicturePath;
	private String froegroundPciturePath;
	private String thumbnailPciturePath;
	private String paintDraftPath;

	public PaintDraftEntity(String saveTime, int backgroundColor, String backgroundPicturePath,
			String froegroundPciturePath, String thumbnailPciturePath, String paintDraftPath) {
		this.saveTime = saveTime;
		this.backgroundColor = backgroundColor;
		this.backgroundPicturePath = backgroundPicturePath;
		this.froegroundPciturePath = froegroundPciturePath;
		this.thumbnailPciturePath = thumbnailPciturePath;
		this.paintDraftPath = paintDraftPath;
	}

	/** The save time as "yyyyMMddHHmmss". */
	public String getSaveTime() {
		return saveTime;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundPicturePath() {
		return backgroundPicturePath;
	}

	public String getFroegroundPciturePath() {
		return froegroundPciturePath;
	}

	public String getThumbnailPciturePath() {
		return thumbnailPciturePath;
	}

	public String getPaintDraftPath() {
		return paintDraftPath;
	}

	void setPaintDraftPath(String paintDraftPath) {
		this.paintDraftPath = paintDraftPath;
	}

	/** Two entries are the same draft when they are stored in the same file. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PaintDraftEntity)) {
			return false;
		}
		String other = ((PaintDraftEntity) o).paintDraftPath;
		return paintDraftPath == null ? other == null : paintDraftPath.equals(other);
	}

	@Override
	public int hashCode() {
		return paintDraftPath == null ? 0 : paintDraftPath.hashCode();
	}
}
