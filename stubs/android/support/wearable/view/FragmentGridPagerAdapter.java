// Stand-in for the wearable support library's FragmentGridPagerAdapter: each page of the grid is a
// framework fragment, added to the page's container.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    @Override
    public Object instantiateItem(ViewGroup container, int row, int column) {
        Fragment fragment = getFragment(row, column);
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .add(container.getId(), fragment, "grid:" + container.getId() + ":" + row + "," + column)
                    .commit();
        }
        return fragment;
    }
}
