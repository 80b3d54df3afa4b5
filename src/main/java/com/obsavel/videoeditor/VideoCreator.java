/*
 * Turns a project's clips, music and voice tracks into one output video by filling parameter
 * objects for the native VideoMuxer calls. The calls split audio from the video clips, mix that
 * clip audio, mix the music and voice tracks, and finally mux audio with video. All state is
 * static, so callers pass the project and UI handler through init, pick a mode with setOutputMode,
 * and then call exportVideo. exportVideo runs the steps in order and leaves the result path in
 * outputFilePath. A polling thread reports progress to the UI handler from the native frame
 * counter until exportVideo marks the mux finished. A separate group of methods records each
 * clip's start and end frames and derives clip lengths from a fixed 40 ms frame time.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.BgMusic;
import com.obsavel.videoeditor.entity.BgVoice;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.entity.FxDataSet;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.path.FxVolumeManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MathUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.melvetor.danmaku.player.DemuxedAVInfo;
import org.melvetor.danmaku.player.MergeAudioInfo;
import org.melvetor.danmaku.player.VideoMuxer;

public class VideoCreator {
    /**
     * Project being exported. Every computing method reads it, so init must run before any of
     * them.
     */
    private static FxDataSet projectData = null;
    /**
     * Paths of intermediate and output files made during one export. exportVideo creates a new
     * list and the split and merge steps append to it, so those steps need exportVideo to have run
     * first.
     */
    private static ArrayList<String> outputPaths = null;

    /**
     * Result of the split step. muxAudioVideo later reads its clip count to decide whether mixed
     * clip audio exists.
     */
    private static DemuxedAVInfo demuxInfo = null;
    /**
     * Parameter sets for the native merges. Each is rebuilt by its merge method, and muxAudioVideo
     * reads it back for paths and volume levels.
     */
    private static MergeAudioInfo originalMergeInfo = null;
    private static MergeAudioInfo bgMusicMergeInfo = null;
    private static MergeAudioInfo bgVoiceMergeInfo = null;
    private static MergeAudioInfo blankMergeInfo = null;
    /**
     * Parameter set for the final native mux, rebuilt each time muxAudioVideo runs.
     */
    private static AudioVideoMuxInfo muxInfo = null;

    /**
     * Path of the finished file, written by muxAudioVideo just before the native mux is called.
     */
    public static String outputFilePath = null;
    

    /**
     * True when the output is the first source clip trimmed and remuxed, not the rendered
     * combination. Only setOutputMode changes it.
     */
    public static boolean singleClipMode = false;
    /**
     * Largest width times height among video clips. hasNoVideoClips recomputes it with 8 as the
     * floor.
     */
    public static int maxVideoArea = 8;

    /**
     * Per-clip length in milliseconds, filled by recordEndFrame at clipIndex. At most 100 clips
     * fit in this array and its two siblings.
     */
    static public int[] clipDurations = new int[100];
    
    static public int clipIndex = 0;
    
    /**
     * Frame position that recordStartFrame and recordEndFrame copy into the frame arrays; the
     * methods here only read it.
     */
    static public int frameCounter = 0;
    
    /**
     * Share of the timeline covered by video clips, stored by computeConquerRatio.
     */
    static public float conquerRatio = 0;
    
    static public int[] clipStartFrames = new int[100];
    
    static public int[] clipEndFrames = new int[100];

    /**
     * Current output mode. The default 3 counts as combined output in setOutputMode.
     */
    static int outputMode = 3;
    static Handler uiHandler;
    /**
     * Stop flag for the polling thread. exportVideo sets it to 0 before the thread starts and to 1
     * after the mux.
     */
    static int muxFinished = 0;
    /**
     * Milliseconds since the last progress-0 message, measured by progressHandler.
     */
    static long elapsedTime = 0;
    
    /**
     * Debug handler that gets percentages from updateProgress as message codes and builds a timing
     * and storage report. Created with the no-argument Handler constructor, it uses the looper of
     * the thread that first initializes this class.
     */
    static Handler progressHandler = new Handler() {
        long startTime = 0;

        @Override
        public void handleMessage(Message msg) {
            // Progress 0 marks a new export, so the timer restarts and later messages measure from
            // that point.
            if (msg.what == 0) {
                startTime = TimeUtil.currentTimeMillis();
            }
            elapsedTime = TimeUtil.currentTimeMillis() - startTime;
            String romType = "\nRomType:Internal Storage";
            int romTypeIndex = 1;
            // With secondary storage both labels are appended and free space is read for index 2;
            // otherwise it is read for index 1.
            if (VideoEditorApplication.hasSecondaryStorage) {
                romType += "\nRomType:External Storage";
                romTypeIndex = 2;
            }
            long romFreeSize = Tools.getSdCardFreeSize(romTypeIndex);
            // Expected time is 10 ms per percent, and 10 for progress 0. Example: at 50% after
            // 2000 ms with renderFactor 1, the expected time is 500, so the rate is 4.0. A
            // renderFactor of 0 is replaced by 1 so the division stays defined.
            float expectedDuration = 10f * (msg.what != 0 ? msg.what
                    : 1);
            float runRate = MathUtil.round(
                    (elapsedTime / ((VideoPlayerView.renderFactor == 0 ? 1
                            : VideoPlayerView.renderFactor) * expectedDuration)), 2, 0);
            // Free size is formatted in units of 1L << 30 bytes, and the pass time adds the
            // player's preprocess time to the elapsed seconds.
            String logmsg = "progress:"
                    + msg.what
                    + "/100\npassTime:"
                    + MathUtil.round((elapsedTime / 1000f), 2, 0)
                    + " + "
                    + MathUtil.round(VideoPlayerView.preprocessTime, 2, 0)
                    + " = "
                    + MathUtil.round(((elapsedTime / 1000f) + VideoPlayerView.preprocessTime),
                            2, 0)
                    + "\nrate:1" + "-" + runRate
                    + "\nRamAvaiMem:"
                    + DeviceUtil.getAvailableRam(VideoEditorApplication.getInstance()) + romType
                    + "\nRomFreeSize:" + FileUtil.formatSize(romFreeSize, 1L << 30);
            // The report is shown only when FxConfig allows preview for the app; otherwise the
            // handler has no visible effect.
            if (FxConfig.isPreviewAllowed(VideoEditorApplication.getInstance())) {
                ToastUtil.show(logmsg);
            }
        }
    };

    /**
     * 重置clipIndex和frameCounter，并清零记录数组（每隔一项）
     */
    public static void resetState() {
        clipIndex = 0;
        frameCounter = 0;
        for (int i = 0; i < 100; i += 2) {
            clipDurations[i] = 0;
            clipStartFrames[i] = 0;
            clipEndFrames[i] = 0;
        }
    }

    /**
     * 记录当前clip的起始帧
     */
    public static void recordStartFrame() {
        // Call at a clip's first frame, before recordEndFrame for the same clipIndex. The end call
        // subtracts this value and then moves on to the next slot.
        clipStartFrames[clipIndex] = frameCounter;

    }

    /**
     * 记录当前clip的结束帧，并计算其时长（每帧0.04秒）
     */
    public static void recordEndFrame() {
        clipEndFrames[clipIndex] = frameCounter;
        // Frames are counted inclusively at 40 ms each. Start 10 and end 34 give 25 frames, so 25
        // * 1000 * 0.04 = 1000 ms.
        clipDurations[clipIndex] = (int) ((clipEndFrames[clipIndex]
                - clipStartFrames[clipIndex] + 1) * 1000f * 0.04f);
        LogUtil.debug("JNIMsg",
                "vidCLipsRealTime[" + clipIndex + "] = "
                        + clipDurations[clipIndex]);
        // Advancing here makes the next recordStartFrame write the following slot. The index must
        // stay below 100, the array length.
        clipIndex++;
    }

    /**
     * Copies the bundled raw audio resource to dst in 32 KB chunks. mergeOriginalAudio uses it to
     * create the blank audio file when that file is missing. FileOutputStream truncates any
     * existing file at dst.
     */
    private static void copyTestAudio(Context context, String dst)
            throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(dst));
        BufferedInputStream bis = new BufferedInputStream(context.getResources()
                .openRawResource(R.raw.test_audio));
        byte[] cache = new byte[32 * 1024];
        int count;
        // read returns -1 at end of stream, which ends the loop.
        while ((count = bis.read(cache)) > 0) {

            bos.write(cache, 0, count);
        }
        bos.flush();
        bos.close();
    }

    /**
     * Must run before any other method, because each one reads projectData and progress reporting
     * needs uiHandler.
     */
    public static void init(FxDataSet projectData, Handler uiHandler) {
        assignFields(projectData, uiHandler);
    }

    /**
     * 判断是否没有视频片段，同时记录最大的视频面积
     * 
     * @return 无视频
     */
    public static boolean hasNoVideoClips() {
        boolean result = true;
        // The floor is reset to 8 on each call, so a larger area from an earlier project does not
        // carry over.
        VideoCreator.maxVideoArea = 8;

        int totalVidClipNum = projectData.getClipList().size();
        int mediacnt = 0;
        for (int i = 0; i < totalVidClipNum; i++) {
            ClipInfo clip = projectData.getClipList().get(i);
            if (clip.type == MediaType.Video) {
                mediacnt++;
                // Example: a 1920x1080 clip gives 2073600, which replaces the floor of 8.
                int videoAreatmp = clip.width * clip.height;
                if (videoAreatmp > VideoCreator.maxVideoArea)
                    VideoCreator.maxVideoArea = videoAreatmp;
            }
        }

        // Any single video clip makes the result false; images and other types are ignored.
        if (mediacnt > 0)
            result = false;

        return result;
    }

    /**
     * Sums the used length of the video clips and divides by the project duration. An untrimmed 4
     * s clip plus a clip trimmed from 2 s to 5 s in a 10 s project gives (4 + 3) / 10 = 0.7. A
     * total duration of 0 gives a float Infinity or NaN rather than an exception.
     */
    public static float computeConquerRatio() {
        float totalConquerTime = 0f;
        float totalMediaTime = VideoCreator.projectData.getTotalDuration();
        int mediaFiletotalNum = VideoCreator.projectData.getClipList().size();

        for (int i = 0; i < mediaFiletotalNum; i++) {
            ClipInfo clip = VideoCreator.projectData.getClipList().get(i);
            if (clip.type == MediaType.Video) {
                // Both trim bounds at 0 mean the clip is untrimmed, so its full duration counts.
                if (clip.trimStartTime == 0.f && clip.trimEndTime == 0.f)
                    totalConquerTime += clip.duration;
                else
                    totalConquerTime += (clip.trimEndTime - clip.trimStartTime);
            }
        }
        VideoCreator.conquerRatio = totalConquerTime / totalMediaTime;
        LogUtil.debug("JNIMsg", " VideoConquerRatio = " + VideoCreator.conquerRatio);
        return VideoCreator.conquerRatio;
    }

    /**
     * Counts the native audio steps the export is expected to run; exportVideo passes the count to
     * the native side. Example: three clips with video and a merge needed give 3. One music track
     * placed from 0 s to 5 s in a 10 s project adds 1, giving 4. Two voice tracks add 1 more,
     * giving 5.
     */
    public static int computeAudioProcessFactor() {
        int audioProcessNum = 1;
        int TotoalVideoNum = 0;
        int TotoalClipnum = projectData.getClipList().size();
        for (int i = 0; i < TotoalClipnum; i++) {
            ClipInfo clip = projectData.getClipList().get(i);
            if (clip.type == MediaType.Video) {
                TotoalVideoNum++;
            }
        }
        // Clip audio is counted only for combined output with a merge needed. The split alone
        // counts 2, and a project of more than one clip of any type raises it to 3.
        if (TotoalVideoNum > 0) {
            if (!singleClipMode) {
                if (isAudioMergeNeeded()) {
                    audioProcessNum = 2;
                    if (TotoalClipnum > 1) {
                        audioProcessNum = 3;
                    }
                }
            }
        }

        // compute BgMusic Factor
        int TotoalMergeAudioTime = (int) (projectData.getTotalDuration() * 1000);
        LogUtil.debug("JNIMsg", "totoalMergeAudioTime = " + TotoalMergeAudioTime + "ms");

        int audioNum = projectData.getSoundList().size();
        LogUtil.debug("JNIMsg", "bgMusicNum = " + audioNum);
        // Several music tracks always add a step. A single track adds one only when it does not
        // span the timeline, either starting after 0 or ending before the total duration.
        if (audioNum > 1) {
            audioProcessNum++;
        }
        if (audioNum == 1) {
            BgMusic bgMusic = projectData.getSoundList().get(0);
            float startTimeTmp = bgMusic.gVideoStartTime;
            float endTimeTmp = bgMusic.gVideoEndTime;

            LogUtil.debug("JNIMsg", "bgMusic.gVideoStartTime = " + startTimeTmp
                    + " second");
            LogUtil.debug("JNIMsg",
                    "bgMusic.gVideoEndTime = " + endTimeTmp + " second");
            LogUtil.debug("JNIMsg", "totoal media duration = "
                    + projectData.getTotalDuration() + " second");

            if (startTimeTmp > 0f) {
                audioProcessNum++;

            } else if (endTimeTmp < projectData.getTotalDuration())
                audioProcessNum++;


        }

        // compute Voice Factor

        int voiceNum = projectData.getVoiceList().size();

        if (voiceNum > 0) {

            // A single voice in a single-clip project adds no step when it lasts at least the
            // timeline length in milliseconds. Every other non-empty voice list adds one step.
            if (voiceNum == 1 && TotoalClipnum == 1) {
                BgVoice voice = projectData.getVoiceList().get(0);
                // 不需要混音
                int voiceDur = (int) (voice.voiceDuration * 1000);

                LogUtil.debug("JNIMsg", "voiceDur = " + voiceDur + "ms");

                if (voiceDur >= TotoalMergeAudioTime) {

                } else
                    audioProcessNum++;

            } else
                audioProcessNum++;


        }


        return audioProcessNum;
    }

    /**
     * Stores the value as given. Only 3 and 4 produce the combined video; any other value switches
     * to single-clip output.
     */
    public static void setOutputMode(int targetFPS) {
        outputMode = targetFPS;
        // 模式3和4输出合成后的视频，其他模式为单个视频输出
        if (3 == outputMode
                || 4 == outputMode)
            singleClipMode = false;
        else
            singleClipMode = true;
    }

    public static int getOutputMode() {
        return outputMode;
    }


    /**
     * Runs the whole export on the calling thread. It counts audio steps, starts the progress
     * poller, splits and mixes clip audio when needed, muxes, and then reports 100%.
     * outputFrameCnt sizes the progress for combined output; single-clip mode recomputes it from
     * the first clip's frame rate.
     */
    public static void exportVideo(Context context, String creatorMp4VideoPath,
            String videoClipPath, int outputFrameCnt) {
        // Must be computed and handed to the native side before any native audio work starts.
        int audioProcessCnt = computeAudioProcessFactor();
        LogUtil.debug("JNIMsg", "audioProcessFactor = " + audioProcessCnt);

        // 设置进度条步数
        VideoMuxer.nativeSetAudioProcessFactor(audioProcessCnt);

        // A fresh list for each export; the split and merge methods append temporary paths to it.
        outputPaths = new ArrayList<String>();

        // Cleared before the poller starts, so a 1 left over from an earlier export does not end
        // the new loop at once.
        muxFinished = 0;
        // Sends progress 0 first, which also restarts the debug timer in progressHandler.
        updateProgress(0, 1);
        // 启动视频合成进度的消息处理
        if (singleClipMode) {
            ClipInfo clip = projectData.getClipList().get(0);
            // A trimmed clip uses frame rate times the trimmed span: 30 fps and a trim from 2 s to
            // 7 s give 150 frames. An untrimmed clip uses the project duration instead.
            if (clip.trimEndTime > clip.trimStartTime) {
                startMuxProgressThread((int) (Tools.getVideoFPS(clip.path) * (clip.trimEndTime - clip.trimStartTime)));
                float fpsTmp = Tools.getVideoFPS(clip.path);
                LogUtil.debug("JNIMsg", "output_frameCnt adjusted to " + ((int) ((clip.trimEndTime - clip.trimStartTime) * fpsTmp)) + "frames");
            } else {

                startMuxProgressThread((int) (Tools.getVideoFPS(clip.path) * projectData
                        .getTotalDuration()));
                LogUtil.debug("JNIMsg", "output_frameCnt adjusted to " + ((int) (Tools.getVideoFPS(clip.path) * projectData
                        .getTotalDuration())) + "frames");
            }
        } else {
            startMuxProgressThread(outputFrameCnt);
        }

        // Clip audio is split and mixed only for combined output with a merge needed.
        // muxAudioVideo repeats these tests to decide whether originalMergeInfo holds a usable
        // path, so the project must not change in between.
        if (!singleClipMode) {
            if (isAudioMergeNeeded()) {
                demuxClips(creatorMp4VideoPath, videoClipPath);
                // 有带声音的视频片段
                if (demuxInfo.mediaClipTotalNum > 0) {
                    mergeOriginalAudio(context, creatorMp4VideoPath,
                            videoClipPath);
                }
            }

        }
        // Also runs the music, voice and blank-audio merges before the native mux.
        muxAudioVideo(context, creatorMp4VideoPath, videoClipPath,
                outputFrameCnt);

        // 进度达到100%消息处理
        updateProgress(100, 1);
        // 结束进度线程
        muxFinished = 1;
    }

    /**
     * Returns false when the only music track mutes clip audio (videoVolume 0), starts at 0 and
     * ends at least 0.05 s past the total duration. If the music test fails, the same test runs on
     * the only voice track. In a 10 s project, a muted music track ending at 10.05 s returns
     * false, while one ending at 10.04 s falls through to the voice test.
     */
    public static boolean isAudioMergeNeeded() {
        int audioNum = projectData.getSoundList().size();
        LogUtil.debug("JNIMsg", "bgMusicNum = " + audioNum);
        if (audioNum == 1) {
            BgMusic bgMusic = projectData.getSoundList().get(0);
            float startTimeTmp = bgMusic.gVideoStartTime;
            float endTimeTmp = bgMusic.gVideoEndTime;
            if (bgMusic.videoVolume == 0
                    && startTimeTmp == 0f
                    && endTimeTmp >= projectData.getTotalDuration() + 0.05) {
                return false;
            }
        }

        int voiceNum = projectData.getVoiceList().size();
        LogUtil.debug("JNIMsg", "bgVoiceNum = " + voiceNum);
        if (voiceNum == 1) {
            BgVoice bgVoice = projectData.getVoiceList().get(0);
            float startTimeTmp = bgVoice.gVideoStartTime;
            float endTimeTmp = bgVoice.gVideoEndTime;

            if (bgVoice.videoVolume == 0
                    && startTimeTmp == 0f
                    && endTimeTmp >= projectData.getTotalDuration() + 0.05) {
                return false;
            }
        }

        // With no tracks at all, or with tracks that fail both tests, clip audio is split and
        // mixed.
        return true;
    }

    /**
     * Fills a DemuxedAVInfo with one entry per video clip, as parallel string lists in timeline
     * order, and hands it to the native split. Non-video clips are skipped, so list positions
     * count video clips only.
     */
    public static void demuxClips(String creatorMp4VideoPath,
            String videoClipPath) {
        demuxInfo = new DemuxedAVInfo();
        demuxInfo.inputMediaClipPath = new ArrayList<String>();
        demuxInfo.outputAudioClipPath = new ArrayList<String>();
        demuxInfo.outputTrimMediaClipPath = new ArrayList<String>();

        demuxInfo.mediaClipTotalNum = 0;
        int totalVidClipNum = projectData.getClipList().size();

        // The blank audio path and the temporary directory come from FileManager, which every
        // merge step also uses.
        demuxInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
        demuxInfo.tmpFileDir = FileManager.getTmpDir();
        demuxInfo.mediaClipNeedTrim = new ArrayList<String>();
        demuxInfo.startTime = new ArrayList<String>();
        demuxInfo.endTime = new ArrayList<String>();
        demuxInfo.vidCLipsRealTime = new ArrayList<String>();

        for (int i = 0; i < totalVidClipNum; i++) {
            ClipInfo clip = projectData.getClipList().get(i);
            if (clip.type == MediaType.Video) {
                String inputPath = clip.path;
                demuxInfo.mediaClipTotalNum++;
                demuxInfo.inputMediaClipPath.add(inputPath);
                // An untrimmed clip sends "0" for the trim flag and both bounds, plus its full
                // duration. A trimmed clip sends its bounds in milliseconds: 1.5 s to 4.25 s gives
                // "1500", "4250" and a real time of "2750".
                if (clip.trimStartTime == 0 && clip.trimEndTime == 0) {
                    demuxInfo.mediaClipNeedTrim.add("0");
                    demuxInfo.startTime.add("0");
                    demuxInfo.endTime.add("0");
                    int videoDurtmp = (int) (clip.duration * 1000.0);
                    demuxInfo.vidCLipsRealTime.add("" + videoDurtmp);
                    LogUtil.debug("JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i
                            + "] = " + videoDurtmp + " ms");
                } else {
                    demuxInfo.mediaClipNeedTrim.add("1");
                    demuxInfo.startTime.add("" + (int) (clip.trimStartTime * 1000.0));
                    demuxInfo.endTime.add("" + (int) (clip.trimEndTime * 1000.0));
                    int videoDurtmp = (int) ((clip.trimEndTime - clip.trimStartTime) * 1000.0);
                    demuxInfo.vidCLipsRealTime.add("" + videoDurtmp);
                    LogUtil.debug("JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i
                            + "] = " + videoDurtmp + " ms");
                }
            }
        }

        // With no video clip the native split is skipped and the output lists stay empty;
        // exportVideo checks mediaClipTotalNum before mixing.
        if (demuxInfo.mediaClipTotalNum == 0) {
        } else {
            // 每个视频片段输出一个音频文件和一个裁剪后的音频文件
            for (int i = 1; i <= demuxInfo.mediaClipTotalNum; i++) {
                // Output names are numbered from 1, so the first video clip gets 1.aac and
                // 1_trim.aac in the temporary directory.
                String outputAudiotmp = FileManager.getTmpDir() + i + ".aac";
                demuxInfo.outputAudioClipPath.add(outputAudiotmp);
                outputPaths.add(outputAudiotmp);
                String outputTrimtmp = FileManager.getTmpDir() + i
                        + "_trim.aac";
                demuxInfo.outputTrimMediaClipPath.add(outputTrimtmp);
                outputPaths.add(outputTrimtmp);

            }

            // Total timeline length in milliseconds, truncated: 12.5 s becomes 12500.
            demuxInfo.totoalMergeAudioTime = (int) (projectData.getTotalDuration() * 1000);
            LogUtil.debug("JNIMsg", "dataDemux totoalMergeAudioTime ="
                    + demuxInfo.totoalMergeAudioTime + "ms");
            LogUtil.debug("JNIMsg", "nativeAVSplit start");
            VideoMuxer.nativeAVSplit(demuxInfo);
            LogUtil.debug("JNIMsg", "nativeAVSplit end");
        }

    }

    /**
     * Mixes the split audio of every video clip into one track, placed at each clip's global start
     * and end on the timeline, with the blank audio file also passed to the native merge.
     * demuxClips must have run for this export, because its output paths are the inputs.
     */
    public static void mergeOriginalAudio(Context context,
            String creatorMp4VideoPath, String videoClipPath) {
        // 混音功能，软件实现
        originalMergeInfo = new MergeAudioInfo();
        originalMergeInfo.inputMediaClipPath = new ArrayList<String>();
        originalMergeInfo.mergedAudioClipPath = FileManager
                .getTmpDir() + "originmerged.aac";
        originalMergeInfo.oneMinueBlankAudioPath = FileManager
                .getBlankAacPath();

        // adjust the input parameters
        int soundedAudioClipTotalNum = demuxInfo.outputAudioClipPath.size();
        for (int i = 0; i < soundedAudioClipTotalNum; i++) {
            originalMergeInfo.inputMediaClipPath
                    .add(demuxInfo.outputAudioClipPath.get(i));
        }
        // 如果1min文件不存在，则执行拷贝
        File oneMinueFile = new File(originalMergeInfo.oneMinueBlankAudioPath);
        // When absent, the blank file is created from the raw resource. A copy failure is only
        // printed, and the merge still runs.
        if (!oneMinueFile.exists()) {
            try {
                copyTestAudio(context, originalMergeInfo.oneMinueBlankAudioPath);
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        originalMergeInfo.tmpFileDir = FileManager.getTmpDir();
        originalMergeInfo.soundedAudioClipTotalNum = soundedAudioClipTotalNum;
        originalMergeInfo.startTime = new ArrayList<String>();
        originalMergeInfo.endTime = new ArrayList<String>();
        originalMergeInfo.audioClipDuration = new ArrayList<String>();

        int totalVidClipNum = projectData.getClipList().size();
        for (int i = 0; i < totalVidClipNum; i++) {
            ClipInfo clip = projectData.getClipList().get(i);
            String inputPath = clip.path;
            // Timeline bounds come from each video clip's gVideoClipStartTime and
            // gVideoClipEndTime: 3 s to 7.5 s gives "3000", "7500" and a duration of "4500".
            if (clip.type == MediaType.Video) {

                demuxInfo.inputMediaClipPath.add(inputPath);
                originalMergeInfo.startTime.add(""
                        + (int) (clip.gVideoClipStartTime * 1000.0));
                originalMergeInfo.endTime.add(""
                        + (int) (clip.gVideoClipEndTime * 1000.0));
                int audioDuration = (int) ((clip.gVideoClipEndTime - clip.gVideoClipStartTime) * 1000.0);
                originalMergeInfo.audioClipDuration.add("" + audioDuration);

            }
        }

        originalMergeInfo.audioTrimOrNot = new ArrayList<String>();
        originalMergeInfo.trimStartTime = new ArrayList<String>();
        originalMergeInfo.trimEndTime = new ArrayList<String>();
        originalMergeInfo.InputMediaClipVol = new ArrayList<String>();

        // Each split track is passed with no trim and a fixed volume value of 50.
        for (int i = 0; i < soundedAudioClipTotalNum; i++) {
            originalMergeInfo.audioTrimOrNot.add("0");
            originalMergeInfo.trimStartTime.add("0");
            originalMergeInfo.trimEndTime.add("0");
            originalMergeInfo.InputMediaClipVol.add("50");

        }

        originalMergeInfo.totoalMergeAudioTime = (int) (projectData.getTotalDuration() * 1000);
        LogUtil.debug("JNIMsg",
                "totoalMergeAudioTime =" + originalMergeInfo.totoalMergeAudioTime
                        + "ms");
        int totoalClipnum = projectData.getClipList().size();
        LogUtil.debug("JNIMsg", "totoalClipnum =" + totoalClipnum);
        // With one video clip and no other clips, its split track becomes the merged path without
        // a native call and is not listed in outputPaths.
        if (soundedAudioClipTotalNum == 1 && totoalClipnum == 1) {
            // 不需要混音
            originalMergeInfo.mergedAudioClipPath = demuxInfo.outputAudioClipPath
                    .get(0);
        } else {
            // Registered before the call, so the path is listed even if the merge fails.
            outputPaths.add(originalMergeInfo.mergedAudioClipPath);
            LogUtil.debug("JNIMsg", "nativeAudioMerge start");
            VideoMuxer.nativeAudioMerge(originalMergeInfo);
            LogUtil.debug("JNIMsg", "nativeAudioMerge end");
        }
    }

    /**
     * Builds a silent track of the project length from the blank audio file, used when combined
     * output has no other audio. The total in milliseconds is compared with 60000: a shorter total
     * trims the file, an equal one uses the file as it is, and a longer one passes the whole file
     * as one clip.
     */
    public static void mergeBlankAudio(String creatorMp4VideoPath,
            String videoClipPath) {
        // 混音功能，软件实现
        blankMergeInfo = new MergeAudioInfo();
        blankMergeInfo.inputMediaClipPath = new ArrayList<String>();
        blankMergeInfo.mergedAudioClipPath = FileManager
                .getTmpDir() + "blankaudiomerged.aac";
        blankMergeInfo.oneMinueBlankAudioPath = FileManager
                .getBlankAacPath();
        LogUtil.debug("JNIMsg", "oneMinueBlankAudioPath = " + FileManager.getBlankAacPath());

        blankMergeInfo.inputMediaClipPath.add(blankMergeInfo.oneMinueBlankAudioPath);
        blankMergeInfo.tmpFileDir = FileManager.getTmpDir();
        blankMergeInfo.soundedAudioClipTotalNum = 1;
        blankMergeInfo.startTime = new ArrayList<String>();
        blankMergeInfo.endTime = new ArrayList<String>();
        blankMergeInfo.audioClipDuration = new ArrayList<String>();

        // 设置开始时间和结束时间
        blankMergeInfo.startTime.add("0");
        // Placed from 0 to the full project length in milliseconds in every case.
        blankMergeInfo.endTime.add("" + (int) (projectData.getTotalDuration() * 1000));

        blankMergeInfo.audioTrimOrNot = new ArrayList<String>();
        blankMergeInfo.trimStartTime = new ArrayList<String>();
        blankMergeInfo.trimEndTime = new ArrayList<String>();
        blankMergeInfo.InputMediaClipVol = new ArrayList<String>();

        blankMergeInfo.InputMediaClipVol.add("50");

        blankMergeInfo.totoalMergeAudioTime = (int) (projectData.getTotalDuration() * 1000);

        // 如果所需要合成的音频时间小于1min
        if (blankMergeInfo.totoalMergeAudioTime < 60 * 1000) {
            blankMergeInfo.audioTrimOrNot.add("1");
            blankMergeInfo.trimStartTime.add("0");
            blankMergeInfo.trimEndTime.add(""
                + blankMergeInfo.totoalMergeAudioTime);
            blankMergeInfo.audioClipDuration
                    .add("" + blankMergeInfo.totoalMergeAudioTime);
            LogUtil.debug("JNIMsg", "startBlankAudioMerge start");
            boolean nativeOK = VideoMuxer.nativeAudioMerge(blankMergeInfo);
            LogUtil.debug("JNIMsg", "startBlankAudioMerge end");
            // On failure the native side supplies a fallback path, which replaces the planned one
            // before it is registered.
            if (nativeOK != true) {
                blankMergeInfo.mergedAudioClipPath = VideoMuxer
                        .nativeSetAudioMergePath();
                LogUtil.debug("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to "
 + blankMergeInfo.mergedAudioClipPath);
  
            }  
            outputPaths.add(blankMergeInfo.mergedAudioClipPath);
        } else if (blankMergeInfo.totoalMergeAudioTime == 60 * 1000) {
            //无混音，直接用1min文件

            blankMergeInfo.mergedAudioClipPath = blankMergeInfo.inputMediaClipPath
                    .get(0);
        } else {
            //大于1min,不裁剪，整个1min文件作为片段参与混音

            blankMergeInfo.audioTrimOrNot.add("0");
            // Over one minute, the whole 60000 ms file is passed untrimmed as the only clip, with
            // the end time still set to the full project length.
            blankMergeInfo.trimStartTime.add("0");
            blankMergeInfo.trimEndTime.add("0");
            blankMergeInfo.audioClipDuration.add("" + 60 * 1000);
            LogUtil.debug("JNIMsg", "startBlankAudioMerge start");
            boolean nativeOK = VideoMuxer.nativeAudioMerge(blankMergeInfo);
            LogUtil.debug("JNIMsg", "startBlankAudioMerge end");
            if (nativeOK != true) {
                blankMergeInfo.mergedAudioClipPath = VideoMuxer
                        .nativeSetAudioMergePath();
                LogUtil.debug("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to "
 + blankMergeInfo.mergedAudioClipPath);
  
            }  
            outputPaths.add(blankMergeInfo.mergedAudioClipPath);
        }

    }

    /**
     * Mixes all voice tracks into one file, each placed on the timeline by gVideoStartTime and
     * gVideoEndTime. The voice list must not be empty, because the first voice is read
     * unconditionally; muxAudioVideo calls this only when voices exist.
     */
    public static void mergeBgVoice(String creatorMp4VideoPath,
            String videoClipPath) {
        // 混音功能，软件实现
        bgVoiceMergeInfo = new MergeAudioInfo();
        bgVoiceMergeInfo.inputMediaClipPath = new ArrayList<String>();
        bgVoiceMergeInfo.mergedAudioClipPath = FileManager
                .getTmpDir() + "BgVoicemerged.aac";
        bgVoiceMergeInfo.oneMinueBlankAudioPath = FileManager
                .getBlankAacPath();

        // adjust the input parameters
        int soundedAudioClipTotalNum = projectData.getVoiceList().size();
        for (int i = 0; i < soundedAudioClipTotalNum; i++) {
            bgVoiceMergeInfo.inputMediaClipPath.add(projectData.getVoiceList().get(i).srcPath);
        }

        bgVoiceMergeInfo.tmpFileDir = FileManager.getTmpDir();
        bgVoiceMergeInfo.soundedAudioClipTotalNum = soundedAudioClipTotalNum;

        BgVoice tmpVoice = projectData.getVoiceList().get(0);

        // Truncated to milliseconds for the bypass test further down.
        int bgVoiceDuration = (int)(tmpVoice.voiceDuration * 1000);

        bgVoiceMergeInfo.totoalMergeAudioTime = (int) (projectData.getTotalDuration() * 1000);

        bgVoiceMergeInfo.startTime = new ArrayList<String>();
        bgVoiceMergeInfo.endTime = new ArrayList<String>();
        bgVoiceMergeInfo.audioClipDuration = new ArrayList<String>();

        bgVoiceMergeInfo.audioTrimOrNot = new ArrayList<String>();
        bgVoiceMergeInfo.trimStartTime = new ArrayList<String>();
        bgVoiceMergeInfo.trimEndTime = new ArrayList<String>();
        bgVoiceMergeInfo.InputMediaClipVol = new ArrayList<String>();



        for (int i = 0; i < soundedAudioClipTotalNum; i++) {
            BgVoice tmpVoice1 = projectData.getVoiceList().get(i);
            LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice srcPath ="
                    + tmpVoice1.srcPath);
            LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1)
                    + " th voice origin audio Volume =" + tmpVoice1.videoVolume);

            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th voice Volume ="
                    + tmpVoice1.voiceVolume);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime ="
                    + tmpVoice1.gVideoStartTime);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime ="
                    + tmpVoice1.gVideoEndTime);
            LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voiceDuration ="
                    + tmpVoice1.voiceDuration);

            // Overwritten on every pass, so the last voice's levels remain and muxAudioVideo uses
            // them later. A stored value of 80 becomes 0.8.
            bgVoiceMergeInfo.volume = tmpVoice1.voiceVolume * 1f / 100.0;
            bgVoiceMergeInfo.originAudioVolume = tmpVoice1.videoVolume * 1f / 100.0;

            float BgVoiceDur = tmpVoice1.gVideoEndTime
                    - tmpVoice1.gVideoStartTime;

            bgVoiceMergeInfo.startTime.add("" + (int) (tmpVoice1.gVideoStartTime * 1000));
            bgVoiceMergeInfo.endTime.add("" + (int) (tmpVoice1.gVideoEndTime * 1000));
            // The per-input level is the user's voiceVolume when FxVolumeManager reports differing
            // volumes, otherwise 50.
            if (FxVolumeManager.getInstance().hasVolumeDifference()) {
                bgVoiceMergeInfo.InputMediaClipVol.add("" + tmpVoice1.voiceVolume);//自定义音量调节使用用户设置的值
            } else {
                bgVoiceMergeInfo.InputMediaClipVol.add("50");
            }
            // 配音片段不需要被裁剪
            tmpVoice1.trimStartTime = 0f;
            tmpVoice1.trimEndTime = 0f;
            if (tmpVoice1.trimStartTime == 0 && tmpVoice1.trimEndTime == 0) {

                // If the placement span is at least as long as the recording, the voice is used
                // whole. Otherwise it is cut to the span: an 8 s voice placed from 2 s to 6 s gets
                // trim "1", a range of 0 to 4000 and a duration of "8000".
                if (BgVoiceDur >= tmpVoice1.voiceDuration
                        ) {
                    bgVoiceMergeInfo.audioTrimOrNot.add("0");
                    bgVoiceMergeInfo.trimStartTime.add("0");
                    bgVoiceMergeInfo.trimEndTime.add("0");
                    bgVoiceMergeInfo.audioClipDuration.add(""
                            + (int) (tmpVoice1.voiceDuration * 1000));
                } else {
                    bgVoiceMergeInfo.audioTrimOrNot.add("1");
                    bgVoiceMergeInfo.trimStartTime.add("0");
                    bgVoiceMergeInfo.trimEndTime.add("" + (int) (1000 * BgVoiceDur));
                    LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1)
                            + " th voice trimEndTime is adjusted to "
                            + BgVoiceDur);
                    bgVoiceMergeInfo.audioClipDuration.add(""
                            + (int) (tmpVoice1.voiceDuration * 1000));
                }

            } else {
                // 设置为裁剪时，裁剪时间不应超过gVideoStartTime和gVideoEndTime的差值(所需Duration)
                bgVoiceMergeInfo.audioTrimOrNot.add("1");
                bgVoiceMergeInfo.trimStartTime.add("" + (int) (tmpVoice1.trimStartTime * 1000));
                float BgVoiceDurtmp = tmpVoice1.trimEndTime
                        - tmpVoice1.trimStartTime;

                LogUtil.debug("JNIMsg", "trimDurtmp =" + BgVoiceDurtmp + " musicDurtmp = "
 + BgVoiceDur);

                if (BgVoiceDurtmp > BgVoiceDur) {

                    if (BgVoiceDurtmp <= BgVoiceDur
                            && BgVoiceDurtmp + 0.15f > BgVoiceDur) {
                        LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1)
                                + " th voice trimEndTime is adjusted to "
                                + (tmpVoice1.trimStartTime + BgVoiceDur));
                        bgVoiceMergeInfo.trimEndTime.add(""
                                + (int) (1000 * MathUtil.round(tmpVoice1.trimStartTime
 + BgVoiceDur
                                        , 3, 4)));
                    } else {

                        bgVoiceMergeInfo.trimEndTime.add("" + (int) (tmpVoice1.trimEndTime * 1000));
                    }
                } else {
                    bgVoiceMergeInfo.trimEndTime.add("" + (int) (tmpVoice1.trimEndTime * 1000));
                }
                bgVoiceMergeInfo.audioClipDuration.add(""
                        + (int) (tmpVoice1.voiceDuration * 1000));
            }
        }

        // 若为单一配乐,配乐时长大于所需时长，且设置该配乐文件全程出现，则不混音,直接使用bgVoice源文件
        if (soundedAudioClipTotalNum == 1
                && tmpVoice.trimStartTime == 0
                && (tmpVoice.trimEndTime == 0 || tmpVoice.trimEndTime == tmpVoice.voiceDuration)
                && ((bgVoiceDuration >= bgVoiceMergeInfo.totoalMergeAudioTime))
                &&
                tmpVoice.gVideoStartTime == 0f
                &&
                tmpVoice.gVideoEndTime >= projectData.getTotalDuration()
                ) {
            bgVoiceMergeInfo.mergedAudioClipPath = bgVoiceMergeInfo.inputMediaClipPath
                    .get(0);
        } else {
            LogUtil.debug("JNIMsg", "bg voice -> nativeAudioMerge start");
            // A failed merge swaps in the native fallback path before it is registered in
            // outputPaths.
            boolean nativeOK = VideoMuxer.nativeAudioMerge(bgVoiceMergeInfo);
            LogUtil.debug("JNIMsg", "bg voice -> nativeAudioMerge end");
            if (nativeOK != true) {
                bgVoiceMergeInfo.mergedAudioClipPath = VideoMuxer
                        .nativeSetAudioMergePath();
                LogUtil.debug("JNIMsg", "BgVoiceMerge mergedAudioClipPath Changed to "
 + bgVoiceMergeInfo.mergedAudioClipPath);
            } 
            outputPaths.add(bgVoiceMergeInfo.mergedAudioClipPath);
        }

    }

    /**
     * Mixes all music tracks into one file like mergeBgVoice does, but keeps each track's own trim
     * range. The music list must not be empty; muxAudioVideo calls this only when music exists.
     */
    public static void mergeBgMusic(String creatorMp4VideoPath,
            String videoClipPath) {
        // 混音功能，软件实现
        bgMusicMergeInfo = new MergeAudioInfo();
        bgMusicMergeInfo.inputMediaClipPath = new ArrayList<String>();
        bgMusicMergeInfo.mergedAudioClipPath = FileManager
                .getTmpDir() + "BgMusicmerged.aac";
        bgMusicMergeInfo.oneMinueBlankAudioPath = FileManager
                .getBlankAacPath();

        // adjust the input parameters
        int soundedAudioClipTotalNum = projectData.getSoundList().size();
        for (int i = 0; i < soundedAudioClipTotalNum; i++) {
            bgMusicMergeInfo.inputMediaClipPath.add(projectData.getSoundList().get(i).srcPath);
        }

        bgMusicMergeInfo.tmpFileDir = FileManager.getTmpDir();
        bgMusicMergeInfo.soundedAudioClipTotalNum = soundedAudioClipTotalNum;

        BgMusic tmpMusic = projectData.getSoundList().get(0);

        // Truncated to milliseconds for the bypass test further down.
        int bgMusicDuration = (int)(tmpMusic.musicDuration * 1000);

        bgMusicMergeInfo.totoalMergeAudioTime = (int) (projectData.getTotalDuration() * 1000);

        bgMusicMergeInfo.startTime = new ArrayList<String>();
        bgMusicMergeInfo.endTime = new ArrayList<String>();
        bgMusicMergeInfo.audioClipDuration = new ArrayList<String>();

        bgMusicMergeInfo.audioTrimOrNot = new ArrayList<String>();
        bgMusicMergeInfo.trimStartTime = new ArrayList<String>();
        bgMusicMergeInfo.trimEndTime = new ArrayList<String>();
        bgMusicMergeInfo.InputMediaClipVol = new ArrayList<String>();

        for (int i = 0; i < soundedAudioClipTotalNum; i++) {
            BgMusic tmpMusic1 = projectData.getSoundList().get(i);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music srcPath ="
                    + tmpMusic1.srcPath);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music origin audio Volume =" + tmpMusic1.videoVolume);

            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music Volume ="
                    + tmpMusic1.musicVolume);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimStartTime ="
                    + tmpMusic1.trimStartTime);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime ="
                    + tmpMusic1.trimEndTime);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime ="
                    + tmpMusic1.gVideoStartTime);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime ="
                    + tmpMusic1.gVideoEndTime);
            LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1)
                    + " th music musicDuration =" + tmpMusic1.musicDuration);

            // Overwritten on each pass, so the last track's levels remain for muxAudioVideo.
            bgMusicMergeInfo.volume = tmpMusic1.musicVolume * 1f / 100.0;
            bgMusicMergeInfo.originAudioVolume = tmpMusic1.videoVolume * 1f / 100.0;

            float musicDur = tmpMusic1.gVideoEndTime
                    - tmpMusic1.gVideoStartTime;

            bgMusicMergeInfo.startTime.add("" + (int) (tmpMusic1.gVideoStartTime * 1000));
            bgMusicMergeInfo.endTime.add("" + (int) (tmpMusic1.gVideoEndTime * 1000));
            if (FxVolumeManager.getInstance().hasVolumeDifference()) {
                bgMusicMergeInfo.InputMediaClipVol.add("" + tmpMusic1.musicVolume);//自定义音量调节使用用户设置的值
            } else {
                bgMusicMergeInfo.InputMediaClipVol.add("50");
            }
            // An untrimmed track follows the same rule as voice: a 180 s song placed from 0 s to
            // 30 s is cut to 0 to 30000, with a duration of 180000.
            if (tmpMusic1.trimStartTime == 0 && tmpMusic1.trimEndTime == 0) {

                if (musicDur >= tmpMusic1.musicDuration
                        ) {
                    bgMusicMergeInfo.audioTrimOrNot.add("0");
                    bgMusicMergeInfo.trimStartTime.add("0");
                    bgMusicMergeInfo.trimEndTime.add("0");
                    bgMusicMergeInfo.audioClipDuration.add(""
                            + (int) (tmpMusic1.musicDuration * 1000));
                } else {
                    bgMusicMergeInfo.audioTrimOrNot.add("1");
                    bgMusicMergeInfo.trimStartTime.add("0");
                    bgMusicMergeInfo.trimEndTime.add("" + (int) (1000 * musicDur));
                    LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1)
                            + " th music trimEndTime is adjusted to " + musicDur);
                    bgMusicMergeInfo.audioClipDuration.add(""
                            + (int) (tmpMusic1.musicDuration * 1000));
                }

            } else {
                // 设置为裁剪时，裁剪时间不应超过gVideoStartTime和gVideoEndTime的差值(所需Duration)
                bgMusicMergeInfo.audioTrimOrNot.add("1");
                bgMusicMergeInfo.trimStartTime.add("" + (int) (tmpMusic1.trimStartTime * 1000));
                float musicDurtmp = tmpMusic1.trimEndTime
                        - tmpMusic1.trimStartTime;

                LogUtil.debug("JNIMsg", "trimDurtmp =" + musicDurtmp + " musicDurtmp = "
 + musicDur);

                // 裁剪时长超过所需时长，或比所需时长短不到0.15秒时，把trimEndTime调整为trimStartTime+所需时长
                if (musicDurtmp > musicDur
                        || (musicDurtmp <= musicDur
                            && musicDurtmp + 0.15f > musicDur)) {
                    // Example with a 12 s span: a trim of 10 s to 25 s becomes an end of 22000. A
                    // trim of 10 s to 21.9 s is short by less than 0.15 s, so it also becomes
                    // 22000. A trim of 10 s to 18 s keeps its end of 18000.
                    LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1)
                            + " th music trimEndTime is adjusted to "
                            + (tmpMusic1.trimStartTime + musicDur
 + 0.0005f));
                    // The sum is rounded to three decimals by MathUtil.round before conversion to
                    // milliseconds.
                    bgMusicMergeInfo.trimEndTime.add(""
                            + (int) (1000 * MathUtil.round(tmpMusic1.trimStartTime
 + musicDur
                                    , 3, 4)));
                } else {
                    bgMusicMergeInfo.trimEndTime.add("" + (int) (tmpMusic1.trimEndTime * 1000));
                }
                bgMusicMergeInfo.audioClipDuration.add(""
                        + (int) (tmpMusic1.musicDuration * 1000));
            }
        }

        // 若为单一音乐,音乐时长大于所需时长，且设置该音乐文件全程出现，则不混音,直接使用bgMusic源文件
        if (soundedAudioClipTotalNum == 1
                && tmpMusic.trimStartTime == 0
                && (tmpMusic.trimEndTime == 0 || tmpMusic.trimEndTime == tmpMusic.musicDuration)
                && ((bgMusicDuration >= bgMusicMergeInfo.totoalMergeAudioTime))
                &&
                tmpMusic.gVideoStartTime == 0f
                &&
                tmpMusic.gVideoEndTime >= projectData.getTotalDuration()
                ) {
            // The music source file itself becomes the merged path only when there is one track
            // that is untrimmed or trimmed to its full length, lasts at least the timeline, and
            // spans it from 0. Nothing is then added to outputPaths.
            bgMusicMergeInfo.mergedAudioClipPath = bgMusicMergeInfo.inputMediaClipPath
                    .get(0);
        } else {
            LogUtil.debug("JNIMsg", "bg music -> nativeAudioMerge start");
            boolean nativeOK = VideoMuxer.nativeAudioMerge(bgMusicMergeInfo);
            LogUtil.debug("JNIMsg", "bg music -> nativeAudioMerge end");
            // A failed merge swaps in the native fallback path before it is registered.
            if (nativeOK != true) {
                bgMusicMergeInfo.mergedAudioClipPath = VideoMuxer
                        .nativeSetAudioMergePath();
                LogUtil.debug("JNIMsg", "BgMusicMerge mergedAudioClipPath Changed to "
 + bgMusicMergeInfo.mergedAudioClipPath);
  
            } 
            outputPaths.add(bgMusicMergeInfo.mergedAudioClipPath);
        }

    }

    /**
     * 视频和声音合成
     */
    public static void muxAudioVideo(Context context,
            String creatorMp4VideoPath, String videoClipPath, int frameCnt) {

        // Builds an AudioVideoMuxInfo from the earlier steps and starts the native mux. It relies
        // on exportVideo having run demuxClips and mergeOriginalAudio under the same tests it
        // repeats here, and it runs the music, voice and blank merges itself.
        muxInfo = new AudioVideoMuxInfo();

        muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
        muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
        muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
        muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
        muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
        muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
        muxInfo.BGMusicMultiVolume = new ArrayList<String>();
        muxInfo.BGVoiceMultiVolume = new ArrayList<String>();

        muxInfo.tmpFileDir = FileManager.getTmpDir();

        // Combined mode muxes the rendered file at videoClipPath and lists it in outputPaths.
        // Single-clip mode uses the first clip's source with its trim window in milliseconds, so
        // 1.25 s to 6 s gives 1250 and 6000. The trimmed copy goes to a temporary file with the
        // source's extension.
        if (!singleClipMode) {
            outputPaths.add(videoClipPath);
            // 没有裁剪的视频，直接把原文件当做需要混音的背景视频
            muxInfo.videoClipPath = videoClipPath;
        } else {
            muxInfo.videoClipPath = projectData.getClipList().get(0).path;
            LogUtil.debug("JNIMsg", "data.videoClipPath = " + muxInfo.videoClipPath);

            // 裁剪视频文件后进行视频音频混音
            muxInfo.trimStartTime = (int) (projectData.getClipList().get(0).trimStartTime * 1000);
            LogUtil.debug("NEW_TRIM_EDBUG", "trimStartTime:" + projectData.getClipList().get(0).trimStartTime + ",data.trimStartTime:" + muxInfo.trimStartTime);
            muxInfo.trimEndTime = (int) (projectData.getClipList().get(0).trimEndTime * 1000);
            LogUtil.debug("JNIMsg", "data.trimStartTime = " + muxInfo.trimStartTime + "ms");
            LogUtil.debug("JNIMsg", "data.trimEndTime = " + muxInfo.trimEndTime + "ms");
            muxInfo.trimVideoClipPath = FileManager
                    .getTmpDir() + "trimVideoClip." + FileUtil.getFileExtension(muxInfo.videoClipPath);
            LogUtil.debug("JNIMsg", "data.trimVideoClipPath = " + muxInfo.trimVideoClipPath);

            outputPaths.add(muxInfo.trimVideoClipPath);

        }

        // The output name is the directory prefix followed by a localized file name ending in
        // .mp4.
        muxInfo.outputFilePath = creatorMp4VideoPath + FileManager.getLocalizedFileName(context, ".mp4");
        if (!singleClipMode) {
            if (isAudioMergeNeeded()) {
                // Set only when mergeOriginalAudio ran, matching the tests in exportVideo.
                if (demuxInfo.mediaClipTotalNum > 0) {
                    muxInfo.originalAudioPath = originalMergeInfo.mergedAudioClipPath;
                }
            }

        }


        muxInfo.haveBGMusicOrNot = 0;
        // 配乐合成模块
        if (projectData.getSoundList().size() > 0) {
            muxInfo.haveBGMusicOrNot = 1;
            LogUtil.debug("JNIMsg", "startBgMusicMerge begin");
            mergeBgMusic(creatorMp4VideoPath, videoClipPath);
            muxInfo.bgMusicPath = bgMusicMergeInfo.mergedAudioClipPath;
        }

        int VoiceNum = projectData.getVoiceList().size();
        LogUtil.debug("JNIMsg", "VoiceNum =  " + VoiceNum);

        muxInfo.haveBGVoiceOrNot = 0;
        // Voice 合成模块
        if (VoiceNum > 0) {
            muxInfo.haveBGVoiceOrNot = 1;
            mergeBgVoice(creatorMp4VideoPath, videoClipPath);
            muxInfo.bgVoicePath = bgVoiceMergeInfo.mergedAudioClipPath;
        }
        // Combined output with a merge needed has clip audio only if some video clip was split.
        // Combined output without a merge, and single-clip mode, always count clip audio as
        // present.
        if (!singleClipMode) {
            if (isAudioMergeNeeded()) {

                if (demuxInfo.mediaClipTotalNum > 0) {
                    muxInfo.haveOriginAudioOrNot = 1;
                } else {
                    muxInfo.haveOriginAudioOrNot = 0;
                }
            } else {
                muxInfo.haveOriginAudioOrNot = 1;
            }
        } else {
            // 单个视频模式时有音频
            muxInfo.haveOriginAudioOrNot = 1;
        }
        // 三大音频文件全无，需要添加空音频文件
        if (!singleClipMode) {
            // When combined output has no track at all, the silent track stands in as clip audio,
            // so the mux always gets one audio input.
            if (muxInfo.haveOriginAudioOrNot == 0
                    && muxInfo.haveBGMusicOrNot == 0
                    && muxInfo.haveBGVoiceOrNot == 0) {
                mergeBlankAudio(creatorMp4VideoPath, videoClipPath);
                muxInfo.originalAudioPath = blankMergeInfo.mergedAudioClipPath;
                muxInfo.haveOriginAudioOrNot = 1;
            }
        }

        LogUtil.debug("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
        // 设置全局变量 outputFilePath
        outputFilePath = muxInfo.outputFilePath;

        // 设置音量
        muxInfo.originalAudioVolume = 1.0;
        muxInfo.bgMusicVolume = 1.0;
        muxInfo.bgVoiceVolume = 1.0;
        // Levels stay at 1.0 unless clip audio is paired with music, which uses the music merge's
        // levels. If clip audio is paired with voice but no music, the voice merge's levels apply.
        // Music takes precedence when both exist.
        if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1) {
            muxInfo.originalAudioVolume = bgMusicMergeInfo.originAudioVolume;
            muxInfo.bgMusicVolume = bgMusicMergeInfo.volume;
        } else if (muxInfo.haveOriginAudioOrNot == 1
                && muxInfo.haveBGMusicOrNot == 0
                && muxInfo.haveBGVoiceOrNot == 1) {
            muxInfo.originalAudioVolume = bgVoiceMergeInfo.originAudioVolume;
            muxInfo.bgVoiceVolume = bgVoiceMergeInfo.volume;
        }
        LogUtil.debug("JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot);
        LogUtil.debug("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
        LogUtil.debug("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
        LogUtil.debug("JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume);
        LogUtil.debug("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
        LogUtil.debug("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
        LogUtil.debug("JNIMsg", "nativeAudioVideoMux start");



        // The rotation flag is set only when the renderer produced rotated output and FxConfig
        // does not skip rotation.
        if ((FxRenderer.outputRotated == true) && (FxConfig.skipRotate == false)) {
            muxInfo.outputRotateOrNot = 1;
        } else {
            muxInfo.outputRotateOrNot = 0;
        }

        // 如果使用自定义音量调节，需要针对每一段进行音频调节
        if (FxConfig.customVolumeEnabled) {
            FxVolumeManager fm = FxVolumeManager.getInstance();
            if (fm.getFxCount() > 0) {
                fm.fillMuxInfo(muxInfo);
            }
        }

        muxInfo.tmpFileDir = FileManager.getTmpDir();
        // Same truncated millisecond total that the merge steps used.
        muxInfo.TotoalMergeAudioTime = (int) (projectData.getTotalDuration() * 1000);
        VideoMuxer.nativeAudioVideoMux(muxInfo);
        LogUtil.debug("JNIMsg", "nativeAudioVideoMux end");


    }

    /**
     * Posts progress to uiHandler with code 23 for 100% of type 1 and code 21 for anything else,
     * carrying "state" and "progress" in the bundle. Without a handler nothing is sent, including
     * the debug message.
     */
    public static void updateProgress(int progress, int type) {
        if (uiHandler != null) {
            LogUtil.debug("VideoCreator", "updateProgress progress:" + progress);
            Message m = new Message();
            Bundle b = new Bundle();
            if (progress == 100 && 1 == type) {
                m.what = 23;
            } else {
                m.what = 21;
            }
            b.putInt("state", type);
            b.putInt("progress", progress);
            m.setData(b);
            uiHandler.sendMessage(m);

            if (FxConfig.isPreviewAllowed(VideoEditorApplication.getInstance()) || FxConfig.isPreviewAllowed(VideoEditorApplication.getInstance())) {
                // The percentage travels as the message code, which progressHandler reads as the
                // progress value.
                progressHandler.sendEmptyMessage(progress);
            }
        }
    }


    /**
     * Starts a background thread that reads the native frame counter every 200 ms and reports it
     * as a percentage until muxFinished becomes 1.
     */
    public static void startMuxProgressThread(final int output_frameCnt) {
        LogUtil.debug("VideoCreator", "updateMuxUI progress:begin output_frameCnt:" + output_frameCnt);

        Thread progressUI = new Thread(new Runnable() {

            @Override
            public void run() {
                int mProgress = 0;
                try {
                    // Without a UI handler the thread ends at once.
                    if (uiHandler != null) {
                        while (muxFinished != 1) {
                            mProgress = VideoMuxer.nativeGetTranscodingRunningInfo();
                            LogUtil.debug("JNIMsg", "mProgress = " + mProgress);
                            LogUtil.debug("JNIMsg", "output_frameCnt = " + output_frameCnt);
                            // Only counts strictly between 0 and the total are reported, so 0% and
                            // 100% come from exportVideo and a total of 0 never divides. Example:
                            // 75 of 300 frames reports 25.
                            if (mProgress > 0 && mProgress < output_frameCnt) {
                                updateProgress(mProgress * 100 / output_frameCnt, 1);
                            }

                            Thread.sleep(200);
                        }

                    }
                } catch (Exception e) {
                    // Any exception, including an interruption during sleep, ends the polling.
                    e.printStackTrace();
                }
            }
        });

        progressUI.start();
    }

    /**
     * Stores both references; init only delegates to this method.
     */
    public static void assignFields(FxDataSet projectData, Handler uiHandler) {
        VideoCreator.projectData = projectData;
        VideoCreator.uiHandler = uiHandler;
    }
}
