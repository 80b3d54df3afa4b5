/*
 * Shows captured clip paths as rotatable thumbnail rows, each with a duration label and a delete
 * button. Durations come from a static cache shared by every instance. On a cache miss,
 * ImageSizeUtil is tried on the calling thread; if that gives a negative value, a DurationTask
 * computes the duration in the background. That task fills the label only if the row still shows
 * the same path. setRotation pushes the new orientation into every row and, 500 ms later, clears
 * the transition flag and refreshes again. Deleting removes the path from the list, refreshes, and
 * then tells the listener.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.view.RotateViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class CaptureClipAdapter extends BaseAdapter {

    /**自定义内部视图持有者 */
    private class ClipViewHolder {

        /** 旋转布局 */
        RotateViewGroup rotateLayout;

        /** 图片剪辑区域 */
        RelativeLayout subscribeLayout;

        /** 剪辑源素材图 */
        ImageView clipImage;

        /** 删除按钮 */
        ImageView deleteButton;

        /** 时间 */
        TextView durationText;

        /** 视频相关部分 */
        LinearLayout videoLayout;
    }

    /**
     * 持续时间缓存
     */
    public static Map<String, Integer> durationCache = new HashMap<String, Integer>();

    /**
     * 拍摄剪辑变化监听器
     */
    public static interface ClipChangeListener {

        /**
         * 剪辑移除时触发
         */
        void onClipRemoved(int index, String path);

        /**
         * 剪辑变化
         */
        void onClipsChanged();

    }

    /**剪辑监听器*/
    private ClipChangeListener listener;

    /**当前旋转*/
    private int rotation = 0;

    /**方向*/
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    /**是否旋转过渡激活*/
    private boolean transitioning = false;

    /**环境上下文*/
    private Context context;
    
    /**处理器*/
    Handler handler = new Handler();
    
    /**加载器实例*/
    private LayoutInflater inflater;
    
    /**缩略图加载器*/
	private ImageLoader thumbnailLoader;
	
	
	/**
       *旋转
	 */
    public void setRotation(final ScreenOrientation orientation, final int rotation,
            final boolean transition) {
        // State is stored before the refresh so that every row bound in the next pass rotates to
        // it, animating when transition is true.
        this.orientation = orientation;
        this.transitioning = transition;
        this.rotation = rotation;
        // 立即刷新列表
        notifyDataSetChanged();
        // 延时结束过渡状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 结束过渡并刷新
                transitioning = false;
                // This second refresh rebinds rows with transitioning false. Each setRotation call
                // posts its own runnable, so if calls come less than 500 ms apart, the first
                // runnable ends the transition for the later call too.
                notifyDataSetChanged();
            }
        }, 500);
    }

    /**
      * 采集剪辑适配器
     */
    public CaptureClipAdapter(Context context, List<String> captures,
            ClipChangeListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.thumbnailLoader = new ImageLoader(context);
        // Keeps the caller's list reference itself, so removals made from the row delete buttons
        // also change the caller's list.
        this.clipPaths = captures;
        this.listener = listener;
    }

    /**
      * 设置剪辑监听器
     * @param listener 监听器
     */
    public void setListener(ClipChangeListener listener) {
        this.listener = listener;
    }

    /**剪辑列表*/
    public List<String> clipPaths;

    /**
      * 根据位置获取条目
     * @param position 位置
     */
    @Override
    public Object getItem(int position) {
        return getPathAt(position);
    }


    /**
     * 获取总条目数量
     * 
     */
    @Override
    public int getCount() {
        return clipPaths != null ? clipPaths.size() : 0;
    }

    /**
     * 获得指定索引的路径
     */
    public String getPathAt(int index) {
        // Returns null only for a null list; an out-of-range index throws from List.get.
        return clipPaths != null ? clipPaths.get(index) : null;
    }

    /**
     * 获取项目的ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClipViewHolder holder ;

        // 获取适配器中的缓存
        if (convertView == null) {
            // 加载控件(适配器的定式模板)
            holder = new ClipViewHolder();
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // root of the row layout.
            convertView = inflater.inflate(R.layout.adapter_capture_clip, null);

            // 找到相关控件
            holder.rotateLayout = (RotateViewGroup) convertView
                    .findViewById(R.id.item_rotate_layout);
            holder.clipImage = (ImageView) convertView.findViewById(R.id.clip_src);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.clip_del);
            holder.durationText = (TextView) convertView.findViewById(R.id.clip_duration);
            holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.clip_ln_video);
            holder.subscribeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_subscribe);

            convertView.setTag(holder);
        } else {
            // 如果适配已经存在的话 获取tag对象
            holder = (ClipViewHolder) convertView.getTag();
        }

        // 旋转布局
        holder.rotateLayout.rotateTo(orientation, rotation, transitioning);
        
        // 获得采集项素材路径
        final String path = clipPaths.get(position);
        // The label is tagged with the path it now shows. DurationTask compares against this tag,
        // so a late result for a recycled row is dropped.
        holder.durationText.setTag(path);

        // On a cache hit no file access happens; the stored value is only formatted.
        if (durationCache.containsKey(path)) {
            // 如果当前的缓存中包括了时间就取出重用
            int duration = durationCache.get(path);
            holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
        } else {
            // 最后显示时间
            int duration = ImageSizeUtil.getVideoDuration(path);
            // A negative value from ImageSizeUtil is treated as unknown. The label is blanked so
            // that a recycled row does not keep showing the previous clip's time while the
            // background lookup runs.
            if (duration < 0) {
                // 如果获得持续时间小于零
                // 执行异步获取时间
                holder.durationText.setText("");
                // Every bind without a cached value starts a new task. Scrolling back to the same
                // uncached row before the first task finishes starts another lookup for the same
                // path.
                new DurationTask(holder.durationText).execute(path);
            } else {
                // 缓存持续时间
                holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
                // Only non-negative results are cached on this path, so a later bind of the same
                // path reuses the value.
                durationCache.put(path, duration);
            }
        }

        // 设置缩略图
        thumbnailLoader.displayImage(path, holder.clipImage, "sortclip", true);

        // A new listener is set on each bind so it captures this bind's position and path. After
        // removal, notifyDataSetChanged rebinds the rows so their listeners get the shifted
        // indexes.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            /**
             * 删除点击事件
             */
            @Override
            public void onClick(View v) {
                // 移除位置为position项目
                clipPaths.remove(position);
                notifyDataSetChanged();
                // 监听器操作
                if (listener != null) {
                    // The listener hears onClipsChanged first and then onClipRemoved, with the
                    // index and path of the clip just removed; by then the list already lacks it.
                    listener.onClipsChanged();
                    listener.onClipRemoved(position, path);
                }
            }
        });

        return convertView;
    }

    /**
     * 获取持续时间任务
     */
    private class DurationTask extends AsyncTask<String, Void, Integer> {

        /**持续时间文本视图*/
        private TextView durationView;

        /**任务创建时视图绑定的路径*/
        private Object boundPath;

        /**
         * 异步持续时间任务
         */
        private DurationTask(final TextView durationView) {
            this.durationView = durationView;
            // Records the path the label showed when the task was created, for comparison when the
            // task finishes.
            this.boundPath = durationView.getTag();
        }

        /**
         * 后台计算持续时间
         */
        @Override
        protected Integer doInBackground(String... paths) {
            // 计算持续时间
            return computeDuration(paths);
        }

        /**
         * 执行完后处理
         */
        @Override
        protected void onPostExecute(Integer result) {
            // 视图已被复用到其他剪辑时不显示
            if (boundPath == null || !boundPath.equals(durationView.getTag())) {
                // Skips the label when the row has since been tagged with another path. For
                // example, a task started for A whose row is then rebound to B sees A ≠ B and
                // returns, although A's duration is already cached by computeDuration.
                return;
            }
            // 显示持续时间
            showDuration(result);
        }

        /**
         * 计算相关持续时间
         */
        protected Integer computeDuration(String... paths) {
            // 获取视频路径
            String path = paths[0];
            // 获取视频持续时间
            int duration = Tools.getVideoRealWidthHeight(path)[3];
            // 缓存持续时间
            durationCache.put(path, duration);

            // Runs on the background thread through doInBackground. It takes the fourth element of
            // the array returned by Tools.getVideoRealWidthHeight as the duration and caches it
            // whether or not the row still shows this path.
            return duration;
        }

        /**
         * 显示持续时间
         */
        protected void showDuration(Integer duration) {
            try {
                String durationStr = SystemUtility.getTimeMinSecFormt(duration);
                durationView.setText(durationStr);
            } catch (Exception e) {
                e.printStackTrace();
                // If formatting throws, the label shows a zero time instead of staying blank.
                durationView.setText("00:00.0");
            }
        }

    }
}
