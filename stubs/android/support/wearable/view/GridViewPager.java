// Stand-in for the wearable support library's GridViewPager: shows one page of a grid of pages at
// a time; a horizontal fling moves to the next or previous column, a vertical one to the next or
// previous row. All pages are made when the adapter is set and kept; pages not shown are
// invisible (laid out at full size).
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GridViewPager extends FrameLayout {

    /**
     * Only onPageSelected is offered here; the library's listener also hears scroll offsets and
     * scroll state changes.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int row, int column);
    }

    private GridPagerAdapter adapter;
    private final List<List<FrameLayout>> pages = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentRow;
    private int currentColumn;
    private final GestureDetector flingDetector;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Pages change only on a fling, with no drag and no animation; the library's pager
                // follows the finger and settles with a scroll.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setCurrentItem(currentRow, currentColumn + (velocityX < 0 ? 1 : -1));
                } else {
                    setCurrentItem(currentRow + (velocityY < 0 ? 1 : -1), currentColumn);
                }
                return true;
            }
        });
    }

    public void setAdapter(GridPagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        pages.clear();
        currentRow = 0;
        currentColumn = 0;
        for (int row = 0; row < adapter.getRowCount(); row++) {
            List<FrameLayout> rowPages = new ArrayList<>();
            for (int column = 0; column < adapter.getColumnCount(row); column++) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                rowPages.add(page);
                adapter.instantiateItem(page, row, column);
            }
            pages.add(rowPages);
        }
        showCurrent();
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int row, int column) {
        if (pages.isEmpty()) {
            return;
        }
        row = Math.max(0, Math.min(row, pages.size() - 1));
        column = Math.max(0, Math.min(column, pages.get(row).size() - 1));
        if (row == currentRow && column == currentColumn) {
            return;
        }
        currentRow = row;
        currentColumn = column;
        showCurrent();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(row, column);
        }
    }

    public Point getCurrentItem() {
        return new Point(currentColumn, currentRow);
    }

    /** Number of pages in the given row. */
    int getColumnCount(int row) {
        return row < pages.size() ? pages.get(row).size() : 0;
    }

    void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void showCurrent() {
        for (int row = 0; row < pages.size(); row++) {
            for (int column = 0; column < pages.get(row).size(); column++) {
                boolean current = row == currentRow && column == currentColumn;
                pages.get(row).get(column).setVisibility(current ? VISIBLE : INVISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        flingDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
