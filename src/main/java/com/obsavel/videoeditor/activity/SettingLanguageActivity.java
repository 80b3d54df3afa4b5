/*
 * Lets the user pick between automatic and English language. The choice is stored as an index with
 * a changed flag in LanguageSettings. The screen then closes and sends a
 * "SETTING_LANGUAGE_BROADER" broadcast so that registered receivers can react. Rows are maps with
 * "text" and "check" keys, shared by the activity list and the adapter, and the saved index ticks
 * a row at startup.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.obsavel.videoeditor.tool.LanguageSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingLanguageActivity extends BaseActivity {

	/**
	 * Position 0 is automatic and position 1 is English; a row's position is the index saved in
	 * LanguageSettings.
	 */
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private Button backButton;
	private Context context;

	LanguageItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_language_activity);
		context = this;
		initViews();
		setupList();
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.st_editor_listview);

	}

	/**
	 * Reports the device's default locale as language_country; language "en" with country "US"
	 * gives "en_US".
	 */
	private void reportDefaultLanguage() {
		String country = Locale.getDefault().getCountry();
		String langugae = Locale.getDefault().getLanguage();
		// 友盟统计默认适用语言
		com.umeng.analytics.MobclickAgent.onEvent(context, "SETTING_LANGUAGE_DEFAULT",
						langugae + "_" + country);
	}

	public void setupList() {
		String[] languageType = {
				getResources().getString(R.string.setting_language_auto),
				getResources().getString(R.string.setting_language_english) };
		for (int i = 0; i < languageType.length; i++) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("text", "" + languageType[i]);
			temp.put("check", "");
			items.add(temp);
		}
		adapter = new LanguageItemAdapter(context);
		adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, String> item = adapter.getItemMap(arg2);

				// Tapping the row that is already checked returns early, so nothing is saved,
				// nothing is broadcast and the screen stays open.
				if (item.get("check").equalsIgnoreCase("true")) {
					return;
				}
				for (int i = 0; i < items.size(); i++) {
					HashMap<String, String> hash;
					hash = (HashMap<String, String>) adapter.getItemMap(i);

					if (arg2 == i) {
						hash.put("check", "true");
					} else {
						hash.put("check", "false");
					}
				}
				adapter.notifyDataSetChanged();
				// The index and the changed flag are both written before the screen closes and the
				// broadcast goes out.
				LanguageSettings.setLanguageIndex(context, arg2);
				LanguageSettings.setLanguageChanged(context, true);

				// The locale event fires only when the English row is picked, not the automatic
				// row.
				if (arg2 != 0) {
					reportDefaultLanguage();
				}
				((Activity) context).finish();
				// finish() above only asks for the activity to close, so the broadcast still goes
				// out through this activity's context.
				sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
			}
		});

		// The saved index must be 0 or 1, or getItemMap throws IndexOutOfBoundsException.
		int checkedId = LanguageSettings.getLanguageIndex(context);

		HashMap<String, String> hash;
		hash = (HashMap<String, String>) adapter.getItemMap(checkedId);
		hash.put("check", "true");
		adapter.notifyDataSetChanged();
	}

	public class LanguageItemAdapter extends BaseAdapter {
		private List<HashMap<String, String>> items;
		private final Context context;

		public LanguageItemAdapter(Context context) {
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
			// An empty "check" counts as unchecked, the same as "false".
			if (itemMap.get("check").equals("true")) {
				img.setImageResource(R.drawable.radio_enable);
			} else {
				img.setImageResource(R.drawable.radio_disable);
			}
			return view;
		}
	}
}
