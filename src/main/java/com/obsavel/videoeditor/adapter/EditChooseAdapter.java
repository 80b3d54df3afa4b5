/*
 * Feeds a list view with ClipFolder rows, each shown either as a folder entry or as a single
 * native ad slot. setItems swaps the list and redraws. getView reuses a holder cached in the row's
 * tag, then shows either the content block or the ad frame and hides the other, so a recycled view
 * shows only one of them. Folder thumbnails go through the adapter's own ImageLoader, which
 * clearCache empties. Ad text and images come from a shared singleton rather than from the
 * ClipFolder itself.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForEditorChoose;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

public class EditChooseAdapter extends BaseAdapter {
	private List<ClipFolder> items;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Created per adapter in the constructor; it loads folder thumbnails in getView and is emptied
	 * through clearCache.
	 */
	public ImageLoader cacheManager;
	private byte[] lock = new byte[0];

	public EditChooseAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		cacheManager = new ImageLoader(context);

	}

	/**
	 * Keeps the given list reference and redraws; passing null makes getCount return 0 so the list
	 * shows nothing.
	 */
	public void setItems(List<ClipFolder> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<ClipFolder> getItems() {
		return this.items;
	}

	private void cleanCache() {
		LogUtil.info("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
		if (cacheManager != null) {
			cacheManager.clearCache();
		}
	}

	/**
	 * Logs, then empties the thumbnail cache if a loader exists.
	 */
	public void clearCache() {
		cleanCache();
	}

	@Override
	public int getCount() {
		return null != items ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Precondition: items is non-null and position is in range, since no guard is applied
		// here.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		EditChooseViewHolder item = null;
		// A null view means a fresh row: it is inflated, every child is looked up once, and the
		// holder is stored in the tag so recycled rows skip findViewById.
		if (view == null) {
			item = new EditChooseViewHolder();
			view = inflater.inflate(R.layout.adapter_edit_list_item, null);
			item.contentLayout = (LinearLayout) view
					.findViewById(R.id.ll_content);
			item.image = (ImageView) view.findViewById(R.id.adapter_edit_image);

			item.label = (TextView) view.findViewById(R.id.adapter_edit_label);
			item.labelCount = (TextView) view
					.findViewById(R.id.adapter_edit_label_count);

			item.adFrame = (FrameLayout) view.findViewById(R.id.fl_ad);
			item.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
			item.adCoverLayout = (RelativeLayout) view
					.findViewById(R.id.rl_ad_cover);
			item.adCoverImage = (ImageView) view.findViewById(R.id.iv_ad_cover);
			item.adTitleText = (TextView) view.findViewById(R.id.tv_ad_name);
			item.adBodyText = (TextView) view.findViewById(R.id.tv_ad_paper);
			item.actionButton = (Button) view.findViewById(R.id.btn_ad_action);

			view.setTag(item);
		} else {
			item = (EditChooseViewHolder) view.getTag();
		}

		// The size check keeps a stale position from reaching items.get, e.g. a request for
		// position 5 after the list shrank to 3 items.
		if (items != null && items.size() > position) {
			ClipFolder clip = items.get(position);

			if (clip != null) {
				// itemType 1 marks the ad slot. The content block is hidden and the ad frame
				// shown, and the regular branch below does the reverse, because a recycled view
				// may still carry the other state.
				if (clip.itemType == 1) {
					// Facebook native ad
					NativeAd ad = FaceBookNativeAdForEditorChoose.getInstace().ad;
					item.contentLayout.setVisibility(View.GONE);
					item.adFrame.setVisibility(View.VISIBLE);
					item.adTitleText.setText(ad.getAdTitle());
					item.adBodyText.setText(ad.getAdBody());
					item.actionButton.setText(ad.getAdCallToAction());
					// The ad icon loads into the cover image, and the frame is then registered
					// with the ad object so it can handle interaction on that frame.
					NativeAd.downloadAndDisplayImage(ad.getAdIcon(),
							item.adCoverImage);
					FaceBookNativeAdForEditorChoose.getInstace().ad
							.registerViewForInteraction(item.adFrame);
					view.setTag(item);
				} else {
					// regular item
					item.contentLayout.setVisibility(View.VISIBLE);
					item.adFrame.setVisibility(View.GONE);
					if (clip.name != null) {
						item.label.setText(String.format("%s", clip.name.trim()));
					} else {
						item.label.setText("");
					}

					// folderId -1 marks an entry without a real folder. It shows a bundled icon
					// and the GetStr text built from path, instead of a loaded thumbnail and a
					// clip count (0 when clips is null).
					if (clip.folderId != -1) {
						cacheManager.displayImage(clip.path,
								item.image, "hsview");
						item.labelCount
								.setText(String.format("%s", (clip.clips == null) ? 0
										: clip.clips.size()));
					} else {
						item.image.setImageResource(clip.iconResId);
						item.labelCount.setText(GetStr(clip.path));
					}
				}
			}

		}

		return view;
	}

	/**
	 * Builds the count line from a string, e.g. "12" gives "total 12 photos"; used with the
	 * entry's path for folderId -1 rows.
	 */
	public String GetStr(String name) {
		return "total " + name + " photos";
	}

	/**
	 * Both the content fields and the ad fields are filled for every row, since the inflated
	 * layout contains both blocks.
	 */
	private class EditChooseViewHolder {
		ImageView image;
		TextView label;
		TextView labelCount;
		public LinearLayout contentLayout;

		public RelativeLayout adLayout;
		public FrameLayout adFrame;
		public ImageView adCoverImage;
		public RelativeLayout adCoverLayout;
		public TextView adTitleText;
		public TextView adBodyText;
		public Button actionButton;
	}
}
