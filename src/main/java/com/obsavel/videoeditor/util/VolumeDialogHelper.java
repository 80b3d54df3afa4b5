/*
 * Shows a full-screen overlay, added straight to the WindowManager, where the user previews one
 * music material and picks a start–end range of at least one second. The same overlay sets a
 * music/video volume split and a loop flag, and on confirm passes the result to the caller as a
 * SoundEntity in an Intent. Call order matters: show() starts the shared AudioPlayerManager on the
 * material first, then builds the overlay. initViews then reads the player's duration to set the
 * range, and all UI listeners write into the shared startTime/endTime/volume fields. The player
 * calls back into onProgress, which keeps preview playback inside the chosen range, and the OK
 * handler reads the same fields in saveMusic.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 音乐设置对话框辅助类，负责管理音乐设置对话框
 * 功能：1. 显示对话框 2. 处理UI交互 3. 管理音频播放 4. 保存设置
 */
public class VolumeDialogHelper implements AudioPlayerManager.AudioPlayerListener {
    
    // 常量定义
    private static final int DEFAULT_END_TIME = 1000; // 最小时长（毫秒）
    /**
     * Upper bound of the volume seek bar; the music share is the progress and the video share is
     * MAX_VOLUME minus it, so the two labels always add up to 100.
     */
    private static final int MAX_VOLUME = 100; // 最大音量
    private static final int DEFAULT_VOLUME = 50; // 默认音量
    
    // 上下文和基础组件
    private Context context;
    /**
     * One instance reused on every showDialog call; its fields are overwritten each time before
     * addView.
     */
    private LayoutParams layoutParams = new LayoutParams();
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    private View dialogView;
    /**
     * Shared player instance; its duration is the reference for converting between range-bar
     * fractions and milliseconds.
     */
    private AudioPlayerManager player; // 音频播放器管理器
    private MusicStore musicStore; // 音乐存储管理
    
    // 数据相关
    private Material material; // 当前音乐素材
    private SelectionCallback callback; // 选择回调
    
    // UI组件
    private TextView nameText; // 音乐名称文本
    private TextView endTimeText; // 结束时间文本
    private TextView startTimeText; // 开始时间文本
    private TextView voice1Text; // 音量百分比文本1
    private TextView voice2Text; // 音量百分比文本2
    private Button playButton; // 播放/暂停按钮
    private Button okButton; // 确定按钮
    private Button cancelButton; // 取消按钮
    private Button durationButton; // 时长选择按钮
    private TextView playTimeText; // 播放时间文本
    private TextView touchTipText; // 触摸提示文本
    private ImageView loopImage; // 循环播放图标
    private MusicRangeSeekBar rangeSeekBar; // 时间范围选择条
    private SeekBar voiceSeekBar; // 音量选择条
    
    // 状态变量
    private int musicVolumePercent = DEFAULT_VOLUME; // 音乐音量百分比
    private int videoVolumePercent = DEFAULT_VOLUME; // 视频音量百分比
    private boolean loopEnabled = true; // 循环播放开关
    private boolean dialogOpen = false; // 对话框打开状态
    /**
     * Start and end of the chosen range in milliseconds; the range-bar handler keeps end minus
     * start at least DEFAULT_END_TIME when it can.
     */
    private int endTime; // 结束时间（毫秒）
    private int startTime; // 开始时间（毫秒）
    /**
     * Captured when a range drag starts (type 0) and read when it ends, to decide whether to
     * resume playback.
     */
    private boolean wasPlaying; // 拖动前是否正在播放
    private float musicVolumeRatio; // 音乐音量比例
    /**
     * Holds the video share as a 0–1 fraction, which is what onStopTrackingTouch passes to
     * player.setVolume.
     */
    private float volumeRatio; // 音量比例
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param material 音乐素材
     * @param callback 选择回调
     */
    public VolumeDialogHelper(Context context, Material material, SelectionCallback callback) {
        this.context = context;
        this.material = material;
        this.callback = callback;
        // Passing this registers the helper as the listener, so onProgress below receives the
        // player's position updates.
        this.player = AudioPlayerManager.getInstance(this); // 初始化音频播放器
        musicStore = new MusicStore(context);
    }
    
