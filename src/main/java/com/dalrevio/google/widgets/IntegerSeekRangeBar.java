/*
 * A RangeSeekBar for Integer values. Through getNumberType it tells the base class to handle its
 * numbers as integers; the constructors pass straight through.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class IntegerSeekRangeBar extends RangeSeekBar<Integer> {
    public IntegerSeekRangeBar(Context context) {
        super(context);
    }

    public IntegerSeekRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntegerSeekRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final RangeSeekBar.NumberType getNumberType() {
        return RangeSeekBar.NumberType.INTEGER;
    }
}
