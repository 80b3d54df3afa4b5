package org.dradelor.videoeditor.database;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.image.ImageSizeUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import textkit.layout.util.TextMeasurer;

/**
 * One project: its clips in order, the music and voice tracks, the texts and the stickers on its
 * timeline, and its theme and output settings. Clip and sound times are in milliseconds, text and
 * sticker times in seconds.
 */
public class MediaDatabase implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int MAX_CLIP_NUM = 100;
	/** How long an image is shown when it is added. */
	public static final int IMAGE_DEFAULT_DURATION = 4000;
	/** The shortest stretch of timeline that a new sound, text or sticker needs. */
	public static final int MIN_SPACE_MSEC = 500;
	/** The shorter side from which a video counts as 4K, and the largest sides that are taken. */
	private static final int SIDE_4K = 2160;
	private static final int MAX_SHORT_SIDE = 2304;
	private static final int MAX_LONG_SIDE = 4096;

	private static final int STICKER_TYPE_INNER = 5;
	private static final int STICKER_TYPE_DRAW = 20;
	private static final int STICKER_TYPE_MARK = 21;

	public String outputFilePath;
	public String tempDir;
	public int videoMode = -1;
	public boolean squareModeEnabled = false;
	public int background_color = 0;
	public boolean isCameraAudio = false;
	public boolean isComplete = false;
	public boolean isDraft = false;
	public boolean isExecution = false;
	public int transPosition = 0;
	public float f_music = 1.0f;
	public FxTitleEntity titleEntity = null;

	private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
	private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
	private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
	private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
	private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
	private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
	private ArrayList<FxStickerEntity> markStickerList = new ArrayList<FxStickerEntity>();
	private FxThemeU3DEntity fxThemeU3DEntity = null;
	private int currentClipIndex = 0;
	private int FX_CURRENT_VALUES = -1;
	private int TR_CURRENT_VALUES = -1;
	private int mFilterMode = 0;
	private int nextItemId = 1;

	/**
	 * @param outputFilePath the directory the video is written to
	 * @param tempDir        the directory for the project's temporary files
	 */
	public MediaDatabase(String outputFilePath, String tempDir) {
		this.outputFilePath = outputFilePath;
		this.tempDir = tempDir;
	}

	public String getResultFilePath() {
		return outputFilePath;
	}

	// ---- clips ----

	public ArrayList<MediaClip> getClipArray() {
		return clipArray;
	}

	public void setClipArray(ArrayList<MediaClip> clipArray) {
		this.clipArray = clipArray;
	}

	public MediaClip getClip(int index) {
		if (clipArray == null || index < 0 || index >= clipArray.size()) {
			return null;
		}
		return clipArray.get(index);
	}

	public MediaClip getCurrentClip() {
		return getClip(currentClipIndex);
	}

	public int getCurrentClipIndex() {
		return currentClipIndex;
	}

	public void setCurrentClip(int index) {
		currentClipIndex = index;
	}

	/**
	 * Numbers the clips after their place in the list; appended (head and tail) clips keep theirs.
	 */
	public void updateIndex() {
		for (int i = 0; i < clipArray.size(); i++) {
			MediaClip clip = clipArray.get(i);
			if (!clip.isAppendClip) {
				clip.index = i;
			}
		}
	}

	/**
	 * Adds an image or video at the end. Returns 0 when it was added, else why not: 1 the video is
	 * larger than 4K, 2 the file is no image or video, 3 the video cannot be read, 4 there are too
	 * many clips.
	 */
	public int addClip(String path) {
		return addClip(path, null, false, 0);
	}

	/**
	 * As addClip(path), and also 5 when the file is not of loadType ("image" or "video") and, when
	 * check4k is set, 6 for a 4K video of a user who has not bought the pro version.
	 */
	public int addClip(String path, String loadType, boolean check4k) {
		return addClip(path, loadType, check4k, 0);
	}

	/**
	 * As addClip(path), counting clipsNumber clips that the editor already holds; from tells where
	 * the file comes from (1 a new drawing, 2 one of the drawings made in a row) and is not checked.
	 */
	public int addClip(String path, int clipsNumber, int from) {
		return addClip(path, null, false, clipsNumber);
	}

	public void addClip(MediaClip clip) {
		if (clip != null) {
			clipArray.add(clip);
			updateIndex();
		}
	}

	/**
	 * Adds an image or video at the end and returns it, or null when it cannot be added.
	 */
	public MediaClip addClipEntity(String path) {
		MediaClip clip = createClip(path);
		if (clip == null || check(clip, null, false, 0) != 0) {
			return null;
		}
		clipArray.add(clip);
		updateIndex();
		return clip;
	}

	private int addClip(String path, String loadType, boolean check4k, int clipsNumber) {
		MediaClip clip = createClip(path);
		if (clip == null) {
			return 2;
		}
		int result = check(clip, loadType, check4k, clipsNumber);
		if (result == 0) {
			clipArray.add(clip);
			updateIndex();
		}
		return result;
	}

	private int check(MediaClip clip, String loadType, boolean check4k, int clipsNumber) {
		boolean isImage = clip.mediaType == VideoEditData.IMAGE_TYPE;
		if (isImage && "video".equals(loadType) || !isImage && "image".equals(loadType)) {
			return 5;
		}
		if (!isImage) {
			if (clip.duration <= 0) {
				return 3;
			}
			int shortSide = Math.min(clip.video_w_real, clip.video_h_real);
			int longSide = Math.max(clip.video_w_real, clip.video_h_real);
			if (shortSide > MAX_SHORT_SIDE || longSide > MAX_LONG_SIDE) {
				return 1;
			}
			if (check4k && shortSide >= SIDE_4K && !VideoEditorApplication.isProUser()) {
				return 6;
			}
		}
		if (clipsNumber + clipArray.size() >= MAX_CLIP_NUM) {
			return 4;
		}
		return 0;
	}

	/**
	 * A clip for the file with its size, rotation and length read, or null when the file is no
	 * image or video (by the extensions that Tools.isImageFile and Tools.isVideoFile take).
	 */
	private MediaClip createClip(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		String name = path.toLowerCase(Locale.US);
		MediaClip clip = new MediaClip();
		clip.path = path;
		if (name.matches(".*\\.(jpg|jpeg|png|bmp|gif)$")) {
			int[] info = ImageSizeUtil.getImageInfo(path);
			clip.mediaType = VideoEditData.IMAGE_TYPE;
			clip.video_rotate = info[0];
			clip.lastRotation = info[0];
			boolean turned = info[0] == 90 || info[0] == 270;
			clip.picWidth = info[1];
			clip.picHeight = info[2];
			clip.video_w_real = turned ? info[2] : info[1];
			clip.video_h_real = turned ? info[1] : info[2];
			clip.duration = IMAGE_DEFAULT_DURATION;
		} else if (name.matches(".*\\.(3gp|mp4|avi|mov|flv|rmvb|mkv|rm)$")) {
			int[] info = ImageSizeUtil.getVideoInfo(path);
			clip.mediaType = VideoEditData.VIDEO_TYPE;
			clip.duration = info[0];
			clip.video_rotate = info[3];
			boolean turned = info[3] == 90 || info[3] == 270;
			clip.video_w_real = turned ? info[2] : info[1];
			clip.video_h_real = turned ? info[1] : info[2];
		} else {
			return null;
		}
		clip.startTime = 0;
		clip.endTime = clip.duration;
		clip.trimTempstartTime = 0;
		clip.trimTempendTime = clip.duration;
		return clip;
	}

	/**
	 * The length of the video in milliseconds: the trimmed lengths of the clips, plus the
	 * transitions into images, which are shown between them (a transition into a video overlaps
	 * it).
	 */
	public int getTotalDuration() {
		int total = 0;
		boolean headAppended = clipArray.size() > 0 && clipArray.get(0).isAppendClip;
		for (int i = 0; i < clipArray.size(); i++) {
			MediaClip clip = clipArray.get(i);
			total += clipLength(clip);
			FxTransEntityNew trans = clip.fxTransEntityNew;
			boolean hasTrans = trans != null && (trans.transId != -1 || trans.effectPath != null);
			if (hasTrans && (headAppended ? i > 1 : i > 0) && clip.mediaType == VideoEditData.IMAGE_TYPE) {
				total += Math.round(trans.duration * 1000);
			}
		}
		return total;
	}

	private static int clipLength(MediaClip clip) {
		if (clip.endTime > clip.startTime) {
			return clip.endTime - clip.startTime;
		}
		return clip.duration;
	}

	/**
	 * {file type, list of MediaClipBean}: the type is 0 when every clip is landscape, 2 when every
	 * clip is portrait, 3 when every clip is square and 1 when they are mixed.
	 */
	public Object[] getClipType() {
		ArrayList<MediaClipBean> beans = new ArrayList<MediaClipBean>();
		int landscape = 0;
		int portrait = 0;
		int square = 0;
		for (MediaClip clip : clipArray) {
			if (clip.isAppendClip) {
				continue;
			}
			MediaClipBean bean = new MediaClipBean();
			bean.width = clip.video_w_real;
			bean.height = clip.video_h_real;
			bean.orientationType = bean.width >= bean.height ? 0 : 1;
			beans.add(bean);
			if (bean.width > bean.height) {
				landscape++;
			} else if (bean.width < bean.height) {
				portrait++;
			} else {
				square++;
			}
		}
		int type;
		if (portrait == 0 && square == 0) {
			type = 0;
		} else if (landscape == 0 && square == 0) {
			type = 2;
		} else if (landscape == 0 && portrait == 0) {
			type = 3;
		} else {
			type = 1;
		}
		return new Object[] { type, beans };
	}

	public int getFX_CURRENT_VALUES() {
		return FX_CURRENT_VALUES;
	}

	public void setFX_CURRENT_VALUES(int value) {
		FX_CURRENT_VALUES = value;
	}

	public int getTR_CURRENT_VALUES() {
		return TR_CURRENT_VALUES;
	}

	public void setTR_CURRENT_VALUES(int value) {
		TR_CURRENT_VALUES = value;
	}

	public void setmFilterMode(int mode) {
		mFilterMode = mode;
	}

	// ---- music and voice ----

	public ArrayList<SoundEntity> getSoundList() {
		return soundList;
	}

	public void setSoundList(ArrayList<SoundEntity> soundList) {
		this.soundList = soundList;
	}

	public ArrayList<SoundEntity> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(ArrayList<SoundEntity> voiceList) {
		this.voiceList = voiceList;
	}

	/**
	 * Inserts the sound in order of gVideoStartTime.
	 */
	public void addSoundEntity(SoundEntity entity) {
		if (soundList == null) {
			soundList = new ArrayList<SoundEntity>();
		}
		insertSorted(soundList, entity);
	}

	public void addVoiceEntity(SoundEntity entity) {
		if (voiceList == null) {
			voiceList = new ArrayList<SoundEntity>();
		}
		insertSorted(voiceList, entity);
	}

	private static void insertSorted(ArrayList<SoundEntity> list, SoundEntity entity) {
		int i = 0;
		while (i < list.size() && list.get(i).gVideoStartTime <= entity.gVideoStartTime) {
			i++;
		}
		list.add(i, entity);
	}

	/**
	 * Adds a music track from gVideoStartTime to gVideoEndTime (ms) of the video, playing the file
	 * from start_time to end_time; replace first removes the other music.
	 */
	public SoundEntity addClipAudio(String name, String path, int start_time, int end_time,
			int duration, boolean isLoop, int gVideoStartTime, int gVideoEndTime,
			boolean deletable, boolean replace) {
		if (replace || soundList == null) {
			soundList = new ArrayList<SoundEntity>();
		}
		SoundEntity entity = SoundEntity.createSoundEntity(name, path, start_time, end_time,
				gVideoStartTime, gVideoEndTime, isLoop, 50);
		entity.duration = duration;
		entity.deletable = deletable;
		addSoundEntity(entity);
		return entity;
	}

	/**
	 * When the clips were recorded with the camera's sound, puts each clip's sound under it as a
	 * music track, in place of the ones put there before.
	 */
	public void addCameraClipAudio() {
		if (!isCameraAudio) {
			return;
		}
		if (soundList == null) {
			soundList = new ArrayList<SoundEntity>();
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (MediaClip clip : clipArray) {
			if (clip.videoSound != null) {
				paths.add(clip.videoSound.path);
			}
		}
		for (int i = soundList.size() - 1; i >= 0; i--) {
			if (paths.contains(soundList.get(i).path)) {
				soundList.remove(i);
			}
		}
		int time = 0;
		for (MediaClip clip : clipArray) {
			int length = clipLength(clip);
			if (clip.videoSound != null) {
				SoundEntity sound = SoundEntity.createSoundEntity(clip.videoSound.name,
						clip.videoSound.path, clip.startTime, clip.startTime + length, time,
						time + length, false, clip.videoSound.musicset_video);
				sound.local_path = clip.videoSound.local_path != null ? clip.videoSound.local_path
						: clip.videoSound.path;
				sound.duration = clip.videoSound.duration > 0 ? clip.videoSound.duration : length;
				addSoundEntity(sound);
			}
			time += length;
		}
	}

	/**
	 * Places the camera sounds again after the clips changed.
	 */
	public void upCameraClipAudio() {
		addCameraClipAudio();
	}

	/**
	 * Whether a music track can start at msec: no music is there and MIN_SPACE_MSEC are free
	 * before the next one or the end (durationMsec).
	 */
	public boolean requestMusicSpace(int msec, int durationMsec) {
		return hasSpace(soundList, msec, durationMsec);
	}

	public boolean requestAudioSpace(int msec, int durationMsec) {
		return hasSpace(voiceList, msec, durationMsec);
	}

	/**
	 * Texts and stickers may overlap, so only the room left before the end counts.
	 */
	public boolean requestMultipleSpace(int msec, int durationMsec) {
		return durationMsec - msec >= MIN_SPACE_MSEC;
	}

	private static boolean hasSpace(ArrayList<SoundEntity> list, int msec, int durationMsec) {
		int end = durationMsec;
		if (list != null) {
			for (SoundEntity entity : list) {
				if (msec >= entity.gVideoStartTime && msec < entity.gVideoEndTime) {
					return false;
				}
				if (entity.gVideoStartTime > msec && entity.gVideoStartTime < end) {
					end = entity.gVideoStartTime;
				}
			}
		}
		return end - msec >= MIN_SPACE_MSEC;
	}

	// ---- texts ----

	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	public void setTextList(ArrayList<TextEntity> textList) {
		this.textList = textList;
	}

	/**
	 * Adds a text from startTime to endTime (seconds) at x, y of a view of viewWidth by viewHeight
	 * (glWidth by glHeight when those are 0) placed at viewX, viewY. Returns null for an empty
	 * title or an empty time range.
	 */
	public TextEntity addText(String title, float size, int color, int x, int y, float rotation,
			int border0, int border1, int border2, int border3, int viewWidth, int viewHeight,
			float startTime, float endTime, String fontType, float viewX, float viewY,
			int glWidth, int glHeight) {
		if (title == null || title.length() == 0 || endTime <= startTime) {
			return null;
		}
		if (textList == null) {
			textList = new ArrayList<TextEntity>();
		}
		TextEntity entity = new TextEntity();
		entity.id = nextItemId++;
		entity.TextId = entity.id;
		entity.sort = nextSortOfTexts();
		entity.title = title;
		entity.size = size;
		entity.freeTextSize = size;
		entity.color = color;
		entity.offset_x = x;
		entity.offset_y = y;
		entity.rotate_rest = rotation;
		entity.setBorder(new int[] { border0, border1, border2, border3 });
		entity.textModifyViewWidth = viewWidth > 0 ? viewWidth : glWidth;
		entity.textModifyViewHeight = viewHeight > 0 ? viewHeight : glHeight;
		entity.textModifyViewPosX = viewX;
		entity.textModifyViewPosY = viewY;
		entity.startTime = startTime;
		entity.endTime = endTime;
		entity.gVideoStartTime = Math.round(startTime * 1000);
		entity.gVideoEndTime = Math.round(endTime * 1000);
		entity.font_type = fontType;
		measure(entity);
		textList.add(entity);
		return entity;
	}

	/**
	 * The text box (text_width, text_height) that the text screen builds its cell from: the title
	 * measured at its size in its font.
	 */
	private static void measure(TextEntity entity) {
		int[] size = TextMeasurer.measure(entity.title, entity.size, entity.font_type);
		entity.text_width = size[0];
		entity.text_height = size[1];
	}

	public void deleteText(TextEntity entity) {
		if (textList != null && entity != null) {
			for (int i = textList.size() - 1; i >= 0; i--) {
				if (textList.get(i) == entity || textList.get(i).id == entity.id) {
					textList.remove(i);
				}
			}
		}
	}

	/**
	 * Stores the edited copy of a text in place of the text of the same id, its box measured again.
	 */
	public void updateText(TextEntity entity) {
		if (textList != null && entity != null) {
			measure(entity);
			for (int i = 0; i < textList.size(); i++) {
				if (textList.get(i).id == entity.id) {
					textList.set(i, entity);
					return;
				}
			}
		}
	}

	/**
	 * Puts the text above all others.
	 */
	public void updateTextSort(TextEntity entity) {
		if (entity != null) {
			entity.sort = nextSortOfTexts();
		}
	}

	private int nextSortOfTexts() {
		int max = 0;
		if (textList != null) {
			for (TextEntity text : textList) {
				max = Math.max(max, text.sort);
			}
		}
		return max + 1;
	}

	// ---- stickers ----

	public ArrayList<FxStickerEntity> getStickerList() {
		return stickerList;
	}

	public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
		this.stickerList = stickerList;
	}

	public ArrayList<FxStickerEntity> getDrawStickerList() {
		return drawStickerList;
	}

	public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
		this.drawStickerList = drawStickerList;
	}

	/**
	 * The stickers of a kind: 5 the stickers, 20 the drawn stickers, 21 the mark stickers; null
	 * for any other kind.
	 */
	public ArrayList<FxStickerEntity> getStickerList(int type) {
		switch (type) {
		case STICKER_TYPE_INNER:
			return stickerList;
		case STICKER_TYPE_DRAW:
			return drawStickerList;
		case STICKER_TYPE_MARK:
			return markStickerList;
		default:
			return null;
		}
	}

	/**
	 * Adds a sticker, the file at path or the resource resId (resName), from startTime to endTime
	 * (seconds) at posX, posY with the given size in a view of viewWidth by viewHeight placed at
	 * viewX, viewY. Returns null for an empty time range.
	 */
	public FxStickerEntity addSticker(String path, int resId, String resName, float startTime,
			float endTime, int posX, int posY, float width, float height, int rotation,
			int[] border, float viewX, float viewY, int viewWidth, int viewHeight) {
		if (stickerList == null) {
			stickerList = new ArrayList<FxStickerEntity>();
		}
		return addSticker(stickerList, path, resId, resName, startTime, endTime, posX, posY,
				width, height, rotation, border, viewX, viewY, viewWidth, viewHeight);
	}

	public FxStickerEntity addDrawSticker(String path, int resId, String resName, float startTime,
			float endTime, int posX, int posY, float width, float height, int rotation,
			int[] border, float viewX, float viewY, int viewWidth, int viewHeight) {
		if (drawStickerList == null) {
			drawStickerList = new ArrayList<FxStickerEntity>();
		}
		return addSticker(drawStickerList, path, resId, resName, startTime, endTime, posX, posY,
				width, height, rotation, border, viewX, viewY, viewWidth, viewHeight);
	}

	private FxStickerEntity addSticker(ArrayList<FxStickerEntity> list, String path, int resId,
			String resName, float startTime, float endTime, int posX, int posY, float width,
			float height, int rotation, int[] border, float viewX, float viewY, int viewWidth,
			int viewHeight) {
		if (endTime <= startTime) {
			return null;
		}
		FxStickerEntity entity = new FxStickerEntity();
		entity.id = nextItemId++;
		entity.sort = nextSort(list);
		entity.path = path;
		entity.resId = resId;
		entity.resName = resName;
		entity.startTime = startTime;
		entity.endTime = endTime;
		entity.gVideoStartTime = Math.round(startTime * 1000);
		entity.gVideoEndTime = Math.round(endTime * 1000);
		entity.stickerPosX = posX;
		entity.stickerPosY = posY;
		entity.stickerWidth = width;
		entity.stickerHeight = height;
		entity.stickerRotation = rotation;
		entity.stickerInitWidth = width;
		entity.stickerInitHeight = height;
		entity.stickerInitRotation = rotation;
		entity.stickerModifyViewWidth = viewWidth;
		entity.stickerModifyViewHeight = viewHeight;
		entity.stickerModifyViewPosX = viewX;
		entity.stickerModifyViewPosY = viewY;
		if (border != null) {
			entity.border = border;
		}
		list.add(entity);
		return entity;
	}

	public void deleteSticker(FxStickerEntity entity) {
		remove(stickerList, entity);
	}

	public void deleteDrawSticker(FxStickerEntity entity) {
		remove(drawStickerList, entity);
	}

	/**
	 * Removes the stickers of a kind (see getStickerList(int)) that show the resource resName.
	 */
	public void deleteSticker(String resName, int type) {
		ArrayList<FxStickerEntity> list = getStickerList(type);
		if (list == null) {
			return;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			String name = list.get(i).resName;
			if (name == null ? resName == null : name.equals(resName)) {
				list.remove(i);
			}
		}
	}

	public void updateStickerEntity(FxStickerEntity entity) {
		replace(stickerList, entity);
	}

	public void updateDrawStickerEntity(FxStickerEntity entity) {
		replace(drawStickerList, entity);
	}

	/**
	 * Puts the sticker above the others of its list.
	 */
	public void updateStickerSort(FxStickerEntity entity) {
		if (entity != null) {
			entity.sort = nextSort(stickerList);
		}
	}

	public void updateDrawStickerSort(FxStickerEntity entity) {
		if (entity != null) {
			entity.sort = nextSort(drawStickerList);
		}
	}

	private static void remove(ArrayList<FxStickerEntity> list, FxStickerEntity entity) {
		if (list != null && entity != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) == entity || list.get(i).id == entity.id) {
					list.remove(i);
				}
			}
		}
	}

	private static void replace(ArrayList<FxStickerEntity> list, FxStickerEntity entity) {
		if (list != null && entity != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id == entity.id) {
					list.set(i, entity);
					return;
				}
			}
		}
	}

	private static int nextSort(ArrayList<FxStickerEntity> list) {
		int max = 0;
		if (list != null) {
			for (FxStickerEntity sticker : list) {
				max = Math.max(max, sticker.sort);
			}
		}
		return max + 1;
	}

	// ---- theme and title ----

	public FxTitleEntity getTitleEntity() {
		return titleEntity;
	}

	public FxThemeU3DEntity getFxThemeU3DEntity() {
		return fxThemeU3DEntity;
	}

	public void setThemeU3dEntity(FxThemeU3DEntity entity) {
		fxThemeU3DEntity = entity;
	}

	/**
	 * Gives the project the theme, or when it is null and useDefault is set the default theme
	 * (id 1, no effects); clearClipEffects removes the theme effects set on the clips.
	 */
	public void initThemeU3D(FxThemeU3DEntity theme, boolean useDefault, boolean clearClipEffects) {
		if (theme == null && useDefault) {
			theme = new FxThemeU3DEntity();
			theme.fxThemeId = 1;
		}
		fxThemeU3DEntity = theme;
		if (clearClipEffects) {
			for (MediaClip clip : clipArray) {
				clip.u3dEffectEntityPinP = null;
			}
		}
	}

	/**
	 * Sets the output mode and, unless the project has a theme already (or replace is set), the
	 * default theme. type names what is made ("video").
	 */
	public void addThemeDefault(boolean replace, int videoMode, String type) {
		this.videoMode = videoMode;
		if (replace || fxThemeU3DEntity == null) {
			initThemeU3D(null, true, false);
		}
	}
}
