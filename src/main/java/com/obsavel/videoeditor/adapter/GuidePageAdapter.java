/*
 * Lists guide steps, numbering each text from 1 in its own row and reusing rows through a view
 * holder.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.videomaker.videomusic.R;

import java.util.ArrayList;

public class GuidePageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's list is stored as is, not copied.
	 */
	private ArrayList<String> items;

	public GuidePageAdapter(Context context, ArrayList<String> items) {
		this.inflater=LayoutInflater.from(context);
		this.context=context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getTextAt(position);
	}

	public String getTextAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_guide_page, null);
			vh.indexView = (TextView) convertView.findViewById(R.id.tv_index);
			vh.descView = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Positions are zero-based, so position 0 shows "1." and position 2 shows "3.".
		vh.indexView.setText((position+1)+".");
		vh.descView.setText(items.get(position));

		return convertView;
	}

	private class ViewHolder {
		TextView indexView;
		TextView descView;
	}

}
