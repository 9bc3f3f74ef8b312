/*
 * Callback contract for delivering flight results to a listener: rendered images, flight and trail
 * data, trail preferences, map selection, trail state, label text, detail and a reset signal.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.TrailData;

public interface FlightDataListener {
	void onImage(Bitmap bitmap);
	void onFlight(FlightData flightData);
	void onFlightTrail(FlightData flight, TrailData trail);
	void onTrailPrefs(TrailData trailData, SharedPreferences pref);
	void onSelection(MapControl controller, FlightData flightData, boolean isPremium);
	void onTrailState(PositionData position);
	void onLabels(String flightNumber, String toIATA);
	void onDetail(FlightData selectedFlight);
	void onReset();
}
