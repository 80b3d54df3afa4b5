/*
 * Shows a swipeable guide whose page count is looked up from GuidePageFragment for the device
 * language. The inner adapter creates one GuidePageFragment per position, and page-change
 * callbacks move the indicator to the selected page. The indicator is hidden when there is one
 * page or none.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.material.GuidePageFragment;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.view.CustomIndicator;

public class EditGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    
    private CustomIndicator indicator;
    private ViewPager viewPager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_guide);
        
        initViews();
    }
    
    
    private void initViews() {
        indicator = (CustomIndicator) findViewById(R.id.guide_indicator);
        // The count depends on the device language and is shared by the indicator and the adapter,
        // so both always agree.
        int pageCout = GuidePageFragment.getPageCount(DeviceUtil.getLanguage());
        indicator.setCount(pageCout);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter(this,getSupportFragmentManager(),pageCout));
        // This activity is the page listener; only onPageSelected does any work.
        viewPager.setOnPageChangeListener(this);
        // With 0 or 1 page there is nothing to indicate, so the indicator is removed from layout.
        if(pageCout <= 1){
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 页面适配器
     */
    class GuidePagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        int pageCount;

        public GuidePagerAdapter(Context context, FragmentManager fm,
                int pageCount) {
            super(fm);
            this.context = context;
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment for the position each time the adapter asks for one.
            return GuidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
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


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }


    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot in step with the page the user landed on.
        indicator.setCurrentPosition(position);
    }
}
