/*
 * Turns a MediaDatabase project into the FxDataSet that the player and VideoCreator read. Along
 * the way it converts millisecond times to seconds and places clips, transitions, text, stickers
 * and audio on one output timeline. The constructor registers the controller with the player
 * through setMediaProvider. initData, or a lazy getFxData call, stores the database and runs
 * buildFxData, which rebuilds every list in a fixed order: transitions need the clip list, and
 * audio needs the total duration that buildTransitionList writes. Each update* method rebuilds
 * only the lists its edit touches, resets the player with a type code and re-initialises
 * VideoCreator.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.activity.TextOverlayRenderer;
import com.obsavel.videoeditor.entity.BgMusic;
import com.obsavel.videoeditor.entity.BgVoice;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.entity.FxDataSet;
import com.obsavel.videoeditor.entity.FxDrawEntity;
import com.obsavel.videoeditor.entity.FxTextEntity;
import com.obsavel.videoeditor.entity.FxTransitionEntity;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.ClipListCopier;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Holds one FxDataSet and reuses its list objects across rebuilds: each builder takes the existing
 * list, or a new one if it is null, clears and refills it in place, and sets it back on fxData.
 */
public class MediaDataController {

    // 播放器控制类
    VideoPlayerView player = null;

    // 新添加的编辑数据源结构类
    private FxDataSet fxData = null;

    // 自定义预览宽高
    private int customWidth;
    /**
     * A positive customWidth or customHeight overrides the player view's measured size in
     * getPreviewSize and in text and sticker scaling; zero or less falls back to the view.
     */
    private int customHeight;
    /**
     * Filled from the application singleton, not from the constructor's context argument.
     */
    Context appContext = null;
    /**
     * Source project, null until initData or an update* call sets it; most builders return early
     * while it is null, and buildFxData then skips the title and theme step.
     */
    MediaDatabase mediaDatabase = null;
    /**
     * Only the value 2 changes behaviour: buildClipList then reads
     * trimTempstartTime/trimTempendTime instead of startTime/endTime. The new value applies from
     * the next clip rebuild.
     */
    private int dataType = 0;
    // 选择状态标记位
    boolean isSelectMediaClip = false;
    /**
     * selectClipAndGetStartTime sets isSelectClip; isSelectMediaClip decides whether
     * getClipStartTime routes through selectClipAndGetStartTime.
     */
    boolean isSelectClip = false;
    /**
     * Passed to VideoCreator.init on every rebuild; buildStickerList also posts an empty message
     * with code 36 on it.
     */
    Handler handler;

    /**
     * fxData starts empty, so getFxData returns a non-null set even before initData supplies a
     * database.
     */
    public MediaDataController(Context context, VideoPlayerView player, Handler handler) {
        appContext = VideoEditorApplication.getInstance().getApplicationContext();
        // 初始化播放器控制类
        this.player = player;
        this.handler = handler;
        fxData = new FxDataSet();
        player.setMediaProvider(this);
    }

    /**
     * Takes effect only on the next text or sticker rebuild; lists already built keep the size
     * they were scaled to.
     */
    public void setCustomSize(int customWidth, int customHeight) {
        this.customWidth = customWidth;
        this.customHeight = customHeight;
    }

    /**
     * Example: with customWidth 0 and a view 1080 pixels wide, getPreviewSize(true) returns 1080;
     * after setCustomSize(720, 1280) it returns 720 whatever the view's width.
     */
    public int getPreviewSize(boolean isWidth) {
        int result;
        if (isWidth) {
            result = customWidth > 0 ? customWidth : player.getView().getWidth();
        } else {
            result = customHeight > 0 ? customHeight : player.getView().getHeight();
        }
        return result;
    }

    /**
     * Builds lazily the first time a database is present but no clip list has been set, then acts
     * as a plain getter. Because buildFxData does nothing while the player reports init running,
     * the clip list can stay null, and the next call tries again.
     */
    public FxDataSet getFxData() {
        // 防止容器为空
        LogUtil.debug("TestClass", "Init TestClass.getFxMediaDatabase entry");
        if (null == fxData) {
            fxData = new FxDataSet();
        }
        // 在未完成初始化的情况下构造
        if (null != mediaDatabase && null == fxData.getClipList()) {
            LogUtil.debug("TestClass", "Init TestClass.getFxMediaDatabase ");
            buildFxData();
        }
        return fxData;
    }


    /**
     * 根据MediaDatabase片段数据构造播放器播放数据
     * @param mediaDatabase 同于播放的源数据
     */
    public void initData(MediaDatabase mediaDatabase) {
        // Replaces the stored database and rebuilds every list. Unlike the update* methods, it
        // does not call resetData.
        LogUtil.debug("TestClass", "Init TestClass.initData(MediaDatabase)");
        this.mediaDatabase = mediaDatabase;
        // 防止容器为空
        if (null == fxData) {
            fxData = new FxDataSet();
        }
        buildFxData();
    }

