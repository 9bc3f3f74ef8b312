/*
 * Clips the drawing of its children to an oval inscribed in its bounds. onSizeChanged rebuilds the
 * oval path for each new size, and dispatchDraw applies it around the children's drawing. The
 * layout's own background is drawn before dispatchDraw, so the background is not clipped.
 */
package com.dalrevio.google.augmented;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children are drawn only inside the oval that fills its bounds, so the
 * minimap it holds shows as a round radar.
 */
public class ClippedRelativeLayout extends RelativeLayout {

	private final Path clipPath = new Path();

	public ClippedRelativeLayout(Context context) {
		super(context);
	}

	public ClippedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClippedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// reset drops the oval for the old size; without it, addOval would add a second oval to
		// the path.
		clipPath.reset();
		// A 200 by 100 view gets an oval 200 wide and 100 tall that touches all four edges; a
		// square view gets a circle.
		clipPath.addOval(0, 0, w, h, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Saving and then restoring to this count keeps the clip from reaching anything drawn
		// after the children.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
