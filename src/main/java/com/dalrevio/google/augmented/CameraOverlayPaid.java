/*
 * Draws full aircraft labels over the camera view and reports which label a tap hits, without
 * acting on it. Each draw projects every target to the screen, stores the point and its pixel
 * distance from the view centre on the target, then sorts the shared list so labels nearer the
 * centre are drawn later and end up on top. trackTouch scans that list from the end, so a tap on
 * overlapping labels picks the one drawn topmost at the last draw. Targets are added by
 * setTouchListener and all removed by clearTouch.
 */
package com.dalrevio.google.augmented;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.obdaren.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AircraftTarget;
import unnamed.TouchTracker;
import unnamed.UnitFormatter;
import unnamed.Vector2f;

@SuppressLint("NewApi")
public class CameraOverlayPaid extends View implements TouchTracker {
	
	ArrayList<AircraftTarget> items;
	private android.graphics.Paint backgroundPaint;
	private android.graphics.Paint shadowPaint;
	private Bitmap boxBitmap;
	private android.graphics.Paint textPaint;
	private UnitFormatter formatter;
	private Bitmap toIcon;
	private Bitmap fromIcon;

	public CameraOverlayPaid(Context context) {
		super(context);
		
		items = new ArrayList<AircraftTarget>();
		backgroundPaint = new android.graphics.Paint();
		shadowPaint = new android.graphics.Paint();
		textPaint = new android.graphics.Paint();
		textPaint.setColor(0xffeeeeee);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAntiAlias(true);

		boxBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fr24_box);
		fromIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ag_from_filled);
		toIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ag_to_filled);
		
		formatter = new UnitFormatter(context);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * Uses the same projection as the free overlay: horizontal angles from -22.5 to 22.5 degrees
	 * map to 0 to the width, and the vertical angle minus atan(0.3048*altitude/distance) maps to 0
	 * to the height. For example, a horizontalAngle of 0 gives x = width/2.
	 */
	final private Vector2f toScreenPoint(AircraftTarget target)
	{
		float x = (float) (Math.toDegrees(target.horizontalAngle)+22.5)/45f*getWidth();
		float y = (float) ((float) (target.verticalAngle - (float) Math.atan(0.3048f*target.altitude / target.distance) + Math.toRadians(22.5))/Math.toRadians(45)*getHeight());
		return new Vector2f(x, y);
	}
	
	@Override
	public AircraftTarget trackTouch(MotionEvent event) {
		AircraftTarget tapped = null;
		final int action = MotionEventCompat.getActionMasked(event);

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				// Find a touch target the touch overlaps, return it
				for (int i = items.size() - 1; i >= 0; i--)
				{
					AircraftTarget t = items.get(i);
					Vector2f screenPoint = toScreenPoint(t);
					// The hit box is the label bitmap, placed with the point a third of its width
					// from the left edge; the edges themselves do not count as hits.
					float left   = (float) (screenPoint.x - boxBitmap.getWidth()*0.33);
					float right  = left + boxBitmap.getWidth();
					float top    = screenPoint.y;
					float bottom = top + boxBitmap.getHeight();
					
					float touchX = event.getX();
					float touchY = event.getY();

					if (touchX > left && touchX < right && touchY > top && touchY < bottom)
					{
						tapped = t;
						break;
					}
				}
				break;
		}

		return tapped;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		backgroundPaint.setColor(0x99ffffff);
		shadowPaint.setColor(0x80000000);
		
		canvas.drawColor(Color.TRANSPARENT);
		float scale = getResources().getDisplayMetrics().density;
		
		// Set text alignment
		textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
		
		for (AircraftTarget t : items)
		{
			Vector2f p = toScreenPoint(t);
			// The cached point is used for the centre distance and by the drawing loop below, and
			// it is recomputed on every draw.
			t.screenPoint = p;

			float deltaX = Math.abs(getWidth()/2 - p.x);
			float deltaY = Math.abs(getHeight()/2 - p.y);
			
			// Euclidean pixel distance from the view centre; for example, a point 30 px to the
			// side and 40 px above the centre gives 50.
			t.centerDistance = (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY);
		}

		// Sorts the shared list in place, which also sets the order that trackTouch scans.
		Collections.sort(items, new DistanceComparator());
		
		// Draw airplane texts
		for (AircraftTarget t : items)
		{
			float x = t.screenPoint.x;
			float y = t.screenPoint.y;
			float distance = t.distance;

			float left   = (float) (x - boxBitmap.getWidth()*0.33);
			canvas.drawBitmap(boxBitmap, left, y,  null);
			
			float left2  = left + 8*scale;
			
			float top1   = y + 31*scale;
			float top2   = top1+12f*scale;
			float top3   = top1+22f*scale;
			
			// Draw airplane callsign text
			String str = String.format("%6s", t.callsign);
			textPaint.setTextSize(16f*scale);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(str, left2, top1, textPaint);
			
			// Draw aircraft type
			float w = textPaint.measureText(str);
			str = " / " + String.format("%6s",t.aircraftType);
			textPaint.setTextSize(13f*scale);
			textPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(str, left2+w, top1, textPaint);
			
			// Draw airplane orign/destination airport
			textPaint.setTextSize(14f*scale);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// Origin and destination are padded to three characters, and the destination column
			// starts after the measured origin width plus 12 dp.
			str = String.format("%3s",t.origin);
			float width = textPaint.measureText(str);
			canvas.drawBitmap(fromIcon, left2, top2, null);
			left2 = left2 + fromIcon.getWidth() + 8*scale;
			canvas.drawText(str, left2, top3, textPaint);
			
			left2 = left2 + width + 12f*scale;
			canvas.drawBitmap(toIcon, left2, top2, null);
			left2 = left2 + toIcon.getWidth() + 8*scale;
			canvas.drawText(String.format("%3s",t.destination), left2, top3, textPaint);
			
			// Draw speed/altitude
			str = String.format("%3d ",(int) (t.speed*formatter.speedFactor));
			str += formatter.speedUnit + " / ";
			str += String.format("%5d " + formatter.altitudeUnit,(int) (t.altitude*formatter.altitudeFactor)) + " (" + t.note + ")";
			textPaint.setTextSize(12f*scale);
			textPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(str, left + 8*scale, top3+15f*scale, textPaint);
			
			textPaint.setTextSize(16f*scale);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		    // The distance is divided by 1000, scaled by the distance factor and truncated; its
		    // digit count picks the right-aligned position below.
		    str = String.valueOf((int) ((distance/1000f)*formatter.distanceFactor));
			float height = textPaint.measureText(str);
			
			left2 = 0;
			float left3 = 0;
			// One to three digits get less right padding and a larger unit offset as the count
			// grows; four or more digits leave both positions at 0.
			if (str.length() == 1)
			{
				left3 = left + boxBitmap.getWidth() - height - 14*scale;
				left2 = left3 + 0*scale;
			} else if (str.length() == 2)
			{
				left3 = left + boxBitmap.getWidth() - height - 10*scale;
				left2 = left3 + 4*scale; 
			} else if (str.length() == 3)
			{
				left3 = left + boxBitmap.getWidth() - height - 5*scale;
				left2 = left3 + 9*scale;
			}
			
			canvas.drawText(str, left3, top1-8f*scale, textPaint);
			
			textPaint.setTextSize(8f*scale);
			textPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(formatter.distanceUnit, left2, top1, textPaint);
		}
	}
	
	/**
	 * Orders by descending centre distance, so the label farthest from the centre sorts first and
	 * the nearest sorts last; Collections.sort is stable, so equal distances keep their relative
	 * order.
	 */
	final public class DistanceComparator implements Comparator
	{		
		@Override public int compare(Object lhs, Object rhs) {
			AircraftTarget t1 = (AircraftTarget) lhs;
			AircraftTarget t2 = (AircraftTarget) rhs;
			// Negating Float.compare reverses the natural ascending order.
			return -Float.compare(t1.centerDistance, t2.centerDistance);
		}
	}

	@Override public final void clearTouch() {
		// Drops every target, so taps return null until targets are added again.
		items.clear();
	}

	@Override public final void setTouchListener(AircraftTarget target) {
		// Appends without checking for duplicates.
		items.add(target);
	}
}