    /**
     * Full rebuild. Order matters: buildClipList runs before buildTransitionList, which reads
     * fxData's clip list and writes the total duration. That duration must exist before
     * buildSoundList and buildVoiceList clamp audio against it.
     */
    private void buildFxData() {
        LogUtil.debug("TestClass", "Init TestClass.initData()");
        LogUtil.debug("TimeTag", "TestClass.initData begin");
        // The whole rebuild is skipped while the player reports data init running, which leaves
        // fxData as it was; nothing in this class schedules another attempt.
        if (!player.isInitDataRunning()) {
            ArrayList<ClipInfo> clipList = fxData.getClipList();
            ArrayList<FxTextEntity> textList = fxData.getTextList();
            ArrayList<FxTransitionEntity> transList = fxData.getTransList();
            ArrayList<FxTransitionEntity> effectList = fxData.getU3dTransList();
            ArrayList<FxDrawEntity> drawList = fxData.getDrawList();
            ArrayList<FxStickerEntity> stickList = fxData.getStickerList();
            ArrayList<FxStickerEntity> overlayList = fxData.getOverlayList();
            ArrayList<FxStickerEntity> themeList = fxData.getThemeStickerList();
            ArrayList<BgMusic> bgSoundStructList = fxData.getSoundList();
            ArrayList<BgVoice> bgVoiceStructList = fxData.getVoiceList();
            // 初始化ClipList列表
            if (null == clipList) {
                clipList = new ArrayList<>();
            }
            buildClipList(clipList);
            fxData.setClipList(clipList);

            // 初始化EffectList列表
            if (null == effectList) {
                effectList = new ArrayList<>();
            }
            // Cleared before buildTransitionList(…, 0) runs, so the actionType 0 branch that
            // appends U3D entries finds nothing to add during a full rebuild.
            clearEffectList(effectList);
            fxData.setU3dTransList(effectList);

            // 初始化转场列表
            if (null == transList) {
                transList = new ArrayList<>();
            }
            // actionType 0 lays out clip transitions and then appends U3D entries; it also stores
            // the total duration on fxData and timeline times on each ClipInfo.
            buildTransitionList(transList, 0);
            fxData.setTransList(transList);

            // 初始化TextList列表
            if (null == textList) {
                textList = new ArrayList<>();
            }
            buildTextList(textList);
            fxData.setTextList(textList);

            // 初始化FxDrawList列表
            if (null == drawList) {
                drawList = new ArrayList<>();
            }
            // The draw list is only emptied; no step here refills it.
            clearFxList(drawList);
            fxData.setDrawList(drawList);

            // 初始化MultiPicList列表
            if (null == stickList) {
                stickList = new ArrayList<>();
            }
            // 5, 20 and 21 are the type codes passed to mediaDatabase.getStickerList; the matching
            // update* methods use the same codes for the same lists.
            buildStickerList(stickList, 5);
            fxData.setStickerList(stickList);

            // 初始化OverList列表
            if (null == overlayList) {
                overlayList = new ArrayList<>();
            }
            buildStickerList(overlayList, 20);
            fxData.setOverlayList(overlayList);

            // 初始化U3dThemeEntityList列表
            if (null == themeList) {
                themeList = new ArrayList<>();
            }
            buildStickerList(themeList, 21);
            fxData.setThemeStickerList(themeList);

            // 构建背景声和画外音
            if (null == bgSoundStructList) {
                bgSoundStructList = new ArrayList<>();
            }
            // Must come after buildTransitionList: entries starting at or after the total duration
            // are dropped and their ends are clamped to it.
            buildSoundList(bgSoundStructList);
            fxData.setSoundList(bgSoundStructList);

            if (null == bgVoiceStructList) {
                bgVoiceStructList = new ArrayList<>();
            }
            buildVoiceList(bgVoiceStructList);
            fxData.setVoiceList(bgVoiceStructList);

            // 构造字幕
            if (null != mediaDatabase) {
                // Without a database, the title and theme entities keep whatever values fxData
                // already held.
                fxData.setTitleEntity(mediaDatabase.getTitleEntity());
                // smoothEdges is a static FxConfig field, so the value chosen here applies to
                // every user of FxConfig, not just this controller.
                FxConfig.smoothEdges = mediaDatabase.squareModeEnabled || mediaDatabase.videoMode==1;
                fxData.setThemeU3dEntity(mediaDatabase.getFxThemeU3DEntity());
            }

            // 更改播放器硬件编解码设置
            if (null != fxData.getThemeU3dEntity() && 0 != fxData.getThemeU3dEntity().moveType) {
                // Hardware decoding is chosen in this order: a theme entity with non-zero moveType
                // turns it on; otherwise a title whose move is not NONE turns it on; otherwise it
                // is off.
                FxConfig.useHardwareDecode = true;
            } else {
                FxConfig.useHardwareDecode = false;
                if (null != fxData.getTitleEntity() && FxTitleEntity.Move.NONE != fxData.getTitleEntity().getMove()) {
                    FxConfig.useHardwareDecode = true;
                } else {
                    FxConfig.useHardwareDecode = false;
                }
            }

            // The exporter is given the data and the screen's handler again after every rebuild
            // so that it sees the new list objects.
            VideoCreator.init(fxData, handler);

            LogUtil.debug("TimeTag", "TestClass.initData end");
        }
    }

    /**
     * 重置资源
     * @param isReset 是否刷新
     * @param lastPos 刷新的数据类型
     */
    public void resetData(boolean isReset, int lastPos) {
        // Shorthand for resetDataThread with bUpdateThread false. In this class,
        // refreshTransitions passes type 0, updateTextData 1, updateStickerData 4, the audio
        // updates 5, updateOverlayData 6 and updateAllData 8.
        resetDataThread(isReset, lastPos, false);
    }

    /**
     * updateClipData is the only caller here that passes bUpdateThread true (with type 10); every
     * other path comes through resetData.
     */
    public void resetDataThread(boolean isReset, int lastPos,boolean bUpdateThread) {
        LogUtil.debug("TestClass", "Init TestClass.resetData refresh:" + isReset + " type:" + lastPos+" isThread:"+bUpdateThread);
        player.resetMediaList(fxData, isReset, lastPos,bUpdateThread);
    }

    /**
     * 构造画外音列表信息
     *
     * @param voiceList 传入的画外音列表
     */
    private void buildVoiceList(ArrayList<BgVoice> voiceList) {
        // 防止对象为空
        if (null == voiceList || null == mediaDatabase) {
            return;
        }
        // Each voice entry is converted from milliseconds to seconds, and entries whose start is
        // not before their end are skipped without further checks.
        ArrayList<SoundEntity> voiceEleList = mediaDatabase.getVoiceList();
        if (null == voiceEleList) {
            return;
        }
        // Clearing happens only after all null checks pass, so a missing database or voice list
        // leaves the previous entries in place.
        voiceList.clear();
        int size = voiceEleList.size();
        for (int i = 0; i < size; i++) {
            SoundEntity entity = voiceEleList.get(i);
            if (entity.gVideoStartTime < entity.gVideoEndTime) {
                BgVoice entityNew = new BgVoice();
                entityNew.srcPath = entity.path;
                entityNew.gVideoStartTime = ((float) entity.gVideoStartTime) / 1000;
                entityNew.gVideoEndTime = ((float) entity.gVideoEndTime) / 1000;
                entityNew.voiceDuration = ((float) entity.duration) / 1000;
                entityNew.videoVolume = entity.musicset_video;
                // The two volumes add up to 100: musicset_video 30 gives videoVolume 30 and
                // voiceVolume 70.
                entityNew.voiceVolume = 100 - entityNew.videoVolume;
                // Reads the total duration that buildTransitionList stored. Example with a total
                // of 12.0 s: a voice from 10.5 to 14.0 s is kept with its end clamped to 12.0,
                // while one starting at 12.0 is dropped.
                float outPutDuration = getFxData().getTotalDuration();

                // 防止起始时间错误
                if (entityNew.gVideoStartTime >= outPutDuration) {
                    continue;
                }
                // 防止结束时间错误
                if (entityNew.gVideoEndTime > outPutDuration) {
                    entityNew.gVideoEndTime = outPutDuration;
                }

                // 防止设置成0
                if ((entityNew.gVideoEndTime - entityNew.gVideoStartTime) < 0.01) {
                    // Drops entries shorter than 10 ms after clamping, such as a start of 11.995
                    // with a clamped end of 12.0.
                    continue;
                }

                voiceList.add(entityNew);
            }
        }
    }

