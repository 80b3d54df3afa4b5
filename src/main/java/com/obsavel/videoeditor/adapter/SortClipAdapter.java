/*
 * Shows MediaClip entries as square grid cells whose size is derived from the screen width. Each
 * cell has a thumbnail, an index label, a selection marker, a duration strip for videos and a
 * delete button. Instead of recycling convertView, the adapter keeps one built view per position
 * in clipViewCache and returns it unchanged until the cache is cleared. The overridden
 * notifyDataSetChanged clears the whole cache, while setSelectedPosition evicts only two
 * positions. moveClip reorders the clips list, reports the move, and flags the destination cell to
 * be built invisible once unless suppressHide is set. Delete-button clicks and triggerClick are
 * routed to the item click listener when one is set, otherwise to onClipClick.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.image.ImageSizeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

public class SortClipAdapter extends BaseAdapter {
   
    
    /**内部视图持有者*/
    private class ClipViewHolder {

        /** 图片剪辑区域 */
        RelativeLayout subscribeLayout;

        /** 剪辑源素材图 */
        ImageView clipImage;

        /** 选择覆盖层 */
        ImageView selectMarker;

        /** 序号 */
        TextView indexText;

        /** 删除按钮 */
        ImageView deleteButton;

        /** 时间 */
        TextView durationText;

        /** 视频相关部分 */
        LinearLayout videoLayout;
    }
    
    /**
     * 是否禁止移动后隐藏目标项
     */
    private boolean suppressHide = false;

    
    
    /**移动完毕之后需要隐藏 HIDE 动画触发*/
    public boolean pendingMoveAnim = false;
    
    /**高亮素材项*/
    public int highlightedIndex = -1;


	/**素材图片布局参数*/
	private RelativeLayout.LayoutParams indexLayoutParams;
	/**持续时间布局参数*/
	private RelativeLayout.LayoutParams durationLayoutParams;
	
	/**
	 * 剪辑操作监听器
	 */
	public interface OnClipActionListener {
	    
		/**
		 * 点击指定位置的剪辑
		 */
		void onClipClick(int index);
		
		/**
		 * 剪辑从起点移动到终点后触发
		 */
	    void onClipMoved(SortClipAdapter adapter, int origination, int destination);
	};
	
	/**根部大小布局*/
	private FrameLayout.LayoutParams clipLayoutParams;
	
	/**缩略图加载器*/
	private ImageLoader thumbnailLoader;
	
	/**按位置缓存的剪辑视图*/
	private Map<Integer, View> clipViewCache = new HashMap<Integer, View>();
	
	/**
	 * 最后移动的目标位置
	 */
    private int lastMovedTo;
	
	/**
	 * 剪辑监听器
	 */
	private OnClipActionListener clipListener;
	
	/**显示器度量*/
	private DisplayMetrics displayMetrics;
	
	 /** 剪辑集合 */
    public List<MediaClip> clips;
    
    /**
     * 根据指定位置获取条目填充数据
     */
    @Override
    public Object getItem(int position) {
        // Unlike getItemAt in the sibling adapters, an out-of-range position here gives null
        // instead of throwing.
        return getClip(position);
    }
    
    /**
     * 点击侦听器
     */
    private View.OnClickListener itemClickListener;

    /**环境内容*/
    private Context context;

    /**是否显示选择区域*/
    private boolean showSelection;

    /**是否显示删除按钮*/
    private boolean showDelete = true;

    /**选中位置*/
    private int selectedPosition = -1;

    /**选中背景资源标识*/
    private int selectorBackground = -1;

    /**点击位置*/
    private int clickedPosition = -1;
	
	/**
	 * 构造拖动排序适配器
	 * 
	 * @param context 环境上下文
	 */
	public SortClipAdapter(Context context) {
        // Every size is computed once here, and all cells share the resulting LayoutParams
        // objects.
        this.context = context;
		this.displayMetrics = context.getResources().getDisplayMetrics();
		thumbnailLoader = new ImageLoader(context);
		
		int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
		int padding = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // 根据显示器动态计算大小
		int length = (displayMetrics.widthPixels - spacing * 5) / 4;
		
    
		// The side length fits four columns with five gaps. For example, a 1080-pixel-wide screen
		// with 10-pixel spacing gives (1080 - 50) / 4 = 257 pixels, using integer division.
		clipLayoutParams = new FrameLayout.LayoutParams(length,length);
		
		// 更新素材图片与选择覆盖层大小
		indexLayoutParams = new RelativeLayout.LayoutParams(length - 2 * padding, length - 2 * padding);
		// The image and the selection marker share this one centred params object. Its side is the
		// cell length minus padding on each side; with padding 6 and length 257, that is 245.
		indexLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// 更新素材持续时间资源大小
		durationLayoutParams = new RelativeLayout.LayoutParams(length - 2 * padding, context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height));
		// The duration strip is as wide as the image and sits at the bottom centre, raised by the
		// padding.
		durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		durationLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		durationLayoutParams.bottomMargin = padding;
		
		if(clipViewCache == null) {
		    clipViewCache = new HashMap<Integer, View>();
		}
	}
	
	/**
	 * 设置项目点击侦听器
	 * @param listener 侦听器
	 */
	 public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
        // The refresh clears the view cache so that every cell is rebuilt.
        notifyDataSetChanged();
    }
	 
	/**
	 * 设置点击位置
	 * @param position 点击位置
	 */
	 public void setClickedPosition(int position) {
	     // The item click listener only receives a View, so it reads this position back through
	     // getClickedPosition.
	     this.clickedPosition = position;
	 }
	 
	 /**
	  * 获取点击位置
	  * @return 点击位置
	  */
	 public int getClickedPosition() {
	     return clickedPosition;
	 }
	
	/**
	 * 设置选中背景
	 * @param resId 资源标识
	 */
    public void setSelectorBackground(int resId) {
        // Applied only when a cell is built. Cells already cached keep the old background until
        // something clears clipViewCache, because this setter does not refresh.
        this.selectorBackground = resId;
    }

    /**
     * 设置是否显示删除
     * @param shouldShow 是否显示
     */
    public void setShowDelete(boolean shouldShow) {
        // Refreshes so the cached cells, which fixed the button's visibility when built, are
        // rebuilt.
        this.showDelete = shouldShow;
        notifyDataSetChanged();
    }

    /**
     * 设置显示选择
     * @param shouldShow 是否显示选择区域
     */
    public void setShowSelection(boolean shouldShow) {
        // Does not refresh, so it takes effect only for cells built after the next cache eviction.
        this.showSelection = shouldShow;
    }

    /**
     * 获得选中位置
     * @return 位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置选择位置
     * @param position 位置索引
     */
    public void setSelectedPosition(int position) {
        // Only the old and new selected positions are evicted, and super.notifyDataSetChanged
        // skips the override that would clear everything. For example, moving the selection from 2
        // to 5 rebuilds cells 2 and 5, while cells 0, 1, 3 and 4 come back from the cache as they
        // were.
        if(clipViewCache != null) {
            clipViewCache.remove(selectedPosition);
            clipViewCache.remove(position);
        }
        this.selectedPosition = position;
        super.notifyDataSetChanged();
    }
    
    /**
     * 在集合变化时通知集合变化
     */
    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache forces getView to rebuild every cell; without it, the cached views
        // would keep stale positions, tags and data.
        if(clipViewCache != null) {
            clipViewCache.clear();
        }
        super.notifyDataSetChanged();
    }

    /**
     * 通知列表选择偏移
     * @param offset 偏移
     */
    public void shiftSelectedPosition(int offset) {
        // 更新选择位置
        selectedPosition += offset;
        // There is no bounds check. For example, selection 0 with offset -1 becomes -1, and
        // getSelectedClip then returns null.
        notifyDataSetChanged();
    }

    /**
     * 设置剪辑监听器
     * @param listener 监听器
     */
    public void setClipListener(OnClipActionListener listener) {
        this.clipListener = listener;
    }

    /**
     * 获取选中剪辑
     */
    public MediaClip getSelectedClip() {
        // The explicit range check makes any position outside the list, including -1, return null.
        if (selectedPosition >= 0 && selectedPosition < clips.size())
            return getClip(selectedPosition);
        return null;
    }

    /**
     * 获取数量
     */
    @Override
    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    /**
     * 获取剪辑项
     */
    public MediaClip getClip(int position) {
        // Returns null for a null list, a negative position or one past the end, never throwing.
        if (clips != null && position >= 0 && clips.size() > 0 && clips.size() > position) {
            return clips.get(position);
        }
        return null;
    }

    /**
     * 获取项目的Id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得当前界面
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClipViewHolder clipHolder;
		// 获取缓存中的缓存内容，处理重绘现象
		if(!clipViewCache.containsKey(position)) {
			// 加载控件（适配器的定式模版）
			clipHolder = new ClipViewHolder();
			// Inflated with a null parent; the size comes from the shared params set just below.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sort_clip_item, null);

			// 找到相关控件
			clipHolder.clipImage = (ImageView) convertView
					.findViewById(R.id.clip_src);
			clipHolder.deleteButton = (ImageView) convertView
					.findViewById(R.id.clip_del);
			clipHolder.durationText = (TextView) convertView
					.findViewById(R.id.clip_duration);
			clipHolder.videoLayout = (LinearLayout) convertView
					.findViewById(R.id.clip_ln_video);
			clipHolder.subscribeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_subscribe);
			clipHolder.selectMarker = (ImageView) convertView
					.findViewById(R.id.clip_select_marker);
			clipHolder.indexText = (TextView) convertView
					.findViewById(R.id.clip_index);
			
			// 更新大小
			clipHolder.subscribeLayout.setLayoutParams(clipLayoutParams);
			// The clip image and the marker get the same LayoutParams instance.
			clipHolder.clipImage.setLayoutParams(indexLayoutParams);
			clipHolder.selectMarker.setLayoutParams(indexLayoutParams);
			clipHolder.videoLayout.setLayoutParams(durationLayoutParams);

			// 设置选中背景
			if (selectorBackground != -1) {
				// -1 means no background was set, so the layout's own background stays.
				clipHolder.selectMarker
						.setBackgroundResource(selectorBackground);
			}

			// 判断是否显示删除按钮
			if (showDelete) {
				clipHolder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				clipHolder.deleteButton.setVisibility(View.GONE);
			}

			// 判断是否显示选择区域
			if (showSelection && selectedPosition == position) {
				clipHolder.selectMarker.setSelected(true);
			} else {
				clipHolder.selectMarker.setSelected(false);
			}

			// 获取剪辑对象
			MediaClip clip = getClip(position);
			// 获取素材路径
			String path = clip.path;
			// For images, the rotation is read from the file at path unless rotate_changed is set,
			// in which case the clip's video_rotate is used; the duration strip is hidden. Other
			// media types leave the strip as inflated.
			if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
				// 处理图片类型
				if (!clip.rotate_changed) {
					// 如果素材没有旋转
					ImageSizeUtil.applyRotation(ImageSizeUtil.readRotation(path),
							clipHolder.clipImage);
				} else {
					ImageSizeUtil.applyRotation(clip.video_rotate, clipHolder.clipImage);
				}
				clipHolder.videoLayout.setVisibility(View.GONE);
			} else if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
				// 处理视频类型
				// 初始化
				try {
					clipHolder.videoLayout.setVisibility(View.VISIBLE);
					// Only a NumberFormatException from formatting is caught, and in that case the
					// label shows a zero time.
					clipHolder.durationText.setText(SystemUtility
							.getTimeMinSecFormt(clip.duration));

				} catch (NumberFormatException e) {
					clipHolder.durationText.setText("00:00");
					e.printStackTrace();
				}
			}

			// 设置缩略图
			thumbnailLoader.displayImage(path, clipHolder.clipImage,
					"sortclip", true);
			// 设置素材序号
			clipHolder.indexText.setText(position + "");
			// 绑定数据（方便定位时取出数据）
			clipHolder.deleteButton.setTag(position);
			// 设置删除点击侦听器
			clipHolder.deleteButton.setOnClickListener(deleteClickListener);
			// 缓存控件
			if(pendingMoveAnim && position == lastMovedTo && !suppressHide) {
			    // Hides only the first cell built at the destination after a move, then clears the
			    // flag. The view stays invisible in the cache until the next full clear rebuilds
			    // it visible.
			    convertView.setVisibility(View.INVISIBLE);
			    pendingMoveAnim = false;
			}
			// The view is cached by position, so later calls for this index return it without
			// rebuilding.
			clipViewCache.put(position, convertView);
		} else {
			convertView = clipViewCache.get(position);
		}

		return convertView;
	}

	
	/**
	 * 删除按钮点击侦听器
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
	    @Override
        public void onClick(View v) {
            // 从view的tag对象中取出当前的position
            int p = ((Integer) v.getTag()).intValue();
            // The position comes from the tag set when the cell was built. A click on the button
            // at position 0 does nothing.
            if(p != 0) {
                // 如果有外部点击侦听器优先执行
                if(itemClickListener != null) {
                    // The position is recorded first, because the listener can only read it
                    // through getClickedPosition.
                    setClickedPosition(p);
                    itemClickListener.onClick(v);
                } else if (clipListener != null) {
                    // Used only when no item click listener is set.
                    clipListener.onClipClick(p);
                }
            }
        }
	};
	
	/**
	 * 点击默认位置
	 * @param position 点击位置
	 */
	public void triggerClick(int position) {
	    // Acts only for position 0, and only when clipListener is set, even if the item click
	    // listener handles the click. That listener receives a null View, so it must use
	    // getClickedPosition.
	    if(position == 0 && clipListener != null) {
	        // 判断是否设置了项目点击侦听器
            if (itemClickListener != null) {
                this.clickedPosition = position;
                itemClickListener.onClick(null);
            } else if (clipListener != null) {
                clipListener.onClipClick(position);
            }
	    }
	}
	
	/**
	 * 移动剪辑
	 * @param origination 开始位置
	 * @param destination 终点位置
	 */
	public void moveClip(int origination, int destination) {
		lastMovedTo = destination;
		// Read before the list changes; getClip gives null for an out-of-range origin.
		MediaClip movedClip = getClip(origination);
		// 根据移动方向插入到终点并移除起点处的剪辑
		if (destination != -1 && origination >= destination) {
			// Moving toward the front, insertion shifts the source one place right, so origination
			// + 1 is removed. For example, 3 to 1 on [A, B, C, D] gives [A, D, B, C, D] and then
			// [A, D, B, C].
			clips.add(destination, movedClip);
			// This check runs after the insert, against a list that is one element longer.
			if (origination > -1 && origination < clips.size()) {
				clips.remove(origination + 1);
			}
		} else {
			// Moving toward the back (or destination -1): insert after destination, then remove
			// the source, which has not shifted unless destination is -1. For example, 1 to 3:
			// add at 4, remove at 1, leaving the clip at index 3.
			clips.add(destination + 1, movedClip);
			if (origination > -1 && origination < clips.size()) {
				clips.remove(destination == -1 ? origination + 1 : origination);
			}
		}
		
		// Set before the refresh so the rebuild of the destination cell picks it up.
		pendingMoveAnim = true;
		
		if(clipListener != null) {
		    // The listener sees the list already reordered, before the cache is cleared.
		    clipListener.onClipMoved(this, origination, destination);
		}
		
		// 通知系统列表已经变化
		notifyDataSetChanged();
	}
	
	/**
	 * 获取剪辑集合
	 */
    public List<MediaClip> getClips() {
        return clips;
    }
	
	/**
	 * 删除位置指定的剪辑对象
	 * @param position 位置
	 */
    public void removeClip(int position) {
        // Removes only when position is below the size; the refresh runs in either case.
        if (clips != null && position < clips.size()) {
            clips.remove(position);
        }
        // 刷新列表
        notifyDataSetChanged();
    }

    /**
     * 设置剪辑集合
     * @param clips 剪辑集合
     */
    public void setClips(List<MediaClip> clips) {
        // The list is kept by reference, and moveClip and removeClip change this same list.
        this.clips = clips;
        // 刷新列表
        notifyDataSetChanged();
    }
	
	/**
	 * 设置是否需要隐藏动画
	 * @param suppressHide 是否
	 */
    public void setSuppressHide(boolean suppressHide) {
        // Read only when the destination cell is rebuilt after a move; when true, that cell stays
        // visible and pendingMoveAnim is not cleared.
        this.suppressHide = suppressHide;
    }
}
