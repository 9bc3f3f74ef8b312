/*
 * Displays airport search results from the caller's list, which it keeps directly rather than
 * copying. A normal airport row shows its name plus an "IATA … ICAO …" line. An entry whose name
 * equals its IATA code, or whose IATA code contains a comma, is shown only as a formatted
 * custom-code label, with the code line hidden.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportData;
import com.obdaren.R;

import java.util.ArrayList;

public final class AirportSearchAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AirportData> airports;

    public AirportSearchAdapter(Context context, ArrayList<AirportData> airports)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.airports = airports;
    }

    public final int getCount()
    {
        return this.airports.size();
    }

    public final Object getItem(int position)
    {
        return this.airports.get(position);
    }

    public final long getItemId(int position)
    {
        // Ids come from each entry's hashCode rather than its position.
        return this.airports.get(position).hashCode();
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        AirportData airport = (AirportData)getItem(position);
        AirportSearchViewHolder holder = null;
        if (convertView != null)
            holder = (AirportSearchViewHolder)convertView.getTag();
        // A convertView without a holder tag is treated like no view, and a fresh row is inflated.
        if (holder == null)
        {
            view = this.inflater.inflate(R.layout.airport_search_list_item, parent, false);
            holder = new AirportSearchViewHolder();
            holder.name = ((TextView)view.findViewById(R.id.txtAirportName));
            holder.code = ((TextView)view.findViewById(R.id.txtAirportCode));
            view.setTag(holder);
        }

        // These two shapes mark custom code input rather than a real airport, so the code line is
        // hidden.
        if ((airport.getName().equals(airport.getIata())) || (airport.getIata().contains(",")))
        {

            holder.code.setVisibility(View.GONE);
            // A comma means several codes, which selects the plural string; otherwise the singular
            // one is used.
            if (airport.getIata().contains(","))
            {
                holder.name.setText(String.format(this.context.getString(R.string.filter_custom_iata_codes), new Object[]{airport.getName()}));
            }
            else
                holder.name.setText(String.format(this.context.getString(R.string.filter_custom_iata_code), new Object[]{airport.getName()}));
        }
        else
        {
            holder.name.setText(airport.getName());
            holder.code.setVisibility(View.VISIBLE);
            // For example, IATA "AAA" with ICAO "BBBB" reads "IATA: AAA  ICAO: BBBB".
            holder.code.setText("IATA: " + airport.getIata() + "  ICAO: " + airport.getIcao());
        }
        return view;
    }

    static final class AirportSearchViewHolder
    {
        TextView code;
        TextView name;
    }
}