    /**
     * 构造背景声列表
     *
     * @param soundList 背景声列表容器
     */
    private void buildSoundList(ArrayList<BgMusic> soundList) {
        // 防止空数据
        if (null == soundList || null == mediaDatabase) {
            return;
        }
        // 解析数据
        ArrayList<SoundEntity> soundEleList = mediaDatabase.getSoundList();
        // Applies the same rules as buildVoiceList: milliseconds become seconds, invalid ranges
        // are skipped, ends are clamped to the total duration, and a missing source list leaves
        // old entries untouched.
        if (null == soundEleList) {
            return;
        }
        soundList.clear();
        int size = soundEleList.size();
        for (int i = 0; i < size; i++) {
            SoundEntity entity = soundEleList.get(i);
            if (entity.gVideoStartTime < entity.gVideoEndTime) {
                BgMusic entityNew = new BgMusic();
                entityNew.musicId = entity.soundId;
                entityNew.dstPath = entity.path;
                entityNew.srcPath = entity.local_path;
                entityNew.loop = entity.isLoop;
                entityNew.trimStartTime = ((float) entity.start_time) / 1000;
                // trimEndTime 0 marks a track whose trimmed span equals its full length. With
                // duration 30000: start 0 and end 30000 gives 0, end 20000 gives 20.0, and start
                // 5000 with end 30000 gives 30.0, because the span is then 25000.
                if (entity.duration == entity.end_time - entity.start_time) {
                    entityNew.trimEndTime = 0;
                } else {
                    entityNew.trimEndTime = ((float) entity.end_time) / 1000;
                }
                entityNew.gVideoStartTime = ((float) entity.gVideoStartTime) / 1000;
                entityNew.gVideoEndTime = ((float) entity.gVideoEndTime) / 1000;
                entityNew.videoVolume = entity.musicset_video;
                // Music and video volumes add up to 100, as for voices.
                entityNew.musicVolume = 100 - entityNew.videoVolume;
                entityNew.musicDuration = ((float) entity.duration) / 1000;
                float outPutDuration = getFxData().getTotalDuration();

                // 防止起始时间错误
                if (entityNew.gVideoStartTime >= outPutDuration) {
                    continue;
                }
                // 防止结束时间错误
                if (entityNew.gVideoEndTime > outPutDuration) {
                    entityNew.gVideoEndTime = outPutDuration;
                }

                // 防止设置成0
                if ((entityNew.gVideoEndTime - entityNew.gVideoStartTime) < 0.01) {
                    continue;
                }

                soundList.add(entityNew);
            }
        }
    }

    /**
     * 清空待绘制数据列表
     *
     * @param drawList 待绘制容器
     */
    private void clearFxList(ArrayList<FxDrawEntity> drawList) {
        if (null != drawList) {
            drawList.clear();
        }
    }

    /**
     * Rescales each sticker from the view size it was edited at to the current preview size, and
     * shifts its times past an appended first clip. Entity edits below are made on the list
     * returned by ClipListCopier.deepCopy rather than on overlayEleList, while deleteSticker acts
     * on the database itself.
     */
    private void buildStickerList(ArrayList<FxStickerEntity> overlayList, int soundType) {
        // 防止起始值错误
        if (null == overlayList) {
            return;
        }

        // Cleared before the database check, so with no database the list ends up empty; the audio
        // builders instead keep their old entries in that case.
        overlayList.clear();
        // 防止数据错误
        if (null == mediaDatabase) {
            return;
        }

        ArrayList<FxStickerEntity> overlayEleList = mediaDatabase.getStickerList(soundType);
        if (null == overlayEleList || overlayEleList.size() == 0) {
            return;
        }

        // 防止错误
        int width = 0;
        int height = 0;
        float x = 0;
        float y = 0;
        // Without a player view the list stays empty. Preview size follows the same override rule
        // as getPreviewSize, and the view's x/y only fill in missing edit positions.
        if (null != player && null != player.getView()) {
            width = customWidth > 0 ? customWidth : player.getView().getWidth();
            height = customHeight > 0 ? customHeight : player.getView().getHeight();
            x = player.getView().getX();
            y = player.getView().getY();
        } else {
            return;
        }
        // 获取第一个片段
        float timeOffset = 0.0f;
        // The clip array must be non-empty because get(0) is called unconditionally. An appended
        // first clip shifts every sticker by its duration: a 3000 ms clip moves a 1.0–4.0 s
        // sticker to 4.0–7.0 s.
        MediaClip clip = mediaDatabase.getClipArray().get(0);
        if (clip.isAppendClip) {
            timeOffset = (((float) clip.duration / (float) 1000));
        }
        ArrayList<FxStickerEntity> overlayEleListCopy = (ArrayList<FxStickerEntity>)ClipListCopier.deepCopy(overlayEleList);
        boolean needDelete = false;
        for (FxStickerEntity entity : overlayEleListCopy) {
            // Stickers whose end is not after their start are skipped and are not deleted.
            if (entity.endTime <= entity.startTime) {
                continue;
            }
            FxStickerEntity entityNew = new FxStickerEntity();

            entityNew.path = entity.path;
            // An entry saved with only a resource id gets its name looked up, keeps the id and
            // flags the build so the handler is notified. Otherwise a sticker without a path has
            // its id resolved from resName, and a sticker with a path gets id 0.
            if(entity.resName==null && entity.resId>0)
            {
                entity.resName=VideoEditorApplication.getResNameById(entity.resId);
                entityNew.resId=entity.resId;
                needDelete=true;
            }else {
                if (entityNew.path == null) {
                    entityNew.resId = VideoEditorApplication.getResIdByName(entity.resName);
                } else {
                    entityNew.resId = 0;
                }
            }

            // A sticker with neither a path nor a resolvable id is removed from the database
            // during the build and left out of the list.
            if (entityNew.path == null && entityNew.resId == 0) {
                mediaDatabase.deleteSticker(entity.resName, soundType);
                needDelete = true;
                continue;
            }
            entityNew.resName = entity.resName;
            entityNew.startTime = entity.startTime + timeOffset;
            entityNew.endTime = entity.endTime + timeOffset;
            entityNew.stickerInitWidth = entity.stickerInitWidth;
            entityNew.stickerInitHeight = entity.stickerInitHeight;

            // 做一次兼容性
            if (0 == entity.stickerModifyViewWidth) {
                // A sticker saved without an edit-view width is treated as edited at the current
                // size and position, which gives zoom 1 and unchanged coordinates.
                entity.stickerModifyViewWidth = width;
                entity.stickerModifyViewHeight = height;
                entity.stickerModifyViewPosX = x;
                entity.stickerModifyViewPosY = y;
            }

            // Size scales by the smaller of the two view ratios, which keeps the aspect; position
            // scales on each axis as a fraction of the edit view. Example, edited at 540×960 and
            // shown at 1080×2880: zoomW 2 and zoomH 3 give zoom 2, a 100×100 sticker becomes
            // 200×200, and a sticker at 270,480 lands at 540,1440.
            float zoomW = width / entity.stickerModifyViewWidth;
            float zoomH = height / entity.stickerModifyViewHeight;

            // 贴纸偏移比例
            float transRatioW = entity.stickerPosX / entity.stickerModifyViewWidth;
            float transRatioH = entity.stickerPosY / entity.stickerModifyViewHeight;
            float zoom = Math.min(zoomW, zoomH);
            entityNew.stickerWidth = entity.stickerWidth * zoom;
            entityNew.stickerHeight = entity.stickerHeight * zoom;

            entityNew.stickerPosX = transRatioW * width;
            entityNew.stickerPosY = transRatioH * height;
            entityNew.stickerRotation = entity.stickerRotation;
            entityNew.stickerInitRotation = entity.stickerInitRotation;
            entityNew.themeName = entity.themeName;
            // The drag path is assigned by reference, so the built sticker and the copied entity
            // share one list.
            entityNew.moveDragList =entity.moveDragList;

            overlayList.add(entityNew);
        }
        // Posts code 36 once per build if any sticker was deleted or had its name filled in.
        if(needDelete) {
            handler.sendEmptyMessage(36);
        }
    }

