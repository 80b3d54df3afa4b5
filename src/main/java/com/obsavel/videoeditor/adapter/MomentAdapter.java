/*
 * Shows the clips of a MediaDatabase as a grid of thumbnails with delete and edit buttons, and
 * keeps a title view's count in step with deletions. Clips come from the database's clip array.
 * Deleting goes through a confirmation dialog, removes the clip from that array, updates the title
 * with the remaining count and then calls updateIndex on the database. The adapter is its own
 * click listener: each button carries its row position in a keyed tag, delete routes to
 * confirmDelete, and edit goes to the MomentEditListener if one is set.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class MomentAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<MediaClip> clips;

	public ImageLoader cacheManager;
	private TextView titleView;
	private static final String TAG = MomentAdapter.class.getSimpleName()
			.toString();
	private MediaDatabase mediaDatabase = null;
	private MomentEditListener listener;

	public MomentAdapter(Context context, MediaDatabase mediaDatabase,
			TextView titleView) {

		this.context = context;
		this.mediaDatabase = mediaDatabase;
		inflater = LayoutInflater.from(context);
		cacheManager = new ImageLoader(context);
		this.titleView = titleView;
		// Requires a non-null mediaDatabase, since getClipArray is called right away.
		clips = mediaDatabase.getClipArray();

	}

	/**
	 * Swaps the database and its clip array without calling notifyDataSetChanged.
	 */
	public void setMediaDatabase(MediaDatabase mediaDatabase) {
		this.mediaDatabase = mediaDatabase;
		clips = mediaDatabase.getClipArray();
	}

	@Override
	public int getCount() {
		return null == clips ? 0 : clips.size();
	}

	@Override
	public Object getItem(int position) {
		return null == clips ? null : clips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		MomentViewHolder holder = null;

		if (view == null) {
			holder = new MomentViewHolder();
			view = inflater.inflate(R.layout.adaptereditormoment_gvitem, null);
			holder.thumbnail = (ImageView) view
					.findViewById(R.id.img_moment);
			holder.deleteButton = (Button) view
					.findViewById(R.id.btn_momentDelete);
			holder.editButton = (Button) view
					.findViewById(R.id.btn_momentEditor);
			holder.timeText = (TextView) view
					.findViewById(R.id.momentTime);
			holder.momentLayout = (LinearLayout) view
					.findViewById(R.id.momentLn);
			view.setTag(holder);
		} else {
			holder = (MomentViewHolder) view.getTag();
		}

		// Unlike getCount and getItem, this assumes clips is non-null.
		MediaClip mediaClip = clips.get(position);

		// Rotation is reset first because a recycled view may still carry the rotation of an image
		// clip bound earlier.
		holder.thumbnail.setRotation(0);
		float videoTime = mediaClip.duration;
		// Video clips use the moment image with the "hsview" option, or else the video path with
		// "editor_choose_detail_video"; only video rows show the time block.
		if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {

			String imgPath = "";

			// A null or empty momentPath counts as absent and falls back to the clip path.
			if (mediaClip.momentPath != null && mediaClip.momentPath.length() > 0) {
				imgPath = mediaClip.momentPath;
				cacheManager.displayImage(imgPath,
						holder.thumbnail, "hsview");
			} else {
				imgPath = mediaClip.path;
				cacheManager.displayImage(imgPath,
						holder.thumbnail,
						"editor_choose_detail_video");
			}
			holder.momentLayout.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);

			// The duration is truncated to an int before formatting, e.g. 65.9 becomes 65.
			holder.timeText.setText(SystemUtility.getTimeMinSecFormt((int) videoTime));

		} else {
			String imgPath = "";
			if (mediaClip.momentPath != null && mediaClip.momentPath.length() > 0) {
				imgPath = mediaClip.momentPath;
				holder.thumbnail.setRotation(0);
			} else {
				imgPath = mediaClip.path;
				// With rotation 0 the view keeps the reset rotation applied above.
				if (mediaClip.video_rotate != 0) {
					ImageSizeUtil.applyRotation(mediaClip.video_rotate,
							holder.thumbnail);
				}
			}

			cacheManager.displayImage(imgPath,
					holder.thumbnail, "hsview");
			holder.momentLayout.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
		}

		// Keyed tags hold the position per button for onClick; they are set on each bind so
		// recycled rows report their current position.
		holder.deleteButton.setTag(R.id.tag_momentdelete, position);
		holder.editButton.setTag(R.id.tag_momenteditor, position);
		holder.deleteButton.setOnClickListener(this);
		holder.editButton.setOnClickListener(this);

		return view;
	}

	private class MomentViewHolder {
		private ImageView thumbnail;
		private Button deleteButton, editButton;
		private TextView timeText;
		private LinearLayout momentLayout;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_momentDelete:
			LogUtil.info(TAG, "onClick...Delete:" + v.getId());
			// Reads the tag under the same key getView set, so the position is the one from the
			// row's last bind.
			int delPosition = (Integer) v.getTag(R.id.tag_momentdelete);
			confirmDelete(context, delPosition);
			break;
		case R.id.btn_momentEditor:
			LogUtil.info(TAG, "onClick...Editor:" + v.getId());
			int position = (Integer) v.getTag(R.id.tag_momenteditor);
			if (listener != null) {
				listener.onMomentEdit(position);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the row position of a tapped edit button.
	 */
	public interface MomentEditListener {
		public void onMomentEdit(int position);
	}

	public void setListener(MomentEditListener listener) {
		this.listener = listener;
	}

	public void confirmDelete(Context context, final int position) {
		DialogUtils.showTipDialog(context,
				context.getString(R.string.editor_choose_clear),
				context.getString(R.string.editor_choose_clear_content), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clips.remove(position);
						notifyDataSetChanged();
						// With clips left, the count is appended to the title, e.g. 3 clips give
						// the editmoment text followed by "(3)"; with none, only the plain text
						// remains.
						if (clips.size() > 0) {
							titleView.setText((MomentAdapter.this.context.getResources()
									.getString(R.string.editmoment))
									+ "("
									+ clips.size() + ")");
						} else {

							titleView.setText(MomentAdapter.this.context.getResources().getString(
									R.string.editmoment));
						}
						// updateIndex runs after the clip has been removed from the array and the
						// title has been updated.
						mediaDatabase.updateIndex();
					}
				});
	}

}
