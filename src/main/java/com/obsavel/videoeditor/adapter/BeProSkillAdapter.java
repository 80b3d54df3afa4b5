/*
 * Binds a list of BeProSkill entries to list rows, each showing the skill's title and a completion
 * icon. The icon appears when VideoEditorPrefs reports the subtask at that row's position as done.
 * Rows are inflated once and then reused through a SkillViewHolder kept in the row view's tag, so
 * later binds skip the view lookups.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.entity.BeProSkill;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.List;

public class BeProSkillAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so that a recycled row only needs new text and a new icon, with
     * no findViewById calls.
     */
    public class SkillViewHolder {
        /** 标题 */
        TextView titleView;
        /** 附加图 */
        ImageView accessorView;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /** inflater工具 */
    private LayoutInflater inflater;

    /** 环境对象 */
    private final Context context;

    /** 任务技巧列表 */
    private List<BeProSkill> items;

    /**
     * Pro视频技巧任务列表适配器对象
     * @param context
     *            工作环境
     * @param skills
     *            技巧集合
     */
    public BeProSkillAdapter(Context context, List<BeProSkill> skills) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = skills;
    }

    /**
     * 获得元素个数
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * 获得指定位置的列表项
     * @param position
     *            位置
     */
    public BeProSkill getItemAt(int position) {
        // Returns null only when the whole list is null; an index outside a non-null list throws
        // from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkillViewHolder holder;
        if (convertView == null) {
            holder = new SkillViewHolder();
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // root of the row layout.
            convertView = inflater.inflate(R.layout.adapter_be_pro_task_skill, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.accessorView = (ImageView) convertView.findViewById(R.id.iv_accessor);

            convertView.setTag(holder);
        } else {
            holder = (SkillViewHolder) convertView.getTag();
        }

        // 根据位置取出技巧练习任务
        BeProSkill skill = getItemAt(position);
        holder.titleView.setText(skill.getTitle());

        // 根据位置判断任务是否完成
        boolean isCompleted = VideoEditorPrefs.isBeproLearnEditingSkillSubtask(context, position);
        // Completion is looked up by row position, not by the skill object, so the icon follows
        // the index; reordering the list would move which skill shows as done.
        if (isCompleted) {
            holder.accessorView.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // The image must be cleared explicitly because a recycled row may still show the icon
            // from an earlier, completed position.
            holder.accessorView.setImageDrawable(null);
        }
        return convertView;
    }

}
