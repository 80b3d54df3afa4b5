/*
 * A View that lets the user move, rotate, scale, delete and select overlay cells (PuzzleCell) and
 * reports each gesture to a TouchListener. Cells and the current selection live in a TokenList,
 * and the TokenList's select and change listeners call invalidate on this view. onTouchEvent
 * hit-tests the selected cell's content, delete, rotate and bound rects on ACTION_DOWN to choose a
 * touch mode. ACTION_MOVE then rewrites that cell's matrix, and ACTION_UP applies edge or angle
 * corrections and fires the end callbacks. onDraw renders only the selected cell into an offscreen
 * screen-sized bitmap. drawEnabled gates both drawing and touch handling.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
* @ClassName: FreePuzzleView.java
* @Description: 拼图view(水印view)
 */  


@SuppressLint("NewApi")
public class FreePuzzleView extends View {
	/** 用于标示Cell中心点的标志符 **/
	
	public static int centerTmpX=0;
	/**
	 * Together with centerTmpX this is static, so it is shared by every FreePuzzleView. After
	 * addCell centres a cell, both hold that view's centerX/centerY.
	 */
	public static int centerTmpY=0;
	 
	/**
	 * This is the centre used for auto-centred cells. onLayout sets it from the layout bounds in
	 * parent coordinates, and setCenter can overwrite it.
	 */
	public int centerX;
	public int centerY;
	public int borderX;
	public int borderY;
	public int borderWidth;
	public int borderHeight;
	/** 配合imageCellListener使用，用于在点中自己感兴趣的控件时通知 **/
	private static ImageCellListener imageCellListener;
	/**
	 * The three cell listeners are static, so setting one on any instance replaces it for every
	 * instance. notifyTypeListener picks one of them by cell type.
	 */
	private static TextCellListener textCellListener;
	private static StickerCellListener stickerCellListener;

	/**
	 * These hold the last values computed by a rotate-scale gesture. scaleRatio is passed to
	 * onCellChanged at ACTION_UP even after a move gesture, where it still holds the older value.
	 */
	float touchDistance, scaleRatio;

	/**
	 * This pairs a bitmap with the matrix that onLayout rescales when a layout reset runs.
	 */
	public class Tile {
		private Bitmap bitmap;
		private Matrix matrix;
	}

	/**
	 * When false, onDraw draws nothing (not even super.onDraw) and onTouchEvent returns false so
	 * touches pass through. It is set only by setIsDrawShow and setIsDrawShowAll.
	 */
	private boolean drawEnabled;
	private PointF touchDownCenter;
	/**
	 * These take the device screen size from the application, not the view size. They size the
	 * offscreen bitmap and set the horizontal limit used when clamping a dropped cell.
	 */
	private int canvasWidth;
	private int canvasHeight;

	private float touchDownX = 0;
	private float touchDownY = 0;
	/** 间断时间大于一秒时执行不同逻辑 **/
	private long touchDownTime;
	/** 点中目标后的中心点 **/
	public PointF currentCenter = new PointF();
	public float rotateDegree;

	/** 两点初始间距 **/
	private float initialDistance = 1;
	/** 初始角度 **/
	public float startAngle = 0;

	/** 自定义view背景 **/
	private Bitmap bitmap;
	/** 旋转图标 **/
	private Bitmap rotateBitmap;
	/** 删除图标 **/
	private Bitmap deleteBitmap;
	/**
	 * This canvas draws into the offscreen bitmap. It stays null if allocation failed, and onDraw
	 * retries creating it.
	 */
	private Canvas canvas;
	/** 标记是否是为选中标志 **/
	public boolean isSelectMode = false;
	public TokenList tokenList;
	/** 标记是否需要重置控件到中心点 **/
	public boolean needLayoutReset = true;
	/**
	 * These are TokenLists created by setTokenList, one per key. The list built in init is not
	 * stored here.
	 */
	public HashMap<String, TokenList> tokenListMap = new HashMap<String, TokenList>();
	private TouchListener touchListener;

	private List<Tile> tiles = new ArrayList<FreePuzzleView.Tile>();
	public float startRotation = 0;
	private float rotationOffset = 0;
	Paint paint = new Paint();	
	
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * @Fields touchMode : 控件运动模式：
	 * 1：移动
	 * 2：点中删除按钮
	 * 3：旋转缩放
	 * 4：未点中控件
	 * 5：点中内容
	 */	
	private int touchMode;
	/**
	 * This is true only for gestures that may count as a tap (move and delete modes). Once set
	 * false during a gesture, ACTION_MOVE never sets it back to true.
	 */
	private boolean isTapCandidate = false;
	/** 触碰判定的范围大小,防止判定失效 */
	private int touchSlop;
	/** 定义两个变量，防止后续重复使用计算 **/
	private float halfCellHeight = 0;	
	private float halfCellWidth = 0;
	
	/**
	 * This is a copy of the selection that lives for one gesture. ACTION_DOWN fills it and
	 * ACTION_UP always clears it.
	 */
	private PuzzleCell selectedCell=null;
	/**
	 * Set by lockSelectMode. While true, ACTION_MOVE does nothing, and the next ACTION_UP only
	 * resets state and clears the flag.
	 */
	private boolean isInteractionLocked = false;
	public FreePuzzleView(Context context) {
		super(context);
		init(context);
	}

	public FreePuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The listener is stored in a static field, so it applies to every FreePuzzleView instance.
	 */
	public void setImageCellListener(ImageCellListener imageCellListener) {
		FreePuzzleView.imageCellListener = imageCellListener;
	}

	public void setTextCellListener(TextCellListener textCellListener) {
		FreePuzzleView.textCellListener = textCellListener;
	}

	public void setStickerCellListener(StickerCellListener stickerCellListener) {
		FreePuzzleView.stickerCellListener = stickerCellListener;
	}
	
