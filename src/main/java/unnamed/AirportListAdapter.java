/*
 * Shows a list of airports as rows with the airport's name and codes, and reveals a row of
 * shortcut buttons when a row is tapped. getView reuses a recycled row whose tag holds a view
 * holder, or inflates a new row and tags it. It then fills the texts and attaches new click
 * listeners that capture the current position and AirportData. All rows share the expandedView
 * field, so expanding one row collapses the row that was expanded before. Shortcut buttons report
 * to the MapActionListener, and taps on a row report to the ListItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportData;
import com.obdaren.R;

import java.util.ArrayList;

public final class AirportListAdapter extends SectionedAdapter<String>
{

	/**
	 * The constructor replaces this empty list with the caller's list by reference, so the count,
	 * the items and the bound rows all read that list as it stands at the time of each call.
	 */
	private ArrayList<AirportData> airports = new ArrayList<AirportData>();

	private LayoutInflater inflater;

	private MapActionListener actionListener;
	private ListItemClickListener itemClickListener;

	/**
	 * Shortcut holder of the most recently tapped row, shared by all rows; it is null until the
	 * first tap.
	 */
	private View expandedView;

	public AirportListAdapter(Context context, ArrayList<AirportData> airports, MapActionListener actionListener, ListItemClickListener itemClickListener, ArrayList<String> sections)
	{
		super(sections);

		inflater = LayoutInflater.from(context);

		this.airports = airports;
		this.actionListener = actionListener;
		this.itemClickListener = itemClickListener;

	}

	@Override
	public int getCount()
	{

		return airports.size();
	}

	@Override
	public Object getItem(int position)
	{

		return airports.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position)
	{

		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		View view = convertView;
		final AirportData airportData = airports.get(position);

		AirportListViewHolder viewHolder = null;

		// A recycled view is used only if its tag holds a holder; otherwise, including when
		// convertView is null, a new row is inflated and tagged below.
		if (view != null)
		{
			viewHolder = (AirportListViewHolder) view.getTag();
		}

		if (viewHolder == null)
		{
			view = inflater.inflate(R.layout.airport_search_list_item, null);

			viewHolder = new AirportListViewHolder();

			viewHolder.nameView = (TextView) view.findViewById(R.id.txtAirportName);
			viewHolder.codeView = (TextView) view.findViewById(R.id.txtAirportCode);

			viewHolder.distanceView = (TextView) view.findViewById(R.id.txtAirportDistance);
			viewHolder.triangleView = (LinearLayout) view.findViewById(R.id.blueTriangle);

			viewHolder.mainView = view.findViewById(R.id.mainView);

			viewHolder.shortcutHolder = view.findViewById(R.id.shortcutHolder);

			viewHolder.mapButton = (TextView) view.findViewById(R.id.txtShortcutMap);
			viewHolder.arrFlightsButton = (TextView) view.findViewById(R.id.txtShortcutArrFlights);
			viewHolder.depFlightsButton = (TextView) view.findViewById(R.id.txtShortcutDepFlights);
			viewHolder.arrBoardButton = (TextView) view.findViewById(R.id.txtShortcutArrBoard);
			viewHolder.depBoardButton = (TextView) view.findViewById(R.id.txtShortcutDepBoard);
			viewHolder.delayButton = (TextView) view.findViewById(R.id.txtShortcutDelay);

			view.setTag(viewHolder);
		}

		viewHolder.nameView.setText(airportData.getName());
		// The text has the form "IATA: <iata>  ICAO: <icao>", with two spaces before ICAO.
		viewHolder.codeView.setText("IATA: " + airportData.getIata() + "  ICAO: " + airportData.getIcao());

		// The distance badge is always hidden in this adapter; distanceView is looked up but never
		// given text.
		viewHolder.triangleView.setVisibility(View.GONE);

		// Kept final so the tap listener can reach this row's holder after getView returns.
		final View shortcut = viewHolder.shortcutHolder;

		// Listeners are set again on every bind, because a recycled row would otherwise keep
		// callbacks tied to the position and airport it showed before.
		viewHolder.mainView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Collapses the previous row: it gets this row's current bottom margin and is
				// hidden. If the same row is tapped twice, expandedView is this same holder, so it
				// is hidden and then animated again.
				if (expandedView != null)
				{
					((LinearLayout.LayoutParams) expandedView.getLayoutParams()).bottomMargin = ((LinearLayout.LayoutParams) shortcut.getLayoutParams()).bottomMargin;
					expandedView.setVisibility(View.GONE);
				}

				expandedView = shortcut;

				// The reveal animation starts on the tapped row's holder before the position is
				// passed to itemClickListener.
				BottomMarginAnimation bottomMarginAnimation = new BottomMarginAnimation(shortcut);
				shortcut.startAnimation(bottomMarginAnimation);

				itemClickListener.onListItemClicked(position);

			}
		});

		viewHolder.mapButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The map shortcut passes true with 0; the board and delay shortcuts below pass
				// false with 2, 3 and 1.
				actionListener.onPositionSelected(airportData.getPos(), airportData.getIata(), true, 0);
			}
		});

		viewHolder.arrFlightsButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Arrivals pass the "IATA - City" label as the second argument, with null first;
				// the departures shortcut below swaps the two.
				actionListener.onItemLongClicked(null, airportData.getIata() + " - " + airportData.getCity());
			}
		});

		viewHolder.depFlightsButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				actionListener.onItemLongClicked(airportData.getIata() + " - " + airportData.getCity(), null);
			}
		});

		viewHolder.arrBoardButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				actionListener.onPositionSelected(airportData.getPos(), airportData.getIata(), false, 2);
			}
		});

		viewHolder.depBoardButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				actionListener.onPositionSelected(airportData.getPos(), airportData.getIata(), false, 3);
			}
		});

		viewHolder.delayButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				actionListener.onPositionSelected(airportData.getPos(), airportData.getIata(), false, 1);
			}
		});

		return view;
	}

	@Override
	public boolean isEmpty()
	{
		return airports.size() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{

	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{

		return true;
	}

	/**
	 * Holds the row's child views so that rebinding a recycled row needs no further findViewById
	 * lookups.
	 */
	static final class AirportListViewHolder
	{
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
