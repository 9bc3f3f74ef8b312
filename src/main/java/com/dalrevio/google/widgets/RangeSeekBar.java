/*
 * Draws a track, the selected span and two thumbs, all placed through normalizedToScreen. A touch
 * picks the nearer thumb on down and moves it on down, move and up, each time mapping x back
 * through screenToNormalized and clamping so the minimum never passes the maximum. A selected
 * value is its fraction scaled to the absolute bounds and rounded through the subclass's
 * NumberType. The listener fires on release and cancel, and also on down and move when
 * notifyWhileDragging is set.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that select a range between an absolute minimum and maximum.
 * The thumbs are kept as fractions of the bar (0 to 1), so changing the absolute bounds keeps
 * their relative place; an untouched bar selects the whole range. Values are read and set in the
 * number type the subclass names. Only a drag by the user reports a change to the listener.
 */
public abstract class RangeSeekBar<T extends Number> extends View {

    /**
     * Turns the bar's positions back into the subclass's number type.
     */
    public enum NumberType {
        INTEGER;

        /**
         * Math.round rounds half up before the cast to int: 2.5 gives 3 and -2.5 gives -2.
         */
        Number toNumber(double value) {
            return Integer.valueOf((int) Math.round(value));
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onValuesChanged(T minValue, T maxValue);
    }

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Scaled by screen density in the constructor: a 12 dp thumb radius and a 4 dp line height.
     */
    private final float thumbRadius;
    private final float lineHeight;

    private double absoluteMin = 0;
    private double absoluteMax = 100;
    /**
     * Thumb positions as fractions of the track. The setters and moveThumb keep 0 <= normalizedMin
     * <= normalizedMax <= 1.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;

    /**
     * THUMB_NONE between gestures, so move and up events do nothing unless a down chose a thumb
     * first.
     */
    private int pressedThumb = THUMB_NONE;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        linePaint.setColor(0xFFBDBDBD);
        rangePaint.setColor(0xFFFFA000);
        thumbPaint.setColor(0xFF424242);
        setFocusable(true);
    }

    /**
     * The number type of T, used to hand values back to callers.
     */
    protected abstract NumberType getNumberType();

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Only the bound changes and the fractions stay. A fraction of 0.5 with bounds 0 to 100 reads
     * 50, and after the maximum becomes 200 it reads 100.
     */
    public void setAbsoluteMinValue(T value) {
        absoluteMin = value.doubleValue();
        invalidate();
    }

    public void setAbsoluteMaxValue(T value) {
        absoluteMax = value.doubleValue();
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(absoluteMin + normalizedMin * (absoluteMax - absoluteMin));
    }

    public T getSelectedMaxValue() {
        return toValue(absoluteMin + normalizedMax * (absoluteMax - absoluteMin));
    }

    /**
     * Clamped to the absolute minimum and the selected maximum.
     */
    public void setSelectedMinValue(T value) {
        // The value is normalised against the current bounds, so the bounds must be set first.
        // With bounds 0 to 200, a value of 50 becomes 0.25, then is capped at normalizedMax.
        normalizedMin = Math.max(0d, Math.min(normalizedMax, normalize(value.doubleValue())));
        invalidate();
    }

    /**
     * Clamped to the selected minimum and the absolute maximum.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.min(1d, Math.max(normalizedMin, normalize(value.doubleValue())));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        return (T) getNumberType().toNumber(value);
    }

    private double normalize(double value) {
        double span = absoluteMax - absoluteMin;
        // A zero span maps every value to 0 instead of dividing by zero.
        return span == 0 ? 0d : (value - absoluteMin) / span;
    }

    private float normalizedToScreen(double normalized) {
        // The track is inset by one thumb radius at each end so thumbs at 0 and 1 draw whole. With
        // width 300, no padding and radius 12, fraction 0.5 gives 12 + 0.5 * 276 = 150.
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        return (float) (left + normalized * Math.max(0, width));
    }

    private double screenToNormalized(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // A view too narrow for a track, or not yet laid out, maps every touch to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - left) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit it asks for ten thumb radii. Otherwise it takes the given size, even
        // under AT_MOST.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (thumbRadius * 10);
        }
        // One thumb diameter plus vertical padding, unless an exact height is imposed.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - lineHeight / 2;
        float bottom = centerY + lineHeight / 2;

        canvas.drawRect(normalizedToScreen(0d), top, normalizedToScreen(1d), bottom, linePaint);

        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        canvas.drawRect(minX, top, maxX, bottom, rangePaint);

        canvas.drawCircle(minX, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                // Stops a scrolling parent from taking over the gesture once the drag starts.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps straight to the touch point on down.
                moveThumb(event.getX());
                if (notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    moveThumb(event.getX());
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != THUMB_NONE) {
                    moveThumb(event.getX());
                    pressedThumb = THUMB_NONE;
                    setPressed(false);
                    // A completed drag always tells the listener on release, whether or not
                    // notifyWhileDragging is set.
                    notifyListener();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel reports the values as they stand, with the thumbs left where the drag put
                // them.
                pressedThumb = THUMB_NONE;
                setPressed(false);
                notifyListener();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * When both thumbs sit on the same spot, a touch left of them takes the minimum thumb and a
     * touch right of them the maximum one.
     */
    private int nearestThumb(float x) {
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        // Equal distances also happen when the touch is midway. With thumbs at 100 and 200 and a
        // touch at 150, x is not left of 100, so the maximum thumb is taken.
        if (toMin == toMax) {
            return x < minX ? THUMB_MIN : THUMB_MAX;
        }
        return toMin < toMax ? THUMB_MIN : THUMB_MAX;
    }

    private void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (pressedThumb == THUMB_MIN) {
            // Clamping against the other thumb lets the thumbs meet but not cross.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else if (pressedThumb == THUMB_MAX) {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
