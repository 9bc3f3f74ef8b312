/*
 * Joins the rows of several list adapters into one adapter for a ListView. Each lookup walks the
 * parts in order, subtracting each part's count from the position until it lands inside one part.
 * It then asks that part with the local position. View types are shifted by the type counts of
 * earlier parts, so recycled views never pass from one part to another. Changes in any part are
 * passed on through one shared observer, and parts are only ever added.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows several adapters and single views one after another in one list. Positions, ids and view
 * types are handed to the part that holds the row; each part's view types are moved past the
 * types of the parts before it.
 */
public final class CombinedAdapter extends BaseAdapter {

    /**
     * The order here is the row order: positions run through the first part's rows, then the next
     * part's.
     */
    private ArrayList<ListAdapter> parts = new ArrayList<ListAdapter>();

    /**
     * One observer is registered with every part, so a change in any part refreshes the whole
     * list.
     */
    private DataSetObserver partObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public CombinedAdapter() {
    }

    /**
     * Adds one view as a row of its own. It cannot be clicked.
     */
    public final void add(View view) {
        add(new ViewListAdapter(Collections.singletonList(view)));
    }

    public final void add(ListAdapter adapter) {
        parts.add(adapter);
        adapter.registerDataSetObserver(partObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts are summed on every call, so a part that grows shows its new rows at once.
        int count = 0;
        for (ListAdapter part : parts) {
            count += part.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // With parts of 3 and 2 rows, position 4 skips the first part (4 - 3 = 1) and returns item
        // 1 of the second.
        for (ListAdapter part : parts) {
            int size = part.getCount();
            if (position < size) {
                return part.getItem(position);
            }
            position -= size;
        }
        // Past the last row, each lookup gives its empty answer: null, -1, IGNORE_ITEM_VIEW_TYPE
        // or false.
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter part : parts) {
            int size = part.getCount();
            if (position < size) {
                return part.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (ListAdapter part : parts) {
            types += part.getViewTypeCount();
        }
        // A ListView needs at least one type, also while no part is added.
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With a first part of 2 types and a second of 1, a row in the second part gets type 2 + 0
        // = 2, after the first part's types 0 and 1.
        int typeOffset = 0;
        for (ListAdapter part : parts) {
            int size = part.getCount();
            if (position < size) {
                int type = part.getItemViewType(position);
                // A part that asks not to recycle keeps that answer.
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += part.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter part : parts) {
            int size = part.getCount();
            if (position < size) {
                return part.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Answers false so that the ListView asks isEnabled for each row, which lets the single
        // views stay unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter part : parts) {
            int size = part.getCount();
            if (position < size) {
                return part.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }
}
