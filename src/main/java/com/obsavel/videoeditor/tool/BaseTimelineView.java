/*
 * Base for custom timeline views that map milliseconds to horizontal timeline units at 50 units
 * per frame of msecPerFrame milliseconds. Construction decodes the trim and axis bitmaps, derives
 * handle sizes from the left trim bitmap, and reads frame timing and screen-based widths from
 * resources. onMeasure then fixes the drawing geometry. Subclasses set a MediaDatabase with a
 * duration, which sets timelineLength, and move timelineOffset through the conversion methods.
 * They draw with setPaint and drawHandle and decide through getTouchedSide which trim handle a
 * touch hits. Several fields are static, so each new instance overwrites them for every other
 * instance.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.videomaker.videomusic.R;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * The abstract base class for timeline view.
 */
public abstract class BaseTimelineView extends View {
    /**
     * Stored as given by setMediaDatabaseWithDuration, even when null, while setMediaDatabase
     * skips a null argument.
     */
    protected MediaDatabase mediaDatabase;
    protected DisplayMetrics metrics;
    protected Paint paint;

    protected int viewWidth;    // view width
    /**
     * Set in onMeasure to 5dp above the measured height, in pixels.
     */
    protected int bottomLimit;  // timeline bottom
    protected int centerX;      // center x of view
    protected int midY;         // middle y of view

    /**
     * Each constructor resets this to null; it holds the trim handle side a subclass records for
     * the current touch.
     */
    protected HandleSide touchedSide;
    /**
     * Public, and also written through setIsDragSelect, which redraws; a direct write to the field
     * does not trigger a redraw.
     */
    public boolean isDragSelect = false;
    protected boolean selected; // whether selected
    protected int axisColor = Color.BLACK; // timeline axis color

    // timeline offset in this view
    protected float timelineOffset;

    // left & right boundary of timeline
    protected float leftBound;
    /**
     * Together with leftBound, these hold the timeline's boundaries in the same units as
     * timelineOffset, 50 per frame.
     */
    protected float rightBound;

    // timeline length
    protected float timelineLength;

    /**
     * Overwritten in init from the frame_margin integer resource, so the 10 only lasts until
     * construction finishes.
     */
    protected int frameMargin = 10;
    /**
     * Static and set in init to 5dp, so all instances share the value from the last one
     * constructed; onMeasure uses it as the top of handleRect and to centre midY.
     */
    protected static float padding; // top padding

    /**
     * Width in pixels of the left trim bitmap; halfHandle and handleInset are 0.5 and 0.2 of it,
     * so a 40 px bitmap gives 20 and 8.
     */
    protected final float handleWidth;
    protected final float halfHandle;
    protected final float handleInset;

    private static int highlightColor = Color.parseColor("#1eff2d6f");
    /**
     * Set in init to a third and a twelfth of the screen width in pixels, so a 1080 px screen
     * gives 360 and 90; shared by all instances.
     */
    protected static int sideWidth = 0;
    protected static int edgeWidth = 0;

    /**
     * These defaults are replaced in init by the msec_frame and clip_min_msec integer resources
     * whenever a view is constructed; msecPerFrame is the divisor in every msec/timeline
     * conversion.
     */
    public static int msecPerFrame = 1000; // milliseconds per frame
    public static int clipMinMsec = 500;   // minimum clip length in msec

