/*
 * Responds to page changes on a guide pager: each selected page is reported as an analytics event
 * and passed to the indicator so it can mark that position. Scroll callbacks do nothing.
 */
package com.obsavel.videoeditor.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.view.CustomIndicator;

/**
 * 滑动引导界面切换图片的事件响应类，主要处理页面切换统计和进度点切换
 * 
 *
 */
public class GuidePageListener implements ViewPager.OnPageChangeListener{
	private CustomIndicator indicator;
	private Context context;
	
	public GuidePageListener(Context context, CustomIndicator indicator){
		this.context = context;
		this.indicator = indicator;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The event id is one-based, so position 0 is sent as GUIDE_PAGE_1.
		MobclickAgent.onEvent(context, "GUIDE_PAGE_" + (position+1));
		indicator.setCurrentPosition(position);
		
	}
}