    /**
     * Applies the same time-shift and view-scaling rules as buildStickerList to text. The font
     * size scales by the smaller axis ratio and the offset by each axis separately.
     */
    private void buildTextList(ArrayList<FxTextEntity> textList) {
        // 防止起始值错误
        if (null == mediaDatabase || null == textList) {
            return;
        }
        // Reached only with a database and a list, so a missing database leaves old text entries
        // in place; a missing player view, however, leaves the list empty.
        textList.clear();
        // 防止数据错误
        if (null == mediaDatabase) {
            return;
        }

        ArrayList<TextEntity> textEleList = mediaDatabase.getTextList();
        if (null == textEleList || textEleList.size() < 1) {
            return;
        }

        // 防止错误
        int width = 0;
        int height = 0;
        float x = 0;
        float y = 0;
        if (null != player && null != player.getView()) {
            width = customWidth > 0 ? customWidth : player.getView().getWidth();
            height = customHeight > 0 ? customHeight : player.getView().getHeight();
            x = player.getView().getX();
            y = player.getView().getY();
        } else {
            return;
        }

        // Compatibility edits below change the list returned by ClipListCopier.deepCopy, not
        // textEleList.
        ArrayList<TextEntity> textEleListCopy = (ArrayList<TextEntity>) ClipListCopier.deepCopy(textEleList);

        if (textEleListCopy.size() > 0) {
            float timeOffset;
            // 获取第一个片段
            MediaClip clip = mediaDatabase.getClipArray().get(0);
            // An appended first clip delays all text by its duration in seconds, as it does for
            // stickers.
            if (clip.isAppendClip) {
                timeOffset = (((float) clip.duration / (float) 1000));
            } else {
                timeOffset = 0.0f;
            }
            for (TextEntity textEntity : textEleListCopy) {

                // 不符合规则的数据直接剔除
                if (textEntity.endTime <= textEntity.startTime) {
                    // Text whose end is not after its start is dropped.
                    continue;
                }
                FxTextEntity entityNew = new FxTextEntity();
                entityNew.content = textEntity.title;
                entityNew.textColor = textEntity.color;
                // Colours 1 to 36 are indices into TextOverlayRenderer.TEXT_COLORS and are
                // replaced by the value stored there; 0, negative and larger values are kept as
                // given.
                if (entityNew.textColor <= 36 && entityNew.textColor > 0) {
                    entityNew.textColor = TextOverlayRenderer.TEXT_COLORS[textEntity.color];
                }
                entityNew.textFontType = textEntity.font_type;
                // textSize and scale are fixed at 1; the scaled size goes into textFontSize below.
                entityNew.textSize = 1;
                // Rounded to the nearest whole value, so 44.6 becomes 45.
                entityNew.textRotation = Math.round(textEntity.rotate_rest);
                entityNew.scale = 1;
                // 做一次兼容性
                if (0 == textEntity.textModifyViewWidth) {
                    // Text saved without an edit-view width is treated as edited at the current
                    // view, which gives zoom 1.
                    textEntity.textModifyViewWidth = width;
                    textEntity.textModifyViewHeight = height;
                    textEntity.textModifyViewPosX = x;
                    textEntity.textModifyViewPosY = y;
                }

                // 字体比例
                float zoomW = width / textEntity.textModifyViewWidth;
                float zoomH = height / textEntity.textModifyViewHeight;

                // 字体偏移比例
                float transRatioW = textEntity.offset_x / textEntity.textModifyViewWidth;
                float transRatioH = textEntity.offset_y / textEntity.textModifyViewHeight;

                // Example: size 30 edited at 540×960 and shown at 1080×2880 gives zoom 2 and a
                // font size of 60, while an offset of 270,480 becomes 540,1440.
                float zoom = Math.min(zoomW, zoomH);

                entityNew.textPosX = transRatioW * width;
                entityNew.textPosY = transRatioH * height;
                entityNew.textFontSize = textEntity.size * zoom;
                entityNew.startTime = textEntity.startTime + timeOffset;
                entityNew.endTime = textEntity.endTime + timeOffset;
                entityNew.moveDragList = textEntity.moveDragList;
                textList.add(entityNew);
            }
        }

    }

