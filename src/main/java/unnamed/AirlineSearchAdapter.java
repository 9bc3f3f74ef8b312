/*
 * Backs a searchable airline list in which each row shows a logo and a name. The rows on screen
 * come from visibleItems. The first filtering pass snapshots visibleItems into allItems, and every
 * later query is matched against that snapshot. publishResults then replaces visibleItems with the
 * result and notifies the list. If a query matches no airline's ICAO code exactly but reads as up
 * to ten comma-separated 3- or 8-character codes, the filter adds a synthetic entry at the top,
 * and getView labels it as custom code input instead of an airline.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevio.google.entity.AirlineData;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Locale;

public final class AirlineSearchAdapter extends SectionedAdapter<String> implements Filterable {
  private LayoutInflater inflater;
  private Context context;
  /**
   * Full unfiltered list. It stays null until performFiltering first runs and copies visibleItems;
   * from then on, every query searches it.
   */
  private ArrayList<AirlineData> allItems;
  private ArrayList<AirlineData> visibleItems;
  private Resources resources;

  public AirlineSearchAdapter(Context context, ArrayList<AirlineData> airlines, ArrayList<String> sections) {
    super(sections);
    // visibleItems is a new list filled from airlines, so the clear in publishResults never
    // empties the caller's list.
    this.visibleItems = new ArrayList();
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.visibleItems.addAll(airlines);
    this.resources = context.getResources();
  }

  public final int getCount() {
    return this.visibleItems.size();
  }

  public final Object getItem(int position) {
    return this.visibleItems.get(position);
  }

  public final long getItemId(int position) {
    return (long)position;
  }

  public final int getItemViewType(int position) {
    return 1;
  }

  public final View getView(int position, View view, ViewGroup viewGroup) {
    AirlineData airlineData = (AirlineData)getItem(position);
    AirlineViewHolder airlineHolder;
    if (view != null) {
        airlineHolder = (AirlineViewHolder)view.getTag();
    } else {
        view = this.inflater.inflate(R.layout.airline_list_item, viewGroup, false);
        airlineHolder = new AirlineViewHolder();
        airlineHolder.logo = (ImageView)view.findViewById(R.id.imgLogo);
        airlineHolder.name = (TextView)view.findViewById(R.id.txtName);
        view.setTag(airlineHolder);
    }
    airlineHolder.logo.setVisibility(View.VISIBLE);
    Bitmap bitmap = null;
    // Rows with an empty ICAO code hide the logo but keep its space, and bitmap stays null.
    if (airlineData.icao.isEmpty()) {
      airlineHolder.logo.setVisibility(View.INVISIBLE);
    } else if (!airlineData.name.contains(",")) {
        bitmap = AircraftIconRenderer.LogoLoader.loadAirlineLogo(AircraftImagePaths.airlineLogoName(airlineData.icao), this.resources);
        if (bitmap != null) {
            airlineHolder.logo.setImageBitmap(bitmap);
        } else {
            airlineHolder.logo.setImageResource(R.drawable.noimage_airline);
        }
    } else {
        airlineHolder.logo.setImageResource(R.drawable.noimage_airline);
    }
    // Custom-code labels go to multi-code entries and to rows that look like the single-code
    // synthetic entry: name equal to ICAO, no logo found, and at position 0, where the filter
    // always inserts it. For example, query "ABC" gives name "ABC" and icao "ABC" at index 0.
    if (((airlineData.name.equals(airlineData.icao) && bitmap == null && position == 0 ? 1 : 0) != 0) || (airlineData.name.contains(","))) {
      if (airlineData.name.contains(",")) {
        // A comma in the name selects the plural custom-codes string; otherwise the singular one
        // is used.
        airlineHolder.name.setText(String.format(this.context.getString(R.string.filter_custom_icao_codes), airlineData.name));
      } else {
        airlineHolder.name.setText(String.format(this.context.getString(R.string.filter_custom_icao_code), airlineData.name));
      }
    } else {
      airlineHolder.name.setText(airlineData.name);
    }
    return view;
  }

  public final Filter getFilter() {
    return new Filter() {
      protected final Filter.FilterResults performFiltering(CharSequence constraint) {
        Filter.FilterResults results = new Filter.FilterResults();
        ArrayList filtered = new ArrayList();
        if (AirlineSearchAdapter.this.allItems == null)
          AirlineSearchAdapter.this.allItems = new ArrayList(AirlineSearchAdapter.this.visibleItems);
        String query;
        // Null input or fewer than 2 characters restores the whole snapshot instead of filtering.
        if ((constraint == null) || (constraint.length() < 2)) {
          results.values = AirlineSearchAdapter.this.allItems;
          results.count = AirlineSearchAdapter.this.allItems.size();
        } else {
          String compactQuery;
            query = constraint.toString().trim().toUpperCase(Locale.US);
          // One trailing comma is dropped after the trim, so "ABC, " becomes "ABC," and then
          // "ABC", and "ABC,DEF," splits into two codes instead of failing validation.
          if (!query.isEmpty() && query.charAt(-1 + query.length()) == ',') {
            query = query.substring(0, -1 + query.length());
          }

          boolean matches = false;

          for (int i = 0; i < AirlineSearchAdapter.this.allItems.size(); i++) {
            AirlineData airlineData = AirlineSearchAdapter.this.allItems.get(i);
            // Entries with an empty ICAO code never match. Others match when the name contains the
            // query anywhere or the ICAO code starts with it, both upper-cased.
            if ((!airlineData.icao.isEmpty()) && ((airlineData.name.toUpperCase(Locale.US).contains(query)) || (airlineData.icao.toUpperCase(Locale.US).startsWith(query)))) {
              // An exact ICAO match means the query names a known airline, which suppresses the
              // custom entry below.
              if (airlineData.icao.toUpperCase(Locale.US).equals(query)) {
                matches = true;
              }
              filtered.add(airlineData);
            }
          }
          // Spaces are removed, so "ABC, DEF" validates and is stored as "ABC,DEF".
          compactQuery = query.replace(" ", "");
          // Offer the typed code list as a custom entry when no airline has exactly that ICAO code
          if (compactQuery.length() >= 3 && matches == false) {

            // A doubled comma such as "ABC,,DEF" yields an empty code, which fails the pattern
            // check below.
            String[] customCodes = compactQuery.split(",");

            if (customCodes.length <= 10) {
              boolean validCodes = true;

              for (String code : customCodes) {
                // Each code must be exactly 3 or exactly 8 characters of A-Z or 0-9. Lowercase
                // input already passes because the query was upper-cased.
                if (!code.matches("[A-Z0-9]{3}") && !code.matches("[A-Z0-9]{8}")) {
                  validCodes = false;
                }
              }

              if (validCodes) {
                AirlineData customAirline = new AirlineData();
                // The name gets ", " separators for display while icao keeps the compact form. The
                // comma in the name is what getView checks to pick the plural label and skip logo
                // loading.
                customAirline.name = compactQuery.replace(",", ", ");
                customAirline.icao = compactQuery;
                // Index 0 puts the custom entry first, which is also what getView's position-0
                // test expects.
                filtered.add(0, customAirline);
              }
            }
          }

          results.count = filtered.size();
          results.values = filtered;
        }
        return results;
      }

      protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Null results leave visibleItems unchanged and only invalidate the list.
        if (results != null) {
          AirlineSearchAdapter.this.visibleItems.clear();
          AirlineSearchAdapter.this.visibleItems.addAll((ArrayList)results.values);
          AirlineSearchAdapter.this.notifyDataSetChanged();
          return;
        }
        AirlineSearchAdapter.this.notifyDataSetInvalidated();
      }
    };
  }

  public final int getViewTypeCount() {
    return 1;
  }

  public final boolean hasStableIds() {
    return true;
  }

  public final boolean isEmpty() {
    return this.visibleItems.size() == 0;
  }

  public final boolean areAllItemsEnabled() {
    return true;
  }

  public final boolean isEnabled(int position) {
    return true;
  }

  static final class AirlineViewHolder
  {
    ImageView logo;
    TextView name;
  }
}
