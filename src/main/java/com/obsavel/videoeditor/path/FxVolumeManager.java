/*
 * Keeps timed volume settings for background music and sound clips in two lists re-sorted on every
 * add, inside a singleton created on first use. Callers add or clear items by type (1 both, 2
 * music, 3 sound clip). Preview asks getVideoVolume for the original-audio volume at a time.
 * Export calls fillMuxInfo, which uses hasVolumeDifference and isLastMusicFadeActive to fill the
 * mux segment arrays. setPlayer must be called before those two checks, fillMuxInfo and
 * applyLastMusicFade, because they read the player's total output time. applyLastMusicFade starts
 * a thread that steps a MediaPlayer's volume every 100 ms to fade the last item in or out.
 */
package com.obsavel.videoeditor.path;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.FxVolumeItem;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.ListSortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayerView;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

//按时间单独设置音量的控制管理类
public class FxVolumeManager {

    private final String TAG = "FxVolumeManager";

    public static final int FX_TYPE_MUSIC = 2;

    public static final int FX_TYPE_VOICE = 3;

    /**
     * Created on the first getInstance call and shared after that; all callers see the same lists
     * and player.
     */
    private static FxVolumeManager instance = null;

    private ArrayList<FxVolumeItem> musicFxList = null;

    private ArrayList<FxVolumeItem> voiceFxList = null;

    private ArrayList<FxVolumeItem> pendingFxList = null;

    private VideoPlayerView player = null;

    public FxVolumeManager() {

    }

    public static FxVolumeManager getInstance() {
        if (instance == null) {
            instance = new FxVolumeManager();
        }
        return instance;
    }

    public void setPlayer(VideoPlayerView player) {
        this.player = player;
    }

    //fxType: 1 全部, 2 音乐, 3 声音剪辑
    public void addFx(FxVolumeItem item, int fxType) {
        if (item != null) {
            // Type 1 puts the same item object into both lists.
            if (FX_TYPE_MUSIC == fxType || 1 == fxType) {
                if (musicFxList == null) {
                    musicFxList = new ArrayList<FxVolumeItem>();
                }
                musicFxList.add(item);

                // Re-sorting after each add keeps the list ordered by ListSortComparator(1), so
                // the last element is the one the fade methods treat as the last item.
                sortByStartTime(musicFxList);
            }

            if (FxVolumeManager.FX_TYPE_VOICE == fxType || 1 == fxType) {
                if (voiceFxList == null) {
                    voiceFxList = new ArrayList<FxVolumeItem>();
                }
                voiceFxList.add(item);

                sortByStartTime(voiceFxList);
            }
        }
    }

    public void clearFx(int fxType) {
        if (FX_TYPE_MUSIC == fxType || 1 == fxType) {
            if (musicFxList != null) {
                musicFxList.clear();
            }
        }

        if (FxVolumeManager.FX_TYPE_VOICE == fxType || 1 == fxType) {
            if (voiceFxList != null) {
                voiceFxList.clear();
            }
        }

        // Only type 1 also clears the pending list.
        if (1 == fxType) {
            if (pendingFxList != null) {
                pendingFxList.clear();
            }
        }
    }

    public void clearAll() {
        clearFx(1);
    }

