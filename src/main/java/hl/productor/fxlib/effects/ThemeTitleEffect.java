package hl.productor.fxlib.effects;

import org.dradelor.videoeditor.database.FxThemeEntity;

import hl.productor.fxlib.DisplayInfo;
import hl.productor.fxlib.EffectBase;
import hl.productor.theme.ThemeRenderer;

/**
 * Plays the project's title theme (a theme folder holding data.xml) over the video, with the
 * video frame in slot 0.
 */
public class ThemeTitleEffect extends EffectBase {
	ThemeRenderer renderer = null;

	public void setThemeEntity(FxThemeEntity entity) {
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
		if (entity != null && entity.themeFilePath != null) {
			renderer = ThemeRenderer.fromDirectory(entity.themeFilePath);
		}
	}

	@Override
	public void applyParam(String name, String value) {
	}

	@Override
	protected void onProgress(float time) {
		if (renderer == null) {
			return;
		}
		renderer.setViewSize(DisplayInfo.viewWidth, DisplayInfo.viewHeight);
		renderer.setSlot(0, slots[0]);
		renderer.setStartTime(startTime);
		renderer.setEndTime(endTime);
		renderer.updateProgress(time);
	}
}