    /**
     * 构造片段列表信息
     *
     * @param clipList 传入的不为空的片段列表
     */
    private void buildClipList(ArrayList<ClipInfo> clipList) {
        // 防止对象为空
        if (null == clipList || null == mediaDatabase) {
            return;
        }
        // Rebuilds clip entries from the database clip array in order and converts milliseconds to
        // seconds. Some corrections are written back into the MediaClip objects: a default
        // transition entity, clamped start and end times, and cached image sizes.
        ArrayList<MediaClip> clipEleList = mediaDatabase.getClipArray();
        if (null == clipEleList) {
            return;
        }
        clipList.clear();
        int size = clipEleList.size();
        // 遍历挂载数据
        for (int i = 0; i < size; i++) {
            ClipInfo clipInfo = new ClipInfo();
            MediaClip mediaClip = clipEleList.get(i);
            // 防止数据为空
            if (null == mediaClip) {
                // Null clips are skipped, so after one of them clipList indices no longer match
                // database indices.
                continue;
            }

            // 防止转场数据为空
            if(null == mediaClip.fxTransEntityNew) {
                // Makes sure the transition fields read below never come from a null entity; the
                // default entity is stored on the database clip.
                mediaClip.fxTransEntityNew=new FxTransEntityNew();
            }

            // 类型为图片或者视频片段
            if (mediaClip.mediaType == 1) {
                // mediaType 1 is the only value built as an image; every other value is built as
                // video.
                clipInfo.type = MediaType.Image;
            } else {
                clipInfo.type = MediaType.Video;
            }

            // 路径数据
            clipInfo.path = mediaClip.path;
            clipInfo.cacheImagePath = mediaClip.cacheImagePath;
            clipInfo.isAppendClip = mediaClip.isAppendClip;
            clipInfo.u3dEffectEntityPinP = mediaClip.u3dEffectEntityPinP;

            // 校正 在极端情况出现裁剪时间异常信息
            if (mediaClip.startTime < 0) {
                // A negative start becomes 0 and a negative end becomes the full duration, and
                // both are saved back to the clip.
                mediaClip.startTime = 0;
            }
            if (mediaClip.endTime < 0) {
                mediaClip.endTime = mediaClip.duration;
            }

            // 裁剪起始时间数据
            if (dataType == 2) {
                // The temporary trim fields are used only when dataType is 2.
                clipInfo.trimStartTime = ((float) mediaClip.trimTempstartTime) / 1000;
                clipInfo.trimEndTime = ((float) mediaClip.trimTempendTime) / 1000;
            } else {
                clipInfo.trimStartTime = ((float) mediaClip.startTime) / 1000;
                clipInfo.trimEndTime = ((float) mediaClip.endTime) / 1000;
            }

            // 裁剪结束时间数据
            if (clipInfo.trimEndTime > clipInfo.trimStartTime) {
                // Duration is the trimmed span when the span is valid, otherwise the full clip
                // length: a trim of 2000–5000 ms gives 3.0 s, while an end at or before the start
                // gives duration/1000.
                clipInfo.duration = clipInfo.trimEndTime - clipInfo.trimStartTime;
            } else {
                clipInfo.duration = ((float) mediaClip.duration) / 1000;
            }
            clipInfo.effectDuration = mediaClip.fxTransEntityNew.duration;
            // 特效标志位
            clipInfo.effectID = mediaClip.fxTransEntityNew.transId;
            // 特效路径
            clipInfo.effectPath = mediaClip.fxTransEntityNew.effectPath;
            // 转场特效模式
            clipInfo.effectMode = mediaClip.fxTransEntityNew.effectMode;
            // The first database entry never gets a transition. Any other entry gets one unless
            // its id is -1 and it has no effect path.
            if (0 == i || (-1 == clipInfo.effectID && null == clipInfo.effectPath)) {
                clipInfo.hasEffect = false;
            } else {
                clipInfo.hasEffect = true;
            }

            // 滤镜标志位
            clipInfo.fiterEffectID = mediaClip.fxFilterEntity.filterId;
            // fxFilterEntity must be non-null here; a filter id of -1 sets hasFiterEffect to
            // false.
            if (-1 == clipInfo.fiterEffectID) {
                clipInfo.hasFiterEffect = false;
            } else {
                clipInfo.hasFiterEffect = true;
            }
            // 图片类型特殊数据
            if (clipInfo.type == MediaType.Image) {
                int width = 0;
                int height = 0;
                // Image size comes from the first source that gives a non-zero size: the cached
                // image's stored size, then ImageSizeUtil.getImageInfo on the cached file
                // (elements 1 and 2, saved back on success), then the clip's real size. With no
                // usable cached file, the clip's real size is used, and the source file is read
                // only if that size is zero.
                if (null != mediaClip.cacheImagePath && FileUtil.exists(mediaClip.cacheImagePath)) {
                    width = mediaClip.getCachePictrueRealWidth();
                    height = mediaClip.getCachePictrueRealHeight();
                    if (width == 0 || height == 0) {
                        int[] params = ImageSizeUtil.getImageInfo(mediaClip.cacheImagePath);
                        width = params[1];
                        height = params[2];
                        if (width != 0 && height != 0) {
                            mediaClip.video_w_real_cache_image = params[1];
                            mediaClip.video_h_real_cache_image = params[2];
                        } else {
                            // A cached image whose size cannot be read is cleared from the clip,
                            // so later builds skip it.
                            mediaClip.cacheImagePath = null;
                            width = mediaClip.getWidthReal();
                            height = mediaClip.getHeightReal();
                        }
                    }
                } else {
                    width = mediaClip.getWidthReal();
                    height = mediaClip.getHeightReal();
                    if (width == 0 || height == 0) {
                        int[] params = ImageSizeUtil.getImageInfo(mediaClip.path);
                        width = params[1];
                        height = params[2];
                    }
                }
                clipInfo.width = width;// 长宽改为真实值
                clipInfo.height = height;

                // 片段左上角X,Y
                clipInfo.topleftXLoc = mediaClip.topleftXLoc;
                clipInfo.topleftYLoc = mediaClip.topleftYLoc;
                // 调整好的宽高
                clipInfo.adjustWidth = mediaClip.adjustWidth;
                clipInfo.adjustHeight = mediaClip.adjustHeight;
                // 图片原始宽高
                clipInfo.picWidth = mediaClip.picWidth;
                clipInfo.picHeight = mediaClip.picHeight;
                // 图片翻转到原始方向所需要的角度
                clipInfo.rotationNew = mediaClip.video_rotate + (360 - mediaClip.lastRotation);
                LogUtil.debug("MediaPin", "pic mediaClip.topleftXLoc=" + mediaClip.topleftXLoc + "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc + "adjustWidth=" + mediaClip.adjustWidth + "adjustHeight="
                        + mediaClip.adjustHeight + "fxMediaClipEntity.rotationNew = " + clipInfo.rotationNew);
            } else {
                // 类型为视频的其他设置
                clipInfo.width = mediaClip.getWidthReal();
                clipInfo.height = mediaClip.getHeightReal();
                // 片段左上角X,Y
                clipInfo.topleftXLoc = mediaClip.topleftXLoc;
                clipInfo.topleftYLoc = mediaClip.topleftYLoc;
                // 调整好的宽高
                clipInfo.adjustWidth = mediaClip.adjustWidth;
                clipInfo.adjustHeight = mediaClip.adjustHeight;
                // mp4原始视频宽高
                clipInfo.picWidth = mediaClip.getWidthReal();
                clipInfo.picHeight = mediaClip.getHeightReal();
                // 使原始视频翻转到原始方向所需要的角度
                clipInfo.rotationNew = mediaClip.video_rotate + (360 - mediaClip.lastRotation);
                clipInfo.video_rotation = mediaClip.video_rotate;
                LogUtil.debug("MediaPin", "video mediaClip.topleftXLoc=" + mediaClip.topleftXLoc + "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc + "adjustWidth=" + mediaClip.adjustWidth + "adjustHeight="
                        + mediaClip.adjustHeight + "fxMediaClipEntity.rotationNew = " + clipInfo.rotationNew + "fxMediaClipEntity.video_rotation = " + clipInfo.video_rotation);
            }
            // 视频旋转角度
            clipInfo.rotation = mediaClip.video_rotate;
            // rotation and userRotation both take video_rotate; only userChangeRotation reflects
            // rotate_changed.
            clipInfo.userChangeRotation = mediaClip.rotate_changed;
            clipInfo.userRotation = mediaClip.video_rotate;
            clipList.add(clipInfo);
        }
    }

    /**
     * 清空转场效果集合
     *
     * @param effectList 传入的的效果转场数据集合
     */
    private void clearEffectList(ArrayList<FxTransitionEntity> effectList) {
        if (null != effectList) {
            effectList.clear();
        }
    }

