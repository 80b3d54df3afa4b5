/*
 * Shows a single-choice list of three export modes and stores the chosen row index as the export
 * type in VideoEditorPrefs. onCreate inflates the layout, wires the back button and title to close
 * the screen, and then builds the rows. Each row is a map with a "text" key and a "check" key. The
 * activity's list and the adapter hold the same map objects, so setting "check" on a row in the
 * activity changes what the adapter draws after notifyDataSetChanged. The saved type is read once
 * at startup to tick a row, and it is written again on every tap.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingEditorActivity extends BaseActivity {

	/**
	 * Rows in display order; a row's position is the value saved as the export type, so 0 is
	 * manual, 1 is fast and 2 is HD.
	 */
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private Button backButton;
	private TextView titleView;
	private Context context;
	/**
	 * Position of the last tapped row, handed to VideoEditorPrefs right after the tap.
	 */
	private int exportType;

	EditorItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_editor_activity);
		context = this;
		initViews();
		// setupList uses listView, which initViews looks up, so initViews must run first.
		setupList();
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		titleView = (TextView) findViewById(R.id.textView2);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.st_editor_listview);
	}

	public void setupList() {
		String[] editorType = { context.getString(R.string.export_mode_manual),
				context.getString(R.string.export_mode_fast),
				context.getString(R.string.export_mode_hd) };
		for (int i = 0; i < editorType.length; i++) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("text", "" + editorType[i]);
			// An empty "check" draws as unchecked, because getView only tests for "true".
			temp.put("check", "");
			items.add(temp);
		}
		adapter = new EditorItemAdapter(context);
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every row is rewritten, so exactly one holds "true" after a tap; tapping row 2
				// leaves rows 0 and 1 at "false".
				for (int i = 0; i < items.size(); i++) {
					HashMap<String, String> hash;
					hash = (HashMap<String, String>) adapter.getItemMap(i);
					if (arg2 == i) {
						hash.put("check", "true");
						exportType = arg2;
					} else {
						hash.put("check", "false");
					}
				}
				adapter.notifyDataSetChanged();
				VideoEditorPrefs.setExportType(context, exportType);
			}
		});

		// With nothing saved, the default 0 ticks the manual row; the saved value must lie in 0..2
		// or getItemMap throws IndexOutOfBoundsException.
		int checkedId = VideoEditorPrefs.getExportType(context, 0);

		HashMap<String, String> hash;
		hash = (HashMap<String, String>) adapter.getItemMap(checkedId);
		hash.put("check", "true");
		adapter.notifyDataSetChanged();
	}

	public class EditorItemAdapter extends BaseAdapter {
		private List<HashMap<String, String>> items;
		private final Context context;

		public EditorItemAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemMap(position);
		}

		public Map<String, String> getItemMap(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setItems(List<HashMap<String, String>> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call, and convertView is not used.
			View view = LayoutInflater.from(context).inflate(
					R.layout.setting_editor_item, null);
			TextView tt = (TextView) view.findViewById(R.id.tx_st_item);
			ImageView img = (ImageView) view.findViewById(R.id.img_st_item);
			Map<String, String> itemMap = getItemMap(position);
			tt.setText(itemMap.get("text"));
			// Both "" and "false" show the disabled radio image.
			if (itemMap.get("check").equals("true")) {
				img.setImageResource(R.drawable.radio_enable);
			} else {
				img.setImageResource(R.drawable.radio_disable);
			}
			return view;
		}

	}
}