    /**
     * 显示音乐设置对话框
     */
    public void show() {
        // Set before showDialog runs its checks, so it stays true even if the overlay fails to
        // open.
        dialogOpen = true;
        // 预览素材
        String materialPath = material.getMusicPath();
        LogUtil.info("MusicDialogHelper", "本地路径--->" + materialPath);
        // Started before showDialog because initViews reads player.getDuration() to set the
        // initial end time for this material.
        player.play(materialPath, false); // 初始化播放器
        
        showDialog();
    }
    
    /**
     * 初始化并显示对话框
     */
    private void showDialog() {
        // 检查上下文和播放器是否有效
        if (context == null || player == null || ((Activity)context).isFinishing() || VideoEditorApplication.isActivityDestroyed((Activity)context)) {
            ToastUtil.show("Open Error!", 0);
            return;
        }
        
        // 初始化布局
        if (layoutInflater == null) {  
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            dialogView = layoutInflater.inflate(R.layout.dialog_music_setting, null);  
        }
        
        // 初始化窗口管理器
        if (windowManager == null) {  
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);   
        }
        
        // 设置窗口参数
        layoutParams.type = LayoutParams.TYPE_APPLICATION;  
        layoutParams.format = PixelFormat.TRANSLUCENT;  
        // FLAG_NOT_FOCUSABLE keeps key focus with the window behind; the overlay still receives
        // touches because it fills the screen.
        layoutParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_NOT_FOCUSABLE;  
        layoutParams.gravity = Gravity.CENTER;  
        layoutParams.x = 0;  
        layoutParams.y = 0;  
        layoutParams.width = LayoutParams.MATCH_PARENT;  
        layoutParams.height = LayoutParams.MATCH_PARENT;
        
        // 添加对话框到窗口
        if (dialogView.getParent() == null) {
            try {
                windowManager.addView(dialogView, layoutParams); // 添加对话框
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show("Open Error!", 0);
                // On failure initViews is skipped, leaving no listeners bound.
                return;
            }
        }
        
