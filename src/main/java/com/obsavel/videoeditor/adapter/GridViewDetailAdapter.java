/*
 * Backs a sticky-header grid of media clips from one ClipFolder, grouped by folder name. On first
 * use of a folder, the constructor sorts its clips with EntryComparator, numbers each folder name
 * with a section id and marks the folder sorted, so later adapters for the same folder reuse that
 * order. getHeaderId returns a clip's sectionId, and getHeaderView titles the header with the
 * clip's folderName. Thumbnails load through an ImageLoader owned by this adapter, which
 * clearCache empties.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;
import com.obsavel.videoeditor.tool.EntryComparator;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class GridViewDetailAdapter extends BaseAdapter implements com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {

	private List<ClipItem> items;
	private final Context context;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	private final String tag = "GridViewDetailAdapter";
	private int selectedCount = 0;

	@Override
	public Object getItem(int i) {

		return getItemAt(i);

	}

	public GridViewDetailAdapter(Context context,
			ClipFolder folder) {
		this.context = context;
		imageLoader = new ImageLoader(this.context);
		inflater = LayoutInflater.from(context);
		// This holds the folder's own list, so sorting and numbering here change folder.clips in
		// place.
		this.items = folder.clips;
		if (!folder.sorted) {
			try {
				// Switches the whole process to the legacy merge sort, which does not throw on
				// comparators that break the ordering contract as TimSort can. Any failure is
				// caught, and sections are still assigned.
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				Collections.sort(this.items, new EntryComparator());

			} catch (Exception e) {
				e.printStackTrace();
			}

			assignSections(this.items);
			folder.sorted = true;
		}

	}
	 
	 /**
	 * clipItems 是排序后的数据
	 * 一个classify(文件夹名), 占一个sectionId(节) 
	 */
	 private void assignSections(List<ClipItem> clipItems) {
	        if (clipItems == null) {
	            return;
	        }
	        Map<String, Integer> classifyToIdMap = new HashMap<String, Integer>();
	        // Ids start at 1 and go up in the order names are first met. For example, folders A,
	        // A, B, A get ids 1, 1, 2, 1.
	        int sectionId = 1;
	        ListIterator<ClipItem> i = clipItems.listIterator();
	        while (i.hasNext()) {
	        	ClipItem e = i.next();
	            // A clip that already has a positive id stops the pass, so the ids from an earlier
	            // numbering are kept. Clips before that point have already been renumbered.
	            if (e.sectionId > 0) {
	                sectionId = -1;
	                break;
	            }
	            String classify = e.folderName;
	            if (!classifyToIdMap.containsKey(classify)) {
	                e.sectionId = sectionId;
	                classifyToIdMap.put(classify, sectionId);
	                sectionId++;
	            } else {
	                e.sectionId = classifyToIdMap.get(classify);
	            }
	        }

	    }
	 
	/**
	 * The new list goes through the same numbering rule, so an already numbered list keeps its
	 * ids.
	 */
	public void setItems(List<ClipItem> items) {
		this.items = items;
		
        assignSections(this.items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	public ClipItem getItemAt(int position) {
		// A null list gives null; a position out of range throws from the list.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        
		final ItemHolder holder;
		// A recycled view is reused only when its tag is an ItemHolder, so a view from another
		// layout is never cast to the wrong holder.
		if (convertView == null
				|| (convertView != null && !(convertView.getTag() instanceof ItemHolder))) {
			convertView = inflater.inflate(R.layout.editorchoose_activity_detail_item,
					null);
			holder = new ItemHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.time = (TextView) convertView.findViewById(R.id.itemTime);
			holder.timeContainer = (LinearLayout) convertView.findViewById(R.id.itemLn);
			holder.selectButton = (Button) convertView.findViewById(R.id.itemSelect);
			holder.selectButton.setBackgroundResource(R.drawable.marker_selector);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

        
		final ClipItem item = items.get(position);
        
		if (item != null) {
			Log.i(tag, "time_modified===>" + item.modifiedTime);
			// A positive duration shows the time label over the thumbnail. A duration of zero or
			// less hides it.
			if (item.duration > 0) {
				imageLoader.displayImage(item.path, holder.thumbnail, "hsview", true);
                
				holder.timeContainer.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				try {
					// The duration goes through its string form to an Integer. A value that does
					// not parse as an int, such as one above 2147483647, lands in the catch and
					// shows the placeholder.
					holder.time.setText(SystemUtility.getTimeMinSecFormt(Integer
							.valueOf("" + item.duration)));
				} catch (NumberFormatException e) {
					holder.time.setText("--:--:--");
					e.printStackTrace();
				}
			} else {

				imageLoader.displayImage(item.path, holder.thumbnail, "hsview", true);
                
				holder.timeContainer.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);

			}
			holder.selectButton.setText("");
			// Unselected clips hide the marker with INVISIBLE, which keeps its space in the
			// layout. Any nonzero value shows it in the selected state.
			if (item.selected == 0) {
				holder.selectButton.setVisibility(View.INVISIBLE);
				holder.selectButton.setSelected(false);
			} else {
				holder.selectButton.setVisibility(View.VISIBLE);
				holder.selectButton.setSelected(true);
			}
		}
		return convertView;
	}
    
	public static class HeaderHolder {
		public TextView title;
	}
    
	static class ItemHolder {
		public ImageView thumbnail;
		public TextView time;
		public LinearLayout timeContainer;
		private Button selectButton;
	}
    
    
    
    private void clearThumbnails() {
        LogUtil.verbose("cleanCacheTest", "GridViewDetailAdapter (EditorChoose 第二个选择页面)  clean");
        if (imageLoader != null) {
        imageLoader.clearCache();
    }
    }
    public void clearCache() {
        clearThumbnails();
    }
    

	@Override
	public long getHeaderId(int position) {
		// Clips with the same sectionId share a header, and the grid starts a new header where the
		// id changes.
		return    items.get(position).sectionId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup arg2) {
		HeaderHolder holder;
		// Header views are reused only when they already carry a HeaderHolder.
		if (convertView == null || (convertView != null && !(convertView.getTag() instanceof HeaderHolder))) {
            holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.editorchoose_activity_detail_header, arg2, false);
			holder.title = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		holder.title.setText(items.get(position).folderName);
		return convertView;
	}

}
