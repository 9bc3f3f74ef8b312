/*
 * Binds flight search results to list rows. Each row shows the flight number, the scheduled
 * departure date and time, the route, a live or non-live icon, an info line and the airline logo.
 * Rows are reused through a SearchViewHolder stored in each row's tag, so getView only inflates
 * when it gets no row to recycle. Departure times follow TimeFormatter's zone mode: the departure
 * airport's local time, the user's time or UTC. The constructor stores the given list reference
 * rather than a copy.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevio.google.entity.SearchFlightData;
import com.obdaren.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public final class SearchFlightAdapter implements ListAdapter {

    private LayoutInflater inflater;
    private Resources resources;

    /**
     * The empty initial list is replaced by the constructor's argument.
     */
    private ArrayList<SearchFlightData> flights = new ArrayList<SearchFlightData>();

    private Animation animation;
    private TimeFormatter timeHelper;

    public SearchFlightAdapter(Context context, ArrayList<SearchFlightData> flights) {
        inflater = LayoutInflater.from(context);
        this.flights = flights;
        this.resources = context.getResources();
        this.timeHelper = new TimeFormatter(context);

        // Pulses alpha between 1 and 0.5 every 400 ms, after a 400 ms start delay. This single
        // Animation instance is shared by every live row.
        animation = new AlphaAnimation(1F, 0.5F);
        animation.setDuration(400);
        animation.setStartOffset(400);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public int getViewTypeCount() {
        // With one view type, any recycled row fits any position.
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

    static final class SearchViewHolder {
        TextView flightNumberView;
        TextView departureView;
        TextView route2View;
        TextView routeView;
        TextView infoView;
        ImageView logoView;
        ImageView iconView;
    }

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Object getItem(int index) {
        return flights.get(index);
    }

    /**
     * Ids come from the item's hashCode, which hasStableIds declares not stable.
     */
    @Override
    public long getItemId(int index) {
        // getting id of the flightData
        return flights.get(index).hashCode();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View row, ViewGroup viewGroup) {

        // getting flightData
        SearchFlightData flightData = flights.get(i);

        // creating a new view - if not exist
        SearchViewHolder holder;
        if (row != null) {
            // Every row comes from the same layout and gets its holder in the inflate branch, so a
            // recycled row's tag is always a SearchViewHolder.
            holder = (SearchViewHolder) row.getTag();
        } else {
            // inflating view
            row = inflater.inflate(R.layout.search_list_item, null);

            holder = new SearchViewHolder();
            holder.flightNumberView = (TextView) row.findViewById(R.id.txtFlightNum);
            holder.departureView = (TextView) row.findViewById(R.id.txtDepDate);
            // route2View is null when the layout has no txtRoute2; the route code below switches
            // between one-line and two-line text on that.
            holder.route2View = (TextView) row.findViewById(R.id.txtRoute2);
            holder.routeView = (TextView) row.findViewById(R.id.txtRoute);
            holder.infoView = (TextView) row.findViewById(R.id.txtInfo2);
            holder.logoView = (ImageView) row.findViewById(R.id.imgLogo);
            holder.iconView = (ImageView) row.findViewById(R.id.imgIcon);
            row.setTag(holder);
        }

        String flightNumber = flightData.getFlightNumber();

        // The getters are used without null checks, so SearchFlightData must supply empty strings
        // rather than null.
        if (!flightNumber.isEmpty()) {
            holder.flightNumberView.setText(flightData.getFlightNumber());
        } else {
            holder.flightNumberView.setText("?");
        }

        // if departure timestamp exists
        int departureTimestamp = flightData.getDepartureTimestampScheduled();
        // The timestamp is in seconds, and 0 or less means no scheduled departure. The text is
        // cleared then so a recycled row does not show a stale time.
        if (departureTimestamp > 0) {
            int utcOffsetSeconds = 0;
            long timestampMs = 0;
            if (timeHelper.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                // Local time
                utcOffsetSeconds = flightData.getDepartureAirportTimezoneOffset();
                // Example: timestamp 1,000,000 with offset 3600 gives 1,003,600,000 ms. The 1000L
                // factor makes the product a long.
                timestampMs = (departureTimestamp + utcOffsetSeconds) * 1000L;
            } else if (timeHelper.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                // User's time
                utcOffsetSeconds = TimeFormatter.getTimezoneOffsetSeconds();
                timestampMs = (departureTimestamp + utcOffsetSeconds) * 1000L;
            } else if (timeHelper.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                // UTC Zulu time
                timestampMs = departureTimestamp * 1000L;
            }

            // The date is formatted in UTC because the zone offset was already added, so it prints
            // the wall-clock date in the chosen zone. If no mode matches, timestampMs stays 0 and
            // the date shows 1970-01-01.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = sdf.format(new Date(timestampMs));

            // The time is formatted from the raw timestamp and the offset separately. In UTC mode
            // the offset stays 0.
            String time = timeHelper.formatTimeOffsetSeconds(departureTimestamp, utcOffsetSeconds);
            holder.departureView.setText(String.format(resources.getString(R.string.search_result_departure), date, time));
        } else {
            holder.departureView.setText("");
        }

        // creating route text
        StringBuilder cityFromString = new StringBuilder();
        StringBuilder cityToString = new StringBuilder();

        // Example: city "Oslo" with IATA "OSL" gives "Oslo (OSL)". An empty city with an IATA code
        // gives " (OSL)", and when both are empty the text is "?".
        cityFromString.append(flightData.getFromCity());

        if (!flightData.getFromIata().isEmpty()) {
            cityFromString.append(" (");
            cityFromString.append(flightData.getFromIata());
            cityFromString.append(")");
        }

        if (flightData.getFromCity().isEmpty() && flightData.getFromIata().isEmpty()) {
            cityFromString.append("?");
        }

        // TO
        cityToString.append(flightData.getToCity());

        if (!flightData.getToIata().isEmpty()) {
            cityToString.append(" (");
            cityToString.append(flightData.getToIata());
            cityToString.append(")");
        }

        if (flightData.getToCity().isEmpty() && flightData.getToIata().isEmpty()) {
            cityToString.append("?");
        }

        // set route <from> - <to>
        if (holder.route2View == null) {
            // Single-line layout: both ends are joined as "from - to".
            holder.routeView.setText(cityFromString.toString() + " - " + cityToString.toString());
        } else {
            // layout with separate from and to views
            holder.routeView.setText(String.format(resources.getString(R.string.search_result_from), cityFromString.toString()));
            holder.route2View.setText(String.format(resources.getString(R.string.search_result_to), cityToString.toString()));
        }

        // its live or not
        if (flightData.isLive()) {
            holder.iconView.setImageResource(R.drawable.search_flight_icon_live);
            holder.iconView.setAnimation(animation);
        } else {
            holder.iconView.setImageResource(R.drawable.search_flight_icon_non_live);
            // Clearing is needed because a recycled row that last showed a live flight would
            // otherwise keep pulsing.
            holder.iconView.clearAnimation();
        }

        // info text: <callsign> / <aircraft icao> / <registration>
        StringBuilder infoString = new StringBuilder();

        // The callsign is preferred unless it is empty or "No callsign"; otherwise the aircraft
        // type is used, and the registration is appended. Every part starts with " / ", so
        // non-empty text begins with that separator.
        if (!flightData.getCallSign().isEmpty() && !flightData.getCallSign().contentEquals("No callsign")) {
            infoString.append(" / ").append(flightData.getCallSign());
        } else if (!flightData.getAircraftType().isEmpty()) {
            infoString.append(" / ").append(flightData.getAircraftType());
        }

        if (!flightData.getAircraftRegistration().isEmpty()) {
            infoString.append(" / " + flightData.getAircraftRegistration());
        }

        holder.infoView.setText(infoString.toString());

        // Load airline logo - if airline icao available!
        if (!flightData.getAirlineIcaoCode().isEmpty()) {
            // loading bitmap
            Bitmap logoBitmap = AircraftIconRenderer.LogoLoader.loadAirlineLogo(AircraftImagePaths.airlineLogoName(flightData.getAirlineIcaoCode()), resources);

            if (logoBitmap != null) {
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
}
