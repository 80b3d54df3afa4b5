/*
 * SelectionListener that passes the ResolveInfo at a selected index to
 * ShareActivity.shareToOtherApp; a cancel does nothing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.obsavel.videoeditor.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetClickHandler implements SelectionListener {
	private Context context;
	private ArrayList<ResolveInfo> resolveInfos;
	
	public ShareTargetClickHandler(ShareActivity context,   List list) {
		this.context = context;
		// The list must be an ArrayList; the cast keeps the same list object, so later changes to
		// it show up in lookups.
		this.resolveInfos = (ArrayList<ResolveInfo>) list;
	}

	@Override
	public void onCancel(int index) {
	}

	@Override
	public void onSelect(int index) {
		 
		// index must be a valid position in the stored list.
		ResolveInfo resolveInfo = resolveInfos.get(index);
		
		((ShareActivity)context).shareToOtherApp(resolveInfo);
	}

}