    /**
     * 构造转场数据列表
     *
     * @param transList  结果容器
     * @param actionType 本次数据更新的动作类型
     */
    private void buildTransitionList(ArrayList<FxTransitionEntity> transList, int actionType) {
        // Fills transList with two kinds of entries: a transition between consecutive clips where
        // one applies, and a union entry with effectID 0 spanning each clip's own time. Each
        // ClipInfo is updated in place with its timeline start and end, and clip selection and
        // audio clamping depend on those values.
        if (null != transList) {
            transList.clear();
            // 片段转场数据
            if (0==actionType || 1 == actionType) {
                // actionType 0 or 1 rebuilds clip timing, and 0 or 2 appends U3D transitions; any
                // other value leaves the list cleared.
                ArrayList<ClipInfo> clipList = fxData.getClipList();
                if (null == clipList || 0 == clipList.size()) {
                    return;
                }
                // ArrayList.clone copies only the list, so the ClipInfo objects changed below are
                // the same ones fxData holds.
                ArrayList<ClipInfo> clipListCopy = (ArrayList<ClipInfo>) clipList.clone();
                int size = clipListCopy.size();
                float lastEndTime = 0;
                ClipInfo clipInfo;
                // 获取第一个片段
                boolean isAppendClip = clipListCopy.get(0).isAppendClip;
                for (int i = 0; i < size; i++) {
                    clipInfo = clipListCopy.get(i);
                    clipInfo.gVideoEffectStartTime = 0;
                    clipInfo.gVideoEffectEndTime = 0;

                    // 片段间转场数据
                    if (((isAppendClip && i > 1) || (!isAppendClip && i > 0)) && clipInfo.hasEffect) {
                        FxTransitionEntity entity = new FxTransitionEntity();

                        // A global transition id other than -1 overrides each clip's own id; the
                        // effect path and mode still come from the clip.
                        if(fxData.getGlobalTransId()!= -1) {
                            entity.effectID = fxData.getGlobalTransId();
                        }else if(-1 != clipInfo.effectID) {
                            // 赋值转场ID
                            entity.effectID = clipInfo.effectID;
                        }
                        // U3D特效转场
                        if(null != clipInfo.effectPath) {
                            entity.effectPath=clipInfo.effectPath;
                        }
                        entity.effectMode = clipInfo.effectMode;
                        // If neither an id nor a path is set, no transition entry is added and the
                        // clip keeps effect times of zero.
                        if(-1 != entity.effectID || null != entity.effectPath) {
                            // 转场涉及的片段实体
                            entity.clipEntity0 = clipListCopy.get(i - 1);
                            entity.clipEntity1 = clipInfo;

                            entity.effectType = 2;
                            // 图片的转场特殊处理
                            if (MediaType.Image == clipInfo.type) {
                                // Image transitions push lastEndTime forward and so add time to
                                // the timeline. Video transitions overlap the clip's start and are
                                // capped at its duration, and the cap is written back to
                                // clipInfo.effectDuration.
                                entity.startTime = lastEndTime;
                                lastEndTime = lastEndTime + clipInfo.effectDuration;
                                entity.endTime = lastEndTime;
                            } else {
                                entity.startTime = lastEndTime;
                                // 转场时间不超过片段时间
                                if (clipInfo.effectDuration > clipInfo.duration) {
                                    clipInfo.effectDuration = clipInfo.duration;
                                }
                                entity.endTime = entity.startTime + clipInfo.effectDuration;
                            }
                            // 添加该特效
                            transList.add(entity);
                            // 赋值新的片段起始信息
                            clipInfo.gVideoEffectStartTime = entity.startTime;
                            clipInfo.gVideoEffectEndTime = entity.endTime;
                        }

                    }

                    // The union entry covers the clip itself; for a video clip with a transition
                    // it starts where that transition ends.
                    FxTransitionEntity unionEntity = new FxTransitionEntity();
                    unionEntity.effectID = 0;
                    unionEntity.clipEntity0 = clipInfo;
                    unionEntity.effectType = 2;
                    unionEntity.effectMode = 0;
                    // Trace without an appended clip: A is a 5 s video, B a 3 s image with a 1 s
                    // transition. A's union runs 0–5, B's transition 5–6, and B's union 6–9, for a
                    // total of 9. If B were a 3 s video, its transition would run 5–6 and its
                    // union 6–8, for a total of 8.
                    if (MediaType.Image == clipInfo.type) {
                        unionEntity.startTime = lastEndTime;
                    } else {
                        if (((isAppendClip && i > 1) || (!isAppendClip && i > 0)) && clipInfo.hasEffect) {
                            unionEntity.startTime = lastEndTime + clipInfo.effectDuration;
                        } else {
                            unionEntity.startTime = lastEndTime;
                        }
                    }
                    // 更新时间
                    lastEndTime = lastEndTime + clipInfo.duration;
                    // 赋值新的片段起始信息
                    unionEntity.endTime = lastEndTime;
                    transList.add(unionEntity);
                    // The clip start is the transition start when a transition begins after time
                    // 0, otherwise the union start; in both cases above, B starts at 5.
                    if (clipInfo.gVideoEffectStartTime > 0) {
                        clipInfo.gVideoClipStartTime = clipInfo.gVideoEffectStartTime;
                    } else {
                        clipInfo.gVideoClipStartTime = unionEntity.startTime;
                    }
                    clipInfo.gVideoClipEndTime = unionEntity.endTime;

                }
                // The total is the end of the last clip, and the audio builders clamp against it.
                fxData.setTotalDuration(lastEndTime);
            }

            // U3D转场数据更新
            if (0==actionType || 2 == actionType) {
                // U3D entries are appended after all clip entries, unchanged.
                ArrayList<FxTransitionEntity> transU3dList = fxData.getU3dTransList();
                if (null != transU3dList && transU3dList.size() > 0) {
                    transList.addAll(transU3dList);
                }
            }
        }
    }

    /**
     * 获取指定索引位置的片段媒体实例
     *
     * @param index 片段的索引
     * @return 返回指定位置的片段实例
     */
    public ClipInfo getMediaClip(int index) {
        // Returns null when the data or list is missing or the index is past the end; the index
        // must not be negative, since only the upper bound is checked.
        ClipInfo clip = null;
        if (null != fxData) {
            ArrayList<ClipInfo> clips = fxData.getClipList();
            if (null != clips && clips.size() > index) {
                clip = clips.get(index);
            }
        }
        return clip;
    }

