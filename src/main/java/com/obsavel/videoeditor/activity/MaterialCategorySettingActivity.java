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

/**
 * Settings screen for material categories. It opens on the page index passed in "categoryIndex"
 * and does not allow swiping between pages.
 */
public class MaterialCategorySettingActivity extends BaseActivity
  implements View.OnClickListener
{
  private int categoryIndex;
  private RelativeLayout backButton;
  private TextView titleView;
  private MyViewPager viewPager;
  /**
   * Must match the five cases in getItem, positions 0 to 4.
   */
  private int pageCount =5;
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_material_list);
    initViews();
  }
  
  private void initViews()
  {
    this.backButton = ((RelativeLayout)findViewById(R.id.rl_back));
    this.backButton.setOnClickListener(this);
    findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
    this.titleView = ((TextView)findViewById(R.id.tv_title));
    // The launching intent must carry extras, and the "categoryIndex" value in them picks the page
    // shown.
    Bundle localBundle = getIntent().getExtras();
    this.categoryIndex = localBundle.getInt("categoryIndex", 0);
    this.titleView.setText(getString(R.string.setting));
    
    this.viewPager = ((MyViewPager)findViewById(R.id.viewpager));
    
    SettingPagerAdapter localMaterialCategorySettingPagerAdapter =  new SettingPagerAdapter(getSupportFragmentManager());
    this.viewPager.setAdapter(localMaterialCategorySettingPagerAdapter);
    // Paging is disabled, so only the page at categoryIndex is ever shown.
    this.viewPager.setCanScroll(false);
    this.viewPager.setCurrentItem(this.categoryIndex);
  }
  
  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.rl_back:
      // Only closes this screen and returns to the caller, which is the category screen.
      finish();
      break;
    default: 
      break;
    }
  }
  
  class SettingPagerAdapter extends FragmentPagerAdapter
  {
    public SettingPagerAdapter(FragmentManager paramFragmentManager)
    {
      super(paramFragmentManager);
    }
    
    @Override
    public Fragment getItem(int paramInt)
    {
      Fragment localObject = null;
      // Positions follow the same order as the category screen's adapter, because that screen
      // passes its own index here. Positions outside 0 to 4 return null.
      switch (paramInt)
      {
	    case 0:
	      localObject = new MaterialStickerFragment4(MaterialCategorySettingActivity.this, 1);
	      break;
	    case 1:
	      localObject = new MaterialMusicSettingFragment(MaterialCategorySettingActivity.this, 0);
	      break;
	    case 2:
	      localObject = new MaterialStickerFragment3(MaterialCategorySettingActivity.this, 0);
	      break;
	    case 3:
	      localObject = new MaterialAudioSettingFragment(MaterialCategorySettingActivity.this, 0);
	      break;
	    case 4:
	      localObject = new MaterialStickerFragment(MaterialCategorySettingActivity.this, 1);
	      break;
      }
      return localObject;
    }
    
    @Override
    public int getCount()
    {
      return MaterialCategorySettingActivity.this.pageCount;
    }
    
    @Override
    public int getItemPosition(Object paramObject)
    {
      return super.getItemPosition(paramObject);
    }
  }
}
