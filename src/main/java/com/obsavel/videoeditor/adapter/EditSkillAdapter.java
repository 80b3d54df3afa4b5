/*
 * Lists EditSkillInf entries by title in a recycled row layout; a null list yields no rows.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.bean.EditSkillInf;

import java.util.ArrayList;

public class EditSkillAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<EditSkillInf> skills;

	private int selectedIndex = -1;

	public EditSkillAdapter(Context context, ArrayList<EditSkillInf> skills) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.skills = skills;
	}

	@Override
	public int getCount() {
		return skills == null ? 0 : skills.size();
	}

	@Override
	public Object getItem(int position) {
		return getSkill(position);
	}

	/**
	 * Throws for a null list or an out-of-range position; getView only calls it with positions
	 * below getCount.
	 */
	public EditSkillInf getSkill(int position) {
		return skills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EditSkillViewHolder holder;

		// Row views are inflated once without a parent, and their children are cached through the
		// view tag. Only the title is set for each row, so the extension marker keeps the state
		// its layout gives it.
		if (convertView == null) {
			holder = new EditSkillViewHolder();
			convertView = inflater.inflate(R.layout.adapter_setting_edit_skill,
					null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			holder.extensionMarker = (ImageView) convertView
					.findViewById(R.id.extension_marker);
			convertView.setTag(holder);
		} else {
			holder = (EditSkillViewHolder) convertView.getTag();
		}

		EditSkillInf skill = getSkill(position);
		holder.titleView.setText(skill.getTitle());
		return convertView;
	}

	private class EditSkillViewHolder {
		TextView titleView;
		ImageView extensionMarker;
	}

}
