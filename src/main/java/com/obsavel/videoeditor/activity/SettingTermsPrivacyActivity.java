/*
 * Shows the bundled terms and privacy HTML page in a WebView under a title bar with a back row.
 * The cache mode is picked from network availability before the page loads. The back key steps
 * through the WebView's history before it closes the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

/**
 * 服务条款隐私条款界面
 */
@SuppressLint("JavascriptInterface")
public class SettingTermsPrivacyActivity extends BaseActivity {

    private WebView webView;
    private RelativeLayout backLayout;
    private Context context;
    private ProgressDialog progressDialog = null;
    private Handler handler;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_terms_privacy_layout);
        this.context = this;
        initViews();
    }

    public void initViews() {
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


        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.setting_terms_privacy_info));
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
        // The asset loads straight away inside initViews; the handler created above is not used
        // for it.
        webView.loadUrl("file:///android_asset/help/" + "setting_terms_privacy.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
