/*
 * Draws an upper half-ring gauge: a background arc over the top, and a coloured arc filling it
 * from the left in proportion to a percentage. The percentage is drawn as bold centred text, and
 * below it a flight count with a singular or plural label from string resources. Colour, percent
 * and count can come from XML attributes. setColor rebuilds the paints and redraws, while the
 * other setters only store values. initPaints loads the labels through the context field, so that
 * field must be set before it runs.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.obdaren.R;

import unnamed.ColorScale;
import unnamed.DisplayUtils;

public class HalfcircleIndexView extends View {
    private static final int defaultColor = ColorScale.colorBase;

    /**
     * There is no initialiser here; each constructor path assigns color before initPaints runs,
     * using the XML value or the default.
     */
    private int color;
    private int percent = 0;
    private int flightCount = 0;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint percentPaint;
    private Paint flightsPaint;

    private String flightLabel;
    private String flightsLabel;
    /**
     * Kept so initPaints can load the label strings. Each constructor assigns it before calling
     * initPaints.
     */
    private Context context;

    private float density;


    public HalfcircleIndexView(Context context) {
        super(context);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.color = defaultColor;

        this.initPaints();
    }

    public HalfcircleIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HalfcircleIndexView, 0, 0);

        try {
            this.color = a.getColor(0, defaultColor);
            this.percent = a.getInt(2, 0);
            this.flightCount = a.getInteger(3, 0);
        } finally {
            a.recycle();
        }

        this.initPaints();
    }

    public HalfcircleIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private void initPaints() {
        // The labels are loaded again on every initPaints, so setColor reloads them as well.
        this.flightLabel = context.getString(R.string.cab_airport_flight);
        this.flightsLabel = context.getString(R.string.cab_airport_flights);

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(0xff656565);

        this.progressPaint = new Paint();
        this.progressPaint.setStyle(Paint.Style.STROKE);
        // No colour is set here; onDraw copies color into this paint on every frame.
        this.progressPaint.setAntiAlias(true);

        this.percentPaint = new Paint();
        this.percentPaint.setStyle(Paint.Style.FILL);
        this.percentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.percentPaint.setAntiAlias(true);

        this.flightsPaint = new Paint();
        this.flightsPaint.setStyle(Paint.Style.FILL);
        this.flightsPaint.setAntiAlias(true);
        // The flight count text always uses the default colour, not the custom color.
        this.flightsPaint.setColor(defaultColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 128 by 112 dp. Only an EXACTLY spec replaces it; AT_MOST and
        // UNSPECIFIED both use the default.
        int defaultX = DisplayUtils.dpToPx(128, this.density);
        int defaultY = DisplayUtils.dpToPx(112, this.density);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int desiredX;

        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                desiredX = defaultX;
                break;
            case MeasureSpec.AT_MOST:
                desiredX = defaultX;
                break;
            case MeasureSpec.EXACTLY:
                desiredX = MeasureSpec.getSize(widthMeasureSpec);
                break;
            default:
                desiredX = defaultX;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int desiredY;

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                desiredY = defaultY;
                break;
            case MeasureSpec.AT_MOST:
                desiredY = defaultY;
                break;
            case MeasureSpec.EXACTLY:
                desiredY = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default:
                desiredY = defaultY;
                break;
        }

        setMeasuredDimension(desiredX, desiredY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        // Both sizes come from the measured width, so the arc bounds are square. For width 200,
        // the stroke is 6, the inset 12, and the box spans 12 to 188 each way.
        final int height = getMeasuredWidth();
        float progressStroke = height * 0.03f;

        // The inset is twice the stroke width, so the stroke, which is centred on the box edge,
        // stays inside the view.
        float inset = progressStroke * 2f;

        this.backgroundPaint.setStrokeWidth(progressStroke);
        // The arc starts at -180 degrees, the left side, and sweeps 180 degrees clockwise over the
        // top to the right side: the upper half.
        canvas.drawArc(new RectF(inset, inset, width - inset, height - inset), -180f, 180f, false, this.backgroundPaint);

        // A percent of 50 gives 90 degrees, ending at top centre. A value outside 0 to 100 is used
        // unchanged.
        float progressAngle = 180f * (this.percent / 100f);
        this.progressPaint.setStrokeWidth(progressStroke);
        this.progressPaint.setColor(this.color);
        canvas.drawArc(new RectF(inset, inset, width - inset, height - inset), -180f, progressAngle, false, this.progressPaint);

        float textSize = height * 0.25f;

        this.percentPaint.setTextSize(textSize);
        this.percentPaint.setColor(this.color);

        String percentText = String.valueOf(this.percent) + "%";
        float textLen = this.percentPaint.measureText(percentText);

        // The percent text's baseline is at height / 2, the centre line of the arc; for width 200
        // that is y 100.
        canvas.drawText(percentText, (width / 2) - textLen / 2, height / 2, this.percentPaint);

        textSize = height * 0.18f;

        this.flightsPaint.setTextSize(textSize);
        this.flightsPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The singular label is used only for exactly 1; 0 and every other count take the plural.
        String flightsText = String.valueOf(this.flightCount) + " " + ((this.flightCount == 1) ? this.flightLabel : this.flightsLabel);
        textLen = this.flightsPaint.measureText(flightsText);

        // The count's baseline sits 1.25 text sizes below the centre. For width 200 the size is
        // 36, so the baseline is 100 + 36 + 9 = 145.
        canvas.drawText(flightsText, (width / 2) - textLen / 2, ((height / 2) + textSize) + (textSize / 4), this.flightsPaint);
    }

    public void setColor(int color) {
        this.color = color;
        this.initPaints();
        this.invalidate();
        this.requestLayout();
    }

    public void setValue(float value) {
        // This takes a fraction: 0.425 becomes Math.round(42.5) = 43. The value is stored without
        // a redraw.
        this.percent = Math.round(value * 100f);
    }

    /**
     * Java picks the overload from the argument type: setValue(1) stores 1 percent, but
     * setValue(1f) stores 100.
     */
    public void setValue(int percent) {
        this.percent = percent;
    }

    public void setFlights(int flights) { this.flightCount = flights; }

}
