package com.obsavel.videoeditor.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * One item (a text, a sticker or a drawing) placed on a FreePuzzleView. The cell is a width by
 * height rectangle that its matrix maps onto the view; the view moves, scales and rotates it by
 * changing the matrix, and draws the selected cell's frame with a delete button at its first
 * corner and a rotate button at its third. The content itself is drawn by the player. A cell is
 * shown from rangeStart to rangeEnd (milliseconds of the video).
 */
public class PuzzleCell {
	/** Cell kinds: 0 text, 1 sticker, 2 drawing (the screen's listener that FreePuzzleView calls). */
	public int type;
	/**
	 * The number the screens select and exclude the cell by (TokenList.removeCellAt,
	 * findTouchedCell): the entity's id once setId is called, creation order before. A later entity
	 * lies above an earlier one.
	 */
	public int index;
	/** Id of the text or sticker entity the cell stands for. */
	public int id;
	public int rangeStart;
	public int rangeEnd;
	/** Angle of the rotate button when a rotate gesture starts; see FreePuzzleView. */
	public float baseRotation;
	/** Whether the next rotate gesture captures baseRotation again. */
	public boolean resetRotation = true;
	/** Rotation of the cell in degrees, as stored in the entity. */
	public float rotation;
	/** False once a stored rotation is given, so the cell keeps that rotation. */
	public boolean needInitRotation = true;
	public boolean drawShow = true;
	public boolean touchDisabled;
	/** The text split into its lines, and their count. */
	public String[] texts;
	public int lineCount;
	public float width;
	public float height;

	private static int cellCount;
	private static final int BUTTON_SIZE = 48;

	private FreePuzzleView.TokenList tokenList;
	private final Matrix matrix = new Matrix();
	private final Matrix currentMatrix = new Matrix();
	private boolean autoCenter;
	private boolean editable = true;
	private boolean reportMatrix = true;
	private boolean reporting;
	private String text;
	private float textSize;
	private int color;
	private Typeface typeface;
	private String fontType;
	private int bitmapWidth;
	private int bitmapHeight;
	private final PointF contentPosition = new PointF();
	private MatrixChangeListener matrixChangeListener;
	private OnTextChangeListener textChangeListener;

	public interface MatrixChangeListener {
		/** pts are the four corners of the cell on the view (x0, y0, ... x3, y3). */
		public void onMatrixChanged(float[] pts, Matrix matrix);
	}

	public interface OnTextChangeListener {
		public void onTextChanged(String text);
	}

	/**
	 * @param layout x, y, width and height of the cell on the view
	 * @param type   0 text, 1 sticker, 2 drawing
	 */
	public PuzzleCell(FreePuzzleView.TokenList tokenList, String text, int[] layout, int type) {
		this.tokenList = tokenList;
		this.text = text;
		this.type = type;
		this.index = ++cellCount;
		texts = text.split("\n");
		lineCount = texts.length;
		if (layout != null && layout.length >= 4) {
			width = Math.max(1, layout[2]);
			height = Math.max(1, layout[3]);
			matrix.setTranslate(layout[0], layout[1]);
		} else {
			width = 1;
			height = 1;
		}
		currentMatrix.set(matrix);
	}

	public FreePuzzleView.TokenList getTokenList() {
		return tokenList;
	}

	public void setTokenList(FreePuzzleView.TokenList tokenList) {
		this.tokenList = tokenList;
	}

	public void setId(int id) {
		this.id = id;
		index = id;
	}

