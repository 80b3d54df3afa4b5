/*
 * Runs one video export in the background and shows its progress in a full-screen overlay window,
 * configured by the intent that starts or binds the service. applyIntent reads the project,
 * quality and target size, normalises the output dimensions, builds the overlay and player view,
 * and starts the export through MediaDataController. The player and controller receive the
 * internal handler, whose messages 20–23 and 47 drive preparation, progress, stop and completion.
 * The static shareActivity must be set before onCreate because appContext is copied from it. The
 * exporting flag gates progress updates and overlay changes until completion routes the result by
 * shareChannel.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.logcat.LogcatHelper;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.activity.ConfigTransActivity;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareBackgroundActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.path.ExportNotifier;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.HomeKeyWatcher;
import com.obsavel.videoeditor.util.ScreenStateMonitor;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.player.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;

import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Both the started path (onStart) and the bound path (onBind) funnel into applyIntent, which is
 * where the export is actually set up.
 */
public class FxBgExportService extends Service {

	/**
	 * Static flag set true only on the worker thread of message 47, just before beginOutput, and
	 * cleared both in applyIntent and in message 23.
	 */
	public static boolean exportRunning = false; // 视频是否正在导出中
	private VideoPlayerView videoPlayerView = null; // 视频编码器
	private MediaDataController mediaDataController = null; // 视频控制器
	private MediaDatabase mediaDatabase = null; // 草稿箱对象
	/**
	 * Static reference supplied from outside the service. It is the source of appContext and is
	 * unbound, finished and nulled once the export ends or a share screen is launched.
	 */
	public static ShareActivity shareActivity;

	private RelativeLayout glContainer; // OpenGL视图容器

	private int glWidth; // 导出结果视频的宽度
	private int glHeight; // 导出结果视频的高度
	private Context appContext = null;
	/**
	 * Set by initViews and consumed once in applyIntent, so the tip, progress reset and
	 * startExport run after the views exist.
	 */
	private boolean pendingFocusSetup = false;

	private ExportNotifier exportNotifier = null;

	/**
	 * Start as the screen size. applyIntent may swap these with maxHeight to fit a landscape
	 * export, and computeExportSize clamps to them.
	 */
	private int maxWidth;
	private int maxHeight;
	/**
	 * Marks a cancelled export so that message 23 deletes the unfinished output file instead of
	 * treating the result as a success.
	 */
	private boolean exportStopped = false;
	/**
	 * True from startExport until message 23. Progress messages and overlay hide/show are ignored
	 * while it is false.
	 */
	private boolean exporting = false;
	/**
	 * Phase reported by message 21: 1 is the mux phase (cancel aborts VideoMuxer) and 0 is the
	 * encode phase.
	 */
	private int exportState = 0;
	/**
	 * Read from the "exportvideoquality" extra with a default of 1. Values 2 and 3 size the output
	 * from FxConfig.previewHeight, and 3 also shows the 1080p tip.
	 */
	private int exportQuality = 1;
	/**
	 * Opens a two-second window after the first cancel request. Only a second request inside that
	 * window actually aborts the export.
	 */
	private boolean exitPending = false;
	private boolean screenOn = true;
	private boolean homePressed = false;
	private int curdecodeindex = 0;
	private int curmuxerindex = 0;
	private boolean started = true;
	/**
	 * Pair of sizes passed to EditorGlHelper.setGlSize, setCustomSize and beginOutput. Which of
	 * the two holds the larger value depends on the branch taken at the end of applyIntent.
	 */
	private int exportMaxSize;
	private int exportMinSize;
	private boolean ischeckfinishvisiblechanged = false;

	/**
	 * Chooses where message 23 sends the user after a successful export: 0 opens ShareActivity,
	 * and other values open MyStudioActivity or ShareBackgroundActivity.
	 */
	private int shareChannel = 0;
	String instagramUrl = VideoEditorApplication.marketBaseUrl
			+ "apps/details?id=com.instagram.android";
	String youtubeUrl = VideoEditorApplication.marketBaseUrl
			+ "apps/details?id=com.google.android.youtube";
	String facebookUrl = VideoEditorApplication.marketBaseUrl
			+ "apps/details?id=com.facebook.katana";
	String whatsAppUrl = VideoEditorApplication.marketBaseUrl
			+ "apps/details?id=com.whatsapp";
	String lineUrl = VideoEditorApplication.marketBaseUrl
			+ "apps/details?id=jp.naver.line.android";
	String weixinUrl = "http://adsweixin.qq.com/";
	String youkuUrl = "http://adsmobile.youku.com/index/wireless";
	String weiboUrl = "http://adsm.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	String shareCaption = "#sampleclipapp make by @sampleclipapp";
	/**
	 * Kept so that message 23 can later read the "paramResolveInfo" extra for some share channels.
	 */
	Intent launchIntent = null;
	FrameLayout overlayView;

	WindowManager.LayoutParams overlayParams;

	WindowManager windowManager;

	private RelativeLayout exportLayout;
	private TextView progressText;
	private TextView exportTipText;
	private Button cancelButton;
	private Button backstageButton;

	private HomeKeyWatcher homeKeyWatcher;

	private ScreenStateMonitor screenMonitor;

	/**
	 * Captured from VideoCreator.outputFilePath on success, before that static is cleared. The
	 * media scan and the share intents use it.
	 */
	private String exportedPath;

	/**
	 * Full overlay size that showOverlay restores after hideOverlay has shrunk the window to 1x1.
	 */
	private int overlayWidth = 0;
	private int overlayHeight = 0;
	boolean bindFlag = false;
	private boolean exportSucceeded = false;

	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.debug("FxService", "onConfigurationChanged begin");
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.debug("FxService", "onCreate() called~");

		// Every later context-dependent call (toasts, prefs, analytics, startActivity) goes
		// through appContext, so it is null unless shareActivity was set before the service was
		// created.
		appContext = shareActivity;

		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

			@Override
			public void onRecentAppsPressed() {

			}

