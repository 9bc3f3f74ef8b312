/*
 * Binds a list of AirlineFlightData to rows of nearby_list_item. getView inflates a row only when
 * none is recycled and keeps its views in a NearbyViewHolder stored in the row's tag. It then
 * fills the flight number, a route line, an info line, a distance triangle formatted by
 * UnitFormatter and an airline logo loaded by AircraftIconRenderer.LogoLoader. The list is read in
 * place by position, there is one row type, and no change notification is sent.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.AirlineFlightData;
import com.obdaren.R;

import java.util.ArrayList;

/**
 * Adapter for nearby flights. Unlike the search adapter, the text fields here are null-checked
 * before use.
 */
public final class NearbySearchAdapter implements ListAdapter {

    private LayoutInflater inflater;
    /**
     * Replaced by the constructor's list. That list is held by reference, not copied, so a null
     * list makes getCount throw.
     */
    private ArrayList<AirlineFlightData> flights = new ArrayList<AirlineFlightData>();
    private UnitFormatter distanceHelper;
    private Resources resources;

    /**
     * Takes the inflater, the Resources and the distance formatter from the context once, so every
     * getView call can reuse them.
     */
    public NearbySearchAdapter(Context context, ArrayList<AirlineFlightData> result) {
        this.inflater = LayoutInflater.from(context);
        this.flights = result;
        this.resources = context.getResources();
        distanceHelper = new UnitFormatter(context);
    }

    /**
     * One layout serves every row, so any recycled row can be reused for any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return flights.size() == 0;
    }

    /**
     * Observers are dropped, so this adapter never tells a list that its data changed; changes
     * appear only when rows are bound again.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Object getItem(int index) {
        return flights.get(index);
    }

    @Override
    public long getItemId(int index) {
        // getting flightData unique id
        return flights.get(index).hashCode();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View row, ViewGroup viewGroup) {
        // Throws for an index outside 0 to getCount minus one.
        AirlineFlightData flightData = flights.get(index);

        // creating a new view - if not exist
        NearbyViewHolder holder;
        // Recycled rows reuse the holder stored in their tag.
        if (row != null) {
            // Relies on the recycled row having been inflated below, since that branch is the only
            // place the tag is set.
            holder = (NearbyViewHolder) row.getTag();
        } else {
            row = inflater.inflate(R.layout.nearby_list_item, null);

            holder = new NearbyViewHolder();
            holder.flightNumberView = (TextView) row.findViewById(R.id.txtFlightNum);
            holder.routeView = (TextView) row.findViewById(R.id.txtRoute);
            holder.infoView = (TextView) row.findViewById(R.id.txtInfo);
            holder.logoView = (ImageView) row.findViewById(R.id.imgLogo);
            holder.triangleView = (LinearLayout) row.findViewById(R.id.blueTriangle);
            holder.distanceView = (TextView) row.findViewById(R.id.txtDistance);
            row.setTag(holder);
        }

        // Every view is set on every call, in both branches of each check, so a recycled row shows
        // nothing from the flight it held before.
        if (flightData.flightNumber != null && !flightData.flightNumber.isEmpty()) {
            holder.flightNumberView.setText(flightData.flightNumber);
        } else {
            holder.flightNumberView.setText("?");
        }

        // creating route text

        StringBuilder cityFromString = new StringBuilder();
        StringBuilder cityToString = new StringBuilder();

        // The airport code is shown in parentheses only when the city is present. A missing city
        // gives "?" even if the code is known, for example "London (LHR) - ?".
        if (flightData.fromCity != null && !flightData.fromCity.isEmpty()) {
            cityFromString.append(flightData.fromCity);

            if (flightData.from != null && !flightData.from.isEmpty()) {
                cityFromString.append(" (");
                cityFromString.append(flightData.from);
                cityFromString.append(")");
            }
        } else {
            cityFromString.append("?");
        }

        // The separator is attached to the "from" part, so the route text is a plain concatenation
        // of the two builders.
        cityFromString.append(" - ");

        // Built the same way as the from part. For example, toCity "London" with an empty code
        // gives "London", so the row reads "Amsterdam (AMS) - London".
        if (flightData.toCity != null && !flightData.toCity.isEmpty()) {
            cityToString.append(flightData.toCity);

            if (flightData.to != null && !flightData.to.isEmpty()) {
                cityToString.append(" (");
                cityToString.append(flightData.to);
                cityToString.append(")");
            }
        } else {
            cityToString.append("?");
        }

        // set route: <from> - <to>
        holder.routeView.setText(cityFromString.toString() + cityToString.toString());

        // info text: <callsign> / <aircraft icao> / <registration>
        StringBuilder infoString = new StringBuilder();

        // contentEquals is case-sensitive, so only the exact placeholder "No Callsign" is skipped.
        // Otherwise the aircraft type is the fallback.
        if (flightData.callSign != null && !flightData.callSign.isEmpty() && !flightData.callSign.contentEquals("No Callsign")) {
            infoString.append(" / ").append(flightData.callSign);
        } else if (flightData.aircraft != null && !flightData.aircraft.isEmpty()) {
            infoString.append(" / ").append(flightData.aircraft);
        }

        // Each part is prefixed with " / ", so non-empty info text starts with the separator.
        if (flightData.registration != null && !flightData.registration.isEmpty()) {
            // With callsign "BAW117" and registration "G-ABCD" the line is " / BAW117 / G-ABCD".
            // When there is no callsign, aircraft or registration, the line is empty, which also
            // clears text left from a recycled row.
            infoString.append(" / ").append(flightData.registration);
        }

        holder.infoView.setText(infoString.toString());

        // Show blue triangle with distance
        if (flightData.localDistance > 0) {
            // show triangle
            holder.triangleView.setVisibility(View.VISIBLE);
            // The unit sits on the first line and the value on the second. A distance of zero or
            // less hides the triangle with GONE, so it takes no space.
            holder.distanceView.setText(distanceHelper.distanceUnit + "\n" + distanceHelper.distanceValue((double) flightData.localDistance));
        } else {
            holder.triangleView.setVisibility(View.GONE);
        }

        // Loading logo
        if (flightData.logo != null && !flightData.logo.isEmpty()) {

            // loading bitmap
            Bitmap logoBitmap = AircraftIconRenderer.LogoLoader.loadAirlineLogo(AircraftImagePaths.airlineLogoName(flightData.logo), resources);

            // Missing logos are made INVISIBLE, keeping the logo slot's width in the row.
            if (logoBitmap != null) {
                // Visibility is restored here because an earlier bind of this recycled row may
                // have left the logo INVISIBLE.
                holder.logoView.setVisibility(View.VISIBLE);
                holder.logoView.setImageBitmap(logoBitmap);
            } else {
                // hide it
                holder.logoView.setVisibility(View.INVISIBLE);
            }
        } else {
            // hide imageview
            holder.logoView.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    /**
     * Views looked up once per inflated row and reused through the row's tag.
     */
    static final class NearbyViewHolder {
        /**
         * Filled by id from the row layout when the row is inflated; the casts assume the layout's
         * views have these types.
         */
        TextView flightNumberView;
        TextView routeView;
        TextView infoView;
        ImageView logoView;
        LinearLayout triangleView;
        TextView distanceView;
    }
}
