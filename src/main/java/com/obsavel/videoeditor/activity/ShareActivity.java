/*
 * Drives the screen that shows an exported video or starts its export, then sends the file to
 * another app through targeted ACTION_SEND intents, the Messenger SDK or the studio screen.
 * onCreate copies intent extras into fields, initViews wires the share buttons, and
 * initExportState uses shareType to export at once, wait for a tap, or only show file info. With
 * shareChannelTag 1 or 4 a tap shares the existing file; otherwise shareToChannel picks a quality
 * and startExport binds FxBgExportService or opens FullScreenExportActivity. Static fields and
 * FxConfig preview sizes are shared with other screens and the export service.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.AdAppAdapter;
import com.obsavel.videoeditor.ads.AppBannerTrafficControl;
import com.obsavel.videoeditor.ads.GlispaAdBanner;
import com.obsavel.videoeditor.ads.InterstitialAdUtil;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.guide.GuideView;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.tool.GridSelectDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MenuItem2;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ShareTargetClickHandler;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.ExportPermissionUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.HorizontalListView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class ShareActivity extends BaseActivity implements VSApiInterFace {

    /**
     * Set to the newest instance in onCreate. The two "more" buttons pass it to GridSelectDialog
     * and ShareTargetClickHandler and read its packageManager, so it must be assigned before any
     * view is tapped.
     */
    public static ShareActivity instance;
    /**
     * True only when the caller asked for ads and an interstitial had already loaded (see
     * initExportState). dismissHandler consumes it once and resets it to false, so ad setup runs
     * at most once per activation.
     */
    public static boolean enableAds = false;
    /**
     * Set true by onBackPressed once it leaves the screen, and reset to false in every onResume.
     */
    public static boolean backPressedFlag = false;
    public static boolean hasMusic = false;

    public static final String[] pingstartChannels = {"PINGSTART", "GLISPANEWAPI", "FACEBOOK"};
    public static final String[] glispaChannels = {"GLISPANEWAPI"};
    public static final String[] mobileCoreChannels = {"PINGSTART", "GLISPANEWAPI", "MOBILECORE"};
    public static final String[] pingstartFacebookChannels = {"PINGSTART", "FACEBOOK"};
    public static final String[] admobFacebookChannels = {"ADMOB", "FACEBOOK"};
    public static final String[] admobFacebookChannelsCopy = {"ADMOB", "FACEBOOK"};
    /**
     * Dialog that dismissHandler cancels and clears on message 0; null when none is showing.
     */
    static Dialog waitingDialog = null;
    /**
     * 处理取消广告等待框
     */
    public static Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, and msg.obj must carry a Context for ad setup. Ads are
            // initialised only while enableAds is true, because the flag is cleared right after.
            // The waiting dialog is cancelled whether or not ads ran, and a null dialog is
            // skipped.
            switch (msg.what) {
                case 0:
                    LogUtil.debug("ADS", "ShareActivity enableAds:" + ShareActivity.enableAds);
                    if (enableAds) {
                        Context context1 = (Context) msg.obj;
                        if (context1 != null) {
                            MainActivity.initAdMode(context1, 1);
                        }
                        enableAds = false;
                    }
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.cancel();
                        waitingDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Read from the "isClip1080p" extra with default false; it is one of the conditions for
     * offering the 1080p mode in buildQualityDialog and for honouring a stored 1080p choice in
     * shareToChannel.
     */
    private boolean isClip1080p; // 是否可以导出1080p
    /**
     * Render surface size from the caller, defaulting to the screen size in onCreate; both values
     * are forwarded unchanged to the background service or the full-screen export screen.
     */
    private int glViewWidth;
    private int glViewHeight;
    private Context context;
    private MediaDatabase mediaDatabase;
    private int screenWidth;
    private int screenHeight;
    private String videoLength;
    private DisplayMetrics dm2;
    private ProgressWheel pb_progress;
    private HorizontalListView hlv_apps_ad;
    private LinearLayout ll_banner_app_ad_share;
    private View contentView;

    /**
     * Used only in initExportState to show the first clip as the cover when no exported file
     * exists yet.
     */
    private ImageLoader imageLoader = new ImageLoader(this);
    private AdAppAdapter adAppAdapter;
    /**
     * Up to four banner entries chosen in initViews. Item clicks index into this list by adapter
     * position, so it must keep the order handed to the adapter.
     */
    private List<AdAppInfo> adAppInfos = new ArrayList<AdAppInfo>();
    private List<AdAppInfo> adAppInfos2 = new ArrayList<AdAppInfo>();
    /**
     * Export helper created by shareFromDraft or shareExportedVideo. onDestroy aborts its export
     * and dismisses its dialog when it exists; it stays null for screens that only show a finished
     * file.
     */
    Tools mTools;
    /**
     * Handler bound to the main thread because the field is created with the activity; export
     * startup is posted to it so it runs after onCreate has returned.
     */
    private Handler mHandler = new Handler();
    /**
     * From the "tag" extra, default 1. Values 1 and 4 mean a finished file sits at exportPath and
     * share taps send it directly; any other value routes taps through shareToChannel to export
     * first. Values 3 and 4 also make back go to the home screen.
     */
    int shareChannelTag = 0;
    /**
     * From the "isDraft" extra; when true, back marks MyStudioActivity as restarting.
     */
    boolean isDraft = false;
    /**
     * 导出类型
     */
    int shareType = -1;
    /**
     * The "editorType" extra, turned from null into an empty string in onCreate, then passed to
     * every Tools instance.
     */
    private String type = "";
    /**
     * Store pages that showFeedbackDialog opens when findShareTarget finds no activity for the
     * matching package key.
     */
    String instagramUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.facebook.katana";
    String whatsAppUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://adsweixin.qq.com/";
    String youkuUrl = "http://adsmobile.youku.com/index/wireless";
    String weiboUrl = "http://adsm.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    /**
     * Sent as EXTRA_TEXT with most targeted shares.
     */
    String caption = "#clipmakerapp make by @clipmakerapp";
    private MediaScannerConnection mediaScannerConnection = null;
    private File scrFile = null;
    private String scrFilePath = null;
    /**
     * Path of the finished file. Set from the "path" extra in onCreate and again in
     * initExportState, then replaced by the output path when an export started here completes; the
     * direct share branches read it, most of them after a null check.
     */
    private String exportPath;
    private String language;

    private Button btn_save_to_my_studio;
    /**
     * Set by each share or preview tap; it only decides which banner-click event is logged.
     */
    private boolean isShared = false;
    /**
     * 输出时长
     */
    private TextView tv_time_size;
    private Button share_preview_bt;
    /**
     * 分享渠道
     */
    private int shareChannel = 0;
    /**
     * 导出质量
     */
    private int exportvideoquality = 0;
    private ScrollView scrollview_video_path;
    private LinearLayout ln_share_ex;
    /**
     * 分享界面
     */
    private TextView tv_title;
    private RelativeLayout backBtn;

    /**
     * Set when an export started through Tools completes; the next onResume clears it and reopens
     * MyStudioActivity with the file, then finishes this screen.
     */
    private boolean pendingExportOpen = false;
    /**
     * Service Messenger
     */
    Messenger serviceMessenger = null;
    /**
     * bind export service which works in the background
     */
    private ServiceConnection exportServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped so that status messages can be sent. Until this runs,
            // sendServiceMessage skips statuses 0 and 1.
            serviceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so statuses 0 and 1 are no longer sent afterwards.
            serviceMessenger = null;
        }
    };
    /**
     * MessageListener变量
     */
    private EditorEventListener myIMsgListener = new EditorEventListener() {
        @Override
        public void onMaterialEvent(MaterialEvent event) {
            LogUtil.info("myIMsgListener", "ok");
        }
    };
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Time in milliseconds of the last click accepted by isDoubleClick; 0 until the first one.
     */
    private long mLastClickTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared exporting flag so a leftover true from an earlier export does not make
        // focus changes message the service.
        FxRenderer.exporting = false;
        // Window features must be requested before setContentView below, otherwise Android throws
        // an exception.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layoutInflater = (LayoutInflater) ShareActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.listview_footer, null);
        listview_foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);
        pb_progress = (ProgressWheel) footerView.findViewById(R.id.progress_wheel);
        dm2 = new DisplayMetrics();
        dm2 = this.getResources().getDisplayMetrics();
        // The root view is kept in contentView because initViews looks up the title bar controls
        // on it.
        contentView = layoutInflater.inflate(R.layout.share_activity, null);
        setContentView(contentView);
        // Edit data for an export started from here. It may be null; initExportState checks it
        // before taking the cover image, and startExport forwards it as is.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Intent intent = getIntent();
        // Omitted extras fall back to the screen size, tag 1, channel 0 and no 1080p.
        glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);
        videoLength = intent.getStringExtra("videoLength");
        shareChannelTag = intent.getIntExtra("tag", 1);
        exportPath = intent.getStringExtra("path");
        shareChannel = intent.getIntExtra("shareChannel", 0);
        isClip1080p = intent.getBooleanExtra("isClip1080p", false);

        Tools.loadFfmpegLibrary();

        context = this;
        // Published before any view is built, since the "more" handlers read instance.
        instance = this;
        // Reset so onBackPressed does not treat an export left over from an earlier screen as
        // still running.
        FxBgExportService.exportRunning = false;

        packageManager = getPackageManager();
        // Any non-zero exportingState closes this screen at once without building views.
        // initExportState sets it to 1 when it starts an export from the draft data, so a second
        // ShareActivity opened during that export finishes immediately.
        if (VideoEditorApplication.exportingState != 0) {
            finish();
        } else {
            language = DeviceUtil.getLanguage();

            String exportType = getIntent().getStringExtra("exporttype");
            if (exportType != null) {
                // Integer.valueOf throws NumberFormatException for a non-numeric string, which
                // would end onCreate here.
                shareType = Integer.valueOf(exportType);
            }
            type = getIntent().getStringExtra("editorType");
            if (type == null) {
                type = "";
            }

            // initViews must run before initExportState, which uses the grid, qzone-row and cover
            // views that initViews looks up.
            initViews();
            initExportState();

            // 注册接收事件
            EventBus.getInstance().register(Integer.valueOf(10), myIMsgListener);
            // The page-entry event is logged for every language except zh-CN.
            if (!VideoEditorApplication.language.equals("zh-CN")) {
                MobclickAgent.onEvent(context,
                        "INTO_SHAREPAGE");
            }
        }
    }

    /**
     * Called from initExportState for finished files that arrive with export2share. It logs
     * success, asks the media scanner to index the file, deletes the draft box entry through the
     * draft manager, marks MainActivity for a first-launch refresh and offers the rating dialog.
     */
    private void onExportSuccess() {
        MobclickAgent.onEvent(ShareActivity.this,
                "EXPORT_VIDEO_SUCCESS");
        MobclickAgent.onEvent(ShareActivity.this,
                "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
        new MediaScanner(context, new File(exportPath));

        MainActivity.isFirstLaunch = true;
        VideoEditorApplication.getInstance().getDraftBoxManager().deleteDraftBoxAfterExport();
        showRateDialog();
    }

    /**
     * The show event is logged even when VideoEditorPrefs decides not to display the dialog. The
     * first listener sends a feedback email; the second stores -1 as the evaluate count and opens
     * a store page for this package.
     */
    private void showRateDialog() {
        MobclickAgent.onEvent(context,
                "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (VideoEditorPrefs.shouldShowExportEvaluateTip(ShareActivity.this)) {
            Dialog dialog = DialogUtils.showVerticalTipsStarsDialog(ShareActivity.this,
                    getString(R.string.evaluate_title),
                    getString(R.string.rate_please),
                    true,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(ShareActivity.this,
                                    "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                            sendFeedbackEmail(ShareActivity.this.getString(R.string.email_report_subject),
                                    DeviceUtil.getFeedbackText(ShareActivity.this));

                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            VideoEditorPrefs.setExportEvaluateCount(ShareActivity.this, -1);
                            MobclickAgent.onEvent(ShareActivity.this,
                                    "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");

                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            // Store choice: zh-CN, and devices where isGooglePlayInstalled returns
                            // false, get a market: URI for this package; others get appMarketUrl
                            // pinned to the store's browser activity. If nothing resolves the
                            // intent, only the data is swapped for appMarketUrl and the intent is
                            // started anyway.
                            if (language.equals("zh-CN")) {
                                Uri content_url = Uri
                                        .parse("market://details?id="
                                                + VideoEditorApplication.getInstance()
                                                .getApplicationContext()
                                                .getPackageName());
                                intent.setData(content_url);
                            } else if (VideoEditorApplication.isGooglePlayInstalled()) {
                                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                Uri content_url = Uri
                                        .parse(VideoEditorApplication.appMarketUrl);
                                intent.setData(content_url);
                            } else {
                                Uri content_url = Uri
                                        .parse("market://details?id="
                                                + VideoEditorApplication.getInstance()
                                                .getApplicationContext()
                                                .getPackageName());
                                intent.setData(content_url);
                            }
                            if (intent.resolveActivity(getPackageManager()) == null) {
                                // 未安装Google Play
                                Uri content_url = Uri
                                        .parse(VideoEditorApplication.appMarketUrl);
                                intent.setData(content_url);
                            }
                            startActivity(intent);
                        }
                    });
            // Labels are set after the dialog is built: the evaluate-feedback string goes on
            // bt_dialog_ok and the evaluate-ok string on bt_dialog_cancel.
            Button confirm = (Button) dialog.findViewById(R.id.bt_dialog_ok);
            confirm.setText(R.string.dialog_evaluate_feedback);
            Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
            cancel.setText(R.string.dialog_evaluate_ok);
            dialog.show();
        }
    }

    /**
     * Export-then-share path used by the trim flow. With shareType -1 it only hides the extra
     * share area. Otherwise it posts the export start to the main handler; the completion callback
     * records the output path, refreshes the file info, finishes the editor and dispatches on
     * shareChannel to an ACTION_SEND intent, the Messenger SDK or MyStudioActivity. resolveInfo
     * must be non-null for channels 3, 4, 5, 6, 7 and 11, which read its activityInfo.
     */
    private void shareExportedVideo(final int shareChannel, final SerializeEditData seData, final ResolveInfo resolveInfo) {
        LinearLayout ln_share_ex = (LinearLayout) findViewById(R.id.ln_share_ex);
        if (shareType != -1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When the helper reports it is not running, a failure toast is shown and the
                    // activity finishes; otherwise its export dialog appears.
                    mTools = new Tools(ShareActivity.this, shareType, null, seData,
                            type);
                    if (mTools.running) {
                        mTools.showExportDialog(ShareActivity.this);
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }
                    mTools.setExportListener(new Tools.ExportCallback() {
                        @Override
                        public void onExportComplete(String outputPath, MediaDatabase database) {

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");

                            // Once a file exists, the editor screen is finished and its static
                            // reference cleared.
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            exportPath = outputPath;
                            refreshExportInfo();
                            new MediaScanner(context, new File(exportPath));

                            MainActivity.isFirstLaunch = true;
                            // MyStudioActivity is flagged as restarting and its current instance
                            // finished so a new one is opened; pendingExportOpen makes the next
                            // onResume open it with this file.
                            MyStudioActivity.isRestarting = true;
                            if (MyStudioActivity.instance != null) {
                                MyStudioActivity.instance.finish();
                            }
                            pendingExportOpen = true;

                            VideoCreator.outputFilePath = null;
                            // Channels 12 and 1 both hand the file to MyStudioActivity with
                            // export2share and trimOrCompress set, then finish this screen.
                            if (shareChannel == 12) {
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                Intent intent = new Intent();
                                intent.setClass(context, MyStudioActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path", exportPath);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } else if (shareChannel == 1) {
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                Intent intent = new Intent();
                                intent.setClass(context, MyStudioActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path", exportPath);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } else if (shareChannel == 2) {
                                // Channels 2, 3 and 4 send only when the file exists as a regular
                                // file; if not, the completion ends without a share.
                                if (exportPath != null) {
                                    Intent intent = new Intent();
                                    // Channel 2 targets a fixed component instead of the resolved
                                    // activity, so resolveInfo may be null here, as the to_weixin
                                    // tap passes it.
                                    ComponentName comp = new ComponentName("com.tencent.mm",
                                            "com.tencent.mm.ui.tools.ShareImgUI");
                                    intent.setComponent(comp);

                                    intent.setAction("android.intent.action.SEND");
                                    intent.setType("video/*");
                                    File file = new File(exportPath);

                                    if (file != null && file.exists() && file.isFile()) {
                                        intent.setType("video/*");
                                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                                        startActivity(intent);

                                    }
                                }

                            } else if (shareChannel == 3) {
                                if (exportPath != null) {
                                    final ActivityInfo pkgName = resolveInfo.activityInfo;
                                    ComponentName comp = new ComponentName(pkgName.applicationInfo.packageName, pkgName.name);
                                    Intent share = new Intent(Intent.ACTION_SEND);

                                    share.setType("video/*");
                                    share.setComponent(comp);

                                    File file = new File(exportPath);

                                    if (file != null && file.exists() && file.isFile()) {
                                        share.setType("video/*");
                                        share.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                                        startActivity(share);
                                    }
                                }
                            } else if (shareChannel == 4) {
                                if (exportPath != null) {
                                    Intent share = new Intent();
                                    ActivityInfo pkgName = resolveInfo.activityInfo;
                                    ComponentName comp = new ComponentName(pkgName.applicationInfo.packageName, pkgName.name);
                                    share.setComponent(comp);
                                    share.setAction("android.intent.action.SEND");
                                    share.setType("video/*");

                                    File file = new File(exportPath);

                                    if (file != null && file.exists() && file.isFile()) {
                                        share.setType("video/*");
                                        share.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                                        startActivity(share);
                                    }
                                }

                            } else if (shareChannel == 5) {
                                /** 分享instagram */
                                if (exportPath != null) {
                                    // Channel 5 adds title, subject and caption text and sends the
                                    // file URI to the resolved activity.
                                    final Uri uri = Uri.fromFile(new File(exportPath));
                                    final ActivityInfo shareActivity = resolveInfo.activityInfo;
                                    ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);

                                    Intent share = new Intent(Intent.ACTION_SEND);

                                    share.setType("video/*");
                                    share.setComponent(comp);
                                    share.putExtra(Intent.EXTRA_TITLE, "Title");
                                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(share);
                                }

                            } else if (shareChannel == 6) {

                                /* 分享youtube */
                                final ContentValues content = new ContentValues(
                                        4);
                                // Channel 6 needs a content URI rather than a file URI. The file
                                // is inserted into the external video table with its path, a date
                                // in seconds and its MIME type; if insert returns null,
                                // queryVideoUri looks up an existing row for the same path, and a
                                // failed lookup shows a toast, logs a failure event and returns
                                // without sharing.
                                content.put(MediaStore.Video.Media.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE,
                                        "video/mp4");
                                LogUtil.debug("cxs", "share path = " + exportPath);
                                content.put(MediaStore.MediaColumns.DATA, exportPath);

                                Uri uri = context
                                        .getContentResolver()
                                        .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                content);
                                if (uri == null) {
                                    String videoUriStr = queryVideoUri(context,
                                            exportPath);
                                    if (videoUriStr == null) {
                                        ToastUtil.show(
                                                context.getResources()
                                                        .getString(R.string.share_info_error),
                                                -1, 1);
                                        MobclickAgent.onEvent(
                                                context,
                                                "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    }
                                    uri = Uri.parse(videoUriStr);
                                }
                                final ActivityInfo shareActivity = resolveInfo.activityInfo;
                                ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);
                                Intent share = new Intent(Intent.ACTION_SEND);

                                share.setType("video/*");
                                share.setComponent(comp);
                                share.putExtra(Intent.EXTRA_TITLE, "Title");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(share);
                            } else if (shareChannel == 8) {
                                // Line回调
                                final Uri uri = Uri.fromFile(new File(exportPath));
                                // Channels 8 and 9 use fixed components, so they do not need
                                // resolveInfo; the channel 9 tap passes null.
                                ComponentName comp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.setComponent(comp);
                                share.putExtra(Intent.EXTRA_TITLE, "Title");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(share);
                            } else if (shareChannel == 9) {
                                // WhatsApp
                                final Uri uri = Uri.fromFile(new File(exportPath));
                                ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.setComponent(comp);
                                share.putExtra(Intent.EXTRA_TITLE, "Title");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(share);
                            } else if (shareChannel == 10) {
                                // SMS
                                File file = new File(exportPath);

                                // Channel 10 puts the file name in "subject" and a localized
                                // message in "body" as plain string extras.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));

                                shareIntent.putExtra("subject", file.getName());

                                shareIntent.setType("video/*");
                                shareIntent.putExtra("body", context.getResources().getString
                                        (R.string.send_to_friend_sms));

                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                startActivity(shareIntent);
                            } else if (shareChannel == 11) {
                                // 分享facebook
                                final Uri uri = Uri.fromFile(new File(exportPath));
                                final ActivityInfo shareActivity = resolveInfo.activityInfo;
                                ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.setComponent(comp);
                                share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(share);
                            } else if (shareChannel == 14) {//facebook Messenger分享
                                // Channel 14 goes through the Messenger SDK instead of a share
                                // intent.
                                shareToFacebookMessenger();
                            } else if (shareChannel == 13) {
                                // EMAIL
                                File file = new File(exportPath);
                                // Channel 13 sends an ACTION_SEND with no component, so the system
                                // resolves which app receives it.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.putExtra("subject", file.getName());
                                shareIntent.setType("video/*");
                                shareIntent.putExtra("body", context.getResources().getString
                                        (R.string.send_to_friend_sms));

                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                startActivity(shareIntent);
                            } else if (shareChannel == 7) {
                                /* 其他分享 */
                                Uri uri = Uri.fromFile(new File(exportPath));
                                // Channel 7 comes from shareToOtherApp. YouTube again gets the
                                // MediaStore content URI built as for channel 6, and every other
                                // app gets the plain file URI with the caption.
                                if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                    LogUtil.info("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);

                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("video/*");
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                    share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                                    share.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                                    startActivity(share);
                                } else {
                                    final ContentValues content = new ContentValues(
                                            4);
                                    content.put(MediaStore.Video.Media.DATE_ADDED,
                                            System.currentTimeMillis() / 1000);
                                    content.put(MediaStore.Video.Media.MIME_TYPE,
                                            "video/mp4");
                                    LogUtil.debug("cxs", "share path = " + exportPath);
                                    content.put(MediaStore.MediaColumns.DATA, exportPath);

                                    Uri uri2 = context
                                            .getContentResolver()
                                            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                    content);
                                    if (uri2 == null) {
                                        String videoUriStr = queryVideoUri(context,
                                                exportPath);
                                        if (videoUriStr == null) {
                                            ToastUtil.show(
                                                    context.getResources()
                                                            .getString(R.string.share_info_error),
                                                    -1, 1);
                                            MobclickAgent.onEvent(
                                                    context,
                                                    "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        }
                                        uri2 = Uri.parse(videoUriStr);
                                    }


                                    final ActivityInfo shareActivity = resolveInfo.activityInfo;
                                    ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);
                                    Intent share = new Intent(Intent.ACTION_SEND);

                                    share.setType("video/*");
                                    share.setComponent(comp);
                                    share.putExtra(Intent.EXTRA_TITLE, "Title");
                                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                                    share.putExtra(Intent.EXTRA_STREAM, uri2);
                                    startActivity(share);
                                }


                            }
                        }
                    });
                }
            });
        } else {
            ln_share_ex.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an export at once from the SerializeEditData in the "date" extra; initExportState
     * calls it for shareType 0 and for 1 with trimOnlyAudio. On completion it shows a thumbnail of
     * the output, refreshes and scans the file, saves the returned database as a draft on a
     * background thread and offers the rating dialog. With shareType -1 it only hides the extra
     * share area.
     */
    protected void shareFromDraft() {
        LinearLayout ln_share_ex = (LinearLayout) findViewById(R.id.ln_share_ex);
        if (shareType != -1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent i = getIntent();
                    SerializeEditData nEditData1 = (SerializeEditData) (i
                            .getSerializableExtra("date"));
                    final SerializeEditData seData = nEditData1;
                    mTools = new Tools(ShareActivity.this, shareType, null, seData,
                            type);
                    if (mTools.running) {
                        mTools.showExportDialog(ShareActivity.this);
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }
                    mTools.setExportListener(new Tools.ExportCallback() {
                        @Override
                        public void onExportComplete(String outputPath, final MediaDatabase database) {

                            // createVideoThumbnail returns null when no frame can be taken; the
                            // cover then keeps its previous image.
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Video.Thumbnails.MINI_KIND);

                            if (bitmap != null) {
                                iv_frameview.setImageBitmap(bitmap);
                            }

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");

                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            exportPath = outputPath;
                            refreshExportInfo();
                            new MediaScanner(context, new File(exportPath));


                            MainActivity.isFirstLaunch = true;
                            // A database that is not a draft is marked complete before it is
                            // saved. The save runs on a new thread that is not awaited, so
                            // showRateDialog runs right away.
                            if (database != null) {
                                if (!database.isDraft) {
                                    database.isComplete = true;
                                }
                                new Thread() {
                                    public void run() {
                                        VideoEditorApplication.getInstance().getDraftBoxManager().createDraft(database);
                                    }

                                }.start();
                            }
                            showRateDialog();
                        }
                    });
                }
            });
        } else {
            ln_share_ex.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("VungleAdsUtil", "ShareActivity onResume is called");
        // Every resume clears backPressedFlag.
        backPressedFlag = false;
        MobclickAgent.onResume(this);

        // Consumed once: the flag is cleared before MyStudioActivity is reopened, so a later
        // resume does not open it again.
        if (pendingExportOpen) {
            pendingExportOpen = false;
            MyStudioActivity.isRestarting = true;
            if (MyStudioActivity.instance != null) {
                MyStudioActivity.instance.finish();
            }
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", true);
            context.startActivity(intent);
            ((Activity) context).finish();
            VideoCreator.outputFilePath = null;
        }
        // A quality dialog left showing is dismissed and dropped on every resume.
        if (qualityDialog != null && qualityDialog.isShowing()) {
            qualityDialog.dismiss();
            qualityDialog = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Status 0 sets FxRenderer.exporting to true and, when the service is bound, sends status
        // 0 to it; onWindowFocusChanged sends 1 when focus returns.
        sendServiceMessage(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Status 1 is sent only while FxRenderer.exporting is true and the service is bound.
            sendServiceMessage(1);
        }
    }

    /**
     * 初始化
     */
    public void initViews() {
        // Looks up views and attaches one click listener per share target. Most target listeners
        // mark isShared, check through findShareTarget that a matching activity exists (otherwise
        // offering its store page), log an event, and then either share the existing file directly
        // when shareChannelTag is 1 or 4, or call shareToChannel with the target's channel number
        // to export first.
        backBtn = (RelativeLayout) contentView
                .findViewById(R.id.rl_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentView.findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.rl_next).setVisibility(View.GONE);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getText(R.string.share));
        // 初始化视频时长与视频大小
        tv_time_size = (TextView) findViewById(R.id.tv_video_time_size);
        ln_share_ex = (LinearLayout) findViewById(R.id.ln_share_ex);
        btn_save_to_my_studio = (Button) findViewById(R.id.btn_save_to_my_studio);

        btn_save_to_my_studio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                // Channel 1 means save: after an export started through Tools, shareExportedVideo
                // opens the file in MyStudioActivity rather than in another app.
                shareToChannel(1, null);
            }
        });

        scrollview_video_path = (ScrollView) findViewById(R.id.scroll_view_video_path);
        share_preview_bt = (Button) findViewById(R.id.bt_share_pre);
        share_preview_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShared = true;
                Intent it = new Intent(Intent.ACTION_VIEW);

                // getMediaType 0 is treated as video and any other value as audio when choosing
                // the viewer's MIME type.
                String type = Tools.getMediaType(exportPath) == 0 ? "video/*" : "audio/*";
                it.setDataAndType(Uri.parse("file://" + exportPath), type);
                ShareActivity.this.context.startActivity(it);
            }
        });
        // Tags 1 and 4 mean the file already exists, so the extra share area replaces the save
        // button.
        if (1 == shareChannelTag || 4 == shareChannelTag) {
            btn_save_to_my_studio.setVisibility(View.GONE);
            ln_share_ex.setVisibility(View.VISIBLE);

        } else {
            ln_share_ex.setVisibility(View.GONE);
            btn_save_to_my_studio.setVisibility(View.VISIBLE);
        }

        ll_banner_app_ad_share = (LinearLayout) contentView.findViewById(R.id.ll_banner_app_ad_share);
        hlv_apps_ad = (HorizontalListView) contentView.findViewById(R.id.hl_app_ad_share);
        // The banner row shows only when the traffic control has at least one ad entry.
        if (AppBannerTrafficControl.getInstace().getAdData() != null && AppBannerTrafficControl.getInstace().getAdData().size() > 0) {
            MobclickAgent.onEvent(context, "SHAREPAGE_SHOW_BANNER_APP_AD_SUCCESS");

            ll_banner_app_ad_share.setVisibility(View.VISIBLE);
            adAppAdapter = new AdAppAdapter(context);
            hlv_apps_ad.setAdapter(adAppAdapter);
            int size = AppBannerTrafficControl.getInstace().getAdData().size();
            // show at most 4 banner apps, rotating through the list on each visit
            if (size > 4) {
                // Worked rotation with 10 entries: a stored index of 0 takes entries 0-3 and
                // stores 3; the next visit sees 10 >= 3+5 and takes 4-7, storing 7; then 10 < 12,
                // so entries 8-9 are taken plus leftStartIndex = 4-(10-1-7) = 2 entries from the
                // front, 0-1, storing 1. A stored index of 0 is always read as a fresh start.
                if (AppBannerTrafficControl.getInstace().getBannerAppLastIndex() == 0) {
                    adAppInfos.addAll(AppBannerTrafficControl.getInstace().getAdData()
                            .subList(0, 4));
                    AppBannerTrafficControl.getInstace().setBannerAppLastIndex(3);
                } else {
                    // With last index L the next window is L+1 to L+4, which fits only when size
                    // >= L+5, hence the +4+1.
                    if (size >= AppBannerTrafficControl.getInstace().getBannerAppLastIndex() + 4 + 1) {
                        int tempSize = AppBannerTrafficControl.getInstace().getBannerAppLastIndex() + 1;
                        adAppInfos.addAll(AppBannerTrafficControl.getInstace().getAdData()
                                .subList(tempSize, tempSize + 4));

                        AppBannerTrafficControl.getInstace().setBannerAppLastIndex(
                                tempSize + 4 - 1);
                    } else {
                        for (int i = AppBannerTrafficControl.getInstace().getBannerAppLastIndex() + 1; i < size; i++) {
                            adAppInfos.add(AppBannerTrafficControl.getInstace().getAdData().get(i));
                        }
                        // Counts how many entries wrap to the front: 4 minus the number still left
                        // after L.
                        int leftStartIndex = 4
                                - (size - 1 - AppBannerTrafficControl.getInstace().getBannerAppLastIndex());
                        adAppInfos.addAll(AppBannerTrafficControl.getInstace().getAdData()
                                .subList(0, leftStartIndex));

                        AppBannerTrafficControl.getInstace().setBannerAppLastIndex(leftStartIndex - 1);

                    }
                }

            } else {
                // Four or fewer entries are shown in full, and the stored index is left unchanged.
                adAppInfos.addAll(AppBannerTrafficControl.getInstace().getAdData());
            }
            // For the GLISPANEWAPI channel every shown entry reports an impression with code 0;
            // openBannerAd later reports a click with code 1.
            if (AppBannerTrafficControl.getInstace().channel.equals("GLISPANEWAPI")) {
                for (int i = 0; i < adAppInfos.size(); i++) {
                    GlispaAdBanner.callBackToGlispa(adAppInfos.get(i).getImpression_glispa(), 0);
                }
            }
            adAppAdapter.addAds(adAppInfos, true);

            hlv_apps_ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    AppBannerTrafficControl.getInstace().sendOnClickBanner(context, "SHARE");
                    if (isShared) {
                        MobclickAgent.onEvent(context, "SHAREPAGE_CLICK_BANNER_APP_AD_AFTER_SHARE");
                    } else {
                        MobclickAgent.onEvent(context, "SHAREPAGE_CLICK_BANNER_APP_AD");
                    }
                    // Click handling depends on the entry's own channel: GLISPANEWAPI opens the
                    // store page, PINGSTART only shows a loading toast, and any other channel only
                    // logs the click.
                    if (adAppInfos.get(position).getChannel().equals("GLISPANEWAPI")) {
                        openBannerAd(position);
                    } else if (adAppInfos.get(position).getChannel().equals("PINGSTART")) {
                        ToastUtil.show(R.string.loading);
                    }

                }
            });
        } else {
            ll_banner_app_ad_share.setVisibility(View.GONE);
        }


        ll_share_to_qqzone = (LinearLayout) findViewById(R.id.ll_share_to_qqzone);
        share_to_grid1 = (LinearLayout) findViewById(R.id.share_to_grid1);
        share_to_grid2 = (LinearLayout) findViewById(R.id.share_to_grid2);
        share_to_grid3 = (LinearLayout) findViewById(R.id.share_to_grid3);
        to_weixin = (FrameLayout) findViewById(R.id.to_weixin);
        // The direct branch for tags 1 and 4 builds the same intent as the matching branch in
        // shareExportedVideo, but for the already existing file; the other branch exports first
        // with the channel number passed on.
        to_weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                ResolveInfo re = findShareTarget(context, "com.tencent.mm");
                if (re == null) {
                    showFeedbackDialog(weixinUrl);

                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
                    if (1 == shareChannelTag || 4 == shareChannelTag) {
                        if (exportPath != null) {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName("com.tencent.mm"
                                    , "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);

                            intent.setAction("android.intent.action.SEND");
                            intent.setType("video/*");
                            File file = new File(exportPath);

                            if (file != null && file.exists() && file.isFile()) {
                                intent.setType("video/*");
                                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                                startActivity(intent);

                            }
                        }
                    } else {
                        shareToChannel(2, null);
                    }
                }
            }
        });
        to_youku = (FrameLayout) findViewById(R.id.to_youku);
        to_youku.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                ResolveInfo re = findShareTarget(context, "com.youku.phone");
                if (re == null) {
                    showFeedbackDialog(youkuUrl);

                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
                    if (1 == shareChannelTag || 4 == shareChannelTag) {
                        if (exportPath != null) {
                            final ActivityInfo pkgName = re.activityInfo;
                            ComponentName comp = new ComponentName(pkgName.applicationInfo.packageName, pkgName.name);
                            Intent share = new Intent(Intent.ACTION_SEND);

                            share.setType("video/*");
                            share.setComponent(comp);

                            File file = new File(exportPath);

                            if (file != null && file.exists() && file.isFile()) {
                                share.setType("video/*");
                                share.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                                startActivity(share);
                            }
                        }
                    } else {
                        shareToChannel(3, re);
                    }

                }
            }
        });
        to_qqzone = (FrameLayout) findViewById(R.id.to_qqzone);
        // No availability check here: tags 1 or 4 show the guide overlay, while other tags export
        // with channel 12, which ends in MyStudioActivity.
        to_qqzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                if (1 == shareChannelTag || 4 == shareChannelTag) {
                    showQqzoneShare();
                } else {
                    shareToChannel(12, null);
                }
            }
        });
        to_weibo = (FrameLayout) findViewById(R.id.to_weibo);
        to_weibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                ResolveInfo re = findShareTarget(context, "com.sina.weibo");
                if (re == null) {
                    showFeedbackDialog(weiboUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
                    if (1 == shareChannelTag || 4 == shareChannelTag) {
                        // 分享weibo
                        if (exportPath != null) {
                            Intent share = new Intent();
                            ActivityInfo pkgName = re.activityInfo;
                            ComponentName comp = new ComponentName(pkgName.applicationInfo.packageName, pkgName.name);
                            share.setComponent(comp);
                            share.setAction("android.intent.action.SEND");
                            share.setType("video/*");
                            File file = new File(exportPath);
                            if (file != null && file.exists() && file.isFile()) {
                                share.setType("video/*");
                                share.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                                startActivity(share);
                            }
                        }
                    } else {
                        shareToChannel(4, re);
                    }

                }
            }
        });

        to_instagram = (FrameLayout) findViewById(R.id.to_instagram);
        to_instagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                ResolveInfo re = findShareTarget(context,
                        "com.instagram.android");
                if (re == null) {
                    showFeedbackDialog(instagramUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this,
                            "SHARE_VIA_INSTAGRAM");
                    if (1 == shareChannelTag || 4 == shareChannelTag) {
                        // 分享instagram
                        if (exportPath != null) {
                            final Uri uri = Uri.fromFile(new File(exportPath));
                            final ActivityInfo shareActivity = re.activityInfo;
                            ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);

                            Intent share = new Intent(Intent.ACTION_SEND);

                            share.setType("video/*");
                            share.setComponent(comp);
                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(share);
                        }
                    } else {
                        shareToChannel(5, re);
                    }
                }
            }

        });

        to_youtube = (FrameLayout) findViewById(R.id.to_youtube);
        to_youtube.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                ResolveInfo re = findShareTarget(context, "com.google.android.youtube");
                if (re == null) {
                    showFeedbackDialog(youtubeUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
                    // Same MediaStore insert-then-lookup as channel 6 in shareExportedVideo,
                    // because this target receives a content URI.
                    if (1 == shareChannelTag || 4 == shareChannelTag) {
                        /** 分享youtube */
                        final ContentValues content = new ContentValues(4);
                        content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil.debug("cxs", "share path = " + exportPath);
                        content.put(MediaStore.MediaColumns.DATA, exportPath);
                        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                        if (uri == null) {
                            String videoUriStr = queryVideoUri(context, exportPath);

                            if (videoUriStr == null) {
                                ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            }
                            uri = Uri.parse(videoUriStr);
                        }
                        final ActivityInfo shareActivity = re.activityInfo;

                        ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.setComponent(comp);
                        share.putExtra(Intent.EXTRA_TITLE, "Title");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(share);
                    } else {
                        shareToChannel(6, re);
                    }

                }
            }
        });

        to_messenger_btn = (FrameLayout) findViewById(R.id.to_facebook_messenger);
        to_messenger_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShared = true;

                // This button does no findShareTarget check before sharing.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
                //分享到Facebook Messenger
                if (1 == shareChannelTag || 4 == shareChannelTag) {
                    shareToFacebookMessenger();
                } else {
                    shareToChannel(14, null);
                }

            }
        });

        to_facebook_btn = (FrameLayout) findViewById(R.id.to_facebook);
        to_facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShared = true;

                if (hasMusic && !VideoEditorPrefs.isSharedToFacebook(ShareActivity.this)) {
                    VideoEditorPrefs.setSharedToFacebook(ShareActivity.this, true);
                    showFacebookTip();
                } else {
                    shareToFacebook();
                }
            }
        });

        to_more = (FrameLayout) findViewById(R.id.to_more);
        to_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                // Builds one grid item per share target, each with index -1; the click handler
                // receives the same list in the same order.
                List<ResolveInfo> shareList = queryShareTargets();
                ArrayList<MenuItem2> mis = new ArrayList<MenuItem2>();
                for (Iterator<ResolveInfo> i = shareList.iterator(); i.hasNext(); ) {
                    ResolveInfo ri = i.next();
                    MenuItem2 mi = new MenuItem2();
                    mi.index = -1;
                    mi.icon = ri.loadIcon(instance.packageManager);
                    mi.title = ri.loadLabel(instance.packageManager);
                    mis.add(mi);
                }
                GridSelectDialog dialog = new GridSelectDialog(instance, mis,
                        new ShareTargetClickHandler(instance, shareList));
                dialog.show();
            }
        });

        to_more_cn = (FrameLayout) findViewById(R.id.to_more_cn);
        to_more_cn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same behaviour as the to_more button, with the same analytics event.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                List<ResolveInfo> shareList = queryShareTargets();
                ArrayList<MenuItem2> mis = new ArrayList<MenuItem2>();
                for (Iterator<ResolveInfo> i = shareList.iterator(); i.hasNext(); ) {
                    ResolveInfo ri = i.next();
                    MenuItem2 mi = new MenuItem2();
                    mi.index = -1;
                    mi.icon = ri.loadIcon(instance.packageManager);
                    mi.title = ri.loadLabel(instance.packageManager);
                    mis.add(mi);
                }
                GridSelectDialog dialog = new GridSelectDialog(instance, mis,
                        new ShareTargetClickHandler(instance, shareList));
                dialog.show();
            }
        });
        to_line = (FrameLayout) findViewById(R.id.to_line);
        to_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                ResolveInfo re = findShareTarget(context, "jp.naver.line.android");
                if (re == null) {
                    showFeedbackDialog(lineUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
                    if (1 == shareChannelTag || 4 == shareChannelTag) {
                        // Line回调
                        if (exportPath != null) {
                            final Uri uri = Uri.fromFile(new File(exportPath));
                            final ActivityInfo shareActivity = re.activityInfo;
                            // The fixed component is used; re only confirms that a matching
                            // activity exists.
                            ComponentName comp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(comp);
                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(share);
                        }
                    } else {
                        shareToChannel(8, re);
                    }
                }
            }
        });

        to_whatApp = (FrameLayout) findViewById(R.id.to_whatApp);
        to_whatApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                ResolveInfo re = findShareTarget(context, "com.whatsapp");
                if (re == null) {
                    showFeedbackDialog(whatsAppUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
                    if (1 == shareChannelTag || 4 == shareChannelTag) {
                        // WhatsApp
                        if (exportPath != null) {
                            final Uri uri = Uri.fromFile(new File(exportPath));
                            ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.setComponent(comp);
                            share.putExtra(Intent.EXTRA_TITLE, "Title");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(share);
                        }
                    } else {
                        // Channel 9 passes null because its completion branch uses a fixed
                        // component.
                        shareToChannel(9, null);
                    }
                }
            }
        });

        to_SMS = (FrameLayout) findViewById(R.id.to_SMS);
        to_SMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
                // SMS and email have no availability check; both send the file with the name as
                // "subject" and a localized "body".
                if (1 == shareChannelTag || 4 == shareChannelTag) {
                    // SMS
                    if (exportPath != null) {
                        File file = new File(exportPath);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                        shareIntent.putExtra("subject", file.getName());
                        shareIntent.setType("video/*");
                        shareIntent.putExtra("body", context.getResources().getString
                                (R.string.send_to_friend_sms));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(shareIntent);
                    }
                } else {
                    shareToChannel(10, null);
                }
            }

        });

        to_EMail = (FrameLayout) findViewById(R.id.to_email);
        to_EMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isShared = true;
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
                if (1 == shareChannelTag || 4 == shareChannelTag) {
                    // EMAIL
                    if (exportPath != null) {
                        File file = new File(exportPath);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra("subject", file.getName());
                        shareIntent.setType("video/*");
                        shareIntent.putExtra("body", context.getResources().getString
                                (R.string.send_to_friend_sms));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(shareIntent);
                    }

                } else {
                    shareToChannel(13, null);
                }

            }
        });


        rootLayout = (LinearLayout) findViewById(R.id.share_video_root_lay);
        frameLayout = (RelativeLayout) findViewById(R.id.share_video_lay);
        iv_frameview = (ImageView) findViewById(R.id.share_video_frame);


        // The cast applies to the first metric before the integer math, so a width of 1080 gives
        // 1080*5/7 = 771.
        int width = (int) Tools.getScreenMetrics(this)[0] * 5 / 7;
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        int popmargintop = getResources().getDimensionPixelSize(R.dimen.share_act_margintop);
        textParams.topMargin = popmargintop;

        LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(width, width);
        paramsFrame.gravity = Gravity.CENTER;

    }

    /**
     * Shares exportPath as video/mp4 through the Messenger SDK with request code 1 and a small
     * JSON metadata string, using the static instance as the calling activity.
     */
    private void shareToFacebookMessenger() {
        ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams.newBuilder(Uri.parse("file://" + exportPath), "video/mp4").setMetaData("{ \"video\" : \"video\" }").build();
        MessengerUtils.shareToMessenger(instance, 1, shareToMessengerParams);

    }

    /**
     * Rebuilds export parameters from the "trim_bundle" extra and runs the export-then-share flow
     * for the tapped channel. The bundle must be present: getBundleExtra returns null when it is
     * missing, and the first getInt call would then throw.
     */
    private void shareToChannelWithTrim(int channel, ResolveInfo ri) {
        Bundle b = getIntent().getBundleExtra("trim_bundle");
        int editType = b.getInt("editType");
        ArrayList<String> inputPathList = b.getStringArrayList("inputPathList");
        String outputPath = b.getString("outputPath");
        String outputPath2 = b.getString("outputPath2");
        int startTime = b.getInt("startTime");
        int endTime = b.getInt("endTime");
        int compressWidth = b.getInt("compressWidth");
        int compressHeight = b.getInt("compressHeight");
        SerializeEditData seData = Tools.buildExportData(this, editType, inputPathList, outputPath, outputPath2, startTime, endTime, compressWidth, compressHeight, 0);
        shareExportedVideo(channel, seData, ri);
    }

    /**
     * open GlispaAd - url on banner
     *
     * @param id
     */
    private void openBannerAd(int id) {
        // Reports the click, fires the simulated click on the entry's download URL, then opens the
        // store details page for its package, pinned to the store browser activity when
        // isGooglePlayInstalled is true.
        GlispaAdBanner.callBackToGlispa(adAppInfos.get(id).getClick_glispa(), 1);
        // simulated click
        GlispaAdBanner.imitateClickAd(adAppInfos.get(id).getDownUrl());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        if (VideoEditorApplication.isGooglePlayInstalled()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        }

        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + adAppInfos.get(id).getPkgName()));
        context.startActivity(intent);
    }

    /**
     * 初始化导出状态
     */
    private void initExportState() {
        exportPath = getIntent().getStringExtra("path");
        LogUtil.debug(null, "视频路径--->" + exportPath);
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        // Ads are enabled only when the extra asks for them and isLoaded reports true after
        // getInstance(context).
        boolean env = getIntent().getBooleanExtra("enableads", false);
        if (env) {
            InterstitialAdUtil.getInstance(context);
            if (!InterstitialAdUtil.isLoaded()) {
                env = false;
            }
        }
        enableAds = env;

        Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio", false);
        // shareType 0, and shareType 1 from Tools.startVideoExport (which alone sends
        // "trimOnlyAudio", with the serialized "date" extra), starts an export here from "date".
        // The trim screen's shareType 1 exports from "trim_bundle" once a channel is tapped.
        // Types 2, 3 and 4 arrive with a finished file and only show its info. With -1 nothing is
        // exported.
        if ((shareType == 0) || (shareType == 1 && trimOnlyAudio)) {
            shareFromDraft();
            // Set right after the export is posted, so any ShareActivity opened meanwhile finishes
            // at once in onCreate.
            VideoEditorApplication.exportingState = 1;
        } else if (shareType == 3 || shareType == 2 || shareType == 4) {
            // With export2share true, the success handling and statistics run, and the media
            // player is released on its own thread; without it, only the file info is shown.
            Boolean export2share = getIntent().getBooleanExtra("export2share", false);
            refreshExportInfo();
            if (export2share) {
                // An exception from the success steps is printed and swallowed, so the screen
                // still opens.
                try {
                    onExportSuccess();
                    logExportStats();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MediaPin.releaseMediaPlayer();
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // zh-CN shows only the third grid and hides the qzone row unless isDownloadedQQFromMarket
        // is true; every other language shows the first two grids.
        if (language.equals("zh-CN")) {
            share_to_grid1.setVisibility(View.GONE);
            share_to_grid2.setVisibility(View.GONE);
            share_to_grid3.setVisibility(View.VISIBLE);
            if (!VideoEditorApplication.isDownloadedQQFromMarket()) {
                ll_share_to_qqzone.setVisibility(View.GONE);
            }
        } else {
            share_to_grid1.setVisibility(View.VISIBLE);
            share_to_grid2.setVisibility(View.VISIBLE);
            share_to_grid3.setVisibility(View.GONE);

        }

        // The cover comes from the exported file for tags 1 and 4, otherwise from the first clip
        // of the edit data, whose get(0) needs at least one clip.
        if (1 == shareChannelTag || 4 == shareChannelTag) {
            Bitmap bitmap;
            bitmap = ThumbnailUtils.createVideoThumbnail(exportPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                iv_frameview.setImageBitmap(bitmap);
            }
        } else {
            if (mediaDatabase != null)
                imageLoader.displayImage(mediaDatabase.getClipArray().get(0).path, iv_frameview, "hsview_big");
        }
    }

    /**
     * Shows path, duration and size for tags 1 and 4 and starts a media scan; with any other tag
     * or a null path it does nothing. For .mp3 files the duration comes from the "exportduration"
     * extra (default 0), otherwise from element 3 of Tools.getVideoRealWidthHeight; the text is
     * the duration followed by the formatted size in parentheses.
     */
    private void refreshExportInfo() {
        if ((1 == shareChannelTag || 4 == shareChannelTag) && exportPath != null) {
            TextView tv_video_path = (TextView) findViewById(R.id.tv_video_path);
            tv_video_path.setText(getResources()
                    .getString(R.string.file_path) + exportPath);
            tv_time_size.setVisibility(View.VISIBLE);

            String time;

            if (exportPath.endsWith(".mp3")) {
                time = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0)) + "("
                        + FileUtil.formatSize(FileUtil.getFileSize(exportPath), 1073741824L) + " )";
            } else {
                time = SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(exportPath)[3]) + "("
                        + FileUtil.formatSize(FileUtil.getFileSize(exportPath), 1073741824L) + " )";
            }

            tv_time_size.setText(time);
            new MediaScanner(context, new File(exportPath));
            MainActivity.isFirstLaunch = true;
            MainActivity.currentTag = "";
        }
    }

    /**
     * 分享到第三方软件
     *
     * @param re 第三方分享软件包
     */
    public void shareToOtherApp(ResolveInfo re) {
        // Entry for a target picked in the "more" grid. It logs a per-package event (packages
        // without a branch log nothing), then shares the existing file for tags 1 and 4, using the
        // MediaStore content URI for YouTube and the file URI otherwise, or exports first as
        // channel 7. Any Throwable, including a missing target activity, is printed and ignored.
        isShared = true;
        try {
            if (!re.activityInfo.packageName.equals("com.google.android.youtube")) {
                if (re.activityInfo.packageName.equals("com.instagram.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
                } else if (re.activityInfo.packageName.equals("com.facebook.katana")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
                } else if (re.activityInfo.packageName.equals("com.snapchat.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
                } else if (re.activityInfo.packageName.equals("com.whatsapp")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
                } else if (re.activityInfo.packageName.equals("jp.naver.line.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
                } else if (re.activityInfo.packageName.equals("com.tencent.mm")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
                } else if (re.activityInfo.packageName.equals("com.tencent.mobileqq")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
                } else if (re.activityInfo.packageName.equals("com.youku.phone") || re.activityInfo.packageName.equals("com.youku.tv")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
                }
            } else {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            }
            if (1 == shareChannelTag || 4 == shareChannelTag) {
                Uri uri = Uri.fromFile(new File(exportPath));
                if (!re.activityInfo.packageName.equals("com.google.android.youtube")) {
                    LogUtil.info("shareDefault", "packageName" + re.activityInfo.packageName + "name" + re.activityInfo.name);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                    share.setComponent(new ComponentName(re.activityInfo.packageName, re.activityInfo.name));
                    startActivity(share);
                } else {
                    final ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    LogUtil.debug("cxs", "share path = " + exportPath);
                    content.put(MediaStore.MediaColumns.DATA, exportPath);

                    Uri uri2 = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    if (uri2 == null) {
                        String videoUriStr = queryVideoUri(context, exportPath);
                        if (videoUriStr == null) {
                            ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        }
                        uri2 = Uri.parse(videoUriStr);
                    }
                    final ActivityInfo shareActivity = re.activityInfo;
                    ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.setComponent(comp);
                    share.putExtra(Intent.EXTRA_TITLE, "Title");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                    share.putExtra(Intent.EXTRA_STREAM, uri2);
                    startActivity(share);
                }
            } else {
                shareToChannel(7, re);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private List<ResolveInfo> queryShareTargets() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("")));
        List<ResolveInfo> l = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> shareList = new ArrayList<ResolveInfo>();
        int index = 0;
        for (Iterator<ResolveInfo> i = l.iterator(); index < l.size() && i.hasNext(); ) {
            ResolveInfo ri = i.next();
            // skip YouTube and this app itself
            if (ri.activityInfo.packageName.equals("com.google.android.youtube") ||
                    ri.activityInfo.packageName.equals(VideoEditorApplication.packageName)) {
            } else if (l.get(index).activityInfo.packageName.equals(ri.activityInfo.packageName)) {
                shareList.add(ri);
            }
            index++;
        }
        return shareList;
    }

    /**
     * 显示Facebook版权提示的dialog
     */
    private void showFacebookTip() {
        // Confirming the tip is the only path from here to shareToFacebook.
        DialogUtils.showTipDialog(
                context,
                getString(R.string.abc_action_bar_home_description),
                getString(R.string.facebook_copyright_tip),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToFacebook();
                    }
                });
    }

    private void shareToFacebook() {
        // Offers the store page when no facebook activity matches; otherwise shares the existing
        // file for tags 1 and 4, or exports first as channel 11 with the resolved activity.
        ResolveInfo re = findShareTarget(context, "com.facebook.katana");
        if (re == null) {
            showFeedbackDialog(facebookUrl);

        } else {
            MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB");
            if (1 == shareChannelTag || 4 == shareChannelTag) {
                final Uri uri = Uri.fromFile(new File(exportPath));
                final ActivityInfo shareActivity = re.activityInfo;
                ComponentName comp = new ComponentName(shareActivity.applicationInfo.packageName, shareActivity.name);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.setComponent(comp);
                share.putExtra(Intent.EXTRA_TEXT, caption);// 设置分享文字
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(share);
            } else {
                shareToChannel(11, re);
            }

        }
    }

    private void shareToChannel(int channel, ResolveInfo re) {

        // Chooses how a tapped channel is exported. For any shareType but 1, the preview size is
        // saved the first time, the stored quality is read, and either the quality dialog opens
        // (0) or the size is restored and the export starts. shareType 1 goes to the trim export
        // for any non-zero channel; channel 0 does nothing there.
        if (shareType != 1) {

            // frameSkip holds the saved preview height and frameDrop the width, as the restore
            // below and in buildQualityDialog reads them back.
            if (FxConfig.frameSkip == 0 && FxConfig.frameDrop == 0) {
                FxConfig.frameSkip = FxConfig.previewHeight;
                FxConfig.frameDrop = FxConfig.previewWidth;
            }

            // getExportType defaults to 0, so a user with no stored mode always sees the quality
            // dialog.
            exportvideoquality = VideoEditorPrefs.getExportType(context, 0);
            if (exportvideoquality == 0) {
                selectExportQuality(channel, re);
            } else {
                // 如果不是0，设置分辨率
                FxConfig.previewHeight = FxConfig.frameSkip;
                FxConfig.previewWidth = FxConfig.frameDrop;
                if (exportvideoquality == 2) {
                    MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
                } else if (exportvideoquality == 1) {
                    MobclickAgent.onEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
                } else if (exportvideoquality == 3) // 1080模式
                {
                    // 1080p is used only when loopAnim is on, the clip allows it, the shorter
                    // screen side is at least 1080 and the user is pro; a 1080x2340 screen passes
                    // the size test, a 720x1600 one falls back to quality 2.
                    if (FxConfig.loopAnim && isClip1080p
                            && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080
                            && VideoEditorApplication.isProUser()) {

                        FxConfig.previewHeight = 1080;
                        FxConfig.previewWidth = 1920;
                        MobclickAgent.onEvent(context,
                                "OUTPUT_AUTO_1080P_QUALITY");
                    } else {
                        // The fallback changes the quality for this export only; the stored
                        // preference is left as it was.
                        exportvideoquality = 2;
                        MobclickAgent.onEvent(context,
                                "OUTPUT_AUTO_KEEP_QUALITY");
                    }
                }

                checkExportBackground(channel, re);
            }
        } else if (channel != 0) {
            shareToChannelWithTrim(channel, re);
        }
    }

    /**
     * 检测是否在后台导出
     *
     * @param channel
     * @param re
     */
    private void checkExportBackground(final int channel, final ResolveInfo re) {
        // Background export is attempted unless the preference is 1 (foreground) or a watermark is
        // shown. Without ExportPermissionUtil permission the user chooses: confirm requests the
        // permission and does not start the export here, while cancel stores foreground mode,
        // stores -1 for the background export tip and exports at once.
        int orputBackground = VideoEditorPrefs.getOutputBackgroundType(context, 0);
        if (orputBackground != 1 && !FxConfig.showWatermark) {
            //1，检查权限
            boolean isGrant = ExportPermissionUtil.hasPermission(ShareActivity.this);
            if (!isGrant) {//没有权限弹框页面
                Dialog dialog = DialogUtils.showVerticalTipsDialog(ShareActivity.this,
                        "",
                        getString(R.string.export_dialog_msg),
                        false,
                        new View.OnClickListener() {// 点击了确定

                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(
                                        ShareActivity.this,
                                        "OUTPUT_BACKGROUND");
                                ExportPermissionUtil.requestPermission(
                                        ShareActivity.this, getPackageName());
                            }

                        }, new View.OnClickListener() {// 点击了取消
                            @Override
                            public void onClick(View v) {
                                MobclickAgent
                                        .onEvent(ShareActivity.this,
                                                "OUTPUT_FOREGROUND");
                                VideoEditorPrefs.setOutputBackgroundType(ShareActivity.this, 1);
                                VideoEditorPrefs.setBackgroundExportTips(ShareActivity.this, -1);
                                startExport(channel, re);
                            }
                        });

                Button confirmDialog = (Button) dialog.findViewById(R.id.bt_dialog_ok);
                confirmDialog.setText(R.string.export_dialog_ok);
                Button cancelDialog = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
                cancelDialog.setText(R.string.export_dialog_cancel);
                dialog.show();
            } else {//有权限直接进入后台导出界面
                startExport(channel, re);
            }

        } else {
            startExport(channel, re);
        }
    }

    private void startExport(int channel, ResolveInfo re) {

        LogUtil.debug("showExportDialog", "showExportDialog---77777");
        // Background mode needs preference 0 and no watermark: FxBgExportService is bound with the
        // edit data, sizes, quality, channel, tag and optional ResolveInfo. Otherwise the same
        // extras go to FullScreenExportActivity and this screen finishes; a preference of 0 is
        // first switched to 1, which on this branch happens only when a watermark is shown.
        int orputBackground = VideoEditorPrefs.getOutputBackgroundType(context, 0);
        if (orputBackground == 0 && !FxConfig.showWatermark) {

            Intent exportService = new Intent(ShareActivity.this, FxBgExportService.class);
            exportService.putExtra("serializableImgData", mediaDatabase);
            exportService.putExtra("glViewWidth", glViewWidth);
            exportService.putExtra("glViewHeight", glViewHeight);
            exportService.putExtra("exportvideoquality", exportvideoquality);
            exportService.putExtra("shareChannel", channel);
            exportService.putExtra("tag", shareChannelTag);
            if (re != null) {
                exportService.putExtra("paramResolveInfo", re);
            }
            exportService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The service's static reference to this screen is set before binding; onDestroy
            // clears it again.
            FxBgExportService.shareActivity = ShareActivity.this;
            // BIND_AUTO_CREATE creates the service if needed; serviceMessenger becomes usable only
            // once onServiceConnected runs.
            bindService(exportService, exportServiceConnection, BIND_AUTO_CREATE);
            MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
        } else //在前台导出
        {
            if (orputBackground == 0) {
                VideoEditorPrefs.setOutputBackgroundType(ShareActivity.this, 1);
            }

            if (FxConfig.showWatermark) {
                MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
            } else {
                MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");

            }

            // Foreground export runs in its own screen, so this activity finishes right after
            // starting it.
            Intent it = new Intent(ShareActivity.this, FullScreenExportActivity.class);
            it.putExtra("serializableImgData", mediaDatabase);
            it.putExtra("glViewWidth", glViewWidth);
            it.putExtra("glViewHeight", glViewHeight);
            it.putExtra("exportvideoquality", exportvideoquality);
            it.putExtra("shareChannel", channel);
            it.putExtra("tag", shareChannelTag);
            if (re != null) {
                it.putExtra("paramResolveInfo", re);
            }
            startActivity(it);
            finish();
        }
    }

    private ResolveInfo findShareTarget(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        List<ResolveInfo> l = getPackageManager().queryIntentActivities(intent,
                0);
        ResolveInfo re = null;
        for (Iterator<ResolveInfo> i = l.iterator(); i.hasNext(); ) {
            re = i.next();
            ActivityInfo ai = re.activityInfo;
            if (ai.packageName.contains(key) || ai.name.contains(key)) {
                return re;
            }
        }
        return null;
    }

    /**
     * 获取视频Uri通过文件路径
     */
    public static String queryVideoUri(Context context, String videoFilePath) {
        // Looks up the MediaStore row whose DATA matches the path and returns the external video
        // content URI with "/" and the row id appended, so id 42 gives that URI ending in /42.
        // Returns null when no row matches; on an exception it shows the share error toast, logs
        // the failure event and returns null unless the URI was already built.
        ContentResolver resolive = context.getContentResolver();
        Cursor cursor = null;
        String videoUriStr = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {MediaStore.Video.Media._ID};
            // The path is bound as a selection argument to LIKE, not spliced into the SQL text.
            String selection = MediaStore.Video.Media.DATA + " LIKE ?";
            String[] selectionArgs = {videoFilePath};
            cursor = resolive.query(uri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);

            LogUtil.info("cxs", "columnIndex=" + columnIndex);
            // The count is checked after moveToFirst, so an empty result returns null before
            // getLong is reached.
            if (cursor.getCount() == 0) {
                return null;
            }
            long videoID = cursor.getLong(columnIndex);
            cursor.close();
            if (videoID != -1) {
                videoUriStr = uri.toString() + "/" + videoID;
            }
            LogUtil.debug("cxs", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    /**
     * Shows a tip whose confirm button opens url with ACTION_VIEW; callers pass the store URL of
     * the app that findShareTarget could not find.
     */
    public void showFeedbackDialog(String url) {
        final String url2 = url;
        DialogUtils.showTipDialog(
                context,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.share_info6),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                        startActivity(it);
                    }
                });

    }

    @Override
    public void VideoShowActionApiCallBake(String command, int error_code, String result) {
    }


    private LayoutInflater layoutInflater;
    private PackageManager packageManager;
    private FrameLayout to_facebook_btn, to_messenger_btn, to_instagram,
            to_youtube;
    private LinearLayout rootLayout;
    private RelativeLayout frameLayout;
    private ImageView iv_frameview;

    private FrameLayout to_weixin;
    private FrameLayout to_youku;
    private FrameLayout to_weibo;
    private FrameLayout to_whatApp;
    private FrameLayout to_line;
    private FrameLayout to_SMS;
    private FrameLayout to_EMail;
    private FrameLayout to_more_cn;
    private LinearLayout share_to_grid1;
    private LinearLayout share_to_grid2;
    private LinearLayout share_to_grid3;

    private FrameLayout to_more;
    /**
     * footer
     */
    private View footerView;
    /**
     * 查看更多
     */
    private TextView listview_foot_more;

    private void selectExportQuality(final int channel, final ResolveInfo re) {
        buildQualityDialog(channel, re);
    }

    /**
     * Set by buildQualityDialog and cleared when a fast or hd pick dismisses it or onResume finds
     * it showing; a 1080p pick leaves it open.
     */
    Dialog qualityDialog = null;
    boolean MISC = false;

    /**
     * Builds the export mode dialog and records the tapped channel and target in mChannel and
     * mResolveInfo. Each pick stores a quality option one lower than exportvideoquality (fast 0/1,
     * hd 1/2, 1080p 2/3). Non-pro 1080p picks then open the purchase dialog and stop; pro 1080p
     * sets a 1920x1080 preview; other picks restore the saved preview size when both saved values
     * are non-zero, and then checkExportBackground runs.
     */
    private void buildQualityDialog(final int channel, final ResolveInfo re) {
        mResolveInfo = re;
        mChannel = channel;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within a second of the last accepted one are ignored, so a quick second tap
                // does not run the switch or start the export path again.
                if (!isDoubleClick()) {
                    switch (v.getId()) {
                        case R.id.bt_dialog_mode_fast:
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
                            VideoEditorPrefs.setQualityOption(context, 0);
                            exportvideoquality = 1;
                            if (null != qualityDialog && qualityDialog.isShowing()) {
                                qualityDialog.dismiss();
                                qualityDialog = null;
                            }

                            break;

                        case R.id.bt_dialog_mode_hd:
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
                            VideoEditorPrefs.setQualityOption(context, 1);
                            exportvideoquality = 2;
                            if (null != qualityDialog && qualityDialog.isShowing()) {
                                qualityDialog.dismiss();
                                qualityDialog = null;
                            }
                            break;
                        case R.id.bt_dialog_mode_1080p_ads:
                        case R.id.bt_dialog_mode_1080p_pro:
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
                            VideoEditorPrefs.setQualityOption(context, 2);
                            exportvideoquality = 3;

                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                            break;
                        // Any other id leaves exportvideoquality unchanged, so the code below runs
                        // with its previous value.
                        default:
                            break;
                    }

                    if (exportvideoquality == 3) {
                        if (!VideoEditorApplication.isProUser()) {
                            showPurchaseDialog();
                            return;
                        } else {
                            FxConfig.previewHeight = 1080;
                            FxConfig.previewWidth = 1920;
                        }
                    } else if (FxConfig.frameSkip != 0 && FxConfig.frameDrop != 0) {
                        FxConfig.previewHeight = FxConfig.frameSkip;
                        FxConfig.previewWidth = FxConfig.frameDrop;
                    }

                    checkExportBackground(channel, re);
                }
            }
        };

        String[] modes = null;
        if (FxConfig.loopAnim && isClip1080p
                && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
            // The first mode entry is the 1080p variant when the device and clip qualify; a pro
            // user's pick exports it, anyone else's opens the purchase dialog. Otherwise it is an
            // empty string and the dialog receives only fast and hd as real modes.
            modes = new String[]{"1080_pro", "fast", "hd"};
        } else {
            modes = new String[]{"", "fast", "hd"};
        }
        qualityDialog = DialogUtils.showExportModeDialog(this, null, null, modes, listener);
    }

    /**
     * The channel and target last passed to buildQualityDialog.
     */
    ResolveInfo mResolveInfo = null;
    int mChannel = 0;

    /**
     * Returns true when fewer than 1000 ms have passed since the last accepted click; only
     * accepted clicks update mLastClickTime. After an accepted click at T, a click at T+500
     * returns true and one at T+1200 returns false, because it is measured from T. A difference of
     * 0 or less counts as a new click.
     */
    public boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long timeD = now - mLastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }

    /**
     * Logs the prompt and shows a confirm dialog whose text includes the loop-animation line only
     * when FxConfig.loopAnim is true. The buy button opens the pro purchase flow with a fixed
     * tracking parameter; the cancel button is only recoloured here.
     */
    public void showPurchaseDialog() {
        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
        String btName = this.getString(R.string.setting_purchase);
        Dialog buyDia = DialogUtils.showConfirmDialog(ShareActivity.this, this.getString(R.string.app_pro_version)
                , this.getString(R.string.buy_pro_tip_content_new)
                + (FxConfig.loopAnim ? this.getString(R.string.buy_pro_tip_content_new_2) : "")
                + this.getString(R.string.buy_pro_tip_content_new_water)
                , true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
                        String param = "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner";
                        VideoEditorApplication.openProPurchase(context, param);
                    }
                }, null);
        Button buttonO = (Button) buyDia.findViewById(R.id.bt_dialog_ok);
        buttonO.setText(btName);
        Button buttonC = (Button) buyDia.findViewById(R.id.bt_dialog_cancel);
        buttonC.setTextColor(this.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    void sendServiceMessage(int status) {
        // Status 0 also sets FxRenderer.exporting. Statuses 0 and 1 are sent only while exporting
        // is true and the service is bound; status 2 skips those checks, and onBackPressed sends
        // it while FxBgExportService.exportRunning is true. A RemoteException is printed and
        // ignored.
        if (0 == status) {
            FxRenderer.exporting = true;
        }
        if (2 == status || (FxRenderer.exporting && (serviceMessenger != null))) {
            Message msg = Message.obtain(null, status, 0, 0);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unbindExportService() {
        // Unbinds the export service and clears FxRenderer.exporting. Call it only while bound,
        // because unbindService throws IllegalArgumentException for a connection that is not
        // bound.
        if (exportServiceConnection != null) {
            unbindService(exportServiceConnection);
        }
        FxRenderer.exporting = false;
    }

    @Override
    protected void onDestroy() {
        // Stops any export started through Tools before the activity goes: the notification and
        // progress timer are cleared, the export aborted and its dialog dismissed. The listener is
        // then removed under the same key 10 used in onCreate, and the service's static reference
        // to this screen is cleared.
        if (mTools != null) {
            mTools.clearExportNotification();
            mTools.stopProgressTimer();
            mTools.abortExport();
            if (mTools.exportDialog != null && mTools.exportDialog.isShowing()) {
                mTools.exportDialog.dismiss();
            }
        }
        super.onDestroy();
        // 移除事件
        EventBus.getInstance().unregister(10, myIMsgListener);
        FxBgExportService.shareActivity = null;
    }

    public void showQqzoneShare() {
        showQqzoneTip();
    }

    /**
     * Reused for every overlay show; showQqzoneTip sets all of its fields each time.
     */
    private WindowManager.LayoutParams qqzoneLayoutParams = new WindowManager.LayoutParams();
    private LinearLayout ll_share_to_qqzone;
    private FrameLayout to_qqzone;
    private View qqzoneTipView;
    /**
     * True while the guide overlay is attached to the window; onBackPressed closes the overlay
     * first when it is true.
     */
    private boolean qqzoneTipShowing = false;
    private WindowManager wm;

    /**
     * 显示Qzone引导教程
     */
    private void showQqzoneTip() {
        // Inflates a new guide view on each call and adds it to the WindowManager as a
        // full-screen, translucent, non-focusable application window. Closing the guide or tapping
        // OpenClient removes it again.
        MobclickAgent.onEvent(ShareActivity.this,
                "SHARE_VIA_QQZONE_OPEN_TIP");
        qqzoneTipView = layoutInflater.inflate(R.layout.qqzoneshare_activity_page_view, null);
        new GuideView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShareActivity.this,
                        "SHARE_VIA_QQZONE_CLOSE_TIP");
                qqzoneTipShowing = false;
                wm.removeViewImmediate(qqzoneTipView);
            }
        }).setup(qqzoneTipView);
        qqzoneTipView.findViewById(R.id.OpenClient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShareActivity.this,
                        "SHARE_VIA_QQZONE_OK");
                openQqzoneClient();
            }
        });
        if (wm == null) {
            wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }

        qqzoneLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        qqzoneLayoutParams.format = PixelFormat.TRANSLUCENT;
        qqzoneLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        qqzoneLayoutParams.gravity = Gravity.LEFT
                | Gravity.CENTER_VERTICAL;
        qqzoneLayoutParams.x = 0;
        qqzoneLayoutParams.y = 0;
        qqzoneLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        qqzoneLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        /**
         * If qqzoneTipView is not yet added to window manager, do so
         */
        if (qqzoneTipView.getParent() == null) {
            wm.addView(qqzoneTipView, qqzoneLayoutParams);
        }
        qqzoneTipShowing = true;
    }

    /**
     * 打开QQ空间客户端
     */
    private void openQqzoneClient() {
        // Launches the fixed client activity in a new task; if startActivity throws, a toast asks
        // the user to install the app. The finally block removes the overlay either way, so
        // showQqzoneTip must have set wm and the view first.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.qzone", "com.tencent.sc.activity.SplashActivity");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Install the QQZone app first", Toast.LENGTH_LONG).show();
        } finally {
            qqzoneTipShowing = false;
            wm.removeViewImmediate(qqzoneTipView);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: a running background export receives status 2, then
        // an open guide overlay is closed, and only after that does the screen leave. Tags 3 and 4
        // go home through goHome; every other tag shows a draft-saved toast and replaces
        // MyStudioActivity with a new one carrying REQUEST_CODE 1.
        if (FxBgExportService.exportRunning) {
            sendServiceMessage(2);
        } else if (qqzoneTipShowing) {
            if (wm != null && qqzoneTipView != null) {
                wm.removeViewImmediate(qqzoneTipView);
            }
            qqzoneTipShowing = false;
        } else {
            if (isDraft) {
                MyStudioActivity.isRestarting = true;
            }
            if (shareChannelTag != 3 && shareChannelTag != 4) {
                if (MyStudioActivity.instance != null) {
                    MyStudioActivity.instance.finish();
                }
                ToastUtil.show(R.string.draft_saved, -1, 0);
                Intent it = new Intent(context, MyStudioActivity.class);
                it.putExtra("REQUEST_CODE", 1);
                startActivity(it);
                finish();
            } else {
                VideoEditorApplication.goHome(ShareActivity.this);
            }
            backPressedFlag = true;
            LogUtil.debug("cxs", "onBackPressed2");
        }
    }

    /**
     * 发送反馈邮件
     *
     * @param subject String
     * @param text    String
     */
    private void sendFeedbackEmail(String subject, String text) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mailto; the address comes
        // from VideoEditorPrefs.
        Intent emaileIntent = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.parse("mailto:" + VideoEditorPrefs.getFeedbackEmail());
        emaileIntent.setData(uri);
        emaileIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emaileIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(emaileIntent,
                getString(R.string.action_feedback_title)));
    }

    private void logExportStats() {
        // Reads the "date" extra as a MediaDatabase and logs analytics events for single-video
        // projects, filters and transitions per clip, music, voice-over, subtitles and font,
        // all-image projects, duration band and path-length bands. It also sets the static
        // hasMusic flag that the facebook button reads. Without the extra it logs nothing and
        // leaves hasMusic unchanged.
        Intent i = getIntent();
        MediaDatabase m = (MediaDatabase) (i.getSerializableExtra("date"));

        if (m != null) {
            // A project with exactly one clip logs OUTPUT_ONE_VIDEO_EDIT only when its current
            // clip is a video.
            if (m.getClipArray().size() == 1) {
                if (m.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE)
                    MobclickAgent.onEvent(context,
                            "OUTPUT_ONE_VIDEO_EDIT");
            }

            if (m.getClipArray() != null && m.getClipArray().size() > 0) {
                ArrayList<MediaClip> mediaClipList = m.getClipArray();
                Boolean exportUsingFilter = false;
                Boolean exportUsingTransition = false;
                for (int j = 0; j < mediaClipList.size(); j++) {
                    MediaClip mediaClip = mediaClipList.get(j);
                    /* Filter related log */
                    int getCuttenFilterIndex = EditorGlHelper.getFxValue(mediaClip.fxFilterEntity.filterId, 0);
                    // Filter indices 1 to 31 count as used filters and log their own name; other
                    // indices are ignored, and if no clip qualifies, the name for filter id 0 is
                    // logged after the loop.
                    if (getCuttenFilterIndex < 32 && getCuttenFilterIndex > 0) {
                        MobclickAgent.onEvent(context,
                                EditorGlHelper.getFilterString(mediaClip.fxFilterEntity.filterId, 4));
                        exportUsingFilter = true;
                    }

                    /* Transition related log */
                    int tempFxIdx = EditorGlHelper.getTransIndex(mediaClip.fxTransEntityNew.transId);
                    // Transition indices from 1 to the last entry of transOutputNames log that
                    // name; entry 0 is logged after the loop only when no clip had a transition.
                    if (tempFxIdx < ConfigTransActivity.transOutputNames.length && tempFxIdx > 0) {
                        MobclickAgent.onEvent(context,
                                ConfigTransActivity.transOutputNames[tempFxIdx]);
                        exportUsingTransition = true;
                    }
                }

                if (!exportUsingFilter) {
                    /* Export without using any filter */
                    MobclickAgent.onEvent(context,
                            EditorGlHelper.getFilterString(EditorGlHelper.getFilterId(0), 4));
                }
                if (!exportUsingTransition) {
                    /* Export without using any transition */
                    MobclickAgent.onEvent(context,
                            ConfigTransActivity.transOutputNames[0]);
                }
            }
            ArrayList<SoundEntity> sl = m.getSoundList();
            if (sl != null && sl.size() > 0) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_MUSIC_USED");
                // Only the first sound entry's path length is bucketed, under the Music prefix.
                logTextLengthStats(sl.get(0).local_path, "Music");
                hasMusic = true;
            } else {
                hasMusic = false;
            }
            // fontType stays "0" until a clip with text is found; it then becomes the first text's
            // font_type followed by "1", so font_type 3 gives "31" and the event
            // OUTPUT_FONT_TYPE_31.
            String fontType = "0";
            boolean checkAllImages = true;
            boolean checkVoiceOver = false;
            boolean checkSubTitle = false;
            for (MediaClip mc : m.getClipArray()) {
                if (!checkVoiceOver) {
                    if (mc.getVoiceList() != null && mc.getVoiceList().size() > 0) {
                        checkVoiceOver = true;
                    }
                }
                if (!checkSubTitle) {
                    if (fontType.equals("0")) {
                        if (mc.getTextList() != null && mc.getTextList().size() > 0) {
                            //添加副标题字体
                            fontType = mc.getTextList().get(0).font_type + "1";
                            checkSubTitle = true;
                        }
                    }
                }
                // checkAllImages turns false at the first clip that is not an image.
                if (checkAllImages
                        && mc.mediaType != VideoEditData.IMAGE_TYPE) {
                    checkAllImages = false;
                }
                // The loop stops early only once voice-over, subtitle and non-image clips have all
                // been found; otherwise it visits every clip.
                if (checkSubTitle && checkVoiceOver && !checkAllImages && !fontType.equals("0")) {
                    break;
                }
            }
            if (checkVoiceOver) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_VOICE_USED");
            }
            if (checkSubTitle) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_SUBTITLE_USED");
            }
            if (checkAllImages) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_PHOTO_MOVIE_ONLY");
            }
            MobclickAgent.onEvent(context, "OUTPUT_FONT_TYPE_" + fontType);

            int durationInt = m.getTotalDuration();
            // Bands include their upper bound: 10000 falls in UNDER_10S, 10001 in 10S_30S, 45000
            // in 30S_60S, and anything above 300000 in 5MIN_BEYOND.
            if (durationInt <= 10000) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_DURATION_UNDER_10S");
            } else if (durationInt > 10000 && durationInt <= 30000) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_DURATION_10S_30S");
            } else if (durationInt > 30000 && durationInt <= 60000) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_DURATION_30S_60S");
            } else if (durationInt > 60000 && durationInt <= 300000) {
                MobclickAgent.onEvent(context,
                        "OUTPUT_DURATION_60S_5MIN");
            } else {
                MobclickAgent.onEvent(context,
                        "OUTPUT_DURATION_5MIN_BEYOND");
            }
            for (MediaClip clip : m.getClipArray()) {
                // mediaType 0 is labelled Video and every other type Image; both map to the same
                // VIDEOIMAGE prefix in logTextLengthStats.
                if (clip.mediaType == 0) {
                    logTextLengthStats(clip.path, "Video");
                } else {
                    logTextLengthStats(clip.path, "Image");
                }
            }
        }
    }

    private void logTextLengthStats(String text, String keyPre) {
        // Buckets the length of text, null counting as 0, and logs the upper-cased event: Video or
        // Image give a VIDEOIMAGE_ prefix, Music a MUSIC_ prefix, anything else none. A
        // 73-character image path logs VIDEOIMAGE_BETWEEN_50_100, and a 256-character music path
        // logs MUSIC_BEYOND_256.
        int textLen = text == null ? 0 : text.length();
        String textEventTag = "";
        // Lower bounds are inclusive and upper bounds exclusive, so a length of 50 lands in
        // Between_50_100 and 255 in Between_200_256.
        if (textLen < 50) {
            textEventTag = "Below_50";
        } else if (textLen >= 50 && textLen < 100) {
            textEventTag = "Between_50_100";
        } else if (textLen >= 100 && textLen < 200) {
            textEventTag = "Between_100_200";
        } else if (textLen >= 200 && textLen < 256) {
            textEventTag = "Between_200_256";
        } else {
            textEventTag = "Beyond_256";
        }
        String logTag;
        if (keyPre.equalsIgnoreCase("Video") || keyPre.equalsIgnoreCase("Image")) {
            logTag = "VideoImage_" + textEventTag;
        } else if (keyPre.equalsIgnoreCase("Music")) {
            logTag = "Music_" + textEventTag;
        } else {
            logTag = textEventTag;
        }
        logTag = logTag.toUpperCase();
        MobclickAgent.onEvent(context, logTag);
    }
}
