/*
 * Shows a full-screen overlay, added straight to the WindowManager, where the user trims a music
 * track to a start and end range, toggles looping and splits volume between the video's own sound
 * and the music. It drives a MediaPlayer owned by the caller. show() adds the view, and initView
 * rebinds every listener and resets the range to the whole track. musicStart and musicEnd, in
 * milliseconds, are shared by the range bar, the duration dialog, the play button,
 * updatePlayProgress and outputResult. Results go back through ResultCallback: code 3 with
 * "music_start"/"music_end" extras for range changes, 2 with a SoundEntity "item" on OK, and 0 on
 * cancel. setMusicItem must be called before OK is pressed, because outputResult reads the item's
 * path.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.tool.ToastUtil;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicSettingDialog {
	private WindowManager windowManager;
	/**
	 * Reused on every show, and its fields are overwritten each time in showDialog.
	 */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private LayoutInflater inflater;
	private View dialogView;
	private Context context;
	private MediaPlayer mediaPlayer;
	private TextView nameText;
	private TextView playTimeText;

	private TextView startTimeText;
	private TextView endTimeText;
	private TextView touchTipText;
	private TextView videoVolumeText;
	private TextView musicVolumeText;
	private Button okButton;
	private Button cancelButton;
	private Button playButton;
	private Button durationButton;

	private ImageView loopButton;
	private MusicRangeSeekBar rangeSeekBar;
	private SeekBar volumeSeekBar;
	private MusicInfo musicItem;
	/** 输入声音1 */
	private int videoVolumePercent = 50;
	/** 输入声音2 */
	private int musicVolumePercent = 50;
	/** 背景音乐声音*/
	private float musicVolume;
	/** 视频声音 */
	private float videoVolume;
	/** 音乐开始位置 */
	private int musicStart;
	/** 音乐结束位置 */
	private int musicEnd;
	/** 是否循环 */
	private boolean isLoop = true;
	private boolean isShowing = false;
	private ResultCallback resultCallback;
	private MusicStore mediaDatabase;
	/**
	 * Records whether playback was running when a thumb went down, so releasing it resumes only in
	 * that case.
	 */
	private boolean wasPlaying;

	/**
	 * Only stores references; no view or window work happens until show().
	 */
	public MusicSettingDialog(Context context, MediaPlayer voiceMediaPlayer,
			ResultCallback resultCallback, MusicStore mediaDB) {
		this.context = context;
		this.mediaPlayer = voiceMediaPlayer;
		this.resultCallback = resultCallback;
		this.mediaDatabase = mediaDB;
	}

	public void setMusicItem(MusicInfo mediaItem) {
		this.musicItem = mediaItem;
	}

	/** 使用新的播放器引用 */
	public void setMediaPlayer(MediaPlayer newMediaPlayer) {
		// Replaces the held player with the given one; a null argument is ignored.
		if (newMediaPlayer == null) {
			return;
		}
		this.mediaPlayer = newMediaPlayer;
	}

	public void show() {
		isShowing = true;
		showDialog();
	}

	/**
	 * context is cast to Activity, so it must be one; a finishing or destroyed activity, or a null
	 * player, aborts with a toast. The inflater, view and window manager are created once and
	 * reused, and addView is skipped while the view still has a parent, so a repeated show does
	 * not attach it twice.
	 */
	private void showDialog() {
		if (context == null || mediaPlayer == null || ((Activity) context).isFinishing()
				|| VideoEditorApplication.isActivityDestroyed((Activity) context)) {
			ToastUtil.show("Open Error!", Toast.LENGTH_SHORT);
			return;
		}
		if (inflater == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (dialogView == null) {
			dialogView = inflater.inflate(R.layout.dialog_music_setting, null);
		}
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key events go to the window behind the overlay.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		if (dialogView.getParent() == null) {
			try {
				windowManager.addView(dialogView, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show("Open Error!", Toast.LENGTH_SHORT);
				return;
			}

		}
		initView(dialogView);
	}

	/**
	 * Binds views and listeners on each call, replacing any earlier listeners.
	 */
	private void initView(View contentView) {
		nameText = (TextView) contentView.findViewById(R.id.tv_musicsetting_name);
		playTimeText = (TextView) contentView.findViewById(R.id.tv_music_playtime);
		startTimeText = (TextView) contentView.findViewById(R.id.tx_music_starttime);
		endTimeText = (TextView) contentView.findViewById(R.id.tx_music_endtime);
		touchTipText = (TextView) contentView.findViewById(R.id.tv_touch_tip);
		videoVolumeText = (TextView) contentView.findViewById(R.id.tx_voice_musicset1);
		musicVolumeText = (TextView) contentView.findViewById(R.id.tx_voice_musicset2);
		playButton = (Button) contentView.findViewById(R.id.bt_musicsetting_item_play);
		loopButton = (ImageView) contentView.findViewById(R.id.bt_musicopen_loop);
		okButton = (Button) contentView.findViewById(R.id.bt_dialog_ok);
		cancelButton = (Button) contentView.findViewById(R.id.bt_dialog_cancel);
		cancelButton.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
		rangeSeekBar = (MusicRangeSeekBar) contentView
				.findViewById(R.id.music_rangeseekbar);
		volumeSeekBar = (SeekBar) contentView.findViewById(R.id.voice_seekbar);

		ClickHandler click = new ClickHandler();
		cancelButton.setOnClickListener(click);
		okButton.setOnClickListener(click);
		playButton.setOnClickListener(click);
		loopButton.setOnClickListener(click);

		playButton.setSelected(true);
		if (musicItem != null) {
			nameText.setText(musicItem.name);
			playTimeText.setText(musicItem.time);
			musicEnd = mediaPlayer.getDuration();
			videoVolumePercent = 50;
		}
		if (isLoop) {
			loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
		} else {
			loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
		}
		rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
			@Override
			public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int thumbIndex, Number minValue,
					Number maxValue, int action) {
				// Index -1 means no thumb is being dragged, so the event is ignored.
				if (thumbIndex == -1) {
					// 拖动的滑块index为默认的-1
					return;
				}
				if (action == MotionEvent.ACTION_DOWN) {
					// 手指按下时暂停播放,并移动到最开始
					wasPlaying = mediaPlayer.isPlaying();
					mediaPlayer.pause();
					rangeSeekBar.setProgress(0);
				} else {
					int total = mediaPlayer.getDuration();
					// minValue and maxValue are percentages of the track; for example, a 200000 ms
					// track with min 25 and max 60 gives start 50000 and end 120000.
					musicStart = (int) (total * (minValue.floatValue() / 100));
					musicEnd = (int) (total * (maxValue.floatValue() / 100));
					float endPos = maxValue.floatValue();
					// Keeps the range at least 1000 ms. Dragging the left thumb pushes the end
					// out, for example end 30400 becomes 31400. If that passes the total, both
					// values are pinned to the last second. Dragging the right thumb pulls the
					// start back instead, and clamps it to 0–1000 when it would go negative.
					if (musicEnd - musicStart < 1000) {
						if (thumbIndex == 0) {// 左滑块拖动
							musicEnd = musicEnd + 1000;
							if (musicEnd > total) {
								musicEnd = total;
								musicStart = total - 1000;
								rangeSeekBar.setNormalizedMinValue((float) musicStart
										/ total);
							}
							rangeSeekBar.setNormalizedMaxValue((float) musicEnd
									/ total);
						} else {// 右滑块拖动
							musicStart = musicStart - 1000;
							if (musicStart < 0) {
								musicStart = 0;
								musicEnd = 1000;
								rangeSeekBar.setNormalizedMaxValue((float) musicEnd
										/ total);
							}
							rangeSeekBar.setNormalizedMinValue((float) musicStart
									/ total);
						}
					}

					startTimeText.setText(SystemUtility.getTimeMinSecFormt(musicStart));
					endTimeText.setText(SystemUtility.getTimeMinSecFormt(musicEnd));
					touchTipText.setText(SystemUtility.getTimeMinSecFormt(musicEnd - musicStart));
					// 仅滑块释放和触摸结束时才更新值，点击则不更新
					if ((action == MotionEvent.ACTION_CANCEL ||
							action == MotionEvent.ACTION_UP) &&
							resultCallback != null) {
						Intent intent = new Intent();
						intent.putExtra("music_start", musicStart);
						intent.putExtra("music_end", musicEnd);
						resultCallback.onResult(0, 3, intent);
						// After reporting the range, playback is moved to the new start and
						// resumes only if it was playing before the drag.
						mediaPlayer.seekTo(musicStart);
						if (wasPlaying) {
							touchTipText.setText(SystemUtility.getTimeMinSecFormt(musicStart));
							mediaPlayer.start();
						}
					}
				}
			}
		});
		// Each initView resets the selection to the full track, discarding any earlier trim.
		rangeSeekBar.setNormalizedMinValue(0);
		rangeSeekBar.setNormalizedMaxValue(1);
		musicStart = 0;
		musicEnd = mediaPlayer.getDuration();
		startTimeText.setText(SystemUtility.getTimeMinSecFormt(musicStart));
		endTimeText.setText(SystemUtility.getTimeMinSecFormt(musicEnd));

		// The bar holds the video share, and music always gets the remainder, for example 30 shows
		// 30% and 70%.
		videoVolumeText.setText(videoVolumePercent + "%");
		musicVolumeText.setText((100 - videoVolumePercent) + "%");
		volumeSeekBar.setMax(100);
		volumeSeekBar.setProgress(videoVolumePercent);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

				if (mediaPlayer != null) {
					int offset = 100 - seekBar.getProgress();
					// At 100 the music share would be 0, so the bar is forced back to 50. That
					// setProgress call also fires onProgressChanged with fromUser false, which
					// refreshes the percentage fields.
					if (offset <= 0) {
						ToastUtil.show(
								context.getResources().getString(R.string.invalid_volume_setting1),
								-1,
								1);
						seekBar.setProgress(50);
						videoVolumeText.setText(50 + "%");
						musicVolumeText.setText(50 + "%");
						offset = 50;
					}
					// Applies the music share as a 0–1 gain, for example progress 30 gives 0.7 on
					// both channels.
					musicVolume = (float) offset;
					musicVolume = musicVolume / 100;
					mediaPlayer.setVolume(musicVolume, musicVolume);
				}

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Labels change only for user drags, but the fields are recomputed on every change so
			// programmatic moves stay consistent.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					videoVolumeText.setText(progress + "%");
					musicVolumeText.setText((100 - progress) + "%");
				}
				videoVolumePercent = seekBar.getProgress();
				musicVolumePercent = 100 - seekBar.getProgress();
				musicVolume = (float) (100 - seekBar.getProgress());
				musicVolume = musicVolume / 100;
				videoVolume = (float) (seekBar.getProgress());
				videoVolume = videoVolume / 100;
			}
		});

		// 时长输入事件
		durationButton = (Button) contentView.findViewById(R.id.bt_duration_selection);
		durationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDurationDialog();
			}
		});
	}

	/**
	 * Opens a numeric entry dialog whose listener receives the chosen {start, end} in milliseconds
	 * through the view's tag.
	 */
	private void showDurationDialog() {
		if (mediaPlayer != null) {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					boolean isChanged = false;
					int[] ints = (int[]) v.getTag();
					int duaration = mediaPlayer.getDuration();
					// Each bound is updated only if it differs, and converted to a 0–1 bar
					// position by dividing by the track duration.
					if (ints[0] != musicStart) {
						musicStart = ints[0];
						startTimeText.setText(SystemUtility.getTimeMinSecFormt(musicStart));
						rangeSeekBar.setNormalizedMinValue((float) musicStart / duaration);
						isChanged = true;
					}
					if (ints[1] != musicEnd) {
						musicEnd = ints[1];
						rangeSeekBar.setNormalizedMaxValue((float) musicEnd / duaration);
						endTimeText.setText(SystemUtility.getTimeMinSecFormt(musicEnd));
						isChanged = true;
					}
					if (isChanged) {
						mediaPlayer.seekTo(musicStart);
						rangeSeekBar.setProgress(0);
						if (resultCallback != null) {
							Intent intent = new Intent();
							intent.putExtra("music_start", musicStart);
							intent.putExtra("music_end", musicEnd);
							resultCallback.onResult(0, 3, intent);
						}
						// While paused, the tip shows the selected length rather than a play
						// position.
						if (!mediaPlayer.isPlaying()) {
							touchTipText.setText(SystemUtility.getTimeMinSecFormt(musicEnd - musicStart));
						}
					}
				}
			};
			// Bar progress is a 0–1 fraction of the selected range; for example 0.5 over
			// 10000–30000 gives 20000.
			int curPos = (int) (rangeSeekBar.getProgress() * (musicEnd - musicStart)) + musicStart;
			DialogUtils.showDurationInputDialogFull(context, listener, null,
					curPos, 0, mediaPlayer.getDuration(), musicStart, musicEnd, false, 0);
		}
	}

	/********************************** 按钮点击事件 **********************************/
	public class ClickHandler implements View.OnClickListener {
		/**
		 * OK saves through outputResult and then removes the overlay. Cancel stops playback,
		 * removes the view and reports code 0 with no data, so resultCallback must be set.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_dialog_ok:
					outputResult(musicItem, false);
					windowManager.removeViewImmediate(dialogView);
					break;
				case R.id.bt_dialog_cancel:
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					if (windowManager != null && dialogView != null) {
						windowManager.removeViewImmediate(dialogView);
					}
					isShowing = false;
					resultCallback.onResult(0, 0, null);
					break;
				case R.id.bt_musicopen_loop:
					isLoop = !isLoop;
					if (isLoop) {
						loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
					} else {
						loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
					}
					break;
				case R.id.bt_musicsetting_item_play:
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playButton.setSelected(false);
					} else {
						// Play always restarts from musicStart rather than from where it was
						// paused.
						mediaPlayer.seekTo(musicStart);
						mediaPlayer.start();
						playButton.setSelected(true);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 输出结果
	 */
	private void outputResult(MusicInfo soundItem, boolean complete) {
		if (!FileTypeUtil.isAudioFile(soundItem.path)
				|| !FileTypeUtil.isSupportedVideo(soundItem.path)) {
			mediaPlayer.stop();
			ToastUtil.show(
					context.getResources().getString(R.string.unsupport_audio_format),
					-1, 1);
			return;
		}
		SoundEntity sound = new SoundEntity();
		sound.gVideoStartTime = 0;
		sound.name = soundItem.name;
		sound.path = soundItem.path;
		sound.local_path = soundItem.path;
		sound.start_time = musicStart;
		// An empty or inverted range falls back to the full track length as the end.
		if (musicEnd <= musicStart) {
			sound.end_time = mediaPlayer.getDuration();
		} else {
			sound.end_time = musicEnd;
		}
		sound.duration = mediaPlayer.getDuration();
		sound.isLoop = isLoop;
		// 音量：voice-原声  music-音乐
		sound.musicset_video = videoVolumePercent;

		Intent intent = new Intent();
		intent.putExtra("item", sound);
		soundItem.last_time = System.currentTimeMillis();
		// For items with songId 0, the stored duration and time text come from the player.
		if (soundItem.songId == 0) {
			// 更新为时长
			soundItem.duration = sound.duration;
			soundItem.time = SystemUtility.getTimeMinSecFormt(
					sound.duration);
		}
		mediaDatabase.addMusic(soundItem);

		resultCallback.onResult(0, 2, intent);
	}

	/**
	 * 播放进度更新
	 */
	public void updatePlayProgress(int progress) {
		// Maps an absolute position to a 0–1 fraction of the range; for example start 10000, end
		// 30000 and position 15000 gives 0.25. Positions at or before the start, positions past
		// the end, and an empty range are ignored, which also avoids dividing by zero.
		if (progress - musicStart > 0 && musicEnd - musicStart > 0 && progress <= musicEnd) {
			touchTipText.setText(SystemUtility.getTimeMinSecFormt(progress));
			rangeSeekBar.setProgress((float) (progress - musicStart) / (musicEnd - musicStart));
		}
	}

	/**
	 * 设置完成回调
	 */
	public interface ResultCallback {
		/**
		 * Every call shown passes 0 as resultId; resultCode is 0 for cancel, 2 for confirm and 3
		 * for a range change.
		 */
		void onResult(int resultId, int resultCode, Intent data);
	}
}
