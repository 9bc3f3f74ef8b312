/*
 * RecyclerView decoration that pads every row at top and bottom by one fixed pixel gap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of 4 dp above and below every row of a list.
 */
public final class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ListSpacingDecoration(Context context) {
        // Converted once from dp to pixels. At density 2.0 the gap is 8 px, and since each row
        // pads both sides, two neighbouring rows sit 16 px apart.
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, spacing, 0, spacing);
    }
}
