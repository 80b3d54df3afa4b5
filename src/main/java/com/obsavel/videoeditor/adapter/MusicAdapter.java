/*
 * Binds a list of MusicInfo entries to single-music rows, writing the name and time into both the
 * preload and the local text groups of each row. setMusicList swaps in a new list and asks the
 * list view to redraw, which calls getCount and getView again. Row views are recycled through a
 * holder kept in the view's tag.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.entity.MusicInfo;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MusicInfo> musicList;
	private LayoutInflater inflater;
	private int mode;

	public MusicAdapter(Context context,ArrayList<MusicInfo> musicList,int mode) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.musicList = musicList;
		this.mode = mode;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * on the next redraw.
	 */
	public void setMusicList(ArrayList<MusicInfo> musicList) {
		this.musicList = musicList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return musicList != null ? musicList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return musicList != null ? musicList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder = null;
		if (convertView == null) {
			holder = new MusicViewHolder();
			convertView = inflater.inflate(
					R.layout.adapter_single_music, null);
			holder.playMarkerButton = (Button) convertView.findViewById(R.id.bt_music_item_play_marker);
			holder.preloadLayout = (LinearLayout) convertView
					.findViewById(R.id.preload_lay);
			holder.preloadName = (TextView) convertView
					.findViewById(R.id.tx_music_item_preload_name);
			holder.preloadTime = (TextView) convertView
					.findViewById(R.id.tx_music_item_preload_time);
			holder.localLayout = (LinearLayout) convertView
					.findViewById(R.id.local_lay);
			holder.localName = (TextView) convertView
					.findViewById(R.id.tx_music_item_local_name);
			holder.localArtistTime = (TextView) convertView
					.findViewById(R.id.tx_music_item_local_artist_time);
			// The play button is hidden once, at inflation; a recycled row keeps it hidden because
			// no later bind sets it visible.
			holder.playMarkerButton.setVisibility(Button.GONE);
			convertView.setTag(holder);
		} else {
			holder = (MusicViewHolder) convertView.getTag();
		}

		// Both text groups are filled on every bind, whichever of them the layout currently shows.
		MusicInfo info = musicList.get(position);
		holder.preloadName.setText(info.name);
		holder.preloadTime.setText(info.time);
		holder.localName.setText(info.name);
		// Artist and time are joined with two spaces, so artist "Artist" and time "03:15" give
		// "Artist  03:15".
		holder.localArtistTime.setText(String.format(
				"%s  %s", info.artist, info.time));
		holder.playMarkerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	private class MusicViewHolder {
		Button playMarkerButton;
		LinearLayout preloadLayout;
		TextView preloadName;
		TextView preloadTime;
		LinearLayout localLayout;
		TextView localName;
		TextView localArtistTime;
	}
}
