package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The title theme of a project: its files start with themeFilePath (foldSize tells which size
 * variants exist) and move tells how the clips are moved under it.
 */
public class FxTitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Move {
		NONE, RANDOM, RANDOM_NOT_SQUARE, ALLLEFT
	}

	public String themeFilePath = null;
	public int foldSize = 0;
	public Move move = Move.NONE;

	public Move getMove() {
		return move;
	}
}
