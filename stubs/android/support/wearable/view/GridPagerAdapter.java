// Stand-in for the wearable support library's GridPagerAdapter: the pages of a GridViewPager, by
// row and column.
package android.support.wearable.view;

import android.view.ViewGroup;

public abstract class GridPagerAdapter {
    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Puts the page's content into the container (an empty page of the pager). */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);
}
