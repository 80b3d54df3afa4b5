package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A theme as the title effect plays it, taken from the project's title theme.
 */
public class FxThemeEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String themeFilePath = null;
	public int foldSize = 0;
	public FxTitleEntity.Move move = FxTitleEntity.Move.NONE;

	public FxThemeEntity(FxTitleEntity title) {
		themeFilePath = title.themeFilePath;
		foldSize = title.foldSize;
		move = title.move;
	}
}
