/*
 * Shows airport search results as rows with the airport's name, its codes, an optional distance
 * badge and a row of shortcut buttons that a tap reveals. getView reuses a recycled row whose tag
 * holds a holder, or inflates a new one, then fills the texts and attaches new listeners that
 * capture the current position and SearchAirportData. The expandedView field is shared by all
 * rows, so expanding one row collapses the row that was expanded before. The map, board and delay
 * shortcuts first save the search query to recent suggestions, then report to the
 * MapActionListener.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.SearchAirportData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;

public final class SearchAirportAdapter implements ListAdapter {

	private ArrayList<SearchAirportData> searchResults = new ArrayList<SearchAirportData>();

	private LayoutInflater inflater;

	private MapActionListener actionListener;
	private ListItemClickListener itemClickListener;

	/**
	 * Shortcut holder of the most recently tapped row; it is null until the first tap.
	 */
	private View expandedView;

	/**
	 * Kept so that shortcut clicks can build a SearchRecentSuggestions long after the constructor
	 * has run.
	 */
	private Context context;

	/**
	 * Search text saved by the map, board and delay shortcuts; a null or empty value is never
	 * saved.
	 */
	private String query;

	/**
	 * Unit text shown above the distance; when it is null, the distance badge is hidden for every
	 * row.
	 */
	private String distanceLabel;

	/**
	 * Supplied by the caller and passed to DisplayUtils.dpToPx for the badge margins.
	 */
	private float density;

	public SearchAirportAdapter(Context context, ArrayList<SearchAirportData> searchResults, MapActionListener actionListener, ListItemClickListener itemClickListener,
			String query, String distanceLabel, float density) {
		this.context = context;

		inflater = LayoutInflater.from(context);

		this.searchResults = searchResults;
		this.actionListener = actionListener;
		this.itemClickListener = itemClickListener;

		this.query = query;

		this.distanceLabel = distanceLabel;

		this.density = density;
	}

	@Override
	public int getCount() {

		return searchResults.size();
	}

	@Override
	public Object getItem(int position) {

		return searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {

		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The result starts as null and becomes either the recycled template or a newly inflated
		// row, never a template that lacks a holder.
		View view = null;

		View template = convertView;
		final SearchAirportData searchData = searchResults.get(position);

		SearchAirportViewHolder viewHolder = null;
		if (template != null) {
			viewHolder = (SearchAirportViewHolder) template.getTag();
		}

		if (viewHolder == null) {
			view = inflater.inflate(R.layout.airport_search_list_item, null);

			viewHolder = new SearchAirportViewHolder();

			viewHolder.mainView = view.findViewById(R.id.mainView);

			viewHolder.shortcutHolder = view.findViewById(R.id.shortcutHolder);

			viewHolder.nameView = (TextView) view.findViewById(R.id.txtAirportName);
			viewHolder.codeView = (TextView) view.findViewById(R.id.txtAirportCode);

			viewHolder.distanceView = (TextView) view.findViewById(R.id.txtAirportDistance);
			viewHolder.triangleView = (LinearLayout) view.findViewById(R.id.blueTriangle);

			viewHolder.mapButton = (TextView) view.findViewById(R.id.txtShortcutMap);
			viewHolder.arrFlightsButton = (TextView) view.findViewById(R.id.txtShortcutArrFlights);
			viewHolder.depFlightsButton = (TextView) view.findViewById(R.id.txtShortcutDepFlights);
			viewHolder.arrBoardButton = (TextView) view.findViewById(R.id.txtShortcutArrBoard);
			viewHolder.depBoardButton = (TextView) view.findViewById(R.id.txtShortcutDepBoard);
			viewHolder.delayButton = (TextView) view.findViewById(R.id.txtShortcutDelay);

			view.setTag(viewHolder);
		} else {
			view = template;
		}

		viewHolder.nameView.setText(searchData.getName());
		viewHolder.codeView.setText("IATA: " + searchData.getIata() + "  ICAO: " + searchData.getIcao());

		// Both a positive distance and a unit label are needed to show the badge.
		if (searchData.getLocalDistance() > 0 && distanceLabel != null) {

			viewHolder.triangleView.setVisibility(View.VISIBLE);

			// The stored distance is shown as it is, with no unit conversion in this adapter.
			int distanceValue = searchData.getLocalDistance();

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.distanceView.getLayoutParams();

			// The margins narrow as the value gains digits: 42 gets a right margin of 4 and a top
			// margin of 3, and 5000 gets 2 and 1. Both margins are set in every branch because the
			// layout params object stays with the recycled row.
			if (distanceValue < 100) {
				layoutParams.rightMargin = DisplayUtils.dpToPx(4, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(3, density);
			} else if (distanceValue < 1000) {
				layoutParams.rightMargin = DisplayUtils.dpToPx(3, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(2, density);
			} else if (distanceValue < 10000) {
				layoutParams.rightMargin = DisplayUtils.dpToPx(2, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(1, density);
			} else {
				layoutParams.rightMargin = DisplayUtils.dpToPx(0, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(1, density);
			}

			viewHolder.distanceView.setText(distanceLabel + "\n" + distanceValue);
		} else {
			viewHolder.triangleView.setVisibility(View.GONE);
		}

		// Kept final so the tap listener can reach this row's holder after getView returns.
		final View shortcut = viewHolder.shortcutHolder;

		// Listeners are set again on every bind, because a recycled row would otherwise keep
		// callbacks tied to its earlier position and result.
		viewHolder.mainView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapses the previous row by giving it this row's current bottom margin and
				// hiding it. When the same row is tapped again, it is hidden and then animated
				// again.
				if (expandedView != null) {
					((LinearLayout.LayoutParams) expandedView.getLayoutParams()).bottomMargin = ((LinearLayout.LayoutParams) shortcut.getLayoutParams()).bottomMargin;
					expandedView.setVisibility(View.GONE);
				}

				expandedView = shortcut;

				BottomMarginAnimation bottomMarginAnimation = new BottomMarginAnimation(shortcut);
				shortcut.startAnimation(bottomMarginAnimation);

				// Reported after expandedView is updated and the animation has started.
				itemClickListener.onListItemClicked(position);
			}

		});

		viewHolder.mapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The query is saved through the suggestions authority that BaseActivity's app
				// info supplies, before the map is shown.
				if (query != null && !query.isEmpty()) {
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, BaseActivity.getAppInfo().getSuggestionsAuthority(), 1);
					suggestions.saveRecentQuery(query, null);
				}

				// The map shortcut passes true with 0; the board and delay shortcuts pass false
				// with 2, 3 and 1.
				actionListener.onPositionSelected(searchData.getPos(), searchData.getIata(), true, 0);
			}
		});

		viewHolder.arrFlightsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flight list shortcuts do not save the query. Arrivals put the "IATA - City"
				// label in the second argument, and departures put it in the first.
				actionListener.onItemLongClicked(null, searchData.getIata() + " - " + searchData.getCity());
			}
		});

		viewHolder.depFlightsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionListener.onItemLongClicked(searchData.getIata() + " - " + searchData.getCity(), null);
			}
		});

		viewHolder.arrBoardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (query != null && !query.isEmpty()) {
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, BaseActivity.getAppInfo().getSuggestionsAuthority(), 1);
					suggestions.saveRecentQuery(query, null);
				}

				actionListener.onPositionSelected(searchData.getPos(), searchData.getIata(), false, 2);
			}
		});

		viewHolder.depBoardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (query != null && !query.isEmpty()) {
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, BaseActivity.getAppInfo().getSuggestionsAuthority(), 1);
					suggestions.saveRecentQuery(query, null);
				}

				actionListener.onPositionSelected(searchData.getPos(), searchData.getIata(), false, 3);
			}
		});

		viewHolder.delayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (query != null && !query.isEmpty()) {
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, BaseActivity.getAppInfo().getSuggestionsAuthority(), 1);
					suggestions.saveRecentQuery(query, null);
				}

				actionListener.onPositionSelected(searchData.getPos(), searchData.getIata(), false, 1);
			}
		});

		return view;
	}

	@Override
	public boolean isEmpty() {
		return searchResults.size() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Holds the row's child views so that rebinding a recycled row needs no further findViewById
	 * lookups.
	 */
	static final class SearchAirportViewHolder {
		TextView nameView;
		TextView codeView;

		TextView distanceView;
		LinearLayout triangleView;

		View mainView;
		View shortcutHolder;

		TextView mapButton;
		TextView arrFlightsButton;
		TextView depFlightsButton;
		TextView arrBoardButton;
		TextView depBoardButton;
		TextView delayButton;
	}
}
