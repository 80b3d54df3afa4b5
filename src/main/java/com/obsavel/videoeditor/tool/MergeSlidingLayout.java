/*
 * Builds a horizontal row that holds every adapter item as a real child at once, with no recycling
 * or scrolling of its own. It reports a tap on an item with that item's index through
 * OnSelectListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.videomaker.videomusic.R;

public class MergeSlidingLayout extends LinearLayout  {

	private Context context;
	private BaseAdapter adapter;

    public MergeSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

	/**
	 * Each call appends all items again without removing earlier children; views come from getView
	 * with a null parent and get 10 px side padding.
	 */
	public void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
		
		ImageView[] imageView_left = new ImageView[adapter.getCount()];
		ImageView[] imageView_delete = new ImageView[adapter.getCount()];
		ImageView[] imageView_right = new ImageView[adapter.getCount()];
		for(int i=0;i<adapter.getCount();i++){
			// Captured per item so each click listener reports its own index.
			final int count = i;
			View view = adapter.getView(i, null, null);
			view.setPadding(10, 0, 10, 0);
			
			imageView_left[i] = (ImageView) view.findViewById(R.id.merge_item_left);
			imageView_delete[i] = (ImageView) view.findViewById(R.id.merge_item_delete);
			imageView_right[i] = (ImageView) view.findViewById(R.id.merge_item_right);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectListener.onSelect(v, count);
					for (int j = 0; j < adapter.getCount(); j++) {
					}
				}
			});
			
	        setOrientation(LinearLayout.HORIZONTAL);
	        addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Read at click time, so it must be set before any item is tapped.
	 */
	OnSelectListener selectListener;
	public void setOnSelectOnclickListener(OnSelectListener selectOnclick){
		this.selectListener = selectOnclick;
	}
	public interface OnSelectListener{
		public void onSelect(View view,int count);
	}

}
