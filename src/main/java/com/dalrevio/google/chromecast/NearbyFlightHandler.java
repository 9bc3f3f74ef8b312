/*
 * Receives the flight picked at random by the service's refresh task and selects it without moving
 * the camera; a null flight is ignored.
 */
package com.dalrevio.google.chromecast;

import com.dalrevio.google.entity.FlightData;

import unnamed.FlightDataCallback;

final class NearbyFlightHandler implements FlightDataCallback {

	final CastService service;

	NearbyFlightHandler(CastService service) {
		this.service = service;
	}

	@Override
	public void onFlight(FlightData flight) {
		if (flight != null) {
			service.selectFlight(flight, false);
		}
	}
}