    //在编辑页面预览时获取对应时间的导出视频音量音量
    public int getVideoVolume(int timeInMs, int fxType) {
        LogUtil.debug("FxVolumeManager", "getVideoVolume time:" + timeInMs
                + " volumeType:" + fxType);
        // 50 is returned when neither selected list has an item covering the time.
        int volume = 50;//默认值
        int musicVolume = -1;
        int voiceVolume = -1;
        //处理音乐音量
        if ((FX_TYPE_MUSIC == fxType || 1 == fxType)
                && musicFxList != null && musicFxList.size() > 0) {
            Iterator<FxVolumeItem> iterator = musicFxList.iterator();
            FxVolumeItem fxItem = null;
            while (iterator.hasNext()) {
                fxItem = iterator.next();
                // Bounds are inclusive at both ends, and the first matching item in list order
                // wins.
                if (fxItem.startTime <= timeInMs && fxItem.endTime >= timeInMs) {
                    //找到对应的时间段后退出
                    break;
                } else {
                    fxItem = null;//由于后面的循环默认有效,所以这里需要清除无效的fxItem,不然结果会有问题
                }
            }
            if (fxItem != null) {
                // An item stores the added track's volume, and the original audio gets the
                // remainder, e.g. volume 30 gives 70.
                musicVolume = 100 - fxItem.volume;
                LogUtil.debug(TAG, "muteErrDebug getVideoVolume music fxVolume:" + fxItem.toString());
            }
        }
        //处理声音剪辑音量
        if ((FxVolumeManager.FX_TYPE_VOICE == fxType || 1 == fxType) && voiceFxList != null && voiceFxList.size() > 0) {
            Iterator<FxVolumeItem> iterator = voiceFxList.iterator();
            FxVolumeItem fxItem = null;
            while (iterator.hasNext()) {
                fxItem = iterator.next();
                if (fxItem.startTime <= timeInMs && fxItem.endTime >= timeInMs) {
                    //找到对应的时间段后退出
                    break;
                } else {
                    fxItem = null;//由于后面的循环默认有效,所以这里需要清除无效的fxItem,不然结果会有问题
                }
            }
            if (fxItem != null) {
                LogUtil.debug(TAG, "muteErrDebug getVideoVolume voice fxVolume:" + fxItem.toString());
                voiceVolume = 100 - fxItem.volume;
            }
        }

        if (musicVolume != -1 && voiceVolume != -1) {
            // When both lists match, the quieter result wins: music at 30 gives 70 and a clip at
            // 80 gives 20, so 20 is returned.
            volume = Math.min(musicVolume, voiceVolume);
        } else if (musicVolume != -1) {
            volume = musicVolume;
        } else if (voiceVolume != -1) {
            volume = voiceVolume;
        }

        return volume;
    }

    //获取条目数量
    public int getFxCount() {
        int count = 0;
        if (musicFxList != null) {
            count += musicFxList.size();
        }
        if (voiceFxList != null) {
            count += voiceFxList.size();
        }
        return count;
    }

    //获取音乐调节条目数量
    public int getMusicFxCount() {
        int count = 0;
        if (musicFxList != null) {
            count = musicFxList.size();
        }
        return count;
    }

    //获取声音剪辑调节条目数量
    public int getVoiceFxCount() {
        int count = 0;
        if (voiceFxList != null) {
            count = voiceFxList.size();
        }
        return count;
    }

    //判断是否存在与默认值的不同的音量设置
    public boolean hasVolumeDifference() {
        boolean hasDifference = false;
        // Total output time is in seconds and is turned into milliseconds for comparison with the
        // summed item lengths.
        float videoDuration = player.getTotalOutputTime();
        int totalSorceTime = (int) (videoDuration * 1000);
        int musicCount = 0;
        int voiceCount = 0;
        ArrayList<String> volumes = new ArrayList<String>();
        int musicTime = 0;
        int voiceTime = 0;
        if (musicFxList != null && musicFxList.size() > 0) {
            Iterator<FxVolumeItem> iterator = musicFxList.iterator();
            while (iterator.hasNext()) {
                FxVolumeItem fxItem = iterator.next();
                musicCount++;
                // Volumes are collected as strings to count distinct values across both lists.
                if (!volumes.contains("" + fxItem.volume)) {
                    volumes.add("" + fxItem.volume);
                }
                musicTime += (fxItem.endTime - fxItem.startTime);
            }
        }
        if (voiceFxList != null && voiceFxList.size() > 0) {
            Iterator<FxVolumeItem> iterator = voiceFxList.iterator();
            while (iterator.hasNext()) {
                FxVolumeItem fxItem = iterator.next();
                voiceCount++;
                if (!volumes.contains("" + fxItem.volume)) {
                    volumes.add("" + fxItem.volume);
                }
                voiceTime += (fxItem.endTime - fxItem.startTime);
            }
        }
        if ((musicCount + voiceCount) == 0) {
            //没有音乐和声音剪辑
            com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
        } else {
            // Items exist and all of them are at 50, so the setting matches the default.
            if (volumes.size() == 1 && volumes.contains("50")) {
                com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_50");
                hasDifference = false;
            } else {
                // Only one kind of track has items, and they share one non-50 volume. There is a
                // difference only if the items cover less than the video, with 10 ms slack: for a
                // 60000 ms video, items covering 30000 ms give true and items covering 59995 ms
                // give false.
                if (((musicCount == 0 && voiceCount != 0)
                        || (musicCount != 0 && voiceCount == 0)) && volumes.size() == 1) {
                    if ((musicTime + voiceTime + 10) < totalSorceTime) {
                        hasDifference = true;
                    }
                    com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
                } else {
                    // Both kinds of track are present, or there are several distinct volumes,
                    // which always counts as a difference.
                    hasDifference = true;
                    com.umeng.analytics.MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
                }
            }
        }
        return hasDifference;
    }

