/*
 * Lists FxItem effects as icon-and-name cells, each cell 1/4.5 of the screen width, and marks at
 * most one cell as selected. setSelectedPosition redraws the list, while setShowSelection only
 * changes the flag, so that change shows at the next redraw.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.FxItem;

import java.util.List;

public class EffectListAdapter extends BaseAdapter {
	private List<FxItem> effects;

	private final Context context;
	/**
	 * -1 means nothing is selected, since getView compares it with positions that start at 0.
	 */
	private int selectedPosition = -1;
	private boolean showSelection = true;
	private RelativeLayout.LayoutParams itemLayoutParams = null;

	public EffectListAdapter(Context context, List<FxItem> effects) {
		super();
		this.context = context;
		this.effects = effects;
		// Computed once and shared by every cell: a 1080 px screen gives Math.round(240.0) = 240
		// px per cell, so 4.5 cells span the width.
		int width = Math.round(VideoEditorApplication.screenWidth / 4.5f);
		itemLayoutParams = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT);

	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so visible cells keep their old state until the list is
	 * redrawn.
	 */
	public void setShowSelection(boolean showSelection) {
		this.showSelection = showSelection;
	}

	@Override
	public int getCount() {
		return null == effects ? 0 : effects.size();
	}

	@Override
	public Object getItem(int position) {
		return getEffect(position);
	}

	public FxItem getEffect(int position) {
		// Returns null only when the list is null; a position out of range still throws from the
		// list.
		return null == effects ? null : effects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FxViewHolder effect = null;
		if (convertView == null) {

			effect = new FxViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_edit_advance, null);
			effect.image = (ImageView) convertView.findViewById(R.id.itemImage);
			effect.markerImage = (ImageView) convertView
					.findViewById(R.id.iv_marker);
			effect.text = (TextView) convertView.findViewById(R.id.itemText);
			LinearLayout ln_editor_effect_item = (LinearLayout) convertView
					.findViewById(R.id.ln_editor_effect_item);
			// Applied only when a cell is inflated; recycled cells already carry it.
			ln_editor_effect_item.setLayoutParams(itemLayoutParams);
			convertView.setTag(effect);
		} else {
			effect = (FxViewHolder) convertView.getTag();
		}

		FxItem item = getEffect(position);
		// The marker is hidden on every bind, so a recycled cell never keeps one.
		effect.markerImage.setVisibility(View.INVISIBLE);
		effect.image.setImageResource(item.iconResId);
		effect.text.setText(item.name);
		// Both conditions must hold, so with showSelection false no cell looks selected even when
		// selectedPosition matches. The else branch clears the state a recycled cell may carry.
		if (selectedPosition == position && showSelection) {
			effect.image.setSelected(true);
			effect.text.setSelected(true);
		} else {
			effect.image.setSelected(false);
			effect.text.setSelected(false);
		}

		return convertView;
	}

	class FxViewHolder {
		ImageView image;
		TextView text;
		ImageView markerImage;
	}
}
