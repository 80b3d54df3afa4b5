package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.VideoPlayerView;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.melvetor.danmaku.player.VideoMuxer;

/**
 * Exports the project on screen, when the share screen may not export in the background (no
 * leave to draw over other apps, or a watermark). It takes the same extras as the background
 * export service: the project ("serializableImgData"), the preview size ("glViewWidth",
 * "glViewHeight"), the quality ("exportvideoquality"), the share channel and its target. The
 * renderer draws the project off screen while the progress shows: encoding fills the first 80%,
 * muxing the rest. A second tap on cancel within two seconds stops the export and deletes the
 * partial file; a finished export hands the new file on as the background export does.
 */
public class FullScreenExportActivity extends BaseActivity {
	private static final String TAG = "FullScreenExportActivity";

	private MediaDatabase mediaDatabase;
	private int exportQuality;
	private int shareChannel;
	private int shareTag;
	private ResolveInfo resolveInfo;
	private int glWidth;
	private int glHeight;
	private int exportMaxSize;
	private int exportMinSize;

	private RelativeLayout glContainer;
	private RelativeLayout exportLayout;
	private TextView progressText;
	private VideoPlayerView videoPlayerView;
	private MediaDataController mediaDataController;

	private boolean started = false;
	private boolean exporting = false;
	private boolean exportStopped = false;
	private boolean exitPending = false;
	/** 0 while encoding, 1 while muxing. */
	private int exportState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_fullscreen_export);
		readIntent(getIntent());
		initViews();
	}

	private void readIntent(Intent intent) {
		FxRenderer.exporting = false;
		mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
		exportQuality = intent.getIntExtra("exportvideoquality", 1);
		shareChannel = intent.getIntExtra("shareChannel", 0);
		shareTag = intent.getIntExtra("tag", 1);
		resolveInfo = (ResolveInfo) intent.getParcelableExtra("paramResolveInfo");
		glWidth = intent.getIntExtra("glViewWidth", VideoEditorApplication.screenWidth);
		glHeight = intent.getIntExtra("glViewHeight", VideoEditorApplication.screenWidth);
		computeExportSize();
	}

	/**
	 * The output keeps the preview's shape: its short side is the preview height for the high
	 * qualities (2 and 3), otherwise a size that falls with the width of the shape; both sides are
	 * multiples of 8. The output is then fitted to the screen, and sizes within 16 pixels of 720p
	 * or 1080p snap to them. exportMaxSize and exportMinSize are given to the renderer in the
	 * order it wants: a landscape output wider than the screen is rendered turned (long side
	 * first), a fitting landscape output as it is, and a portrait output short side first.
	 */
	private void computeExportSize() {
		int screenWidth = VideoEditorApplication.screenWidth;
		int screenHeight = VideoEditorApplication.screenHeight;
		boolean landscape = glWidth > glHeight;
		float ratio = landscape ? glWidth * 1f / glHeight : glHeight * 1f / glWidth;
		int objSize;
		if (exportQuality == 2 || exportQuality == 3) {
			objSize = FxConfig.previewHeight;
		} else if (ratio < 1.3f) {
			objSize = FxConfig.thumbWidth;
		} else if (ratio < 1.7f) {
			objSize = FxConfig.thumbHeight;
		} else {
			objSize = FxConfig.lowHeight;
		}
		int objWidth = (int) (objSize * ratio) / 8 * 8;

		boolean turned = false;
		int maxWidth = screenWidth;
		int maxHeight = screenHeight;
		if (landscape && objWidth > screenWidth) {
			turned = true;
			maxWidth = screenHeight;
			maxHeight = screenWidth;
		}
		if (landscape && turned) {
			if (maxWidth * glHeight / glWidth <= maxHeight) {
				glHeight = maxWidth * glHeight / glWidth;
				glWidth = maxWidth;
			} else {
				glWidth = maxHeight * glWidth / glHeight;
				glHeight = maxHeight;
			}
		} else if (maxHeight * glWidth / glHeight <= maxWidth) {
			glWidth = maxHeight * glWidth / glHeight;
			glHeight = maxHeight;
		} else {
			glHeight = maxWidth * glHeight / glWidth;
			glWidth = maxWidth;
		}
		int[][] standard = { { 720, 1280 }, { 1080, 1920 } };
		for (int[] size : standard) {
			if (Math.abs(glWidth - size[0]) <= 16 && Math.abs(glHeight - size[1]) <= 16) {
				glWidth = size[0];
				glHeight = size[1];
			} else if (Math.abs(glHeight - size[0]) <= 16 && Math.abs(glWidth - size[1]) <= 16) {
				glWidth = size[1];
				glHeight = size[0];
			}
		}
		if (turned) {
			exportMaxSize = Math.max(glWidth, glHeight);
			exportMinSize = Math.min(glWidth, glHeight);
			glWidth = exportMinSize;
			glHeight = exportMaxSize;
		} else if (landscape) {
			exportMaxSize = Math.max(glWidth, glHeight);
			exportMinSize = Math.min(glWidth, glHeight);
		} else {
			exportMinSize = Math.max(glWidth, glHeight);
			exportMaxSize = Math.min(glWidth, glHeight);
		}
		LogUtil.debug(TAG, "export size " + exportMaxSize + "x" + exportMinSize);
	}

	private void initViews() {
		glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
		exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
		progressText = (TextView) findViewById(R.id.tv_progress);
		if (exportQuality == 3) {
			findViewById(R.id.tv_export_1080p_tips).setVisibility(View.VISIBLE);
		}
		Button cancelButton = (Button) findViewById(R.id.bt_export_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelExport();
			}
		});
		EditorGlHelper.reset();
		videoPlayerView = new VideoPlayerView(this, handler);
		videoPlayerView.getView().setLayoutParams(new RelativeLayout.LayoutParams(glWidth, glHeight));
		EditorGlHelper.setGlSize(exportMaxSize, exportMinSize);
		// The renderer draws unseen behind the progress.
		videoPlayerView.getView().setAlpha(0f);
		glContainer.addView(videoPlayerView.getView());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The export starts once the renderer's view is laid out.
		if (hasFocus && !started) {
			started = true;
			setProgressText(0);
			startExport();
		}
	}

	private void startExport() {
		if (mediaDataController == null && mediaDatabase != null) {
			VideoEditorApplication.exportingState = 1;
			videoPlayerView.setClipRange(0, 1);
			videoPlayerView.setLoop(false);
			mediaDataController = new MediaDataController(this, videoPlayerView, handler);
			mediaDataController.setCustomSize(exportMaxSize, exportMinSize);
			mediaDataController.initData(mediaDatabase);
			mediaDataController.resetData(true, 0);
			exporting = true;
			handler.sendEmptyMessage(20);
		}
	}

	/**
	 * The first tap only warns; a second tap within two seconds stops the muxer or the encoder.
	 */
	private void cancelExport() {
		if (exitPending) {
			if (exportState == 1) {
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			} else if (!FxConfig.showWatermark) {
				VideoEncoder.AbortEncode();
			} else {
				VideoPlayerView.encodeOk = false;
			}
			exportStopped = true;
			MobclickAgent.onEvent(this, "OUTPUT_STOP_EXPORTING");
		} else {
			exitPending = true;
			ToastUtil.show(getString(R.string.stop_exporting_video_tip), -1, 1);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		}
	}

	private void setProgressText(int progress) {
		progressText.setText(progress + "%");
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				VideoCreator.setOutputMode(4);
				exportLayout.setVisibility(View.VISIBLE);
				break;
			case 21: {
				if (!exporting) {
					break;
				}
				exportState = msg.getData().getInt("state");
				int progress = msg.getData().getInt("progress");
				if (exportState == 1) {
					progress = (int) (0.2f * progress) + 80;
				} else if (exportState == 0) {
					progress = (int) (0.8f * progress);
				}
				setProgressText(progress);
				break;
			}
			case 22:
				// The renderer stopped before the end.
				VideoEditorPrefs.setExportFlag(FullScreenExportActivity.this, "idle");
				exportStopped = true;
				sendEmptyMessage(23);
				break;
			case 23:
				finishExport();
				break;
			case 47:
				// The project is loaded: the output runs on its own thread, as in the
				// background export.
				new Thread(new Runnable() {
					public void run() {
						if (videoPlayerView != null) {
							videoPlayerView.beginOutput(exportQuality, exportMaxSize, exportMinSize);
						}
					}
				}).start();
				break;
			}
		}
	};

	private void finishExport() {
		VideoEditorPrefs.setExportFlag(this, "idle");
		VideoEncoder.ReleaseEncodingBuffer();
		FxRenderer.setRenderMode(RenderMode.Preview);
		if (videoPlayerView != null) {
			videoPlayerView.releaseBackgroundView();
			glContainer.removeView(videoPlayerView.getView());
			videoPlayerView = null;
		}
		exporting = false;
		VideoPlayerView.encoding = false;
		FxConfig.exportHd = false;
		FxRenderer.exporting = false;
		VideoEditorApplication.exportingState = 0;
		String exportedPath = VideoCreator.outputFilePath;
		VideoCreator.outputFilePath = null;
		if (exportStopped || exportedPath == null) {
			if (exportedPath != null) {
				FileUtil.deleteFile(exportedPath);
			}
			MobclickAgent.onEvent(this, "FULLSCREEN_EXPORT_CANCEL");
			finish();
			return;
		}
		MobclickAgent.onEvent(this, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
		new MediaScanner(this, new File(exportedPath));
		VideoEditorApplication.getInstance().getDraftBoxManager().deleteDraftBoxAfterExport();
		// The file is handed on as the background export does: channel 0 to the share screen,
		// "save to studio" (1) and 12 to My Studio, the other channels to their share target.
		Intent intent = new Intent();
		if (shareChannel == 0) {
			intent.setClass(this, ShareActivity.class);
			intent.putExtra("exporttype", "4");
			intent.putExtra("date", mediaDatabase);
			intent.putExtra("isDraft", true);
			intent.putExtra("enableads", true);
		} else if (shareChannel == 1 || shareChannel == 12) {
			if (MyStudioActivity.instance != null) {
				MyStudioActivity.instance.finish();
			}
			intent.setClass(this, MyStudioActivity.class);
		} else {
			intent.setClass(this, ShareBackgroundActivity.class);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
		}
		intent.putExtra("path", exportedPath);
		intent.putExtra("export2share", true);
		intent.putExtra("shareChannel", shareChannel);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels like the cancel button, so an export is never left running unseen.
		if (keyCode == KeyEvent.KEYCODE_BACK && exporting) {
			cancelExport();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
