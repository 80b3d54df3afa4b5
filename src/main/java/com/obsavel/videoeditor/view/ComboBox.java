package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows the chosen item; a tap opens a drop-down list of all items below it. The listener hears
 * when the list opens (true) and closes (false), and which item was picked.
 */
public class ComboBox extends TextView {
	private String[] items = new String[0];
	private ComboBoxItemListener listener;
	private ListPopupWindow popup;

	public interface ComboBoxItemListener {
		void onSelectionChanged(boolean selected);

		void onItemClick(int position);
	}

	public ComboBox(Context context) {
		this(context, null);
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	public void setItems(String[] items, int index) {
		this.items = items;
		if (index >= 0 && index < items.length) {
			setText(items[index]);
		}
	}

	public void setListViewItemClickListener(ComboBoxItemListener listener) {
		this.listener = listener;
	}

	private void showList() {
		popup = new ListPopupWindow(getContext());
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setText(items[position]);
				if (listener != null) {
					listener.onItemClick(position);
				}
				popup.dismiss();
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setSelected(false);
				if (listener != null) {
					listener.onSelectionChanged(false);
				}
			}
		});
		setSelected(true);
		if (listener != null) {
			listener.onSelectionChanged(true);
		}
		popup.show();
	}
}