    //对列表排序
    public void sortByStartTime(ArrayList<FxVolumeItem> list) {
        Collections.sort(list, new ListSortComparator(1));
    }

    //从最后的音乐着手,看是否要设置渐变
    public boolean isLastMusicFadeActive() {
        boolean isActive = false;

        // With the timeline hidden, no fade is ever reported.
        if (!FxConfig.showTimeline) {
            return false;
        }

        if (musicFxList != null && musicFxList.size() > 0) {
            // The last item in sorted order is the only one checked for a fade.
            FxVolumeItem lastItem = musicFxList.get(musicFxList.size() - 1);
            float videoDuration = player.getTotalOutputTime();
            int totalSorceTime = (int) (videoDuration * 1000);

            if (lastItem.hasGradualChange()) {
                // The fade is active when the last item ends no more than 500 ms before the video
                // ends: with a 60000 ms video, an end at 59600 gives a delta of 100 (active) and
                // an end at 59000 gives -500 (inactive).
                int delta = lastItem.endTime - totalSorceTime + 500;
                if (delta >= 0) { //默认至少0.5s的缓冲
                    isActive = true;
                }
            }
        }
        return isActive;
    }

    //填充多音量数据
    public void fillMuxInfo(AudioVideoMuxInfo muxInfo) {
        boolean hasDifference = hasVolumeDifference();
        if (isLastMusicFadeActive()) {
            muxInfo.EnableGradualVolume = 1;        //是否渐变
        } else {
            muxInfo.EnableGradualVolume = 0;        //是否渐变
        }
        // The 2000 ms fade length is written even when the fade is off.
        muxInfo.GraduleVolumeDuration = 2000;        //渐变时长
        if (!hasDifference) {
            muxInfo.HaveMultiVolumeAdjust = 0;        //是否有多个音量调节,默认0统一音量调节,1分段音量调节
        } else {
            muxInfo.HaveMultiVolumeAdjust = 1;

            // These counts are full list sizes, while the loops below append at most ten entries
            // per list.
            muxInfo.BMVolumeMultiAdjustNum = getMusicFxCount();//分段音乐音量调节
            muxInfo.BVVolumeMultiAdjustNum = getVoiceFxCount();//分段声音剪辑音量调节

            //分段音乐音量调节
            if (musicFxList != null) {
                int len = musicFxList.size();
                //最多取前10条
                for (int i = 0; i < len && i < 10; i++) {
                    FxVolumeItem volumeItem = musicFxList.get(i);
                    muxInfo.BGMusicMultiVolume.add("" + volumeItem.volume);
                    // The original-audio volume for each segment is the complement of the item
                    // volume, as in getVideoVolume.
                    muxInfo.OrignAudioMultiVolumeToBM.add("" + (100 - volumeItem.volume));

                    muxInfo.BMTrimMultiStartTime.add("" + volumeItem.startTime);
                    muxInfo.BMTrimMultiEndTime.add("" + volumeItem.endTime);
                }
            }
            //分段声音剪辑音量调节
            if (voiceFxList != null) {
                int len = voiceFxList.size();
                //最多取前10条
                for (int i = 0; i < len && i < 10; i++) {
                    FxVolumeItem volumeItem = voiceFxList.get(i);
                    muxInfo.BGVoiceMultiVolume.add("" + volumeItem.volume);
                    muxInfo.OrignAudioMultiVolumeToBV.add("" + (100 - volumeItem.volume));

                    muxInfo.BVTrimMultiStartTime.add("" + volumeItem.startTime);
                    muxInfo.BVTrimMultiEndTime.add("" + volumeItem.endTime);
                }
            }
        }
    }

