/*
 * Holds interstitial-ad state in static fields shared by every instance: whether an ad is showing,
 * the load mode and the load state. closeAdTimer schedules closeAd after a delay on a Handler.
 * closeAd, when auto-close is permitted and an ad is marked as displayed, clears that flag. It
 * then injects a BACK key press from a new thread, which dismisses whichever window of the app has
 * focus.
 */
package com.obsavel.videoeditor.ads;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * 广告工具类
 * 插屏广告: 它可以在Activity打开或退出的时候，展示一个填满屏幕窗口的广告，可以与某个Activity做关联。
 */
public class InterstitialAdUtil {

    // 广告的唯一识别id(google)
    private static final String AD_UNIT_ID_NORMAL = "YOUR_AD_UNIT_ID_NORMAL";
    private static final String AD_UNIT_ID_Lite = "YOUR_AD_UNIT_ID_LITE";
    private static final String  AD_UNIT_ID_NORMAL_ADD_INMOBI="YOUR_AD_UNIT_ID_NORMAL_ADD_INMOBI";
    private static final String AD_UNIT_ID_BETA_ADD_INMOBI="YOUR_AD_UNIT_ID_BETA_ADD_INMOBI";

    // 单例方法用
    private static InterstitialAdUtil interstitialAdUtil = null;

    private static boolean isDisplay = false; // 广告是否已弹出
    public static final int MODE_LOAD_ONLY = 0; // 仅加载
    public static final int MODE_SHOW_ONLY = 1; // 仅弹出
    public static final int MODE_LOAD_AND_SHOW = 2; // 加载完毕后立即弹出
    private static int loadMode = MODE_LOAD_ONLY; // 加载模式

    /**
     * 6 * 1000 = 6000 ms before an automatic close.
     */
    private static final int AD_AUTO_CLOSE_DELAY_TIME = 6 * 1000; // 自动关闭广告的间隔时间
    private static boolean permitAutoCloseAd = true; // 是否允许自动关闭广告
    private static final boolean ENABLE_AD_AUTO_CLOSE = false; // 是否允许使用自动关闭广告的功能

    // states of ad loading.
    public  static final int	STATE_LOAD_IDLE			= 0;
    public  static final int	STATE_LOAD_DOING		= 1;
    public  static final int	STATE_LOAD_SUCCESSFUL	= 2;
    private static int loadState = STATE_LOAD_IDLE;

    /**
     * 单例制单例
     */
    public static InterstitialAdUtil getInstance(Context context){
        // The first call's context initializes the singleton; since the constructor is public,
        // other instances can exist but share all static state.
        if(interstitialAdUtil==null){
            interstitialAdUtil = new InterstitialAdUtil(context);
        }
        return interstitialAdUtil;
    }

    public InterstitialAdUtil(Context context) {
        init(context);
    }

    /**
     * 初始化广告
     */
    public void init(final Context context) {
    }

    /**
     * 设置广告显示的状态
     * @param state
     */
    private static void setDisplayState(boolean state) {
        isDisplay = state;
    }

    /**
     * 设置加载模式
     * @param mode
     */
    private void setLoadMode(int mode) {
        loadMode = mode;
    }

    /**
     * 设置加载状态
     * @param state
     */
    private static void setLoadState(int state) {
        InterstitialAdUtil.loadState = state;
    }


    /**
     * 广告是否加载完毕
     * @return
     */
    public static boolean isLoaded() {
        return false;
    }

    /**
     * 广告是否已弹出
     * @return
     */
    public static boolean isDisplay() {
        return isDisplay;
    }

    /**
     * 超时自动关闭广告的倒计时功能
     * @param delayed
     */
    private static void closeAdTimer(long delayed) {
        // Handler() binds to the calling thread's Looper, so closeAdTimer must be called from a
        // thread with a Looper, such as the main thread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeAd();
            }
        }.sendEmptyMessageDelayed(0, delayed);
    }

    /**
     * 关闭广告
     */
    public static void closeAd() {
        if(!permitAutoCloseAd) {
            return;
        }
        // Instrumentation's synchronous key injection may not run on the main thread, hence the
        // separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checking then clearing the flag limits this to one BACK press per displayed ad.
                if(isDisplay()) {
                    //关闭广告
                    setDisplayState(false);
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }
            }
        }).start();
    }

    /**
     * 弹出广告
     */
    private static void displayInterstitial() {
    }

    /**
     * 加载广告
     */
    public void loadAds(int mode) {
    }
}
