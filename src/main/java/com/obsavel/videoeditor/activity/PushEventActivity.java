/*
 * Shows a web page in a WebView, using the intent's "url" extra or, when that is absent, a
 * settings-help address built from ConfigServer.getAdsUrl() and the app language. The cache mode
 * is chosen from network availability, then a posted task shows a progress dialog, installs a
 * WebViewClient and loads the page. The client's callbacks dismiss the dialog, switch the cache to
 * LOAD_CACHE_ELSE_NETWORK after the first finished page and show a toast on errors. Both the back
 * button and the back key finish the activity and may start MainActivity, depending on a stored
 * app-running flag.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class PushEventActivity extends BaseActivity{
    
    /**
     * Holds the activity itself; the click listeners and WebViewClient callbacks check it before
     * touching the dialog.
     */
    private Context context;
    private WebView webView;
    private RelativeLayout backLayout;
    private RelativeLayout nextLayout;
    
    private TextView titleView;
    private Handler handler;
    
    /**
     * Created lazily by whichever load runs first, then shared by both load paths and dismissed by
     * the current WebViewClient.
     */
    private ProgressWheelDialog loadingDialog = null;
    private String url;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_layout);
        context = this;
        // getStringExtra gives null when no "url" extra was passed, and initViews then falls back
        // to the help page.
        url = this.getIntent().getStringExtra("url");
        
        initViews();
    }

    public void initViews(){
        // Example: with language "en" the address becomes the ads URL followed by
        // "getSettingHelp&lang=en".
        if(url == null){
            url = ConfigServer.getAdsUrl() + "getSettingHelp&lang="+VideoEditorApplication.language;
        }
        
        View.OnClickListener backOnClickLister = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                // The flag is compared as the string "false"; only in that case is MainActivity
                // started right after this activity finishes.
                if(VideoEditorPrefs.getAppRunning(context).equals("false")){
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    startActivity(intent); 
                }
            }
        };
        backLayout= (RelativeLayout) this.findViewById(R.id.rl_back);
        backLayout.setOnClickListener(backOnClickLister);
        this.findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        
        nextLayout = (RelativeLayout) this.findViewById(R.id.rl_next);
        this.findViewById(R.id.iv_next_help_more).setVisibility(View.VISIBLE);
        // The next layout is hidden here, so its click listener set further down only fires if the
        // layout is made visible again.
        nextLayout.setVisibility(View.GONE);
        
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText(this.getResources().getText(R.string.push_event_title));
        
        handler = new Handler();
        webView = (WebView) this.findViewById(R.id.webview);
        
        // Chosen once per creation: online loads bypass the cache, while offline loads read cached
        // pages even if expired, so a page never cached fails and reaches onReceivedError.
        if (NetworkUtil.isNetworkAvailable(context)) {
            // 不使用缓存:
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // 加载cache中的资源(无论其是否过期):
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        
        // The posted task runs on the main thread after onCreate has returned.
        handler.post(new Runnable() {
            
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = ProgressWheelDialog.create(PushEventActivity.this);
                }
                
                if (PushEventActivity.this != null && !PushEventActivity.this.isFinishing()) {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
                
                /* 新开窗口时调用loadUrl会启动系统浏览器,通过设置WebViewClient对象来避免 */
                webView.setWebViewClient(new WebViewClient() {
                    
                    /* 每次页面加载完成就设置为 LOAD_CACHE_ELSE_NETWORK */
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Callbacks can arrive after finish() has been called; returning early
                        // avoids touching the dialog of a closing activity.
                        if (context == null || PushEventActivity.this.isFinishing()) {
                            return;
                        }
                        // The cache mode changes only while the dialog is still up, so it switches
                        // on the first finished page of each load and later navigations leave it
                        // as is.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        }
                    }
                    
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                            String failingUrl) {
                        if (context != null && !PushEventActivity.this.isFinishing()
                                && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The toast is shown whatever the activity state, even when the dialog
                        // check above fails.
                        ToastUtil.show(getResources().getString(R.string.setting_help_network_err_info), -1, 0);
                    }
                });
                
                webView.loadUrl(url);
            }
            
        });
        
        // Logs an analytics event, then repeats the initial load of the same url, but shows the
        // dialog without checking whether the activity is finishing.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(PushEventActivity.this, "SETTINGHELP_CLICK_HELP_MORE");
                if (loadingDialog == null) {
                    loadingDialog = ProgressWheelDialog.create(PushEventActivity.this);
                }
                loadingDialog.show();
                /* 新开窗口时调用loadUrl会启动系统浏览器,通过设置WebViewClient对象来避免 */
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (context == null || PushEventActivity.this.isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            // 设置 缓存模式
                            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                            String failingUrl) {
                        if (context != null && !PushEventActivity.this.isFinishing()
                                && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show(getResources().getString(R.string.setting_help_network_err_info), -1, 0);
                    }
                });

                // Loading is posted so it runs after the new client has been installed and the
                // dialog shown.
                handler.post(new Runnable() {

                    public void run() {
                        /* 加载URL */
                        webView.loadUrl(url);
                    }

                });
            }
        });
        
        LogUtil.debug("cxs", "url="+url);
    }
    
    @Override
    public void onBackPressed() {
        // The back key first steps back through WebView history; only when there is none does the
        // activity finish, with the same MainActivity rule as the back button.
        if(webView.canGoBack()){
            webView.goBack();   
        }else{
            super.onBackPressed();
            if(VideoEditorPrefs.getAppRunning(context).equals("false")){
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent); 
            }
        }
    }
}
