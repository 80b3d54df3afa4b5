/*
 * Shows a list of strings as rows, each with a text and an image button. The button's selected
 * state marks the row at selectedIndex. setSelectedIndex refreshes the list so the marker moves;
 * rows reuse a CompressViewHolder kept in the view's tag.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;

import java.util.ArrayList;

public class CompressAdapter extends BaseAdapter {

    /**
     * 视图持有者
     */
    private class CompressViewHolder {
        /**
         * One row's views; only textView and button are updated on bind.
         */
        RelativeLayout layout;
        TextView textView;
        ImageButton button;
    }

    /**上下文引用*/
    private Context context;

    /**
     * 构造器
     */
    public CompressAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Keeps the caller's list reference; getView reads it directly on every bind.
        this.items = items;
    }

    /**选中索引*/
    private int selectedIndex = -1;

    /**列表视图工厂*/
    private LayoutInflater inflater;

    /**列表集合*/
    private ArrayList<String> items;

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are rendered.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Refreshes so that both the old and the new selected row are rebound.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompressViewHolder h;
        if (convertView == null) {
            h = new CompressViewHolder();

            // 加载自定义视图
            convertView = inflater.inflate(R.layout.adapter_listview_item, null);

            // 绑定相关引用
            h.layout = (RelativeLayout) convertView.findViewById(R.id.rl_compress);
            h.textView = (TextView) convertView.findViewById(R.id.tv_compress);
            h.button = (ImageButton) convertView.findViewById(R.id.iv_compress);

            // 设置视图持有者
            convertView.setTag(h);
        } else {
            h = (CompressViewHolder) convertView.getTag();
        }

        // 获取位置处对象
        String item = items.get(position);

        // 显示文本
        h.textView.setText(item);

        // The initial -1 matches no row. The explicit false is needed because a recycled row may
        // have been the selected one.
        if(position == selectedIndex) {
            h.button.setSelected(true);
        } else {
            h.button.setSelected(false);
        }

        return convertView;
    }

}
