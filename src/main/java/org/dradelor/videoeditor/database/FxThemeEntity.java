package org.dradelor.videoeditor.database;

/**
 * What the title effect draws: the title theme's files, size variants and move.
 */
public class FxThemeEntity {
	public String themeFilePath;
	public int foldSize;
	public FxTitleEntity.Move move;

	public FxThemeEntity(FxTitleEntity titleEntity) {
		themeFilePath = titleEntity.themeFilePath;
		foldSize = titleEntity.foldSize;
		move = titleEntity.getMove();
	}
}
