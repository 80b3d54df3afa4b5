/*
 * Renders the settings list: each row shows a title, an optional group header, an optional
 * subtitle taken from the item's value, an update badge, and a switch for toggle items. Rows are
 * recycled through a tag holder, so every branch resets both visibility and content to keep a
 * reused row from showing the previous item's state. Only the toggle with id 5 is tied to a stored
 * preference, and it is written back as soon as the switch changes.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.entity.SettingItem;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty default with its argument, which must not be null
	 * because getCount reads its size.
	 */
	private ArrayList<SettingItem> settings = new ArrayList<SettingItem>();

	public SettingsAdapter(Context context, ArrayList<SettingItem> settings) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.settings = settings;
	}

	@Override
	public int getCount() {
		return settings.size();
	}

	@Override
	public Object getItem(int position) {
		return getSetting(position);
	}

	public SettingItem getSetting(int position) {
		return settings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SettingsViewHolder holder;

		if (convertView == null) {
			holder = new SettingsViewHolder();
			// Inflated against parent without attaching, so the row keeps the layout params
			// declared in its XML.
			convertView = inflater.inflate(R.layout.adapter_setting, parent,
					false);
			holder.groupView = (TextView) convertView
					.findViewById(R.id.setting_group);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.setting_title);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.setting_subtitle);
			holder.switchView = (SwitchButton) convertView
					.findViewById(R.id.bt_push_switch);
			holder.badgeView = (ImageView) convertView
					.findViewById(R.id.iv_update_badge);
			convertView.setTag(holder);
		} else {
			holder = (SettingsViewHolder) convertView.getTag();
		}

		SettingItem set = getSetting(position);
		holder.titleView.setText(set.getTitle());

		// 显示分组
		if (set.isShowHeader()) {
			holder.groupView.setVisibility(View.VISIBLE);
			holder.groupView.setText(set.getHeader());
		} else {
			holder.groupView.setVisibility(View.GONE);
			// The text is cleared as well as hidden, so a recycled row carries no stale header.
			holder.groupView.setText("");
		}

		// 显示更新标记
		if (set.isShowNew()) {
			holder.badgeView.setVisibility(View.VISIBLE);
		} else {
			holder.badgeView.setVisibility(View.GONE);
		}
		SettingItem.ItemType itemType = set.getItemType();

		// 显示描述
		if (set.getValue() == null || "".equals(set.getValue())) {
			holder.subtitleView.setVisibility(View.GONE);
			holder.subtitleView.setText("");
		} else {
			holder.subtitleView.setVisibility(View.VISIBLE);
			holder.subtitleView.setText(set.getValue());
		}
		// For NONE items the switch is hidden so a recycled view never shows one.
		if (itemType != SettingItem.ItemType.NONE) {
			if (itemType == SettingItem.ItemType.TOGGLE) {
				holder.switchView.setVisibility(View.VISIBLE);
				// The old listener is removed before setChecked, so restoring a recycled switch's
				// state does not fire the previous row's listener and overwrite the push
				// preference.
				holder.switchView.setOnCheckedChangeListener(null);
				// Only the setting with id 5 is bound to the push-message preference; other
				// toggles show an unbound switch.
				if (set.getId() == 5) {
					// The switch shows the stored push-message flag on each bind, and every user
					// change is saved at once through VideoEditorPrefs.
					holder.switchView.setChecked(VideoEditorPrefs
							.isPushMessage(context));
					holder.switchView
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView, boolean isChecked) {
									VideoEditorPrefs.setPushMessage(context,
											isChecked);
								}
							});
				} else {
					holder.switchView.setChecked(false);
				}

			} else {
				// INVISIBLE keeps the switch's space in the layout, as the NONE branch does, so
				// the row's width does not change.
				holder.switchView.setVisibility(View.INVISIBLE);// 隐藏
			}
		} else {
			holder.switchView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class SettingsViewHolder {
		TextView groupView;
		TextView titleView;
		TextView subtitleView;
		SwitchButton switchView;
		ImageView badgeView;
	}

}