    /**
     * Decoded in field initializers, which run after the superclass constructor and before each
     * constructor body, so handleWidth can read leftTrimBitmap's width.
     */
    protected final Bitmap leftTrimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_trim_left);
    protected final Bitmap rightTrimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_trim_right);
    protected final Bitmap musicAxisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);

    protected int durationMsec = 0;
    /**
     * Created in onMeasure, so it is null before the first measure pass.
     */
    protected RectF handleRect;

    public enum HandleSide {LEFT, RIGHT}

    protected enum TouchMode {TOUCH, SLIDE, CLICK, RECORD, RECORD_DONE}


    /**
     * The three constructors repeat the same setup, so a change to one needs the same change in
     * the other two.
     */
    public BaseTimelineView(Context context) {
        super(context);
        handleWidth = leftTrimBitmap.getWidth();
        halfHandle = 0.5F * handleWidth;
        handleInset = 0.2F * handleWidth;
        touchedSide = null;
        frameMargin = 10;
        durationMsec = 0;
        isDragSelect = false;
        init(context);
    }

    public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = leftTrimBitmap.getWidth();
        halfHandle = 0.5F * handleWidth;
        handleInset = 0.2F * handleWidth;
        touchedSide = null;
        frameMargin = 10;
        durationMsec = 0;
        isDragSelect = false;
        init(context);
    }

    public BaseTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleWidth = leftTrimBitmap.getWidth();
        halfHandle = 0.5F * handleWidth;
        handleInset = 0.2F * handleWidth;
        touchedSide = null;
        frameMargin = 10;
        durationMsec = 0;
        isDragSelect = false;
        init(context);
    }

    public void setIsDragSelect(boolean isDragSelect) {
        this.isDragSelect = isDragSelect;
        invalidate();
    }

    private void init(Context context) {
        // Reading these resources overwrites static values, so each new view resets them for every
        // existing instance too.
        msecPerFrame = getResources().getInteger(R.integer.msec_frame);
        frameMargin = getResources().getInteger(R.integer.frame_margin);
        clipMinMsec = getResources().getInteger(R.integer.clip_min_msec);
        metrics = context.getResources().getDisplayMetrics();

        sideWidth = metrics.widthPixels / 3;
        edgeWidth = metrics.widthPixels / 12;

        padding = 5f * metrics.density;
        paint = new Paint();
        // Replaces the black default; setPaint case 5 switches back to this color.
        axisColor = Color.parseColor("#363636");
        paint.setColor(axisColor);
    }

    /**
     * Geometry is taken from getMeasuredWidth/getMeasuredHeight, set by super.onMeasure, so values
     * match the current measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Example: a measured height of 200 px at density 2 gives bottomLimit 190, and with
        // padding 10, midY is (190 + 10) / 2 = 100.
        bottomLimit = (int) (getMeasuredHeight() - 5.0f * metrics.density);
        centerX = viewWidth / 2;
        midY = (int) ((bottomLimit + padding) / 2f);
        // A strip 6dp wide centred on centerX that runs from padding down to bottomLimit; at
        // density 2 with centerX 540 it spans 534 to 546.
        handleRect = new RectF(centerX - 3.0f * metrics.density, padding, centerX + 3.0f * metrics.density, bottomLimit);
    }

    /**
     * Codes 0 to 5 choose the color and stroke width, all with fill style: 0 highlight at 1dp, 1
     * white at 2dp, 2 white at 1dp, 3 black at 2dp, 4 theme color at 1dp, 5 axisColor at 1dp. Any
     * other code leaves the paint as it was.
     */
    protected void setPaint(int color) {
        switch (color) {
            case 0:
                paint.setColor(highlightColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(metrics.density * 1);
                break;
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2f * metrics.density);
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(metrics.density);
                break;
            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2f * metrics.density);
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.theme_color));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(metrics.density);
                break;
            case 5:
                paint.setColor(axisColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(metrics.density);
                break;
        }
    }

    /**
     * Stretches the chosen trim bitmap to handleWidth wide and the full view height, centred on x,
     * then moves it outward by handleInset: left handles to the left, right handles to the right.
     * With a 40 px bitmap and x = 100, the left handle spans 72 to 112 and the right spans 88 to
     * 128. Any side other than LEFT, null included, draws the right bitmap.
     */
    protected void drawHandle(float x, boolean isSelected, Canvas canvas, HandleSide side) {
        Bitmap bitmap;
        if (side == HandleSide.LEFT) {
            bitmap = leftTrimBitmap;
        } else {
            bitmap = rightTrimBitmap;
        }
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(x - halfHandle, 0, x + halfHandle, getHeight());
        if (side == HandleSide.LEFT) {
            dst.left -= handleInset;
            dst.right -= handleInset;
        } else {
            dst.left += handleInset;
            dst.right += handleInset;
        }
        canvas.drawBitmap(bitmap, src, dst, null);
    }

    /**
     * A zero or negative duration is stored as 0. timelineLength is 50 units per frame, so 2500 ms
     * with msecPerFrame 1000 gives 125.
     */
    public void setMediaDatabaseWithDuration(MediaDatabase mediaDatabase, int durationMsec) {
        this.mediaDatabase = mediaDatabase;
        if (durationMsec <= 0) {
            durationMsec = 0;
        }
        this.durationMsec = durationMsec;
        timelineLength = 50F * durationMsec / msecPerFrame;
        invalidate();
    }

    public int getDurationMsec() {
        return this.durationMsec;
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        if (mediaDatabase != null) {
            this.mediaDatabase = mediaDatabase;
        }
    }

    public MediaDatabase getMediaDatabase() {
        return this.mediaDatabase;
    }

    /**
     * Truncates toward zero, so a round trip can lose time: 1234 ms with msecPerFrame 1000 gives
     * 61, which timelineToMsec turns back into 1220.
     */
    public int msecToTimeline(int msec) {
        return (int) (1F * msec / msecPerFrame * 50);
    }

    public int timelineToMsec(float timeline) {
        return (int) (1F * timeline * msecPerFrame / 50);
    }

    /**
     * Truncates the offset to whole units; getMsecForTimeline converts the unrounded offset with
     * the same formula as timelineToMsec.
     */
    public int getTimeline() {
        return (int) timelineOffset;
    }

    public int getMsecForTimeline() {
        return (int) (1F * timelineOffset * msecPerFrame / 50);
    }

    /**
     * Only stores the converted offset, with the truncation of msecToTimeline applied.
     */
    public void setTimelineByMsec(int msec) {
        LogUtil.debug("Text", "TextTimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + timelineOffset);
        timelineOffset = msecToTimeline(msec);
        LogUtil.debug("Text", "TextTimelineView setTimelineByMsec startTimeline:" + timelineOffset);
    }

    /**
     * Clamps the window from start - centerX to start + centerX into 0..timelineLength, then
     * converts it into indices of 50-unit frames, rounding the end up. For example, centerX 540,
     * start 1000 and timelineLength 3000 give 460..1540, which returns [9, 31].
     */
    protected int[] getFrameRange(float start) {
        int begin = (int) (start - centerX < 0 ? 0 : start - centerX);
        int end = (int) (start + centerX > timelineLength ? timelineLength : start + centerX);

        int startIndex, stopIndex;
        startIndex = begin / 50;
        stopIndex = end % 50 == 0 ? end / 50 : end / 50 + 1;
        return new int[]{startIndex, stopIndex};
    }

    /**
     * Subclasses map a touch x coordinate to the trim handle it falls on.
     */
    protected abstract HandleSide getTouchedSide(float x);
}
