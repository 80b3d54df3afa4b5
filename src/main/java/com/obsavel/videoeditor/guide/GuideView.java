/*
 * Fills a guide screen from a root view: it wires the close button to the caller's listener, gives
 * a ViewPager the fixed list of five guide drawables, and draws one indicator dot per image. The
 * page-change callback stores the selected index in currentPage and redraws the dots, so only the
 * dot for the shown page uses the selected drawable. setup must run before any indicator update,
 * since updateIndicator writes into the layout that setup looks up.
 */
package com.obsavel.videoeditor.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.videomaker.videomusic.R;

/**
 * 
 * 指引界面显示类，封装界面元素相关功能
 * 
 * 
 */
public class GuideView {
	private Context context;
	private View.OnClickListener closeListener;
	private LinearLayout indicatorLayout;
	private int[] images = { R.drawable.qqzone_share_1, R.drawable.qqzone_share_2,
			R.drawable.qqzone_share_3, R.drawable.qqzone_share_4,R.drawable.qqzone_share_5 };

	/**
	 * Index 0 is the normal dot and index 1 the selected dot; updateIndicator relies on this
	 * order.
	 */
	private int[] indicatorDrawables = {R.drawable.func_guide_indictor_normal, R.drawable.func_guide_indictor_select};

	/**
	 * Starts at 0, so the first dot is drawn selected before any page change arrives.
	 */
	private int currentPage;

	public GuideView(Context context, View.OnClickListener closeListener) {
		this.context = context;
		this.closeListener = closeListener;
	}

	public void setup(View rootView) {
		indicatorLayout = (LinearLayout) rootView
				.findViewById(R.id.IndicatorView);

		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		View closeButton = rootView.findViewById(R.id.CloseTutorial);
		closeButton.setOnClickListener(closeListener);
		// Drawn before the adapter is set so the dots show page 0 at once, without waiting for a
		// selection event.
		updateIndicator();

		viewPager.setAdapter(new GuidePagerAdapter(context, images));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Only the selected index is kept; scroll offsets and state changes are ignored
				// above and below.
				currentPage = arg0;
				updateIndicator();
			}

			@Override
	        public void onPageScrollStateChanged(int state) {
			}
			
		});
	}

	/**
	 * 更新滑动引导图对应的进度指示点
	 */
	private void updateIndicator() {
		// With no images there is nothing to mark, and the modulo further down would divide by
		// zero.
		if (images == null || images.length == 0) {
			return;
		}
		// Every call clears and rebuilds all dots instead of toggling two, so the count always
		// matches images.length.
		indicatorLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by all dots, each with a 30 px right margin between
		// them.
		lp.setMargins(0, 0, 30, 0);

		for (int i = 0; i < images.length; i++) {
			ImageView view = new ImageView(context);
			// The modulo maps currentPage into 0..length-1; with five images, pages 0 to 4 map to
			// themselves.
			if (i == currentPage % images.length) {
				// 选中状态的进度点
				view.setImageResource(indicatorDrawables[1]);
			} else {
				view.setImageResource(indicatorDrawables[0]);
			}
			view.setLayoutParams(lp);
			indicatorLayout.addView(view);
		}
	}
}
