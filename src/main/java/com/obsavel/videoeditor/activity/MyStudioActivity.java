/*
 * Shows a two-tab studio screen and keeps its pager and radio nav bar in step; when opened after a
 * video export, it also runs the post-export work. onCreate reads the intent's request code first,
 * so initViews can pick the starting tab and indicator position. For an export-to-share launch it
 * then reports success, may show a sharing overlay or a rating dialog, sends edit statistics, and
 * releases the media player on a background thread. Static fields link it to other screens:
 * instance and isRestarting here, plus flags written on MainActivity and ShareActivity. Analytics
 * events go through MobclickAgent throughout.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.guide.GuideView;
import com.obsavel.videoeditor.material.ExportFragment;
import com.obsavel.videoeditor.material.ShotsFragment;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Acts as its own listener for page changes, clicks and radio changes. onPageSelected and
 * onCheckedChanged each update the other's widget, and this stops because a ViewPager only reports
 * a new page, and a RadioGroup only a new check, when the selection actually changes.
 */
public class MyStudioActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RelativeLayout backLayout;
	private Context context;
	/**
	 * When set, onStart relaunches this activity and finishes the current instance; onCreate and
	 * onStart both clear it.
	 */
	public static boolean isRestarting = false;

	private RadioGroup navBar;
	private RadioButton myVideoButton, draftButton;
	private ImageView navIndicator;
	// title
	private TextView titleView;

	/**
	 * True until the first onCheckedChanged call; together with request code 1 it drops the
	 * initial indicator margin once.
	 */
	private boolean isFirstLoad;
	// ViewPager
	private ViewPager viewPager;

	/**
	 * Left edge of the indicator in the slide animation's coordinates, updated after each tab
	 * change so the next slide starts where the last one ended.
	 */
	private int indicatorOffset = 0;
	/**
	 * Shared by initViews and onCheckedChanged, which both write its leftMargin.
	 */
	private ViewGroup.MarginLayoutParams indicatorParams;
	private List<Fragment> fragments;
	private String[] tabTitles;

	private Context appContext;
	private String language;
	private Handler handler = new Handler();
	private LayoutInflater layoutInflater;

	private WindowManager windowManager;
	// 手机Qzone的引导提示图
    private View qqZoneTipView;

    /**
     * Reused for the full-screen tip overlay on each showQzoneShareTip call.
     */
    private WindowManager.LayoutParams tipLayoutParams = new WindowManager.LayoutParams();
    private String exportPath;
    private int shareChannel;
    /**
     * 0 opens the first page; 1 opens the second page with the indicator shifted. Read from the
     * REQUEST_CODE extra, keeping 0 when the extra is absent.
     */
    private int requestCode =0;
	
	public static MyStudioActivity instance;

	/**
	 * Set while the tip overlay is attached to the window manager and cleared on each path that
	 * removes it.
	 */
	private boolean isTipShowing = false;

    public int shareRequestCode =101;

    int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mystudio);
		context = this;
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 // Must run before initViews, which reads requestCode to choose the starting page and the
		 // indicator margin.
		 requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
		 initViews();
	        
		MyStudioActivity.isRestarting = false;
		appContext = this;
		// Published statically so other code can reach the running screen; each new onCreate
		// overwrites it.
		MyStudioActivity.instance = this;

		isFirstLoad = true;

		language = DeviceUtil.getLanguage();
        shareChannel = getIntent().getIntExtra("shareChannel", 0);
		// Only an export-to-share launch runs the block below; a plain launch just shows the tabs.
		boolean isExport2Share = getIntent().getBooleanExtra("export2share", false);
		exportPath = getIntent().getStringExtra("path");
        try {
            if (isExport2Share) {

                // Channel 12 shows the overlay tip and passes false, so no rating dialog competes
                // with it; every other channel may show the rating prompt.
                if (shareChannel == 12) {
                    showQzoneShareTip();
                    handleExportSuccess(false);
                } else {
                    handleExportSuccess(true);
                }
                // 如果不是剪切或压缩，上报编辑统计
                if (!getIntent().getBooleanExtra("trimOrCompress", false)) {
                    reportExportStats();
                }

                // The player release runs off the main thread so onCreate does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPin.releaseMediaPlayer();
                    }
                }).start();
            }
        }
        catch (Exception e) {
            // Any exception in the export handling is printed and swallowed, so the studio screen
            // still opens.
            e.printStackTrace();
        }


	}

    /**
     * @param isShowEvaluate 是否显示评价对话框
     */
    private void handleExportSuccess(Boolean isShowEvaluate) {
        // Both success events are sent on every call, before the media scan and the draft cleanup.
        MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS");
        MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");

        // Uses exportPath from the intent's path extra; a null path makes the File constructor
        // throw, and onCreate's catch absorbs that.
        new MediaScanner(appContext, new File(exportPath));
        // Resets shared state on MainActivity, then has the draft box manager delete the draft now
        // that it has been exported.
        MainActivity.isFirstLaunch = true;
        MainActivity.currentTag = "";
        VideoEditorApplication.getInstance().getDraftBoxManager().deleteDraftBoxAfterExport();

        if (isShowEvaluate) {
            showRatingPromptIfNeeded();
        }
    }

    /**
     * 根据条件判断是否需要弹出评价窗口
     */
    private void showRatingPromptIfNeeded() {
        // Nothing happens unless evaluation is enabled and the evaluate preference is still false.
        if (VideoEditorApplication.isEvaluateEnabled()) {
            SharedPreferences shared = VideoEditorApplication.getPreferences();
            if (!shared.getBoolean("evaluate", false)) {
                // Once "later" has been chosen, the dialog appears only on every fifth call. A
                // stored count of 3 becomes 4 and is saved; a stored 4 becomes 5, so the count is
                // reset to 0 and the dialog is shown.
                if (shared.getBoolean("evaluate_tiplater", false)) {
                    int value = shared.getInt("evaluate_tiplater_count", 0 ) + 1;
                    if (value >= 5) {
                        shared.edit().putInt("evaluate_tiplater_count", 0).commit();
                        showRateDialog();
                    }
                    else {
                        shared.edit().putInt("evaluate_tiplater_count", value).commit();
                    }

                }
                else {
                    // Without a "later" choice, the dialog is shown on each qualifying export.
                    showRateDialog();
                }
            }
        }
    }

    /**
     * 分享至QQ空间 手机Qzone图标引导操作
     */
    private void showQzoneShareTip() {
        MobclickAgent.onEvent(context, "SHARE_VIA_QQZONE_OPEN_TIP");
        // The tip view is inflated fresh on each call and kept in qqZoneTipView, which both close
        // paths remove.
        qqZoneTipView = layoutInflater.inflate(R.layout.qqzoneshare_activity_page_view, null);

        //关闭引导
        new GuideView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SHARE_VIA_QQZONE_CLOSE_TIP");
                isTipShowing = false;
                windowManager.removeViewImmediate(qqZoneTipView);
            }
        }).setup(qqZoneTipView);

        // The open button logs an event and hands off to openQzone, which also removes the
        // overlay.
        qqZoneTipView.findViewById(R.id.OpenClient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SHARE_VIA_QQZONE_OK");
                openQzone();
            }
        });

        // The window manager is looked up lazily and kept for the removals done by the close and
        // open handlers.
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        // Builds an application-level window that is translucent, full screen and not focusable,
        // and fills the parent from a left-centre anchor at offset 0,0.
        tipLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // 设置背景透明
        tipLayoutParams.format = PixelFormat.TRANSLUCENT;
        // 设置Window flag
        tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 设置x、y初始值
        tipLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        tipLayoutParams.x = 0;
        tipLayoutParams.y = 0;

        //设置悬浮窗口长宽数据
        tipLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        tipLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Adding a view that already has a parent throws, so the add is skipped if the view is
        // already attached.
        if (qqZoneTipView.getParent() == null) {
           windowManager.addView(qqZoneTipView, tipLayoutParams);
        }
        isTipShowing = true;
    }

    /**
     * QQZone启动
     */
    private void openQzone() {
        // Launches a fixed external component in a new task; if it cannot start, a toast asks the
        // user to install the app.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName("com.qzone",
                    "com.tencent.sc.activity.SplashActivity");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this,"Install the QQZone app first", Toast.LENGTH_LONG).show();
        } finally {
            // 销毁提示图
            isTipShowing = false;
            // Runs in the finally block, so the overlay is removed whether the launch succeeded or
            // failed.
            windowManager.removeViewImmediate(qqZoneTipView);
        }
    }

	/**
	 * Sets up the title bar, nav bar, tablet scaling, indicator width and pager; it relies on
	 * onCreate having already set requestCode.
	 */
	private void initViews() {

		tabTitles = getResources().getStringArray(R.array.studio_tab_title);
		fragments = new ArrayList<Fragment>();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.home_my_studio));
		
		navIndicator = (ImageView) findViewById(R.id.studio_nav_indicator);
		navBar = (RadioGroup) findViewById(R.id.studio_nav_bar);
		myVideoButton = (RadioButton) findViewById(R.id.studio_nav_myvideo);
		draftButton = (RadioButton) findViewById(R.id.studio_nav_draft);
		
		// myVideoButton takes the array's second entry and draftButton the first.
		myVideoButton.setText(tabTitles[1]);
		draftButton.setText(tabTitles[0]);
		
		// This check happens before the listener is attached below, so the pre-selection neither
		// calls onCheckedChanged nor moves the pager.
		if(this.requestCode == 1)
		{
			navBar.check(R.id.main_nav_featured);
			draftButton.setChecked(true);
		}
		
		navBar.setOnCheckedChangeListener(this);

		// pad
		if (DeviceUtil.isTablet(this)) {
			// On tablets the bar height grows by 1.2 and, below, the indicator height by 1.5, both
			// truncated to int.
			LinearLayout.LayoutParams navBarLayoutParams4Pad = (LinearLayout.LayoutParams) navBar.getLayoutParams();
			navBarLayoutParams4Pad.height = (int) (navBarLayoutParams4Pad.height * 1.2f);
			navBar.setLayoutParams(navBarLayoutParams4Pad);

			float originTextSize = myVideoButton.getTextSize();
			float scale = getResources().getDisplayMetrics().density;
			// getTextSize returns pixels while setTextSize(float) takes scaled units, so the size
			// is divided by density: 14sp at density 2 is 28px, times 1.2 is 33.6, and over 2
			// gives 16.8.
			float padTextSize = (originTextSize * 1.2f) / scale;
			myVideoButton.setTextSize(padTextSize);
			draftButton.setTextSize(padTextSize);

			LinearLayout.LayoutParams indicatorLayoutParams4Pad = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
			indicatorLayoutParams4Pad.height = (int) (indicatorLayoutParams4Pad.height * 1.5f);
			navIndicator.setLayoutParams(indicatorLayoutParams4Pad);
		}
		// Indicator
		int indicatorWidth = (int) Tools.getScreenMetrics(this)[0] / navBar.getChildCount();
		indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
		indicatorParams.width = indicatorWidth;

		// init view pager
		StudioPagerAdapter adapter = new StudioPagerAdapter(getSupportFragmentManager());
		fragments = new ArrayList<Fragment>();
		viewPager.setAdapter(adapter);
		// Request code 1 opens the second page and moves the indicator right by one tab width
		// through leftMargin, since no slide animation has run yet.
		if(this.requestCode == 0)
		{
			viewPager.setCurrentItem(0);
		}else if(this.requestCode == 1)
		{
			viewPager.setCurrentItem(1);
			indicatorParams.leftMargin = indicatorWidth;
		}
		navIndicator.setLayoutParams(indicatorParams);
		// The page listener is attached after setCurrentItem, so the initial page choice does not
		// reach onPageSelected.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, which finishes the screen and returns true; other items
		// return false without calling super.
		boolean ret = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps page 0 to the my-video button and page 1 to the draft button, which in turn drives
		// onCheckedChanged.
		switch (position) {
		case 0:
			navBar.check(R.id.studio_nav_myvideo);
			break;
		case 1:
			navBar.check(R.id.studio_nav_draft);
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// An unknown id falls back to position 0.
		int position = 0;
		switch (checkedId) {
		case R.id.studio_nav_myvideo:
			position = 0;
			break;
		case R.id.studio_nav_draft:
			position = 1;
			break;
		}
		viewPager.setCurrentItem(position, true);

		// Slides from the last stored offset to the chosen button's left edge; fill-after keeps
		// the indicator at the end point.
		TranslateAnimation slider = new TranslateAnimation(indicatorOffset, navBar.getChildAt(position).getLeft(), 0, 0);
		slider.setInterpolator(new LinearInterpolator());

		slider.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
		slider.setFillAfter(true);

		// On the first change after opening with request code 1, the margin set in initViews is
		// cleared, so the translation alone (starting from offset 0) places the indicator instead
		// of adding to that margin.
		if (isFirstLoad && requestCode == 1) {
			indicatorParams.leftMargin = 0;
			navIndicator.setLayoutParams(indicatorParams);
		}
		isFirstLoad = false;

		navIndicator.startAnimation(slider);

		// Stored so the next slide starts from this button's left edge.
		indicatorOffset = navBar.getChildAt(position).getLeft();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:

			// When the stored app-running flag is "false", the main screen is started before this
			// one finishes; otherwise the screen just finishes.
			if (VideoEditorPrefs.getAppRunning(context).equals("false")) {

				Intent intent = new Intent();

				intent.setClass(context, MainActivity.class);

				startActivity(intent);
			}
			finish();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		// Relaunches a fresh MyStudioActivity with input extras, finishes this one and clears the
		// flag, all before super.onStart runs.
		if (MyStudioActivity.isRestarting && context != null) {
			Intent intent = new Intent();
			intent.setClass(context, MyStudioActivity.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "image/video");
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "editor");
			context.startActivity(intent);
			finish();
			MyStudioActivity.isRestarting = false;
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * adapter of studio fragments
     *
     */
    class  StudioPagerAdapter extends FragmentPagerAdapter{
        public StudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fragment = null;
            // Position 0 is the export list and position 1 the shots list; the page count comes
            // from the length of tabTitles.
            switch (i){
                case 0:
                    fragment = new ExportFragment();
                    break;
                case 1:
                    fragment = new ShotsFragment(context);

                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    private void showRateDialog() {
        // The show event is logged before the VideoEditorPrefs check, so it is sent even when no
        // dialog appears.
        MobclickAgent.onEvent(appContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (VideoEditorPrefs.shouldShowExportEvaluateTip(this)) {
            Dialog mdialog = DialogUtils.showVerticalTipsStarsDialog(this, getString(R.string.evaluate_title),
					                    getString(R.string.rate_please), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Logs the cancel event and opens a feedback email containing the
                            // device's feedback text.
                            MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                            sendFeedbackEmail(getString(R.string.email_report_subject), DeviceUtil.getFeedbackText(MyStudioActivity.this));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Stores -1 as the export evaluate count before opening the store
                            // page.
                            VideoEditorPrefs.setExportEvaluateCount(MyStudioActivity.this,  -1);
                            MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // For zh-CN, a market URI with this package name is used. Otherwise
                            // the store's browser activity with appMarketUrl is used when that
                            // store is installed, falling back to the market URI.
                            if (language.equals("zh-CN")) {
                                intent.setData(Uri.parse("market://details?id="
                                        + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                            } else {
                                if (VideoEditorApplication.isGooglePlayInstalled()) {
                                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                    intent.setData(Uri.parse(VideoEditorApplication.appMarketUrl));
                                } else {
                                    intent.setData(Uri.parse("market://details?id="
                                            + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                                }
                            }

                            // If nothing can handle the intent, its data is replaced with
                            // appMarketUrl before the launch.
                            if (intent.resolveActivity(getPackageManager()) == null) {
                                intent.setData(Uri.parse(VideoEditorApplication.appMarketUrl));
                            }
                            
                            startActivity(intent);
                        }
                    });
            // The ok button gets the feedback label and the cancel button the rate label, then the
            // dialog is shown.
            Button button1 = (Button) mdialog.findViewById(R.id.bt_dialog_ok);
            button1.setText(R.string.dialog_evaluate_feedback);
            Button button2 = (Button) mdialog.findViewById(R.id.bt_dialog_cancel);
            button2.setText(R.string.dialog_evaluate_ok);
            mdialog.show();

        }
    }

    /**
     * send feedback email with specific title and text;
     * 
     * @param title
     *            email title
     * @param text
     *            email text
     */
    private void sendFeedbackEmail(String title, String text) {

        // ACTION_SENDTO with a mailto URI targets mail apps, and the chooser lets the user pick
        // one.
        Intent mail = new Intent(Intent.ACTION_SENDTO);
        mail.setData(Uri.parse("mailto:" + VideoEditorPrefs.getFeedbackEmail()));
        mail.putExtra(Intent.EXTRA_SUBJECT, title);
        mail.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(mail, getString(R.string.action_feedback_title)));
    }

    // 上报编辑统计
    private void reportExportStats() {
        // The serialized project arrives in the "date" extra; without a project, nothing is
        // reported.
        MediaDatabase mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");
        if(mediaDatabase != null){
	        // A project with a single clip that is a video adds a one-video event.
	        if(mediaDatabase.getClipArray().size() == 1 && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE){
	            MobclickAgent.onEvent(appContext, "OUTPUT_ONE_VIDEO_EDIT");
	        }
	        if (mediaDatabase.getFxThemeU3DEntity() != null) {
	        	int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
	        	// A non-zero theme value at index 1 selects a named event; otherwise the event
	        	// name is built from the theme id.
	        	if (EditorGlHelper.getThemeValue(themeId, 1).intValue() != 0) {
	        		MobclickAgent.onEvent(appContext, EditorGlHelper.getThemeString(themeId, 4));
	        	} else {
	        		MobclickAgent.onEvent(appContext, "OUTPUT_3DTHEME_"+themeId);
	        	}
	        }
	        
	        if (mediaDatabase.getClipArray() != null && mediaDatabase.getClipArray().size() > 0) {
	            ArrayList<MediaClip> clips = mediaDatabase.getClipArray(); 
	            Boolean hasOriginalFilter = false;
	            Boolean hasTrans = false;
	            for (int i = 0; i < clips.size(); i++) {
	                MediaClip clip = clips.get(i);
	                int filterId = EditorGlHelper.getFxValue(clip.fxFilterEntity.filterId, 0);
	                // Only filter ids 1 to 31 are reported, each as its own event; if no clip
	                // qualifies, the event for filter 0 is sent once after the loop.
	                if (filterId < 32 && filterId > 0 ) {
	                    MobclickAgent.onEvent(appContext, EditorGlHelper.getFilterString(clip.fxFilterEntity.filterId, 4));
	                    hasOriginalFilter = true;
	                }

	                int transId = EditorGlHelper.getTransIndex(clip.fxTransEntityNew.transId);
	                // Transition indexes from 1 up to the name table's last index are reported per
	                // clip; if there are none, the name at index 0 is sent once.
	                if (transId < ConfigTransActivity.transOutputNames.length && transId > 0 ) {
	                    MobclickAgent.onEvent(appContext, ConfigTransActivity.transOutputNames[transId]);
	                    hasTrans = true;
	                }
	            }
	            if (!hasOriginalFilter) {
	                MobclickAgent.onEvent(appContext, EditorGlHelper.getFilterString(EditorGlHelper.getFilterId(0), 4));
	            }
	            if (!hasTrans) {
	                MobclickAgent.onEvent(appContext, ConfigTransActivity.transOutputNames[0]);
	            }
	        }
	
	        // Umeng report Input
	        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
	        // The first sound's path length is bucketed. ShareActivity.hasMusic is set on both
	        // branches, so it always reflects this export.
	        if (soundList != null && soundList.size() > 0) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_MUSIC_USED");
	            logTextLengthStats(soundList.get(0).local_path, "Music");
	            ShareActivity.hasMusic = true;
	        } else {
	            ShareActivity.hasMusic = false;
	        }
	
	        boolean hasClipVoice = false;
	        boolean hasClipText = false;
	        // Starts true and turns false at the first clip that is not an image, so a project of
	        // only images reports the photo-only event.
	        boolean hasOnlyImage = true;
	        // "0" means no text has been seen. The first clip with text sets it to that text's
	        // font type plus "1"; for example, font type 3 gives "31" and the event
	        // OUTPUT_FONT_TYPE_31.
	        String fontType = "0";
	        for (MediaClip clip : mediaDatabase.getClipArray()) {
	            if (!hasClipVoice && clip.getVoiceList() != null && clip.getVoiceList().size() > 0) {
	                hasClipVoice = true;
	            }
	
	            if (!hasClipText) {
	                if (fontType.equals("0") && clip.getTextList() != null && clip.getTextList().size() > 0) {
	                    fontType = clip.getTextList().get(0).font_type + "1";
	                    hasClipText = true;
	                }
	            }
	
	            if (hasOnlyImage) {
	                if (clip.mediaType != VideoEditData.IMAGE_TYPE) {
	                    hasOnlyImage = false;
	                }
	            }
	            // Once set, fontType ends in "1" and can never be "0", so the loop stops as soon
	            // as voice, text and a non-image clip have all been found.
	            if (hasClipText && hasClipVoice && !hasOnlyImage && !fontType.equals("0")) {
	                break;
	            }
	        }
	        if (hasClipVoice) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_VOICE_USED");
	        }
	
	        if (hasClipText) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_SUBTITLE_USED");
	        }
	
	        if (hasOnlyImage) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_PHOTO_MOVIE_ONLY");
	        }
	        MobclickAgent.onEvent(appContext, "OUTPUT_FONT_TYPE_" + fontType);
	
	        // 上报视频编辑时长
	        int duration = mediaDatabase.getTotalDuration();
	        // Each duration lands in exactly one bucket: a value of exactly 10 * 1000 goes to the
	        // first, and 10 * 1000 + 1 to the second.
	        if (duration <= 10 * 1000) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_UNDER_10S");
	        } else if (duration > 10 * 1000 && duration <= 30 * 1000) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_10S_30S");
	        } else if (duration > 30 * 1000 && duration <= 60 * 1000) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_30S_60S");
	        } else if (duration > 60 * 1000 && duration <= 300 * 1000) {
	            MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_60S_5MIN");
	        } else {
	            MobclickAgent.onEvent(appContext, "OUTPUT_DURATION_5MIN_BEYOND");
	        }
	
	        for (MediaClip clip : mediaDatabase.getClipArray()) {
	            // mediaType 0 is logged as video and any other type as image; both get the same
	            // prefix in logTextLengthStats.
	            if (clip.mediaType == 0) {
	                logTextLengthStats(clip.path, "Video");
	            } else {
	                logTextLengthStats(clip.path, "Image");
	            }
	        }
    	}
    }

    /**
     * 统计文件路径长度 方法
     */
    private void logTextLengthStats(String path, String type) {
        String flag = null;
        // A null path counts as length 0 and falls into Below_50.
        int length = (path == null) ? 0 : path.length();
        if (length < 50) {
            flag = "Below_50";
        }else if (length >= 50 && length < 100) {
            flag = "Between_50_100";
        }else if (length >= 100 && length < 200) {
            flag = "Between_100_200";
        }else if (length >= 200 && length < 256) {
            flag = "Between_200_256";
        }else {
            flag = "Beyond_256";
        }
        // Video and Image share the VideoImage prefix, Music gets its own, and any other type
        // keeps the bare bucket name. For example, a 120-character image path gives
        // VIDEOIMAGE_BETWEEN_100_200 after upper-casing.
        if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
            flag = "VideoImage_" + flag;
        }else if (type.equalsIgnoreCase("Music")) {
            flag = "Music_" + flag;
        }
        flag = flag.toUpperCase();
        MobclickAgent.onEvent(appContext, flag);
    }
    
}
