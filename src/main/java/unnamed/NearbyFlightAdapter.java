/*
 * Shows nearby flights as rows with the flight number, the route, an info line, an airline logo
 * and an optional distance badge. The constructor stores the resources, a UnitFormatter and the
 * screen density, and getView reads these on every bind. getView reuses a recycled row's holder or
 * inflates a new row, builds each text with a StringBuilder, and falls back to "?" where a number
 * or city is missing. Every visibility and margin is set on each bind, so a recycled row keeps
 * nothing from the flight it showed before.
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

public final class NearbyFlightAdapter implements ListAdapter {

	private ArrayList<AirlineFlightData> flights = new ArrayList<AirlineFlightData>();

	private LayoutInflater inflater;

	private Resources resources;

	/**
	 * Converts a flight's raw distance into the shown value and supplies the unit label.
	 */
	private UnitFormatter distanceFormatter;

	/**
	 * Screen density from the display metrics, passed to DisplayUtils.dpToPx for the badge
	 * margins.
	 */
	private float density;

	public NearbyFlightAdapter(Context context, ArrayList<AirlineFlightData> flights) {

		inflater = LayoutInflater.from(context);

		this.flights = flights;

		resources = context.getResources();
		distanceFormatter = new UnitFormatter(context);
		density = resources.getDisplayMetrics().density;
	}

	@Override
	public int getCount() {

		return flights.size();
	}

	@Override
	public Object getItem(int position) {

		return flights.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the item's hashCode as its id, so two equal flights get the same id; hasStableIds
		// still reports false.
		return flights.get(position).hashCode();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {

		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		AirlineFlightData flightData = flights.get(position);

		NearbyFlightViewHolder viewHolder;

		// Any non-null convertView is taken to come from this adapter, with a
		// NearbyFlightViewHolder in its tag.
		if (view != null) {
			viewHolder = (NearbyFlightViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.nearby_list_item, null);

			viewHolder = new NearbyFlightViewHolder();

			viewHolder.flightNumberView = (TextView) view.findViewById(R.id.txtFlightNum);
			viewHolder.routeView = (TextView) view.findViewById(R.id.txtRoute);
			viewHolder.infoView = (TextView) view.findViewById(R.id.txtInfo);
			viewHolder.logoView = (ImageView) view.findViewById(R.id.imgLogo);

			viewHolder.triangleView = (LinearLayout) view.findViewById(R.id.blueTriangle);
			viewHolder.distanceView = (TextView) view.findViewById(R.id.txtDistance);

			view.setTag(viewHolder);
		}

		StringBuilder flightNumber = new StringBuilder();

		// flightNumber is read without a null check; an empty value shows "?".
		flightNumber.append((!flightData.flightNumber.isEmpty()) ? flightData.flightNumber : "?");

		viewHolder.flightNumberView.setText(flightNumber.toString());

		StringBuilder route = new StringBuilder();

		// A missing city shows "?" and drops its code as well. For example, fromCity "Oslo", from
		// "OSL" and an empty toCity give "Oslo (OSL) - ?".
		if ((flightData.fromCity == null) || flightData.fromCity.isEmpty()) {
			route.append("?");
		} else {
			route.append(flightData.fromCity);
			if (flightData.from != null && !flightData.from.isEmpty()) {
				route.append(" (");
				route.append(flightData.from);
				route.append(")");
			}
		}

		route.append(" - ");

		if ((flightData.toCity == null) || flightData.toCity.isEmpty()) {
			route.append("?");
		} else {
			route.append(flightData.toCity);
			if (flightData.to != null && !flightData.to.isEmpty()) {
				route.append(" (");
				route.append(flightData.to);
				route.append(")");
			}
		}

		viewHolder.routeView.setText(route.toString());

		StringBuilder info = new StringBuilder();

		// The callsign is used unless it is null, empty or "No Callsign"; otherwise the aircraft
		// is used. Each part is prefixed with " / ", so a callsign ABC and a registration XY give
		// " / ABC / XY", and no parts at all give "".
		if (flightData.callSign != null && !flightData.callSign.isEmpty() && !flightData.callSign.contentEquals("No Callsign")) {
			info.append(" / ");
			info.append(flightData.callSign);
		} else {
			if (flightData.aircraft != null && !flightData.aircraft.isEmpty()) {
				info.append(" / ");
				info.append(flightData.aircraft);
			}
		}
		if (flightData.registration != null && !flightData.registration.isEmpty()) {
			info.append(" / ");
			info.append(flightData.registration);
		}

		viewHolder.infoView.setText(info.toString());

		// A distance of zero or less hides the badge.
		if (flightData.localDistance > 0) {

			int distanceValue = distanceFormatter.distanceValue((double) flightData.localDistance);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.distanceView.getLayoutParams();

			// The margins narrow as the value gains digits: 250 gets a right margin of 3 and a top
			// margin of 2, and 12000 gets 0 and 1, each converted with density. Both margins are
			// set in every branch because the layout params object stays with the recycled row.
			if (distanceValue < 100) {
				layoutParams.rightMargin = DisplayUtils.dpToPx(4, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(3, density);
			} else if (distanceValue < 1000) {
				layoutParams.rightMargin = DisplayUtils.dpToPx(3, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(2, density);
			} else if (distanceValue < 10000) {
				layoutParams.rightMargin = DisplayUtils.dpToPx(2, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(1, density);
			} else {
				layoutParams.rightMargin = DisplayUtils.dpToPx(0, density);
				layoutParams.topMargin = DisplayUtils.dpToPx(1, density);
			}

			viewHolder.triangleView.setVisibility(View.VISIBLE);
			// The unit sits on the first line and the number on the second.
			viewHolder.distanceView.setText(distanceFormatter.distanceUnit + "\n" + distanceValue);

		} else {
			viewHolder.triangleView.setVisibility(View.GONE);
		}

		if (flightData.logo != null && !flightData.logo.isEmpty()) {
			// The logo bitmap is loaded again on every bind from the flight's logo name.
			Bitmap logoImage = AircraftIconRenderer.LogoLoader.loadAirlineLogo(AircraftImagePaths.airlineLogoName(flightData.logo), resources);

			if (logoImage != null) {
				viewHolder.logoView.setVisibility(View.VISIBLE);
				viewHolder.logoView.setImageBitmap(logoImage);
			} else {
				// INVISIBLE rather than GONE keeps the logo's space, so the texts keep their
				// position when no logo is found.
				viewHolder.logoView.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.logoView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public boolean isEmpty() {
		return flights.size() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;
	}

	/**
	 * Holds the row's child views so that rebinding a recycled row needs no further findViewById
	 * lookups.
	 */
	static final class NearbyFlightViewHolder {
		TextView flightNumberView;
		TextView routeView;
		TextView infoView;
		ImageView logoView;

		LinearLayout triangleView;
		TextView distanceView;
	}
}
