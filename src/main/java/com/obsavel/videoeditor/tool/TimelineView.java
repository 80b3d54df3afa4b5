package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.SoundEntity;
import com.obsavel.videoeditor.entity.ClipInfo;

public class TimelineView extends BaseTimelineView {
    public interface TimelineListener {
        void onTimelineUpdated(TimelineView view);

        void onTimelineDragged(boolean isEntity, float time);

        void onSeek(int time);

        void onSoundEntitySelected(SoundEntity entity);

        void onSoundEntityMoved(int side, SoundEntity entity);

        void onSoundEntityTrimmed(int side, SoundEntity entity);
    }

    private final String TAG = "TimelineView";
    private SoundEntity selectedEntity;
    private TimelineListener timelineListener;
    private TouchMode touchMode = TouchMode.TOUCH;
    private float trimRemainderMsec;

    public TimelineView(Context context) {
        super(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // notify the listener
                if (timelineListener != null) {
                    timelineListener.onTimelineUpdated(this);
                }

                // keep the parent from intercepting the touch events
                getParent().requestDisallowInterceptTouchEvent(true);

                // remember where the touch started
                leftBound = event.getX();
                rightBound = leftBound;

                // if the touch was on the handle set the touch mode to slide,
                // else set it to touch
                if (selectedEntity != null) {

                    touchedSide = getTouchedSide(event.getX());
                    if (touchedSide != null) {
                        touchMode = TouchMode.SLIDE;
                        trimRemainderMsec = 0;
                    } else {
                        touchMode = TouchMode.TOUCH;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float dx = x - leftBound;
                Log.i(TAG, "timeline===curx=" + x + "===disx===" + dx + "===lastx===" + leftBound + "===");

                // Sub-pixel jitter is ignored, so a held finger does not deselect the entity or
                // fire seek callbacks.
                if (Math.abs(dx) < 0.01) {
                    break;
                }

                if (touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK) {

                    // unselect entity when scrolling
                    selectedEntity = null;

                    timelineOffset -= dx;

                    // check the boundaries of the timeline
                    if (timelineOffset < 0) {
                        timelineOffset = 0;
                    } else if (timelineOffset > timelineLength) {
                        timelineOffset = timelineLength;
                    }
                } else if (touchMode == TouchMode.SLIDE && selectedEntity != null) {
                    // scroll the timeline while the handle is dragged near a screen edge
                    if (x < sideWidth && dx < 0) {
                        if (timelineOffset >= edgeWidth) {
                            float ratio = (sideWidth - x) / sideWidth;
                            timelineOffset = timelineOffset - edgeWidth * ratio;
                            dx = dx - ratio * edgeWidth;
                        } else {
                            dx = dx - timelineOffset;
                            timelineOffset = 0;
                        }
                    } else if (x > metrics.widthPixels - sideWidth && dx > 0) {

                        // Here dx grows by exactly the scroll that remains, so the bound never
                        // runs past the scroll clamp at timelineLength.
                        if (timelineOffset + edgeWidth > timelineLength) {
                            dx = dx + (timelineLength - timelineOffset);
                            timelineOffset = timelineLength;
                        } else {
                            float shift = (sideWidth - metrics.widthPixels + x) / sideWidth * edgeWidth;
                            timelineOffset = timelineOffset + shift;
                            dx = dx + shift;
                        }
                    }
                    // The entity bounds move on every move event, while the trim callback fires
                    // once, on ACTION_UP. Listeners that need the final value should use
                    // onSoundEntityTrimmed.
                    adjustEntityBounds(dx);
                    if (timelineListener != null) {
                        timelineListener.onSoundEntityMoved(
                                touchedSide == HandleSide.LEFT ? 0 : 1,
                                selectedEntity
                        );
                    }
                }
                // redraw the view
                invalidate();

                // store the calculated x value
                leftBound = x;

                // A handle drag never seeks. Only scrolling reports a seek and the entity under
                // the cursor.
                if (timelineListener != null && touchMode != TouchMode.SLIDE) {
                    int msec = timelineToMsec(timelineOffset);
                    SoundEntity entity = findEntityAt(msec);
                    timelineListener.onSeek(getTimeline());
                    timelineListener.onSoundEntitySelected(entity);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TouchMode.SLIDE && selectedEntity != null) {
                    if (timelineListener != null) {
                        timelineListener.onSoundEntityTrimmed(
                                touchedSide == HandleSide.LEFT ? 0 : 1,
                                selectedEntity
                        );
                    }

                    // the handle drag is finished, go back to the touch mode
                    touchMode = TouchMode.TOUCH;
                } else {
                    // The mode is reset to TOUCH before the click test. A drag therefore never
                    // leaves CLICK behind for the next MOVE.
                    leftBound = 0;
                    float distance = event.getX() - rightBound;

                    touchedSide = null;
                    touchMode = TouchMode.TOUCH;
                    boolean isSelected = false;
                    // if this is a short click the mode is click,
                    // else it's a touch
                    int sec;
                    // Movement under 10 px between down and up counts as a tap on the entity at
                    // the touched x. Any larger movement selects whatever sits under the centre
                    // cursor.
                    if (Math.abs(distance) < 10f) {
                        touchMode = TouchMode.CLICK;
                        // check if an entity is clicked
                        sec = timelineToMsec(
                                timelineOffset + event.getX() - centerX
                        );

                        SoundEntity entity = findEntityAt(sec);
                        if (entity != null) {
                            isSelected = true;
                            selectedEntity = entity;

                            // A tap on the later half of an entity seeks to its end, and a tap on
                            // the earlier half seeks to its start. For 1000..3000 ms, a tap at
                            // 2500 seeks to 3000.
                            if (sec > selectedEntity.gVideoStartTime
                                    + (selectedEntity.gVideoEndTime
                                    - selectedEntity.gVideoStartTime) / 2) {
                                seekTo(selectedEntity.gVideoEndTime, true);
                            } else {
                                seekTo(selectedEntity.gVideoStartTime, true);
                            }
                        } else {
                            sec = timelineToMsec(timelineOffset);
                            selectedEntity = findEntityAt(sec);
                        }

                    } else {
                        sec = timelineToMsec(timelineOffset);
                        selectedEntity = findEntityAt(sec);
                    }

                    if (timelineListener != null) {
                        timelineListener.onTimelineDragged(
                                isSelected,
                                sec / 1000f
                        );
                    }
                }
                invalidate();

                // let the parent intercept touch events again
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        // we want to handle this type of event
        return true;
    }

    /**
     * This method changes the bounds of the selected entity.
     *
     * @param delta the horizontal movement of the handle in pixels
     */
    private void adjustEntityBounds(float delta) {
        // Pixels are converted with the draw mapping, and the fraction below 1 ms is carried to
        // the next move.
        float exactMsec = delta * msecPerFrame / 50f + trimRemainderMsec;
        int msecDelta = (int) exactMsec;
        trimRemainderMsec = exactMsec - msecDelta;

        // with a single entity only the limits of the timeline apply
        if (mediaDatabase.getSoundList().size() == 1) {

            // if we change the start time
            if (touchedSide == HandleSide.LEFT) {
                // apply the change
                selectedEntity.gVideoStartTime += msecDelta;
                // The start may come no closer than clipMinMsec to the end. The check against 0
                // follows, so if end < clipMinMsec the start ends up at 0.
                int overLapTimeLimit = selectedEntity.gVideoEndTime - clipMinMsec;
                // check if passed
                if (selectedEntity.gVideoStartTime > overLapTimeLimit) {
                    selectedEntity.gVideoStartTime = overLapTimeLimit;
                }
                // check if left bound < 0
                if (selectedEntity.gVideoStartTime < 0) {
                    selectedEntity.gVideoStartTime = 0;
                }
            } else {
                // if we change the end time
                // apply the change
                selectedEntity.gVideoEndTime += msecDelta;

                int overLapTimeStart = selectedEntity.gVideoStartTime + clipMinMsec;
                // check if passed
                if (selectedEntity.gVideoEndTime < overLapTimeStart) {
                    selectedEntity.gVideoEndTime = overLapTimeStart;
                }

                int maxDurationMsec = timelineToMsec(timelineLength);
                // check if passed
                if (selectedEntity.gVideoEndTime > maxDurationMsec) {
                    selectedEntity.gVideoEndTime = maxDurationMsec;
                }
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {

            // find the neighbour entities

            int selectedEntityPos = mediaDatabase.getSoundList().indexOf(selectedEntity);
            int previousEntityIndex = selectedEntityPos - 1;
            SoundEntity previousEntity = null;
            int nextEntityIndex = selectedEntityPos + 1;
            SoundEntity nextEntity = null;

            // check if we change the left bound
            if (touchedSide == HandleSide.LEFT) {

                selectedEntity.gVideoStartTime += msecDelta;

                // if this is the first one (there is only a next (right) neighbour)
                if (selectedEntityPos == 0) {
                    // check if it passed the 0 msec mark
                    if (selectedEntity.gVideoStartTime < 0) {
                        selectedEntity.gVideoStartTime = 0;
                    }
                } else { // if this is in the middle, check for overlaps with previous
                    previousEntity = mediaDatabase.getSoundList().get(previousEntityIndex);

                    // The start may not overlap the previous entity's end, but touching it is
                    // allowed.
                    if (selectedEntity.gVideoStartTime < previousEntity.gVideoEndTime) {
                        selectedEntity.gVideoStartTime = previousEntity.gVideoEndTime;
                    }
                }

                // check if the start time passed the end time
                int left = selectedEntity.gVideoEndTime - clipMinMsec;
                if (selectedEntity.gVideoStartTime > left) {
                    selectedEntity.gVideoStartTime = left;
                }
            } else {
                // if not, then change the end time

                selectedEntity.gVideoEndTime += msecDelta;

                // if the selected entity is the last one (there is only a previous neighbour)
                if (selectedEntityPos == mediaDatabase.getSoundList().size() - 1) {
                    // if we passed the ending limit of the timeline
                    int maxDurationMsec = timelineToMsec(timelineLength);
                    if (selectedEntity.gVideoEndTime > maxDurationMsec) {
                        selectedEntity.gVideoEndTime = maxDurationMsec;
                    }
                } else { // if this is in the middle, check for overlaps with next
                    nextEntity = mediaDatabase.getSoundList().get(nextEntityIndex);

                    // The end may not overlap the next entity's start.
                    if (selectedEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                        selectedEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                    }
                }

                // check if the end time passed the start time
                int overLapTimeStart = selectedEntity.gVideoStartTime + clipMinMsec;
                if (selectedEntity.gVideoEndTime < overLapTimeStart) {
                    selectedEntity.gVideoEndTime = overLapTimeStart;
                }
            }
        }
        // This is a final guard for all list sizes. It repairs an inverted range and keeps the
        // bounds within [0, durationMsec]. durationMsec may differ from
        // timelineToMsec(timelineLength) used above.
        if (touchedSide == HandleSide.LEFT) {
            if (selectedEntity.gVideoStartTime > selectedEntity.gVideoEndTime) {
                selectedEntity.gVideoStartTime = selectedEntity.gVideoEndTime - clipMinMsec;
            }

            if (selectedEntity.gVideoStartTime < 0) {
                selectedEntity.gVideoStartTime = 0;
            }
        } else {
            if (selectedEntity.gVideoEndTime < selectedEntity.gVideoStartTime) {
                selectedEntity.gVideoEndTime = selectedEntity.gVideoStartTime + clipMinMsec;
            }

            if (selectedEntity.gVideoEndTime > durationMsec) {
                selectedEntity.gVideoEndTime = durationMsec;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase == null) {
            return;
        }

        // frame range at the current offset
        int[] clipMinRange = getFrameRange(timelineOffset);

        // draw the timeline background
        setPaint(5);
        // The background starts at the first frame index times 50 px, which implies one frame cell
        // is 50 px wide.
        canvas.drawRect(
                -timelineOffset + centerX + clipMinRange[0] * 50,
                padding,
                -timelineOffset + centerX + timelineLength,
                bottomLimit,
                paint
        );

        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {

            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();

            float leftBound;
            float rightBound;

            for (int i = 0; i < soundList.size(); i++) {
                SoundEntity entity = soundList.get(i);
                // The msec-to-pixel rule is start * 50 / msecPerFrame. With msecPerFrame = 100,
                // 2000 ms sits 1000 px right of the timeline origin.
                leftBound = -timelineOffset + centerX
                        + (int) (entity.gVideoStartTime * 50 * 1f / msecPerFrame);
                rightBound = leftBound
                        + (int) ((entity.gVideoEndTime
                        - entity.gVideoStartTime) * 1f * 50/ msecPerFrame);
                // if the start of the entity is past the end of the timeline, break
                if (leftBound > -timelineOffset + centerX + timelineLength) {
                    break;
                }
                // if just the end of it is past the end of the timeline, trim the entity
                if (rightBound > -timelineOffset + centerX + timelineLength) {
                    entity.gVideoEndTime = (int) ((-timelineOffset + centerX + timelineLength - leftBound)
                            * msecPerFrame / 50) + entity.gVideoStartTime;
                    rightBound = -timelineOffset + centerX + timelineLength;
                }

                // set the selected entity in a different color
                if (selectedEntity != null && entity.equals(selectedEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(leftBound, padding, rightBound, bottomLimit, paint);
            }
        }

        // draw the drag handle if it is not sliding
        if (touchMode != TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(
                    musicAxisBitmap,
                    null,
                    handleRect,
                    null);
        }

        // The TOUCH, CLICK and SLIDE modes all draw handles, so any selection shows handles.
        if (selectedEntity != null && (touchMode == TouchMode.CLICK
                || touchMode == TouchMode.SLIDE
                || touchMode == TouchMode.TOUCH)) {

            float drawStart = -timelineOffset + centerX + (int) (selectedEntity.gVideoStartTime * 50 * 1f / msecPerFrame);
            float drawEnd = (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1f * 50/ msecPerFrame) + drawStart;
            if (drawEnd > -timelineOffset + centerX + timelineLength) {
                drawEnd = -timelineOffset + centerX + timelineLength;
            }

            // If clipping made the end fall before the start, the start is pulled back so the
            // handles never cross.
            if (drawStart > drawEnd) {
                drawStart = drawEnd;
            }

            // The handle being dragged is drawn last so it sits on top.
            if (touchedSide == HandleSide.LEFT) {

                drawHandle(drawEnd, false, canvas, HandleSide.RIGHT);
                drawHandle(drawStart, true, canvas, HandleSide.LEFT);

            } else if (touchedSide == HandleSide.RIGHT) {

                drawHandle(drawStart, false, canvas, HandleSide.LEFT);
                drawHandle(drawEnd, true, canvas, HandleSide.RIGHT);

            } else {

                // Near the left edge the right handle is drawn last. This matches the hit-test
                // order in getTouchedSide, which checks the right handle first there.
                if (drawStart <= viewWidth / 6) {

                    drawHandle(drawStart, false, canvas, HandleSide.LEFT);
                    drawHandle(drawEnd, false, canvas, HandleSide.RIGHT);

                } else {
                    drawHandle(drawEnd, false, canvas, HandleSide.RIGHT);
                    drawHandle(drawStart, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    public void clearSelection() {
        selectedEntity = null;
        invalidate();
    }

    /**
     * Find the entity at the given time.
     *
     * @param msec time in milliseconds
     * @return the entity covering that time, or null
     */
    public SoundEntity findEntityAt(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getSoundList() == null) {
            return null;
        }

        for (SoundEntity entity : mediaDatabase.getSoundList()) {
            // Both ends are inclusive. Where one entity's end equals the next one's start, the
            // earlier entity in list order wins.
            if (msec >= entity.gVideoStartTime && msec <= entity.gVideoEndTime) {
                return entity;
            }
        }
        return null;
    }

    public void removeSoundEntity(SoundEntity entity) {
        if (mediaDatabase == null) {
            return;
        }

        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().remove(entity);
            selectedEntity = null;
            touchMode = TouchMode.TOUCH;
            invalidate();
        }
    }

    public void clearSoundList() {
        if (mediaDatabase == null) {
            return;
        }

        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            selectedEntity = null;
            touchMode = TouchMode.TOUCH;
            invalidate();

            // call the listener
            if (timelineListener != null) {
                // The cursor is reset to 0 only when a listener is set, so that the reset gets
                // reported.
                setTimelineByMsec(0);
                timelineListener.onSeek(getTimeline());
            }
        }
    }

    /**
     * Finds the entity under the cursor and selects it if select is true.
     * The listener is not notified.
     *
     * @return the entity under the cursor, or null if there is none.
     */
    public SoundEntity selectEntityAtCursor(boolean select) {
        // Like the other cursor lookups, this reads the entity under the centre cursor at the
        // current offset.
        int msec = timelineToMsec(timelineOffset);

        SoundEntity entity = findEntityAt(msec);

        if (select) {
            selectedEntity = entity;
            invalidate();
        }

        return entity;
    }

    /**
     * Puts the new entity at the current cursor position.
     *
     * @return false if there is not enough room for the entity
     */
    public boolean addSoundEntity(SoundEntity entity, ClipInfo clipMusic) {
        if (mediaDatabase == null) {
            return false;
        }
        // The entity is inserted before room is checked. On failure it is removed again, but the
        // seek to its start has already happened.
        entity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addSoundEntity(entity);

        seekTo(entity.gVideoStartTime, false);

        // adjust the end time if there is not enough room
        int index = mediaDatabase.getSoundList().indexOf(entity);

        int maxMsec = timelineToMsec(timelineLength);
        // A last (or only) entity is bounded by the timeline end. Otherwise it is bounded by the
        // next entity's start.
        if (mediaDatabase.getSoundList().size() == 1
                || index == mediaDatabase.getSoundList().size() - 1) {

            // if there is not enough room before the end of the timeline
            if (maxMsec - getMsecForTimeline() < clipMinMsec) {
                mediaDatabase.getSoundList().remove(entity);
                return false;
            } else {
                // there is enough room for this entity
                entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
                // check if it's larger than the limit
                if (entity.gVideoEndTime > maxMsec) {
                    entity.gVideoEndTime = maxMsec;
                }
            }
        } else {
            // there is a following entity in the timeline
            SoundEntity nextMO = mediaDatabase.getSoundList().get(index + 1);

            // if there is not enough room
            if (nextMO.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {
                mediaDatabase.getSoundList().remove(entity);
                return false;
            } else {
                // there is enough
                entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
                // check if it's larger than the next media item
                if (entity.gVideoEndTime > nextMO.gVideoStartTime) {
                    entity.gVideoEndTime = nextMO.gVideoStartTime;
                }
            }
        }

        LogUtil.info("TimelineView", "addSoundEntity=" + entity.gVideoStartTime + "---" + entity.gVideoEndTime + "---" + entity.start_time + "---" + entity.end_time);
        invalidate();
        return true;
    }

    public void seekTo(int timeline, boolean listener) {
        // This is the inverse of the draw mapping: offset px = msec / msecPerFrame * 50.
        timelineOffset = (int) (timeline * 1f / msecPerFrame * 50);

        invalidate();
        if (listener && timelineListener != null) {
            SoundEntity entity = findEntityAt(timeline);
            timelineListener.onSeek(getTimeline());
            timelineListener.onSoundEntitySelected(entity);
        }
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.timelineListener = listener;
    }

    @Override
    public void setTimelineByMsec(int msec) {
        LogUtil.info("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + timelineOffset);
        timelineOffset = msecToTimeline(msec);
        LogUtil.info("Music", "TimelineView setTimelineByMsec startTimeline:" + timelineOffset);
    }

    public void setCurSoundEntity(SoundEntity entity) {
        selectedEntity = entity;
        touchMode = TouchMode.TOUCH;
        invalidate();
    }

    public SoundEntity getCurSoundEntity() {
        return selectedEntity;
    }

    @Override
    protected HandleSide getTouchedSide(float x) {
        float drawStart = -timelineOffset + centerX + (int) (selectedEntity.gVideoStartTime * 50 * 1f / msecPerFrame);
        float drawEnd = (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1f * 50 / msecPerFrame) + drawStart;
        HandleSide side = null;
        // In the leftmost sixth of the view the right handle is checked first, and elsewhere the
        // left one is. This settles which handle wins when both lie within handleWidth of x.
        if (x <= viewWidth / 6) {
            if (x > (drawEnd - handleWidth) && x < (drawEnd + handleWidth)) {
                side = HandleSide.RIGHT;
            } else if (x > (drawStart - handleWidth) && x < (drawStart + handleWidth)) {
                side = HandleSide.LEFT;
            }
        } else {
            if (x > (drawStart - handleWidth) && x < (drawStart + handleWidth)) {
                side = HandleSide.LEFT;
            } else if (x > (drawEnd - handleWidth) && x < (drawEnd + handleWidth)) {
                side = HandleSide.RIGHT;
            }
        }
        return side;
    }
}
