/*
 * Plays one audio file between a start and an end position in milliseconds, given as Intent
 * extras, optionally looping. The first start command with an intent creates and prepares the
 * MediaPlayer and seeks to the start. Later commands reuse that player and only restart it when it
 * is not playing. A daemon Timer runs PlaybackTimerTask every 250 ms to seek back or pause near
 * the end time, natural completion stops the service, and onDestroy cancels the timer and releases
 * the player.
 */
package com.obsavel.videoeditor.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
	MediaPlayer mediaPlayer;
	/**
	 * Playback window in milliseconds, read from the "starttime" and "endtime" extras.
	 */
	private int startTime;
	private int endTime;

	/** 检查播放进度的时间间隔 毫秒 */
	private final int interval = 250;

	private boolean loop = false;

	private Timer timer = null;
	private PlaybackTimerTask progressTask = null;

	/**
	 * A binder with no methods: binding gives clients a connection but no control over playback.
	 */
	class AudioBinder extends Binder {

	}

	private final IBinder binder = new AudioBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	/**
	 * 音乐播放停止后的动作
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		// 单曲播结束
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Returned as the start mode: 0 equals START_STICKY_COMPATIBILITY and 1, set once playback
		// is running, equals START_STICKY.
		int resultCode = 0;

		Bundle bundle = null;
		if (intent != null) {
			// Extras are read only while no player exists, so later commands with another path or
			// window are ignored until the service is destroyed.
			if (mediaPlayer == null) {
				bundle = intent.getExtras();
				if (bundle == null) {
					LogUtil.error("VIDEOEDIT", "AudioService onStartCommand Bundle is NULL");
					return resultCode;
				}
				String path = bundle.getString("path");
				startTime = bundle.getInt("starttime");
				endTime = bundle.getInt("endtime");
				loop = bundle.getBoolean("isLoop");
				mediaPlayer = new MediaPlayer();
				if (mediaPlayer == null) {
					return resultCode;
				}
				try {
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.setOnCompletionListener(this);
					// Seeks to the start time; playback is started below together with the
					// position check.
					mediaPlayer.seekTo(startTime);
				} catch (Exception e) {
					e.printStackTrace();
					return resultCode;
				}
				if (timer == null) {
					// true makes the Timer thread a daemon, so it does not keep the process alive.
					timer = new Timer(true);
				}
			}
			// An already playing player is left alone; otherwise the old progress task is
			// cancelled before a new one is scheduled, so only one task polls the player.
			if (mediaPlayer.isPlaying()) {
				// 如果当前在播音乐
				resultCode = 1;
			} else {
				mediaPlayer.setLooping(loop);
				if (timer != null) {
					timer.purge();
				} else {
					timer = new Timer(true);
				}
				if (progressTask != null) {
					try {
						progressTask.cancel();
						progressTask = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressTask = new PlaybackTimerTask();
				// First run is immediate, then every interval milliseconds.
				timer.schedule(progressTask, 0, interval);
				mediaPlayer.start();
				resultCode = 1;
			}
		} else {
			LogUtil.info("VIDEOEDIT", "AudioService onStartCommand intent is NULL");
		}
		return resultCode;
	}

	/**
	 * 定时检查播放位置，到达结束时间时回到开始时间或暂停
	 */
	private class PlaybackTimerTask extends TimerTask {
		@Override
		public void run() {
			LogUtil.info("AUDIOSERVICE", "AudioService continue");
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					LogUtil.info("AUDIOSERVICE", "AudioService getDuration");
					int startPostion = mediaPlayer.getCurrentPosition();
					LogUtil.info("AudioService", "time:" + startPostion + "  duration:" + mediaPlayer.getDuration());
					// Example: with endTime 10000 and interval 250, the check fires once the
					// position reaches 9750, so looping or pausing happens up to one interval
					// before the exact end.
					if (startPostion + interval >= (endTime)) {
						LogUtil.info("AUDIOSERVICE", "reach end_time" + endTime + "seekto start_time" + startTime + " isLoop:" + loop);
						if (loop) {
							mediaPlayer.seekTo(startTime);
						} else {
							mediaPlayer.pause();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.info("AUDIOSERVICE", "AudioService onDestroy entry");
		// Timer cleanup happens only when a player exists.
		if (mediaPlayer != null) {
			if (timer != null) {
				timer.purge();
				timer.cancel();
				timer = null;
				if (progressTask != null) {
					progressTask.cancel();
				}
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
