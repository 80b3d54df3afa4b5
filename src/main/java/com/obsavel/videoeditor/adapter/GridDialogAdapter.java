/*
 * Shows a list of MenuItem2 entries as grid cells inside a GridSelectDialog, each with an icon and
 * a title. Cells are inflated once and reuse a GridItemHolder stored in the view tag.
 */
package com.obsavel.videoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.tool.GridItemHolder;
import com.obsavel.videoeditor.tool.GridSelectDialog;
import com.obsavel.videoeditor.tool.MenuItem2;

import java.util.ArrayList;

public class GridDialogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MenuItem2> items;
	private GridSelectDialog parentView;

	public GridDialogAdapter(GridSelectDialog parentView,
			ArrayList<MenuItem2> items) {
		this.parentView = parentView;
		// Keeps the caller's list itself, so changes the caller makes to it appear after the next
		// notifyDataSetChanged.
		this.items = items;
		inflater = LayoutInflater.from(parentView.getContext());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		MenuItem2 item = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.gridview_dialog_grid_item, null);
			// The holder is built with the dialog that owns the grid.
			holder = new GridItemHolder(parentView);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}
		if (item!=null) {
			// An index of -1 means the icon comes from the item's drawable object. Any other value
			// is used as a drawable resource id.
			if(-1 == item.index)
			{
				holder.icon.setImageDrawable(item.icon);
			}else
			{
				holder.icon.setImageResource(item.index);
			}
			
		}
		holder.name.setText(item.title);
		return convertView;
	}

}
