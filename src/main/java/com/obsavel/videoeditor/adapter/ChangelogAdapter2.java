/*
 * Feeds a list view with AppInfo rows, each showing its info text, an optional heading from title,
 * and a section label for entries whose appID is -1. Row views are recycled through a holder kept
 * in each view's tag.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.videomaker.videomusic.R;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.AppInfo;

public class ChangelogAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<AppInfo> appInfos;
	
	public ChangelogAdapter2(Context context, ArrayList<AppInfo> appInfos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.appInfos = appInfos;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row and never reads the
		// list.
		return appInfos == null ? 0 : appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos == null ? null : appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChangelogViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			holder = new ChangelogViewHolder();
			convertView = inflater.inflate(R.layout.changelog_fun_listview_item,
					null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.listTitle = (TextView)convertView.findViewById(R.id.list_title);
			convertView.setTag(holder);
		} else {
			holder = (ChangelogViewHolder) convertView.getTag();
		}
		AppInfo info = appInfos.get(position);
		
		// An empty or null title hides the heading view, so a recycled row never keeps an earlier
		// row's heading.
		if(TextUtils.isEmpty(info.title)){
			holder.time.setVisibility(View.GONE);
		}
		else{
			holder.time.setText(info.title);
			holder.time.setVisibility(View.VISIBLE);
		}
		// An appID of -1 marks a section row: its ImageUrl text is shown as the label, and every
		// other row hides the label.
		if(info.appID==-1){
			holder.listTitle.setText(info.ImageUrl);
			holder.listTitle.setVisibility(View.VISIBLE);
		}else{
			holder.listTitle.setVisibility(View.GONE);
		}
		holder.info.setText(info.info);
		return convertView;
	}

	private class ChangelogViewHolder {
		TextView time;
		TextView info;
		TextView listTitle;
	}
}
