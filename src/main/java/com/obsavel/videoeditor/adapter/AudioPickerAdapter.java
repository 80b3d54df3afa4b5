/*
 * Lists audio materials for picking, showing each one's title and length and letting a tap on a
 * row preview it or a tap on its button hand it to a listener. getView binds every row: it looks
 * up the row's preview task in playTasks, reads the length from the shared static cache or probes
 * the file once, and wires both click handlers. A row tap first stops the task of the previously
 * selected position, then starts a new AudioPreviewTask and records it under its material, so the
 * adapter tracks one selected preview at a time.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.task.AudioPreviewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class AudioPickerAdapter extends BaseAdapter {

	public interface OnAddClickListener {
		void onAddClick(AudioPickerAdapter adapter, Material material);
	}

	private class ViewHolder {
		TextView titleView;
		TextView durationView;
		Button addButton;
		ImageView soundIcon;
	}

	private Context context;
	private List<Material> materials;
	private LayoutInflater inflater;
	private OnAddClickListener addClickListener;
	/**
	 * Preview tasks keyed by material, so a row rebound after scrolling can reattach its views to
	 * a task that is still running.
	 */
	private HashMap<Material, AudioPreviewTask> playTasks;
	/**
	 * Index of the last tapped row; -1 means nothing has been tapped, so stopPlaying does nothing.
	 */
	private int selectedPosition = -1;

	/**
	 * Static, so lengths found by one adapter instance are reused by every other; values are what
	 * MediaPlayer.getDuration returns.
	 */
	public static Map<String, Integer> durationCache = new HashMap<String, Integer>();

	public AudioPickerAdapter(Context context, ArrayList<Material> m) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.playTasks = new HashMap<Material, AudioPreviewTask>();
		this.materials = m;
	}

	public void setMaterials(List<Material> m) {
		this.materials = m;
		this.notifyDataSetChanged();
	}

	public void setListener(OnAddClickListener listener) {
		this.addClickListener = listener;
	}

	/**
	 * Only the task stored for the selected material is stopped; tasks of other materials in
	 * playTasks are left alone.
	 */
	public void stopPlaying() {
		if (selectedPosition >= 0) {
			final Material m = this.getMaterial(selectedPosition);
			final AudioPreviewTask tt = this.playTasks.get(m);
			if (tt != null) {
				tt.stop();
			}
		}
	}

	@Override
	public int getCount() {
		return this.materials == null ? 0 : this.materials.size();
	}

	/**
	 * Returns null when the list is empty or position is at or past its end; a negative position
	 * still reaches get and throws.
	 */
	public Material getMaterial(int position) {
		return this.materials.size() > 0 && position < this.materials.size() ? this.materials
				.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return this.getMaterial(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();

			convertView = this.inflater.inflate(
					R.layout.adapter_material_audio_picker, parent, false);

			vh.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			vh.durationView = (TextView) convertView
					.findViewById(R.id.tv_duration);
			vh.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound);
			vh.addButton = (Button) convertView.findViewById(R.id.bt_add);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Reset first because a recycled row may still show the playing state of the row it last
		// held.
		vh.soundIcon.setVisibility(View.GONE);
		vh.durationView.setVisibility(View.VISIBLE);
		vh.soundIcon.setImageResource(R.drawable.anim_sound_drawable);
		final Material material = this.getMaterial(position);

		final AudioPreviewTask tt = this.playTasks.get(material);

		// The tags are overwritten on every bind, and set to null when this material has no task.
		vh.soundIcon.setTag(tt);
		vh.durationView.setTag(tt);

		if (tt != null) {
			tt.attachViews(vh.soundIcon, vh.durationView);
		}

		vh.titleView.setText(material.getMaterial_name());

		final String audioPath = this.materials.get(position).getAudioPath();

		int durationSec;

		// Durations are cached per path so the file is only probed once
		if (durationCache.containsKey(audioPath)) {
			durationSec = durationCache.get(audioPath);
			vh.durationView.setText(SystemUtility.getTimeMinSecFormt(durationSec));
		} else {
			// When MediaPlayer.create returns null nothing is cached, so that path is probed again
			// on each bind.
			MediaPlayer tmpPlayer = null;
			Uri uri = Uri.parse(audioPath);
			if(uri!=null){
				tmpPlayer = MediaPlayer.create(context, uri);
				if(tmpPlayer != null){
					int duration = tmpPlayer.getDuration();
					tmpPlayer.release();
					vh.durationView.setText(SystemUtility.getTimeMinSecFormt(duration));
					AudioPickerAdapter.durationCache.put(audioPath, duration);
				}
			}
		}

		final ImageView soundIcon = vh.soundIcon;
		final TextView durationLabel = vh.durationView;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioPickerAdapter.this.stopPlaying();
				AudioPickerAdapter.this.selectedPosition = position;
				// The row stays disabled while its preview starts; the task receives this view.
				v.setEnabled(false);
				final AudioPreviewTask playTask = new AudioPreviewTask(material,
						v, soundIcon, durationLabel);
				AudioPickerAdapter.this.playTasks.put(material, playTask);
				// The serial executor runs previews one after another in start order rather than
				// in parallel.
				playTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
			}

		});

		vh.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled only for the length of the synchronous listener call.
				v.setEnabled(false);
				if (AudioPickerAdapter.this.addClickListener != null) {
					AudioPickerAdapter.this.addClickListener
							.onAddClick(AudioPickerAdapter.this, material);
				}
				v.setEnabled(true);
			}

		});

		return convertView;
	}

}
