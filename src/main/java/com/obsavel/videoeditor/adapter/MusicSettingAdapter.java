/*
 * Lists materials by name and deletes one on confirmation, like the emoji list, but also removes
 * the material's local music file and its MusicStore entry. Rows are inflated fresh in getView and
 * tagged with their position. The shared click listener opens showRemoveDialog unless a dialog is
 * showing. On confirm, a background thread deletes the database row, drops the state entry, posts
 * an event, deletes the file and calls removeByPath, while the row leaves the list at once. With
 * the starting hold and direction values, no row is hidden or slid.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.db.MusicStore;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.Marker;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MusicSettingAdapter 为 ListView 中的选项适配器。
 */

public class MusicSettingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Material> materialList;
	private Context context;
	private Dialog removeDialog = null;
	private List<Material> materials = new ArrayList<Material>();
	private boolean canRemove = true;

	//动画相关
	private int animDirection = -1;
	private int animDistance;
	private int lastPosition=-1;
	private int holdPosition=-1;
	private boolean animateEnabled = true;
	private boolean keepHoldVisible = false;
	/**
	 * Used only from the delete thread, to drop the entry whose path matches the deleted file.
	 */
	private MusicStore musicManager;
	private Material material = null;
	public ImageLoader materialDb;
	public Marker callback = new Marker() {};
	
	/**
	 * The list is kept by reference, so deletes below remove from the caller's list.
	 */
	public MusicSettingAdapter(Context context, List<Material> list){
		this.inflater = LayoutInflater.from(context);
		this.materialDb = new ImageLoader(context);
		this.materialList = list;
		this.context = context;
		musicManager = new MusicStore(context);
	}

	public void setMaterials(List<Material> materials) {
		this.materialList = materials;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return materialList != null ? materialList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMaterial(position);
	}

	/**
	 * No range check: position must be below getCount().
	 */
	public Material  getMaterial(int position) {
		return materialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.adapter_music_setting_item, null);
		holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_remove_emoji_setting_item);
		holder.nameText = (TextView) convertView.findViewById(R.id.tv_material_name);
		//被按住的选项隐藏，其余选项按方向平移
		if (animateEnabled) {
			LogUtil.debug("MusicSettingAdapter", "position == " + position);
			LogUtil.debug("MusicSettingAdapter", "holdPosition == " + holdPosition);
			if (position == holdPosition && !keepHoldVisible) {
				holder.container.setVisibility(View.INVISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);
			}
			// Direction 1 slides rows after holdPosition up by animDistance, and direction 0
			// slides rows before it down.
			if (animDirection != -1) {
				if (animDirection == 1) {
					if (position > (holdPosition)) {
						convertView.startAnimation(createSlideAnimation(0, -animDistance));
					}
				} else if (animDirection == 0) {
					if (position < holdPosition) {
						convertView.startAnimation(createSlideAnimation(0, animDistance));
					}
				}

			}
		}
		// A position past the end of a shrunken list yields a row with no text or click listener.
		if(materialList != null && materialList.size()>position){
			// The field keeps the last row drawn; showRemoveDialog sets it to the clicked row for
			// the message.
			material = materialList.get(position);
			holder.nameText.setText(material.getMaterial_name());
			holder.container.setTag(position);
			holder.container.setOnClickListener(itemClickListener);
		}
		return convertView;
	}

	private void showRemoveDialog(final int position){
	    // Checked again because the list may have shrunk since the tag was set.
	    if(materialList != null && position<materialList.size()) {
			material = materialList.get(position);

			String toastStr="";
			// Types 1, 5, 4 and 7 each pick a message; any other type keeps the empty string.
			switch (material.getMaterial_type()) {
				case 1:
					toastStr=context.getString(R.string.emoji_setting_remove_confirm);
					break;
				case 5:
					toastStr=context.getString(R.string.theme_remove_confirm);
					break;
				case 4:
					toastStr=context.getString(R.string.setting_remove_audio);
					break;
				case 7:
					toastStr=context.getString(R.string.setting_remove_music);
					break;
				default:
					break;
			}
			removeDialog = DialogUtils.showTipDialog(context, context.getString(R.string.editor_exit_title), toastStr, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Looked up at click time, before the removal below, and captured for
							// the thread; it shadows the field of the same name.
							final Material material=getMaterial(position);
							final int materialid = material.getId();
							// All steps share one try, so if one throws, the later steps are
							// skipped. For example, a failed database delete leaves the file and
							// the MusicStore entry in place.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										VideoEditorApplication.getInstance().getDbHelper().materialDao.deleteMaterial(materialid);
										VideoEditorApplication.getInstance().getMaterialStateMap().remove(Integer.valueOf(materialid));
										VideoEditorApplication.getInstance().getMaterialStateMap().remove(Integer.valueOf(materialid));
										// This reads the clicked row: type 3 posts event 7, any
										// other type posts event 2.
										if (material.getMaterial_type() == 3) {
											EventBus.getInstance().post(7, position);
										} else {
											EventBus.getInstance().post(2, position);
										}
										/*删除本地音乐文件*/
										String path = material.getMusicPath();
										File file=new File(path);
										if (file.exists()) {
											file.delete();
										}
										// Runs whether or not a file was found.
										musicManager.removeByPath(path);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							// remove(int) shifts later rows up one; notifyDataSetChanged redraws
							// them so their tags carry the new positions.
							if (position > -1 && position < materialList.size()) {
								materialList.remove(position);
							}
							notifyDataSetChanged();
						}
					});
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The Integer tag set in getView is unboxed here.
			int position = (Integer) view.getTag();
			if(removeDialog==null || !removeDialog.isShowing() ) {
				showRemoveDialog(position);
			}
		}
	};

	private class ViewHolder{
		RelativeLayout container;
		TextView nameText;
	}

	/**
	 * Offsets are absolute pixels from the row's own place, played over 100 ms and held at the
	 * end.
	 */
	public Animation createSlideAnimation(int x, int y) {
		TranslateAnimation tra=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y);
		tra.setInterpolator(new AccelerateDecelerateInterpolator());
		tra.setFillAfter(true);
		tra.setDuration(100);
		// This replaces the interpolator set above.
		tra.setInterpolator(new AccelerateInterpolator());
		return tra;
	}
}
