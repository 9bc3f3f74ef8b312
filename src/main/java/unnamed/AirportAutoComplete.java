/*
 * Provides airport suggestions from the flight service's airport list, matched on IATA code,
 * shortened name or city, and completed to the IATA code. Entries are stored pipe-separated so the
 * filter can test each field on its own. Matches are rebuilt into the display form "IATA (name)"
 * before publishResults makes them the visible items.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;

public final class AirportAutoComplete extends ArrayAdapter implements Filterable {

	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> allItems;
	
	@Override
	public final Object getItem(int index) {
	    return items.get(index);
	}

	public AirportAutoComplete(Context context)
	{
	    super(context, R.layout.simple_dropdown_item_1line);
	    
	    FeedManager mainService = BaseActivity.getFlightService();
	    if (mainService != null) {
	    	for (final AirportData ad : mainService.airports)
		    	items.add(ad.iata+"|"+ad.name.replace(" Airport", "").replace(ad.city + " ",  "")+"|"+ad.city);
	    }
	    
	}
	
	@Override
	public final int getCount() {
	    return items.size();
	}
	
	@Override 
	public final Filter getFilter() {
		Filter nameFilter = new Filter() {
			@Override
			public final CharSequence convertResultToString(Object resultValue) {
				String str = (String) resultValue;
				// The first three characters are the IATA code in both the stored and the rebuilt
				// form.
				return str.subSequence(0, 3);
			}
	
			@Override
			protected final FilterResults performFiltering(CharSequence constraint) {
				
				FilterResults filterResults = new FilterResults();
				ArrayList<String> filteredItems = new ArrayList<String>();
	
				if (allItems == null)
					allItems = new ArrayList<String>(items);
				
				if (constraint != null && constraint.length() != 0) {
					for (int i = 0; i < allItems.size(); i++) {
						// The -1 limit keeps empty trailing fields, so str[1] and str[2] exist
						// even when the shortened name or the city is empty.
						String[] str = allItems.get(i).split("\\|", -1);
						if (str[0].toLowerCase().startsWith(constraint.toString().toLowerCase()) || str[1].toLowerCase().startsWith(constraint.toString().toLowerCase()) || str[2].toLowerCase().startsWith(constraint.toString().toLowerCase()))
							filteredItems.add(str[0] + " (" + str[1] + ")");
					}

					filterResults.count = filteredItems.size();
					filterResults.values = filteredItems;
				} else {
					filterResults.values = allItems;
					filterResults.count = allItems.size();
				}
				return filterResults;
			}
	
			@Override
			protected final void publishResults(CharSequence contraint, Filter.FilterResults results) {
				if (results != null && results.count > 0) {
					items = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	
		return nameFilter;
	}

}
