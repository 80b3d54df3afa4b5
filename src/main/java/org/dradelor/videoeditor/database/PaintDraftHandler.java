package org.dradelor.videoeditor.database;

import android.content.Context;

import com.obsavel.videoeditor.path.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores paint drafts, one file per draft, in the "draft" folder of the paint draft directory.
 * The pictures of a draft live beside it in the paint draft directory.
 */
public class PaintDraftHandler {
	static final String DRAFT_SUFFIX = ".draft";

	public PaintDraftHandler(Context context) {
	}

	/** The paint draft directory, ending with a separator; created when missing. */
	public static String getPaintDraftConstructDirPath() {
		String dir = FileManager.getVideoshowDir() + "PaintDraft" + File.separator;
		new File(dir).mkdirs();
		return dir;
	}

	static String getDraftFileDirPath() {
		String dir = getPaintDraftConstructDirPath() + "draft" + File.separator;
		new File(dir).mkdirs();
		return dir;
	}

	/** Saves a draft under its time stamp; a later save with the same stamp replaces it. */
	public PaintDraftEntity savePaintDraftData(String saveTime, int backgroundColor,
			String backgroundPicturePath, String foregroundPicturePath, String thumbnailPicturePath) {
		String path = getDraftFileDirPath() + saveTime + DRAFT_SUFFIX;
		PaintDraftEntity draft = new PaintDraftEntity(saveTime, backgroundColor,
				backgroundPicturePath, foregroundPicturePath, thumbnailPicturePath, path);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(draft);
			return draft;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The stored drafts' files, oldest name first; full paths when fullPath is true. */
	public List<String> getPaintDraftAllFilesName(boolean fullPath) {
		List<String> names = new ArrayList<String>();
		String dir = getDraftFileDirPath();
		String[] files = new File(dir).list();
		if (files == null) {
			return names;
		}
		Arrays.sort(files);
		for (String name : files) {
			if (name.endsWith(DRAFT_SUFFIX)) {
				names.add(fullPath ? dir + name : name);
			}
		}
		return names;
	}

	/** Reads a draft from its file (a full path, or a name in the draft folder); null if unreadable. */
	public PaintDraftEntity getPaintDraftData(String name, boolean fullPath) {
		String path = fullPath ? name : getDraftFileDirPath() + name;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			PaintDraftEntity draft = (PaintDraftEntity) in.readObject();
			draft.setPaintDraftPath(path);
			return draft;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean deletePaintDraftFullPath(String path) {
		return path != null && new File(path).delete();
	}
}
