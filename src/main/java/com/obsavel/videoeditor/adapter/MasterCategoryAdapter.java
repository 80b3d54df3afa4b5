/*
 * Fills a two-column grid of square category tiles, each with a title, a background image and a
 * marker icon. The constructor works out one shared square size from the screen width; getView
 * applies it to every new row and picks the background by position from the supplied array. The
 * marker is decided separately for the first four positions, each comparing a static value on
 * MaterialUpdater with a stored code from UserPrefs.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.data.MaterialUpdater;

import java.util.ArrayList;

public class MasterCategoryAdapter extends BaseAdapter {
	private class ViewHolder {
		TextView titleView;
		ImageView backgroundView;
		LinearLayout container;
		ImageView markerView;
	}

	private Context context;
	private ArrayList<String> categoryNames;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams itemLayoutParams;
	/**
	 * Indexed by position, so it needs at least as many entries as categoryNames.
	 */
	private int[] backgroundResIds;

	public MasterCategoryAdapter(Context context, ArrayList<String> names,
			int[] bgResId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		categoryNames = names;
		backgroundResIds = bgResId;
		// Three gaps around two columns: a 1080 px screen with a 20 px space gives (1080 - 60) / 2
		// = 510 px per side.
		int nameWidth = (context.getResources().getDisplayMetrics().widthPixels - context
				.getResources().getDimensionPixelSize(
						R.dimen.material_category_space) * 3) / 2;

		// One params object is shared by the background and container of every row.
		itemLayoutParams = new RelativeLayout.LayoutParams(
				nameWidth, nameWidth);
		itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

	}

	@Override
	public int getCount() {
		return categoryNames == null ? 0 : categoryNames.size();
	}

	public String getCategoryName(int position) {
		return categoryNames.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getCategoryName(position);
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
			convertView = this.inflater.inflate(
					R.layout.adapter_material_master_category, parent, false);
			vh.titleView = (TextView) convertView
					.findViewById(R.id.master_title);
			vh.container = (LinearLayout) convertView
					.findViewById(R.id.ln_container);
			vh.backgroundView = (ImageView) convertView
					.findViewById(R.id.iv_category_bg);
			vh.markerView = (ImageView) convertView
					.findViewById(R.id.master_marker);

			// Sizes are set only when a row is inflated; recycled rows keep them.
			vh.backgroundView.setLayoutParams(itemLayoutParams);
			vh.container.setLayoutParams(itemLayoutParams);

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final String title = getCategoryName(position);

		vh.titleView.setText(title);
		vh.backgroundView.setBackgroundResource(backgroundResIds[position]);

		// The marker shows while a category's latest version is newer than the stored one
		if (position == 0) {
			// Position 0 compares lastVersionCode with the theme code, 1 loadState with the music
			// code, 2 errorCode with the sticker code, and 3 retryCount with the sound code.
			if (MaterialUpdater.lastVersionCode > UserPrefs.getThemeVerCode(context)) {
				vh.markerView.setVisibility(View.VISIBLE);
			} else {
				vh.markerView.setVisibility(View.GONE);
			}
		} else if (position == 1) {
			if (MaterialUpdater.loadState > UserPrefs.getMusicVerCode(context)) {
				vh.markerView.setVisibility(View.VISIBLE);
			} else {
				vh.markerView.setVisibility(View.GONE);
			} 
		} else if (position == 2) {
			if (MaterialUpdater.errorCode > UserPrefs.getStickerVerCode(context)) {
				vh.markerView.setVisibility(View.VISIBLE);
			} else {
				vh.markerView.setVisibility(View.GONE);
			}
		} else if(position == 3){
			if (MaterialUpdater.retryCount > UserPrefs.getSoundVerCode(context)) {
				vh.markerView.setVisibility(View.VISIBLE);
			} else {
				vh.markerView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
