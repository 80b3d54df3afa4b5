package org.dradelor.videoeditor.database;

import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.ThemeTextEffect;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One clip of a project, an image or a video (mediaType, see VideoEditData). Times are in
 * milliseconds: duration is the whole length, startTime and endTime the trimmed part
 * (trimTemp* while a trim is being edited). video_w_real and video_h_real are the size as shown,
 * after video_rotate.
 */
public class MediaClip implements Serializable {
	private static final long serialVersionUID = 1L;

	public int index;
	public String path;
	public String cacheImagePath;
	public String momentPath;
	public int mediaType = VideoEditData.VIDEO_TYPE;
	public int duration;
	public int startTime;
	public int endTime;
	public int trimTempstartTime;
	public int trimTempendTime;
	public boolean isAppendClip = false;
	public int video_rotate;
	public int rotation;
	public int lastRotation;
	public boolean rotate_changed = false;
	public int video_w_real;
	public int video_h_real;
	public int video_w_real_cache_image;
	public int video_h_real_cache_image;
	public int topleftXLoc;
	public int topleftYLoc;
	public int adjustWidth;
	public int adjustHeight;
	public int picWidth;
	public int picHeight;
	public FxFilterEntity fxFilterEntity;
	public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
	public ThemeTextEffect u3dEffectEntityPinP;
	public SoundEntity videoSound;
	private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
	private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();

	public MediaClip() {
		fxFilterEntity = new FxFilterEntity();
		fxFilterEntity.index = -1;
		fxFilterEntity.filterId = -1;
	}

	public int getTrimStartTime() {
		return startTime;
	}

	public int getWidthReal() {
		return video_w_real;
	}

	public int getHeightReal() {
		return video_h_real;
	}

	public int getCachePictrueRealWidth() {
		return video_w_real_cache_image;
	}

	public int getCachePictrueRealHeight() {
		return video_h_real_cache_image;
	}

	public void setFxFilter(FxFilterEntity fxFilterEntity) {
		this.fxFilterEntity = fxFilterEntity;
	}

	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	public ArrayList<SoundEntity> getVoiceList() {
		return voiceList;
	}

	/**
	 * The text of this clip shown at time (milliseconds inside the clip), or null.
	 */
	public TextEntity findText(int time) {
		for (TextEntity text : textList) {
			if (time >= text.start_time && time < text.end_time) {
				return text;
			}
		}
		return null;
	}
}