	/**
	 * Icons recycled here are not decoded again, so getRotateBitmap and getDeleteBitmap return
	 * null afterwards.
	 */
	public void recycleBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
			rotateBitmap.recycle();
			rotateBitmap = null;
		}
		if (deleteBitmap != null && !deleteBitmap.isRecycled()) {
			deleteBitmap.recycle();
			deleteBitmap = null;
		}
	}

	/** 初始化 **/
	private void init(Context context) {
		// Finger travel of 3 px or more on either axis during ACTION_MOVE ends tap candidacy.
		// ACTION_UP uses a separate 5 px test for onCellTapped.
		touchSlop = 3;		
		canvasWidth = VideoEditorApplication.screenWidth;
		canvasHeight = VideoEditorApplication.screenHeight;
		touchDownCenter = new PointF();
		try {
			if (bitmap == null) {
				// ARGB_4444 at full screen size keeps the buffer small. On a 1080x1920 screen that
				// is 1080*1920*2 bytes, about 4 MB.
				bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
						Bitmap.Config.ARGB_4444);
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError a toast is shown and bitmap and canvas stay null. onDraw then
			// tries to allocate them again.
			ToastUtil.show(R.string.export_outofmemory, -1, 0);
		}
		if (bitmap != null)
			canvas = new Canvas(bitmap);
		// Only this default list gets the listeners that redraw on selection, add and remove.
		// Lists created by setTokenList do not get them.
		tokenList = new TokenList(this);
		if (tokenList != null) {
			tokenList
					.addSelectListener(new TokenList.CellSelectListener() {
						@Override
						public void onCellSelected(PuzzleCell cell) {
							invalidate();
						}
					});
			tokenList
					.addChangeListener(new TokenList.CellChangeListener() {

						@Override
						public void onCellRemoved(PuzzleCell cell) {
							invalidate();
						}

						@Override
						public void onCellAdded(PuzzleCell cell) {
							invalidate();
						}
					});
		}
		// The handle icons are decoded once per view and drawn by the cells through
		// getRotateBitmap and getDeleteBitmap.
		if (rotateBitmap == null) {
			rotateBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.rotate);
		}
		if (deleteBitmap == null) {
			deleteBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.delete);
		}
	}
	/** 选择列表 **/
	public void setTokenList(String key) {
		// This swaps the active list to the one stored under key, creating and storing an empty
		// one on first use. The previous list is kept only if it was already in the map.
		if (tokenListMap.get(key) != null) {
			this.tokenList = tokenListMap.get(key);
		} else {
			tokenList = new TokenList(this);
			tokenListMap.put(key, tokenList);
		}
	}

	public Bitmap getRotateBitmap() {
		return rotateBitmap;
	}
	/** 删除图标 **/
	public Bitmap getDeleteBitmap() {
		return deleteBitmap;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvasFree) {
		// Returning before super.onDraw means a disabled view leaves its area fully blank.
		if (!drawEnabled) {
			return;
		}
		super.onDraw(canvasFree);
		// The bitmap is blitted before it is redrawn below. The screen therefore gets the contents
		// from the previous pass, and this pass's render appears on the next onDraw.
		if (bitmap != null)
			canvasFree.drawBitmap(bitmap, 0, 0, paint);

		// If the first allocation failed, a new bitmap and canvas are made here. Nothing past this
		// point runs until that succeeds.
		if (canvas == null) {
			if (bitmap == null || bitmap.isRecycled()) {
				try {
					bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
							Bitmap.Config.ARGB_4444);
				} catch (OutOfMemoryError e) {
					LogUtil.debug("xxw", "ERROR:FreePuzzleView.mBitmap not createBitmap" +e);
				}
			}
			if (bitmap != null)
				canvas = new Canvas(bitmap);
		}

		if (getTokenList() == null || getTokenList().getSelectedCell() == null
				|| canvas == null || paint == null) {
			return;
		}
		// CLEAR mode wipes every pixel to transparent, so only the selected cell remains in the
		// buffer.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);

		// paint is left in SRC mode. The blit at the top of the next onDraw uses that same mode.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		getTokenList().getSelectedCell().draw(canvas, null, true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {

			// A size or position change ends any gesture in progress by resetting the touch mode.
			touchMode = 0;

			// This runs once per reset request. needLayoutReset is cleared below, so later layouts
			// keep cells where they are until setResetLayout(true) is called.
			if (needLayoutReset) {
				viewWidth = getWidth();
				viewHeight = getHeight();
				// left/right/top/bottom are in the parent's coordinates. For bounds 0..1080 by
				// 200..1400 the centre is (540, 800).
				centerX = (left + right) / 2;
				centerY =  (top + bottom) / 2;
				for (Tile tile : tiles) {
					/** 根据bitmap的宽和view的宽缩放matrix **/
					float scaleX = getWidth() / tile.bitmap.getWidth();
					float scaleY = getHeight() / tile.bitmap.getHeight();
					tile.matrix.setScale(scaleX, scaleY);
				}
				// Only cells added with layout=true (autoCenter) are moved to the new centre.
				// Cells the user positioned keep their place.
				for (PuzzleCell cell : tokenList) {
					if (cell.isAutoCenter())
						cell.setCenter(centerX, centerY);
				}
				
				needLayoutReset = false;
				LogUtil.info("xxw2", "onLayout changed:" + changed+" | " + "resetLayout:"+needLayoutReset);
				LogUtil.info("xxw2", "onLayout centerX:" + centerX+"  | centerY:" + centerY);
				LogUtil.info("xxw2", "onLayout centerTmpX:" + centerTmpX+"  | centerTmpY:" + centerTmpY);
			}
		}
	}

	public void addCell(PuzzleCell cell, boolean layout) {
		// A cell may join only this view's active list. A cell already bound to a different
		// TokenList throws instead of being shared.
		if (cell.getTokenList() == null)
			cell.setTokenList(tokenList);
		else if (tokenList != cell.getTokenList())
			throw new RuntimeException("bad token list");
		tokenList.addCell(cell);
		LogUtil.info("xxw2", "FreeCell centerX:" + centerX+"  | centerY:" + centerY);
		LogUtil.info("xxw2", "FreeCell centerTmpX:" + centerTmpX+"  | centerTmpY:" + centerTmpY);
		// This flag decides whether onLayout will recentre the cell on a later layout reset.
		cell.setAutoCenter(layout);
		
		// Centring needs a positive centre, so before the first layout (centerX 0) the cell keeps
		// its own position until onLayout centres it.
		if (layout && centerX > 0f && centerY > 0f) {
			cell.setCenter(centerX, centerY);
			// Either branch leaves centerTmpX/Y equal to centerX/Y. The assignment is skipped only
			// when they already match and are not both zero.
			if ((centerTmpX!=0||centerTmpY!=0)&&(centerX == centerTmpX && centerY == centerTmpY)) {
				//不更新中心点
			}else{
				centerTmpX=centerX;
				centerTmpY=centerY;
			}
		}
		/** 给TextCell设置文字变化监听 **/
		cell.setOnTextChangeListener(new PuzzleCell.OnTextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				invalidate();
			}
		});
		invalidate();
	}
	
	public PuzzleCell getTouchedCell(){
		return tokenList.getSelectedCell();
	}
	
	/**
	 * 
	 * @Title: onTouchEvent(点击事件处理)
	 * @Description:
	 *     1、点中内容且在一秒内松开，则切换选择状态
	 *     2、按照不同的点击模式调用不同的api
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drawEnabled) {
			return false;
		}
		/** event.getAction() & MotionEvent.ACTION_MASK 使多点触摸自动映射，即与PointerId结合使用 **/
		int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:
				// isEmpty means no cell is selected, so touches with no selection fall through
				// with touchMode still 0.
				if(!tokenList.isEmpty()){
					if (selectedCell == null) {
						selectedCell = tokenList.getSelectedCell();
					}else if(selectedCell.index != tokenList.getSelectedCell().index){
						selectedCell = getTokenList().getSelectedCell();
					}
					
					if (selectedCell == null) {
						return false;
					}
					
					// A touch-disabled cell rejects the gesture, so later events of it are not
					// delivered to this view.
					if (selectedCell.touchDisabled) {
						selectedCell = null;
						return false;
					}
					touchDownX = event.getX();
					touchDownY = event.getY();
					
					/** 配置转换信息 **/
					Matrix cellInversion = new Matrix();
					cellInversion.set(selectedCell.getMatrix());
					cellInversion.invert(cellInversion);
					float[] temProcessPoint = new float[2];
					cellInversion.mapPoints(temProcessPoint, new float[] { touchDownX, touchDownY });

					RectF boundRect;

					// The order of the checks is content, then delete, then rotate, then body. The
					// first rect that contains the point wins, and delete and rotate are ignored
					// in select mode.
					if (selectedCell.getContentRect().contains(
							touchDownX, touchDownY)) {
						touchMode = 5;
						selectedCell.prepareTransform();
						touchDownTime = System.currentTimeMillis();
						isTapCandidate = false;
						/** 中心点 **/
						touchDownCenter = selectedCell
								.getCenter();
						/** 获取cell宽和高 **/
						int[] cellSize = selectedCell
								.getSize();
						// getSize returns ints, so halving truncates: a 201 px wide cell gives
						// halfCellWidth 100.
						halfCellWidth = cellSize[0] / 2;
						halfCellHeight = cellSize[1] / 2;
					}
					/** 判断是否点中删除按钮 **/
					else if (!isSelectMode && selectedCell.getDeleteRect().contains(
									touchDownX, touchDownY)) {
						// Mode 2 only dispatches the cell to its type listener and rebases
						// rotation. ACTION_MOVE skips it, and ACTION_UP just resets state.
						touchMode = 2;
						selectedCell.prepareTransform();
						touchDownTime = System.currentTimeMillis();
						isTapCandidate = true;
						startRotation = 0f;
						selectedCell.resetRotation = true;
						tokenList.notifyTypeListener(selectedCell);
					}
					/** 判断是否点击旋转按钮 **/
					else if (!isSelectMode
							&& (boundRect = selectedCell.getRotateRect())
									.contains(touchDownX, touchDownY)) {
						// For rotation, startAngle is the finger's angle around the cell centre
						// and startRotation is the rotate handle's angle. rotationOffset is their
						// difference. Example: centre (500,500), handle centre (600,600) gives
						// 45°; a finger at (610,590) gives about 39.3°, so the offset is about
						// -5.7°.
						touchMode = 3;
						this.currentCenter = selectedCell
								.getCenter();
						initialDistance = getTouchDistance(
								event, this.currentCenter);
						startAngle = getTouchAngle(event,
								this.currentCenter);
						// After a delete-button touch, or on a cell whose rotation was never
						// based, the handle's current angle becomes baseRotation. Otherwise the
						// stored base is kept.
						if (selectedCell.resetRotation) {
							startRotation = getAngle(boundRect.centerX(),
									boundRect.centerY(), this.currentCenter);
							selectedCell.baseRotation = startRotation;
							// Both branches compute the same offset. The only difference is
							// whether baseRotation and resetRotation are rewritten.
							rotationOffset = startAngle - startRotation;
							selectedCell.resetRotation = false;
						} else {
							startRotation = getAngle(boundRect.centerX(),
									boundRect.centerY(), this.currentCenter);
							rotationOffset = startAngle - startRotation;
						}
						selectedCell.prepareTransform();
						isTapCandidate = false;
						// This reports the current isSelectMode unchanged. Only ACTION_UP in
						// content mode actually toggles it.
						if(touchListener!=null){
							touchListener.onSelectModeChange(isSelectMode);
						}
					} 
					else if (selectedCell.getBoundRect().contains(
									touchDownX, touchDownY)
									&& temProcessPoint[0] > 0
									&& temProcessPoint[0] < selectedCell.getWidth()
									&& temProcessPoint[1] > 0
									&& temProcessPoint[1] < selectedCell.getHeight()) {
						// Mode 1 drags the cell body and keeps the down-time centre and half size
						// so ACTION_UP can clamp the drop position.
						touchMode = 1;
						selectedCell.prepareTransform();
						touchDownTime = System.currentTimeMillis();
						isTapCandidate = true;
						touchDownCenter = selectedCell.getCenter();
						/** 获取控件的宽和高 **/
						int[] cellSize = selectedCell.getSize();
						halfCellWidth = cellSize[0] / 2;
						halfCellHeight = cellSize[1] / 2;
						
						if(touchListener!=null){
							touchListener.onSelectModeChange(isSelectMode);
						}
					}
					
					/** 同步执行控件的按下处理 **/
					if (touchMode == 2)		;
					else if (touchMode == 1 || touchMode == 3
							|| touchMode == 5) {
						// Only the modes that start a transform or content touch forward the down
						// event to the cell.
						selectedCell.onTouchDown(new PointF(
								touchDownX, touchDownY),
								actionMasked, isSelectMode);
					} else {
						// Any touch that hit no rect becomes mode 4. ACTION_MOVE ignores it, and
						// ACTION_UP reports the raw point through onTouchPoint.
						touchMode = 4;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Modes 0, 2 and 4, a missing cell and a locked view all ignore movement. Mode 5
				// passes this check but has no case below.
				if(touchMode!=4&&touchMode!= 2&&selectedCell!=null&&!isInteractionLocked){
					// Example: a move 2 px across and 4 px down exceeds the 3 px slop on y, so the
					// gesture stops being a tap.
					if (isTapCandidate) {
						int dx = (int) Math.abs(event.getX() - touchDownX);
						int dy = (int) Math.abs(event.getY() - touchDownY);
						/** 判断是否在允许点击的范围内 **/
						if (dx < touchSlop && dy < touchSlop) {
							isTapCandidate = true;
						} else {
							isTapCandidate = false;
						}
					}
					Matrix matrix = new Matrix();
					/** 判断是否有选中控件且控件可移动 **/
					if (!tokenList.isEmpty() && selectedCell.isMovable()) {
						// Nothing changes unless a cell is selected and reports itself movable.
						switch (touchMode) {
						/** 移动操作 **/
						case 1: {
							// lx and ly are measured from the down point, not from the previous
							// move. They are applied to getCurrentMatrix, so they are not added
							// onto the last move's result.
							float lx = event.getX() - touchDownX;
							float ly = event.getY() - touchDownY;
							LogUtil.debug("xxw3", "lx: "+lx+" | ly: "+ly);
							// An event with zero net offset is consumed without a redraw or
							// callback.
							if(lx==0&&ly==0){
								return true;
							}else{
								currentCenter = selectedCell.getCenter();
								/** 每次重新计算矩阵 **/
								matrix.set(selectedCell.getCurrentMatrix());
								matrix.postTranslate(lx, ly);
								selectedCell.setMatrix(matrix);
								if (touchListener != null) {
									float[] bounds = selectedCell.getBoundPoints();
									touchListener.onCellTransform(
											touchMode,
											selectedCell.getMatrix(), lx, ly, 0, 0, 0,
											bounds, currentCenter.x,
											currentCenter.y, 0, 0, 0, isSelectMode);
								}
								invalidate();
							}
							break;
						}
						/** 旋转缩放操作 **/
						case 3: {
							// rotateDegree is the finger's angular change since touch-down. The
							// cell is turned by that amount around its centre.
							float rotationDegree = getTouchAngle(event,
									currentCenter);
							rotateDegree = rotationDegree - startAngle;
							touchDistance = getTouchDistance(
									event, currentCenter);
							// Scale is the finger's distance from the centre over its distance at
							// touch-down. Example: 141 px at down and 212 px now gives 1.5.
							scaleRatio = touchDistance
									/ initialDistance;
							// Shrinking stops once the finger is within 40 px of the centre, so
							// the cell cannot collapse to a point. Growing is never blocked.
							if (scaleRatio < 1 && touchDistance < 40) {
								return true;
							}
							// Scaling comes before rotation, and both pivot on the centre captured
							// at touch-down, so the centre stays fixed.
							matrix.set(selectedCell.getCurrentMatrix());
							matrix.postScale(scaleRatio, scaleRatio,
									currentCenter.x, currentCenter.y);
							matrix.postRotate(rotateDegree,
									currentCenter.x, currentCenter.y);
							selectedCell.setMatrix(matrix);
							// This local value shadows the field and is the handle angle relative
							// to baseRotation, with the finger's offset inside the handle removed.
							// It reaches the listener as currentAngle.
							float rotationOffset = rotationDegree
									- selectedCell.baseRotation
									- this.rotationOffset;
							if (touchListener != null) {
								float[] bounds = selectedCell.getBoundPoints();
								touchListener.onCellTransform(
										touchMode,
										selectedCell.getMatrix(), 0, 0, scaleRatio,
										scaleRatio, rotateDegree, bounds,
										currentCenter.x, currentCenter.y, rotationOffset,
										0, startAngle, isSelectMode);
							}
							invalidate();
							break;
						}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Delete touches, missing selection or a lock end the gesture with no callbacks.
				// The lock is released here.
				if(touchMode==2||tokenList.isEmpty()||selectedCell==null||isInteractionLocked){
					touchMode=0;
					selectedCell=null;
					isInteractionLocked = false;
				}else if(touchMode!= 4){
					// clickX and clickY are the total finger travel for the gesture. They decide
					// the tap test and which edges are checked.
					float clickX = event.getX() - touchDownX;
					float clickY = event.getY() - touchDownY;
					boolean onClick = false;
					// Under 5 px of travel counts as a tap for onCellTapped, but only in move
					// mode.
					if (Math.abs((int) clickX) < 5 && Math.abs((int) clickY) < 5) {
						if (touchListener != null&&touchMode == 1) {
							onClick = true;
							touchListener.onCellTapped();
						}
					}
					switch (touchMode) {
						case 1:{
							float offsetDX = 0;
							float offsetDY = 0;
							currentCenter = selectedCell.getCenter();
							/** 边界纠正标记 **/
							boolean zhengFlag = false;
							boolean isChuiZhi = false;
							boolean isShuiPin = false;
							// An edge is checked only in the direction of travel. A cell dragged
							// right is tested against the right limit, not the left one.
							if (clickX != 0) {
								// The right limit lets the cell hang half its width minus 20 px
								// past the screen edge. Example: canvasWidth 1080 and
								// halfCellWidth 200 give a limit of 1260. With touchDownCenter.x
								// at 1000, offsetDX is 260, so the cell lands with its centre at
								// 1260.
								if (clickX > 0
										&& currentCenter.x > canvasWidth
												+ halfCellWidth - 20) {
									/** 控制水平移动超出屏幕边界 **/
									offsetDX = canvasWidth + halfCellWidth
											- 20 - touchDownCenter.x;
									isShuiPin = true;
								} else if (clickX < 0
										&& currentCenter.x < -halfCellWidth + 20) {
									/** 控制水平移动超出屏幕边界 **/
									offsetDX = -halfCellWidth
											+ 20 - touchDownCenter.x;
									isShuiPin = true;
								}
							}
							if (clickY != 0) {
								if (clickY > 0
										&& currentCenter.y > ((float) getBottom() + halfCellHeight - 20)) {
									offsetDY = ((float) getBottom()
											+ halfCellHeight - 20) - touchDownCenter.y;
									isChuiZhi = true;
								} else if (clickY < 0
										&& currentCenter.y < ((float) getTop() - halfCellHeight + 20)) {
									offsetDY = ((float) getTop()
											- halfCellHeight + 20) - touchDownCenter.y;
									isChuiZhi = true;
								}
							}
							// Vertical limits use the view's getTop/getBottom in parent
							// coordinates, while horizontal limits use the screen width.
							if (isChuiZhi || isShuiPin) {
								zhengFlag = true;
							}
							if (zhengFlag) {
								Matrix matrix = new Matrix();
								matrix.set(selectedCell.getCurrentMatrix());
								// The clamped axis uses the corrected offset from the down-time
								// centre. The other axis keeps the raw finger travel.
								if (isChuiZhi && isShuiPin) {
									matrix.postTranslate(offsetDX, offsetDY);
								} else if (isChuiZhi) {
									matrix.postTranslate(clickX, offsetDY);
								} else {
									matrix.postTranslate(offsetDX, clickY);
								}
								selectedCell.setMatrix(matrix);
								if (touchListener != null) {
									float[] bounds = selectedCell.getBoundPoints();
									touchListener.onCellTransform(touchMode,
											selectedCell.getMatrix(), clickX, clickY, 0, 0,
											0, bounds, currentCenter.x,
											currentCenter.y, 0, 0, 0, isSelectMode);
								}
								currentCenter = selectedCell.getCenter();
							}
							break;
						}
						case 3:{
							// This is the same handle-relative angle computed during ACTION_MOVE,
							// recomputed at the release point.
							float rotationValue = getTouchAngle(event, currentCenter);
							float delatValue = rotationValue
									- selectedCell.baseRotation
									- rotationOffset;
							/** 角度偏差在8度以内时再校正一次 **/
							if (Math.abs(delatValue) > 0 && Math.abs(delatValue) <= 8) {
								// A deviation within 8° snaps the final rotation back by that
								// amount, keeping the scale. Example: baseRotation 45,
								// rotationOffset -5.7 and a release angle of 46 give a deviation
								// of 6.7. rotateDegree = 46 - 6.7 - 39.3 = 0, so the cell keeps
								// the angle it had at touch-down.
								touchDistance = getTouchDistance(event, currentCenter);
								scaleRatio = touchDistance / initialDistance;
								rotateDegree = rotationValue + (-delatValue) - startAngle;
								Matrix matrix = new Matrix();
								matrix.set(selectedCell.getCurrentMatrix());
								matrix.postScale(scaleRatio, scaleRatio,
										currentCenter.x, currentCenter.y);
								matrix.postRotate(rotateDegree,
										currentCenter.x, currentCenter.y);
								selectedCell.setMatrix(matrix);
								if (touchListener != null) {
									float[] bounds = selectedCell.getBoundPoints();
									touchListener.onCellTransform(touchMode,
											selectedCell.getMatrix(), 0, 0, scaleRatio,
											scaleRatio, rotateDegree, bounds,
											currentCenter.x, currentCenter.y, 0,
											0, startAngle, isSelectMode);
								}
							}
							break;
						}	
						
					}
					// onCellChanged and onActionEnd fire only for move and rotate-scale gestures,
					// after any correction has been applied.
					if (touchListener != null) {
						if (touchMode == 1 || touchMode == 3) {
							touchListener.onCellChanged(touchMode,
									selectedCell.getMatrix(), clickX, clickY, scaleRatio,
									currentCenter.x, currentCenter.y, onClick, isSelectMode);
						}
					}
					if (touchListener != null&&(touchMode == 1 || touchMode == 3)) {
						touchListener.onActionEnd();
					}
					LogUtil.debug(null, "action up.... ");
					/** 如果单机不移动，只松开，则点中动作 **/
					if (isTapCandidate&& System.currentTimeMillis()-touchDownTime < 1000 && !tokenList.isEmpty()) {
						// Only move mode can still be a tap candidate here, since delete mode left
						// through the first branch. A still press released within 1000 ms clicks
						// the cell.
						selectedCell.performClick();
					}
					/** 如果点中内容并在一秒内松开，则切换选中模式 **/
					if (touchMode == 5 && System.currentTimeMillis()-touchDownTime < 1000) {
						// A content touch released within one second toggles select mode and
						// reports it through onEditModeChange.
						if (isSelectMode) {
							isSelectMode = false;
						} else {
							isSelectMode = true;
						}
						if (touchListener != null) {
							touchListener.onEditModeChange(isSelectMode);
						}
						invalidate();
					}
				}else{
					// A touch that missed the selected cell is handed to the listener as a plain
					// point.
					if (touchListener != null) {
						touchListener.onTouchPoint(event.getX(),
								event.getY());
					}
				}
				// Every ACTION_UP ends the gesture, so the next ACTION_DOWN re-reads the
				// selection.
				touchMode = 0;
				selectedCell=null;
				break;
		}
		return true;
	}

	/**
	 * This is the Euclidean distance from the event's first pointer to the given centre.
	 */
	private float getTouchDistance(MotionEvent ev, PointF mCurrentCenter) {
		float x = ev.getX() - mCurrentCenter.x;
		float y = ev.getY() - mCurrentCenter.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * atan2 returns degrees in (-180, 180]. Screen y grows downward, so positive angles turn
	 * clockwise. Example: a finger directly below the centre gives 90.
	 */
	private float getTouchAngle(MotionEvent ev, PointF mCurrentCenter) {
		double x = ev.getX() - mCurrentCenter.x;
		double y = ev.getY() - mCurrentCenter.y;
		return (float) Math.toDegrees((Math.atan2(y, x)));
	}

	/**
	 * This is the same angle formula as getTouchAngle, applied to a fixed point such as the rotate
	 * handle's centre.
	 */
	private float getAngle(float tx, float ty, PointF mCurrentCenter) {
		double x = tx - mCurrentCenter.x;
		double y = ty - mCurrentCenter.y;
		return (float) Math.toDegrees((Math.atan2(y, x)));
	}

	public PuzzleCell addText(String text, int[] layout, int color) {

		if (TextUtils.isEmpty(text))
			throw new IllegalArgumentException("text can not be null");
		// An empty or null string throws before any cell is created.
		PuzzleCell cell = new PuzzleCell(tokenList, text, layout, color);
		// The cell is selected before being added, so selection listeners fire first and addCell
		// then auto-centres it.
		tokenList.setSelectedCell(cell);
		addCell(cell, true);
		return cell;
	}
	
	public TokenList getTokenList() {
		return tokenList;
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * The expected array order is x, y, width, height. A null array leaves the previous border
	 * unchanged.
	 */
	public void setBorder(int[] border) {
		if (border != null) {
			borderX = border[0];
			borderY = border[1];
			borderWidth = border[2];
			borderHeight = border[3];
			LogUtil.debug("xxw1", "x="+borderX +"---y="+borderY+"---w="+borderWidth+"---h="+borderHeight);
		}
	}
	
	

	/**
	 * Setting this true makes the next changed layout recentre auto-centred cells once.
	 */
	public void setResetLayout(boolean resetLayout) {
		this.needLayoutReset = resetLayout;
	}
	
	public void setCenter(int cX,int cY){
		centerX = cX;
		centerY = cY;
	}
	
	public void getPointCenter(){
		tokenList.getSelectedCell().getCenter();
	}
	
	/**
	 * This translates the selected cell so its centre lands on the given point. It does nothing
	 * when no cell is selected.
	 */
	public void moveCellTo(float centerX,float centerY){
		Matrix matrix = new Matrix();
		PuzzleCell cell = tokenList.getSelectedCell();
		if (cell != null){
			cell.prepareTransform();
			currentCenter = cell.getCenter();
			// If the current centre has a zero x or y, the translation starts from an identity
			// matrix instead of the cell's current one.
			if(currentCenter.x!=0&&currentCenter.y!=0){
				matrix.set(cell.getCurrentMatrix());
			}
			// moveCellStep reads currentCenter, which must already hold the cell's centre when it
			// is called.
			moveCellStep(cell, matrix, centerX, centerY, 1);
		}
	}
	
	/**
	 * Each step adds the remaining gap to the same matrix and re-reads the centre. It repeats
	 * until the centre's y matches, for at most four steps in total.
	 */
	public void moveCellStep(PuzzleCell cell,Matrix matrix ,float centerX,float centerY,int setp){
		matrix.postTranslate(centerX-currentCenter.x, centerY-currentCenter.y);
		cell.setMatrix(matrix);
		currentCenter = cell.getCenter();
		LogUtil.debug("xxw3","mid"+setp+" ："+currentCenter.x +" | "+currentCenter.y +"| centerX:"+centerX +"| centerY");
		// The y-match test uses exact float equality. The step limit stops the recursion once setp
		// reaches 4, even if y never matches.
		if((setp+1)<5 && currentCenter.y!=centerY){
			moveCellStep(cell, matrix, centerX, centerY, setp+1);
		}
	}
	
	/**
	 * This requires a selected cell. Scale is applied before rotation, both around the cell's
	 * current centre.
	 */
	public void scaleAndRotateCell(float scaleX,float scaleY,float rotateDegree){
		PuzzleCell cell = tokenList.getSelectedCell();
		cell.prepareTransform();
		currentCenter = cell.getCenter();
		Matrix matrix = new Matrix();
		matrix.set(cell.getCurrentMatrix());
		matrix.postScale(scaleX, scaleY, currentCenter.x , currentCenter.y );
		matrix.postRotate(rotateDegree, currentCenter.x , currentCenter.y);
		cell.setMatrix(matrix);
		invalidate();
	}
	
	/**
	 * Returns how far the rotate handle has turned from baseRotation, in degrees, and updates
	 * currentCenter as a side effect.
	 */
	public float getRotationDelta(PuzzleCell p){
		currentCenter = p.getCenter();
		RectF boundRect = p.getRotateRect();
		return getAngle(boundRect.centerX(),boundRect.centerY(), currentCenter) - p.baseRotation;
	}
	
	/**
	 * Makes the handle's current angle the new baseRotation and clears resetRotation, so the next
	 * rotate gesture does not rebase it.
	 */
	public float updateRotationStart(PuzzleCell p){
		currentCenter = p.getCenter();
		RectF boundRect = p.getRotateRect();
		float rotation = getAngle(boundRect.centerX(),boundRect.centerY(), currentCenter);
		p.baseRotation = rotation;
		p.resetRotation = false;
		return rotation;
	}

	/**
	 * Only the selected cell gets drawShow=true, and only when flag is true. All others are
	 * hidden. Redraw happens only when a token list exists.
	 */
	public void setIsDrawShow(boolean flag) {
		this.drawEnabled = flag;
		if (tokenList != null) {
			for (PuzzleCell cell : getTokenList()) {
				cell.drawShow = false;
			}
			if (flag) {
				PuzzleCell cell = tokenList.getSelectedCell();
				if (cell != null)
					cell.drawShow = flag;
			}
			invalidate();
		}
	}

	/**
	 * Sets drawShow to flag on every cell in the active list, unlike setIsDrawShow.
	 */
	public void setIsDrawShowAll(boolean flag) {
		this.drawEnabled = flag;
		if (tokenList != null) {
			for (PuzzleCell cell : getTokenList()) {
				cell.drawShow = flag;
			}
			invalidate();
		}
	}
	
	/**
	 * This leaves select mode and drops any interaction lock. It does nothing outside select mode.
	 */
	public void exitSelectMode() {
		if (isSelectMode) {
			isSelectMode = false;
			isInteractionLocked = false;
			invalidate();
		}
	}

	/**
	 * This leaves select mode but blocks movement until the next ACTION_UP releases the lock. It
	 * does nothing outside select mode.
	 */
	public void lockSelectMode() {
		if (isSelectMode) {
			isSelectMode = false;
			isInteractionLocked = true;
			invalidate();
		}
	}

	/**
	 * This is called through notifyTypeListener for cells of type 0 when their delete button is
	 * pressed.
	 */
	public interface ImageCellListener {
		/**
		 * 目前只支持最直接的点击事件
		 * 
		 * @param cell
		 */
		void onCellEvent(PuzzleCell cell);

	}

	public interface TextCellListener {
		/**
		 * 目前只支持最直接的点击事件
		 * 
		 * @param cell
		 */
		void onCellEvent(PuzzleCell cell);

	}

	public interface StickerCellListener {
		/**
		 * 目前只支持最直接的点击事件
		 * 
		 * @param cell
		 */
		void onCellEvent(PuzzleCell cell);

	}

	/**
	 * Callbacks run on the touch thread inside onTouchEvent. In every call shown, elapsedTime is
	 * passed as 0.
	 */
	public interface TouchListener {
		void onTouchPoint(float touchX, float touchY);

		/**
		 * 
		 * @Title: onCellTransform
		 * @Description:
		 * @param touchMode
		 *            触摸模式（1，移动；3，旋转缩放）
		 * @param matrix
		 *            选中条目的转换信息
		 * @param cellOffsetX
		 *            移动水平偏移量,如果是旋转则为0
		 * @param cellOffsetY
		 *            移动的垂直偏移量，如果是旋转则为0
		 * @param scaleX
		 *            缩放值，如果时平移则为0
		 * @param scaleY
		 *            缩放值，如果时平移则为0
		 * @param rotate
		 *            旋转角度，如果是平移则为0
		 * @param bounds
		 *            显示区域的4个点的值
		 * @param currentCenterX
		 *            中心点坐标X
		 * @param currentCenterY
		 *            中心点坐标Y
		 * @param currentAngle
		 *            当前角度偏差
		 * @param elapsedTime
		 *            执行消耗时间
		 * @param startAngle
		 *            初始值角度
		 * @param isEditMode
		 *            控件是编辑状态
		 */
		void onCellTransform(int touchMode, Matrix matrix, float cellOffsetX,
				float cellOffsetY,
				float scaleX, float scaleY, float rotate, float[] bounds,
				float currentCenterX, float currentCenterY, float currentAngle,
				double elapsedTime, float startAngle, boolean isEditMode);

		/**
		 * Called at ACTION_UP for move and rotate-scale gestures after any edge or angle
		 * correction. onClick is true only for a small-travel move tap.
		 */
		void onCellChanged(int touchMode, Matrix matrix, float cellOffsetX,
				float cellOffsetY, float scale, float currentCenterX, float currentCenterY,
				boolean onClick, boolean isEditMode);

		/**
		 * 切换选择状态的时候回调
		 * 
		 * @param isSelectMode
		 */
		void onSelectModeChange(boolean isSelectMode);

		/**
		 * Called after a quick content tap toggles select mode, with the new value.
		 */
		void onEditModeChange(boolean isSelectMode);

		/**
		 * Follows onCellChanged for the same gestures as the last callback of a move or
		 * rotate-scale release.
		 */
		void onActionEnd();

		/**
		 * Called before onCellChanged when a move gesture stays within 5 px.
		 */
		void onCellTapped();
	}

	/**
	 * This is an ordered list of cells plus a single selected cell, with listeners for selection
	 * and membership changes. Iteration follows insertion order.
	 */
	public static final class TokenList implements Iterable<PuzzleCell> {
		private LinkedList<PuzzleCell> cells = new LinkedList<PuzzleCell>();
		private PuzzleCell selectedCell;
		private FreePuzzleView owner;
		private Activity activity;
		private ArrayList<CellChangeListener> changeListeners = new ArrayList<TokenList.CellChangeListener>();
		private ArrayList<CellSelectListener> selectListeners = new ArrayList<TokenList.CellSelectListener>();

		public TokenList(FreePuzzleView layout) {
			owner = layout;
			// The view's context must be an Activity, otherwise this cast throws
			// ClassCastException.
			activity = (Activity) layout.getContext();
			Collections.synchronizedCollection(cells);
		}

		public FreePuzzleView getOwner() {
			return owner;
		}

		public Activity getActivity() {
			return activity;
		}

		public void addChangeListener(CellChangeListener listener) {
			changeListeners.add(listener);
		}

		/** 选中匹配的控件，未找到时取消选中 **/
		public void removeCellAt(int cellType, int cellIndex) {
			// This selects the first cell whose type and index both match. If none match, the
			// selection is cleared and listeners are told only if something was selected.
			PuzzleCell cell = null;
			for (PuzzleCell each : cells) {
				if (each.type == cellType && cellIndex==each.index) {
					cell = each;
					break;
				}
			}
			setSelectedCell(cell);
		}

		/**
		 * Returns the first cell in list order of the given type whose rangeStart..rangeEnd covers
		 * polygonIndex, or null.
		 */
		public PuzzleCell findCellAt(int cellType, int polygonIndex) {
			PuzzleCell cell = null;
			for (PuzzleCell each : cells) {
				if (each.type == cellType
						&& polygonIndex >= each.rangeStart
						&& polygonIndex <= each.rangeEnd) {
					cell = each;
					break;
				}
			}
			return cell;
		}

		public PuzzleCell findTouchedCell(int cellType,
				int cellIndexExcliude, int polygonIndex, float x, float y) {
			PuzzleCell cell = null;
			PuzzleCell falseCell = null;
			Matrix boundMrix = new Matrix();
			/** 判定边界 **/
			float halfEdge = VideoEditorApplication.screenWidth * 9f / 6 / 3f;
			// halfEdge is half the screen width (9/6/3 = 0.5), for example 540 px on a 1080 px
			// screen. Only cells of the given type, not the excluded index and covering
			// polygonIndex are considered.
			for (PuzzleCell each : cells) {
				if (each.type == cellType
						&& cellIndexExcliude != each.index
						&& polygonIndex >= each.rangeStart
						&& polygonIndex <= each.rangeEnd) {
					RectF bounds = each.getBoundRect();
					if (bounds.contains(x, y)) {
						//当条目完全包含点在的时候进行
						boundMrix.reset();
						// The point is mapped into the cell's unrotated space so only touches
						// inside its true shape count. Among those hits the highest index wins.
						boundMrix.set(each.getMatrix());						
						boundMrix.invert(boundMrix);
						float[] temProcessPoint = new float[2];
						boundMrix.mapPoints(temProcessPoint, new float[] {
								x, y });
						/** 判定是否点中有效区域 **/
						if (temProcessPoint[0] > 0
								&& temProcessPoint[0] < each.getWidth()
								&& temProcessPoint[1] > 0
								&& temProcessPoint[1] < each.getHeight()) {
							/** 点中有效区域时取index最大的控件 **/
							if (cell == null)
								cell = each;
							else if (each.index > cell.index) {
								cell = each;
							}
						}
					}
					// While no exact hit exists, each candidate's bound rect is widened and
					// clamped to a 20 px margin, and a hit there becomes the fallback, again
					// preferring the highest index.
					if (cell == null) {
						/** 判定未点中方框范围内，进行添加边界 **/
						/** 判定是否点中 **/
						bounds.left = bounds.left - halfEdge;
						if (bounds.left < 20) {
							bounds.left = 20;
						}
						// The right edge is rebuilt from the widened left plus halfEdge. Example:
						// left 300 and halfEdge 540 give left 20 after clamping and right 560.
						bounds.right = bounds.left + halfEdge;
						if (bounds.right > VideoEditorApplication.screenWidth) {
							bounds.right = VideoEditorApplication.screenWidth - 20;
						}
						bounds.top = bounds.top - halfEdge;
						if (bounds.top < 20) {
							bounds.top = 20;
						}
						bounds.bottom = bounds.bottom + halfEdge;
						// The bottom is clamped against screen width, the same bound used for the
						// right edge.
						if (bounds.bottom > VideoEditorApplication.screenWidth) {
							bounds.bottom = VideoEditorApplication.screenWidth - 20;
						}
						if (bounds.contains(x, y)) {
							if (falseCell == null)
								falseCell = each;
							else if (each.index > falseCell.index) {
								falseCell = each;
							}
						}
					}
				}
			}
			// An exact hit always beats a fallback hit from the widened rects. The result is null
			// when neither exists.
			return cell != null ? cell : falseCell;
		}
		public void addSelectListener(CellSelectListener listener) {
			selectListeners.add(listener);
		}

		/**
		 * Null cells throw. Otherwise the cell is appended and each change listener is told.
		 */
		public void addCell(PuzzleCell cell) {
			if (cell == null)
				throw new NullPointerException("cell cannot be null");
			cells.addLast(cell);
			for (CellChangeListener listener : changeListeners)
				listener.onCellAdded(cell);
		}

		/**
		 * Removing the selected cell first clears the selection and notifies with null. Change
		 * listeners run before the actual removal, so they still see the cell in the list.
		 */
		public boolean removeCell(PuzzleCell cell) {
			if (cell == null)
				throw new NullPointerException("cannot remove null cell");
			if (cell.equals(selectedCell)) {
				selectedCell = null;
				for (CellSelectListener listener : selectListeners) {
					listener.onCellSelected(selectedCell);
				}
			}
			for (CellChangeListener listener : changeListeners) {
				listener.onCellRemoved(cell);
			}
			// Returns false if the cell was not in the list, though listeners have already been
			// notified by then.
			return cells.remove(cell);
		}

		/**
		 * Types 0, 1 and 2 go to the image, text and sticker listeners. Any other type, or a
		 * missing listener, is ignored.
		 */
		public void notifyTypeListener(PuzzleCell mSelectedCell) {
			switch (mSelectedCell.type) {
			case 0:
				if (FreePuzzleView.imageCellListener != null)
					FreePuzzleView.imageCellListener.onCellEvent(mSelectedCell);
				break;
			case 1:
				if (FreePuzzleView.textCellListener != null)
					FreePuzzleView.textCellListener.onCellEvent(mSelectedCell);
				break;
			case 2:
				if (FreePuzzleView.stickerCellListener != null)
					FreePuzzleView.stickerCellListener.onCellEvent(mSelectedCell);
				break;
			}
		}

		/**
		 * Reports whether no cell is selected, not whether the list holds no cells.
		 */
		public boolean isEmpty() {
			return selectedCell == null;
		}

		public final PuzzleCell getSelectedCell() {
			return selectedCell;
		}

		/**
		 * Only a null-to-null change is skipped. Selecting the already-selected cell still
		 * notifies every listener.
		 */
		public final void setSelectedCell(PuzzleCell cell) {
			if (!(cell == null && selectedCell == null)) {
				selectedCell = cell;
				for (CellSelectListener listener : selectListeners) {
					listener.onCellSelected(selectedCell);
				}
			}
		}

		/**
		 * This is the live iterator of the backing list, so adding or removing cells during
		 * iteration can throw ConcurrentModificationException.
		 */
		@Override
		public Iterator<PuzzleCell> iterator() {
			return cells.iterator();
		}
		
		/**
		 * This compares by identity, unlike removeCell, which uses equals.
		 */
		public boolean isSelected(PuzzleCell cell) {
			return cell == selectedCell;
		}

		/**
		 * This fires after a cell is appended and just before one is removed from the list.
		 */
		public interface CellChangeListener {
			void onCellAdded(PuzzleCell cell);

			void onCellRemoved(PuzzleCell cell);
		}

		/**
		 * This receives the new selection, which may be null after a clear or a removal.
		 */
		public interface CellSelectListener {
			void onCellSelected(PuzzleCell cell);
		}
	}

	

}
