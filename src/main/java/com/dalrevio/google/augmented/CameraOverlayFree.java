/*
 * Draws augmented-reality labels for aircraft over the camera view and, when a label is tapped,
 * opens an upgrade promotion dialog. Targets arrive one at a time through setTouchListener and are
 * all removed by clearTouch. onDraw and onTouchEvent project each target to the screen with the
 * same formula, so the tap box matches the drawn box. Each label shows the callsign, aircraft
 * type, an upgrade prompt and the distance.
 */
package com.dalrevio.google.augmented;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.dalrevio.google.fragments.PromotionFragment;
import com.obdaren.R;

import java.util.ArrayList;

import unnamed.AircraftTarget;
import unnamed.TouchTracker;
import unnamed.UnitFormatter;

public class CameraOverlayFree extends View implements TouchTracker {
	
	/**
	 * Targets in insertion order, shared by drawing and tap detection.
	 */
	ArrayList<AircraftTarget> items;
	private android.graphics.Paint backgroundPaint;
	private android.graphics.Paint shadowPaint;
	private Bitmap boxBitmap;
	private android.graphics.Paint textPaint;
	private UnitFormatter formatter;
	private Bitmap upgradeIcon;
	private AugmentedActivity activity;
	
	public CameraOverlayFree(Context context) {
		super(context);
		
		items = new ArrayList<AircraftTarget>();
		backgroundPaint = new android.graphics.Paint();
		shadowPaint = new android.graphics.Paint();
		textPaint = new android.graphics.Paint();
		textPaint.setColor(0xffeeeeee);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAntiAlias(true);

		boxBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fr24_box);
		upgradeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up);
		
		formatter = new UnitFormatter(context);
		// The cast throws unless the view is created by an AugmentedActivity, which supplies the
		// fragment manager for the promotion dialog.
		activity = (AugmentedActivity)context;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			// Uses a software layer from API 11 onward, so this view is drawn without hardware
			// acceleration.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = MotionEventCompat.getActionMasked(event);

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				// Find a touch target the touch overlaps, show the upgrade promotion for it
				for (AircraftTarget t : items)
				{
					// Maps a 45 degree field of view onto the view. Horizontal angles from -22.5
					// to 22.5 degrees span 0 to the width, so 0 lands at the centre. Vertically,
					// the elevation atan(0.3048*altitude/distance) is subtracted from the vertical
					// angle, and the result is shifted and scaled the same way.
					float x = (float) (Math.toDegrees(t.horizontalAngle)+22.5)/45f*getWidth();
					float y = (float) ((float) (t.verticalAngle - (float) Math.atan(0.3048f*t.altitude / t.distance) + Math.toRadians(22.5))/Math.toRadians(45)*getHeight());
					
					// The label box is offset so the target point sits a third of the way in from
					// its left edge, with the box top at the point.
					float left   = (float) (x - boxBitmap.getWidth()*0.33);
					float right  = left + boxBitmap.getWidth();
					float top    = y;
					float bottom = top + boxBitmap.getHeight();
					
					float touchX = event.getX();
					float touchY = event.getY();
					
					if (touchX > left && touchX < right && touchY > top && touchY < bottom)
					{
						AugmentedActivity host = this.activity;
						Resources r = host.getResources();
						
						PromotionFragment pf = PromotionFragment.newInstance(
								r.getString(R.string.promo_ar_title),
								r.getString(R.string.promo_ar_header),
								r.getString(R.string.promo_ar)
								);
						// Only the first overlapping target in list order opens the dialog.
						pf.show(host.getSupportFragmentManager(), "");
						return false;
					}
				}
				// ACTION_DOWN returns false whether or not a label was hit, so this view gets no
				// further events for that gesture; other actions fall through to View.
				return false;
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		backgroundPaint.setColor(0x99ffffff);
		shadowPaint.setColor(0x80000000);
		
		// Clearing to transparent keeps the camera preview visible behind the labels.
		canvas.drawColor(Color.TRANSPARENT);
		// The offsets below are in dp multiplied by density; for example, 8 dp at density 2 is 16
		// px.
		float scale = getResources().getDisplayMetrics().density;
		
		// Set text alignment
		textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);

		// Draw airplane texts
		for (AircraftTarget t : items)
		{
			float x = (float) (Math.toDegrees(t.horizontalAngle)+22.5)/45f*getWidth();
			float y = (float) ((float) (t.verticalAngle - (float) Math.atan(0.3048f*t.altitude / t.distance) + Math.toRadians(22.5))/Math.toRadians(45)*getHeight());
			float distance = t.distance;
			
			float left   = (float) (x - boxBitmap.getWidth()*0.33);
			canvas.drawBitmap(boxBitmap, left, y,  null);
			
			float left2  = left + 8*scale;
			
			float top1   = y + 31*scale;
			float top3   = top1+22*scale;
			float v1     = top1 + 8.0f*scale;
			
			// Draw airplane callsign text
			String str = String.format("%6s", t.callsign);
			textPaint.setTextSize(16f*scale);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(str, left2, top1, textPaint);
			
			// Draw aircraft type
			float w = textPaint.measureText(str);
			// The type text starts right after the measured callsign width and is padded to six
			// characters like the callsign.
			str = " / " + String.format("%6s",t.aircraftType);
			textPaint.setTextSize(13f*scale);
			textPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(str, left2+w, top1, textPaint);
			
			// Draw upgrade prompt
			textPaint.setTextSize(12f*scale);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawBitmap(upgradeIcon, left2, v1+4*scale, null);

			// The prompt text sits to the right of the arrow icon with an 8 dp gap.
			left2 = left2 + upgradeIcon.getWidth() + 8*scale;
			canvas.drawText("Upgrade now", left2, top3, textPaint);
			canvas.drawText("for full flight info", left2, top3+12f*scale, textPaint);
			
			// Draw distance
			textPaint.setTextSize(16f*scale);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// The distance is divided by 1000, scaled by the formatter's distance factor and
			// truncated; for example, 12500 with factor 1 gives "12".
			str = String.valueOf((int) ((distance/1000f)*formatter.distanceFactor));
			float height = textPaint.measureText(str);
			float left3 = 0;
			float left4X = 0;
			float left4Y = top1-8f*scale;
		    
			// Right-aligns the number inside the box, with padding and unit offset chosen by digit
			// count; four or more digits match no branch, so both positions stay 0.
			if (str.length() == 1)
			{
				left3 = left + boxBitmap.getWidth() - height - 14*scale;
				left4X = left3 + 0*scale;
			} else if (str.length() == 2)
			{
				left3 = left + boxBitmap.getWidth() - height - 10*scale;
				left4X = left3 + 4*scale; 
			} else if (str.length() == 3)
			{
				left3 = left + boxBitmap.getWidth() - height - 5*scale;
				left4X = left3 + 9*scale;
			}

			canvas.drawText(str, left3, left4Y, textPaint);
			textPaint.setTextSize(8f*scale);
			textPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(formatter.distanceUnit, left4X, left4Y+8f*scale, textPaint);

		}
	}
	
	@Override
	public final void clearTouch() {
		items.clear();
	}
	
	@Override public AircraftTarget trackTouch(MotionEvent event) {
		// Taps are handled in onTouchEvent here, so this always reports no target.
		return null;
	}

	@Override public final void setTouchListener(AircraftTarget target) {
		// Appends without checking for duplicates, so the same target added twice is drawn twice.
		items.add(target);
	}
}
