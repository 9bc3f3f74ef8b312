/*
 * Drives an IntegerSeekRangeBar laid out 424 px wide over the range 0 to 80. Every value pair its
 * change listener reports is recorded as "min-max". Values set from code are checked for clamping
 * and ordering. Touch drags dispatched to the view check which thumb moves and where it stops.
 */
package com.dalrevio.google.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private IntegerSeekRangeBar bar;
    /**
     * Only the listener fills this list, so its size is the number of changes the bar reported.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void layOut() {
        bar = new IntegerSeekRangeBar(RuntimeEnvironment.getApplication());
        bar.setAbsoluteMinValue(0);
        bar.setAbsoluteMaxValue(80);
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onValuesChanged(Integer minValue, Integer maxValue) {
                reported.add(minValue + "-" + maxValue);
            }
        });
        // An exact width fixes which pixel maps to which value. The height is left to the bar.
        bar.measure(View.MeasureSpec.makeMeasureSpec(424, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 424, bar.getMeasuredHeight());
    }

    /**
     * Down, move and up share one timestamp and y = 5, so the bar sees a single jump from one x to
     * the other.
     */
    private void drag(float from, float to) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 5, 0));
    }

    @Test
    public void valuesSetInCodeStayOnTheBarAndInOrderAndAreNotReported() {
        assertArrayEquals(new Integer[]{0, 80}, new Integer[]{bar.getSelectedMinValue(), bar.getSelectedMaxValue()});
        // Values past either end are clamped: 800 comes back as 80 and -5 as 0.
        bar.setSelectedMaxValue(800);
        bar.setSelectedMinValue(-5);
        assertArrayEquals(new Integer[]{0, 80}, new Integer[]{bar.getSelectedMinValue(), bar.getSelectedMaxValue()});
        // A maximum set below the current minimum is raised to the minimum, giving 50-50 instead
        // of crossed thumbs.
        bar.setSelectedMinValue(50);
        bar.setSelectedMaxValue(20);
        assertArrayEquals(new Integer[]{50, 50}, new Integer[]{bar.getSelectedMinValue(), bar.getSelectedMaxValue()});
        assertEquals(0, reported.size());
    }

    @Test
    public void aDragMovesTheNearerThumbWhichCannotPassTheOther() {
        // Halfway across, 424 / 2 = 212 px, is 40 on the 0 to 80 scale. The drag starts at the
        // left edge, so the minimum thumb moves.
        drag(0, bar.getWidth() / 2f);
        assertEquals("40-80", reported.get(reported.size() - 1));
        // Starting at the right edge takes the maximum thumb. It stops at the minimum's 40 instead
        // of reaching 0.
        drag(bar.getWidth(), 0);
        assertEquals("40-40", reported.get(reported.size() - 1));
        assertArrayEquals(new Integer[]{40, 40}, new Integer[]{bar.getSelectedMinValue(), bar.getSelectedMaxValue()});
    }
}
