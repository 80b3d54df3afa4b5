/*
 * Shows advertised apps as grid cells, each with an icon and a name. setList only appends entries
 * and never replaces them. Icons load through the application's displayImage with options built
 * once in the constructor. These options show a placeholder while loading, for an empty URI and on
 * failure, and cache images in memory and on disk.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GvAdAdapter extends BaseAdapter {

	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	public Object getItem(int position) {

		return getAdAppInfo(position);

	}

	class AdViewHolder {
		public LinearLayout container;
		public ImageView icon;
		public TextView name;
	}

	private List<AdAppInfo> adList;
	private final Context context;

	public GvAdAdapter(Context context) {
		this.context = context;
		adList = new ArrayList<AdAppInfo>();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha, and EXACTLY scales the
		// decoded image to the view's size.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.photo).resetViewBeforeLoading(true).
				imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).
				cacheOnDisk(true).cacheInMemory(true).build();
	}

	/**
	 * Appends to the existing list and ignores null or empty input. The view refreshes only when
	 * the flag is true.
	 */
	public void setList(List<AdAppInfo> adList3, boolean isNotifyDataSetChanged) {
		if (adList3 != null && adList3.size() > 0) {
			adList.addAll(adList3);
			LogUtil.debug("GVAdAdapter", "setList() adAppInfoList.size()" + adList.size());
			if (isNotifyDataSetChanged) {
				this.notifyDataSetChanged();
			}
		}

	}

	@Override
	public int getCount() {
		if (adList == null) {
			return 0;
		} else {
			return adList.size();
		}
	}

	public AdAppInfo getAdAppInfo(int position) {
		if (adList == null) {
			return null;
		} else {
			return adList.get(position);
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		AdViewHolder adViewHolder = null;
		if (view == null) {
			adViewHolder = new AdViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_gv_ad, null);
			adViewHolder.container = (LinearLayout) view
					.findViewById(R.id.ll_gv_ad_item);
			// Each cell is half the screen width, for example 540 px on a 1080 px screen, and 100
			// dp tall. The size is set only when a cell is inflated; recycled cells keep it.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					VideoEditorApplication.screenWidth / 2,
					DensityUtil.dip2px(context, 100.0F));
			adViewHolder.container.setLayoutParams(layoutParams);
			adViewHolder.icon = (ImageView) view.findViewById(R.id.iv_gv_ad_item);
			adViewHolder.name = (TextView) view.findViewById(R.id.tv_gv_ad_item);
			view.setTag(adViewHolder);
		} else {
			adViewHolder = (AdViewHolder) view.getTag();
		}
		AdAppInfo appInfo = this.getAdAppInfo(i);
		// The load targets the holder's ImageView, and resetViewBeforeLoading clears a recycled
		// icon before the new image arrives.
		VideoEditorApplication.getInstance().displayImage(appInfo.getAppIconPath(),
				adViewHolder.icon, displayOptions);
		adViewHolder.name.setText(appInfo.getAppName());
		return view;

	}
}
