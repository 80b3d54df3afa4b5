/*
 * Hosts a three-tab music picker (preload, local, history) whose ViewPager is kept in step with a
 * RadioGroup nav bar and a sliding indicator image, and owns one MediaPlayer that every tab's
 * MusicConfigFragment shares. Fragments and the settings dialog report back through onResult: code
 * 1 previews a track between musicStart and musicEnd, code 3 only moves that range, and code 2
 * finishes with the chosen SoundEntity. While a preview plays, a daemon Timer task polls the
 * player every 100 ms and posts the position to the handler, which forwards it to the visible tab,
 * and it loops or pauses the player at musicEnd. Static fields carry selection state between this
 * screen, other screens and cancelSelection, and onDestroy tears down the timer, pending messages
 * and player in that order.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.material.MusicConfigFragment;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.MusicSettingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicActivityNew extends BaseActivity implements MediaPlayer.OnCompletionListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        MusicSettingDialog.ResultCallback {

    /**
     * Set to the activity itself in onCreate; cancelSelection casts it back to Activity, so that
     * call only works after onCreate of a live instance.
     */
    private static Context appContext;
    private ImageView navIndicator;
    private RadioGroup navBar;
    private ViewPager viewPager;
    private MusicConfigFragment preloadFragment;
    private MusicConfigFragment localFragment;
    private MusicConfigFragment historyFragment;
    /**
     * Project data read from the "serializableImgData" extra; it is sent back in each result with
     * code 12 and may be null when the extra is absent, which cancelSelection checks.
     */
    private static MediaDatabase mediaDatabase;
    /**
     * Filled from outside this class; onResume hands it to the local tab and then clears it so one
     * selection is delivered only once.
     */
    public static MusicInfo selectedMusic;
    public static SoundEntity selectedSound;
    /**
     * Reset to null in onCreate and filled from the launching intent only on the code 2 path when
     * the caller did not ask for result code 12.
     */
    public static ArrayList<SoundEntity> soundList = null;
    /**
     * X position the next indicator animation starts from; after each tab change it becomes the
     * left edge of the tab just checked.
     */
    private int indicatorOffset = 0;
    private ViewGroup.MarginLayoutParams indicatorParams;
    private MediaPlayer mediaPlayer;

    private final String TAG = "MusicActivityNew";
    /**
     * True until the first onCheckedChanged runs, which uses it to reset the indicator margin once
     * when launched with request code 12.
     */
    private boolean firstCheck = true;
    private RelativeLayout backLayout;
    private TextView titleView;
    /**
     * Preview range in milliseconds, the unit seekTo and getCurrentPosition use; set by onResult
     * codes 1 and 3.
     */
    private int musicStart;
    private int musicEnd;
    /**
     * Copied from the launching intent's extras on the code 2 path so the caller can read them
     * after this activity finishes.
     */
    public static float editorRenderTime = 0;
    public static int editorClipIndex = 0;
    private Handler handler;
    private String tabTitles[];
    private final int startPage = 0;
    /**
     * 页面进入时的参数，1是启动activity，12是启动activityforresult
     */
    private int requestCode = 1;
    /**
     * 返回码：1返回，12 activityforresult
     */
    private int resultCode = 1;

    /**
     * Set in onPause only when the player really was playing, so onResume restarts just the
     * playback the pause interrupted.
     */
    boolean wasPlaying = false;

    /**
     * Cleared by both onResume branches and by onDestroy.
     */
    public static boolean selectingFileAudio;
    /**
     * Passed to setLooping and also decides whether reaching musicEnd seeks back to musicStart or
     * pauses.
     */
    boolean loopPlayback = true;

    /**
     * Statics are reset so a selection left by an earlier instance is not reused; the player is
     * created before initViews because each fragment the adapter creates receives this mediaPlayer
     * reference. Missing REQUEST_CODE or RESULT_CODE extras keep the default of 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_new);
        LogUtil.debug("MusicActivityNew", "xxw onCreate===>");
        // 从需要被添加音频的页面传递过来的参数
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // 获取被请求的code
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        resultCode = getIntent().getIntExtra("RESULT_CODE", resultCode);
        firstCheck = true;
        selectedSound = null;
        soundList = null;
        initMediaPlayer();
        appContext = this;
        initViews();
        initHandler();
        Tools.loadFfmpegLibrary();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.debug("MusicActivityNew", "xxw onSaveInstanceState===>" + selectingFileAudio);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the header and the tab pager; the back button stops the shared player before
     * finishing so a preview does not keep sounding.
     */
    public void initViews() {
        View.OnClickListener onBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                finish();
            }
        };
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(onBackListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_next).setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.toolbox_music));

        tabTitles = new String[] {
                getResources().getString(R.string.music_preload), getResources().getString(R.string.music_my_local),
                getResources().getString(R.string.music_history)
        };
        // Loading ViewPage
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(2); // 是当前页的左右2个界面也要随着变化
        // Loading tab layout
        navIndicator = (ImageView) findViewById(R.id.music_nav_indicator);
        navBar = (RadioGroup) findViewById(R.id.music_nav_bar);
        navBar.setOnCheckedChangeListener(this);
        // Each tab gets an equal share of the first value from Tools.getScreenMetrics, e.g. 1080
        // divided by 3 tabs gives a 360 px wide indicator.
        int itemWidth = (int) (Tools.getScreenMetrics(this)[0] / tabTitles.length);
        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = itemWidth;

        // Setting ViewPage for loading tab
        MusicPagerAdapter adapter = new MusicPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if (requestCode == 12) {
            navIndicator.setLayoutParams(indicatorParams);
            viewPager.setCurrentItem(0);
        } else {
            navIndicator.setLayoutParams(indicatorParams);
            viewPager.setCurrentItem(0);
        }

        // Attached after setCurrentItem, so the initial page choice does not go through
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * The handler is built on the main thread, so progress sent from the timer thread is applied
     * to views there; message 0 carries the position in ms in arg1 and goes only to the fragment
     * of the visible page, with null checks because the adapter creates fragments lazily.
     */
    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:

                    switch (viewPager.getCurrentItem()) {
                    case 0: {
                        if (preloadFragment != null && preloadFragment.musicPlayer != null) {

                            int time = msg.arg1;
                            preloadFragment.musicPlayer.updatePlayProgress(time);
                        }
                        break;
                    }
                    case 1: {
                        if (localFragment != null && localFragment.musicPlayer != null) {
                            int time = msg.arg1;
                            localFragment.musicPlayer.updatePlayProgress(time);
                        }
                        break;
                    }
                    case 2: {
                        if (historyFragment != null && historyFragment.musicPlayer != null) {
                            int time = msg.arg1;
                            historyFragment.musicPlayer.updatePlayProgress(time);
                        }
                        break;
                    }
                    default:
                        break;
                    }

                    break;
                default:
                    break;
                }

            }
        };
    }

    /**
     * Only the home button is consumed; other items return false and keep their default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        default:
            // Do nothing here
            break;
        }

        return handled;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * A swipe checks the matching radio button, which runs onCheckedChanged; its setCurrentItem
     * then targets the page already shown, so the two listeners do not keep calling each other.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
        case 0:
            navBar.check(R.id.music_nav_preload);
            break;
        case 1:
            navBar.check(R.id.music_nav_local);
            break;
        case 2:
            navBar.check(R.id.music_nav_history);
            break;
        default:
            break;
        }
    }

    /**
     * Maps the checked button to a page index, records an analytics event, moves the pager and
     * slides the indicator from the old offset to the new tab's left edge; an unknown id falls
     * back to page 0.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int currentIndex;
        switch (checkedId) {
        case R.id.music_nav_preload:
            com.umeng.analytics.MobclickAgent.onEvent(appContext, "CLICK_MUCISCONFIG_PRELOAD");
            currentIndex = 0;
            break;
        case R.id.music_nav_local:
            com.umeng.analytics.MobclickAgent.onEvent(appContext, "CLICK_MUCISCONFIG_LOCAL");
            currentIndex = 1;
            break;
        case R.id.music_nav_history:
            currentIndex = 2;
            com.umeng.analytics.MobclickAgent.onEvent(appContext, "CLICK_MUCISCONFIG_HISTORY");
            break;
        default:
            currentIndex = 0;
            break;
        }
        viewPager.setCurrentItem(currentIndex, true);
        // With 360 px tabs, going from tab 0 to tab 2 translates from 0 to 720 px.
        TranslateAnimation tAnimation = new TranslateAnimation(indicatorOffset, navBar.getChildAt(currentIndex)
                .getLeft(), 0, 0);
        tAnimation.setInterpolator(new LinearInterpolator());
        tAnimation.setDuration(getResources().getInteger(R.integer.slider_anim_duration)); // 动画间隔
        // The layout margin is never moved, so fill-after is what keeps the indicator sitting
        // under the new tab when the animation ends.
        tAnimation.setFillAfter(true);

        // Runs only on the first check when launched with request code 12, putting the indicator's
        // margin back to 0 so translations are measured from the left edge.
        if (firstCheck && requestCode == 12) {
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        firstCheck = false;
        navIndicator.startAnimation(tAnimation);
        // Stored after the animation starts so the next animation begins where this one ends.
        indicatorOffset = navBar.getChildAt(currentIndex).getLeft();
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position; each
     * call stores the new fragment in the field the handler and onResume read. Every fragment
     * receives the shared mediaPlayer and its tab index, and a position outside 0 to 2 yields
     * null.
     */
    class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int loc) {
            LogUtil.debug("MusicActivityNew", "xxw Fragment getItem===>loc:" + loc);
            MusicConfigFragment fItem = null;
            switch (loc) {
            case 0:
                preloadFragment = new MusicConfigFragment(MusicActivityNew.this, mediaPlayer, 0);
                fItem = preloadFragment;
                break;
            case 1:
                localFragment = new MusicConfigFragment(MusicActivityNew.this, mediaPlayer, 1);
                fItem = localFragment;
                break;
            case 2:
                historyFragment = new MusicConfigFragment(MusicActivityNew.this, mediaPlayer, 2);
                fItem = historyFragment;
                break;
            default:
                break;
            }
            return fItem;
        }

        @Override
        public int getCount() {
            // Three pages, one per tab title.
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }

    /**
     * Any view using the activity as its click listener closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();

    }

    public void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Stop and reset return the shared player to idle so a new data source can be set, and prepare
     * runs synchronously. Any running progress task is cancelled before a new one is scheduled, so
     * only one task posts progress; the timer is created once and reused. Any exception is printed
     * and leaves the preview silent.
     */
    public void playAudio(String path) {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.seekTo(musicStart);
                    mediaPlayer.start();
                    // A musicEnd of 0 means no end was supplied, so the track's full duration
                    // becomes the end.
                    if (musicEnd == 0) {
                        musicEnd = mediaPlayer.getDuration();
                    }
                }
            });
            if (progressTimer == null) {
                // A daemon timer thread does not keep the process alive on its own.
                progressTimer = new Timer(true);
            }
            mediaPlayer.setLooping(loopPlayback);
            if (progressTimer != null) {
                // Drops cancelled tasks from the timer queue before the new one is added.
                progressTimer.purge();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
            }
            progressTask = new PlaybackProgressTask();
            // First run is immediate, then once every progressIntervalMs.
            progressTimer.schedule(progressTask, 0, progressIntervalMs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final int progressIntervalMs = 100;
    private Timer progressTimer = null;
    private PlaybackProgressTask progressTask = null;

    /**
     * Runs on the timer thread and reads the range fields on every tick, so a code 3 range change
     * applies from the next tick. E.g. with musicStart 5000 and musicEnd 20000, a tick reading
     * 20050 seeks back to 5000, so playback can pass the end by up to about one 100 ms interval.
     * Exceptions are swallowed so a player in an unusable state does not kill the timer thread.
     */
    private class PlaybackProgressTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    LogUtil.debug("MusicActivity", "time:" + time + "duration:" + duration);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = time;
                    msg.arg2 = duration;

                    handler.sendMessage(msg);
                    if (time >= musicEnd) {
                        LogUtil.debug("MusicActivity", "reach end_time" + musicEnd + "seekto start_time" + musicStart);
                        if (loopPlayback) {
                            mediaPlayer.seekTo(musicStart);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only request 1003 with non-null data is handled: the project data is attached and the result
     * goes back to the caller with code 12.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("MusicActivityNew", "xxw onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode
                + " isSelectFileAudio:" + selectingFileAudio);
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {

        case 1003:
            // 添加文件选择的结果
            data.putExtra("serializableImgData", mediaDatabase);
            setResult(12, data);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Pauses the preview while the screen is hidden and remembers that it did so.
     */
    @Override
    protected void onPause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                wasPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Playback the pause interrupted is restarted first. If a music selection is pending and the
     * local tab does not exist yet, this same intent is relaunched for result with REQUEST_CODE 12
     * and this instance finishes; otherwise the selection goes to the local tab after 100 ms and
     * the pending state is cleared.
     */
    @Override
    protected void onResume() {
        try {
            if (mediaPlayer != null && wasPlaying) {
                mediaPlayer.start();
                wasPlaying = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("MusicActivityNew", "xxw onResume===>" + selectingFileAudio);
        super.onResume();

        if (selectedMusic != null && viewPager != null) {
            LogUtil.debug("MusicActivityNew", "xxw onResume2===>" + viewPager.getCurrentItem());
            if (selectingFileAudio && localFragment == null) {
                LogUtil.debug("MusicActivityNew", "xxw onResume3===>");
                getIntent().putExtra("REQUEST_CODE", 12);
                startActivityForResult(getIntent(), 1);
                // 避免进入进入并退入函数,ui 不正确
                selectingFileAudio = false;
                // 销毁自己
                finish();
            } else {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (localFragment != null) {
                            localFragment.onMusicSelected(selectedMusic);
                        }
                        selectedMusic = null;
                        selectingFileAudio = false;
                    }
                }, 100);
            }
        }
    }

    /**
     * The timer is cancelled first so no task touches the player after release, and queued
     * messages are removed so no progress reaches fragments after this point.
     */
    @Override
    protected void onDestroy() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progressTask = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        selectedMusic = null;
        selectingFileAudio = false;
        LogUtil.debug("MusicActivityNew", "xxw onDestroy===>");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        LogUtil.debug("MusicActivityNew", "xxw onStop===>");
        super.onStop();
    }

    /**
     * Stops whichever player reports completion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * Callback from MusicSettingDialog; data is dereferenced for codes 1 to 3, so it must not be
     * null for them. Code 1 previews the item over the given range, code 2 confirms the choice and
     * finishes, code 3 only updates the range.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        String path;
        switch (resultCode) {
        case 1:
            MusicInfo musicItem = (MusicInfo) data.getSerializableExtra("item");
            musicStart = data.getIntExtra("music_start", 0);
            musicEnd = data.getIntExtra("music_end", 0);
            path = musicItem.path;
            playAudio(path);
            break;
        case 2:
            // A caller that asked for result code 12 gets the project data back with code 12; any
            // other caller gets the editor values copied into statics and the dialog's own result
            // code.
            if (this.resultCode == 12) {
                data.putExtra("serializableImgData", mediaDatabase);
                selectedSound = (SoundEntity) data.getSerializableExtra("item");
                setResult(12, data);
            } else {

                selectedSound = (SoundEntity) data.getSerializableExtra("item");
                try {
                    editorRenderTime = getIntent().getFloatExtra("editorRenderTime", 0);
                    editorClipIndex = getIntent().getIntExtra("editorClipIndex", 0);
                    soundList = (ArrayList<SoundEntity>) getIntent().getSerializableExtra("soundList");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setResult(resultCode, data);
            }
            finish();
            break;
        case 3:
            musicStart = data.getIntExtra("music_start", 0);
            musicEnd = data.getIntExtra("music_end", 0);
            break;
        default:
            break;
        }
    }

    /**
     * Static entry point that cancels the music choice: when project data exists its sound list is
     * emptied, upCameraClipAudio is called and the data is returned, and the activity stored in
     * appContext finishes with code 12 and cancelMusic set to true.
     */
    public static void cancelSelection() {
        Intent result = new Intent();
        // 取消音乐添加的标记
        result.putExtra("cancelMusic", true);
        if (mediaDatabase != null) {
            if (mediaDatabase.getSoundList() != null) {
                // 清空背景音乐列表
                mediaDatabase.getSoundList().clear();
                // 清空各个片段的背景音乐src
                mediaDatabase.upCameraClipAudio();
            }
            result.putExtra("serializableImgData", mediaDatabase);
        }
        ((Activity) appContext).setResult(12, result);
        ((Activity) appContext).finish();
    }

}
