/*
 * Lists font names, drawing each row's text in the typeface the application returns for that name,
 * and shows the back image only on the selected row. Selection starts at the first row, and
 * setSelectedPosition redraws the list.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.List;

public class FontListAdapter extends BaseAdapter {
	private List<String> items;
	private final Context context;
	private int selectedPosition = 0;

	public FontListAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null != items ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public String getItemAt(int position) {
		// Requires setItems to have run, since unlike getCount it does not check for null.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<String> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontViewHolder viewHolder = null;

		if (null == convertView) {
			viewHolder = new FontViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_default_font, null);
			viewHolder.backImage = (ImageView) convertView.findViewById(R.id.itemImageBack);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.itemType);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FontViewHolder) convertView.getTag();
		}

		// The back image carries its row position as an Integer tag, rewritten on every bind
		// because rows are recycled.
		viewHolder.backImage.setTag(Integer.valueOf(position));
		final String fontType = items.get(position);

		// Each bind sets the typeface for the current position, so a recycled row drops the font
		// of its previous position.
		viewHolder.typeText.setTypeface(VideoEditorApplication.getTypeface(fontType));

		// GONE on every other row, so a recycled row loses an old highlight.
		if (selectedPosition == position) {
			viewHolder.backImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.backImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	class FontViewHolder {
		public ImageView backImage;
		public TextView typeText;
	}
}
