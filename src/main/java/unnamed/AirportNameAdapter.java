/*
 * Shows a list of airports as plain rows with each airport's name and its IATA and ICAO codes.
 * getView reuses a recycled row whose tag holds an AirportNameViewHolder, or inflates the airport
 * search list item layout and tags it. Only the name and code views are filled, so the other
 * children of the layout stay as inflated, and no click listeners are set.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportData;
import com.obdaren.R;

import java.util.ArrayList;

public final class AirportNameAdapter implements ListAdapter
{

	/**
	 * The constructor replaces this empty list with the caller's list by reference, so the count
	 * and the rows follow that list.
	 */
	private ArrayList<AirportData> airports = new ArrayList<AirportData>();

	private LayoutInflater inflater;

	public AirportNameAdapter(Context context, ArrayList<AirportData> airports)
	{

		inflater = LayoutInflater.from(context);

		this.airports = airports;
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

		// The position doubles as the id, so ids move when the list changes; hasStableIds reports
		// false.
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
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View view = convertView;
		AirportData airportData = airports.get(position);

		AirportNameViewHolder viewHolder = null;

		// A recycled view without a holder in its tag is discarded, and a new row is inflated in
		// its place.
		if (view != null)
		{
			viewHolder = (AirportNameViewHolder) view.getTag();
		}

		if (viewHolder == null)
		{
			view = inflater.inflate(R.layout.airport_search_list_item, null);

			viewHolder = new AirportNameViewHolder();

			viewHolder.nameView = (TextView) view.findViewById(R.id.txtAirportName);
			viewHolder.codeView = (TextView) view.findViewById(R.id.txtAirportCode);

			view.setTag(viewHolder);
		}

		viewHolder.nameView.setText(airportData.getName());
		// The text has the form "IATA: <iata>  ICAO: <icao>", with two spaces before ICAO.
		viewHolder.codeView.setText("IATA: " + airportData.getIata() + "  ICAO: " + airportData.getIcao());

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

	static final class AirportNameViewHolder
	{
		TextView nameView;
		TextView codeView;
	}

}
