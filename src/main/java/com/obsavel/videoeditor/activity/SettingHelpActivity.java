/*
 * Shows the app's help page in a WebView. At start it loads a bundled HTML asset picked by app
 * language. A "more" row loads a remote page whose address is built from ConfigServer and the
 * language. The cache mode is set from network availability at start, and it switches to
 * LOAD_CACHE_ELSE_NETWORK after a remote load finishes while the loading dialog is up. The back
 * key steps through WebView history before it closes the screen.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 应用内置帮助网页
 */
@SuppressLint("JavascriptInterface")
public class SettingHelpActivity extends BaseActivity {

    private WebView webView;
    private RelativeLayout backLayout;
    private RelativeLayout nextLayout;
    private Context context;
    /**
     * Remote help address, built once in initViews but loaded only after the "more" row is tapped.
     */
    private String url;
    /**
     * A new dialog is created on each tap of the "more" row; the WebViewClient callbacks dismiss
     * whichever one the field holds at that moment.
     */
    private ProgressDialog progressDialog = null;
    private Handler handler;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_layout);
        this.context = this;
        initViews();
    }

    public void initViews() {
        // The language is appended to the configured base plus a fixed query part; for language
        // "zh-CN" the string ends in "getSettingHelp&lang=zh-CN".
        url = ConfigServer.getAdsUrl() + "getSettingHelp&lang="
                + VideoEditorApplication.language;
        OnClickListener backListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        };
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(backListener);
        View ivArrow = findViewById(R.id.iv_back_arrow);
        ivArrow.setVisibility(View.VISIBLE);

        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        View ivMore = findViewById(R.id.iv_next_help_more);
        ivMore.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.setting_help_info));
        handler = new Handler();
        webView = (WebView) findViewById(R.id.webview);
        // When online, pages always come from the network; when offline, only cached content
        // loads.
        if (NetworkUtil.isNetworkAvailable(context)) {
            // 设置不用缓存,只用网络
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // 启动本地缓存
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // Posting runs the asset load after the current message, that is after onCreate's work,
        // has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "zh-CN" gets the Chinese page, and every other language
                // gets the English one.
                if (VideoEditorApplication.language.equals("zh-CN")) {
                    webView.loadUrl("file:///android_asset/help/" + "setting_help_zh-CN.html");
                } else {
                    webView.loadUrl("file:///android_asset/help/" + "setting_help_en-US.html");
                }
            }
        });
        nextLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An analytics event is recorded on every tap of the "more" row.
                com.umeng.analytics.MobclickAgent.onEvent(SettingHelpActivity.this,
                        "SETTINGHELP_CLICK_HELP_MORE");
                progressDialog = new ProgressDialog(SettingHelpActivity.this);
                progressDialog.setMessage(getResources().getString(
                        R.string.loading));
                progressDialog.show();
                // The client is set only here, so the asset load at start runs without these
                // callbacks.
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The dialog is touched only while the activity is alive and not
                        // finishing.
                        if (context != null && !isFinishing()) {
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                // The cache mode changes only when a dialog was showing, so it
                                // changes on the first finished page after a tap; later loads then
                                // prefer the cache over the network.
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            }
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        if (context != null && !isFinishing()) {
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // The toast sits outside the finishing check, so it shows on any load
                        // error, even while the screen is closing.
                        ToastUtil.show(getResources().getString(
                                        R.string.setting_help_network_err_info), -1,
                                Toast.LENGTH_SHORT);
                    }

                });
                // Each tap reloads the same remote URL; the post lets the click handler return
                // first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });

            }

        });
        LogUtil.debug("cxs", "url=" + url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when no page is left does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
