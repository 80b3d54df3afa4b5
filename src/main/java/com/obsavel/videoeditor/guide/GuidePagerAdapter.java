/*
 * Supplies a ViewPager with one page per drawable id, each page inflated from a layout whose root
 * is a RelativeLayout and whose image view shows that page's drawable. The page count is the array
 * length. Pages are removed from the pager when it destroys them.
 */
package com.obsavel.videoeditor.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.videomaker.videomusic.R;

public class GuidePagerAdapter extends PagerAdapter {
  private LayoutInflater inflater;
  Context context;
  private int[] images;
  private ImageView imageView;
  private View view;

  GuidePagerAdapter(Context context, int[] images) {
    this.context = context;
    this.images = images;
  }

  @Override
  public int getCount() {
    return images.length;
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    // The page key returned by instantiateItem is the inflated view itself, so a page matches when
    // it is that same object; the cast assumes the layout root is a RelativeLayout.
    return arg0 == ((RelativeLayout) arg1);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The inflater is fetched when either field is null, which includes the first call, before any
    // view has been inflated.
    if (inflater == null || view == null) {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    // Inflating with a null parent gives a detached view that the pager adds itself below; the
    // field is overwritten on every call and only holds the latest page.
    view = inflater.inflate(R.layout.qqzone_myfragment_layout, null);
    imageView = (ImageView) view.findViewById(R.id.step);
    imageView.setImageResource(images[position]);
    ((ViewPager) container).addView(view, 0);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((RelativeLayout) object);
  }
}
