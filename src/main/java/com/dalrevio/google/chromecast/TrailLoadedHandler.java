/*
 * Passes loaded trail data to showFlightDetails, flagging whether any arrived; the service ignores
 * it unless that flight id is still selected.
 */
package com.dalrevio.google.chromecast;

import com.dalrevio.google.entity.TrailData;

import unnamed.TrailCallback;

/**
 * Callback with fresh trail information
 */
final class TrailLoadedHandler implements TrailCallback {

	final CastService service;

	TrailLoadedHandler(CastService service) {
		this.service = service;
	}

	@Override
	public void onTrailLoaded(TrailData trailData, String flightId) {
		service.showFlightDetails(trailData != null, trailData, flightId);
	}
}
