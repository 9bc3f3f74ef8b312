/*
 * Draws a round gauge with four layers: a filled background disc, a pie slice sweeping clockwise
 * from the top in proportion to a value out of 5, an inner disc that covers the slice's centre,
 * and the value as bold centred text. The inner disc is 92% of the radius, so the slice shows only
 * as a thin outer ring. The arc colour and starting value can come from XML attributes. setColor
 * rebuilds the paints and redraws; setValue only stores the number. The paints are created in the
 * constructors and reused by every onDraw.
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

import unnamed.ColorScale;
import unnamed.DisplayUtils;
import com.obdaren.R;

public class CircleIndexView extends View {
	/**
	 * The default arc colour, also used when the XML colour attribute is absent.
	 */
	private static final int defaultColor = ColorScale.colorBase;
	
	private int color = defaultColor;
	/**
	 * The gauge value. onDraw maps 5 to a full circle, so 2.5 gives a 180-degree slice.
	 */
	private float value = 0f;
	
	private Paint backgroundPaint;
	private Paint arcPaint;
    private Paint innerPaint;

	private float density;
	
	public CircleIndexView(Context context) {
		super(context);
		
		this.density = context.getResources().getDisplayMetrics().density;
        
        this.initPaints();
	}
	
	public CircleIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.density = context.getResources().getDisplayMetrics().density;
		
        // The attributes are read by index 0 and 2 of this styleable, and the TypedArray is
        // recycled in finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleIndexView, 0, 0);

        try {
        	this.color = a.getColor(0, defaultColor);
        	this.value = a.getFloat(2, 0);
        } finally {
            a.recycle();
        }
        
        this.initPaints();
	}

	public CircleIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        
		this.density = context.getResources().getDisplayMetrics().density;
    }
	
	/**
	 * Builds all three paints again. arcPaint takes the current color, so this must run after
	 * color is set. arcPaint is also the paint for the value text.
	 */
	private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xff656565);
        
        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(0xff1b1b1b);
        
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(this.color);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 128 by 96 dp. Only an EXACTLY spec replaces it: both AT_MOST and
        // UNSPECIFIED take the default as it is, with no clamp to the AT_MOST limit.
        int defaultX = DisplayUtils.dpToPx(128, this.density);
        int defaultY = DisplayUtils.dpToPx(96, this.density);
        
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
		int allwidth = this.getMeasuredWidth();
		int width = this.getMeasuredWidth();
		// The circle's diameter is 70% of the width. For width 200 the height is 140 and the
		// radius 70, and the circle is centred at x 100 and touches the top edge. The measured
		// height is not used.
		int height = width - (int) (width * 0.3f);
		int radius = height / 2;
		int xcenter = allwidth / 2;
		// A value of 5 sweeps 360 degrees. Start angle 270 is straight up, because canvas angles
		// run clockwise from the positive x axis.
		float arcAngle = 360f * (this.value / 5f);
		float startAng = 270f;
		
		// This is the left inset that centres the slice's square bounds. For width 200 and
		// diameter 140 it is (200 - 140) / 2 = 30, so the box spans 30 to 170 across and 0 to 140
		// down.
		float arcHcenter = (allwidth - radius * 2f) / 2;
		
		canvas.drawCircle(xcenter, radius, radius, backgroundPaint);
		canvas.drawArc(new RectF(arcHcenter, 0f, allwidth - arcHcenter, (float)height), startAng, arcAngle, true, arcPaint);
		canvas.drawCircle(xcenter, radius, radius - (radius * 0.08f), innerPaint);

		
        // The text size is a quarter of the width. The baseline sits a third of the text size
        // below the centre, which roughly centres the digits vertically.
        float textSize = allwidth * 0.25f;
        
        String aircraftsText = String.valueOf(this.value);
        // The text is drawn with arcPaint, so its size and typeface are set here on every draw,
        // after the arc has already been drawn with the same paint.
        arcPaint.setTextSize(textSize);
        arcPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float textLen = arcPaint.measureText(aircraftsText);
        canvas.drawText(aircraftsText,  (xcenter - (textLen / 2)), radius + (textSize / 3f), arcPaint);
	}
	
	/**
	 * The paints are rebuilt because arcPaint copies the colour only when it is created;
	 * invalidate then redraws with it.
	 */
	public void setColor(int color) {
		this.color = color;
		this.initPaints();
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * The value is only stored here; nothing in this method triggers a redraw.
	 */
	public void setValue(float value) {
		this.value = value;
	}
}
