/*
 * Shows search suggestions from a cursor by putting each row's SUGGEST_COLUMN_TEXT_1 value into
 * the title view of the history item layout. Setting singleItem makes the list report a single
 * row, so only the first suggestion is shown, while getBaseCount still returns the cursor's real
 * count.
 */
package unnamed;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.obdaren.R;

// Cursor adapter for suggestions only
// subclassing default CursorAdapter
public final class SuggestionCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    public boolean singleItem = false;

    /**
     * Constructor - needs a Cursor to initialize
     */
    public SuggestionCursorAdapter(Context ctx, Cursor c) {
        // Flags 0 means the adapter neither auto-requeries nor registers a content observer, so
        // new data arrives only through a swapped or changed cursor.
        super(ctx, c, 0);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.search_list_history_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv = (TextView) view.findViewById(R.id.txtTitle);

        // The column is looked up by name on each bind, so the cursor must contain
        // SUGGEST_COLUMN_TEXT_1.
        int columnIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        tv.setText(cursor.getString(columnIndex));
    }

    @Override
    public int getCount() {
        // With singleItem set, the count is 1 whatever the cursor holds, including when it is
        // empty.
        if (singleItem) {
            return 1;
        } else {
            return super.getCount();
        }
    }

    public int getBaseCount() {
        return super.getCount();
    }
}
