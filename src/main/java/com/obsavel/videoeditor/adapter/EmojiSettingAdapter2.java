/*
 * Lists saved materials by icon and name, each with a remove control, and can animate rows around
 * a held position. A remove tap opens a confirmation dialog. Confirming deletes the record and its
 * state-map entry and posts an event with the position on a background thread, while the row
 * leaves the list on the UI thread. getView inflates a new row on every call. When animation is
 * on, it hides the held row and slides the rows past it by slideOffset according to animDirection.
 * Icons load through the application's image loader with the options built in the constructor.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.Marker;
import com.obsavel.videoeditor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter2 extends BaseAdapter {
	private List<Material> items;
	private Context context;
	private Material currentMaterial = null;
	/**
	 * The row position travels in the remove control's tag. A tap while the dialog is showing is
	 * ignored, so at most one dialog opens at a time.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (null == confirmDialog || !confirmDialog.isShowing()) {
				confirmRemove(position);
			}
		}

	};
	private LayoutInflater inflater;
	public ImageLoader cacheManager;
	/**
	 * Keeps the last dialog shown so itemClickListener can tell whether one is still open.
	 */
	private Dialog confirmDialog = null;
	private DisplayImageOptions displayOptions;

	private List<Material> materials = new ArrayList<Material>();
	private boolean enabled;
	/**
	 * -1 means no slide. With 1, rows after holdPosition move up by slideOffset; with 0, rows
	 * before it move down, as getView applies.
	 */
	private int animDirection;
	private int lastPosition;
	private int slideOffset;
	/**
	 * -1 matches no row, so no row is hidden while it keeps that value.
	 */
	private int holdPosition;

	private boolean animationEnabled;
	private boolean showHeldItem;
	public Marker helper;

	public EmojiSettingAdapter2(Context context, List<Material> items) {
		super();
		enabled = true;
		animDirection = -1;
		lastPosition = -1;
		holdPosition = -1;
		animationEnabled = true;
		showHeldItem = false;
		helper = new Marker() {
		};
		inflater = LayoutInflater.from(context);
		cacheManager = new ImageLoader(context);
		this.items = items;
		this.context = context;

		cacheManager = new ImageLoader(this.context);
		// The placeholder shows while loading, for an empty URI and on failure; images are scaled
		// exactly, decoded as RGB_565 and cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).cacheInMemory(true).build();

	}

	public void setItems(List<Material> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private void cleanCache() {
		LogUtil.info("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
		if (cacheManager != null) {
			cacheManager.clearCache();
		}
	}

	public void clearCache() {
		cleanCache();
	}

	@Override
	public int getCount() {
		return null != items ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// convertView is not reused; every row is inflated anew
		EmojiViewHolder item = new EmojiViewHolder();
		view = inflater.inflate(R.layout.emoji_setting_item, null);
		item.icon = (ImageView) view.findViewById(R.id.iv_material_icon);
		item.removeLayout = (RelativeLayout) view
				.findViewById(R.id.rl_remove_emoji_setting_item);
		item.nameText = (TextView) view.findViewById(R.id.tv_material_name);

		// 如果启用了动画，如果是长按拖动，根据条件判断items里的item是否可见（手指拖动到的item就会出现空item）
		if (animationEnabled) {

			// 根据手指拖动的向量，当显示的item的向量等于拖动的向量时，就隐藏拖动的item
			LogUtil.debug("EmojiSettingAdapter", "position == " + position);
			LogUtil.debug("EmojiSettingAdapter", "holdPosition == " + holdPosition);
			// The held row keeps its place in the layout but its children turn invisible, leaving
			// an empty slot at the drag target unless showHeldItem is set.
			if (position == holdPosition && !showHeldItem) {
				item.icon.setVisibility(View.INVISIBLE);
				item.removeLayout.setVisibility(View.INVISIBLE);
				item.nameText.setVisibility(View.INVISIBLE);
			}

			// Example with holdPosition 3 and slideOffset 100: with direction 1, rows 4 and later
			// shift by -100 px in y; with direction 0, rows 0 to 2 shift by +100 px.
			if (animDirection != -1) {
				if (animDirection == 1) {
					if (position > holdPosition) {
						view.startAnimation(createSlideAnimation(0,
								-slideOffset));
					}
				} else if (animDirection == 0) {
					if (position < holdPosition) {
						view.startAnimation(createSlideAnimation(0, slideOffset));
					}
				}
			}
		}

		if (items != null && items.size() > position) {
			currentMaterial = items.get(position);
			item.nameText.setText(currentMaterial.getMaterial_name());
			// The position stored here is what itemClickListener reads back and passes to
			// confirmRemove.
			item.removeLayout.setTag(position);
			item.removeLayout.setOnClickListener(itemClickListener);
			VideoEditorApplication
					.getInstance().displayImage(
							currentMaterial.getMaterial_icon(),
							item.icon, displayOptions);

		}

		return view;
	}

	private void confirmRemove(int index) {
		// Returns without a dialog for a position past the end, e.g. a tap on row 4 after the list
		// was replaced by one of 3 items.
		if (items == null || index >= items.size()) {
			return;
		}
		// The type test uses the tapped material, not the last drawn one.
		currentMaterial = items.get(index);
		String tipContent;
		if (currentMaterial.getMaterial_type() == 5) {
			tipContent = context.getString(R.string.theme_remove_confirm);
		} else {
			tipContent = context.getString(R.string.emoji_setting_remove_confirm);
		}
		// Captured for the dialog callback, which runs later, only when the user confirms.
		final int position = index;
		confirmDialog = DialogUtils.showTipDialog(context,
				context.getString(R.string.editor_exit_title), tipContent,
				true, new View.OnClickListener() {
					public void onClick(View v) {
						// Material and id are taken on the UI thread before the row is removed
						// below, so the background thread still works on the chosen material.
						final Material toRemove = items.get(position);
						final int id = toRemove.getId();
						// Database and map work runs off the UI thread. Exceptions are only
						// printed, and the row leaves the adapter whatever the outcome.
						new Thread(new Runnable() {
							public void run() {
								try {
									VideoEditorApplication.getInstance().getDbHelper().materialDao
											.deleteMaterial(id);
									VideoEditorApplication.getInstance().getMaterialStateMap()
											.remove(Integer.valueOf(id));
									VideoEditorApplication.getInstance().getMaterialStateMap()
											.remove(Integer.valueOf(id));
									// Type 5 posts event 7 and any other type posts event 2, each
									// carrying the removed position.
									if (toRemove.getMaterial_type() == 5) {
										EventBus.getInstance().post(
												7,
												Integer.valueOf(position));
									} else {
										EventBus.getInstance().post(
												2,
												Integer.valueOf(position));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

						// The bounds check skips the removal when position no longer fits the
						// current list.
						if (position > -1
								&& position < items.size())
							items.remove(position);
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * Translates from no offset to (xOffset, yOffset) in absolute pixels over 100 ms. fillAfter
	 * keeps the row at the end offset after the animation stops.
	 */
	public Animation createSlideAnimation(int xOffset, int yOffset) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, xOffset, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, yOffset);
		animation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		animation
				.setFillAfter(true);
		animation
				.setDuration(100);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;

	}

	/**
	 * Holds one row's views; it is never stored in a tag because rows are not reused.
	 */
	private class EmojiViewHolder {
		ImageView icon;
		RelativeLayout removeLayout;
		TextView nameText;
	}
}
