/*
 * Draws a copy of the current section row over the top of the list. Every scroll callback runs
 * updatePinnedView, which finds the section row at or above the first visible row and builds a
 * detached, measured view for it when the section changes. It also works out how far the next
 * visible section row pushes that copy up. dispatchDraw then paints the copy after the children. A
 * data change, a new adapter or a size change drops the copy, so it is rebuilt on the next scroll.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the rows on top pinned to its top edge. Section rows
 * are the rows whose view type the adapter reports as pinned. The next section row pushes the
 * pinned one up as it scrolls in.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapter of a PinnedSectionListView: tells which view types are section rows.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Listener set by callers. The list's own scrollListener is the one registered with ListView,
	 * and it calls this one before updating the pinned copy.
	 */
	private OnScrollListener userScrollListener;

	/**
	 * The pinned copy of a section row, drawn over the list; null when nothing is pinned.
	 */
	private View pinnedView;
	/**
	 * List position, headers counted, of the row pinnedView was built from, or -1 when there is
	 * none. Each scroll compares it so the copy is rebuilt only when the section changes.
	 */
	private int pinnedPosition = -1;
	/**
	 * Zero or negative: how far the next section row has pushed the pinned one up.
	 */
	private int pinnedOffset;

	/**
	 * Kept so the observer can be unregistered from the same adapter when a new one is set. It is
	 * whatever getAdapter returns, possibly a header wrapper.
	 */
	private ListAdapter observedAdapter;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rows may have changed under the same position, so the pinned copy is built again.
			clearPinnedView();
		}

		@Override
		public void onInvalidated() {
			clearPinnedView();
		}
	};

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinnedView(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		// Registers through super, because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(scrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(scrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(scrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The list keeps its own listener and passes every call on to this one.
		userScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		// Observes the adapter ListView actually holds, which may differ from the one passed in.
		observedAdapter = getAdapter();
		if (observedAdapter != null) {
			observedAdapter.registerDataSetObserver(dataObserver);
		}
		clearPinnedView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clearPinnedView();
	}

	/**
	 * Only resets the state. Callers that need the copy gone from the screen also call invalidate.
	 */
	private void clearPinnedView() {
		pinnedView = null;
		pinnedPosition = -1;
		pinnedOffset = 0;
	}

	/**
	 * The adapter that knows the pinned view types, unwrapped from the header and footer adapter
	 * the list puts around it; null when it is not a PinnedSectionListAdapter.
	 */
	private PinnedSectionListAdapter pinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	/**
	 * Whether the row at a list position (headers counted) is a section row.
	 */
	private boolean isPinnedPosition(PinnedSectionListAdapter pinned, int position) {
		// Header and footer rows report a negative type, which is never pinned.
		int viewType = getAdapter().getItemViewType(position);
		return viewType >= 0 && pinned.isItemViewTypePinned(viewType);
	}

	final void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
		PinnedSectionListAdapter pinned = pinnedAdapter();
		// Without a pinned adapter, visible rows or a laid-out width there is nothing to measure
		// against, so any existing copy is removed and the list redrawn.
		if (pinned == null || visibleItemCount == 0 || getWidth() == 0) {
			if (pinnedView != null) {
				clearPinnedView();
				invalidate();
			}
			return;
		}

		// The section row the first visible row belongs to.
		int sectionPosition = -1;
		// Walks back from the first visible row. With sections at 0 and 5 and first visible row 7,
		// it stops at 5. It costs one adapter call per row passed.
		for (int p = firstVisibleItem; p >= 0; p--) {
			if (isPinnedPosition(pinned, p)) {
				sectionPosition = p;
				break;
			}
		}

		// Nothing is pinned before the first section, nor while the section row itself still
		// shows whole at the top.
		View firstChild = getChildAt(0);
		if (sectionPosition < 0
				|| (sectionPosition == firstVisibleItem && firstChild != null && firstChild.getTop() >= getPaddingTop())) {
			if (pinnedView != null) {
				clearPinnedView();
				invalidate();
			}
			return;
		}

		// Scrolling within the same section reuses the copy already measured.
		if (pinnedView == null || pinnedPosition != sectionPosition) {
			pinnedView = createPinnedView(sectionPosition);
			pinnedPosition = sectionPosition;
		}

		// The next section row on screen pushes the pinned row up once it reaches it.
		pinnedOffset = 0;
		int pinnedBottom = getPaddingTop() + pinnedView.getMeasuredHeight();
		// Only the first section row below the top one counts. With a copy 40 high, top padding 0
		// and the next section's top at 25, pinnedOffset is 25 - 40 = -15, so the copy is drawn 15
		// pixels higher.
		for (int p = firstVisibleItem + 1; p < firstVisibleItem + visibleItemCount; p++) {
			if (isPinnedPosition(pinned, p)) {
				// Child indexes start at the first visible row, so the child index is the position
				// minus firstVisibleItem.
				View next = getChildAt(p - firstVisibleItem);
				if (next != null && next.getTop() < pinnedBottom) {
					pinnedOffset = next.getTop() - pinnedBottom;
				}
				break;
			}
		}
		invalidate();
	}

	private View createPinnedView(int position) {
		// A null convertView makes the adapter create a fresh view. It stays detached from the
		// list and is only drawn by dispatchDraw.
		View view = getAdapter().getView(position, null, this);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The height is the layout's fixed height when that is positive, and otherwise the view's
		// own wanted height. The width always fills the list between its side paddings.
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		}
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (pinnedView != null) {
			// Drawn after the children so it covers them. The translate applies the padding and
			// pinnedOffset, the clip keeps drawing inside the copy's measured bounds, and
			// restoreToCount undoes both for later drawing.
			int saveCount = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
			pinnedView.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
