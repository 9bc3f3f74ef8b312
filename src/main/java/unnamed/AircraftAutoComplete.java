/*
 * Supplies aircraft model suggestions to an auto-complete field, each shown as "name (code)" and
 * completed to just the code. The constructor fills items from DataLoader's model list. The filter
 * built by getFilter matches typed text against both parts of each entry, then publishResults
 * replaces items so getCount and getItem follow the latest result.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dalrevio.google.entity.AircraftData;
import com.obdaren.R;

import java.util.ArrayList;

public final class AircraftAutoComplete extends ArrayAdapter implements Filterable {

	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Snapshot of the unfiltered list, taken on the first filtering pass, so later passes search
	 * every model and not the last result.
	 */
	private ArrayList<String> allItems;
	
	@Override
	public final Object getItem(int index) {
	    return items.get(index);
	}

	public AircraftAutoComplete(Context context)
	{
	    super(context, R.layout.simple_dropdown_item_1line);
	    
		ArrayList<AircraftData> models = DataLoader.loadAircraftModels(context);
	    
	    for (AircraftData ad : models)
	    	items.add(ad.name + " (" + ad.code + ")");
	    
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
				// Returns the text between the parentheses; for "Boeing 737 (B737)" the field
				// receives "B737".
				return str.subSequence(str.indexOf("(")+1, str.indexOf(")"));
			}
	
			@Override
			protected final FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				ArrayList<String> filteredItems = new ArrayList<String>();
	
				if (allItems == null)
					allItems = new ArrayList<String>(items);
				
				if (constraint != null && constraint.length() != 0) {
					String searchConstraint = constraint.toString().toLowerCase();
					for (int i = 0; i < allItems.size(); i++) {
						String str = allItems.get(i);
						if (str.contains("(")) {
							String[] entries = str.split("\\(");
							// Splitting on "(" gives ["Boeing 737 ", "B737)"], so typing "boe" or
							// "b73" both match; entries containing more than one "(" split into
							// more parts and are never added.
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
