package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list of titles shown under the title bar; a tap on an entry goes to the item click
 * listener, and the state listener hears when the list opens and closes.
 */
public class TitlePopupMenu {
	private final Context context;
	private final PopupWindow popupWindow;
	private final ListView listView;
	private PopupStateListener stateListener;

	public TitlePopupMenu(Context context) {
		this.context = context;
		listView = new ListView(context);
		listView.setBackgroundColor(0xff333333);
		popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (stateListener != null) {
					stateListener.onDismiss();
				}
			}
		});
	}

	public void setItems(String[] items) {
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items));
	}

	public void setPopupStateListener(PopupStateListener listener) {
		this.stateListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
		if (stateListener != null) {
			stateListener.onShow();
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
