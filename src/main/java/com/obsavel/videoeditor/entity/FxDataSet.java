package com.obsavel.videoeditor.entity;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

import java.util.ArrayList;

/**
 * Everything the player draws and mixes, in seconds and preview pixels, as MediaDataController
 * builds it from a MediaDatabase. A list stays null until it is built. The sticker lists are
 * the inner stickers (type 5), the overlay or drawn stickers (20), the theme stickers (21) and
 * the gif stickers (22).
 */
public class FxDataSet {
	private ArrayList<ClipInfo> clipList = null;
	private ArrayList<FxTextEntity> textList = null;
	private ArrayList<FxTransitionEntity> transList = null;
	private ArrayList<FxTransitionEntity> u3dTransList = null;
	private ArrayList<FxDrawEntity> drawList = null;
	private ArrayList<FxStickerEntity> stickerList = null;
	private ArrayList<FxStickerEntity> overlayList = null;
	private ArrayList<FxStickerEntity> themeStickerList = null;
	private ArrayList<FxStickerEntity> gifStickerList = null;
	private ArrayList<BgMusic> soundList = null;
	private ArrayList<BgVoice> voiceList = null;
	private FxTitleEntity titleEntity = null;
	private FxThemeU3DEntity themeU3dEntity = null;
	private float totalDuration = 0;
	private int globalTransId = -1;

	public ArrayList<ClipInfo> getClipList() {
		return clipList;
	}

	public void setClipList(ArrayList<ClipInfo> clipList) {
		this.clipList = clipList;
	}

	public ArrayList<FxTextEntity> getTextList() {
		return textList;
	}

	public void setTextList(ArrayList<FxTextEntity> textList) {
		this.textList = textList;
	}

	public ArrayList<FxTransitionEntity> getTransList() {
		return transList;
	}

	public void setTransList(ArrayList<FxTransitionEntity> transList) {
		this.transList = transList;
	}

	public ArrayList<FxTransitionEntity> getU3dTransList() {
		return u3dTransList;
	}

	public void setU3dTransList(ArrayList<FxTransitionEntity> u3dTransList) {
		this.u3dTransList = u3dTransList;
	}

	public ArrayList<FxDrawEntity> getDrawList() {
		return drawList;
	}

	public void setDrawList(ArrayList<FxDrawEntity> drawList) {
		this.drawList = drawList;
	}

	public ArrayList<FxStickerEntity> getStickerList() {
		return stickerList;
	}

	public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
		this.stickerList = stickerList;
	}

	public ArrayList<FxStickerEntity> getOverlayList() {
		return overlayList;
	}

	public void setOverlayList(ArrayList<FxStickerEntity> overlayList) {
		this.overlayList = overlayList;
	}

	public ArrayList<FxStickerEntity> getThemeStickerList() {
		return themeStickerList;
	}

	public void setThemeStickerList(ArrayList<FxStickerEntity> themeStickerList) {
		this.themeStickerList = themeStickerList;
	}

	public ArrayList<FxStickerEntity> getGifStickerList() {
		return gifStickerList;
	}

	public ArrayList<BgMusic> getSoundList() {
		return soundList;
	}

	public void setSoundList(ArrayList<BgMusic> soundList) {
		this.soundList = soundList;
	}

	public ArrayList<BgVoice> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(ArrayList<BgVoice> voiceList) {
		this.voiceList = voiceList;
	}

	public FxTitleEntity getTitleEntity() {
		return titleEntity;
	}

	public void setTitleEntity(FxTitleEntity titleEntity) {
		this.titleEntity = titleEntity;
	}

	public FxThemeU3DEntity getThemeU3dEntity() {
		return themeU3dEntity;
	}

	public void setThemeU3dEntity(FxThemeU3DEntity themeU3dEntity) {
		this.themeU3dEntity = themeU3dEntity;
	}

	/**
	 * The length of the video in seconds.
	 */
	public float getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(float totalDuration) {
		this.totalDuration = totalDuration;
	}

	/**
	 * A transition id used between all clips, -1 when each clip keeps its own.
	 */
	public int getGlobalTransId() {
		return globalTransId;
	}
}
