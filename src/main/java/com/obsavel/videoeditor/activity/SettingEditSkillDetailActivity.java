/*
 * Shows one editing guide. It reads the title, step text and GIF asset name from the launching
 * intent's extras, puts the title in the header, and loads a small HTML page with the step text
 * followed by the GIF from the app's asset folder into a WebView.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;

public class SettingEditSkillDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView backArrow; 
	private TextView titleView;
	private WebView detailWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_skill_detail);
		
		backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
		backArrow.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		detailWebView = (WebView)findViewById(R.id.edit_skill_detail_webview);
		WebSettings webSettings = detailWebView.getSettings();
		//设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		//设置可以支持缩放
	    webSettings.setSupportZoom(true);
	    //不显示缩放工具
	    webSettings.setBuiltInZoomControls(false);
		// A wide viewport plus overview mode makes the WebView zoom the page out to fit the screen
		// width, and single-column layout keeps the text within that width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		String gifName = getIntent().getStringExtra("gif");
		
		titleView.setText(title);
		
		// The step text is inserted into the HTML as is, so any markup in the string resource is
		// rendered. The image source is built from the GIF name under the asset folder.
		String webContent = String.format("<br/><br/><div style='margin-left:20px;margin-right:20px'><font size='16px'>%s</font></div>"
				+ "<br/><br/><br/> <center> <img src='file:///android_asset/%s'></center>", content,  gifName);
		detailWebView.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_arrow:
			finish();
			break;

		default:
			break;
		}
	}

}
