/*
 * Shows the voice segments of the media database as bands on a scrollable timeline, with a fixed
 * cursor at centerX and timelineOffset as the scroll position in pixels. A tap selects the segment
 * under the finger, a drag scrolls, and dragging a handle of the selected segment resizes it. Near
 * a screen edge that resize also scrolls the timeline. New segments come from addEntity at the
 * cursor, then startRecording, then finishRecording or applyRecordedPath, which set the audio path
 * and length and clamp the end. The methods share selectedEntity, touchState and timelineOffset,
 * treat list neighbours as the segments before and after, and report changes through the single
 * TimelineListener.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.SoundEntity;

import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.util.FileUtil;

/**
 * Positions follow msec * 50 / msecPerFrame, so each frame takes 50 pixels; scrollToTime, onDraw
 * and getTouchedSide all use this mapping.
 */
public class VoiceTimelineView extends BaseTimelineView {

    // Selected media
    private SoundEntity selectedEntity;

    /**
     * Set by any handle drag. It is cleared only when a listener gets onTimelineReleased, so
     * without a listener it stays true.
     */
    private boolean modified;
    private final String tag = "VoiceTimelineView";
    private TimelineListener timelineListener;
    /**
     * TOUCH and RECORD_DONE make a drag scroll, SLIDE makes it resize, and CLICK or RECORD make it
     * do neither, though the view still redraws and notifies. Handles are drawn only in CLICK,
     * SLIDE or TOUCH.
     */
    private BaseTimelineView.TouchMode touchState = TouchMode.TOUCH;

