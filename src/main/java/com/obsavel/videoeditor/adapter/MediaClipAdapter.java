/*
 * Shows media clips in a horizontal strip; mode picks the row layout, either with a delete button
 * (0) or with a selection background (any other value). Each bind chooses the image path, sets its
 * rotation and loads a thumbnail, then tags the row's views with their position so the shared
 * listeners know which clip they act on. Touch handling feeds move and up events to the strip and
 * records the down event. The long-click listener later reads that press state to start a drag.
 * This only works if ACTION_DOWN reaches the touch listener before the long click fires.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.image.ImageSizeUtil;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaClip;

public class MediaClipAdapter extends BaseAdapter {
	/**
	 * Null until setClips is called, and getCount reports 0 in that case.
	 */
	public ArrayList<MediaClip> clips;
	public final Context context;
	// 模式：0 为带删除按钮的条目，其他值显示选中背景
	public int mode = 0;
	/**
	 * -1 means no clip is highlighted.
	 */
	public int selectedPosition = -1;
	public ImageLoader imageLoader;
	public int layoutRes=R.layout.img_editor_slidingview_item;
	private HorizontalListView listView;
	@Override
	public int getCount() {
		return clips != null ? clips.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getClipAt(position);
	}

	public MediaClip getClipAt(int position) {
		return clips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置数据列表
	 * 
	 * @param clips
	 *            要显示的媒体片段
	 */
	public void setClips(ArrayList<MediaClip> clips) {
		this.clips = clips;
		notifyDataSetChanged();
	}

	/**
	 * The layout chosen here must match mode, because getView looks up the delete button only when
	 * mode is 0.
	 */
	public MediaClipAdapter(Context context, int mode,HorizontalListView listView) {
		this.context = context;
		imageLoader = new ImageLoader(context);
		this.mode = mode;
		this.listView = listView;
		if(mode==0){
			layoutRes=R.layout.img_editor_slidingview_item;
		}
		else{
			layoutRes=R.layout.img_editor_slidingview_itemto;
		}
	}

	public void setSelected(int position) {
		// Setting the same position again skips the redraw.
		if (this.selectedPosition != position) {
			this.selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.itemImage);
			vh.backView = (ImageView) convertView
					.findViewById(R.id.itemImageBack);
			// In other modes deleteView stays null; the bind step below guards its use with the
			// same mode check.
			if (mode == 0) {
				vh.deleteView = (ImageView) convertView
						.findViewById(R.id.itemDetele);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MediaClip clip = getClipAt(position);
		String url;
		// A non-empty momentPath takes priority over path; for example a clip with momentPath ""
		// falls back to path.
		if (clip.momentPath != null && clip.momentPath.length() > 0)
		{
			url = clip.momentPath;
		} else {
			url = clip.path;
		}

		if (mode != 0) {
			if (position == selectedPosition) {
				vh.backView.setVisibility(View.VISIBLE);
			} else {
				vh.backView.setVisibility(View.GONE);
			}
		}
		// For mediaType 1 the rotation is read from the file unless rotate_changed is set, in
		// which case the stored video_rotate wins. All other clips get 0, so every bind sets a
		// rotation and a reused view is not left with an earlier clip's value.
		if (clip.mediaType == 1 && clip.rotate_changed== false) {
			ImageSizeUtil.applyRotation(ImageSizeUtil.readRotation(url), vh.imageView);
		}
		else if (clip.mediaType == 1 && clip.rotate_changed == true) {
			ImageSizeUtil.applyRotation(clip.video_rotate, vh.imageView);
		}
		else {
			ImageSizeUtil.applyRotation(0, vh.imageView);
		}

		imageLoader.displayImage(url, vh.imageView, "hsview");
		if (mode == 0) {
			// The position tag is refreshed on every bind because reused views move between
			// positions.
			vh.deleteView.setTag(position);
			vh.deleteView.setOnClickListener(this.clickListener);
		}
		vh.imageView.setTag(position);
		vh.imageView.setOnTouchListener(this.touchListener);
		vh.imageView.setOnLongClickListener(this.longClickListener);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			listView.deleteItem(position);
		}
	};

	/**
	 * Press state shared between the touch and long-click listeners, written on ACTION_DOWN and
	 * cleared on ACTION_UP.
	 */
	int pressedPosition = 0;
	MotionEvent pressEvent = null;
	boolean pressed = false;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v,MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int position = ((Integer) v.getTag()).intValue();
				pressedPosition = position;
				// The event is copied with obtain, because the system may recycle the original
				// once dispatch ends, and the drag needs it later.
				pressEvent = MotionEvent.obtain(event);
				pressed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				listView.setItemTonTouchEventMove(event);
				break;
			case MotionEvent.ACTION_UP:
				listView.setItemTonTouchEventUp(event);
				pressed = false;
				break;
			}
			// Returning false lets the view handle the event as well, which is what allows the
			// long click to be detected.
			return false;
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			// 只处理仍处于按下状态的同一条目
			if (pressedPosition == position && pressed) {
				// Uses the down event saved in the touch listener, not the current event.
				View view = listView.findViewAt(pressEvent);
				listView.startDrag(view, pressEvent, position);
			}
			// False leaves the long click unconsumed.
			return false;
		}
	};

	static class ViewHolder {
		public ImageView imageView;
		public ImageView backView;
		public ImageView deleteView;
	}
}
