/*
 * Lists saved filter groups, each row showing the group's name, a one-line summary per filter, and
 * an on/off switch marking the single selected group. Callers fill the public filterGroups list
 * and track the choice through setSelectedPosition and hasSelection. getView reads
 * selectedPosition to choose each row's icon and background. Airline and airport codes in filters
 * are turned into names through the flight service from BaseActivity. Speed and altitude ranges
 * are formatted in the user's units by UnitFormatter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevio.google.entity.AircraftData;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.service.filters.AircraftFilter;
import com.dalrevio.google.service.filters.AirlineFilter;
import com.dalrevio.google.service.filters.AirportFilter;
import com.dalrevio.google.service.filters.AltitudeFilter;
import com.dalrevio.google.service.filters.FilterGroup;
import com.dalrevio.google.service.filters.RegistrationFilter;
import com.dalrevio.google.service.filters.SpeedFilter;
import com.obdaren.R;

import java.util.ArrayList;

public final class FilterListAdapter extends BaseAdapter {
	public ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();
	/**
	 * -1 means no group is selected; any other value is an index into filterGroups.
	 */
	public int selectedPosition = -1;
	
	private ArrayList<AircraftData> aircraftList;
	private Context context;
	private FeedManager referenceData;
	private LayoutInflater inflater;
	private UnitFormatter unitFormatter;
	
	static final class FilterViewHolder {
		public LinearLayout containerView;
		public TextView nameView;
		public TextView filtersView;
		public ImageView switchView;
	}
	
	public FilterListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.unitFormatter = new UnitFormatter(context);		
		this.referenceData = BaseActivity.getFlightService();
		this.aircraftList = DataLoader.loadAircraftModels(context);
	}
	
	@Override
	public final int getCount() {
		return filterGroups.size();
	}

	@Override
	public final Object getItem(int position) {
		return filterGroups.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id comes from the group's own hashCode rather than from its position.
		return filterGroups.get(position).hashCode();
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		FilterViewHolder viewHolder;
		
        if (view != null) {
            viewHolder = (FilterViewHolder)view.getTag();
        } else {
            // Inflating with the parent but attachToRoot false gives the row its layout parameters
            // without adding it here; the ListView adds it itself.
            view = this.inflater.inflate(R.layout.group_filter_list_item, parent, false);
            viewHolder = new FilterViewHolder();
            viewHolder.containerView = (LinearLayout) view.findViewById(R.id.filterContainer);
            viewHolder.nameView = (TextView) view.findViewById(R.id.filterName);
            viewHolder.filtersView = (TextView) view.findViewById(R.id.filterFilters);
            viewHolder.switchView = (ImageView) view.findViewById(R.id.filterSwitch);
            view.setTag(viewHolder);
        }

        viewHolder.nameView.setText(filterGroups.get(position).getName());
        // Each filter becomes a line "<title> <value>\n"; filter types not checked for below add
        // nothing.
        StringBuilder filters = new StringBuilder();
        for (final FlightFilter f : filterGroups.get(position).getFilters()) {
        	if (f instanceof AirlineFilter) {
        		filters.append(context.getString(R.string.filter_airline_title));
        		filters.append(" ");
        		String airline = referenceData.getAirlineName(f.toString());
        		// An empty name from the lookup means the code is not known, so the raw value is
        		// shown with ", " between comma-separated codes.
        		filters.append(airline.isEmpty() ? f.toString().replace(",", ", ") : airline);
        		filters.append("\n");
        	} else if (f instanceof AircraftFilter) {
        		AircraftFilter aircraftFilter = (AircraftFilter) f;
        		filters.append(context.getString(R.string.filter_aircraft_title));
        		filters.append(" ");
        		filters.append(aircraftFilter.getHumanReadableName());
        		filters.append("\n");
        	} else if (f instanceof AirportFilter) {
        		AirportFilter airportFilter = (AirportFilter) f;
        		filters.append(context.getString(R.string.filter_airport_title));
        		filters.append(" ");
        		// The IATA lookup gives the airport's full name; without a match, the raw codes
        		// are formatted instead, and both are labelled by the filter's airport type.
        		if (airportFilter.toString() != null) {
        			AirportData airport = referenceData.getAirportByIata(airportFilter.toString());
        			if (airport != null && airport.name != null) {
                		filters.append(StringFormatter.formatAirportName(context, airport.name, airportFilter.getAirpotType()));
        			} else {
        				filters.append(StringFormatter.formatAirportName(context, airportFilter.toString().replace(",", ", "), airportFilter.getAirpotType()));
        			}
        		}
        		filters.append("\n");
        	} else if (f instanceof SpeedFilter) {
        		SpeedFilter speedFilter = (SpeedFilter) f;
        		filters.append(context.getString(R.string.filter_speed_title));
        		filters.append(" ");
        		// Both range ends are formatted without units and share the single unit label
        		// appended after them.
        		filters.append(unitFormatter.formatSpeedValue(speedFilter.getMinValue()));
        		filters.append(" - ");
        		filters.append(unitFormatter.formatSpeedValue(speedFilter.getMaxValue()));
        		filters.append(" ");
        		filters.append(unitFormatter.speedUnit);
        		filters.append("\n");
        	} else if (f instanceof AltitudeFilter) {
        		AltitudeFilter altitudeFilter = (AltitudeFilter) f;
        		filters.append(context.getString(R.string.filter_altitude_title));
        		filters.append(" ");
        		filters.append(unitFormatter.formatAltitudeValue(altitudeFilter.getMinValue()));
        		filters.append(" - ");
        		filters.append(unitFormatter.formatAltitudeValue(altitudeFilter.getMaxValue()));
        		filters.append(" ");
        		filters.append(unitFormatter.altitudeUnit);
        		filters.append("\n");
        	} else if (f instanceof RegistrationFilter) {
        		filters.append(context.getString(R.string.filter_registration_title));
        		filters.append(" ");
        		filters.append(f.toString().replace(",", ", "));
        		filters.append("\n");
        	}
        }
        
        // trim removes the newline left by the last filter line.
        viewHolder.filtersView.setText(filters.toString().trim());
        
        // Both branches set the icon and the background, so a recycled row never keeps another
        // row's selection look.
        if (selectedPosition==position) {
        	viewHolder.switchView.setImageResource(R.drawable.filteron_btn);
        	viewHolder.containerView.setBackgroundResource(R.color.filter_item_bg_selected);
        } else {
        	viewHolder.switchView.setImageResource(R.drawable.filteroff_btn);
        	viewHolder.containerView.setBackgroundResource(R.color.filter_item_bg);
        }
        
		return view;
	}

	// Selecting the already selected position clears the selection
	public void setSelectedPosition(int position) {
		// Only the field changes; the list shows the new state once the caller calls
		// notifyDataSetChanged or the rows are redrawn.
		if (position == selectedPosition) {
			this.selectedPosition = -1;
		} else {
			this.selectedPosition = position;
		}
	}

	public boolean hasSelection() {
		// True whenever selectedPosition is not the -1 marker, even if the list has since shrunk
		// below it.
		return selectedPosition!=-1;
	}


}
