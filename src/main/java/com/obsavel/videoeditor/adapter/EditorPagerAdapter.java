/*
 * Supplies a fixed number of pages to a ViewPager, each page a GuideWelcomeFragment built from its
 * position. Because FragmentStatePagerAdapter saves and destroys fragments that scroll away,
 * getItem can run again for a page shown earlier, and each call builds a new fragment.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obsavel.videoeditor.material.GuideWelcomeFragment;

public class EditorPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	/**
	 * Page count fixed by the constructor and returned unchanged by getCount; the pager only
	 * rereads it after notifyDataSetChanged.
	 */
	int count;

	public EditorPagerAdapter(Context context, FragmentManager fm, int count) {
		super(fm);
		this.context = context;
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		return GuideWelcomeFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

}
