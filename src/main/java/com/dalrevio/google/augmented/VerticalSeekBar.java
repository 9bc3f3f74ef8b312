/*
 * Turns the stock SeekBar upright: it swaps width and height for measuring and layout, rotates the
 * canvas in onDraw, and maps touches itself. onTouchEvent turns the touch's height into a progress
 * value, clamps it, and sets it; the listener is called only when the value changes. setProgress
 * lays the bar out again after every change, so the thumb moves.
 */
package com.dalrevio.google.augmented;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the minimum at the bottom, the maximum at the top. A drag reports
 * each new progress to the OnProgressChangedListener.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnProgressChangedListener {
		void onProgressChanged(int progress);
	}

	/**
	 * Null until setOnProgressChanged is called. After that, only touches on the bar call it;
	 * calls to setProgress from code do not.
	 */
	private OnProgressChangedListener progressListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnProgressChanged(OnProgressChangedListener listener) {
		this.progressListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar is laid out lying down and drawn turned, so width and height swap.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the two specs swapped, then swaps the result back. A bar that measures 400
		// wide and 40 tall when lying down takes 40 by 400 when upright.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 degrees turns the bar's length upward. The translate by -getHeight()
		// moves it back inside the bounds, so the bar's start lands at the bottom edge.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Lays the thumb out again for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so it takes no part in the gesture.
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The top edge is the maximum and the bottom edge zero.
				int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
				// With max 100 and a height of 400, a touch at y 100 gives 100 - 25 = 75. A touch
				// above the top edge gives more than max and one below the bottom edge gives less
				// than zero; both are clamped here.
				if (progress < 0) {
					progress = 0;
				} else if (progress > getMax()) {
					progress = getMax();
				}
				// Only a new value reaches setProgress and the listener, so a finger held still
				// during ACTION_MOVE repeats nothing.
				if (progress != getProgress()) {
					setProgress(progress);
					if (progressListener != null) {
						progressListener.onProgressChanged(progress);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		// Every event returns true while the bar is enabled, so the bar keeps the whole gesture,
		// including ACTION_CANCEL, which changes nothing.
		return true;
	}
}
