/*
 * Shows filter FxItems as rotatable cells with an icon and a name, and marks the cell at
 * selectedIndex as selected. setRotation and setSelectedIndex store their state and then refresh,
 * so the next bind applies it. Cells reuse a FilterViewHolder kept in the view's tag.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.entity.FxItem;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.view.RotateViewGroup;

import java.util.List;

public class CaptureFilterAdapter extends BaseAdapter {

    /**
     * Caches the rotate layout, icon and text of one cell for reuse across binds.
     */
    public class FilterViewHolder {

        /** 旋转布局 */
        RotateViewGroup rotateLayout;
        
        /** 图标 */
        ImageView imageView;

        /** 文本 */
        TextView textView;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /** 滤镜项列表 */
    private List<FxItem> items;

    /** 选中索引 */
    private int selectedIndex = -1 ;

    /** 环境对象 */
    private final Context context;

    /**是否显示选中状态*/
    private boolean showSelection = true;

    /**创建当前方向*/
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    /**是否旋转中*/
    private boolean rotating = false;

    /**旋转角度*/
    private int rotation = 0;

    /**处理器*/
    Handler handler = new Handler();

    /**
     * 构造适配器
     * @param context
     *            环境上下文
     * @param filters
     *            滤镜项集合
     */
    public CaptureFilterAdapter(Context context, List<FxItem> filters) {
        // No inflater is kept; getView calls LayoutInflater.from each time it inflates a new cell.
        this.context = context;
        this.items = filters;
    }

    /**
     * 设置旋朝向
     */
    public void setRotation(final ScreenOrientation orientation, final int rotation,
            final boolean transition) {
        // Orientation, rotating and rotation are read by every cell in getView, so they are set
        // before the refresh that rebinds the cells.
        this.orientation = orientation;
        // 开始或者结束旋转
        this.rotating = transition;
        // 设置角度
        this.rotation = rotation;
        // 通知数据集合变化
        notifyDataSetChanged();
        // 延时结束旋转状态
        handler.postDelayed(new Runnable() {
            // After 500 ms, rotating is cleared without a refresh, so cells already bound keep the
            // transition flag until something else rebinds them.
            @Override
            public void run() {
                // 设置为非旋转状态
                CaptureFilterAdapter.this.rotating = false;
            }
        }, 500);
    }

    /**
     * 设置选中索引
     * @param index
     *            索引
     */
    public void setSelectedIndex(int index) {
        // The initial value -1 matches no position, so no cell shows as selected until an index is
        // set.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * 获取项目数量
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取指定位置的项目
     * @param position
     *            位置
     */
    public FxItem getItemAt(int position) {
        // Returns null only for a null list; an out-of-range index throws from List.get.
        return items == null ? null : items.get(position);
    }

    /**
     * 获取指定位置的项Id
     * @param position
     *            位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 创建列表项
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;

        // New cells are inflated with a null parent. Recycled cells come back with their holder
        // from the tag.
        if (convertView == null) {

            // 初始化视图
            holder = new FilterViewHolder();
            // 初始化视图
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_capture_filter, null);

            // 取得相关控件
            holder.rotateLayout = (RotateViewGroup) convertView.findViewById(R.id.item_rotate_layout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.textView = (TextView) convertView.findViewById(R.id.itemText);

            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        // 旋转布局
        holder.rotateLayout.rotateTo(orientation, rotation, rotating);

        // 获取位置处的对象
        FxItem item = getItemAt(position);
        // The icon resource and the name are read straight from the FxItem's fields on every bind.
        holder.imageView.setImageResource(item.iconResId);
        holder.textView.setText(item.name);
        // Both the icon and the text get the selected state, so any selector resources in the
        // layout can react; the match needs the same position and showSelection true.
        if (selectedIndex == position && showSelection) {
            holder.imageView.setSelected(true);
            holder.textView.setSelected(true);
        } else {
            // Resetting to false matters because a recycled cell may come from the previously
            // selected position.
            holder.imageView.setSelected(false);
            holder.textView.setSelected(false);
        }

        return convertView;
    }

}
