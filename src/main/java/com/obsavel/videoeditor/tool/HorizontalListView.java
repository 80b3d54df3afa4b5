/*
 * Shows a horizontally scrolling strip of media clips from a MediaClipAdapter and keeps only the
 * children that cover its width. Touch gestures change scrollX, either directly on drag or through
 * a Scroller on fling. Each layout pass clamps scrollX to 0..maxScrollX and turns its change since
 * prevScrollX into a pixel shift dx. It then drops offscreen children, fills the gaps from the
 * adapter (reusing dropped views) and positions what remains. A separate long-press path, which
 * the caller drives by calling startDrag, setItemTonTouchEventMove and setItemTonTouchEventUp in
 * that order, floats a bitmap copy of a clip in a window overlay and tracks a target index. On
 * release it either reorders the adapter's clip list or deletes the clip when it is dropped on the
 * trash area.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.adapter.MediaClipAdapter;

import java.util.LinkedList;
import java.util.Queue;

import hl.productor.player.VideoPlayerView;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class HorizontalListView extends AdapterView<MediaClipAdapter> {
	
    public final static byte[] EMPTY_BYTES = new byte[0];

	protected MediaClipAdapter adapter;
	/**
	 * Runs fling animations; onLayout reads its current X on every pass while it is running.
	 */
	protected Scroller scroller;
	public boolean enabled = true;

	//左右滑动
	protected int prevScrollX;
	/**
	 * Requested horizontal offset in pixels; prevScrollX is the offset the children were last laid
	 * out at.
	 */
	protected int scrollX;
	/**
	 * Adapter index just before the first child, so child i shows item firstVisibleIndex + 1 + i;
	 * -1 means the first child is item 0.
	 */
	private int firstVisibleIndex = -1;
	/**
	 * Index of the next item to append on the right, one past the last child.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Unknown until the last item has been measured by fillRight, so scrolling is unbounded on the
	 * right until then.
	 */
	private int maxScrollX = Integer.MAX_VALUE;
	/**
	 * Left x of the first child in this view's coordinates; shifted by dx on each layout and by
	 * the widths of recycled or prepended children.
	 */
	private int leftEdge = 0;
	/**
	 * Removed children, passed back to adapter.getView as convertView; poll returns null when the
	 * queue is empty, so the adapter must then create a view.
	 */
	private Queue<View> recycledViews = new LinkedList<View>();
	/**
	 * Set by the data observer and consumed by the next onLayout under this view's lock.
	 */
	private boolean dataChanged = false;
	/**
	 * Width of the first child, cached on the first setSelectionZero call; -1 until then.
	 */
	int itemWidth = -1;
	
	
	//触摸事件
	private GestureDetector gestureDetector;
	private OnItemSelectedListener itemSelectedListener;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	
	//长按事件
	private int downRawX;
	private int downRawY;
	/**
	 * updateMoveTarget treats twice this value, the dragged item's width, as the distance for one
	 * index step.
	 */
	private int halfDragWidth;
	/**
	 * When true, deleteItem may remove even the last remaining clip.
	 */
	private boolean deleteMode;
	/**
	 * Drop target shown during drags in adapter mode 1; its window rectangle is cached in
	 * trashRect.
	 */
	private FrameLayout trashLayout;
	private ImageView trashImage;
	private int barHeight;
	MediaDatabase mediaDatabase;
	VideoPlayerView myView;
	DeleteListener deleteListener;
	DateChangeListener dateChangeListener;
	MoveListener moveListener;
	
    /**
     * onChanged only raises a flag, so the next layout rebuilds the children while keeping the
     * scroll offset; onInvalidated resets to the start instead.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Locked because onLayout reads and clears the flag while holding the same monitor.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetView();

            invalidate();
            requestLayout();
        }

    };
	
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayoutState();
	}
	
    @SuppressLint("NewApi")
	private synchronized void initLayoutState() {
        firstVisibleIndex = -1;
        lastVisibleIndex = 0;
        leftEdge = 0;
        prevScrollX = 0;
        scrollX = 0;
        maxScrollX = Integer.MAX_VALUE;

        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
	}
	
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}
	
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}
	
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}
	
	@Override
	public MediaClipAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(MediaClipAdapter adapter) {
        if (this.adapter != null) {
        	this.adapter.unregisterDataSetObserver(dataObserver);
        }

		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);

        resetView();
	}

	@Override
	public void setSelection(int position) {
		
	}
	
	/**
	 * Scrolls so that item position starts at the left edge, assuming every item is as wide as the
	 * first child; e.g. itemWidth 120 and position 3 give scrollX 360, which the next onLayout
	 * clamps to maxScrollX.
	 */
	public void setSelectionZero(int position){
		if(itemWidth == -1)
		{
			View firstView = getChildAt(0);
			if(firstView != null)
			{
				itemWidth = firstView.getWidth();
			}
		}
		if (scrollX <= maxScrollX) {
			scrollX = itemWidth*position;
			requestLayout();
		}
	}

    /**
     * Removed children are not queued for reuse here, unlike in recycleOffscreenViews.
     */
    private synchronized void resetView() {
        initLayoutState();

        removeAllViewsInLayout();
        requestLayout();
    }
	

	/**
	 * layoutPos -1 appends and 0 prepends; measuring with AT_MOST lets a child be at most this
	 * view's width and height, and children without params default to MATCH_PARENT.
	 */
	private void addAndMeasureView(View child, int layoutPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		addViewInLayout(child, layoutPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}
	
	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (adapter == null) {
			return;
		}
		
		// Children are rebuilt from item 0 at the old offset: with leftEdge and prevScrollX reset
		// to 0, dx becomes -oldCurrentX, so fillRight keeps adding until rightEdge passes width +
		// oldCurrentX and offsetChildren then shifts everything left by that amount.
		if (dataChanged) {
            int oldCurrentX = prevScrollX;
            initLayoutState();
            removeAllViewsInLayout();
            scrollX = oldCurrentX;
            dataChanged = false;
		}
		
		// While a fling runs, its position overrides any offset set by onScroll.
		if (scroller.computeScrollOffset()) {
			int scrollx = scroller.getCurrX();
			scrollX = scrollx;
		}
		
		// Clamping also stops the fling at either end; e.g. maxScrollX 500 and a fling at 620
		// leave scrollX at 500.
		if (scrollX <= 0) {
			scrollX = 0;
			scroller.forceFinished(true);
		}
		if (scrollX >= maxScrollX) {
			scrollX = maxScrollX;
			scroller.forceFinished(true);
		}
		
		// Positive when scrolling back toward the start; e.g. prevScrollX 300 and scrollX 250 give
		// dx 50, moving the children 50 px right.
		final int dx = prevScrollX - scrollX;
		
		// Recycling and filling test edges with dx already added, meaning the positions after the
		// shift, before offsetChildren actually applies it.
		recycleOffscreenViews(dx);
		fillEdges(dx);
		
		offsetChildren(dx); 
		
		prevScrollX = scrollX;
		
		// Schedules another layout for as long as the fling runs, which is what animates it.
		if (!scroller.isFinished()) {
			post(new Runnable(){
					@Override
					public void run() {
					requestLayout();
				}
			});
		}
	}
	
    /**
     * With no children both edges start at 0.
     */
    private void fillEdges(final int dx) {
        View rightChild = getChildAt(getChildCount() - 1);
        int rightEdge = rightChild != null ? rightChild.getRight() : 0;
        fillRight(rightEdge, dx);
        View leftChild = getChildAt(0);
        int leftEdge = leftChild != null ? leftChild.getLeft() : 0;
        fillLeft(leftEdge, dx);
    }

    /**
     * When the last item is added, maxScrollX = prevScrollX + rightEdge - width turns its
     * unshifted right edge into a content offset; e.g. prevScrollX 100, right edge 900 and width
     * 720 give 280, and content narrower than the view gives 0.
     */
    private void fillRight(int rightEdge, final int dx) {
        while (rightEdge + dx < getWidth() && lastVisibleIndex < adapter.getCount()) {
            View child = adapter.getView(lastVisibleIndex, recycledViews.poll(), this);
            addAndMeasureView(child, -1);
            rightEdge += child.getMeasuredWidth();

            if (lastVisibleIndex == adapter.getCount() - 1) {
                maxScrollX = prevScrollX + rightEdge - getWidth();
            }
            if (maxScrollX < 0) {
                maxScrollX = 0;
            }
            lastVisibleIndex++;
        }
    }

    private void fillLeft(int leftEdge, final int dx) {
        // Stops when the shifted edge reaches 0 or item 0 has been added (firstVisibleIndex -1);
        // this.leftEdge moves left by each width so the new child is placed before the old first
        // one.
        while (leftEdge + dx > 0 && firstVisibleIndex >= 0) {
            View child = adapter.getView(firstVisibleIndex, recycledViews.poll(), this);
            addAndMeasureView(child, 0);
            leftEdge -= child.getMeasuredWidth();
            firstVisibleIndex -= 1;

            this.leftEdge -= child.getMeasuredWidth();
        }
    }
    
    /**
     * Children wholly left of 0 after the shift advance firstVisibleIndex and move leftEdge past
     * them, while those wholly right of the width lower lastVisibleIndex; all are queued for
     * reuse.
     */
    private void recycleOffscreenViews(final int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            this.leftEdge += child.getMeasuredWidth();

            recycledViews.offer(child);
            removeViewInLayout(child);
            firstVisibleIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            lastVisibleIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Lays children left to right from leftEdge at top 0 with their measured size, each starting
     * after the previous child's width plus its right padding.
     */
    private void offsetChildren(final int dx) {
        final int childCount = getChildCount();
        if (childCount > 0) {
            leftEdge += dx;

            int left = leftEdge;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                final int childWidth = child.getMeasuredWidth();
                final int paddingRight = child.getPaddingRight();

                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());

                left += childWidth + paddingRight;
            }
        }
    }

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first and the gesture detector always sees it too, so touches on
        // items also scroll the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

	protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized(HorizontalListView.this) {
			// Velocity is negated because a rightward swipe must lower scrollX; the fling is
			// bounded to 0..maxScrollX.
			scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
		}
		requestLayout();
		
		return true;
	}
	
	protected boolean handleDown(MotionEvent e) {
		// A touch-down stops any fling in progress.
		scroller.forceFinished(true);
		return true;
	}
	
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.handleDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized(HorizontalListView.this){
				// distanceX is the finger movement since the last event, positive when moving
				// left, which advances the content; clamping is left to onLayout.
				scrollX += (int)distanceX;
			}
        	requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hits are tested in screen coordinates, and only the first hit child is reported;
            // e.g. firstVisibleIndex 4 and i 2 report position 7.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isTouchInView(e, child)) {
                    if (HorizontalListView.this.itemClickListener != null) {
                        HorizontalListView.this.itemClickListener.onItemClick(HorizontalListView.this, child,
                                firstVisibleIndex + 1 + i, adapter.getItemId(firstVisibleIndex + 1 + i));
                    }

                    if (HorizontalListView.this.itemSelectedListener != null) {
                        HorizontalListView.this.itemSelectedListener.onItemSelected(HorizontalListView.this, child,
                                firstVisibleIndex + 1 + i, adapter.getItemId(firstVisibleIndex + 1 + i));
                    }

                    break;
                }
            }

            return true;
        }
    };  
    
    public View findViewAt(MotionEvent ev) {
    	// Returns the first child whose on-screen rectangle holds the raw touch point, or null.
    	View touchedView = null;
        int count = getChildCount();
        for (int i=0 ;i < count; i++){
           View aChild = getChildAt(i);
           if (isTouchInView(ev, aChild)){
        	 touchedView = aChild;
        	 break;
           }
         }
         return touchedView;
     }
    
    /** 判断触点是否落在view中*/
	 private boolean isTouchInView(MotionEvent ev, View v) {
		// Uses on-screen position and raw event coordinates so the test does not depend on how the
		// views are nested.
		Rect frame = new Rect();
		int[] location = new int[2];
     
		v.getLocationOnScreen(location);
		int x = location[0], y = location[1];
		frame.set(x, y, x + v.getWidth(), y + v.getHeight());

		return (frame.contains((int)ev.getRawX(), (int)ev.getRawY()));
	}
	 
    // enable the drag mode. start dragging.
	private ImageView dragView = null;
	/**
	 * Item being dragged; it is made invisible during the drag and visible again on release.
	 */
	private ViewGroup dragParent = null;
	
    /**
     * Adapter index of the dragged item; targetPosition is where it would land and stays -1 until
     * the finger moves.
     */
    private int pressedPosition = -1;
    private int targetPosition = -1;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
	/**
	 * Window position of the item at drag start; the overlay is placed at this plus the finger's
	 * offset.
	 */
	private int dragViewOriginX = 0;
	private int dragViewOriginY = 0;
	/**
	 * Window rectangle of the trash area, compared against raw touch coordinates.
	 */
	private Rect trashRect = new Rect();
	
 
    /**
     * Ignored while the player is advancing; viewFirst must be a ViewGroup item view and position
     * its adapter index.
     */
    public void startDrag(View viewFirst ,MotionEvent ev ,int position){

    	if (myView != null&&myView.isTimeAdvancing()) {
			return;
		}
    	
		int rawX = (int)ev.getRawX();
		int rawY = (int)ev.getRawY();
		downRawX = rawX;
		downRawY = rawY;
		
		ViewGroup view = (ViewGroup)viewFirst;
    	if(view == null){
    		LogUtil.debug("xxw2", "ViewGroup is null");
    		return;
    	}
    	if(adapter.mode == 1)
    	{
    		EditorActivity.needsRefresh = false;
    	}
    	pressedPosition = position;
    	targetPosition = -1;
    	halfDragWidth = viewFirst.getWidth()/2;
        
    	dragParent = view;
        
    	Bitmap bitmap = null;
        // The cache is rebuilt so the snapshot shows current content; if it fails, bitmap stays
        // null, no overlay is shown, and the move and up calls then do nothing because dragView is
        // null.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
    	try {
			bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
		} catch (Exception e) {
			e.printStackTrace();
		}
       
    	if (bitmap != null) {
	    	// show dragView
        	showDragView(bitmap, rawX, rawY);
            // hide the dragSource
            showDragSource();
		}
        
    }
    
    /**
     * Moves the overlay with the finger and recomputes the target; in mode 1 the trash icon
     * switches to its hover image while the finger is over trashRect.
     */
    public void setItemTonTouchEventMove(MotionEvent ev){
		if (myView != null&&myView.isTimeAdvancing()) {
			return;
		}
    	if (dragView != null) {
    		
		int rawX = (int)ev.getRawX();
		int rawY = (int)ev.getRawY();

		// update the dragView
		updateDragPosition(rawX, rawY);
		// update the target
		updateMoveTarget(rawX, rawY);
		
		if(adapter.mode == 1)
		{
			if (trashLayout != null) {
				if (trashRect.contains(rawX, rawY)) {
					trashImage.setBackgroundResource(R.drawable.trashcan_hover);
				}else{
					trashImage.setBackgroundResource(R.drawable.trashcan);
				}
			}
		}
    	}
    }
    
    long lastTime = 0;
    int dragAnchorX = -1;
    /**
     * Reorders by removing then inserting, e.g. [A,B,C,D] with pressed 1 and target 3 becomes
     * [A,C,D,B]. The selection follows the moved item, or moves to pressedPosition if the selected
     * item was at the target. notifyDataSetChanged then relayouts through dataObserver.
     */
    public void setItemTonTouchEventUp(MotionEvent ev){
		if (myView != null&&myView.isTimeAdvancing()) {
			return;
		}
    	if (dragView != null){
    		int rawX = (int)ev.getRawX();
    		int rawY = (int)ev.getRawY();
    		
            // delete item
        	if (adapter.mode == 1 && trashRect.contains(rawX, rawY)) {
	            deleteItem(pressedPosition);
        	}else if(targetPosition != pressedPosition && targetPosition >= 0){
        		// update target
               MediaClip clip = adapter.clips.get(pressedPosition);
               adapter.clips.remove(pressedPosition);
               mediaDatabase.updateIndex();
     		   LogUtil.debug("cxs", "pressItemCount="+pressedPosition);
     		   LogUtil.debug("cxs", "mAdapter.list="+adapter.clips.size());
     		   LogUtil.debug("cxs", "moveItemCount="+targetPosition);
               // The list is already one shorter here, so a target equal to its size appends at
               // the end.
               if(targetPosition <= adapter.clips.size()){
         		   adapter.clips.add(targetPosition, clip);
                   mediaDatabase.updateIndex();
               }
     		   LogUtil.debug("cxs", "2mAdapter.list="+adapter.clips.size());
               if (adapter.selectedPosition == pressedPosition) {
                   adapter.setSelected(targetPosition);
                   mediaDatabase.setCurrentClip(targetPosition);
                   if(dateChangeListener != null)
                   {
                	   dateChangeListener.onDateChanged(targetPosition, "");
                   }
               }else if (adapter.selectedPosition == targetPosition) {
                   adapter.setSelected(pressedPosition);
                   mediaDatabase.setCurrentClip(pressedPosition);
                   if(dateChangeListener != null)
                   {
                	   dateChangeListener.onDateChanged(pressedPosition, "");
                   }
               }
               if(moveListener != null)
               {
                    moveListener.onMove(pressedPosition, targetPosition);
               }
               adapter.notifyDataSetChanged();
        	}
        	// Runs for every release with an overlay, whether the item was moved, deleted or left
        	// where it was.
        	dragAnchorX = -1;
            hideDragSource();
            removeDragView();
    	}
    }

	 /**
	  * Adds the overlay to the window at the item's window position, 10 px right and raised by
	  * barHeight, at 80% opacity, with no dimming in mode 0.
	  */
	 private void showDragView(Bitmap bitmap , int rawX ,int rawY){
    	// remove the preview dragView
    	removeDragView();
    	
    	dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		int[] viewCoords = new int[2];
		dragParent.getLocationInWindow(viewCoords);
		dragViewOriginX = viewCoords[0];
		dragViewOriginY = viewCoords[1];
		
		dragLayoutParams.x = dragViewOriginX+10;
		dragLayoutParams.y = dragViewOriginY - barHeight;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		dragLayoutParams.alpha = 0.8f;
		if(adapter.mode == 0)
		{
			dragLayoutParams.dimAmount = 0f;
		}
		
    	ImageView dragImageView = new ImageView(getContext());
    	dragImageView.setImageBitmap(bitmap);

    	windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    	windowManager.addView(dragImageView, dragLayoutParams);
    	this.dragView = dragImageView;
    }
    
    /**
     * Uses the same 10 px and barHeight offsets as showDragView, so the overlay does not jump on
     * the first move.
     */
    private void updateDragPosition(int rawX ,int rawY){
    	if(dragView != null){
    		
			dragLayoutParams.alpha = 0.8f;
			dragLayoutParams.x = rawX - downRawX + dragViewOriginX + 10;
			dragLayoutParams.y = rawY - downRawY + dragViewOriginY - barHeight;
    		windowManager.updateViewLayout(dragView, dragLayoutParams);
    	}
    }
    
    private void removeDragView(){
    	// Clearing dragView ends the move and release handling and makes repeated calls harmless.
    	if(dragView != null){
    		windowManager.removeView(dragView);
    		dragView = null;
    	}
    }
    
    public void showDragSource(){
    	// Requires trashLayout as well; without it the source item stays visible.
    	if(dragParent != null && trashLayout != null){
            dragParent.setVisibility(View.INVISIBLE);
            if(adapter.mode == 1)
            {
                trashLayout.setVisibility(View.VISIBLE);
            }
    	}
    }
    
    public void hideDragSource(){
    	if(dragParent != null && trashLayout != null){
            dragParent.setVisibility(View.VISIBLE);
            if(adapter.mode == 1)
            {
            	trashLayout.setVisibility(View.GONE);
            }
    	}
    }
    
    public void setDelete (boolean bDelete) {
    	deleteMode = bDelete;
    }
    
    /**
     * The anchor is the overlay x at the first move, and the target changes by one per full item
     * width, truncated toward zero; e.g. halfDragWidth 60, pressed 2 and 250 px right give 2 +
     * 250/120 = 4.
     */
    public void updateMoveTarget(int rawX, int rawY){
		int currentDragPosX = rawX - downRawX + dragViewOriginX + 10;
        
		if (dragAnchorX == -1) {
			dragAnchorX = currentDragPosX;
		}
		
        if (currentDragPosX > dragAnchorX)
        {
        	// Moving right only updates while the target is at most size - 2; leftward targets can
        	// go negative and are then rejected on release.
        	if (targetPosition <= adapter.clips.size()-2) {
	        	targetPosition = pressedPosition + (currentDragPosX - dragAnchorX) / (halfDragWidth * 2) ;
        	}
        } else {
        	targetPosition = pressedPosition - (dragAnchorX - currentDragPosX) / (halfDragWidth * 2) ;
        }
    	 
    }
    
    /**
     * Subtracted from the overlay's y in window coordinates.
     */
    public void setBarHeight(int barHeight) {
    	this.barHeight = barHeight;
    }
    
    public void setMediaDB(MediaDatabase mediaDB) {
    	this.mediaDatabase = mediaDB;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	super.onWindowFocusChanged(hasWindowFocus);
    	// The rectangle is measured once, while trashRect.left is still 0, once layout has given
    	// the trash area its position.
    	if (trashLayout != null&&trashRect.left==0) {
    		int[] viewCoords = new int[2];
			trashLayout.getLocationInWindow(viewCoords);
			int left = viewCoords[0];
			int top = viewCoords[1];
			int right = left + trashLayout.getWidth();
			int bottom = top + trashLayout.getHeight();
			trashRect = new Rect(left, top, right, bottom);
    	}
    }
    
    /**
     * In delete mode any valid index is removed; otherwise a lone clip is kept and a toast is
     * shown. onDeleting receives the clip path while the clip is still in the list.
     */
    public void deleteItem(int index){
    	String playUrl;
    	if(deleteMode)
    	{
    		if(index <= adapter.clips.size()-1){
    			playUrl = adapter.clips.get(index).path;
    			if(deleteListener!=null)
    			{
                    deleteListener.onDeleting(index,playUrl);
    			}
		    	adapter.clips.remove(index);
		        mediaDatabase.updateIndex();
		        adapter.notifyDataSetChanged();
		        if(deleteListener!=null)
		        {
		            deleteListener.onDeleteFinished();
		        }
	    	}
    		
    	}else{
		    if(mediaDatabase.getClipArray().size() == 1){
		        ToastUtil.show(getResources().getString(R.string.addimg_delete_info), -1, 1);
		    }
		    else if(index < adapter.clips.size()){
		    	playUrl = adapter.clips.get(index).path;
    			if(deleteListener!=null)
    			{
                    deleteListener.onDeleting(index,playUrl);
    			}
		    	adapter.clips.remove(index);
		        mediaDatabase.updateIndex();
		        adapter.notifyDataSetChanged();
		        if(deleteListener!=null)
		        {
		            deleteListener.onDeleteFinished();
		        }
		    }
    		
    	}
    }

    public void setMyView(VideoPlayerView myView) {
        this.myView = myView;
    }
    public void setDeleteListener(DeleteListener deleteListener)
    {
        this.deleteListener = deleteListener;
    }
    public void setDateChangeListener(DateChangeListener dateChangeListener)
    {
        this.dateChangeListener = dateChangeListener;
    }
    public void setMoveListener(MoveListener moveListener)
    {
        this.moveListener = moveListener;
    }
    /**
     * onDeleting runs before removal, and onDeleteFinished runs after the adapter has been
     * notified.
     */
    public interface DeleteListener
    {
        public void onDeleting(int index,String playurlString);
        public void onDeleteFinished();
    }
    /**
     * Receives the new selected index after a move, with an empty string.
     */
    public interface DateChangeListener
    {
        public void onDateChanged(int mIndex,String playurlString);
    }
    /**
     * Receives the clip's index before and after a drag reorder.
     */
    public interface MoveListener
    {
        public void onMove(int from,int to);
    }
}