	public void setTimeRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
	}

	public boolean isAutoCenter() {
		return autoCenter;
	}

	public void setAutoCenter(boolean autoCenter) {
		this.autoCenter = autoCenter;
	}

	/**
	 * Whether the listener is told of matrix changes. A rebuilt text cell is told of its placement
	 * when its listener is set, on which the listener places it and turns this off
	 * (ConfigTextActivity.setTitle).
	 */
	public void setInteractive(boolean interactive) {
		reportMatrix = interactive;
	}

	/** A cell that is not editable stays where it is. */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isMovable() {
		return editable;
	}

	/** Whether the cell shows its frame. */
	public void setSelected(boolean selected) {
		drawShow = selected;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		notifyTextChanged();
	}

	public void setColor(int color) {
		this.color = color;
		notifyTextChanged();
	}

	public void setFont(Typeface typeface, String fontType) {
		this.typeface = typeface;
		this.fontType = fontType;
		notifyTextChanged();
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		textChangeListener = listener;
	}

	private void notifyTextChanged() {
		if (textChangeListener != null) {
			textChangeListener.onTextChanged(text);
		}
	}

	/** Sets the listener and tells it of the present placement, as of any later change. */
	public void setMatrixChangeListener(MatrixChangeListener listener) {
		matrixChangeListener = listener;
		setMatrix(matrix);
	}

	/** Size of the content picture drawn by the player for this cell. */
	public void setBitmapSize(int width, int height) {
		bitmapWidth = width;
		bitmapHeight = height;
	}

	/** Position of the content picture on the view; the frame is not moved. */
	public void moveTo(float x, float y) {
		contentPosition.set(x, y);
	}

	public Matrix getMatrix() {
		return matrix;
	}

	/** Replaces the placement and tells the listener the new corners, but not of its own moves. */
	public void setMatrix(Matrix newMatrix) {
		matrix.set(newMatrix);
		if (matrixChangeListener != null && reportMatrix && !reporting) {
			reporting = true;
			matrixChangeListener.onMatrixChanged(getBoundPoints(), matrix);
			reporting = false;
		}
	}

	/** Keeps the placement at the start of a gesture; getCurrentMatrix returns it. */
	public void prepareTransform() {
		currentMatrix.set(matrix);
	}

	public Matrix getCurrentMatrix() {
		return currentMatrix;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** The four corners on the view: top left, top right, bottom right, bottom left. */
	public float[] getBoundPoints() {
		float[] pts = new float[] { 0, 0, width, 0, width, height, 0, height };
		matrix.mapPoints(pts);
		return pts;
	}

	public PointF getCenter() {
		float[] c = new float[] { width / 2, height / 2 };
		matrix.mapPoints(c);
		return new PointF(c[0], c[1]);
	}

	public void setCenter(int x, int y) {
		PointF c = getCenter();
		Matrix m = new Matrix(matrix);
		m.postTranslate(x - c.x, y - c.y);
		setMatrix(m);
	}

	/** The smallest rectangle around the cell on the view. */
	public RectF getBoundRect() {
		RectF rect = new RectF(0, 0, width, height);
		matrix.mapRect(rect);
		return rect;
	}

	/** Width and height of the cell on the view as placed by a matrix (scale only). */
	public PointF computeCellSize(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		float scale = (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X]
				+ v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
		return new PointF(width * scale, height * scale);
	}

	public PointF getCellSize() {
		return computeCellSize(matrix);
	}

	public int[] getSize() {
		PointF size = getCellSize();
		return new int[] { (int) size.x, (int) size.y };
	}

	private RectF buttonRect(int corner) {
		float[] pts = getBoundPoints();
		float x = pts[corner * 2];
		float y = pts[corner * 2 + 1];
		float half = BUTTON_SIZE / 2f;
		Bitmap icon = null;
		if (tokenList != null && tokenList.getOwner() != null) {
			icon = corner == 0 ? tokenList.getOwner().getDeleteBitmap() : tokenList.getOwner().getRotateBitmap();
		}
		if (icon != null && !icon.isRecycled()) {
			half = Math.max(icon.getWidth(), icon.getHeight()) / 2f;
		}
		return new RectF(x - half, y - half, x + half, y + half);
	}

	public RectF getDeleteRect() {
		return buttonRect(0);
	}

	public RectF getRotateRect() {
		return buttonRect(2);
	}

	/** The cells have no separate content area; an empty rectangle. */
	public RectF getContentRect() {
		return new RectF();
	}

	/** Called on a touch that starts a move or rotation of the cell. */
	public void onTouchDown(PointF point, int action, boolean selectMode) {
		prepareTransform();
	}

	/** A tap on the cell: it is redrawn. */
	public void performClick() {
		if (tokenList != null && tokenList.getOwner() != null) {
			tokenList.getOwner().postInvalidate();
		}
	}

	/** Draws the frame and, with controls, the delete and rotate buttons. */
	public void draw(Canvas canvas, Paint paint, boolean controls) {
		if (!drawShow) {
			return;
		}
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
		}
		float[] p = getBoundPoints();
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], paint);
		}
		if (controls && tokenList != null && tokenList.getOwner() != null) {
			drawButton(canvas, tokenList.getOwner().getDeleteBitmap(), getDeleteRect());
			drawButton(canvas, tokenList.getOwner().getRotateBitmap(), getRotateRect());
		}
	}

	private void drawButton(Canvas canvas, Bitmap icon, RectF rect) {
		if (icon != null && !icon.isRecycled()) {
			canvas.drawBitmap(icon, rect.centerX() - icon.getWidth() / 2f,
					rect.centerY() - icon.getHeight() / 2f, null);
		}
	}
}
