/*
 * Draws a horizontal range selector with two thumbs over a filled band and lets the user drag
 * either thumb to change the selected minimum or maximum. Both thumbs are stored as fractions in
 * 0..1 in normalizedMin and normalizedMax. normalizedToValue and valueToNormalized map these to
 * and from the absolute range set at construction, and NumberType converts results back to
 * absoluteMin's Number subclass. A thumb is picked on DOWN, moved on each MOVE with the change
 * reported to the optional listener, and released on UP or CANCEL. The two fractions are kept
 * across state saves in a Bundle.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.videomaker.videomusic.R;

import java.math.BigDecimal;

public class TextRangeSeekBar<T extends Number> extends ImageView {

    /**
     * Decoded during field initialisation, before any constructor body runs. The thumb size fields
     * below all derive from the normal bitmap.
     */
    private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);

    private final float thumbWidth = thumbNormal.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * thumbNormal.getHeight();
    private final float thumbOffset = 0.30f * thumbHalfHeight;
    /**
     * Inset at each end equal to half a thumb, so a thumb at 0 or 1 is drawn fully inside the
     * view.
     */
    private final float padding = thumbHalfWidth;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Thumb held in the current gesture, or null. onDraw reads it to choose the pressed bitmap.
     */
    public Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> rangeListener;

    private final Paint paint = new Paint();

    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * Double copies of the absolute bounds used in all range arithmetic.
     */
    private final double absoluteMinDouble;
    private final double absoluteMaxDouble;
    private final NumberType numberType;
    private int barColor = 0;
    private int screenWidth;
    private boolean textTouch;

    /**
     * absoluteMin's class fixes the NumberType, so an unsupported Number subclass throws
     * IllegalArgumentException. Min is set while normalizedMax is still 1, which caps it at 0.95
     * before max is applied.
     */
    public TextRangeSeekBar(T absoluteMin, T selectedMin, T absoluteMax, T selectedMax, Context context) throws IllegalArgumentException {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.absoluteMinDouble = absoluteMin.doubleValue();
        this.absoluteMaxDouble = absoluteMax.doubleValue();
        this.numberType = NumberType.typeOf(absoluteMin);
        setSelectedMinValue(selectedMin);

        setSelectedMaxValue(selectedMax);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        barColor = getResources().getColor(R.color.seekbar_progress_bg);
    }

    /**
     * Without attributes the range is 0..100, fully selected. With attributes, indexes 0 to 3 of
     * the RangeSeekBar styleable give absolute min, absolute max, selected min and selected max,
     * with the same defaults. Values built here are always Float.
     */
    public TextRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            this.absoluteMin = (T) new Float(0);
            this.absoluteMax = (T) new Float(100);
            this.absoluteMinDouble = absoluteMin.doubleValue();
            this.absoluteMaxDouble = absoluteMax.doubleValue();
            this.numberType = NumberType.typeOf(absoluteMin);
            setSelectedMinValue((T) new Float(0));
            setSelectedMaxValue((T) new Float(100));
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);
            this.absoluteMin = (T) new Float(a.getFloat(0, 0));
            this.absoluteMax = (T) new Float(a.getFloat(1, 100));
            this.absoluteMinDouble = absoluteMin.doubleValue();
            this.absoluteMaxDouble = absoluteMax.doubleValue();
            this.numberType = NumberType.typeOf(absoluteMin);
            setSelectedMinValue((T) new Float(a.getFloat(2, 0)));
            setSelectedMaxValue((T) new Float(a.getFloat(3, 100)));
            a.recycle();
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        barColor = getResources().getColor(R.color.seekbar_progress_bg);
    }

    public void setTextTouch(boolean touch) {
        textTouch = touch;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public T getAbsoluteMinValue() {
        return absoluteMin;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    /**
     * When the absolute range is empty, the min thumb goes to 0. Otherwise the value is normalized
     * (25 in 0..100 becomes 0.25) and then clamped by setNormalizedMinValue.
     */
    public void setSelectedMinValue(T value) {
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * When the absolute range is empty, the max thumb goes to 1.
     */
    public void setSelectedMaxValue(T value) {
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.rangeListener = listener;
    }

    /**
     * Consumes every event. The listener receives thumbIndex 0 for MIN and 1 for MAX, which are
     * the enum ordinals, along with the values after clamping.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                pressedThumb = getThumbAt(event.getX());
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (Thumb.MIN.equals(pressedThumb)) {
                        setNormalizedMinValue(pixelToNormalized(event.getX()));
                        if (rangeListener != null) {
                            rangeListener.onRangeSeekBarChanged(this, getSelectedMinValue(), getSelectedMaxValue(), Thumb.MIN.ordinal());
                        }
                    } else if (Thumb.MAX.equals(pressedThumb)) {
                        setNormalizedMaxValue(pixelToNormalized(event.getX()));
                        if (rangeListener != null) {
                            rangeListener.onRangeSeekBarChanged(this, getSelectedMinValue(), getSelectedMaxValue(), Thumb.MAX.ordinal());
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                invalidate();
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF center_rect = new RectF(padding + normalizedToPixel(normalizedMin), 0, 0, getHeight() - 1);
        // The band spans exactly between the two thumb centres.
        center_rect.left = normalizedToPixel(normalizedMin);
        center_rect.right = normalizedToPixel(normalizedMax);

        paint.setColor(barColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(center_rect, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The same rectangle is drawn again as a white outline over the fill.
        canvas.drawRect(center_rect, paint);

        // draw minimum thumb
        drawThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);
        // draw maximum thumb
        drawThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    /**
     * Saves only the two fractions, under MIN and MAX, next to the parent's state under SUPER.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle written by onSaveInstanceState. The fractions are assigned directly.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // Centres the bitmap horizontally on screenCoord and vertically on the view's middle.
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord - thumbHalfWidth, (float) (0.5 * getHeight() - thumbHalfHeight), paint);
    }

    /**
     * When both thumbs are within reach, a touch on the right half of the view picks MIN and the
     * left half picks MAX; on a 400-pixel view a touch at 300 picks MIN. Returns null when neither
     * is hit.
     */
    private Thumb getThumbAt(float x) {

        Thumb thumb = null;

        boolean minThumbPressed = isThumbHit(x, normalizedMin);
        boolean maxThumbPressed = isThumbHit(x, normalizedMax);

        if (minThumbPressed && maxThumbPressed) {
            thumb = (x / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            thumb = Thumb.MIN;
        } else if (maxThumbPressed) {
            thumb = Thumb.MAX;
        }

        return thumb;
    }

    /**
     * A hit is any x within half a thumb width of the thumb's centre.
     */
    private boolean isThumbHit(float x, double normalizedThumbValue) {

        float pixelThumbValue = normalizedToPixel(normalizedThumbValue);
        return Math.abs(x - pixelThumbValue) <= thumbHalfWidth;
    }

    public void setNormalizedMinValue(double value) {
        // Keeps min at least 0.05 below max, then clamps to 0..1. With max 0.5, a request for 0.48
        // gives 0.45.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax - 0.05d)));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        // Keeps max at least 0.03 above min, then clamps to 0..1. With min 0.4, a request for 0.41
        // gives 0.43.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin + 0.03d)));
        invalidate();
    }

    /**
     * Linear map back to the absolute range, so 0.25 on 0..100 gives 25.0, converted to
     * absoluteMin's number type.
     */
    public T normalizedToValue(double normalized) {
        double v = absoluteMinDouble + normalized * (absoluteMaxDouble - absoluteMinDouble);
        return (T) numberType.convert(v);
    }

    public double valueToNormalized(T value) {
        if (0 != (absoluteMaxDouble - absoluteMinDouble)) {
            return (value.doubleValue() - absoluteMinDouble) / (absoluteMaxDouble - absoluteMinDouble);
        } else {
            return 0d;
        }
    }

    /**
     * Maps 0..1 onto the padded track: 0 gives padding and 1 gives getWidth() - padding.
     */
    public float normalizedToPixel(double normalized) {
        double dimen = (getWidth() - 2 * padding) * normalized;
        return (float) (padding + dimen);
    }

    /**
     * Divides by screenWidth minus both paddings, while normalizedToPixel uses getWidth(), so the
     * two agree when the view is as wide as the screen. The result is clamped to 0..1, and it is 0
     * when the screen is no wider than the two paddings.
     */
    public double pixelToNormalized(float pixel) {
        if (screenWidth <= padding * 2) {
            return 0d;
        } else {
            double dimen = (pixel - padding) / (screenWidth - padding * 2);
            return Math.min(1d, Math.max(0d, dimen));
        }
    }

    public float getpadding() {
        return padding;
    }

    public double getNormalizedMinValue() {
        return normalizedMin;
    }

    public double getNormalizedMaxValue() {
        return normalizedMax;
    }

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        public void onRangeSeekBarChanged(TextRangeSeekBar<T> bar, T minValue, T maxValue, int thumbIndex);
    }

    private enum NumberType {

        LONG,
        DOUBLE,
        INTEGER,
        FLOAT,
        SHORT,
        BYTE,
        BIG_DECIMAL;

        /**
         * Throws IllegalArgumentException for any Number subclass outside the listed seven.
         */
        public static <E extends Number> NumberType typeOf(E number) throws IllegalArgumentException {
            NumberType type = null;

            if (number instanceof Long) {
                type = LONG;
            } else if (number instanceof Double) {
                type = DOUBLE;
            } else if (number instanceof Integer) {
                type = INTEGER;
            } else if (number instanceof Float) {
                type = FLOAT;
            } else if (number instanceof Short) {
                type = SHORT;
            } else if (number instanceof Byte) {
                type = BYTE;
            } else if (number instanceof BigDecimal) {
                type = BIG_DECIMAL;
            } else {
                throw new IllegalArgumentException("Number class '" + number.getClass().getName() + "' is not supported");
            }

            return type;
        }

        /**
         * Integer types truncate toward zero, so 25.9 becomes 25 as INTEGER. DOUBLE autoboxes the
         * value, and BIG_DECIMAL keeps the double's exact binary value.
         */
        public Number convert(double value) {
            Number result = null;

            switch (this) {
                case LONG:
                    result = new Long((long) value);
                    break;
                case DOUBLE:
                    result = value;
                    break;
                case INTEGER:
                    result = new Integer((int) value);
                    break;
                case FLOAT:
                    result = new Float(value);
                    break;
                case SHORT:
                    result = new Short((short) value);
                    break;
                case BYTE:
                    result = new Byte((byte) value);
                    break;
                case BIG_DECIMAL:
                    result = new BigDecimal(value);
                    break;
                default:
                    throw new InstantiationError("can't convert " + this + " to a Number object");
            }

            return result;
        }
    }

    /**
     * Ordinals double as the thumbIndex passed to the listener.
     */
    private enum Thumb {
        MIN, MAX
    }

}
