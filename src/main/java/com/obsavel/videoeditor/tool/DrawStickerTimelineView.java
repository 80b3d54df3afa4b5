/*
 * Draws a horizontal timeline of drawn stickers and lets the user scroll it, tap to select a
 * sticker, and drag a selected sticker's left or right handle to change its start or end time.
 * Time maps to pixels at 50 pixels per frame of msecPerFrame milliseconds, and the playback cursor
 * stays at centerX, so timelineOffset is the cursor position in pixels. onTouchEvent and onDraw
 * share curStickerEntity, touchMode, touchedSide and the two bounds. A down event picks SLIDE when
 * it lands on a handle of the selected sticker, move events either scroll or resize, and up events
 * either report a handle release or resolve a tap. Results go out through OnTimelineListener, and
 * the lookups read the sticker list from mediaDatabase, giving null or zero when it is absent.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

public class DrawStickerTimelineView extends BaseTimelineView {
    private final String tag = "StickerTimelineView";
    /**
     * The selected sticker; handle drags change its millisecond times in place, and onDraw draws
     * it highlighted with handles.
     */
    private FxStickerEntity curStickerEntity;
    private OnTimelineListener timelineListener;
    /**
     * SLIDE while a handle is held, CLICK after a short tap, TOUCH otherwise; move events treat
     * TOUCH and CLICK alike as scrolling.
     */
    private TouchMode touchMode = TouchMode.TOUCH;

    public DrawStickerTimelineView(Context context) {
        super(context);
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }


    //手势控制
    @Override
    public boolean onTouchEvent(MotionEvent event){
        int msec;
        boolean findSticker = false;
        switch (event.getAction()) {
            //手指按下
            case MotionEvent.ACTION_DOWN:
                if(timelineListener != null)
                    timelineListener.onTouchStarted(this);

                // Keeps the parent from intercepting the gesture until the up or cancel event
                // releases it.
                getParent().requestDisallowInterceptTouchEvent(true);

                // leftBound tracks the last move position for step-by-step deltas, while
                // rightBound keeps the down x so the up event can measure total travel.
                leftBound = event.getX();
                rightBound = event.getX();
                // Handles can only be grabbed on a sticker that is already selected; with none
                // selected touchMode keeps its previous value, and getTouchedSide needs a non-null
                // curStickerEntity.
                if(curStickerEntity != null) {
                    touchedSide = getTouchedSide(event.getX());
                    if(touchedSide != null){
                        touchMode = TouchMode.SLIDE;
                    }else{
                        touchMode = TouchMode.TOUCH;
                    }
                }
                break;

            //拖动结束/取消
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports which handle was released, 0 for left and 1 for right, and returns to
                // scroll mode.
                if(touchMode == TouchMode.SLIDE && curStickerEntity != null && timelineListener != null){
                    timelineListener.onStickerHandleReleased(touchedSide == HandleSide.LEFT ? 0 : 1, curStickerEntity);
                    touchMode = TouchMode.TOUCH;
                }else{
                    leftBound = 0;
                    // A finger that lifts less than 10 pixels from where it went down counts as a
                    // tap; down at 300 and up at 306 gives 6 and becomes CLICK.
                    float touchDistance = event.getX() - rightBound;
                    touchedSide = null;
                    touchMode = TouchMode.TOUCH;
                    if(Math.abs(touchDistance) < 10){
                        touchMode = TouchMode.CLICK;
                        // The cursor sits at centerX, so the tapped time is the cursor offset plus
                        // the tap's distance from center.
                        msec = timelineToMsec(timelineOffset + event.getX() - centerX);
                        if(mediaDatabase != null) {
                            FxStickerEntity findedStickerEntity = getStickerInRange(msec);
                            if(findedStickerEntity != null){
                                curStickerEntity = findedStickerEntity;
                                findSticker = true;
                                // Scrolls to the nearer end of the tapped sticker: for 1000 to
                                // 3000 ms the midpoint is 2000, so a tap at 2500 ms goes to 3000
                                // and one at 1500 ms goes to 1000; passing true also notifies the
                                // listener.
                                if(msec > (curStickerEntity.gVideoStartTime + (curStickerEntity.gVideoEndTime-
                                        curStickerEntity.gVideoStartTime)/2)){
                                    scrollToTime(curStickerEntity.gVideoEndTime, true);
                                }else{
                                    scrollToTime(curStickerEntity.gVideoStartTime, true);
                                }
                            }else{
                                // A tap on empty timeline selects the sticker under the cursor
                                // instead, which may be none.
                                msec = timelineToMsec(timelineOffset);
                                curStickerEntity = getStickerInRange(msec);
                            }
                        }
                    }else{
                        // After a scroll the selection follows the sticker under the cursor.
                        msec = timelineToMsec(timelineOffset);
                        curStickerEntity = getStickerInRange(msec);
                    }

                    // msec is the tapped time on a hit and the cursor time otherwise; findSticker
                    // is true only on a hit.
                    if(timelineListener != null)
                        timelineListener.onTimeClicked(findSticker, msec / 1000f);
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            //拖动中
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null)
                    break;

                float curX = event.getX();
                // Delta since the previous event rather than since the down event, because
                // leftBound moves forward at the end of each move.
                float offsetX = curX - leftBound;

                if(Math.abs(offsetX) < 0.01)
                    break;

                // Scrolling clears the selection; a rightward drag lowers timelineOffset so the
                // content follows the finger.
                if(touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK){
                    curStickerEntity = null;
                    timelineOffset -= offsetX;

                    if(timelineOffset < 0)
                        timelineOffset = 0;
                    else if(timelineOffset > timelineLength)
                        timelineOffset = timelineLength;

                }else if(touchMode == TouchMode.SLIDE && curStickerEntity != null){
                    // Auto-scroll the timeline while a handle is dragged near the screen edges
                    if(curX < sideWidth && offsetX < 0){
                        // ratio runs from 0 at the inner edge of the side zone to 1 at the screen
                        // edge; with sideWidth 100, curX 25 and edgeWidth 40 it is 0.75, so the
                        // timeline scrolls 30 pixels and the handle moves 30 pixels beyond the
                        // finger.
                        if(timelineOffset >= edgeWidth) {
                            float ratio = (sideWidth - curX) / sideWidth;
                            offsetX -= edgeWidth * ratio;
                            timelineOffset -= ratio * edgeWidth;
                        }else{
                            // Less than one edge step is left, so the rest scrolls at once and the
                            // handle moves by the same amount.
                            offsetX -= timelineOffset;
                            timelineOffset = 0;
                        }
                    }else if(curX > metrics.widthPixels - sideWidth && offsetX > 0){
                        // Near the right edge the timeline jumps to its end if one edge step would
                        // pass it; otherwise ratio is measured from where the right side zone
                        // begins.
                        if(timelineOffset + edgeWidth > timelineLength){
                            offsetX += timelineLength - timelineOffset;
                            timelineOffset = timelineLength;
                        }else{
                            float ratio = (sideWidth - metrics.widthPixels + curX) / sideWidth;
                            offsetX += edgeWidth * ratio;
                            timelineOffset = ratio * edgeWidth + timelineOffset;
                        }
                    }
                    // Turns the pixel delta, auto-scroll included, into a time delta for the
                    // dragged handle.
                    msec = timelineToMsec(offsetX);

                    if (touchedSide == HandleSide.LEFT) {
                        curStickerEntity.gVideoStartTime += msec;
                        // The start stays at least clipMinMsec before the end and then not below
                        // zero; the zero clamp runs last, so it wins when the end is below
                        // clipMinMsec.
                        if (curStickerEntity.gVideoStartTime > curStickerEntity.gVideoEndTime - clipMinMsec)
                            curStickerEntity.gVideoStartTime = curStickerEntity.gVideoEndTime - clipMinMsec;
                        if (curStickerEntity.gVideoStartTime < 0)
                            curStickerEntity.gVideoStartTime = 0;

                    } else {
                        curStickerEntity.gVideoEndTime += msec;
                        // The end stays at least clipMinMsec after the start and not past the
                        // timeline's full length in milliseconds.
                        if (curStickerEntity.gVideoEndTime < curStickerEntity.gVideoStartTime + clipMinMsec)
                            curStickerEntity.gVideoEndTime = curStickerEntity.gVideoStartTime + clipMinMsec;
                        if (curStickerEntity.gVideoEndTime > timelineToMsec(timelineLength))
                            curStickerEntity.gVideoEndTime = timelineToMsec(timelineLength);
                    }

                    if(timelineListener != null)
                        timelineListener.onStickerHandleDragged(touchedSide == HandleSide.LEFT ? 0 : 1, curStickerEntity);
                }

                invalidate();

                leftBound = curX;
                // Time and selection updates go out only while scrolling, not during a handle
                // drag.
                if(timelineListener != null && touchMode != TouchMode.SLIDE){
                    msec = timelineToMsec(timelineOffset);
                    FxStickerEntity entity = getStickerInRange(msec);
                    timelineListener.onTimeChanged(getTimeline());
                    timelineListener.onStickerSelected(entity);
                }

                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (mediaDatabase == null)
            return;

        // Fills the strip from the first frame in range to the timeline end before the stickers
        // are drawn over it.
        int[] frameRange = getFrameRange(timelineOffset);
        setPaint(5);
        float beginX = -timelineOffset + centerX + frameRange[0] * 50;
        float timelineEndX = -timelineOffset + centerX + timelineLength;
        canvas.drawRect(beginX, 0 + padding, timelineEndX, bottomLimit, paint);
        float endX;

        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> list = mediaDatabase.getDrawStickerList();
            for (int i = 0; i < list.size(); i++) {
                FxStickerEntity t = list.get(i);

                // A sticker's x is centerX minus the scroll offset plus its time at 50 pixels per
                // msecPerFrame; with msecPerFrame 100, a start of 2000 ms lies 1000 pixels right
                // of the timeline origin.
                beginX = -timelineOffset * 1f + centerX;
                beginX += (int) ((t.gVideoStartTime * 50 * 1f) / msecPerFrame);
                endX = beginX + (int) (((t.gVideoEndTime - t.gVideoStartTime) * 1f * 50) / msecPerFrame);

                // Stops at the first sticker that starts past the timeline end, so stickers after
                // it in the list are not drawn.
                if(beginX > timelineEndX)
                    break;

                // A sticker running past the end is trimmed on screen, and its stored end time is
                // rewritten to match the drawn edge.
                if(endX > timelineEndX) {
                    t.gVideoEndTime = (int) (((timelineEndX - beginX) * msecPerFrame) / 50) + t.gVideoStartTime;
                    endX = timelineEndX;
                }

                if(curStickerEntity != null && t.equals(curStickerEntity)){
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(beginX, 0 + padding, endX, bottomLimit, paint);
            }
        }

        // The cursor bitmap is hidden while a handle is being dragged.
        if(touchMode != TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, handleRect, null);
        }

        // Handle positions come from the sticker's times, clamped so the left handle never lies
        // right of the right one.
        if(curStickerEntity != null && !isDragSelect) {
            if(touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE || touchMode == TouchMode.TOUCH){
                beginX = -timelineOffset + centerX + (int)((curStickerEntity.gVideoStartTime * 50 * 1f) / msecPerFrame);
                endX = beginX + (int) (((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1f * 50) / msecPerFrame);

                if(endX > timelineEndX)
                    endX = timelineEndX;

                if(beginX > endX)
                    beginX = endX;

                // The handle drawn second lies on top; a dragged handle is drawn last and gets
                // true, and with none touched the order follows the left-sixth rule used in
                // getTouchedSide.
                if(touchedSide == HandleSide.LEFT){
                    drawHandle(endX, false, canvas, HandleSide.RIGHT);
                    drawHandle(beginX, true, canvas, HandleSide.LEFT);
                }else if(touchedSide == HandleSide.RIGHT){
                    drawHandle(beginX, false, canvas, HandleSide.LEFT);
                    drawHandle(endX, true, canvas, HandleSide.RIGHT);
                }else{
                    if(beginX <= viewWidth / 6) {
                        drawHandle(beginX, false, canvas, HandleSide.LEFT);
                        drawHandle(endX, false, canvas, HandleSide.RIGHT);
                    }else{
                        drawHandle(endX, false, canvas, HandleSide.RIGHT);
                        drawHandle(beginX, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }
    }

    public void clearSelection(){
        curStickerEntity =  null;
        invalidate();
    }

    /**
     * Half-open match on millisecond times; among overlapping stickers the highest sort wins, and
     * equal sorts keep the earlier one in the list.
     */
    public FxStickerEntity getStickerAtTime(int time){
        FxStickerEntity match = null;
        if(mediaDatabase != null && mediaDatabase.getDrawStickerList() != null){
            for(FxStickerEntity t : mediaDatabase.getDrawStickerList()){
                if(time >= t.gVideoStartTime && time < t.gVideoEndTime){
                    if(match == null || t.sort > match.sort){
                        match = t;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Counts the stickers covering time, using the same half-open test as getStickerAtTime.
     */
    public int countStickersAtTime(int time){
        int count = 0;
        if(mediaDatabase != null && mediaDatabase.getDrawStickerList() != null){
            for(FxStickerEntity t : mediaDatabase.getDrawStickerList()){
                if(time >= t.gVideoStartTime && time < t.gVideoEndTime){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Replaces the selection from outside and resets the mode, so the cursor bitmap is drawn
     * again.
     */
    public void setCurStickerEntity(FxStickerEntity entity){
        curStickerEntity = entity;
        touchMode = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * The sticker under the cursor becomes the selection only when selected is true, but it is
     * returned either way.
     */
    public FxStickerEntity selectStickerAtCursor(boolean selected){
        int time = timelineToMsec(timelineOffset);
        FxStickerEntity sticker = getStickerInRange(time);
        if(selected){
            curStickerEntity = sticker;
            invalidate();
        }
        return sticker;
    }

    /**
     * Unlike getStickerAtTime both ends are inclusive, so at a boundary where one sticker ends and
     * another starts both match.
     */
    public FxStickerEntity getStickerInRange(int msec){
        FxStickerEntity match = null;
        if(mediaDatabase != null && mediaDatabase.getDrawStickerList() != null){
            for(FxStickerEntity t : mediaDatabase.getDrawStickerList()){
                if(msec >= t.gVideoStartTime && msec <= t.gVideoEndTime) {
                    // If multiple stickers overlap, pick the one with the greatest sort.
                    if(match == null || t.sort > match.sort){
                        match = t;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Returns the first sticker with the given id, or null.
     */
    public FxStickerEntity findStickerById(int id){
        FxStickerEntity match = null;
        if(mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity t : mediaDatabase.getDrawStickerList()) {
                if (t.id == id) {
                    match = t;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Tests the second-based startTime and endTime instead of the millisecond fields, with the
     * same half-open test and sort rule.
     */
    public FxStickerEntity getStickerAtSeconds(float sec){
        FxStickerEntity match = null;
        if(mediaDatabase != null && mediaDatabase.getDrawStickerList() != null){
            for(FxStickerEntity t : mediaDatabase.getDrawStickerList()){
                if(sec >= t.startTime && sec < t.endTime) {
                    if(match == null || t.sort > match.sort){
                        match = t;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Copies the second-based times into the millisecond fields with truncation, so 2.5 s becomes
     * 2500 ms and 1.0007 s becomes 1000 ms; it selects the sticker and returns true in every case.
     */
    public boolean syncStickerTime(FxStickerEntity stickerEntity){
        stickerEntity.gVideoStartTime = (int)(stickerEntity.startTime * 1000);
        stickerEntity.gVideoEndTime = (int)(stickerEntity.endTime * 1000);
        curStickerEntity = stickerEntity;
        invalidate();
        return true;
    }
    /**
     * Sets the cursor offset to msec / msecPerFrame * 50 pixels, truncated; with msecPerFrame 40,
     * 1000 ms gives 1250. Only user-started scrolls notify the listener, which receives
     * getTimeline() rather than msec.
     */
    public void scrollToTime(int msec, boolean userInitiated){
        timelineOffset = (int) ((msec * 1f) / msecPerFrame * 50);
        invalidate();
        if(userInitiated && timelineListener != null){
            FxStickerEntity entity = getStickerInRange(msec);
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onStickerSelected(entity);
        }
    }

    public void setOnTimelineListener(OnTimelineListener listener){
        timelineListener = listener;
    }

    /**
     * Each handle takes hits within handleWidth either side of its edge; when a tap fits both, one
     * in the left sixth of the view picks the right handle and any other picks the left. Requires
     * a non-null curStickerEntity.
     */
    @Override
    protected HandleSide getTouchedSide(float x){
        HandleSide side = null;
        float beginX = -timelineOffset * 1f + centerX
                + (int)((curStickerEntity.gVideoStartTime * 50 * 1f) / msecPerFrame);
        float endX = beginX + (int)(((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1f * 50) / msecPerFrame);
        if(x <= viewWidth / 6) {
            if (x > endX - handleWidth && x < endX + handleWidth) {
                side = HandleSide.RIGHT;
            }else if (x > beginX - handleWidth && x < beginX + handleWidth) {
                side = HandleSide.LEFT;
            }
        }else{
            if (x > beginX - handleWidth && x < beginX + handleWidth) {
                side = HandleSide.LEFT;
            }else if (x > endX - handleWidth && x < endX + handleWidth) {
                side = HandleSide.RIGHT;
            }
        }
        return side;
    }

    /**
     * whichHandle is 0 for the left handle and 1 for the right; sec in onTimeClicked is
     * milliseconds divided by 1000.
     */
    public interface OnTimelineListener {
        void onTouchStarted(DrawStickerTimelineView sender);
        void onTimeChanged(int msec);
        void onTimeClicked(boolean sticker, float sec);
        void onStickerSelected(FxStickerEntity stickerEntity);
        void onStickerHandleDragged(int whichHandle, FxStickerEntity stickerEntity);
        void onStickerHandleReleased(int whichHandle, FxStickerEntity stickerEntity);
    }
}
