/*
 * Settings counterpart of the category screen: five settings pages, opened at the page index given
 * in the launching intent. initViews reads that index and attaches a pager adapter whose positions
 * 0 to 4 each build a settings fragment. Back finishes the screen.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.material.MaterialAudioSettingFragment;
import com.obsavel.videoeditor.material.MaterialMusicSettingFragment;
import com.obsavel.videoeditor.material.MaterialStickerFragment;
import com.obsavel.videoeditor.material.MaterialStickerFragment3;
import com.obsavel.videoeditor.material.MaterialStickerFragment4;
import com.obsavel.videoeditor.tool.MyViewPager;

public class MaterialCategorySettingActivity extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Page to show, from the "categoryIndex" extra that the category screen sends.
   */
  private int categoryIndex;
  private RelativeLayout backButton;
  private TextView titleView;
  private MyViewPager viewPager;
  /**
   * Must match the five cases in getItem.
   */
  private int pageCount =5;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_material_list);
    initViews();
  }
  
  private void initViews()
  {
    this.backButton = ((RelativeLayout)findViewById(R.id.rl_back));
    this.backButton.setOnClickListener(this);
    findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
    this.titleView = ((TextView)findViewById(R.id.tv_title));
    // Read without a null check, so this screen must always be started with extras.
    Bundle extras = getIntent().getExtras();
    this.categoryIndex = extras.getInt("categoryIndex", 0);
    // The title is a fixed string resource, unlike the category screen, which takes its title from
    // the extras.
    this.titleView.setText(getString(R.string.setting));
    
    this.viewPager = ((MyViewPager)findViewById(R.id.viewpager));
    
    SettingPagerAdapter pagerAdapter =  new SettingPagerAdapter(getSupportFragmentManager());
    this.viewPager.setAdapter(pagerAdapter);
    this.viewPager.setCanScroll(false);
    // Set after the adapter is attached, so an index from 0 to 4 selects the settings page that
    // lines up with the category page.
    this.viewPager.setCurrentItem(this.categoryIndex);
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.rl_back:
      // Finishes directly, which returns to the category screen that opened it.
      finish();
      break;
    default: 
      break;
    }
  }
  
  class SettingPagerAdapter extends FragmentPagerAdapter
  {
    public SettingPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }
    
    @Override
    public Fragment getItem(int position)
    {
      // Stays null for a position outside 0 to 4; getCount limits positions to that range.
      Fragment fragment = null;
      switch (position)
      {
	    case 0:
	      fragment = new MaterialStickerFragment4(MaterialCategorySettingActivity.this, 1);
	      break;
	    case 1:
	      fragment = new MaterialMusicSettingFragment(MaterialCategorySettingActivity.this, 0);
	      break;
	    case 2:
	      fragment = new MaterialStickerFragment3(MaterialCategorySettingActivity.this, 0);
	      break;
	    case 3:
	      fragment = new MaterialAudioSettingFragment(MaterialCategorySettingActivity.this, 0);
	      break;
	    case 4:
	      fragment = new MaterialStickerFragment(MaterialCategorySettingActivity.this, 1);
	      break;
      }
      return fragment;
    }
    
    @Override
    public int getCount()
    {
      return MaterialCategorySettingActivity.this.pageCount;
    }
    
    @Override
    public int getItemPosition(Object object)
    {
      return super.getItemPosition(object);
    }
  }
}