			@Override
			public void onHomePressed() {
				// Passes true so that moveToHome only shows the tip and logs the event, without
				// launching another home intent while the system is already going home.
				moveToHome(true);
				homePressed = true;
				MobclickAgent.onEvent(appContext, "BG_EXPORT_ONCLICK_HOME_KEY");

			}

		});
		homeKeyWatcher.start();

	}

	/**
	 * Looks up views inside overlayView, so createOverlay must run first. It creates the
	 * VideoPlayerView with the internal handler, so player events arrive as handler messages.
	 */
	private void initViews() {
		glContainer = (RelativeLayout) overlayView
				.findViewById(R.id.rl_fx_openglview);

		pendingFocusSetup = true;
		// Clears the helper's state before the new player view and the sizes from setGlSize are
		// applied.
		EditorGlHelper.reset();
		videoPlayerView = new VideoPlayerView(this, handler);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				glWidth, glHeight);
		videoPlayerView.getView().setLayoutParams(lp);
		videoPlayerView.getView().setVisibility(View.VISIBLE);
		EditorGlHelper.setGlSize(exportMaxSize, exportMinSize);
		// Alpha 0 keeps the player's view laid out at glWidth x glHeight but transparent, so only
		// the export progress layout is visible.
		videoPlayerView.getView().setAlpha(0f);
		// The GL view joins the overlay container only when FxConfig.showWatermark is false.
		if (!FxConfig.showWatermark) {
			glContainer.addView(videoPlayerView.getView());
		}

		exportLayout = (RelativeLayout) overlayView
				.findViewById(R.id.fm_export);
		progressText = (TextView) overlayView.findViewById(R.id.tv_progress);
		exportTipText = (TextView) overlayView.findViewById(R.id.tv_export_tips);
		if (exportQuality == 3) {
			TextView exportTip1080 = (TextView)overlayView.findViewById(R.id.tv_export_1080p_tips);
			exportTip1080.setVisibility(View.VISIBLE);
		}
		cancelButton = (Button) overlayView.findViewById(R.id.bt_export_cancel);
		backstageButton = (Button) overlayView
				.findViewById(R.id.bt_export_backstage);
		backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		backstageButton.getPaint().setAntiAlias(true);

		int backgroundType = VideoEditorPrefs.getOutputBackgroundType(
				appContext, 0);
		if (backgroundType == 0) {
			backstageButton.setVisibility(View.VISIBLE);
		} else {
			backstageButton.setVisibility(View.GONE);
		}
		// 取消导出
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelExport();
			}
		};
		cancelButton.setOnClickListener(cancelListener);
		backstageButton.setVisibility(View.GONE);
		backstageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToHome(false);
			}
		});


	}

	/**
	 * When triggered from the backstage button (homePressed false), it opens the launcher itself.
	 * The tip toast appears only when the background-export preference returns false.
	 */
	private void moveToHome(boolean homePressed) {
		if (!VideoEditorPrefs.shouldShowBackgroundExportTip(shareActivity)) {
			ToastUtil.show(R.string.background_export_tips,Gravity.BOTTOM, 5000);
		}
		if (!homePressed) {
			Intent mHomeIntent = new Intent();
			mHomeIntent.setAction(Intent.ACTION_MAIN);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			// Starting an activity from the service context requires FLAG_ACTIVITY_NEW_TASK, so
			// that flag is added only when no activity is available.
			if (shareActivity != null) {
				shareActivity.startActivity(mHomeIntent);
			} else {
				mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mHomeIntent);
			}
		}

		MobclickAgent.onEvent(appContext, "BG_EXPORT_ONCLICK_TO_HOME");

	}

	/**
	 * Only on debuggable builds, it shows a toggle whose label reflects the current
	 * FxConfig.isPreviewAllowed value. Each tap flips that value and stores the new state through
	 * setCachePictures.
	 */
	private void initExportInfoTip() {
		if (Tools.isDebuggable(appContext)) {
			RelativeLayout rl_show_exportinfo_tip = (RelativeLayout) overlayView
					.findViewById(R.id.rl_show_exportinfo_tip);
			final TextView tipText = (TextView) overlayView
					.findViewById(R.id.tv_show_exportinfo_tip);
			if (FxConfig.isPreviewAllowed(appContext)) {
				tipText.setText("Hide export details");
			} else {
				tipText.setText("Show export details");
			}
			rl_show_exportinfo_tip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean startPreview = FxConfig
							.isPreviewAllowed(appContext);
					if (!startPreview) {
						tipText.setText("Hide export details");
					} else {
						tipText.setText("Show export details");
					}
					startPreview = !startPreview;
					FxConfig.setCachePictures(FxBgExportService.this.appContext,
							startPreview);
				}
			});

			rl_show_exportinfo_tip.setVisibility(View.VISIBLE);
		}
	}
	private void setProgressText(int progress) {
		progressText.setText(progress + "%");
	}

	/**
	 * Runs its body at most once per service instance, because the controller is created here and
	 * never cleared. It plays the project once without looping through the controller, then posts
	 * message 20 to show the export layout and save the export info.
	 */
	private void startExport() {
		if (mediaDataController == null) {
			videoPlayerView.setClipRange(0, 1);
			videoPlayerView.setLoop(false);
			mediaDataController = new MediaDataController(this, videoPlayerView, handler);
			mediaDataController.setCustomSize(exportMaxSize, exportMinSize);
			mediaDataController.initData(mediaDatabase);
			// The controller is initialised with the same size pair later given to beginOutput, so
			// the preview and the encoder agree on dimensions.
			mediaDataController.resetData(true, 0);
			exporting = true;
			Message msg = new Message();
			msg.what = 20;
			handler.sendMessage(msg);
		}
	}

	/**
	 * First call: shows a toast and starts a thread that holds exitPending true for 2000 ms.
	 * Second call inside that window: aborts the current phase and sets exportStopped, which
	 * message 23 later reads.
	 */
	private void cancelExport() {
		if (exitPending) {
			if (1 == exportState) {
				LogUtil.debug("JNIMsg",
						"VideoMuxer.nativeAbortTranscodingRunningInfo called");
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			} else if (0 == exportState) {
				// With a watermark, the hardware path is stopped by clearing
				// VideoPlayerView.encodeOk instead of calling the software encoder's abort.
				if (!FxConfig.showWatermark) {
					LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					LogUtil.debug("JNIMsg",
							"hw VideoEncoder.AbortEncode called");
					VideoPlayerView.encodeOk = false;
				}
			}
			exportStopped = true;
			MobclickAgent.onEvent(appContext, "OUTPUT_STOP_EXPORTING");
		} else {
			ToastUtil.show(appContext.getResources().getString(R.string.stop_exporting_video_tip),-1,1);
			new Thread() {
				public void run() {
					exitPending = true;
					try {
						Thread.sleep(2000);
						exitPending = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Opens ShareBackgroundActivity with the channel and file path, adding the ResolveInfo only
	 * when one is given. Afterwards it unbinds and finishes the calling ShareActivity so that only
	 * the share screen remains.
	 */
	private void launchShareBackground(int channel, String path, ResolveInfo info) {
		Intent intent = new Intent();
		intent.setClass(appContext, ShareBackgroundActivity.class);
		intent.putExtra("shareChannel", channel);
		intent.putExtra("path", path);
		if (info != null) {
			intent.putExtra("paramResolveInfo", info);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
		if (shareActivity != null && !shareActivity.isFinishing()) {
			shareActivity.unbindExportService();
			shareActivity.finish();
			shareActivity = null;
		}
	}

	/**
	 * Returns {clipType, width, height}. It falls back to {0, glWidth, glHeight} when there is no
	 * project or clip list. It also sets videoMode and several FxConfig flags as side effects.
	 */
	private int[] computeExportSize() {
		int[] sizeInfo = {0,glWidth,glHeight};
		if(mediaDatabase==null){
			return sizeInfo;
		}
		ArrayList<MediaClip> listClip = mediaDatabase.getClipArray();
		int ret_width = glWidth;
		int ret_height = glHeight;
		if(listClip==null){
			return sizeInfo;
		}

		int ret_clipType = -1;
		Object[] clipTypeList = mediaDatabase.getClipType();
		int mFileType = (Integer) clipTypeList[0];
		@SuppressWarnings("unchecked")
		ArrayList<MediaClipBean> listClipBean = (ArrayList<MediaClipBean>)clipTypeList[1];
		ret_clipType = mFileType;


		// An unset mode (-1) is derived from the file type: types 0 and 1 become mode 0, type 2
		// becomes mode 2, type 3 becomes mode 1, and any other type leaves it at -1.
		if(mediaDatabase.videoMode == -1)
		{
			switch (mFileType) {
				case 0:
					mediaDatabase.videoMode = 0;
					break;
				case 1:
					mediaDatabase.videoMode = 0;
					break;
				case 2:
					mediaDatabase.videoMode = 2;
					break;
				case 3:
					mediaDatabase.videoMode = 1;
					break;
				default:
					break;
			}
		}

		System.out.println("videoMode:"+mediaDatabase.videoMode);

		int clipNum = listClip.size();
		int clipBeanNum = 0;
		int mVideoMode = mediaDatabase.videoMode;
		switch(mVideoMode)
		{
			// Mode 0 keeps glWidth and takes the height from the widest landscape clip. For
			// example, glWidth 720 with a 1920x1080 clip gives 1080*720/1920 = 405. File type 2
			// instead uses maxWidth with a 16:9 height.
			case 0:
			{
				float bitmapRatio = 0;
				float screenRatio = 0;

				if(mFileType == 2)
				{
					ret_width = maxWidth;
					ret_height = maxWidth * 9/16;
				}else{
					FxConfig.useNativeCodec = true;
					ret_width = glWidth;
					clipNum = listClipBean.size();
					if(0 != clipNum)
					{
						clipBeanNum = 0;
						bitmapRatio = 0;
						for(int i=0;i<clipNum;i++)
						{
							MediaClipBean clipBean = listClipBean.get(i);
							// Only clips with a non-zero width and orientationType 0 compete. If
							// none qualify, index 0 is used, and a zero width there leaves
							// ret_height unchanged.
							if(0!=clipBean.width && clipBean.orientationType == 0)
							{
								float ratio = clipBean.width*1f/clipBean.height;
								if(ratio > bitmapRatio)
								{
									bitmapRatio = ratio;
									clipBeanNum = i;
								}
							}
						}
						MediaClipBean clipBean = listClipBean.get(clipBeanNum);
						if(screenRatio == 0){
							screenRatio = clipBean.width*1f/clipBean.height;
						}else if(bitmapRatio != 0){
							screenRatio = clipBean.width*1f/clipBean.height;
						}
						ret_height = clipBean.width==0?ret_height:clipBean.height*ret_width/clipBean.width;
					}
				}

			}
			break;
			// Mode 2 keeps glHeight and takes the width from the clip with the largest
			// width/height ratio. For example, glHeight 1280 with a 1080x1920 clip gives
			// 1080*1280/1920 = 720.
			case 2:
			{

				FxConfig.useNativeCodec = true;
				ret_height = glHeight;

				float bitmapRatio = 0;
				float screenRatio = 0;
				clipNum = listClipBean.size();
				if(0 != clipNum)
				{
					clipBeanNum = 0;
					bitmapRatio = 0;
					for(int i=0;i<clipNum;i++)
					{
						MediaClipBean clipBean = listClipBean.get(i);
						if(0!=clipBean.height)
						{
							float ratio = clipBean.width*1f/clipBean.height;
							if(ratio > bitmapRatio)
							{
								bitmapRatio = ratio;
								clipBeanNum = i;
							}
						}
					}
					MediaClipBean clipBean = listClipBean.get(clipBeanNum);
					if(screenRatio == 0){
						screenRatio = clipBean.width*1f/clipBean.height;
					}else if(bitmapRatio != 0){
						screenRatio = clipBean.width*1f/clipBean.height;
					}
					ret_width = clipBean.width==0?ret_width:clipBean.width*ret_height/clipBean.height;
				}

			}
			break;
			// Mode 1 is square: both sides become maxWidth, with the native codec off and
			// showDebugInfo on.
			case 1:
			{

				ret_height = maxWidth;
				FxConfig.useNativeCodec = false;
				FxConfig.showDebugInfo = true;
				ret_width = ret_height;
			}
			break;
			default:
				break;
		}
		// Each side is clamped independently, so clamping can change the aspect ratio.
		if(ret_width > maxWidth){
			ret_width = maxWidth;
		}
		if(ret_height>maxHeight){
			ret_height = maxHeight;
		}

		// A title theme with foldSize > 0 overrides the size outside square mode: the width
		// becomes maxWidth and the height follows the ratio bands. For example, maxWidth 1080 at
		// ratio 1.78 gives (int)(1080*9/16) = 607, but only if the theme directory with suffix 16
		// exists; otherwise the height is 1080.
		if(!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1)
		{
			if(mediaDatabase.titleEntity!=null && mediaDatabase.titleEntity.foldSize > 0){
				float ratio = ret_width*1f/ret_height;
				int maxSize = maxWidth;
				ret_width = maxSize;
				if(mediaDatabase.titleEntity.foldSize == 1 && maxSize != ret_height){
					FxConfig.showDebugInfo = true;
					ret_height = maxSize;
				}else if(ratio<=(10/9.0)){
					FxConfig.showDebugInfo = true;
					ret_height = maxSize;
				}else if(ratio<=(14/9.0)){
					FxConfig.showDebugInfo = true;
					// The 3:4 height is used only when a directory named themeFilePath followed by
					// "4" exists; otherwise the output becomes square.
					File themeFile4 = new File(mediaDatabase.titleEntity.themeFilePath+4);
					if(themeFile4.isDirectory()){
						ret_height = (int)(maxSize*3.0/4.0);
					}else{
						ret_height = maxSize;
					}
				}else{
					ret_height = (int)(maxSize*9.0/16.0);
					FxConfig.showDebugInfo = true;
					File themeFile16 = new File(mediaDatabase.titleEntity.themeFilePath+16);
					if(!themeFile16.isDirectory()) {
						ret_height = maxSize;
					}
				}
			}
		}
		System.out.println("after videoMode:"+mediaDatabase.videoMode);
		sizeInfo[0] = ret_clipType;
		sizeInfo[1] = ret_width;
		sizeInfo[2] = ret_height;
		return sizeInfo;
	}

	/**
	 * Runs the success analytics and then releases MediaPin on a separate thread. Any exception
	 * from reporting is caught here, so it never propagates into the handler.
	 */
	private void handleExportSuccess() {

		try {
			reportExportSuccess();
			logExportStats();

			new Thread(new Runnable() {
				public void run() {
					MediaPin.releaseMediaPlayer();
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportExportSuccess() {
		MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS");
		MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
		// Passes the finished file to MediaScanner and deletes the draft after the export.
		new MediaScanner(appContext, new File(exportedPath));
		MainActivity.isFirstLaunch = true;
		VideoEditorApplication.getInstance().getDraftBoxManager().deleteDraftBoxAfterExport();
	}

	/**
	 * Sends analytics events that describe the exported project. It returns early when there is no
	 * project.
	 */
	private void logExportStats() {
		if (mediaDatabase == null) {
			return;
		}

		if (mediaDatabase.getClipArray().size() == 1
				&& mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
			MobclickAgent.onEvent(appContext, "OUTPUT_ONE_VIDEO_EDIT");
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null) {
			int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
			if (EditorGlHelper.getThemeValue(fxThemeId, 1).intValue() != 0) {
				MobclickAgent.onEvent(appContext, EditorGlHelper.getThemeString(fxThemeId, 4));
			} else {
				MobclickAgent.onEvent(appContext, "OUTPUT_3DTHEME_" + fxThemeId);
			}
		}

		if (mediaDatabase.getClipArray() != null
				&& mediaDatabase.getClipArray().size() > 0) {
			ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
			Boolean isFilterAlreadySet = false;
			Boolean isTranAlreadySet = false;

			for (int i = 0; i < clipArray.size(); i++) {
				MediaClip clip = clipArray.get(i);

				// Only mapped filter ids between 1 and 31 produce an event. When no clip
				// qualifies, a single event for the default filter is sent after the loop.
				int newFilterId = EditorGlHelper.getFxValue(
						clip.fxFilterEntity.filterId, 0);
				if (newFilterId < 32
						&& newFilterId > 0) {
					MobclickAgent.onEvent(
							appContext,
							EditorGlHelper.getFilterString(clip.fxFilterEntity.filterId, 4));
					isFilterAlreadySet = true;
				}
				// A transition counts only when its index lies between 1 and
				// transOutputNames.length - 1. Index 0 is the default name used when none qualify.
				int newTransId = EditorGlHelper.getTransIndex(clip.fxTransEntityNew.transId);
				if (newTransId < ConfigTransActivity.transOutputNames.length
						&& newTransId > 0) {
					MobclickAgent.onEvent(appContext,
							ConfigTransActivity.transOutputNames[newTransId]);
					isTranAlreadySet = true;
				}
			}

			if (!isFilterAlreadySet) {
				MobclickAgent.onEvent(appContext,
						EditorGlHelper.getFilterString(EditorGlHelper.getFilterId(0), 4));
			}

			if (!isTranAlreadySet) {
				MobclickAgent.onEvent(appContext,
						ConfigTransActivity.transOutputNames[0]);
			}
		}

		ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
		if (list != null && list.size() > 0) {
			MobclickAgent.onEvent(appContext, "OUTPUT_MUSIC_USED");
			// Only the first sound entry's path length is reported. ShareActivity.hasMusic is set
			// as a side effect that other screens can read.
			logPathLengthStat(list.get(0).local_path, "Music");
			ShareActivity.hasMusic = true;
		} else {
			ShareActivity.hasMusic = false;
		}

		String fontType = "0";
		Boolean isPhotoOnly = true;

		Boolean isVoiceOn = false;
		Boolean isFontOn = false;
		for (MediaClip clip : mediaDatabase.getClipArray()) {
			if (!isVoiceOn) {
				if (clip.getVoiceList() != null
						&& clip.getVoiceList().size() > 0) {
					isVoiceOn = true;
				}
			}

			if (!isFontOn) {
				if (fontType.equals("0")) {
					if (clip.getTextList() != null
							&& clip.getTextList().size() > 0) {

						// The font event name is the first text's font_type followed by "1". It
						// stays "0" when no clip has text.
						fontType = clip.getTextList().get(0).font_type + "1";
						isFontOn = true;
					}
				}
			}

			if (isPhotoOnly) {
				if (clip.mediaType != VideoEditData.IMAGE_TYPE) {
					isPhotoOnly = false;
				}
			}

			// Stops scanning once every flag is settled, because none of them can change back on
			// later clips.
			if (isFontOn && isVoiceOn && !isPhotoOnly && !fontType.equals("0"))
				break;
		}

		if (isVoiceOn)
			MobclickAgent.onEvent(appContext, "OUTPUT_VOICE_USED");
		if (isFontOn)
			MobclickAgent.onEvent(appContext, "OUTPUT_SUBTITLE_USED");
		if (isPhotoOnly)
			MobclickAgent.onEvent(appContext, "OUTPUT_PHOTO_MOVIE_ONLY");

		MobclickAgent.onEvent(appContext, "OUTPUT_FONT_TYPE_" + fontType);

		// Durations are in milliseconds, and each band's upper bound is inclusive. For example,
		// 30000 logs 10S_30S and 30001 logs 30S_60S.
		int totalDuration = mediaDatabase.getTotalDuration();
		if (totalDuration <= 10000) {
			MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_UNDER_10S");
		} else if (totalDuration > 10000 && totalDuration <= 30000) {
			MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_10S_30S");
		} else if (totalDuration > 30000 && totalDuration <= 60000) {
			MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_30S_60S");
		} else if (totalDuration > 60000 && totalDuration <= 300000) {
			MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_60S_5MIN");
		} else {
			MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_5MIN_BEYOND");
		}

		for (MediaClip clip : mediaDatabase.getClipArray()) {
			if (clip.mediaType == 0) {
				logPathLengthStat(clip.path, "Video");
			} else {
				logPathLengthStat(clip.path, "Image");
			}
		}

	}

	/**
	 * Buckets the path length and prefixes the bucket by type. For example, a 120-character video
	 * path yields "VIDEOIMAGE_BETWEEN_100_200". A null path counts as length 0 and a type other
	 * than Video, Image or Music gets no prefix.
	 */
	private void logPathLengthStat(String path, String type) {
		int pathLength;
		if (path == null) {
			pathLength = 0;
		} else {
			pathLength = path.length();
		}

		String effValue = "";
		if (pathLength < 50) {
			effValue = "Below_50";
		} else if (pathLength >= 50 && pathLength < 100) {
			effValue = "Between_50_100";
		} else if (pathLength >= 100 && pathLength < 200) {
			effValue = "Between_100_200";
		} else if (pathLength >= 200 && pathLength < 256) {
			effValue = "Between_200_256";
		} else {
			effValue = "Beyond_256";
		}

		if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
			effValue = "VideoImage_" + effValue;
		} else {
			if (type.equalsIgnoreCase("Music")) {
				effValue = "Music_" + effValue;
			}
		}

		effValue = effValue.toUpperCase();

		MobclickAgent.onEvent(appContext, effValue);

	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.debug("FxService", " onStart(Intent intent, int startId) called~");
		super.onStart(intent, startId);

		applyIntent(intent);

	}

	/**
	 * Reads the export settings from the intent, derives glWidth/glHeight and the export size
	 * pair, then builds the overlay and views and starts the export. A null intent only clears
	 * exportRunning.
	 */
	void applyIntent(Intent intent) {
		exportRunning = false;
		if (intent != null) {
			launchIntent = intent;

			FxRenderer.exporting = false;
			mediaDatabase = (MediaDatabase) launchIntent
					.getSerializableExtra("serializableImgData");
			exportQuality = launchIntent
					.getIntExtra("exportvideoquality", 1);
			maxWidth = VideoEditorApplication.screenWidth;
			maxHeight = VideoEditorApplication.screenHeight;
			overlayWidth = maxWidth;
			overlayHeight = maxHeight;

			glWidth = launchIntent.getIntExtra("glViewWidth", maxWidth);
			glHeight = launchIntent.getIntExtra("glViewHeight", maxHeight);
			shareChannel = intent.getIntExtra("shareChannel", 0);

			//1080P视频导出尺寸设置成适合视频的尺寸
			if (launchIntent.getIntExtra("tag", 2) == 3) {
				int [] retInfo = computeExportSize();
				glWidth = retInfo[1];
				glHeight = retInfo[2];
			}
			int objSize = 0;
			// Landscape requests (width > height) start on the encoder path. The ratio is always
			// long side over short side, so it is at least 1.
			boolean isVideoEncoder = glWidth > glHeight;
			// 横屏导出且不需要交换宽高
			boolean isHorizontal = false;
			float screenRatio = 0f;
			if(isVideoEncoder)
			{
				screenRatio = glWidth*1f/glHeight;
			}
			else{
				screenRatio = glHeight*1f/glWidth;
			}
			int previewHeight = FxConfig.previewHeight;
			// The target short side comes from quality or aspect ratio: below 1.3 it uses
			// thumbWidth, below 1.7 thumbHeight, otherwise lowHeight.
			if(exportQuality == 2 || exportQuality == 3){
				objSize = FxConfig.previewHeight;
			}else {
				if(screenRatio < 1.3f){
					objSize = FxConfig.thumbWidth;
				}else if(screenRatio < 1.7f){
					objSize = FxConfig.thumbHeight;
				}else{
					objSize = FxConfig.lowHeight;
				}
			}
			// Both sides are rounded down to a multiple of 8. For example, objSize 720 at ratio
			// 1.777 gives (int)1279.4 = 1279, which becomes 1272, and a height of 720.
			int objWidth = (int)(objSize * screenRatio)/8*8;
			int objHeight = objSize /8*8;

			maxWidth = VideoEditorApplication.screenWidth;
			maxHeight = VideoEditorApplication.screenHeight;
			if(isVideoEncoder)
			{
				// A landscape target wider than the portrait screen fits into the swapped,
				// landscape screen size. Otherwise the export is marked horizontal and fitted into
				// the portrait screen.
				if (objWidth > maxWidth) {
					maxWidth = VideoEditorApplication.screenHeight;
					maxHeight = VideoEditorApplication.screenWidth;
					if (((maxWidth) * glHeight / glWidth) <= maxHeight) {
						glHeight = (maxWidth) * glHeight / glWidth;
						glWidth = maxWidth;
					} else {
						glWidth = maxHeight * glWidth / glHeight;
						glHeight = maxHeight;
					}
				} else {
					isVideoEncoder = false;
					isHorizontal = true;
					if (((maxHeight) * glWidth / glHeight) <= maxWidth) {
						glWidth = maxHeight * glWidth / glHeight;
						glHeight = maxHeight;
					} else {
						glHeight = maxWidth * glHeight / glWidth;
						glWidth = maxWidth;
					}
				}
			}
			else{
				// Fits the requested aspect into the screen with integer math. For example, a
				// 1080x1920 screen with a 720x1280 request gives 1920*720/1280 = 1080 ≤ 1080, so
				// the result is 1080x1920.
				if (((maxHeight) * glWidth / glHeight) <= maxWidth) {
					glWidth = maxHeight * glWidth / glHeight;
					glHeight = maxHeight;
				} else {
					glHeight = maxWidth * glHeight / glWidth;
					glWidth = maxWidth;
				}
			}
			LogUtil.debug("FxService","onCreate formatExportSize befor glWidth:"+glWidth+" glHeight:"+glHeight);
			// Snaps sizes within 16 px of 720p or 1080p to the exact standard size in either
			// orientation. For example, 1088x1920 becomes 1080x1920.
			if(Math.abs(glWidth-720)<=16 &&  Math.abs(glHeight-1280)<=16){
				glWidth = 720;
				glHeight = 1280;
			}else if(Math.abs(glHeight-720)<=16 &&  Math.abs(glWidth-1280)<=16){
				glWidth = 1280;
				glHeight = 720;
			}
			if(Math.abs(glWidth-1080)<=16 &&  Math.abs(glHeight-1920)<=16){
				glWidth = 1080;
				glHeight = 1920;
			}else if(Math.abs(glHeight-1080)<=16 &&  Math.abs(glWidth-1920)<=16){
				glWidth = 1920;
				glHeight = 1080;
			}
			LogUtil.debug("FxService","onCreate formatExportSize after glWidth:"+glWidth+" glHeight:"+glHeight);
			// The encoder path stores max/min and turns the GL view portrait. The horizontal path
			// stores max/min unchanged. The portrait path stores them the other way round, putting
			// the smaller side in exportMaxSize.
			if(isVideoEncoder)
			{
				exportMaxSize = Math.max(glWidth, glHeight);
				exportMinSize = Math.min(glWidth, glHeight);
				glWidth = exportMinSize;
				glHeight = exportMaxSize;
			}
			else if(isHorizontal)
			{
				exportMaxSize = Math.max(glWidth, glHeight);
				exportMinSize = Math.min(glWidth, glHeight);
			}
			else {
				exportMinSize = Math.max(glWidth, glHeight);
				exportMaxSize = Math.min(glWidth, glHeight);
			}
			screenMonitor = new ScreenStateMonitor(this);
			screenMonitor.setListener(new ScreenStateMonitor.ScreenListener() {
				@Override
				public void onScreenOn() {
					LogUtil.debug("FxService","onScreenOn");
					screenOn = true;
				}

				@Override
				public void onScreenOff() {
					LogUtil.debug("FxService","onScreenOff");
					screenOn = false;
				}

			});

			// The overlay must exist before initViews looks up its children, and initViews must
			// create the player before startExport uses it.
			createOverlay();

			initViews();
			started = true;
			if (pendingFocusSetup) {
				pendingFocusSetup = false;
				initExportInfoTip();
				setProgressText(0);
				startExport();
				LogUtil.debug("FxService","onWindowFocusChanged glWidth:"
						+ videoPlayerView.getView().getWidth() + " glHeight:"
						+ videoPlayerView.getView().getHeight()
						+ " glExportWidth:" + exportMaxSize
						+ " glExportHeight:" + exportMinSize);
			}

			homePressed = false;
		}
	}

	/**
	 * Adds the full-screen overlay window that holds the GL view and progress UI. TYPE_PHONE is an
	 * application overlay type, so adding it requires the draw-over-other-apps permission.
	 */
	private void createOverlay() {

		overlayParams = new WindowManager.LayoutParams();

		windowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);
		LogUtil.debug("FxService", "mWindowManager--->" + windowManager);
		// 设置window type

		overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		// 设置图片格式，效果为背景透明

		overlayParams.format = PixelFormat.RGBA_8888;

		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）

		overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 设置窗口初始停靠位置

		overlayParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

		overlayParams.x = 0;

		overlayParams.y = 0;

		// 设置悬浮窗口长宽数据

		overlayParams.width = overlayWidth;

		overlayParams.height = overlayHeight;

		LayoutInflater inflater = LayoutInflater
				.from(getApplication());

		// 获取浮动窗口视图所在布局

		overlayView = (FrameLayout) inflater.inflate(
				R.layout.activity_fullscreen_export, null);
		windowManager.addView(overlayView, overlayParams);
		// Measures the inflated tree with unspecified bounds right after it is added, so its views
		// have measured sizes at once.
		overlayView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));

	}

	/**
	 * Binding also configures and starts the export. The returned Messenger lets the client send
	 * what 0 (hide), 1 (show) or 2 (cancel).
	 */
	@Override
	public IBinder onBind(Intent intent) {
		applyIntent(intent);

		return messenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Removes the overlay and stops the home and screen monitors. When previewHeight is 1080 and
	 * frameSkip and frameDrop are both non-zero, those two values are copied back into the preview
	 * size and then zeroed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (overlayView != null) {
			windowManager.removeView(overlayView);
		}

		overlayView = null;
		overlayParams = null;
		bindFlag = false;
		if (homeKeyWatcher != null) {
			homeKeyWatcher.stop();
		}
		if (screenMonitor != null) {
			screenMonitor.release();
		}

		if (FxConfig.previewHeight == 1080 && FxConfig.frameSkip != 0
				&& FxConfig.frameDrop != 0) {
			FxConfig.previewHeight = FxConfig.frameSkip;
			FxConfig.previewWidth = FxConfig.frameDrop;
			FxConfig.frameSkip = 0;
			FxConfig.frameDrop = 0;
		}
	}

	/**
	 * Shrinks the overlay to an invisible 1x1 window instead of removing it, so showOverlay can
	 * restore it with updateViewLayout. It also sets FxRenderer.exporting, which lets message 21
	 * post progress notifications.
	 */
	private void hideOverlay() {
		if (!exporting) {
			return;
		}
		if (null != overlayView && overlayParams != null) {
			FxRenderer.exporting = true;
			overlayParams.width = 1;
			overlayParams.height = 1;
			overlayParams.alpha = 0;
			windowManager.updateViewLayout(overlayView, overlayParams);
		}
	}

	private void showOverlay() {
		if (!exporting) {
			return;
		}
		if (null != overlayView && overlayParams != null) {
			overlayParams.width = overlayWidth;
			overlayParams.height = overlayHeight;
			overlayParams.alpha = 1;
			windowManager.updateViewLayout(overlayView, overlayParams);
			// FxRenderer.exporting is cleared only after 500 ms and only if no hide request
			// arrived in between, which visibilityState records.
			messengerHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (visibilityState == 1) {
						FxRenderer.exporting = false;
					}
				}
			}, 500);

		}
	}

	/**
	 * Last visibility requested through the Messenger: 0 means hidden and 1 means shown.
	 */
	public int visibilityState = 1;

	/**
	 * Runs on the thread that created the service. Cancel requests arriving here follow the same
	 * two-tap rule, so two messages within 2 s are needed to abort.
	 */
	class MessengerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				visibilityState = 0;
				hideOverlay();

				break;
			case 1:
				visibilityState = 1;
				showOverlay();
				break;
			case 2:
				cancelExport();
				break;
			default:
				super.handleMessage(msg);
				break;
			}

		}
	}

	final MessengerHandler messengerHandler = new MessengerHandler();

	final Messenger messenger = new Messenger(messengerHandler);

	/**
	 * Receives export events from the player, from the controller and from this class: 20
	 * prepared, 21 progress, 22 stop, 23 finished, 47 begin encoding.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20:
				VideoCreator.setOutputMode(4);
				exportLayout.setVisibility(View.VISIBLE);
				saveExportInfo(mediaDatabase);
				MobclickAgent.onEvent(appContext, "BG_EXPORT_PREPARED");
				break;
			// Maps each phase onto one bar: encode covers 0–80 and mux starts at 80. For example,
			// encode progress 50 shows (int)(0.8f*50) = 40.
			case 21:
				if (!exporting) {
					break;
				}
				Bundle b = msg.getData();
				exportState = b.getInt("state");
				int progress = b.getInt("progress");
				LogUtil.debug(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
				if (1 == exportState) {
					progress = (int) ((1 - 0.8f) * progress) + 80;
				} else if (0 == exportState) {
					progress = (int) (0.8f * progress);
				}
				setProgressText(progress);
				LogUtil.debug(null, "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
				// A notification appears only while the overlay is hidden or in HD mode. Once
				// created, the notifier keeps receiving updates.
				if (exporting
						&& ( FxRenderer.exporting || exportNotifier != null || FxConfig.exportHd)) {
					ExportNotifyBean bean = new ExportNotifyBean();
					bean.title = getResources().getString(R.string.app_name);
					bean.progress = progress;
					bean.speedStr = "";
					bean.exportInfo = "";
					if (1 == exportState) {
						bean.tip = getString(R.string.export_output_muxer_tip);
					} else if (0 == exportState) {
						bean.tip = appContext
								.getString(R.string.export_output_title);
					}
					if (exportNotifier == null) {
						exportNotifier = new ExportNotifier(appContext);
					}
					exportNotifier.notifyExport(bean, false);
				}
				break;
			// Clears the persisted export flag, removes the notification and marks the export
			// stopped. Completion is handed to 23 so that both paths share the same cleanup.
			case 22:
				VideoEditorPrefs.setExportFlag(appContext, "idle");
				if (exportNotifier != null) {
					exportNotifier.notifyExport(null, true);
				}
				exportStopped = true;
				handler.sendEmptyMessage(23);
				break;
			// Releases the encoder buffer, clears the GL surface, returns the renderer to preview
			// mode and detaches the player view. After that it either discards the output or
			// routes the finished file.
			case 23:
				exportRunning = false;
				VideoEditorPrefs.setExportFlag(appContext, "idle");
				VideoEncoder.ReleaseEncodingBuffer();
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
						| GLES20.GL_DEPTH_BUFFER_BIT);
				FxRenderer.setRenderMode(RenderMode.Preview);

				if (videoPlayerView != null) {
					videoPlayerView.setBackgroundPaused(false);
					videoPlayerView.releaseBackgroundView();
					glContainer.removeView(videoPlayerView.getView());
					if(true == FxConfig.exportHd && videoPlayerView.getView()!=null) {
						//HDmode,Release RenderedSurface
						HLRenderThread.clearRenderedSurface();
					}
					videoPlayerView = null;
				}

				// A stopped export deletes the partial output at VideoCreator.outputFilePath and
				// unbinds ShareActivity without launching any screen.
				if (exportStopped) {
					FileUtil.deleteFile(VideoCreator.outputFilePath);// 删除待输出视频

					exportStopped = false;

					LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");

					FxConfig.exportHd = false;

					VideoPlayerView.encoding = false;
					exporting = false;
					shareActivity.unbindExportService();
					FxRenderer.exporting = false;
					shareActivity = null;
					// 导出取消事件
					MobclickAgent.onEvent(appContext, "BG_EXPORT_CANCEL");
				} else {
					MobclickAgent.onEvent(appContext, "BG_EXPORT_SUCCESSFUL");

					if (FxRenderer.exporting || FxConfig.exportHd) {
						if (exportNotifier != null) {
							ExportNotifyBean bean = new ExportNotifyBean();
							bean.title = getResources().getString(R.string.app_name);
							bean.progress = 100;
							bean.speedStr = "";
							bean.exportInfo = "";
							bean.tip = getResources().getString(R.string.export_output_complete);
							bean.clsName = "activity.MyStudioActivity";
							exportNotifier.notifyExport(bean, false);
						}

					}

					VideoPlayerView.encoding = false;
					exporting = false;
					FxConfig.exportHd = false;
					FxRenderer.exporting = false;
					// 导出成功
					MobclickAgent.onEvent(appContext, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
					exportSucceeded = true;
					MyStudioActivity.isRestarting = true;
					// The path is copied before VideoCreator.outputFilePath is nulled, because the
					// share routing and reportExportSuccess still need it.
					exportedPath = VideoCreator.outputFilePath;
					VideoCreator.outputFilePath = null;
					if (shareChannel == 0) {
						Intent intent = new Intent();
						intent.setClass(appContext, ShareActivity.class);
						intent.putExtra("path", exportedPath);
						intent.putExtra("exporttype", "4");
						intent.putExtra("date", mediaDatabase);
						intent.putExtra("isDraft", true);
						intent.putExtra("enableads", true);
						intent.putExtra("export2share", true);
						intent.putExtra("shareChannel", shareChannel);// 分享频道
						VideoEditorApplication.exportingState = 0;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
						if (shareActivity != null
								&& !shareActivity.isFinishing()) {
							shareActivity.unbindExportService();
							shareActivity.finish();
							shareActivity = null;

						}

						VideoCreator.outputFilePath = null;

					} else {
						// Success analytics and the media scan run only for channels other than 0,
						// 1 and 12.
						if (shareChannel != 12 && shareChannel != 1) {
							handleExportSuccess();
						}
						// Channels 12 and 1 both finish any existing MyStudioActivity and open a
						// new one with the file path.
						if (shareChannel == 12) {
							if (MyStudioActivity.instance != null) {
								MyStudioActivity.instance.finish();
							}
							Intent intent = new Intent();
							intent.setClass(
									appContext,
									MyStudioActivity.class);
							intent.putExtra("shareChannel", shareChannel);// 分享频道
							intent.putExtra("export2share", true);
							intent.putExtra("path", exportedPath);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
							if (shareActivity != null
									&& (!shareActivity.isFinishing())) {
								shareActivity.unbindExportService();
								shareActivity.finish();
								shareActivity = null;
							}
						} else if (shareChannel == 1) {
							if (MyStudioActivity.instance != null) {
								MyStudioActivity.instance.finish();
							}
							Intent intent = new Intent();
							intent.setClass(
									appContext,
									MyStudioActivity.class);
							intent.putExtra("shareChannel", shareChannel);// 分享频道
							intent.putExtra("export2share", true);
							intent.putExtra("path", exportedPath);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
							if (shareActivity != null
									&& (!shareActivity.isFinishing())) {
								shareActivity.unbindExportService();
								shareActivity.finish();
								shareActivity = null;
							}
						} else if (shareChannel == 2
								|| shareChannel == 8 || shareChannel==9 || shareChannel ==10 || shareChannel ==14 || shareChannel ==13) {
							if (exportedPath != null) {
								launchShareBackground(shareChannel, exportedPath, null);
							}
						} else if (shareChannel == 3 || shareChannel == 4
								|| shareChannel == 5 || shareChannel == 6
								|| shareChannel == 11 || shareChannel == 7) {

							if (exportedPath != null) {
								ResolveInfo info = (ResolveInfo) launchIntent.getParcelableExtra("paramResolveInfo");
								launchShareBackground(shareChannel, exportedPath, info);
							}

						}
					}

				}
				break;
			// beginOutput runs on a new thread so the handler's thread is not blocked for the
			// length of the encode.
			case 47:
				new Thread(new Runnable() {
					public void run() {
						if (videoPlayerView != null) {
							exportRunning = true;
							videoPlayerView.beginOutput(exportQuality,
									exportMaxSize,exportMinSize);
						}
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};

	/* 保存导出信息 */
	void saveExportInfo(MediaDatabase mediaDatabase) {
		if (mediaDatabase != null) {
			ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
			if (clipList != null && clipList.size() >= 1) {
				VideoEditorPrefs.setExportFlag(appContext, "exporting");
				VideoEditorPrefs.setDebugLogPath(appContext, LogcatHelper.getLogDir());
				int count = clipList.size();
				// All five slots are blanked first, so a project with 3 clips sets
				// export_file_0..2 and leaves 3..4 empty instead of keeping paths from an earlier
				// export.
				for (int i = 0; i < 5; i++) {//初始化大小为5个文件路径为空
					VideoEditorPrefs.savePref(appContext, "export_file_"+ i, "");
				}
				for (int i = 0; i < count && i < 5; i++) {
					String filePath = clipList.get(i).path;
					VideoEditorPrefs.savePref(appContext, "export_file_"+ i, filePath);
				}

				//背景音乐
				ArrayList<SoundEntity> musicList = this.mediaDatabase.getSoundList();
				if (musicList != null) {
					int musicCount = musicList.size();
					VideoEditorPrefs.savePref(appContext, "export_bg_music_size", ""+musicCount);
					for (int i = 0; i < musicCount; i++) {
						SoundEntity itemMusic = musicList.get(i);
						VideoEditorPrefs.savePref(appContext, "export_bg_music_path_"+i, itemMusic.path);
					}
				}
				else{
					VideoEditorPrefs.savePref(appContext, "export_bg_music_size", "0");
				}
			}
		}
	}
}
