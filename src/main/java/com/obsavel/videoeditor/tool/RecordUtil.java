/*
 * Records microphone audio to a file, one recording at a time, through static state shared by both
 * methods: the recorder, the output file and the isRecording flag. startRecording returns a status
 * code and leaves the recorder running on success, and stopRecording stops it, returns the file
 * path and resets all three fields. A new recording can start only after stopRecording has cleared
 * the flag.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.path.FileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音工具类
 * 做录音
 */
public class RecordUtil {
    /**
     * Resolved once when the class loads, not on each recording.
     */
    private static final String saveDir = FileManager.getVoiceDir();// 存放录音文件的文件夹
    /**
     * Stays set after a failed start, so the next attempt reuses the same file name; only
     * stopRecording clears it.
     */
    public static File outputFile;
    static MediaRecorder recorder;// 录音器
    static boolean isRecording = false;

    /**
     * 开始录音
     *
     * @param context
     * @return 1正在录音，0 SD卡不可用，2开启录音报错，3 开始录音报错，4 开始录音成功
     */
    public static int startRecording(Context context) {
        if (isRecording) {
            return 1;
        }
        String state = Environment.getExternalStorageState();// 判断SD卡是否插入
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // SD卡不可用
            ToastUtil.show(context.getResources().getString(R.string.unvailable_sd),
                    -1, 1);
            return 0;
        }
        if (null == outputFile) {
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A new file is named from the current time only when no file is pending.
            outputFile = new File(saveDir, new SimpleDateFormat(
                    "yyyyMMdd_hhmmss").format(new Date(System.currentTimeMillis()))
                    + ".aac");
            Log.i("RecordUtil", "savePath:" + outputFile.getAbsolutePath());
        }

        // 开始录音
        recorder = new MediaRecorder();
        // 设置音频录取来源
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置音频输出格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // 设置音频编码比特率
        recorder.setAudioEncodingBitRate(128000);
        // 设置音频采样率
        recorder.setAudioSamplingRate(44100);
        // 设置AAC编码
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 指定录音文件保存的路径
        recorder.setOutputFile(outputFile.getAbsolutePath());
        // The setters above follow the order MediaRecorder requires, with source, then output
        // format, then encoder and output file, and prepare must succeed before start.
        try {
            recorder.prepare();
        } catch (Exception e) {
            isRecording = false;
            return 2;
        }
        try {
            recorder.start();
        } catch (Exception e) {
            isRecording = false;
            return 3;
        }
        // The flag becomes true only after start succeeds, so either failure code leaves the state
        // as not recording.
        isRecording = true;
        return 4;
    }

    /**
     * 停止录音
     *
     * @param context
     * @return 录音文件路径，未在录音时为null
     */
    public static String stopRecording(Context context) {
        // Returns null only when not recording; if the output file is missing, the path stays
        // empty and an empty string is returned.
        if (!isRecording) {
            return null;
        }

        String path = "";
        try {
            if (null != outputFile && outputFile.exists()) {
                recorder.stop();
                path = outputFile.getAbsolutePath();
                recorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
        }
        // All shared state is cleared even after a stop failure, so the next startRecording
        // creates a fresh recorder and file.
        recorder = null;
        outputFile = null;
        isRecording = false;
        return path;
    }
}
