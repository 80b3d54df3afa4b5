/*
 * Shows a grid of ad entries, each row giving an app name and an icon. addAds appends batches to
 * an internal list and can trigger a refresh. getView inflates or reuses a row, sizes it to a
 * quarter of the screen width minus 20dp by 140dp, and loads the icon through the application's
 * image display with options shared by all rows. Rows whose channel is "PINGSTART" also get click
 * tracking wired through the banner helper.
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
import com.obsavel.videoeditor.ads.PingStartUtilAdBannerSolo;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdAppAdapter extends BaseAdapter {

	/**
	 * Starts empty and only grows, since addAds never removes or replaces entries.
	 */
	private List<AdAppInfo> adList;
	private final Context context;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;

	public AdAppAdapter(Context context) {
		this.context = context;
		adList = new ArrayList<>();
		// Every row uses the same photo placeholder while loading, for an empty URI and on
		// failure. resetViewBeforeLoading clears a reused ImageView so the previous ad's icon is
		// not shown. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo).showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo).resetViewBeforeLoading(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();
	}

	/***
	 * 新增广告
	 * @param notify 是否通知刷新数据View
     */
	public void addAds(List<AdAppInfo> adList, boolean notify) {
		// A null or empty batch is ignored entirely, with no refresh even when notify is true.
		if (adList != null && adList.size()>0) {
			this.adList.addAll(adList);
			LogUtil.debug("HLAdAdapter", "setList() adAppInfoList.size()"
					+ this.adList.size());
			// Passing false lets a caller add several batches and refresh once at the end.
			if (notify)
				notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (adList == null) ? 0 : adList.size();
	}

	@Override
	public Object getItem(int position) {
		return getAdAt(position);
	}

	public AdAppInfo getAdAt(int position) {
		// Out-of-range positions throw from List.get.
		return (adList == null) ? null : adList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_hl_ad, null);

			vh.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_hl_ad_item);
			// Width example: with screenWidth 1080 and 20dp converting to 60px, each item is
			// (1080-60)/4 = 255px wide.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(VideoEditorApplication.screenWidth-DensityUtil.dip2px(context,20.0f))/4,
					DensityUtil.dip2px(context,140.0f));
			vh.itemLayout.setLayoutParams(params);

			vh.imageView = (ImageView) convertView
					.findViewById(R.id.iv_hl_ad_item);
			vh.titleView = (TextView) convertView.findViewById(R.id.tv_hl_ad_item);

			// The holder is kept in the tag so a reused row skips the findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final AdAppInfo adInfo = getAdAt(position);
		vh.titleView.setText(adInfo.getAppName());
		// Runs on every bind, so a reused row always reloads the icon for its current ad.
		VideoEditorApplication.getInstance().displayImage(adInfo.getAppIconPath(), vh.imageView, options);
		if (adInfo.getChannel().equals("PINGSTART")) {
			PingStartUtilAdBannerSolo.adsClickEvent(vh.imageView,convertView,adInfo.getAppName());
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout itemLayout;
		ImageView imageView;
		TextView titleView;
	}
}
