/*
 * An ImageView that keeps a checked flag and adds one extra drawable state while the flag is set,
 * so state-list drawables can change with it. setChecked and toggle change the flag and call
 * refreshDrawableState, which rebuilds the state through onCreateDrawableState;
 * drawableStateChanged then redraws the view.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private boolean checked = false;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawable state, so repeated calls with the same value
        // do no work.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }

    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    private static final int[] checkedStateSet = new int[]{16842912};

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot more than the caller asked for is reserved so mergeDrawableStates has room for
        // the single checked entry.
        int[] states = super.onCreateDrawableState(extraSpace + 1);

        if(this.isChecked()) {
            mergeDrawableStates(states, checkedStateSet);
        }

        return states;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
