/*
 * Selects a flight by id on the cast service, fetching it when no record was given. A known flight
 * is selected and centred at once. Otherwise a flight list is requested for that id, and the
 * flight is selected on the main thread only if exactly one entry comes back.
 */
package com.dalrevio.google.chromecast;

import android.os.Handler;
import android.os.Looper;

import com.dalrevio.google.entity.FlightData;

import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.FlightDataCallback;
import unnamed.FlightListLoader;
import unnamed.FlightListener;

/**
 * Lookup flight by ID and schedule requests for direct data and image
 */
public final class FlightLookupCallback implements FlightDataCallback {

	final boolean centerOnFlight;
	final CastService service;

	final String flightId;

	public FlightLookupCallback(CastService service, String flightId) {
		this.service = service;
		// Lookups always centre on the selected flight.
		this.centerOnFlight = true;

		this.flightId = flightId;
	}

	@Override
	public void onFlight(FlightData flightData) {
		if (flightData != null) {
			service.selectFlight(flightData, centerOnFlight);

		} else {
			String url = ApiUrls.getUrl(service.getApplicationContext(), "feedPlaneList") +
					"?" +
					"array=1" +
					"&flight_id=" + flightId;

			url += "&flags=0x1FFFF";

			service.flightDataManager.fetchFeed(url, 60000, new FlightListLoader(), new FlightListener() {
				@Override
				public void onFlightsLoaded(final HashMap<String, FlightData> flights, int timeCentered) {
					// The feed answers on its worker thread; the selection changes views, so it is
					// made on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Any other result count, or an error, leaves the selection unchanged.
							if (flights.size() == 1) {
								FlightData selectedFlight = flights.get(flightId);
								if (selectedFlight != null) {
									service.selectFlight(selectedFlight, centerOnFlight);
								}
							}
						}
					});
				}

				@Override
				public void onError(String error, Exception exception) {
				}
			});
		}
	}
}
