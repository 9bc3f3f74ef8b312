/*
 * Binds a list of WearFlightData to the rows of a WearableListView. onCreateViewHolder inflates a
 * row, and FlightViewHolder looks up its four views once. onBindViewHolder fills those views from
 * the flight at that position, and getItemCount reports the list's size. The arrow's rotation
 * depends on isWatch and on headingOffset, a public field the caller sets; rows already bound keep
 * their rotation until the list binds them again.
 */
package com.dalrevio.flightradar24wear;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevio.flightradar24wear.entity.WearFlightData;
import com.obdaren.R;

import java.util.List;

/**
 * Rows of the watch's nearby list, in the order given (nearest first): flight number, route,
 * aircraft, distance and altitude, and an arrow towards the flight. With the compass
 * (isWatch) the arrow turns by headingOffset, so it points to the flight as seen from where the
 * watch faces; without it, the arrow is drawn with north up.
 */
public class ViewListAdapter extends WearableListView.Adapter {

    /**
     * Degrees subtracted from each flight's bearing when isWatch is set. For example, a bearing of
     * 90 with headingOffset 30 turns the arrow to 60. It is read only in onBindViewHolder, so a
     * new value shows on a row only when that row is bound again.
     */
    public int headingOffset = 0;

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * The caller's list is stored as it is, not copied, so rows and the count follow it; a caller
     * who changes it must notify the adapter.
     */
    private final List<WearFlightData> flights;
    /**
     * Chooses in onBindViewHolder whether headingOffset applies; when false, the arrow takes the
     * flight's bearing unchanged.
     */
    private final boolean isWatch;

    public ViewListAdapter(Context context, List<WearFlightData> flights, boolean isWatch) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.flights = flights;
        this.isWatch = isWatch;
    }

    /**
     * Holds the row's views so that binding does no findViewById lookups.
     */
    static final class FlightViewHolder extends WearableListView.ViewHolder {
        final ImageView direction;
        final TextView flightNumber;
        final TextView route;
        final TextView details;

        FlightViewHolder(View itemView) {
            super(itemView);
            direction = (ImageView) itemView.findViewById(R.id.wearDirection);
            flightNumber = (TextView) itemView.findViewById(R.id.wearFlightNumber);
            route = (TextView) itemView.findViewById(R.id.wearRoute);
            details = (TextView) itemView.findViewById(R.id.wearDetails);
        }
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the list view adds the row itself; the parent is passed
        // only so the layout's parameters are applied.
        return new FlightViewHolder(inflater.inflate(R.layout.wear_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a FlightViewHolder.
        FlightViewHolder row = (FlightViewHolder) holder;
        WearFlightData flight = flights.get(position);

        row.flightNumber.setText(flight.flightNumber);
        // The wear_route and wear_details string resources take their format arguments in the
        // order passed here.
        row.route.setText(context.getString(R.string.wear_route, flight.from, flight.to));
        row.details.setText(context.getString(R.string.wear_details, flight.aircraft, flight.distanceParsed, flight.altitudeParsed));
        // On a watch facing 45 degrees (headingOffset 45), a flight at bearing 10 gives a rotation
        // of -35, so the arrow tilts left of straight ahead.
        row.direction.setRotation(isWatch ? flight.locationBearing - headingOffset : flight.locationBearing);
    }

    @Override
    public int getItemCount() {
        return flights.size();
    }
}
