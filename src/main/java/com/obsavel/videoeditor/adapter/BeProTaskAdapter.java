/*
 * Binds BeProTask entries to list rows that show a title and a completion icon. Positions 0 to 3
 * each map to their own completion flag in VideoEditorPrefs. Any other position never shows the
 * icon. Rows reuse a TaskViewHolder stored in the row view's tag, so inflation and view lookup
 * happen only for new rows.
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
import com.obsavel.videoeditor.entity.BeProTask;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.List;

public class BeProTaskAdapter extends BaseAdapter {

    /**
     * Caches the icon, title and accessor views of one row; it is set as the row's tag and read
     * back on reuse.
     */
    public class TaskViewHolder {
        /** 图标 */
        ImageView iconView;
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

    /** 任务列表 */
    private List<BeProTask> items;

    /**
     * Pro视频任务列表适配器对象
     * @param context
     *            工作环境
     * @param tasks
     *            任务集合
     */
    public BeProTaskAdapter(Context context, List<BeProTask> tasks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = tasks;
    }

    /**
     * 获得元素个数
     */
    @Override
    public int getCount() {
        // A null task list counts as empty, so the list renders no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * 获得指定位置的列表项
     * @param position
     *            位置
     */
    public BeProTask getItemAt(int position) {
        // Returns null only for a null list; an out-of-range index throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder;
        if (convertView == null) {
            holder = new TaskViewHolder();
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // root of the row layout.
            convertView = inflater.inflate(R.layout.adapter_be_pro_task, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.accessorView = (ImageView) convertView.findViewById(R.id.iv_accessor);

            // The icon is hidden once, at inflation, and this adapter never shows it again, so
            // every row displays only its title and accessor.
            holder.iconView.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }

        // 根据位置取出任务
        BeProTask tasks = getItemAt(position);
        holder.titleView.setText(tasks.getTitle());
        // 根据位置判断任务是否完成
        boolean isCompleted = false;
        // The flag is picked by position, not by the task object, so the task list must keep this
        // order. Any position from 4 upward matches no case and keeps isCompleted false.
        switch (position) {
        case 0:
            // 学习视频编辑技巧任务
            isCompleted = VideoEditorPrefs.isBeproLearnEditingSkillTask(context);
            break;

        case 1:
            // 分享任务
            isCompleted = VideoEditorPrefs.isBeproSharedToFriendTask(context);
            break;

        case 2:
            // 关注FaceBook任务
            isCompleted = VideoEditorPrefs.isBeproFollowFacebookTask(context);
            break;

        case 3:
            // 观看视频广告任务
            isCompleted = VideoEditorPrefs.isBeproWatchVideoAdsTask(context);
            break;
        }
        if (isCompleted) {
            holder.accessorView.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // Clearing is needed because a recycled row can still carry the completion icon from
            // the position it showed before.
            holder.accessorView.setImageDrawable(null);
        }
        return convertView;
    }

}
