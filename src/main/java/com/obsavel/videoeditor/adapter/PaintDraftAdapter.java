/*
 * Shows paint draft thumbnails in a grid, loading each one through ImageLoader and overlaying a
 * mark on selected cells. getView compares the selection strings against each position written as
 * a decimal string, so a mark appears only for entries such as "3". setData and removeItems
 * replace or shrink the list and then refresh the grid, and recycle clears the loader's cache.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.PaintDraftEntity;

public class PaintDraftAdapter extends BaseAdapter {
	private List<PaintDraftEntity> data;// 数据源
	public static class PaintDraftViewHolder {
		public ImageView thumbnail;
		public ImageView selectedMark;
	}

	/**
	 * Duplicates are allowed; removeSelected drops only the first matching occurrence.
	 */
	private List<String> selectedPaths = new ArrayList<String>();

	private LayoutInflater inflater;
	private int itemSize;
	private int columns;

	public void setData(List<PaintDraftEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public PaintDraftAdapter(Context context, int itemSize, int columns) {
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
		this.itemSize = itemSize;
		this.columns = columns;
	}

	@Override
	public int getCount() {

		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	/**
	 * Neither addSelected nor removeSelected refreshes the grid, so callers must call
	 * notifyDataSetChanged themselves; clearSelected refreshes on its own.
	 */
	public void addSelected(String path) {
		selectedPaths.add(path);
	}

	public void removeSelected(String path) {
		selectedPaths.remove(path);
	}

	public void clearSelected() {
		selectedPaths.clear();
		notifyDataSetChanged();
	}

	public ImageLoader imageLoader;

	private void releaseImages() {
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	public void recycle() {
		releaseImages();
	}

	/**
	 * Removes matching items from data in place, so the list passed to setData must be modifiable.
	 * It then clears every selection, since positions shift.
	 */
	public void removeItems(List<PaintDraftEntity> items) {
		for (PaintDraftEntity item : items) {
			if (data.contains(item)) {
				data.remove(item);
			}
		}
		selectedPaths.clear();
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PaintDraftViewHolder holder = null;
		if (convertView == null) {
			holder = new PaintDraftViewHolder();
			convertView = inflater.inflate(R.layout.paintdraft_item, null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_paintdraft_item);
			// The thumbnail is sized to four ninths of itemSize on both sides using integer
			// division; for example, an itemSize of 180 gives 80 px.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize * 4 / 9,
					itemSize * 4 / 9);
			holder.thumbnail.setLayoutParams(lp);
			holder.selectedMark = (ImageView) convertView
					.findViewById(R.id.iv_select_paintdraft_item);
			convertView.setTag(holder);
		} else {
			holder = (PaintDraftViewHolder) convertView.getTag();
		}
		// The thumbnail is requested on every bind, including for recycled cells, so a reused cell
		// always loads its current draft.
		imageLoader.displayImage(data.get(position).getThumbnailPciturePath(),
				holder.thumbnail, "hsview_big");
		if (selectedPaths.contains("" + position)) {
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.selectedMark.setVisibility(View.GONE);
		}
		return convertView;
	}

}
