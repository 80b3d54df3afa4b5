/*
 * Shows a dialog-style page that offers up to four app ads in a grid, or a single pro-app banner
 * when the shared ad source has no data. The ad list and a rotation index both live in the
 * AppShufflePageTrafficControl singleton, so each opening of the page advances through the list
 * where the previous one stopped. Impressions, clicks and sessions are reported to the ad channel
 * and to MobclickAgent, and tapping an ad or the banner opens a Google Play page.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.GvAdAdapter;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AppShufflePageTrafficControl;
import com.obsavel.videoeditor.ads.GlispaAdShufflePage;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗牌广告的界面
 */
public class ShufflePageActivity extends BaseActivity{
	private GridView adGrid;
	private LinearLayout proLayout;
	private ImageButton closeButton;
	private Context context;
	
	/**
	 * The entries actually shown; grid positions index into this list, so it must be filled before
	 * the adapter receives it.
	 */
	private List<AdAppInfo> adItems = new ArrayList<AdAppInfo>();
	
	private GvAdAdapter adapter;
	
	/**
	 * Taken from the launching intent and used as the prefix of the click event names; stays null
	 * if the extra is absent.
	 */
	private String pageName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shufflepage);
		
		pageName=getIntent().getStringExtra("pageName");
		
		// Pins the window to the top and shifts it down by 15% of the screen height, so the page
		// floats instead of filling the screen.
		WindowManager.LayoutParams lp= getWindow().getAttributes();
		lp.gravity=Gravity.TOP;			
		lp.verticalMargin=0.15f;
		getWindow().setAttributes(lp);
		
		context=ShufflePageActivity.this;
		adGrid=(GridView) findViewById(R.id.gv_app_ad_shuffle_page);
		closeButton=(ImageButton) findViewById(R.id.ib_close_shuffle_page);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShufflePageActivity.this.finish();
			}
		});
		
		proLayout=(LinearLayout) findViewById(R.id.ll_pro_app_shuffle_page);
		proLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent proIntent = new Intent();
				proIntent.setAction(Intent.ACTION_VIEW);
				// With Google Play installed the intent goes straight to the store app; otherwise
				// any ACTION_VIEW handler, such as a browser, opens the link.
				if(VideoEditorApplication.isGooglePlayInstalled()){
					proIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				}
				proIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
				context.startActivity(proIntent);
			}
		});
		if(AppShufflePageTrafficControl.getInstace().getAdData()!=null&&
				AppShufflePageTrafficControl.getInstace().getAdData().size()>0){
			adGrid.setVisibility(View.VISIBLE);
			proLayout.setVisibility(View.GONE);
			
			// 展示广告在 gridview
			adapter = new GvAdAdapter(context);
			adGrid.setAdapter(adapter);

			int adCount=AppShufflePageTrafficControl.getInstace().getAdData().size();
			// Rotation example with 10 ads: index 0 shows 0..3 and stores 3; next shows 4..7 and
			// stores 7; next wraps as below.
			if(adCount>4){//多于四个时轮换展示其中四个
				if(AppShufflePageTrafficControl.getInstace().getBannerAppLastIndex()==0){
					adItems.addAll(AppShufflePageTrafficControl.getInstace().getAdData().subList(0, 4));
					AppShufflePageTrafficControl.getInstace().setBannerAppLastIndex(3);
				}else{
					// True when fewer than four ads follow the last index; with 10 ads and index
					// 7, 10 < 12.
					if(adCount<(AppShufflePageTrafficControl.getInstace().getBannerAppLastIndex()+4+1)){//如果便利到尾部，调到广告的头部
						for(int j=(AppShufflePageTrafficControl.getInstace().getBannerAppLastIndex()+1);j<adCount;j++){
							adItems.add(AppShufflePageTrafficControl.getInstace().getAdData().get(j));
						}
						
						// Fills the rest of the four from the head: 4 - (10 - 1 - 7) = 2, so ads
						// 8, 9, 0, 1 are shown and index 1 is stored.
						int redirectIndex=4-(adCount-1-AppShufflePageTrafficControl.getInstace().getBannerAppLastIndex());
						adItems.addAll(AppShufflePageTrafficControl.getInstace().getAdData().subList(0, redirectIndex));
						AppShufflePageTrafficControl.getInstace().setBannerAppLastIndex(redirectIndex-1);					
					}else{//正常获取四个不超过尾部的
						int adIndex=AppShufflePageTrafficControl.getInstace().getBannerAppLastIndex()+1;
						adItems.addAll(AppShufflePageTrafficControl.getInstace().getAdData().subList(adIndex, adIndex+4));
						AppShufflePageTrafficControl.getInstace().setBannerAppLastIndex(adIndex+3);
					}
				}
			}else{
				// Four or fewer ads are all shown and the rotation index is left unchanged.
				adItems.addAll(AppShufflePageTrafficControl.getInstace().getAdData());
			}
			
			//展示即返回
			if(AppShufflePageTrafficControl.getInstace().channel.equals("GLISPANEWAPI")){
				for (int i = 0; i < adItems.size(); i++) {
					GlispaAdShufflePage.callBackToGlispa(adItems.get(i).getImpression_glispa(), 0);
				}
			}
			
			adapter.setList(adItems, true);
			adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//统计点击广告数量
					AdTrafficControl.getInstace().sendOnClickShuffleAd(context,pageName);
					MobclickAgent.onEvent(context,pageName+"PAGE_CLICK_SHUFFLE_AD");
					// Each item's own channel decides the action: GLISPANEWAPI opens the ad,
					// PINGSTART only shows a loading toast, and any other channel is counted but
					// does nothing.
					if(adItems.get(position).getChannel().equals("GLISPANEWAPI")){
						//回调glispa,并跳转链接(点击)
						openAd(position);
					}else if (adItems.get(position).getChannel().equals("PINGSTART")){
						ToastUtil.show(R.string.loading);
					}
				}
			});
		}else{
			adGrid.setVisibility(View.GONE);
			proLayout.setVisibility(View.VISIBLE);
		}
	}
	
	//点击事件返回
	private void openAd(int position){
		//回调glispa,并跳转链接(点击)
		GlispaAdShufflePage.callBackToGlispa(adItems.get(position).getClick_glispa(), 1);
		// Runs after the click callback (flag 1); the download URL is hit before the store page
		// opens.
		GlispaAdShufflePage.imitateClickAd(adItems.get(position).getDownUrl());
		//跳转，下载
		Intent adIntent = new Intent();
		adIntent.setAction(Intent.ACTION_VIEW);
		if(VideoEditorApplication.isGooglePlayInstalled()){
			adIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		}
		// The store page is built from the item's package name alone.
		adIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+adItems.get(position).getPkgName()));
		context.startActivity(adIntent);			
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics session covers only the time this
		// page is visible.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