    //listType: 1 音乐, 2 声音剪辑
    public boolean applyLastMusicFade(final MediaPlayer player, final SoundEntity soundEntity, int listType, final int fadeMode) {
        boolean isNeedFade = false;
        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:" + player + " soundEntity:" + soundEntity);
        // With a null player or sound entity, nothing happens and false is returned.
        if (player != null && soundEntity != null) {
            ArrayList<FxVolumeItem> list = null;
            if (listType == 1) {
                list = musicFxList;
            } else if (listType == 2) {
                list = voiceFxList;
            }
            if (list != null) {
                int len = list.size();
                if (len > 0) {
                    FxVolumeItem lastItem = list.get(len - 1);
                    // The entity must be exactly the last item: same start and end, same path
                    // ignoring case, and a volume equal to 100 minus musicset_video.
                    if (soundEntity.gVideoStartTime == lastItem.startTime
                            && lastItem.endTime == soundEntity.gVideoEndTime
                            && lastItem.path.equalsIgnoreCase(soundEntity.path)
                            && lastItem.volume == 100 - soundEntity.musicset_video) {
                        if (isLastMusicFadeActive()) {
                            if (lastItem != null && lastItem.hasGradualChange()) {
                                // Mode 1 starts from silence and rises. Mode 2 starts at full item
                                // volume (musicset_video 20 gives 0.8) and falls. Any other mode
                                // sets no starting volume and runs as rising.
                                switch (fadeMode) {
                                    case 1:
                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume1:" + 0);
                                        player.setVolume(0, 0);
                                        break;
                                    case 2:
                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume2:" + (100 - soundEntity.musicset_video) / 100f);
                                        player.setVolume((100 - soundEntity.musicset_video) / 100f, (100 - soundEntity.musicset_video) / 100f);
                                        break;
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isUp = true;//音量变化的方向,默认升高
                                        int curTime = 0;
                                        float vol = 0;
                                        switch (fadeMode) {
                                            case 1:
                                                isUp = true;
                                                break;
                                            case 2:
                                                isUp = false;
                                                break;
                                        }
                                        // The video length is read once when the thread starts and
                                        // is used as the fade-out limit.
                                        int videoTotalTime = (int) (FxVolumeManager.this.player.getTotalOutputTime() * 1000);
                                        int renderTime = 0;
                                        // The loop ends if the manager's player is cleared through
                                        // setPlayer(null), when the render time leaves the clip,
                                        // or on any exception.
                                        while (FxVolumeManager.this.player != null && player != null) {
                                            renderTime = (int) (FxVolumeManager.this.player.getRenderTime() * 1000);
                                            if (soundEntity.gVideoStartTime <= renderTime && renderTime <= soundEntity.gVideoEndTime) {
                                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume release");
                                                try {
                                                    float rate = 0;
                                                    if (isUp) {
                                                        curTime = renderTime - soundEntity.gVideoStartTime;
                                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume-1 curTime:" + curTime);
                                                        // Rising phase: the rate is elapsed clip time over
                                                        // startGradualChangeTime, e.g. 500 of 2000 gives
                                                        // 0.25. Once past that, the rate is held at 1 and
                                                        // the phase switches to falling.
                                                        if (curTime > lastItem.startGradualChangeTime) {
                                                            rate = 1;
                                                            isUp = false;
                                                        } else {
                                                            rate = curTime * 1.0f / lastItem.startGradualChangeTime;
                                                        }
                                                    } else {
                                                        // Falling phase: the remaining time is measured to
                                                        // whichever comes first, the clip end or the video
                                                        // end. Volume is left alone, polling every 100 ms,
                                                        // until less than endGradualChangeTime remains.
                                                        curTime = Math.min(soundEntity.gVideoEndTime - renderTime, videoTotalTime - renderTime);
                                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume-2 curTime:" + curTime
                                                                + "soundEndTime:" + soundEntity.gVideoEndTime
                                                                + " renderTime:" + renderTime + " videoTotalTime:" + videoTotalTime);
                                                        if (curTime >= lastItem.endGradualChangeTime) {
                                                            Thread.sleep(100);//加入间隔,休眠100ms
                                                            continue;
                                                        }
                                                        // For example, 1000 ms left with an
                                                        // endGradualChangeTime of 2000 gives a rate of 0.5.
                                                        rate = curTime * 1.0f / lastItem.endGradualChangeTime;
                                                    }
                                                    // Scales the item volume from 0..100 to the 0..1
                                                    // range MediaPlayer.setVolume takes: item volume 80
                                                    // at rate 0.5 gives 0.4.
                                                    vol = lastItem.volume * rate / 100;
                                                    LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:" + player + " volume3:" + vol + " rate:" + rate + " isUp:" + isUp);
                                                    player.setVolume(vol, vol);

                                                    Thread.sleep(100);//加入间隔,休眠100ms
                                                } catch (IllegalStateException e) {
                                                    LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume IllegalStateException ");
                                                    e.printStackTrace();
                                                    break;
                                                } catch (Exception e) {
                                                    LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume Exception ");
                                                    e.printStackTrace();
                                                    break;
                                                }
                                            } else {
                                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume return rendTime:" + renderTime);
                                                break;
                                            }
                                        }
                                    }
                                }).start();
                                // True means a fade thread was started for this entity.
                                isNeedFade = true;//已经识别过了
                            }
                        }
                    }
                }
            }
        }
        return isNeedFade;
    }
}
