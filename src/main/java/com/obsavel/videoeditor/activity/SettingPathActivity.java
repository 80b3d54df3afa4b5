/*
 * Lists output storage locations from a string array resource as a single-choice list. The chosen
 * position is saved as the output path type, and then the application's storage paths are rebuilt.
 * Each row is a map with "text", "check" and "ispress" keys, shared by the activity list and the
 * adapter. An "ispress" value of "false" marks a row that cannot be picked; it is drawn grey with
 * no radio. Without secondary storage, row 1 is disabled and row 0 is shown checked.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.Color;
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
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPathActivity extends BaseActivity {
	
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private Button backButton;
	private Context context;
	/**
	 * Position of the last accepted tap, starting at 0; it is saved as the output path type.
	 */
	private int pathType;

	PathItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_path_activity);
		context = this;
		initViews();
		setupList();
	}
	
	public void initViews(){
		backButton = (Button) findViewById(R.id.bt_back);
		       
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.st_path_listview);
	}
	
	public void setupList() {
		String[] pathTypeArray = context.getResources().getStringArray(R.array.set_path_list);
		int pathLength = pathTypeArray.length;
		// Clearing first keeps a repeat call to setupList from adding the rows twice.
		items.clear();
		for (int i = 0; i < pathLength; i++) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("text", "" + pathTypeArray[i]);
			temp.put("check", "");
			// An empty "ispress" means the row can be picked; only the exact value "false" blocks
			// it.
			temp.put("ispress", "");
			items.add(temp);
		}
		adapter = new PathItemAdapter(context);
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				boolean isStop = false;
				// A tap on a disabled row breaks out of the walk and returns, so it saves nothing,
				// skips the refresh and leaves pathType unchanged.
				for (int i = 0; i < items.size(); i++) {
					HashMap<String, String> hash;
					hash = (HashMap<String, String>) adapter.getItemMap(i);
					if (arg2 == i) {
						if (!hash.get("ispress").equals("false")) {
							hash.put("check", "true");
							pathType = arg2;
						} else {
							isStop = true;
							break;
						}
						
					} else {
						hash.put("check", "false");
					}
				}
				if (isStop) {
					return;
				}
				adapter.notifyDataSetChanged();
				// The new type is written to prefs before the application rebuilds its storage
				// paths.
				VideoEditorPrefs.setOutputPathType(context, pathType);
				VideoEditorApplication.getInstance().initStoragePaths();
			}
		});
		
		// With nothing saved, the default 0 picks the first row; the saved value must be a valid
		// row position.
		int checkedId = VideoEditorPrefs.getOutputPathType(context, 0);
		HashMap<String, String> hash;
		hash = (HashMap<String, String>) adapter.getItemMap(checkedId);
		hash.put("check", "true");
		// Without secondary storage row 1 stays in the list but is disabled, and row 0 is checked.
		if (!VideoEditorApplication.hasSecondaryStorage) {
			// This needs at least two rows in the array. If the saved type is 1 and there is no
			// secondary storage, row 1 loses its check and row 0 is ticked, while the saved pref
			// stays 1.
			hash = (HashMap<String, String>) adapter.getItemMap(1);
			hash.put("ispress", "false");
			hash.put("check", "");
			
			hash = (HashMap<String, String>) adapter.getItemMap(0);
			hash.put("check", "true");
		}
		
		adapter.notifyDataSetChanged();
	}
	
	public class PathItemAdapter extends BaseAdapter {
		private List<HashMap<String, String>> items;
		private final Context context;

		public PathItemAdapter(Context context) {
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
			View view = LayoutInflater.from(context).inflate(
					R.layout.setting_editor_item, null);
			TextView tt = (TextView) view.findViewById(R.id.tx_st_item);
			ImageView img = (ImageView) view.findViewById(R.id.img_st_item);
			Map<String, String> itemMap = getItemMap(position);
			tt.setText(itemMap.get("text"));
			// Each call starts with the radio visible; only disabled rows hide it below.
			img.setVisibility(View.VISIBLE);
			if (itemMap.get("check").equals("true")) {
				img.setImageResource(R.drawable.radio_enable);
			} else {
				img.setImageResource(R.drawable.radio_disable);
			}
			
			// A disabled row gets grey text and a hidden radio, whatever its "check" value.
			if (itemMap.get("ispress").equals("false")) {
				tt.setTextColor(Color.GRAY);
				img.setVisibility(View.GONE);
			}
			return view;
		}

	}

}