    public VoiceTimelineView(Context context) {
        super(context);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always returns true, so this view consumes every event it receives, including the ones it
     * ignores.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // leftBound holds the last x used during a move, and rightBound keeps the down x
                // so that ACTION_UP can measure the total travel and tell a tap from a drag.
                leftBound = (int) event.getX();
                rightBound = leftBound;
                // With no selection touchState keeps its previous value, so a RECORD state
                // survives a new touch.
                if (selectedEntity != null) {
                    touchedSide = getTouchedSide(event.getX());
                    if (touchedSide != null) {
                        touchState = TouchMode.SLIDE;
                    } else {
                        touchState = TouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float ePosX = event.getX();
                float dForward = ePosX - leftBound;
                // leftBound is not updated for moves under one pixel, so small moves add up until
                // they pass the threshold.
                if (Math.abs(dForward) < 1) {
                    // Nothing to do
                } else {
                    // The offset falls as the finger moves right, so the content follows the
                    // finger: offset 300 and a move of +20 give 280. It is then clamped to
                    // 0..timelineLength.
                    if (touchState == TouchMode.TOUCH
                            || touchState == TouchMode.RECORD_DONE) {
                        selectedEntity = null;
                        timelineOffset -= dForward;
                        if (timelineOffset < 0) {
                            timelineOffset = 0;
                        } else if (timelineOffset > timelineLength) {
                            timelineOffset = timelineLength;
                        }
                    } else if (touchState == TouchMode.SLIDE && selectedEntity != null) {
                        modified = true;
                        // if the touch slide is performed on the left edge of the screen
                        if ((ePosX < sideWidth) && (dForward < 0)) {
                            if (timelineOffset >= edgeWidth) {
                                float step = ((sideWidth - ePosX) / sideWidth);
                                timelineOffset -= (edgeWidth * step);
                                dForward -= (step * edgeWidth);
                            } else {
                                // With less than edgeWidth left to scroll, the rest of the offset
                                // goes into the resize and the view stops at 0.
                                dForward -= timelineOffset;
                                timelineOffset = 0;
                            }
                            if (timelineListener != null) {
                                SoundEntity sNewEntity = entityAt(timelineToMsec(timelineOffset));
                                timelineListener.onTimelineScrolled(getTimeline());
                                timelineListener.onEntitySelected(sNewEntity);
                            }
                        }
                        // if the touch slide is performed on the right edge of the screen
                        else if ((ePosX > metrics.widthPixels - sideWidth) && (dForward > 0)) {
                            // Near the end it jumps straight to timelineLength and adds only the
                            // remaining distance to the resize.
                            if (timelineOffset + edgeWidth > timelineLength) {
                                dForward += timelineLength - timelineOffset;
                                timelineOffset = timelineLength;
                            } else {
                                float step = ((sideWidth - metrics.widthPixels + ePosX) / sideWidth) * edgeWidth;
                                timelineOffset += step;
                                dForward += step;
                            }
                            if (timelineListener != null) {
                                SoundEntity sNewEntity = entityAt(timelineToMsec(timelineOffset));
                                timelineListener.onTimelineScrolled(getTimeline());
                                timelineListener.onEntitySelected(sNewEntity);
                            }
                        }
                        // Runs after any edge scroll, so dForward here holds both the finger
                        // movement and the auto-scroll.
                        resizeSelected(dForward);
                    }
                    invalidate();
                    leftBound = ePosX;
                    // During an edge scroll the listener is notified twice in one move: once above
                    // and once here.
                    if (timelineListener != null) {
                        SoundEntity sNewEntity = entityAt(timelineToMsec(timelineOffset));
                        timelineListener.onTimelineScrolled(getTimeline());
                        timelineListener.onEntitySelected(sNewEntity);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release after a handle drag, the view scrolls so the dragged edge sits under
                // the cursor. In SLIDE touchedSide is never null, so the else branch is the right
                // handle.
                if (touchState == TouchMode.SLIDE && selectedEntity != null) {
                    if (modified) {
                        if (timelineListener != null) {
                            modified = false;
                            timelineListener.onTimelineReleased(this);
                        }
                    }
                    if (touchedSide == HandleSide.LEFT) {
                        scrollToTime(selectedEntity.gVideoStartTime, true);
                    } else {
                        scrollToTime(selectedEntity.gVideoEndTime, true);
                    }
                } else {
                    // A release within 10 pixels of the down x counts as a tap; anything longer
                    // selects whatever lies under the cursor.
                    leftBound = 0;
                    float lForward = event.getX() - rightBound;
                    touchedSide = null;
                    boolean addEnabled = false;
                    int msec = 0;
                    touchState = TouchMode.TOUCH;
                    if (Math.abs(lForward) < 10) {
                        touchState = TouchMode.CLICK;
                        // timelineOffset + x - centerX is the timeline pixel under the finger.
                        // Example: offset 500, centerX 540, tap at 600 gives 560 px.
                        msec = timelineToMsec((int)(timelineOffset + event.getX() - centerX));
                        SoundEntity sEntity = entityAt(msec);
                        if (sEntity != null) {
                            addEnabled = true;
                            selectedEntity = sEntity;
                            // A tap past the segment's midpoint jumps to its end, otherwise to its
                            // start. For 1000..3000 the midpoint is 2000, so a tap at 2500 scrolls
                            // to 3000.
                            if (msec > (selectedEntity.gVideoStartTime + (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) / 2)) {
                                scrollToTime(selectedEntity.gVideoEndTime, true);
                            } else {
                                scrollToTime(selectedEntity.gVideoStartTime, true);
                            }
                        } else {
                            // A tap on empty space selects the segment under the cursor instead,
                            // which may be null; addEnabled stays false.
                            msec = timelineToMsec(timelineOffset);
                            selectedEntity = entityAt(msec);
                        }
                    } else {
                        msec = timelineToMsec(timelineOffset);
                        selectedEntity = entityAt(msec);
                    }

                    if (timelineListener != null) {
                        // Reports the time in seconds, and reports allowAdd true only when a tap
                        // hit a segment.
                        timelineListener.onSelectionChanged(addEnabled, msec / 1000f);
                    }
                    invalidate();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Resizes the currently selected audio segment.
     */
    private void resizeSelected(final float deltaX) {
        // The pixel delta is converted to milliseconds before it is added to an edge.
        int xPosInMsec = timelineToMsec(deltaX);

        // With one segment the bounds are 0 and the timeline length. The minimum-length clamp runs
        // before the zero clamp, so 0 wins when end < clipMinMsec. Example: end 5000 and
        // clipMinMsec 1000 cap the start at 4000.
        if(mediaDatabase.getVoiceList().size()==1){
            if (touchedSide == HandleSide.LEFT) {
                selectedEntity.gVideoStartTime += xPosInMsec;
                int tempMsec = selectedEntity.gVideoEndTime - clipMinMsec;
                if (selectedEntity.gVideoStartTime > tempMsec) {
                    selectedEntity.gVideoStartTime = tempMsec;
                }
                if(selectedEntity.gVideoStartTime<0){
                    selectedEntity.gVideoStartTime = 0 ;
                }
            }else{
                // The length clamp runs first and the timeline-end clamp second, so the end never
                // passes the timeline length.
                selectedEntity.gVideoEndTime += xPosInMsec;
                int tempMsec = selectedEntity.gVideoStartTime + clipMinMsec;
                if (selectedEntity.gVideoEndTime < tempMsec) {
                    selectedEntity.gVideoEndTime = tempMsec;
                }
                int duration = timelineToMsec(timelineLength);
                if (selectedEntity.gVideoEndTime > duration) {
                    selectedEntity.gVideoEndTime = duration;
                }
            }
        } else if(mediaDatabase.getVoiceList().size()>1){
            int index = mediaDatabase.getVoiceList().indexOf(selectedEntity);
            if (touchedSide == HandleSide.LEFT) {
                selectedEntity.gVideoStartTime += xPosInMsec;
                if (index == 0) {
                    if (selectedEntity.gVideoStartTime < 0) {
                        selectedEntity.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity newE = mediaDatabase.getVoiceList().get(index - 1);
                    if (selectedEntity.gVideoStartTime < newE.gVideoEndTime) {
                        selectedEntity.gVideoStartTime = newE.gVideoEndTime;
                    }
                }
                int tempMsec = selectedEntity.gVideoEndTime - clipMinMsec;
                if (selectedEntity.gVideoStartTime > tempMsec) {
                    selectedEntity.gVideoStartTime = tempMsec;
                }
            } else {
                // The last segment stops at the timeline end, and any other stops at the next
                // segment's start; then the minimum length is enforced.
                selectedEntity.gVideoEndTime += xPosInMsec;
                if (index == mediaDatabase.getVoiceList().size() - 1) {
                    int duration = timelineToMsec(timelineLength);
                    if (selectedEntity.gVideoEndTime > duration) {
                        selectedEntity.gVideoEndTime = duration;
                    }
                } else {
                    SoundEntity newE = mediaDatabase.getVoiceList().get(index + 1);
                    if (selectedEntity.gVideoEndTime > newE.gVideoStartTime) {
                        selectedEntity.gVideoEndTime = newE.gVideoStartTime;
                    }
                }
                int tempMsec = selectedEntity.gVideoStartTime + clipMinMsec;
                if (selectedEntity.gVideoEndTime < tempMsec) {
                    selectedEntity.gVideoEndTime = tempMsec;
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mediaDatabase==null)
            return;

        // The background band starts at the first frame index from getFrameRange, at 50 px per
        // frame, and runs to the timeline end.
        int[] indexes = getFrameRange(timelineOffset);
        setPaint(5);
        float startX = -timelineOffset + centerX + (indexes[0] * 50);// 起始位置的横坐标
        // 填充剩余的时间线
        float rectEndX = -timelineOffset + centerX + timelineLength;
        canvas.drawRect(startX, padding + 0, rectEndX, bottomLimit, paint);

        if(mediaDatabase.getVoiceList()!=null) {
            // Draws all audio segments
            ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
            for (int i = 0; i < voiceList.size(); i++) {
                SoundEntity e = voiceList.get(i);
                // The screen x of time 0; the cursor at centerX shows the time at timelineOffset.
                float x = -timelineOffset + centerX; // 初始位置
                startX = (int) (e.gVideoStartTime * 50 * 1.0f / msecPerFrame) + x;
                float endX = (int) ((e.gVideoEndTime - e.gVideoStartTime) * 1.0f * 50.0f / msecPerFrame) + startX;
                // Stops at the first segment that starts past the timeline end, so later list
                // entries are not drawn.
                if(startX>rectEndX){
                    break;
                }
                // Drawing also rewrites the entity's stored gVideoEndTime so that it ends at the
                // timeline end.
                if(endX>rectEndX){
                    e.gVideoEndTime=e.gVideoStartTime+((int)((rectEndX-startX)*1.0f*msecPerFrame/50.0f));
                    endX=rectEndX;
                }
                // The selected segment is painted differently from the others.
                if (selectedEntity != null && e.equals(selectedEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(startX, 0 + padding, endX, bottomLimit, paint);
            }
        }

        // Draws the music axis bitmap
        setPaint(2);
        // Drawn after the segments so it lies on top of them; null is passed as the paint here.
        canvas.drawBitmap(musicAxisBitmap, null, handleRect, null);

        // Handles are hidden while recording (RECORD or RECORD_DONE) even if an entity is
        // selected.
        if (selectedEntity != null
                && (touchState == TouchMode.CLICK
                || touchState == TouchMode.SLIDE || touchState == TouchMode.TOUCH)) {
            startX = -timelineOffset + centerX + (int) (selectedEntity.gVideoStartTime * 50 * 1.0f / msecPerFrame);
            float endX = (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * 50.0f / msecPerFrame) + startX;
            // Clamps the end to the timeline end and the start to no further than the end, so the
            // two handles never cross.
            if(endX>rectEndX){
                endX=rectEndX;
            }
            if(startX>endX){
                startX=endX;
            }
            if (selected) {
                // Draws both left and right selection handles
                if (touchedSide == HandleSide.LEFT) {
                    drawHandle(endX, false, canvas, HandleSide.RIGHT);
                    drawHandle(startX, true, canvas, HandleSide.LEFT);
                } else if (touchedSide == HandleSide.RIGHT) {
                    drawHandle(startX, false, canvas, HandleSide.LEFT);
                    drawHandle(endX, true, canvas, HandleSide.RIGHT);
                } else {
                    // Determines the order in which the handles are drawn
                    if (startX <= viewWidth / 6) {
                        drawHandle(startX, false, canvas, HandleSide.LEFT);
                        drawHandle(endX, false, canvas, HandleSide.RIGHT);
                    } else {
                        drawHandle(endX, false, canvas, HandleSide.RIGHT);
                        drawHandle(startX, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Returns which handle of the selected segment lies within handleWidth of xPos, or null.
     * Example: handleWidth 30 and startX 400 give a left hit for 370 < x < 430. Where the zones
     * overlap, the right handle wins in the left sixth and the left handle wins elsewhere.
     */
    @Override
    protected HandleSide getTouchedSide(final float xPos) {
        HandleSide handleSide = null;
        float startX = 0;
        float endX = 0;

        // If the audio segment is selected
        if (selected) {
            startX = -timelineOffset + centerX
                    + (int) (selectedEntity.gVideoStartTime * 50 * 1.0f / msecPerFrame);
            endX = (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f
                    * 50.0f / msecPerFrame)
                    + startX;

            // Determines which handle was touched
            if (xPos <= viewWidth / 6) {

                if (xPos > endX - handleWidth && xPos < endX + handleWidth) {
                    handleSide = HandleSide.RIGHT;
                } else if (xPos > startX - handleWidth && xPos < startX + handleWidth) {
                    handleSide = HandleSide.LEFT;
                }
            } else {
                if (xPos > startX - handleWidth && xPos < startX + handleWidth) {
                    handleSide = HandleSide.LEFT;
                } else if (xPos > endX - handleWidth && xPos < endX + handleWidth) {
                    handleSide = HandleSide.RIGHT;
                }
            }
        }
        return handleSide;
    }

    /**
     * Linear scan with both ends inclusive, returning the first match. Where one segment ends
     * exactly at the next one's start, the earlier list entry wins. Returns null when there is no
     * database, no list or no match.
     */
    public SoundEntity entityAt(final int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if(mediaDatabase.getVoiceList()==null){
            return null;
        }
        for (SoundEntity e : mediaDatabase.getVoiceList()) {
            if (msec >= e.gVideoStartTime && msec <= e.gVideoEndTime) {
                return e;
            }
        }
        return null;
    }

    /**
     * Also resets touchState to TOUCH so the handles show for the new selection.
     */
    public void setCurSoundEntity(SoundEntity tSoundEntity) {
        selectedEntity = tSoundEntity;
        touchState = TouchMode.TOUCH;
        invalidate();
    }

    public SoundEntity getCurSoundEntity() {

        return this.selectedEntity;
    }

    /**
     * Leaves touchState unchanged.
     */
    public void clearSelection() {
        selectedEntity = null;

        invalidate();
    }

    /**
     * Clears the selection even when tEntity was not the selected segment. Only entities marked
     * deletable have their file removed from disk.
     */
    public void removeEntity(SoundEntity tEntity, final boolean doInvalidate) {
        if (mediaDatabase == null || tEntity == null) {
            return;
        }
        if(mediaDatabase.getVoiceList()==null){
            selectedEntity = null;
            return;
        }
        if(tEntity.deletable){
            FileUtil.deleteFile(tEntity.path);
        }
        mediaDatabase.getVoiceList().remove(tEntity);
        selectedEntity = null;
        touchState = TouchMode.TOUCH;
        if (doInvalidate) {
            invalidate();
        }
    }

    /**
     * Returns the segment under the cursor in either case, but changes the selection only when
     * addEnabled is true.
     */
    public SoundEntity selectAtCursor(final boolean addEnabled) {
        int msec = timelineToMsec(timelineOffset);
        SoundEntity e = entityAt(msec);
        if (addEnabled) {
            selectedEntity = e;
            invalidate();
        }
        return e;
    }

    /**
     * In RECORD a drag neither scrolls nor resizes until finishRecording switches to RECORD_DONE.
     */
    public synchronized void startRecording() {
        touchState = TouchMode.RECORD;
    }

    /**
     * The player made by MediaPlayer.create here is only used to read the duration and is
     * released once it has been read. If the URI yields no player, the entity's times stay as they were.
     */
    public synchronized int finishRecording(Context context,final String soundPath,final long duration) {
        // Result 0 means no selection or no path, 1 means the segment was removed as too short,
        // and 2 means it was kept.
        int result = 0;
        touchState = TouchMode.RECORD_DONE;
        if (selectedEntity == null || soundPath == null) {
            return 0;
        }
        selectedEntity.path = soundPath;
        Uri uri = Uri.parse(soundPath);
        if (uri != null) {
            MediaPlayer tempMediaPlayer = null;
            tempMediaPlayer = MediaPlayer.create(context, uri);
            if(tempMediaPlayer!=null){
                selectedEntity.duration = tempMediaPlayer.getDuration();
                tempMediaPlayer.release();
                selectedEntity.gVideoEndTime = selectedEntity.gVideoStartTime + selectedEntity.duration;
            }
        } else {
            selectedEntity.duration = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
        }
        // Moves the offset one pixel on unless it is already at the end, before the listener is
        // told the position.
        if (timelineOffset < timelineLength) {
            timelineOffset += 1;
        }
        // Both the caller's duration and the measured duration must reach 1000 ms. If no player
        // was created, the measured duration keeps its earlier value.
        if (duration < 1000 || selectedEntity.duration < 1000) {
            removeEntity(selectedEntity, true);
            result = 1;
        } else {
            invalidate();
            if (timelineListener != null) {
                timelineListener.onTimelineScrolled(getTimeline());
                SoundEntity sNewEntity = entityAt(timelineToMsec(timelineOffset));
                timelineListener.onEntitySelected(sNewEntity);
            }
            // The selection is dropped after success, so the next touch starts with nothing
            // selected.
            selectedEntity = null;
            result = 2;
        }
        return result;
    }

    public SoundEntity addEntity(ClipInfo newEntity,final boolean loopPlay,boolean deletable) {
        if (mediaDatabase == null) {
            return null;
        }
        // The new segment starts at the cursor and is kept only if at least clipMinMsec fits
        // before the next segment or the timeline end. Example: length 10000, cursor 9500 and
        // clipMinMsec 1000 leave 500, so it is removed and null is returned.
        SoundEntity soundEntity = SoundEntity.createSoundEntity("","",0,0,0,0,loopPlay,50);
        soundEntity.deletable = deletable;
        soundEntity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addVoiceEntity(soundEntity);
        // The position is looked up after insertion, so the neighbour check uses wherever
        // addVoiceEntity placed it.
        int index = mediaDatabase.getVoiceList().indexOf(soundEntity);
        int duration = timelineToMsec(timelineLength);
        if (mediaDatabase.getVoiceList().size() == 1 || index == mediaDatabase.getVoiceList().size() - 1) {
            if (duration - getMsecForTimeline() < clipMinMsec) {
                removeEntity(soundEntity, false);
                return null;
            }
            // The end is the start plus end_time minus start_time, then capped at the timeline
            // end.
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime
                    + soundEntity.end_time - soundEntity.start_time;
            if (soundEntity.gVideoEndTime > duration) {
                soundEntity.gVideoEndTime = duration;
            }
        } else {
            SoundEntity newE = mediaDatabase.getVoiceList().get(
                    index + 1);
            if (newE.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {
                removeEntity(soundEntity, false);
                return null;
            }
            // Same length rule, but capped at the next segment's start.
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime
                    + soundEntity.end_time - soundEntity.start_time;
            if (soundEntity.gVideoEndTime > newE.gVideoStartTime) {
                soundEntity.gVideoEndTime = newE.gVideoStartTime;
            }
        }
        selectedEntity = soundEntity;
        invalidate();
        return soundEntity;
    }
    /**
     * Unlike removeEntity, this does not touch the file or touchState.
     */
    public void deleteSelected() {
        if (selectedEntity != null) {
            mediaDatabase.getVoiceList().remove(selectedEntity);
            selectedEntity = null;
            invalidate();
        }
    }
    /**
     * Returns {status, code}: {0,0} for no selection or an empty path, {1,0} when the recording is
     * shorter than clipMinMsec and is removed, and {2, end ms} when kept. end_time is kept equal
     * to the segment length.
     */
    public int[] applyRecordedPath(Context context, String recordedPath) {
        int resultStatus = 0;
        int resultCode = 0;
        if (selectedEntity == null || recordedPath == null
                || "".equals(recordedPath)) {
            resultStatus = 0;
            resultCode = 0;
            return new int[] { resultStatus, resultCode };
        }
        selectedEntity.path = recordedPath;
        Uri uri = Uri.parse(recordedPath);
        if (uri != null) {
            MediaPlayer tempMediaPlayer = null;
            tempMediaPlayer = MediaPlayer.create(context, uri);
            if(tempMediaPlayer!=null){
            selectedEntity.duration = tempMediaPlayer.getDuration();
            selectedEntity.gVideoEndTime = selectedEntity.gVideoStartTime + selectedEntity.duration;
            selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            tempMediaPlayer.release();
            }
        } else {
            selectedEntity.duration = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
        }
        if (timelineOffset < timelineLength) {
            timelineOffset += 1;
        }
        // The threshold here is clipMinMsec, where finishRecording uses 1000 ms.
        if (selectedEntity.duration < clipMinMsec) {
            removeEntity(selectedEntity, true);
            resultStatus = 1;
            resultCode = 0;
            return new int[] { resultStatus, resultCode };
        } else {
            int index = mediaDatabase.getVoiceList().indexOf(selectedEntity);
            int duration = timelineToMsec(timelineLength);
            // Example: start 4000 and a 3000 ms recording give end 7000. If the next segment
            // starts at 6000, the end becomes 6000, end_time 2000, and the result is {2,6000}.
            if (mediaDatabase.getVoiceList().size() == 1 || index == mediaDatabase.getVoiceList().size() - 1) {
                if (selectedEntity.gVideoEndTime > duration) {
                    selectedEntity.gVideoEndTime = duration;
                    selectedEntity.end_time = selectedEntity.gVideoEndTime
                            - selectedEntity.gVideoStartTime;
                }
            } else {
                SoundEntity newE = mediaDatabase.getVoiceList().get(index + 1);
                if (selectedEntity.gVideoEndTime > newE.gVideoStartTime) {
                    selectedEntity.gVideoEndTime = newE.gVideoStartTime;
                    selectedEntity.end_time = selectedEntity.gVideoEndTime
                            - selectedEntity.gVideoStartTime;
                }
            }
            invalidate();
            if (timelineListener != null) {
                timelineListener.onTimelineScrolled(getTimeline());
                SoundEntity sNewEntity = entityAt(timelineToMsec(timelineOffset));
                timelineListener.onEntitySelected(sNewEntity);
            }
            resultStatus = 2;
            resultCode = selectedEntity.gVideoEndTime;
            selectedEntity = null;
            return new int[] { resultStatus, resultCode };
        }
    }
    /**
     * Moves the selected end later by tForwardMsc, clamps it, and scrolls by only the amount
     * actually applied so the cursor follows the end. Returns 0 with no selection, 1 when clamped
     * and 2 when applied in full.
     */
    public int extendSelectedEnd(int tForwardMsc) {
        if (selectedEntity == null) {
            return 0;
        } else {
            int result = 0;
            // Requested extension, kept to tell whether it had to be clamped
            int requestedMsc = tForwardMsc;
            int index = mediaDatabase.getVoiceList().indexOf(selectedEntity);
            selectedEntity.gVideoEndTime += tForwardMsc;
            // As in applyRecordedPath, end_time is stored as the segment length.
            selectedEntity.end_time=selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            int temp;
            // The last segment is clamped to the timeline end, and any other to the next segment's
            // start.
            if (index == mediaDatabase.getVoiceList().size() - 1) {
                int duration = timelineToMsec(timelineLength);
                if (selectedEntity.gVideoEndTime > duration) {
                    temp = selectedEntity.gVideoEndTime;
                    selectedEntity.gVideoEndTime = duration;
                    selectedEntity.end_time=selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
                    tForwardMsc = tForwardMsc - (temp - duration);
                }
            } else {
                SoundEntity newE = mediaDatabase.getVoiceList().get(index + 1);
                if (selectedEntity.gVideoEndTime > newE.gVideoStartTime) {
                    temp = selectedEntity.gVideoEndTime;
                    selectedEntity.gVideoEndTime = newE.gVideoStartTime;
                    selectedEntity.end_time=selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
                    // Example: end 5000, next start 5300 and a request of 500 give end 5300 and an
                    // applied 300, so the result is 1.
                    tForwardMsc = tForwardMsc - (temp - newE.gVideoStartTime);
                }
            }
            timelineOffset += (float) msecToTimeline(tForwardMsc);
            invalidate();
            if (timelineListener != null) {
                timelineListener.onTimelineScrolled(getTimeline());
                timelineListener.onEntitySelected(selectedEntity);
            }
            if(tForwardMsc<requestedMsc){
                result = 1;
            }else{
                result = 2;
            }
            return result;
        }
    }
    public void scrollToTime(final int msec,final boolean notify) {
        // Truncated to whole pixels. Example: msecPerFrame 40 and 3000 ms give 3750 px. The
        // listener gets the entity at the exact msec, not at the rounded offset.
        timelineOffset = (int) (msec * 1.0f / msecPerFrame * 50.0f);
        invalidate();
        if (notify && timelineListener != null) {
            SoundEntity sNewEntity = entityAt(msec);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onEntitySelected(sNewEntity);
        }
    }

    /**
     * Sets the listener for this timeline view.
     * 
     * @param listener TimelineListener passed to notify timeline view changes.
     */
    public void setOnTimelineListener(final TimelineListener listener) {
        // Only one listener is kept, and a new one replaces it. Null is allowed because every call
        // site checks for it.
        timelineListener = listener;
    }
    /**
     * Gets the time range the music can be adjusted.
     * 
     * @param tSoundEntity
     * @return 音乐调节的时间范围
     */
    public int[] getAdjustableRange(SoundEntity tSoundEntity) {
        // Starts from the entity's own bounds, which are kept if the list is empty. Otherwise the
        // range runs to the timeline edges or to 1 ms inside each neighbour. Example: previous end
        // 2000 and next start 8000 give {2001, 7999}.
        int[] adjustableRange = {tSoundEntity.gVideoStartTime, tSoundEntity.gVideoEndTime};
        
        if(mediaDatabase.getVoiceList().size()==1){
            adjustableRange[0]=0;
            adjustableRange[1]=this.timelineToMsec(timelineLength);
        }else if(mediaDatabase.getVoiceList().size()>1){
            int index = mediaDatabase.getVoiceList().indexOf(tSoundEntity);
            if(index==0){
                adjustableRange[0]=0;
            }else{
                adjustableRange[0]=mediaDatabase.getVoiceList().get(index-1).gVideoEndTime+1;
            }
            if(index==mediaDatabase.getVoiceList().size()-1){
                adjustableRange[1]=this.timelineToMsec(timelineLength);
            }else{
                adjustableRange[1]=mediaDatabase.getVoiceList().get(index+1).gVideoStartTime-1;
            }
        }
        return adjustableRange;
    }
    /**
     * Interface for a timeline listener to notify of timeline modification
     * events.
     */
    public interface TimelineListener {
        /**
         * Called when the user scrolled the timeline or modified a soundeffect
         * selection.
         * 
         * @param scrollPos int position in MSec.
         */
        void onTimelineScrolled(final int scrollPos);

        /**
         * Called when the user tapped on the timeline effectively 'selecting'
         * an effect.
         * 
         * @param allowAdd The add button should be enabled.
         * @param timeSec The effect selection time in seconds.
         */
        void onSelectionChanged(final boolean allowAdd, final float timeSec);

        /**
         * Called when the user pressed down on this timeline objec.
         * 
         * @param view The timeline view that was touched.
         */
        void onTimelineTouched(final VoiceTimelineView view);

        /**
         * Called when the user released this timeline view.
         * 
         * @param view The timeline view that was released.
         */
        void onTimelineReleased(final VoiceTimelineView view);

        /**
         * Called when an entity is activated.
         * 
         * @param entity
         * 
         */
        void onEntitySelected(final SoundEntity entity);
    }
}
