/*
 * Offers airline suggestions built from the flight service's airline list as "ICAO (name)"
 * strings, and completes a choice to its leading three characters. If BaseActivity has no flight
 * service when the adapter is built, the list stays empty. The filter from getFilter keeps a full
 * copy on first use and matches the typed prefix against the code or the name. publishResults then
 * swaps the visible items for the matches.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;

public final class AirlineAutoComplete extends ArrayAdapter implements Filterable {

	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> allItems;
	
	@Override
	public final Object getItem(int index) {
	    return items.get(index);
	}

	public AirlineAutoComplete(Context context)
	{
	    super(context, R.layout.simple_dropdown_item_1line);
	    
	    FeedManager mainService = BaseActivity.getFlightService();
	    if (mainService != null) {
	    	for (final AirlineData ad : mainService.airlines)
		    	items.add(ad.icao + " (" + ad.name.trim() + ")");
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
				// Takes the first three characters, which is the whole code only when the ICAO
				// code is three characters long.
				return str.subSequence(0, 3);
			}
	
			@Override
			protected final FilterResults performFiltering(CharSequence constraint) {
				
				FilterResults filterResults = new FilterResults();
				ArrayList<String> filteredItems = new ArrayList<String>();
	
				if (allItems == null)
					allItems = new ArrayList<String>(items);
				
				if (constraint != null && constraint.length() != 0) {
					// Lower-cased once here; each candidate is lower-cased too, so matching
					// ignores case.
					String searchConstraint = constraint.toString().toLowerCase();
					for (int i = 0; i < allItems.size(); i++) {
						String str = allItems.get(i);
						if (str.contains("(")) {
							String[] entries = str.split("\\(");
							if (entries.length == 2 && (entries[0].toLowerCase().startsWith(searchConstraint.toString()) || entries[1].toLowerCase().startsWith(searchConstraint.toString()))) {
								filteredItems.add(str);
								continue;
							}
						} else {
							if (str.toLowerCase().startsWith(searchConstraint.toString())) {
								filteredItems.add(str);
								continue;
							}
						}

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
				// With no matches, the shown items are left unchanged and the view is invalidated
				// instead of refreshed.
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
