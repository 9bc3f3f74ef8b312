/*
 * Fills the watch info page from the flight parcel in the hosting activity's intent. Each TextView
 * gets one field: the flight number as is, the route and aircraft through format strings, and
 * altitude, speed and distance as ready-made texts. When the extra is absent, the inflated layout
 * is returned with its own default texts.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrevio.flightradar24wear.entity.WearFlightData;
import com.obdaren.R;

/**
 * Watch flight card's info page: the tapped flight (the activity's "clickedFlight" extra) with its
 * route, aircraft, altitude, speed and distance. Its button calls the activity's onOpenOnPhone
 * (android:onClick in the layout).
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wear_info, container, false);

        WearFlightData flight = getActivity().getIntent().getParcelableExtra("clickedFlight");
        // Reading the extra through getActivity needs an attached activity, which onCreateView
        // has.
        if (flight != null) {
            ((TextView) root.findViewById(R.id.wearInfoFlight)).setText(flight.flightNumber);
            ((TextView) root.findViewById(R.id.wearInfoRoute)).setText(getString(R.string.wear_route, flight.from, flight.to));
            ((TextView) root.findViewById(R.id.wearInfoAircraft)).setText(getString(R.string.wear_aircraft, flight.aircraft, flight.registration));
            ((TextView) root.findViewById(R.id.wearInfoAltitude)).setText(flight.altitudeParsed);
            ((TextView) root.findViewById(R.id.wearInfoSpeed)).setText(flight.speedParsed);
            ((TextView) root.findViewById(R.id.wearInfoDistance)).setText(flight.distanceParsed);
        }
        return root;
    }
}
