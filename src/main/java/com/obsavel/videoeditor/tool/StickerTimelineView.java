/*
 * Draws a horizontal strip of sticker ranges over a scrollable timeline and lets the user scroll
 * it, tap to select and snap to a sticker, or drag either end of the selected sticker to change
 * its start or end time. onTouchEvent moves between the TOUCH, SLIDE and CLICK states kept in
 * touchState. onDraw reads that state, together with curSticker and touchedSide, to decide which
 * handles and axis to draw. Times map to pixels as time*50/msecPerFrame, shifted by
 * -timelineOffset + centerX, so the view's centre marks the current time. Changes are reported
 * through the optional TimelineListener, and every call site checks it for null first.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

public class StickerTimelineView extends BaseTimelineView
{
    private final String tag = "StickerTimelineView";

    /**
     * Optional callback receiver. While it is null, touches still scroll the timeline and edit
     * stickers, but nothing is reported.
     */
    private TimelineListener listener;
    /**
     * Sticker currently selected and drawn with handles, or null for no selection. Handle drags
     * write straight into this object's gVideoStartTime and gVideoEndTime.
     */
    private FxStickerEntity curSticker;

    /**
     * Gesture state. SLIDE means a handle is being dragged, CLICK follows a short tap, and TOUCH
     * covers everything else. onDraw hides the axis bitmap during SLIDE.
     */
    private TouchMode touchState = TouchMode.TOUCH;

    public StickerTimelineView(Context context)
    {
        super(context);
    }

    public StickerTimelineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StickerTimelineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Always returns true so the view receives the whole gesture. leftBound tracks the last x for
     * incremental MOVE deltas, while rightBound keeps the DOWN x so UP can tell a tap from a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if(listener != null)
                    listener.onTimelineReady(StickerTimelineView.this);

                // Stops the parent from taking over the gesture as its own scroll until UP or
                // CANCEL releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                rightBound = leftBound = event.getX();

                if(curSticker != null)
                {
                    // A press starts a handle drag only when a sticker is already selected and the
                    // press lands within handleWidth of one of its ends.
                    touchedSide = getTouchedSide(event.getX());
                    if(touchedSide != null)
                    {
                        touchState = TouchMode.SLIDE;
                        break;
                    }
                    else
                    {
                        touchState = TouchMode.TOUCH;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if(touchState == TouchMode.SLIDE && curSticker != null && listener != null)
                {
                    // A finished handle drag reports the side as 0 for left and 1 for right, then
                    // returns to TOUCH without seeking.
                    listener.onStickerDragged(touchedSide == HandleSide.LEFT? 0 : 1, curSticker);
                    touchState = TouchMode.TOUCH;
                }
                else
                {
                    leftBound = 0;

                    // Distance from the DOWN position. Under 10 pixels the release counts as a
                    // tap, otherwise as the end of a scroll.
                    float dx = event.getX() - rightBound;
                    touchedSide = null;
                    touchState = TouchMode.TOUCH;

                    // is click
                    boolean isMoved = false;
                    int curTime = 0;
                    if(Math.abs(dx) < 10.0f)
                    {
                        touchState = TouchMode.CLICK;

                        // Time under the finger. timelineOffset is the pixel position shown at
                        // centerX, so a tap at x maps to timelineOffset + x - centerX before
                        // converting to milliseconds.
                        curTime = timelineToMsec(timelineOffset + event.getX() - centerX);
                        if(mediaDatabase != null)
                        {
                            FxStickerEntity sticker = findStickerAtTime(curTime);
                            if(sticker != null)
                            {
                                curSticker = sticker;

                                // Snap to the nearer end of the sticker.
                                if(curTime > curSticker.gVideoStartTime + ((curSticker.gVideoEndTime - curSticker.gVideoStartTime)/2))
                                {
                                    // For a sticker from 2000 to 6000 ms the midpoint is 4000, so
                                    // a tap at 4500 scrolls to 6000 and a tap at 3000 scrolls to
                                    // 2000. Passing mark as true also reports onScroll and
                                    // onStickerSelected.
                                    scrollToTime(curSticker.gVideoEndTime, true);
                                }
                                else
                                {
                                    scrollToTime(curSticker.gVideoStartTime, true);
                                }

                                // isMoved becomes the stick flag of onSeek, marking that the
                                // timeline was snapped to a sticker end.
                                isMoved = true;
                            }
                            else
                            {
                                // Seek to the middle
                                curTime = timelineToMsec(timelineOffset);
                                // A tap on empty space selects whatever sticker lies under the
                                // centre line instead, which may be none.
                                curSticker = findStickerAtTime(curTime);
                            }
                        }
                    }
                    else
                    {
                        // Seek to the middle
                        curTime = timelineToMsec(timelineOffset);
                        // After a scroll, the selection follows the sticker under the centre line,
                        // possibly null.
                        curSticker = findStickerAtTime(curTime);
                    }

                    // curTime is in milliseconds, so onSeek receives seconds: 4500 becomes 4.5.
                    // When mediaDatabase is null after a tap, curTime stays 0.
                    if(listener != null)
                        listener.onSeek(isMoved, curTime/1000.0f);
                }

                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if(mediaDatabase != null)
                {
                    // Delta since the previous MOVE or the DOWN. Moves under 0.01 pixels are
                    // skipped without updating leftBound, so tiny steps add up until they count.
                    float dx = event.getX() - leftBound;
                    if(Math.abs(dx) < 0.01)
                        break;

                    if(touchState == TouchMode.TOUCH || touchState == TouchMode.CLICK)
                    {
                        // Scrolling drops the selection. The timeline moves opposite to the
                        // finger, and timelineOffset is clamped to 0..timelineLength.
                        curSticker = null;

                        timelineOffset -= dx;
                        if(timelineOffset < 0)
                            timelineOffset = 0;
                        else if(timelineOffset > timelineLength)
                            timelineOffset = timelineLength;
                    }
                    else if(touchState == TouchMode.SLIDE && curSticker != null)
                    {
                        // < 0, move left.
                        // > 0, move right.
                        if(event.getX() < sideWidth && dx < 0)
                        {
                            // The leftmost is zero.
                            if(timelineOffset >= edgeWidth)
                            {
                                // Auto-scroll near the left edge. factor rises from 0 at sideWidth
                                // to 1 at x 0; with sideWidth 100 and x 25 it is 0.75.
                                // factor*edgeWidth pixels are added to both the drag delta and the
                                // scroll.
                                float factor = (sideWidth - event.getX())/sideWidth;
                                dx -= factor*edgeWidth;
                                timelineOffset -= factor*edgeWidth;
                            }
                            else
                            {
                                // Too close to the start for a full edgeWidth, so only the
                                // remaining offset is scrolled and added to the delta.
                                dx -= timelineOffset;
                                timelineOffset = 0;
                            }
                        }
                        else if(event.getX() > metrics.widthPixels - sideWidth && dx > 0)
                        {
                            // The rightmost is timelineLength.
                            if(timelineOffset + edgeWidth > timelineLength)
                            {
                                // Near the end the scroll stops at timelineLength, and only the
                                // remaining distance is added to the delta.
                                dx += (timelineLength - timelineOffset);
                                timelineOffset = timelineLength;
                            }
                            else
                            {
                                // Mirror of the left case: factor rises from 0 at widthPixels -
                                // sideWidth to 1 at the right edge.
                                float factor = (sideWidth - metrics.widthPixels + event.getX())/sideWidth;
                                dx += factor*edgeWidth;
                                timelineOffset += factor*edgeWidth;
                            }
                        }

                        // The pixel delta, including any auto-scroll, becomes a time change
                        // applied to the dragged end.
                        int offsetTime = timelineToMsec(dx);
                        if(touchedSide == HandleSide.LEFT)
                        {
                            // The start stays at least clipMinMsec before the end and not below 0.
                            // The 0 clamp runs second, so it wins when both apply.
                            curSticker.gVideoStartTime += offsetTime;
                            if(curSticker.gVideoStartTime > curSticker.gVideoEndTime - clipMinMsec)
                                curSticker.gVideoStartTime = curSticker.gVideoEndTime - clipMinMsec;
                            if(curSticker.gVideoStartTime < 0)
                                curSticker.gVideoStartTime = 0;
                        }
                        else
                        {
                            // The end stays at least clipMinMsec after the start and is capped at
                            // the time of the timeline's full length.
                            curSticker.gVideoEndTime += offsetTime;
                            if(curSticker.gVideoEndTime < curSticker.gVideoStartTime + clipMinMsec)
                                curSticker.gVideoEndTime = curSticker.gVideoStartTime + clipMinMsec;
                            if(curSticker.gVideoEndTime > timelineToMsec(timelineLength))
                                curSticker.gVideoEndTime = timelineToMsec(timelineLength);
                        }

                        if(listener != null)
                            listener.onStickerSideChanged(touchedSide == HandleSide.LEFT? 0 : 1, curSticker);
                    }

                    invalidate();
                    leftBound = event.getX();

                    // While scrolling, reports the new position and the sticker under the centre
                    // line, which may be null.
                    if(listener != null && touchState != TouchMode.SLIDE && curSticker == null)
                    {
                        FxStickerEntity sticker = findStickerAtTime(timelineToMsec(timelineOffset));

                        listener.onScroll(getTimeline());
                        listener.onStickerSelected(sticker);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Draws the background, each sticker bar, the axis bitmap except during a handle drag, and the
     * selected sticker's handles.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mediaDatabase == null)
        {
            return;
        }

        int[] intervalIndex = getFrameRange(timelineOffset);

        // Draw the background of sticker timeline
        setPaint(5);
        // intervalIndex[0] shifts the background's left edge right by 50 pixels per index.
        float begin = -timelineOffset + centerX + intervalIndex[0]*50;
        // Screen x of the timeline's end. Sticker bars and handles are clipped to it.
        float end = -timelineOffset + centerX + timelineLength;
        canvas.drawRect(begin, padding + 0.f, end, bottomLimit, paint);

        // Draw stickers
        if(mediaDatabase != null && mediaDatabase.getStickerList() != null)
        {
            List<FxStickerEntity> stickers = mediaDatabase.getStickerList();
            for(int i=0; i<stickers.size(); i++)
            {
                FxStickerEntity sticker = stickers.get(i);
                // Same millisecond-to-pixel mapping as getTouchedSide and scrollToTime. The start
                // offset and the length are each truncated to whole pixels.
                float stickerBegin = -timelineOffset*1.0f + centerX
                    + (int)(sticker.gVideoStartTime*50*1.0f/msecPerFrame);
                float stickerEnd = stickerBegin + (int)((sticker.gVideoEndTime - sticker.gVideoStartTime)*1.0f*50.0f/msecPerFrame);

                // Drawing stops at the first sticker that starts past the timeline's end, and list
                // entries after it are not drawn.
                if(stickerBegin > end)
                    break;

                // Adjust sticker position if it is larger than timeline
                if(stickerEnd > end)
                {
                    // Drawing also trims stored data. A sticker running past the end gets
                    // gVideoEndTime reset to the time at end, converting pixels back with
                    // msecPerFrame/50.
                    sticker.gVideoEndTime = sticker.gVideoStartTime +
                            (int)((end - stickerBegin)*msecPerFrame/50.0f);

                    stickerEnd = end;
                }

                // The selected sticker is matched with equals and drawn in a different paint.
                if(curSticker!=null && sticker.equals(curSticker))
                    setPaint(4);
                else
                    setPaint(0);
                canvas.drawRect(stickerBegin, 0.f + padding, stickerEnd, bottomLimit, paint);
            }
        }

        // Draw the timeline axis
        if(touchState != TouchMode.SLIDE)
        {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, handleRect, null);
        }

        if(curSticker != null && !isDragSelect)
            if(touchState == TouchMode.CLICK || touchState == TouchMode.SLIDE || touchState == TouchMode.TOUCH)
        {
            float leftHandle, rightHandle;
            // Handles use the same mapping as the bars. They are clipped to the timeline end, and
            // the left handle never passes the right one.
            leftHandle = -timelineOffset + centerX + (int) (curSticker.gVideoStartTime*50*1.0f/msecPerFrame);
            rightHandle = leftHandle + (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime)*1.0f*50.0f/msecPerFrame);
            if(rightHandle > end)
                rightHandle = end;
            if(leftHandle > rightHandle)
                leftHandle = rightHandle;

            // The dragged handle is drawn second, so it sits on top, and is drawn with its pressed
            // flag.
            if(touchedSide == HandleSide.LEFT)
            {
                drawHandle(rightHandle, false, canvas, HandleSide.RIGHT);
                drawHandle(leftHandle, true, canvas, HandleSide.LEFT);
            }
            else if(touchedSide == HandleSide.RIGHT)
            {
                drawHandle(leftHandle, false, canvas, HandleSide.LEFT);
                drawHandle(rightHandle, true, canvas, HandleSide.RIGHT);
            }
            // No handle dragged: near the left edge the right handle is drawn on top
            else if(leftHandle <= viewWidth/6)
            {
                // This order follows getTouchedSide, which tests the right handle first when a
                // touch is in the left sixth of the view.
                drawHandle(leftHandle, false, canvas, HandleSide.LEFT);
                drawHandle(rightHandle, false, canvas, HandleSide.RIGHT);
            }
            else
            {
                drawHandle(rightHandle, false, canvas, HandleSide.RIGHT);
                drawHandle(leftHandle, false, canvas, HandleSide.LEFT);
            }
        }
    }

    /**
     * Clears the selection so no handles are drawn.
     */
    public void clearSelection()
    {
        curSticker = null;
        invalidate();
    }

    /**
     * Returns the topmost sticker whose half-open range [start, end) contains index ms. Topmost
     * means the largest sort, and the earlier list entry wins ties. Unlike findStickerAtTime, the
     * end time itself does not match.
     */
    public FxStickerEntity findStickerAt(int index)
    {
        FxStickerEntity preSticker = null;

        if(mediaDatabase == null || mediaDatabase.getStickerList() == null)
            return preSticker;

        //find the topmost sticker
        for(FxStickerEntity sticker : mediaDatabase.getStickerList())
            if(index >=sticker.gVideoStartTime && index < sticker.gVideoEndTime)
            {
                if(preSticker == null || sticker.sort > preSticker.sort)
                    preSticker = sticker;
            }
        return preSticker;
    }

    /**
     * Counts stickers using the same half-open test as findStickerAt.
     */
    public int countStickersAt(int index)
    {
        int count = 0;
        if(mediaDatabase != null && mediaDatabase.getStickerList() != null)
            for(FxStickerEntity sticker : mediaDatabase.getStickerList())
                if(index >=sticker.gVideoStartTime && index < sticker.gVideoEndTime)
                {
                    count ++;
                }
        return count;
    }

    /**
     * Selects the given sticker, or clears the selection on null. It resets to TOUCH so no handle
     * drag carries on.
     */
    public void setCurStickerEntity(FxStickerEntity sticker)
    {
        curSticker = sticker;
        touchState = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * Converts seconds to milliseconds by truncation, so 2.5 becomes 2500, and returns the topmost
     * sticker there. The selection changes only when isSelect is true.
     */
    public FxStickerEntity selectStickerAtSeconds(boolean isSelect, float selectSecond)
    {
        FxStickerEntity selectSticker = findStickerAtTime((int)(selectSecond * 1000));
        if(isSelect)
        {
            curSticker = selectSticker;
            invalidate();
        }
        return selectSticker;
    }

    /**
     * Topmost by sort among stickers whose closed range includes time. Where one sticker ends
     * exactly as another starts, both match and sort decides.
     */
    public FxStickerEntity findStickerAtTime(int time)
    {
        FxStickerEntity preSticker = null;
        if(mediaDatabase!= null && mediaDatabase.getStickerList()!=null)
        {
            for(FxStickerEntity sticker : mediaDatabase.getStickerList())
            {
                if(time >= sticker.gVideoStartTime && time <= sticker.gVideoEndTime)
                {
                    if(preSticker == null || sticker.sort > preSticker.sort)
                        preSticker = sticker;
                }
            }
        }

        return preSticker;
    }

    /**
     * Returns the first sticker with a matching id, or null.
     */
    public FxStickerEntity findStickerById(int currentStickerId)
    {
        FxStickerEntity preSticker = null;
        if(mediaDatabase == null)
            return preSticker;
        if(mediaDatabase.getStickerList()!=null)
        {
            for(FxStickerEntity sticker : mediaDatabase.getStickerList())
            {
                if(sticker.id == currentStickerId)
                {
                    return sticker;
                }
            }
        }

        return null;
    }

    /**
     * Same topmost search as findStickerAt, but against the seconds-based startTime and endTime
     * with a half-open range.
     */
    public FxStickerEntity findStickerAtSeconds(float time)
    {
        FxStickerEntity preSticker = null;
        if(mediaDatabase!= null && mediaDatabase.getStickerList()!=null)
            for(FxStickerEntity sticker : mediaDatabase.getStickerList())
                if(time >= sticker.startTime && time < sticker.endTime)
                {
                    if(preSticker == null || sticker.sort > preSticker.sort)
                        preSticker = sticker;
                }
        return preSticker;
    }

    /**
     * Copies the seconds-based startTime and endTime into the millisecond fields used for drawing,
     * so 1.5 becomes 1500. It then selects the sticker and always returns true.
     */
    public boolean updateStickerTimes(FxStickerEntity sticker)
    {
        sticker.gVideoStartTime =(int)(sticker.startTime * 1000);
        sticker.gVideoEndTime =(int)(sticker.endTime * 1000);

        curSticker = sticker;
        invalidate();
        return true;
    }

    public void scrollToTime(int targetTime, boolean mark)
    {
        // Places targetTime under centerX by setting timelineOffset to its pixel position: 1000 ms
        // with msecPerFrame 500 gives 100 pixels.
        timelineOffset = (int) (targetTime*1.0f/msecPerFrame*50.0f);
        invalidate();

        // With mark set, also reports the position and the sticker at targetTime.
        if(mark && listener!=null)
        {
            FxStickerEntity sticker = findStickerAtTime(targetTime);
            listener.onScroll(getTimeline());
            listener.onStickerSelected(sticker);
        }
    }

    public void setOnTimelineListener(TimelineListener listener)
    {
        this.listener = listener;
    }

    /**
     * Requires curSticker to be non-null and returns the handle within handleWidth of xPos, or
     * null. When both handles are in range, test order decides: the right handle wins in the left
     * sixth of the view and the left handle elsewhere.
     */
    @Override
    protected HandleSide getTouchedSide(float xPos)
    {
        HandleSide side = null;

        float leftHandle = -timelineOffset*1.0f + centerX
                + (int) (curSticker.gVideoStartTime*50*1.0f/msecPerFrame);
        float rightHandle = leftHandle + (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime)*1.0f*50.0f/msecPerFrame);

        if(xPos <= viewWidth/6)
        {
            if(xPos > rightHandle - handleWidth && xPos < rightHandle + handleWidth)
                side = HandleSide.RIGHT;
            else if(xPos > leftHandle - handleWidth && xPos < leftHandle + handleWidth)
                side = HandleSide.LEFT;
        }
        else
        {
            if(xPos > leftHandle - handleWidth && xPos < leftHandle + handleWidth)
                side = HandleSide.LEFT;
            else if(xPos > rightHandle - handleWidth && xPos < rightHandle + handleWidth)
                side = HandleSide.RIGHT;
        }

        return side;
    }

    /**
     * Side arguments are 0 for the left handle and 1 for the right. onSeek's position is in
     * seconds.
     */
    public interface TimelineListener
    {
        public void onTimelineReady(StickerTimelineView view);

        public void onScroll(int time);

        public void onSeek(boolean stick, float seekPos);

        public void onStickerSelected(FxStickerEntity sticker);

        public void onStickerDragged(int side, FxStickerEntity sticker);

        public void onStickerSideChanged(int side, FxStickerEntity sticker);
    }
}
