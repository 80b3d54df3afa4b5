/*
 * Shows draft tabs in a ViewPager linked to a sliding tab strip, one page per string in the
 * draftbox_titles array. Each page is a new ShotsFragment. The state pager adapter may destroy and
 * recreate those fragments as the user swipes. The page change callbacks and initData are empty,
 * so the activity keeps no state of its own.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.material.ShotsFragment;
import com.obsavel.videoeditor.tool.PagerSlidingTabStrip;
import com.obsavel.videoeditor.transformer.PageTransformer;

public class DraftBoxActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private DraftPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_box);
		viewPager = (ViewPager) findViewById(R.id.vp_draftbox);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_draftbox);
		initViewPager();
		initData();
		//返回按钮
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DraftBoxActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	private void initViewPager() {
		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new DraftPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one alive; pages further away are destroyed,
		// with their state saved by the FragmentStatePagerAdapter.
		viewPager.setOffscreenPageLimit(1);
		// true draws the pages in reverse order, last to first, while the transformer animates
		// them.
		viewPager.setPageTransformer(true, new PageTransformer());
		// The strip reads its titles from the adapter, so it is bound after setAdapter.
		tabStrip.setViewPager(viewPager);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	private class DraftPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Loaded when the adapter is constructed in onCreate, once the activity's resources are
		 * available.
		 */
		private String[] titles = getResources().getStringArray(R.array.draftbox_titles);
		public DraftPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every position gets a fresh ShotsFragment with no arguments, so every tab shows the
			// same fragment type whatever its title.
			return new ShotsFragment();
		}
		@Override
		public int getCount() {
			return titles.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
	
	private void initData() {
	
	}
}