        initViews(dialogView); // 初始化视图
    }
    
    /**
     * 初始化视图组件
     * 
     * @param view 对话框视图
     */
    private void initViews(View view) {
        // 初始化UI组件
        nameText = (TextView)view.findViewById(R.id.tv_musicsetting_name);
        playTimeText = (TextView)view.findViewById(R.id.tv_music_playtime);
        startTimeText = (TextView)view.findViewById(R.id.tx_music_starttime);
        endTimeText = (TextView)view.findViewById(R.id.tx_music_endtime);
        touchTipText = (TextView)view.findViewById(R.id.tv_touch_tip);
        voice1Text = (TextView)view.findViewById(R.id.tx_voice_musicset1);
        voice2Text = (TextView)view.findViewById(R.id.tx_voice_musicset2);
        playButton = (Button)view.findViewById(R.id.bt_musicsetting_item_play);
        loopImage = (ImageView)view.findViewById(R.id.bt_musicopen_loop);
        okButton = (Button)view.findViewById(R.id.bt_dialog_ok);
        cancelButton = (Button)view.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
        rangeSeekBar = (MusicRangeSeekBar)view.findViewById(R.id.music_rangeseekbar);
        voiceSeekBar = (SeekBar)view.findViewById(R.id.voice_seekbar);
        
        // 设置按钮点击监听器
        ButtonClickListener listener = new ButtonClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        loopImage.setOnClickListener(listener);
        
        // 初始化播放状态
        playButton.setSelected(true);
        
        // 设置素材信息
        if (material != null) {
            nameText.setText(material.getMaterial_name());
            playTimeText.setText("--/--");
            // Provisional value; the range-bar reset below assigns endTime from the duration
            // again.
            endTime = player.getDuration(); // 初始化结束时间
            musicVolumePercent = DEFAULT_VOLUME; // 初始化音量
        }
        
        // 设置循环播放图标
        if (loopEnabled) {
            loopImage.setBackgroundResource(R.drawable.music_setting_loop_open);
        } else {
            loopImage.setBackgroundResource(R.drawable.music_setting_loop_close);
        }
        
        // 设置范围选择条监听器
        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            @Override
            public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int index, Number minValue, Number maxValue, int type) {
                // index -1 means no thumb is involved and the event is ignored; index 0 is the
                // start thumb, any other index the end thumb. type 0 is the start of a drag.
                if (index != -1) {
                    // 处理拖动开始
                    if (type == 0) {
                        wasPlaying = player.isPlaying(); // 记录拖动前是否播放   
                        player.pause(); // 暂停播放
                        // Progress is a 0–1 fraction of the range, so it goes back to the range
                        // start while the range is being changed.
                        rangeSeekBar.setProgress(0);
                    } 
                    // 处理拖动中及拖动结束
                    else {
                        int duration = player.getDuration(); // 获取音频时长
                        // 更新开始时间
                        startTime = (int)(duration * (minValue.floatValue() / 100f));
                        // 更新结束时间
                        endTime = (int)(duration * (maxValue.floatValue() / 100f));
                        float lastPos = maxValue.floatValue();
                        
                        // 检查最小时长限制
                        if (endTime - startTime < DEFAULT_END_TIME) {
                            // 处理最小时长限制
                            if (index == 0) {
                                // 调整结束时间
                                endTime += DEFAULT_END_TIME;
                                if (endTime > duration) {
                                    endTime = duration;
                                    // 调整开始时间
                                    startTime = duration - DEFAULT_END_TIME;
                                    rangeSeekBar.setNormalizedMinValue((float)startTime / (float)duration);
                                }
                                rangeSeekBar.setNormalizedMaxValue((float)endTime / (float)duration);
                            } else {
                                // 调整开始时间
                                startTime -= DEFAULT_END_TIME;
                                if (startTime < 0) {
                                    startTime = 0;
                                    // 调整结束时间
                                    endTime = DEFAULT_END_TIME;
                                    rangeSeekBar.setNormalizedMaxValue((float)endTime / (float)duration);
                                }
                                rangeSeekBar.setNormalizedMinValue((float)startTime / (float)duration);
                            }
                        }
                        
                        // 更新UI显示
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                        touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));
                        
                        // 应用时间范围设置
                        if ((type == 3 || type == 1) && callback != null) {
                            player.seekTo(startTime); // 设置播放位置
                            if (wasPlaying) {
                                touchTipText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                                player.start(); // 恢复播放
                            }
                        }
                    }
                }
            }
        });
        
        // 初始化范围选择条
        rangeSeekBar.setNormalizedMinValue(0d);
        rangeSeekBar.setNormalizedMaxValue(1d);
        startTime = 0;
        endTime = player.getDuration();
        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
        
        // 初始化音量显示
        voice1Text.setText(String.valueOf(musicVolumePercent) + "%");
        voice2Text.setText(String.valueOf(100 - musicVolumePercent) + "%");
        voiceSeekBar.setMax(MAX_VOLUME);
        voiceSeekBar.setProgress(musicVolumePercent);
        
        // 设置音量条监听器
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 处理音量拖动结束
                if (player != null) {
                    // The video share is the rest of 100; a progress of 100 leaves the video at 0,
                    // which is rejected with a toast and reset to a 50/50 split.
                    float videoVolume = MAX_VOLUME - seekBar.getProgress();
                    
                    // 检查最小音量限制
                    if (videoVolume <= 0.0F) {
                        ToastUtil.show(context.getResources().getString(R.string.invalid_volume_setting1), -1, 1);
                        seekBar.setProgress(DEFAULT_VOLUME);
                        voice1Text.setText(String.valueOf(DEFAULT_VOLUME) + "%");
                        voice2Text.setText(String.valueOf(DEFAULT_VOLUME) + "%");
                        videoVolume = DEFAULT_VOLUME;
                    }
                    // Converts the percentage to 0–1, e.g. progress 30 gives video 70 and a volume
                    // of 0.7 on both channels.
                    volumeRatio = videoVolume;
                    volumeRatio /= 100f;
                    player.setVolume(volumeRatio, volumeRatio);
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 更新音量显示
                if (fromUser) {
                    // Labels update only for user drags; programmatic setProgress calls set the
                    // labels themselves.
                    voice1Text.setText(String.valueOf(progress) + "%");
                    voice2Text.setText(String.valueOf(MAX_VOLUME - progress) + "%");
                }
                // Runs for every change, including setProgress(DEFAULT_VOLUME) in the reset above,
                // so the fields always match the bar.
                musicVolumePercent = seekBar.getProgress();
                videoVolumePercent = MAX_VOLUME - seekBar.getProgress();
                volumeRatio = MAX_VOLUME - seekBar.getProgress();
                volumeRatio /= 100F;
                musicVolumeRatio = seekBar.getProgress();
                musicVolumeRatio /= 100F;
            }
        });
        
        // 设置时长选择按钮监听器
        durationButton = (Button) view.findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationPicker();
            }
        });
    }
    
    /**
     * 显示时长选择器
     */
    private void showDurationPicker() {
        if (player != null) {
            // Each clicked view's tag must be an int[] holding {start, end} in milliseconds; only
            // values that differ from the current ones are applied.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean refresh = false;
                    int[] tag = (int[]) v.getTag();
                    
                    // 更新开始时间
                    if (tag[0] != startTime) {
                        startTime = tag[0];
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                        rangeSeekBar.setNormalizedMinValue((float)startTime / (float)player.getDuration());
                        refresh = true;
                    }
                    
                    // 更新结束时间
                    if (tag[1] != endTime) {
                        endTime = tag[1];
                        // Converted back to a 0–1 fraction of the track length, so the bar thumbs
                        // match the typed times.
                        rangeSeekBar.setNormalizedMaxValue((float)endTime / (float)player.getDuration());
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                        refresh = true;
                    }
                    
                    // 如果时间范围有变化，更新播放位置
                    if (refresh) {
                        player.seekTo(startTime);
                        rangeSeekBar.setProgress(0);
                        if (!player.isPlaying()) {
                            touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));
                        }
                    }
                }
            };
            
            // Turns the 0–1 bar progress into an absolute position: progress 0.5 with range
            // 10000–30000 gives 0.5 × 20000 + 10000 = 20000 ms.
            int progress = (int)(rangeSeekBar.getProgress() * (endTime - startTime)) + startTime;
            DialogUtils.showDurationInputDialogFull(context, listener, null, progress, 0, player.getDuration(), startTime, endTime, false, 0);
        }
    }
    
    /**
     * 保存音乐设置
     * 
     * @param material 音乐素材
     * @param justSettings 未使用
     */
    private void saveMusic(Material material, boolean justSettings) {
        // Duration is read before stop so it is taken while the player still holds this track.
        int duration = player.getDuration();
        player.stop();
        
        // 检查是否为支持的音频格式
        if (FileTypeUtil.isAudioFile(material.getMusicPath()) && FileTypeUtil.isSupportedVideo(material.getMusicPath())) {
            // 创建音乐实体
            SoundEntity sound = new SoundEntity();
            sound.gVideoStartTime = 0;
            sound.name = material.getMaterial_name();
            sound.path = material.getMusicPath();
            sound.local_path = material.getMusicPath();
            sound.start_time = startTime;
            
            // 设置结束时间
            if (endTime <= startTime) {
                sound.end_time = duration;
            } else {
                sound.end_time = endTime;
            }
            
            sound.duration = duration;
            sound.isLoop = loopEnabled;
            // The music share (0–100) is what is stored here; the video share is 100 minus it.
            sound.musicset_video = musicVolumePercent;
            
            // 保存到音乐库
            MusicInfo musicInfo = createMusicInfo(sound);
            // The track is recorded in the music store before the caller receives the selection.
            musicStore.addMusic(musicInfo);
            
            // 回调选择结果
            Intent data = new Intent();
            // The caller reads the entity from the "item" extra.
            data.putExtra("item", sound);
            callback.onSelected(data);
        } else {
            ToastUtil.show(context.getResources().getString(R.string.unsupport_audio_format), -1, 1);
        }
    }
    
    /**
     * 创建音乐信息对象
     * 
     * @param sound 音乐实体
     * @return 音乐信息对象
     */
    private MusicInfo createMusicInfo(SoundEntity sound) {
        // Only name, duration, path and last_time come from the sound; the other fields are fixed
        // values. last_time is the current time in epoch milliseconds.
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.name = sound.name;
        musicInfo.artist = "artist";
        musicInfo.time = SystemUtility.getTimeMinSecFormt(sound.duration);
        musicInfo.duration = sound.duration;
        musicInfo.albumArtist = "artist";
        musicInfo.express = "";
        musicInfo.musicName = sound.name;
        musicInfo.musicUser = "artist";
        musicInfo.songId = 0;
        musicInfo.albumId = 0;
        musicInfo.path = sound.path;
        musicInfo.last_time = new Date().getTime();
        musicInfo.type = false;
        musicInfo.isplay = false;
        return musicInfo;
    }
    
    /**
     * 按钮点击监听器
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 处理确定按钮点击
                case R.id.bt_dialog_ok:
                    // Saving stops the player first, then the overlay is removed synchronously.
                    saveMusic(material, false);
                    windowManager.removeViewImmediate(dialogView); // 移除对话框
                    break;
                
                // 处理取消按钮点击
                case R.id.bt_dialog_cancel:
                    // Playback is stopped only if it is running; the overlay is removed only if
                    // both references exist.
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                    }
                    if (windowManager != null && dialogView != null) {
                        windowManager.removeViewImmediate(dialogView);
                    }
                    dialogOpen = false;
                    break;
                
                // 处理播放/暂停按钮点击
                case R.id.bt_musicsetting_item_play:
                    // Playing again always restarts from startTime rather than the paused
                    // position.
                    if (player.isPlaying()) {
                        player.pause();
                        playButton.setSelected(false);
                    } else {
                        player.seekTo(startTime);
                        player.start();
                        playButton.setSelected(true);
                    }
                    break;
                
                // 处理音乐循环播放按钮点击
                case R.id.bt_musicopen_loop:
                    // The flag only affects the icon here; saveMusic copies it into the entity's
                    // isLoop.
                    loopEnabled = !loopEnabled;
                    if (loopEnabled) {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_open);
                    } else {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }
                    break;
            }
        }
    }
    
    /**
     * 选择回调接口
     */
    public interface SelectionCallback {
        /**
         * Receives an Intent whose "item" extra is the SoundEntity built by saveMusic.
         */
        void onSelected(Intent data);
    }
    
    /**
     * 播放位置变化回调
     * 
     * @param mp 音频播放器
     * @param percent 进度值（未使用）
     */
    @Override
    public void onProgress(MediaPlayer mp, float percent) {
        // The tip and bar update only when the position is after the start and no later than the
        // end, e.g. start 10000, end 30000, position 15000 gives a progress of 0.25.
        int position = mp.getCurrentPosition();
        if (position - startTime > 0 && endTime - startTime > 0 && position <= endTime) {
            touchTipText.setText(SystemUtility.getTimeMinSecFormt(position));
            rangeSeekBar.setProgress((float)(position - startTime) / (float)(endTime - startTime));
        }
        
        // Reaching the end, or being stopped, seeks back to startTime, so preview playback stays
        // inside the chosen range.
        if (position >= endTime || !mp.isPlaying()) {
            player.seekTo(startTime);
        }
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}
    
    @Override
    public void onPrepared(MediaPlayer mp) {}
    
    @Override
    public void onCompletion(MediaPlayer mp) {}
}
