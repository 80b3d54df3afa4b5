/*
 * Shows a list of AppInfo entries, one row each, with the title in the time view and the info text
 * below it; a null list shows no rows.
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

import org.dradelor.videoeditor.database.AppInfo;

public class ChangelogAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<AppInfo> apps;

	public ChangelogAdapter(Context context, ArrayList<AppInfo> apps) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps == null ? null : apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChangelogViewHolder holder;

		// New rows are inflated without a parent, and their two text views are kept in a tag
		// holder so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ChangelogViewHolder();
			convertView = inflater.inflate(R.layout.changelog_listview_item,
					null);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.infoView = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (ChangelogViewHolder) convertView.getTag();
		}

		// getCount reports 0 for a null list, so this line is only reached when a list is present.
		AppInfo app = apps.get(position);
		holder.timeView.setText(app.title);
		holder.infoView.setText(app.info);

		return convertView;
	}

	private class ChangelogViewHolder {
		TextView timeView;
		TextView infoView;
	}

}
