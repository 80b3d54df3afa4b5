package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose image columns may hold web URLs: those images are loaded in the
 * background, and loading pauses while the list flings.
 */
public class ImageListAdapter extends SimpleAdapter implements AbsListView.OnScrollListener {

	public ImageListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (value != null && value.startsWith("http")) {
			VideoEditorApplication.getImageLoader().displayImage(value, v);
		} else {
			super.setViewImage(v, value);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			VideoEditorApplication.getImageLoader().pause();
		} else {
			VideoEditorApplication.getImageLoader().resume();
		}
	}

	/** Loads the images of the rows on screen. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		VideoEditorApplication.getImageLoader().resume();
	}
}
