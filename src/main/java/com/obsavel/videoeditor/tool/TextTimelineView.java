/*
 * Draws text overlays as bars on a horizontally scrolling timeline and turns touches into
 * scrolling, handle dragging or tap selection. A timeline position in pixels is centerX minus
 * timelineOffset plus msec * 50 / msecPerFrame, so the point under centerX is the current cursor
 * time. ACTION_DOWN picks the touch mode from whether a handle of selectedEntity was hit.
 * ACTION_MOVE then either scrolls timelineOffset or moves that entity's start or end time.
 * ACTION_UP either ends the slide or treats the gesture as a tap or a finished scroll and selects
 * an entity. The view state is shared between onTouchEvent and onDraw, and each step is reported
 * through OnTimelineListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.TextEntity;

public class TextTimelineView extends BaseTimelineView {
    private final String tag = "TextTimelineView";
    private OnTimelineListener timelineListener;
    /**
     * TOUCH and CLICK both mean the timeline scrolls under the finger; SLIDE means a handle of
     * selectedEntity is being dragged.
     */
    private TouchMode touchMode = TouchMode.TOUCH;
    private TextEntity selectedEntity;
    /**
     * The entity under the cursor while scrolling; cleared at the start and end of every gesture.
     */
    private TextEntity cursorEntity;

    public TextTimelineView(Context context) {
        super(context);
    }

    public TextTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected HandleSide getTouchedSide(float x) {
        HandleSide touchedSide = null;
        // Example: start 2000 ms, msecPerFrame 40, offset 1000, centerX 500 gives l = 500 - 1000 +
        // 2500 = 2000 px; each handle's hit zone spans halfHandle on either side of its edge.
        float l = -timelineOffset * 1.0F + centerX + (int) (1f * selectedEntity.gVideoStartTime * 50 / msecPerFrame);
        float r = l + (int) (1f * (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)
                * 50.0F / msecPerFrame);
        // When the zones of a short clip overlap, the order of these tests decides which handle
        // wins; onDraw puts the same handle on top.
        if (x <= viewWidth / 6) { // touch near the left edge: check the right handle first
            if (x > r - halfHandle && x < r + halfHandle) {
                touchedSide = HandleSide.RIGHT;
            } else if (x > l - halfHandle && x < l + halfHandle) {
                touchedSide = HandleSide.LEFT;
            }
        } else {
            if (x > l - halfHandle && x < l + halfHandle) {
                touchedSide = HandleSide.LEFT;
            } else if (x > r - halfHandle && x < r + halfHandle) {
                touchedSide = HandleSide.RIGHT;
            }
        }
        return touchedSide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x1 = event.getX();
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Keeps the parent from taking over the gesture; ACTION_UP and ACTION_CANCEL
                // release it again.
                getParent().requestDisallowInterceptTouchEvent(true);
                // leftBound follows the last handled x for move deltas, while rightBound keeps the
                // down x so ACTION_UP can tell a tap from a drag.
                leftBound = x1;
                rightBound = x1;
                // With nothing selected the mode from the previous gesture is kept.
                if (selectedEntity != null) {
                    touchedSide = getTouchedSide(x1);
                    if (touchedSide != null) {
                        touchMode = TouchMode.SLIDE;
                    } else {
                        touchMode = TouchMode.TOUCH;
                    }
                }
                cursorEntity = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) {
                    break;
                }
                float x2 = event.getX();
                float diff = x2 - leftBound;
                // Tiny moves are ignored, and leftBound is left unchanged, so small moves add up
                // until one passes the threshold.
                if (Math.abs(diff)<0.01) {
                    break;
                }
                if (touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK) {
                    selectedEntity=null;
                    // Moving the finger right (positive diff) lowers the offset, so earlier times
                    // move under the cursor; the offset is clamped to 0..timelineLength.
                    timelineOffset -= diff;

                    if (timelineOffset < 0) {
                        timelineOffset = 0;
                    } else if (timelineOffset > timelineLength) {
                        timelineOffset = timelineLength ;
                    }
                } else if (touchMode == TouchMode.SLIDE && selectedEntity != null) {
                    // Auto-scrolls while a handle is dragged into the left edge zone: coef rises
                    // from 0 at sideWidth to 1 at the edge, e.g. x2 = sideWidth / 4 gives coef
                    // 0.75 and a scroll of 0.75 * edgeWidth. The same amount goes into diff so the
                    // handle keeps pace with the scroll.
                    if (x2 < sideWidth && diff < 0)
                    {
                        if (timelineOffset >= edgeWidth) {
                            float coef = (sideWidth - x2) / sideWidth;
                            diff -= coef * edgeWidth;
                            timelineOffset -= coef * edgeWidth;
                        } else {
                            // Near the start only the remaining offset can be scrolled, so diff
                            // takes just that amount and the offset stops at 0.
                            diff -= timelineOffset;
                            timelineOffset = 0;
                        }
                    } else if (x2 > metrics.widthPixels - sideWidth && diff > 0) {
                        if (timelineOffset + edgeWidth  > timelineLength ) {
                            diff += (timelineLength  - timelineOffset);
                            timelineOffset = timelineLength ;
                        } else {
                            float coef = (sideWidth - metrics.widthPixels + x2) / sideWidth;
                            diff += coef * edgeWidth;
                            timelineOffset += coef * edgeWidth;
                        }
                    }

                    int delta = timelineToMsec(diff);

                    // The start is kept at least clipMinMsec before the end, e.g. end 3000 and
                    // clipMinMsec 500 stop it at 2500; the zero clamp runs last, so it wins when
                    // end is below clipMinMsec.
                    if (touchedSide == HandleSide.LEFT) {
                        selectedEntity.gVideoStartTime += delta;
                        int maxValue = selectedEntity.gVideoEndTime - clipMinMsec;
                        if (selectedEntity.gVideoStartTime > maxValue) {
                            selectedEntity.gVideoStartTime = maxValue;
                        }
                        if(selectedEntity.gVideoStartTime < 0){
                            selectedEntity.gVideoStartTime = 0;
                        }
                    } else {
                        // The end is kept at least clipMinMsec after the start and no later than
                        // the timeline end; the upper clamp runs last, so it wins if the two
                        // conflict.
                        selectedEntity.gVideoEndTime += delta;
                        int minValue = selectedEntity.gVideoStartTime + clipMinMsec;
                        if(selectedEntity.gVideoEndTime < minValue){
                            selectedEntity.gVideoEndTime = minValue;
                        }
                        int maxValue = timelineToMsec(timelineLength);
                        if (selectedEntity.gVideoEndTime > maxValue){
                            selectedEntity.gVideoEndTime = maxValue;
                        }
                    }
                    if (timelineListener != null) {
                        // Side code 0 means the left handle and 1 the right; onTextSlideEnd uses
                        // the same codes.
                        timelineListener.onTextSliding(
                                touchedSide == HandleSide.LEFT ? 0 : 1, selectedEntity);
                    }
                }
                // While scrolling, every handled move reports the new cursor position and the
                // entity under it.
                if (timelineListener != null && touchMode != TouchMode.SLIDE) {
                    cursorEntity = getEntityAt(timelineToMsec(timelineOffset));
                    timelineListener.onTimelineChanged(getTimeline());
                    timelineListener.onTextSelected(cursorEntity);
                }
                invalidate();
                // Only a handled move updates leftBound; skipped tiny moves keep adding up against
                // the old value.
                leftBound = x2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The slide end is only reported with a listener set; without one the gesture
                // falls through to the tap and scroll handling below.
                if (touchMode == TouchMode.SLIDE && selectedEntity != null && timelineListener != null) {
                    timelineListener.onTextSlideEnd(
                            touchedSide == HandleSide.LEFT ? 0 : 1, selectedEntity);
                    touchMode = TouchMode.TOUCH;
                } else {
                    leftBound = 0;
                    float upX = event.getX();
                    float clickDiff = upX - rightBound;
                    touchedSide = null;
                    touchMode = TouchMode.TOUCH;
                    int time;
                    boolean fromTouch = false;
                    // A tap is an up within 10 px of the down point; upX + timelineOffset -
                    // centerX is its pixel position on the timeline, e.g. 700 + 1000 - 500 = 1200
                    // px.
                    if (Math.abs(clickDiff) < 10) {
                        touchMode = TouchMode.CLICK;
                        time = timelineToMsec(upX + timelineOffset - centerX);
                        if (mediaDatabase != null) {
                            TextEntity entity = getEntityAt(time);
                            if (entity != null) {
                                selectedEntity = entity;
                                fromTouch = true;
                                // Seeks to whichever end of the tapped entity is nearer: with
                                // start 2000 and end 4000 the midpoint is 3000, so a tap at 2800
                                // seeks to 2000.
                                if(time <= selectedEntity.gVideoStartTime + (
                                                selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)/2) {
                                    seekToTime(selectedEntity.gVideoStartTime,true);
                                } else {
                                    seekToTime(selectedEntity.gVideoEndTime,true);
                                }
                            } else {
                                // A tap on empty space selects whatever lies under the cursor, and
                                // the cursor time is reported instead of the tapped time.
                                time = timelineToMsec(timelineOffset);
                                selectedEntity=getEntityAt(time);
                            }
                        }
                    } else {
                        // After a scroll the entity under the cursor becomes the selection.
                        time = timelineToMsec(timelineOffset);
                        selectedEntity = getEntityAt(time);
                    }

                    if (timelineListener != null) {
                        // The time goes out in seconds, e.g. 2500 ms as 2.5.
                        timelineListener.onTimeSelected(fromTouch, time / 1000f);
                    }
                }
                invalidate();
                cursorEntity = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase != null) {
            int[] lr = getFrameRange(timelineOffset);
            setPaint(5);
            float left = -timelineOffset + centerX + lr[0] * 50;
            // The right end of the timeline; bars and handles are cut off there.
            float right = -timelineOffset + centerX + timelineLength;
            canvas.drawRect(left, padding + 0, right, bottomLimit, paint);
            if(mediaDatabase != null && mediaDatabase.getTextList() != null) {
                List<TextEntity> textList = mediaDatabase.getTextList();
                for(int i = 0; i < textList.size(); i++) {
                    TextEntity textEntity = textList.get(i);
                    float start =  (-timelineOffset * 1.0F) + centerX + (int) (textEntity.gVideoStartTime * 50 * 1.0F / msecPerFrame);
                    float end = start + (int) (1.0F * (textEntity.gVideoEndTime - textEntity.gVideoStartTime) * 50.0F / msecPerFrame);

                    // Drawing stops at the first entity that starts past the timeline end, so
                    // later list entries are not drawn.
                    if (start > right) {
                        break;
                    }
                    // A bar running past the timeline end is cut back, and the entity's stored end
                    // time is rewritten to match, so drawing also trims the model.
                    if (end > right) {
                        textEntity.gVideoEndTime =
                                (int) ((right - start) * msecPerFrame / 50.0F)
                                        + textEntity.gVideoStartTime;
                        end = right;
                    }
                    if (selectedEntity != null && textEntity.equals(selectedEntity)) {
                        setPaint(4);
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(start, 0 + padding, end, bottomLimit, paint);
                }
            }

            // The cursor bitmap is hidden while a handle is dragged.
            if (touchMode != TouchMode.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(musicAxisBitmap, null, handleRect, null);
            }

            if (selectedEntity != null) {
                if (!isDragSelect
                        && (touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE || touchMode == TouchMode.TOUCH)) {
                    float l = -timelineOffset + centerX + (int) (1f * selectedEntity.gVideoStartTime * 50 / msecPerFrame);
                    float r = l + (int) (1f * (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)
                            * 50.0F / msecPerFrame);
                    if (r > right) {
                        r = right;
                    }
                    // Keeps l no later than r after r has been cut back to the timeline end.
                    if (l > r) {
                        l = r;
                    }
                    // The dragged handle is drawn last, on top and with the highlight flag; with
                    // no handle touched the stacking follows the same left-edge rule as
                    // getTouchedSide.
                    if (touchedSide == HandleSide.LEFT) {
                        drawHandle(r, false, canvas, HandleSide.RIGHT);
                        drawHandle(l, true, canvas, HandleSide.LEFT);
                    } else if (touchedSide == HandleSide.RIGHT) {
                        drawHandle(l, false, canvas, HandleSide.LEFT);
                        drawHandle(r, true, canvas, HandleSide.RIGHT);
                    } else {
                        if (l <= viewWidth / 6) {
                            drawHandle(l, false, canvas, HandleSide.LEFT);
                            drawHandle(r, false, canvas, HandleSide.RIGHT);
                        } else {
                            drawHandle(r, false, canvas, HandleSide.RIGHT);
                            drawHandle(l, false, canvas, HandleSide.LEFT);
                        }
                    }
                }
            }
        }
    }

    public void clearSelection() {
        selectedEntity = null;
        invalidate();
    }

    /**
     * Counts texts whose span holds timeMs with an exclusive end, so a text ending exactly at
     * timeMs is not counted, unlike in getEntityAt.
     */
    public int countTextsAt(int timeMs) {
        int textNum = 0;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity textEntity : list) {
                if (timeMs >= textEntity.gVideoStartTime && timeMs < textEntity.gVideoEndTime) {
                    textNum++;
                }
            }
        }
        return textNum;
    }

    public void setCurTextEntity(TextEntity curTextEtity) {
        selectedEntity = curTextEtity;
        touchMode = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * Looks up the entity under the cursor and, if isSelect is true, also makes it the selection.
     */
    public TextEntity getEntityAtCursor(boolean isSelect) {
        TextEntity textEntity = getEntityAt(timelineToMsec(timelineOffset));
        if (isSelect) {
            selectedEntity = textEntity;
            invalidate();
        }
        return textEntity;
    }

    /**
     * The end is inclusive, so at a shared boundary both texts match and the one with the higher
     * sort wins; on equal sort the earlier list entry is kept.
     */
    public TextEntity getEntityAt(int time) {
        TextEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity textEntity : list) {
                if (time >= textEntity.gVideoStartTime && time <= textEntity.gVideoEndTime) {
                    if (entity == null || textEntity.sort > entity.sort) {
                        entity = textEntity;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Returns the first text in list order whose TextId equals id, or null.
     */
    public TextEntity getEntityById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity textEntity : list) {
                if (textEntity.TextId == id) {
                    return textEntity;
                }
            }
        }
        return null;
    }

    /**
     * Same highest-sort lookup as getEntityAt, but against startTime and endTime with an exclusive
     * end.
     */
    public TextEntity getEntityAtTime(float time) {
        TextEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity textEntity : list) {
                if (time >= textEntity.startTime && time < textEntity.endTime) {
                    if (entity == null || textEntity.sort > entity.sort) {
                        entity = textEntity;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Turns startTime and endTime into whole milliseconds for the timeline, e.g. 1.2345 becomes
     * 1234 because the cast truncates; the text is then selected and redrawn. It always returns
     * true.
     */
    public boolean syncEntityTiming(TextEntity textEntity) {
        textEntity.gVideoStartTime = (int) (1000.0F * textEntity.startTime);
        textEntity.gVideoEndTime = (int) (1000.0F * textEntity.endTime);
        selectedEntity = textEntity;
        invalidate();
        return true;
    }

    /**
     * Moves the cursor to time by setting the pixel offset, e.g. 2000 ms at msecPerFrame 40 gives
     * an offset of 2500; only with colseCursor set does the listener get the new position and the
     * entity there.
     */
    public void seekToTime(int time, boolean colseCursor) {
        timelineOffset = (int) (time * 1.0F / msecPerFrame * 50.0F);
        invalidate();
        if (colseCursor && timelineListener != null) {
            TextEntity entity = getEntityAt(time);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onTextSelected(entity);
        }
    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        timelineListener = listener;
    }

    /**
     * Receives gesture results: handle drags with a side code of 0 for left and 1 for right,
     * touches, scroll positions, the entity under the cursor, and selected times in seconds.
     */
    public interface OnTimelineListener {
        void onTextSliding(int side, TextEntity textEntity);

        void onTextSlideEnd(int side, TextEntity textEntity);

        void onTimelineTouched(TextTimelineView view);

        void onTimelineChanged(int timeline);

        void onTextSelected(TextEntity textEntity);

        void onTimeSelected(boolean fromTouch, float time);
    }
}
