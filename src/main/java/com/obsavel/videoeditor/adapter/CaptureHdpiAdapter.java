/*
 * Lists value strings and highlights the one equal to selectedValue. The mode decides whether the
 * choice is read from and saved to the video setting or the photo setting in VideoEditorPrefs; key
 * and dpi are passed through. setValues loads the stored choice, and select stores a new one. In
 * both, an empty selection falls back to the first value.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.List;

public class CaptureHdpiAdapter extends BaseAdapter {

    public class HdpiViewHolder {

        /** 操作视图 */
        TextView textView;

    }

    @Override
    public Object getItem(int position) {
        return getValueAt(position);
    }

    /**
     * Values shown as rows; setValues replaces the whole list.
     */
    private List<String> values;

    /** 选中item值 */
    private String selectedValue;

    private final Context context;

    /**模式*/
    private int mode ;

    /**构造器*/
    public CaptureHdpiAdapter(Context context, List<String> values) {
        // mode keeps its default of 0 until setValues runs, so a call to select before that writes
        // the video setting.
        this.context = context;
        this.values = values;
    }

    /**
     * 选择
     */
    public void select(String value , int key) {
        this.selectedValue = value;
        // An empty string is replaced by the first value before saving. For example, with values
        // [a, b], select("", k) stores a. A null value is not replaced and is passed on as null.
        if("".equals(selectedValue) && values.size() > 0) {
            selectedValue = values.get(0);
        }
        // 保存选择的分辨率
        if (mode == 0) {
            VideoEditorPrefs.setCaptureVideoDpi(context, selectedValue, key);
        } else {
            VideoEditorPrefs.setCapturePhotoDpi(context, selectedValue, key);
        }
        // 通知更新数据集合
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * 获得指定索引的值
     */
    public String getValueAt(int position) {
        return values == null ? null : values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置values
     */
    public void setValues(List<String> values, int mode, int dpi) {
        // The list and mode are replaced first, so the stored choice is read for the new mode. For
        // example, mode 1 with a stored empty string and values [a, b] selects a.
        this.values = values;
        this.mode = mode;
        if (mode == 0) {
            selectedValue = VideoEditorPrefs.getCaptureVideoDpi(context, dpi);
        } else {
            selectedValue = VideoEditorPrefs.getCapturePhotoDpi(context, dpi);
        }
        if("".equals(selectedValue) && values.size() > 0) {
            selectedValue = values.get(0);
        }
        // 通知数据集合变化
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HdpiViewHolder holder;
        if (convertView == null) {
            // 初始化视图对象
            holder = new HdpiViewHolder();
            // 布局文件
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_capture_hdpi, null);

            // 获取文本视图对象
            holder.textView = (TextView) convertView.findViewById(R.id.tv_opera);

            convertView.setTag(holder);
        } else {
            holder = (HdpiViewHolder) convertView.getTag();
        }

        // 获取选择项对象位置
        String value = getValueAt(position);
        // Exact, case-sensitive string equality decides the highlight. Every other row gets white
        // so that a recycled row loses an earlier highlight.
        if (value.equals(selectedValue)) {
            holder.textView.setTextColor(context.getResources().getColor(
                    R.color.capture_dpi_select_color));
        } else {
            holder.textView.setTextColor(Color.WHITE);
        }
        holder.textView.setText(value);
        return convertView;
    }

}