    /**
     * 根据显示时间获取媒体片段
     *
     * @param time 片段时间
     * @return 片段索引, 未找到返回0
     */
    public int getClipIndexByTime(float time) {
        // Sums clip durations the same way buildTransitionList does: an image transition adds its
        // effect duration, while a video transition adds nothing. It returns the first clip whose
        // span contains time. With the 5 s video and 3 s image example, time 5.5 falls in 5–9 and
        // gives 1. Negative times, times past the end and missing data all give 0.
        int result = 0;
        if (time < 0 || null == fxData) {
            return result;
        }

        ArrayList<ClipInfo> clipList = fxData.getClipList();
        // 防止空指针
        if (null == clipList) {
            return result;
        }
        int size = clipList.size();
        LogUtil.debug("TestClass", "TestClass.getMediaClipIndexByTime time:" + time + " size:" + size);

        float last = 0;
        for (int i = 0; i < size; i++) {
            // Any exception ends the scan, and the method returns 0.
            try {
                ClipInfo clip = clipList.get(i);
                float preTime = last;
                if (i > 0 && clip.hasEffect && MediaType.Image == clip.type) {
                    last = last + clip.effectDuration;
                }
                last = last + clip.duration;
                if ((time >= preTime) && (time < last)) {
                    result = i;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        return result;
    }

    /**
     * 选择指定索引的片段，并返回起始时间
     *
     * @param index 需要选择的片段索引
     * @return 该片段绑定的起始时间
     */
    public float selectClipAndGetStartTime(int index) {
        // Returns 0 for a negative index or missing data without touching the flags.
        float clipStartTime = 0.0f;
        if (index < 0 || null == fxData) {
            return clipStartTime;
        }
        ArrayList<ClipInfo> clipList = fxData.getClipList();
        // 避免空指针异常
        if (null == clipList) {
            return clipStartTime;
        }

        // The flags change even when the index turns out to be past the end. Clearing
        // isSelectMediaClip means the next getClipStartTime call takes the direct lookup branch.
        isSelectClip = true;
        isSelectMediaClip = false;
        int size = clipList.size();
        if (index < size) {
            clipStartTime = clipList.get(index).gVideoClipStartTime;
        }
        return clipStartTime;
    }

    public void setSelectClipState(boolean isSelect) {
        LogUtil.debug("TestClass", "TestClass.setSelectClipState this.isSelectClip:" + this.isSelectClip + " isSelectClip:" + isSelect);
        this.isSelectClip = isSelect;
    }

    public void setSelectMediaClipState(boolean isSelect) {
        LogUtil.debug("TestClass", "TestClass.setSelectMediaClipState this.isSelectMediaClip:" + this.isSelectMediaClip + " isSelectMediaClip:" + isSelect);
        this.isSelectMediaClip = isSelect;
    }

    /**
     * 获取选中的片段起始时间信息
     *
     * @param index 选中的片段索引
     * @return 实际选中的片段时间，单位 s
     */
    public float getClipStartTime(int index) {
        // Both branches return gVideoClipStartTime. The first branch also records clip selection
        // through selectClipAndGetStartTime.
        float clipStartTime = 0;
        // 选择媒体片段
        if (isSelectMediaClip) {

            // 返回选中的媒体片段时间
            clipStartTime = selectClipAndGetStartTime(index);

        } else {
            // 未定义选择状态已经超出范围
            if ((index < 0) || (null == fxData)) {
                return clipStartTime;
            }

            ArrayList<ClipInfo> clipList = fxData.getClipList();
            // 避免空指针
            if (null == clipList) {
                return clipStartTime;
            }

            if (index < clipList.size()) {
                ClipInfo mediaClip = clipList.get(index);
                // 获取实际选中的片段的起始时间
                clipStartTime = mediaClip.gVideoClipStartTime;
            }
        }
        return clipStartTime;
    }

    /**
     * 更新转场数据
     */
    public void refreshTransitions(boolean isReset,int actionType) {
        // 可以更新
        if (isReset) {
            // Rebuilds transitions in place with the given actionType, then resets the player with
            // type 0; with isReset false neither step runs.
            buildTransitionList(fxData.getTransList(), actionType);
            resetData(true, 0);
        }
    }

    /**
     * Works only on fxData's clip list. The database is not changed, so a later buildClipList from
     * an unchanged database restores the clip.
     */
    public void removeClip(int index,boolean isRefresh) {
        // 防止资源为空
        if (null == fxData) {
            return;
        }

        // 防止剪辑列表为空
        ArrayList<ClipInfo> clipList = fxData.getClipList();
        if (null == clipList) {
            return;
        }

        // 防止索引值异常
        int size = clipList.size();
        if (index < 0 || index >= size) {
            return;
        }
        // The refresh uses actionType 1: timing is recomputed from the remaining clips, and U3D
        // entries are not re-appended.
        clipList.remove(index);
        // 可以更新
        refreshTransitions(isRefresh,1);
    }

    /**
     * 更新文字数据
     * @param mediaDatabase 传入的MediaDatabase数据
     */
    public void updateTextData(MediaDatabase mediaDatabase) {
        // Rebuilds only text, then resets the player with type 1. With a null fxData the call does
        // nothing, and the database is not stored either.
        if(null != fxData) {
            this.mediaDatabase = mediaDatabase;

            ArrayList<FxTextEntity> textList = fxData.getTextList();
            // 初始化TextList列表
            if (null == textList) {
                textList = new ArrayList<>();
            }
            buildTextList(textList);
            fxData.setTextList(textList);

            // 刷新资源
            resetData(true, 1);
            // 刷新时间戳
            VideoCreator.init(fxData, handler);
        }
    }

    /**
     * Read only by buildClipList, so it affects the next clip rebuild.
     */
    public void setDataType(int type) {
        dataType = type;
    }

    /**
     * 更新内贴贴数据
     * @param mediaDatabase 传入的MediaDatabase数据
     */
    public void updateStickerData(MediaDatabase mediaDatabase) {
        // Rebuilds type 5 stickers only, then resets the player with type 4.
        if(null != fxData) {
            this.mediaDatabase = mediaDatabase;

            ArrayList<FxStickerEntity> overlayList = fxData.getStickerList();
            // 初始化MultiPicList列表
            if (null == overlayList) {
                overlayList = new ArrayList<>();
            }
            buildStickerList(overlayList, 5);
            fxData.setStickerList(overlayList);

            // 刷新资源
            resetData(true, 4);
            // 刷新时间戳
            VideoCreator.init(fxData, handler);
        }
    }

    /**
     * 更新外贴贴数据
     * @param mediaDatabase 传入的MediaDatabase数据
     */
    public void updateOverlayData(MediaDatabase mediaDatabase) {
        // Rebuilds type 20 overlays only, then resets the player with type 6.
        if(null != fxData) {
            this.mediaDatabase = mediaDatabase;

            ArrayList<FxStickerEntity> overlayList = fxData.getOverlayList();
            // 初始化OverList列表
            if (null == overlayList) {
                overlayList = new ArrayList<>();
            }
            buildStickerList(overlayList, 20);
            fxData.setOverlayList(overlayList);

            // 刷新资源
            resetData(true, 6);
            // 刷新时间戳
            VideoCreator.init(fxData, handler);
        }
    }

    /**
     * Rebuilds clips, transitions, music and theme stickers, and re-reads the title; text,
     * stickers, overlays and voices stay as they were. The theme U3D entity is not re-read, so the
     * hardware-decode choice uses the one stored earlier.
     */
    public void updateAllData(MediaDatabase mediaDatabase) {
        if(null != fxData) {
            this.mediaDatabase = mediaDatabase;

            ArrayList<ClipInfo> clipList = fxData.getClipList();
            ArrayList<FxTransitionEntity> transList = fxData.getTransList();
            ArrayList<BgMusic> bgSoundStructList = fxData.getSoundList();

            // 初始化ClipList列表
            if (null == clipList) {
                clipList = new ArrayList<>();
            }
            buildClipList(clipList);
            fxData.setClipList(clipList);

            // 初始化转场集合
            if (null == transList) {
                transList = new ArrayList<>();
            }
            buildTransitionList(transList, 0);
            fxData.setTransList(transList);

            // 构建背景声和画外音
            if (null == bgSoundStructList) {
                bgSoundStructList = new ArrayList<>();
            }
            buildSoundList(bgSoundStructList);
            fxData.setSoundList(bgSoundStructList);

            // 初始化U3dThemeEntityList列表
            ArrayList<FxStickerEntity> themeList = fxData.getThemeStickerList();
            if (null == themeList) {
                themeList = new ArrayList<>();
            }
            buildStickerList(themeList, 21);
            fxData.setThemeStickerList(themeList);

            // Unlike buildFxData, this calls mediaDatabase directly, so the argument must not be
            // null.
            fxData.setTitleEntity(mediaDatabase.getTitleEntity());
            FxConfig.smoothEdges = mediaDatabase.squareModeEnabled || mediaDatabase.videoMode==1;

            // 更改播放器硬件编解码设置
            if (null != fxData.getThemeU3dEntity() && 0 != fxData.getThemeU3dEntity().moveType) {
                FxConfig.useHardwareDecode = true;
            } else {
                FxConfig.useHardwareDecode = false;
                if (null != fxData.getTitleEntity() && FxTitleEntity.Move.NONE != fxData.getTitleEntity().getMove()) {
                    FxConfig.useHardwareDecode = true;
                } else {
                    FxConfig.useHardwareDecode = false;
                }
            }

            // 刷新资源
            resetData(true, 8);
            // 刷新时间戳
            VideoCreator.init(fxData, handler);
        }
    }

    /**
     * Records whether the first clip was an appended clip, and its duration, before the rebuild,
     * because text and sticker times are shifted by that duration.
     */
    public void updateClipData(MediaDatabase mediaDatabase) {
        if(null != fxData) {
            this.mediaDatabase = mediaDatabase;

            ArrayList<ClipInfo> clipList = fxData.getClipList();
            ArrayList<FxTransitionEntity> transList = fxData.getTransList();
            ArrayList<BgMusic> bgSoundStructList = fxData.getSoundList();

            // 初始化ClipList列表
            if (null == clipList) {
                clipList = new ArrayList<>();
            }

            // 记录首个片段是否改变
            boolean isAppendClip = false;
            float firstClipDruation = 0.0f;
            if (clipList.size() > 0) {
                isAppendClip = clipList.get(0).isAppendClip;
                if (isAppendClip) {
                    firstClipDruation = clipList.get(0).duration;
                }
            }

            buildClipList(clipList);
            fxData.setClipList(clipList);

            boolean needUpdate = false;

            // 首个片段变化时把文字与贴纸统一更新
            if (clipList.size() > 0 && ((clipList.get(0).isAppendClip != isAppendClip)
                    || (clipList.get(0).isAppendClip && clipList.get(0).duration != firstClipDruation))) {
                // Example: the first appended clip grows from 3.0 to 4.0 s, so needUpdate is true
                // and text, stickers and overlays are rebuilt with the new offset. An unchanged
                // first clip leaves them untouched.
                needUpdate = true;
            }

            // 初始化转场集合
            if (null == transList) {
                transList = new ArrayList<>();
            }
            buildTransitionList(transList, 0);
            fxData.setTransList(transList);

            // 构建背景声和画外音
            if (null == bgSoundStructList) {
                bgSoundStructList = new ArrayList<>();
            }
            buildSoundList(bgSoundStructList);
            fxData.setSoundList(bgSoundStructList);

            if (needUpdate) {
                // 初始化TextList列表
                ArrayList<FxTextEntity> textList = fxData.getTextList();
                if (null == textList) {
                    textList = new ArrayList<>();
                }
                buildTextList(textList);
                fxData.setTextList(textList);

                // 初始化MultiPicList列表
                ArrayList<FxStickerEntity> stickList = fxData.getStickerList();
                if (null == stickList) {
                    stickList = new ArrayList<>();
                }
                buildStickerList(stickList, 5);
                fxData.setStickerList(stickList);

                // 初始化OverList列表
                ArrayList<FxStickerEntity> overlayList = fxData.getOverlayList();
                if (null == overlayList) {
                    overlayList = new ArrayList<>();
                }
                buildStickerList(overlayList, 20);
                fxData.setOverlayList(overlayList);
            }

            // 初始化U3dThemeEntityList列表
            ArrayList<FxStickerEntity> themeList = fxData.getThemeStickerList();
            if (null == themeList) {
                themeList = new ArrayList<>();
            }
            buildStickerList(themeList, 21);
            fxData.setThemeStickerList(themeList);

            // This path re-reads the theme entity, and hardware decoding depends only on it;
            // unlike buildFxData and updateAllData, the title's move is not checked.
            fxData.setThemeU3dEntity(mediaDatabase.getFxThemeU3DEntity());

            // 更改播放器硬件编解码设置
            if (null != fxData.getThemeU3dEntity() && 0 != fxData.getThemeU3dEntity().moveType) {
                FxConfig.useHardwareDecode = true;
            } else {
                FxConfig.useHardwareDecode = false;
            }

            // 刷新资源
            resetDataThread(true, 10,true);
            // 刷新时间戳
            VideoCreator.init(fxData, handler);
        }
    }

    /**
     * Rebuilds music and then voices. Both clamp against the total duration already in fxData,
     * which is not recomputed here.
     */
    public void updateVoiceData(MediaDatabase mediaDatabase) {
        if(null != fxData) {
            this.mediaDatabase = mediaDatabase;

            ArrayList<BgMusic> bgSoundStructList = fxData.getSoundList();
            ArrayList<BgVoice> bgVoiceStructList = fxData.getVoiceList();

            // 构建背景声和画外音
            if (null == bgSoundStructList) {
                bgSoundStructList = new ArrayList<>();
            }
            buildSoundList(bgSoundStructList);
            fxData.setSoundList(bgSoundStructList);

            // 构建背景声和画外音
            if (null == bgVoiceStructList) {
                bgVoiceStructList = new ArrayList<>();
            }
            buildVoiceList(bgVoiceStructList);
            fxData.setVoiceList(bgVoiceStructList);

            // 刷新资源
            resetData(true, 5);
            // 刷新时间戳
            VideoCreator.init(fxData, handler);
        }
    }

    /**
     * Rebuilds background music only, clamped to the current total duration, then resets the
     * player with type 5 as updateVoiceData does.
     */
    public void updateSoundData(MediaDatabase mediaDatabase) {
        if(null != fxData) {
            this.mediaDatabase = mediaDatabase;

            ArrayList<BgMusic> bgSoundStructList = fxData.getSoundList();

            // 构建背景声和画外音
            if (null == bgSoundStructList) {
                bgSoundStructList = new ArrayList<>();
            }
            buildSoundList(bgSoundStructList);
            fxData.setSoundList(bgSoundStructList);

            // 刷新资源
            resetData(true, 5);
            // 刷新时间戳
            VideoCreator.init(fxData, handler);
        }
    }
}
