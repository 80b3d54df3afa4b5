/*
 * Shows a list of materials by name and lets the user delete one. getView builds each row fresh
 * and tags its clickable container with the row position. The shared click listener reads that tag
 * and calls showRemoveDialog unless a dialog is already up. Confirming the dialog starts a thread
 * that deletes the material from the database, drops its state entry and posts an event with the
 * position; meanwhile the row is removed from the list and the view refreshed at once. The hold
 * and direction fields let getView hide one row and slide its neighbours, but with their starting
 * values (-1) no row is hidden or moved.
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
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.Marker;
import com.obsavel.videoeditor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * EmojiSettingAdapter 为 ListView 中的选项适配器。
 */

public class EmojiSettingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Material> materialList;
    private Material material = null;
    /**
     * Shared by every row. The position comes from the tag getView put on the container, and a
     * second tap while the dialog is showing does nothing, so dialogs do not stack.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (removeDialog == null || !removeDialog.isShowing()) {
                showRemoveDialog(position);
            }
        }
    };
    private Context context;
    /**
     * The dialog from the latest tap; null until the first one.
     */
    private Dialog removeDialog = null;
    private List<Material> materials = new ArrayList<>();
    private boolean canRemove = true;

    //动画相关
    private int animDirection = -1;
    /**
     * Slide offset in pixels for the row animations; while it is 0 the slide moves nothing.
     */
    private int animDistance;
    private int lastPosition = -1;
    /**
     * -1 stands for no held row, since no row has position -1.
     */
    private int holdPosition = -1;
    private boolean animateEnabled = true;
    private boolean keepHoldVisible = false;
    public ImageLoader materialDb;
    public Marker callback = new Marker() {
    };

    /**
     * The list is kept by reference, so a confirmed delete removes the entry from the caller's
     * list too.
     */
    public EmojiSettingAdapter(Context context, List<Material> list) {
        this.inflater = LayoutInflater.from(context);
        this.materialDb = new ImageLoader(context);
        this.materialList = list;
        this.context = context;
    }

    /**
     * A null list is accepted; getCount then reports 0.
     */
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
        // No null or range check here: position must be below getCount().
        return materialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a delete every later row's id drops by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiSettingAdapter.ViewHolder holder = new EmojiSettingAdapter.ViewHolder();
        // convertView is never reused: each call inflates a new row, so visibility and animations
        // always start from the layout's defaults.
        convertView = inflater.inflate(R.layout.adapter_audio_setting_item, null);
        holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_remove_emoji_setting_item);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_material_name);
        //被按住的选项隐藏，其余选项按方向平移
        if (animateEnabled) {
            LogUtil.debug("EmojiSettingAdapter", "position == " + position);
            LogUtil.debug("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // Example: with holdPosition 2 and keepHoldVisible false, row 2 is blank but still
            // takes its space.
            if (position == holdPosition && !keepHoldVisible) {
                holder.container.setVisibility(View.INVISIBLE);
                holder.nameText.setVisibility(View.INVISIBLE);
            }
            // Direction 1 slides rows after the held one up by animDistance, and direction 0
            // slides rows before it down. With holdPosition 2 and direction 1, rows 3, 4 and on
            // move to y = -animDistance.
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
        // If the list has shrunk below position, the row is returned with no text and no click
        // listener.
        if (materialList != null && materialList.size() > position) {
            // The field keeps the last row drawn; showRemoveDialog sets it to the clicked row.
            material = materialList.get(position);
            holder.nameText.setText(material.getMaterial_name());
            // The tag is what tells the shared listener which row was tapped.
            holder.container.setTag(position);
            holder.container.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    private void showRemoveDialog(final int position) {
        // Bounds are checked again because the list may have changed since the tag was set.
        if (materialList != null && position < materialList.size()) {
            material = materialList.get(position);
            String toastStr = "";
            switch (material.getMaterial_type()) {
                case 1:
                    toastStr = context.getString(R.string.emoji_setting_remove_confirm);
                    break;
                case 5:
                    toastStr = context.getString(R.string.theme_remove_confirm);
                    break;
                case 4:
                    toastStr = context.getString(R.string.setting_remove_audio);
                    break;

                default:
                    break;
            }
            // This chain sets the message that is shown: type 5 gets the theme text, type 4 the
            // audio text and every other type the emoji text.
            if (material.getMaterial_type() == 5) {
                toastStr = context.getString(R.string.theme_remove_confirm);
            } else if (material.getMaterial_type() == 4) {
                toastStr = context.getString(R.string.setting_remove_audio);
            } else {
                toastStr = context.getString(R.string.emoji_setting_remove_confirm);
            }
            // The click listener given to the dialog carries out the deletion for this position.
            removeDialog = DialogUtils.showTipDialog(context, context.getString(R.string.editor_exit_title), toastStr, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Id and type are read now, before the row is removed below, and
                            // copied into finals for the thread.
                            final int materialid = materialList.get(position).getId();
                            final int materialType = materialList.get(position).getMaterial_type();
                            // Database and state-map work runs off the calling thread. Any
                            // exception is printed and dropped, and by then the row has already
                            // left the list.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        VideoEditorApplication.getInstance().getDbHelper().materialDao.deleteMaterial(materialid);
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove(Integer.valueOf(materialid));
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove(Integer.valueOf(materialid));
                                        // Type 5 posts event 7 and every other type posts event 2,
                                        // each carrying the position as it was before removal.
                                        if (materialType == 5) {
                                            EventBus.getInstance().post(7, position);
                                        }else {
                                            EventBus.getInstance().post(2, position);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // remove(int) shifts later entries up, so after deleting position 2
                            // the entry that was at 3 is now at 2. notifyDataSetChanged then
                            // rebuilds the rows so their tags match.
                            if (position > -1 && position < materialList.size()) {
                                materialList.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Holds one row's views for a single getView call; it is not stored on the row.
     */
    private class ViewHolder {
        RelativeLayout container;
        TextView nameText;
    }

    /**
     * x and y are absolute pixel offsets, reached from the row's own position over 100 ms.
     * fillAfter keeps the row at the end offset once the animation finishes.
     */
    public Animation createSlideAnimation(int x, int y) {
        TranslateAnimation tra = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y);
        tra.setInterpolator(new AccelerateDecelerateInterpolator());
        tra.setFillAfter(true);
        tra.setDuration(100);
        // This second setInterpolator replaces the one set above, so the slide accelerates
        // throughout.
        tra.setInterpolator(new AccelerateInterpolator());
        return tra;
    }
}
