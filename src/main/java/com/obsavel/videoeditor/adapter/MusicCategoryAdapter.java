/*
 * Shows music categories as rows, each with a title, a cover image with rounded corners, and a
 * marker shown when the category's ver_code is higher than its old_code. The list can be replaced
 * or appended to, and each change redraws the list.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MusicCategory;
import com.obsavel.videoeditor.tool.DensityUtil;

import java.util.List;

public class MusicCategoryAdapter extends BaseAdapter {

	private List<MusicCategory> categories;
	private LayoutInflater inflater;
	private Context context;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	private Boolean showFlag = false;
	private int width;

	class MusicCategoryViewHolder {
		TextView title;
		ImageView cover;
		ImageView marker;
	}

	public MusicCategoryAdapter(Context context, Boolean showFlag, int width) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.width = width;
		this.showFlag = showFlag;
		// Covers get corners rounded by 5 dp converted to pixels, with the same placeholder while
		// loading, for empty URIs and on failure.
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo)
				.resetViewBeforeLoading(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(DensityUtil.dip2px(context,
						5.0F)))
				.cacheOnDisk(true).cacheInMemory(true).build();
	}

	/**
	 * Keeps the given list itself, so later appends add to the caller's list.
	 */
	public void setCategories(List<MusicCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	public void appendCategories(List<MusicCategory> appends) {
		if (appends == null)
			return;

		// With no list yet, the appended list is adopted as-is rather than copied.
		if (categories == null) {
			categories = appends;
			notifyDataSetChanged();
			return;
		}
		categories.addAll(appends);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	/**
	 * Returns null when no list is set; getView runs only when getCount is above 0, which needs a
	 * list.
	 */
	public MusicCategory getCategory(int position) {
		return categories != null ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MusicCategoryViewHolder holder = null;
		if (view == null) {
			holder = new MusicCategoryViewHolder();
			// Inflated with a null parent, so the root's layout parameters from the layout file
			// are not applied.
			view = inflater.inflate(R.layout.adapter_music_category, null);

			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.cover = (ImageView) view.findViewById(R.id.cover);
			holder.marker = (ImageView) view.findViewById(R.id.marker);
			view.setTag(holder);
		} else {
			holder = (MusicCategoryViewHolder) view.getTag();
		}
		MusicCategory category = getCategory(position);
		holder.title.setText(category.getName());
		VideoEditorApplication.getInstance().displayImage(
				category.getIcon_url(), holder.cover, imageOptions);
		// For example, ver_code 3 with old_code 2 shows the marker, and equal codes hide it; the
		// else branch clears the marker on recycled rows.
		if (category.getVer_code() > category.getOld_code()) {
			holder.marker.setVisibility(View.VISIBLE);
		} else {
			holder.marker.setVisibility(View.GONE);
		}

		return view;
	}

}
