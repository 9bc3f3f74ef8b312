/*
 * Runs a Cast remote display that shows live flights on a Google map, keeps the markers in step
 * with a periodic feed, and shows details for one selected flight. Once the presentation's map is
 * ready, FeedManager is configured and started. Feed loads produce drawables, which mergeFlights
 * reconciles with drawnFlights, while zoom ticks move and restyle those markers between loads.
 * Selecting a flight re-renders its icon and requests its trail; showFlightDetails then fills the
 * side view and draws the trail, which later ticks and merges extend. The updating flag is set for
 * the length of a merge, and the tick, feed reload, full trail redraw and random-selection task
 * hold off while it is set. A broadcast can stop the service or toggle a task that selects a
 * random nearby flight every 10000 ms.
 */
package com.dalrevio.google.chromecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.FlightLatLngBounds;
import com.dalrevio.google.entity.TrailData;
import com.dalrevio.google.entity.TrailPoint;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import unnamed.AircraftIconRenderer;
import unnamed.AltitudeColours;
import unnamed.ApiUrls;
import unnamed.BitmapListener;
import unnamed.BitmapPairListener;
import unnamed.CastMapPresentation;
import unnamed.CastNotificationBuilder;
import unnamed.DataLoader;
import unnamed.DefaultRequestClient;
import unnamed.DisplayUtils;
import unnamed.FeedManager;
import unnamed.FilterState;
import unnamed.FlightsFeedCallback;
import unnamed.GeoUtils;
import unnamed.GoogleFlightMap;
import unnamed.MapControl;
import unnamed.MapMarker;
import unnamed.MapPolyline;
import unnamed.PlaneTypeMatcher;
import unnamed.PositionData;
import unnamed.RefreshCallback;
import unnamed.SmallCabHolder;
import unnamed.StringFormatter;
import unnamed.TimeUtils;

/**
 * Cast service that renders live flights on the remote display
 */
@SuppressWarnings("ALL")
public class CastService extends CastRemoteDisplayLocalService {

	/**
	 * Camera target and zoom that onMapReady applies when the map first becomes ready.
	 */
	public FlightLatLng centerPosition;
	public int zoomLevel;

	public CastMapPresentation presentation;
	public FeedManager flightDataManager;
	public SharedPreferences preferences;
	public GoogleFlightMap mapController;

	/**
	 * Display density from onCreatePresentation, used by every dpToPx call for padding and trail
	 * widths; it is 0 until a presentation is created.
	 */
	float density;

	/**
	 * Set together with selectedFlightId in selectFlight and cleared together in deselectFlight,
	 * so a non-empty id goes with a non-null flight here.
	 */
	FlightData selectedFlight;
	/**
	 * Trail from the accepted detail response; extendTrail and appendTrailSegment draw from it
	 * only once trailLoaded is true.
	 */
	TrailData trailData;

	/**
	 * Posts the delayed feed start in onMapReady.
	 */
	private Handler mapHandler = new Handler();

	/**
	 * True only while onDrawablesReady merges, so the tick, feed reload, trail redraw and
	 * refreshTask hold off instead of working on markers or lists mid-merge.
	 */
	boolean updating = false;

	/**
	 * Holds the total flight count passed to onFeedLoaded, formatted into totalPlanesText on the
	 * next onDrawablesReady.
	 */
	private int mapType = 0;
	/**
	 * Age limit beyond which appendTrailSegment colours a position as lapsed; it is also passed
	 * with the trail request. Read from preferences in onCreate, default 600.
	 */
	int lapsedCoverageSeconds;

	/**
	 * The empty string means nothing is selected; it is compared with contentEquals against each
	 * position's uniqueId.
	 */
	String selectedFlightId = "";
	/**
	 * Set once showFlightDetails has applied a trail and reset in deselectFlight, so trail details
	 * are applied once per selection.
	 */
	boolean trailLoaded = false;
	/**
	 * Milliseconds of zoom ticks since the selected flight's trail last grew.
	 */
	private long timeSinceRefresh = 0;

	/**
	 * Text reused when commandReceiver rebuilds the notification after a toggle.
	 */
	public String notificationText = "";


	/**
	 * Callbacks of the feed refresh cycle
	 */
	RefreshCallback mapChangeListener = new RefreshCallback() {
		@Override
		public void onFeedRequested() {
			// The progress indicator is shown while a request runs; onFeedLoaded hides it again.
			if (presentation != null) {
				presentation.setProgressVisible(true);
			}
		}

		@Override
		public void onZoomTick(long elapsedMillis) {
			// While onDrawablesReady is merging, the tick is skipped so markers in drawnFlights are
			// not moved or restyled mid-merge.
			if (updating) {
				return;
			}

			// The marker's faded state is set only when it differs from the position's flag, so
			// unchanged markers get no call each frame.
			for (PositionData position : drawnFlights) {
				if (position.filtered && !position.marker.isFaded()) {
					position.marker.setFaded(true);
				} else if (!position.filtered && position.marker.isFaded()) {
					position.marker.setFaded(false);
				}

				// Only airborne flights with altitude above 800 are moved by prediction between
				// feeds; ground traffic and lower flights keep their last feed position.
				if (!position.groundTraffic && position.altitude > 800) {
					position.predictPosition(elapsedMillis);
					position.pushToMarker();
				}

				// "EC" markers swap between icon and altIcon on successive ticks as
				// showAlternate flips; without an altIcon the base icon stays.
				if (PlaneTypeMatcher.getInstance().lookupTypeCode(position.aircraft).contentEquals("EC")) {
					if (showAlternate || position.altIcon == null) {
						position.marker.setIcon(position.icon);
					} else {
						position.marker.setIcon(position.altIcon);
					}
				}

				// The selected flight is never drawn faded. Its trail gets a new segment
				// once more than 1000 ms of ticks have built up: with 400 ms ticks the counter
				// reads 0, 400, 800, 1200, so the fourth tick appends and restarts from 0.
				if (selectedFlightId.contentEquals(position.uniqueId)) {
					position.marker.setFaded(false);

					if (timeSinceRefresh > 1000) {
						timeSinceRefresh = 0;
						appendTrailSegment(position.position, position.altitude, position.timestamp);
					}

					timeSinceRefresh += elapsedMillis;
				}
			}

			// Flipped once per tick rather than per marker, so every EC marker shows the same
			// variant on a given tick.
			showAlternate = !showAlternate;
		}

		@Override
		public void onFeedLoaded(int to) {
			// The feed's full count, kept so onDrawablesReady can show it. Drawables are rebuilt
			// for the current bounds unless a merge is running.
			mapType = to;

			if (presentation != null) {
				presentation.setProgressVisible(false);
			}

			if (!updating) {
				FlightLatLngBounds bounds = mapController.getVisibleBounds();
				flightDataManager.populateDrawables(selectedFlightId, flightsListener, bounds);
			}
		}
	};

	/**
	 * Callback with fresh flight data from API
	 */
	FlightsFeedCallback flightsListener = new FlightsFeedCallback() {

		@Override
		public void onDrawablesReady(FilterState state) {
			HashMap<String, PositionData> pings = state.primaryMap;
			// Counted before mergeFlights, which removes matched entries and then clears this map.
			int pingCount = pings.size();

			// Set before any list is touched so ticks, feed reloads and refreshTask hold off until
			// the merge ends.
			updating = true;

			// Copied before the merge empties the map; refreshTask picks random flights from this
			// copy until the next load replaces it.
			nearbyFlights = new ArrayList<PositionData>(pings.values());

			PositionData selectedPosition = mergeFlights(pings);

			// The selected flight's fresh feed position extends its trail; appendTrailSegment does
			// nothing until a trail is loaded.
			if (selectedPosition != null) {
				appendTrailSegment(selectedPosition.position, selectedPosition.altitude, selectedPosition.timestamp);
			}

			if (presentation != null) {
				presentation.visiblePlanesText.setText(String.valueOf(pingCount));
				presentation.totalPlanesText.setText(StringFormatter.formatNumber(mapType));
			}

			updating = false;
		}
	};

	OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
		@Override
		public void onMapReady(final GoogleMap googleMap) {

			// Without a presentation there is nowhere to draw, so the map setup and feed start are
			// skipped.
			if (presentation == null) return;

			// Replaces the renderer from onCreate with one built on the presentation's context;
			// the null check before startFeedRefresh relies on this.
			flightDataManager.bitmapGenerator = new AircraftIconRenderer(presentation.getContext(), 2.0F, 320);
			googleMap.getUiSettings().setMapToolbarEnabled(false);

			// mapController is first assigned here, so resetMapZoom, the camera listener and the
			// feed setup below can only use it after this point.
			mapController = new GoogleFlightMap(googleMap, preferences);
			if (presentation != null) {
				// The logo theme follows the mapTypeV2 preference, parsed as an integer with "2"
				// as the default.
				presentation.setLogoTheme(Integer.valueOf(preferences.getString("mapTypeV2", "2")));
			}

			mapController.setOnCameraChangeListener(cameraListener);

			mapController.moveToZoom(centerPosition, zoomLevel);
			resetMapZoom();

			// The feed is configured half a second later from the map's zoom, corners and visible
			// bounds. The refresh listener is attached before startFeedRefresh so the first load's
			// callbacks arrive here.
			mapHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flightDataManager.updateFromPreferences(preferences, CastService.this);
					flightDataManager.setZoom(mapController.getZoom());
					flightDataManager.setViewport(CastService.this, mapController.getFarRight(), mapController.getNearLeft(), mapController.getZoom());
					flightDataManager.setBounds(mapController.getVisibleBounds());
					flightDataManager.addListener(mapChangeListener);

					if (presentation != null) {
						presentation.setFilterVisible(flightDataManager.filtersEnabled);
					}

					// The feed cannot draw without an icon renderer
					if (flightDataManager.bitmapGenerator == null) {
						throw new RuntimeException();
					}

					flightDataManager.startFeedRefresh();
				}
			}, 500);
		}
	};

	MapControl.CameraChangeListener cameraListener = new MapControl.CameraChangeListener() {

		@Override
		public void onCameraChanged(FlightLatLng position, float zoom) {
			// Keeps the feed's zoom and bounds in step with every camera move; the arguments are
			// not used, and the controller is read instead.
			flightDataManager.setZoom(mapController.getZoom());
			flightDataManager.setBounds(mapController.getVisibleBounds());
		}
	};

	ArrayList<PositionData> drawnFlights = new ArrayList<PositionData>();
	boolean showAlternate = true;

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter intentFilter = new IntentFilter();
		// Both actions are handled in commandReceiver, which stays registered until onDestroy.
		intentFilter.addAction("com.dalrevio.google.chromecast.CastService.action.stop");
		intentFilter.addAction("com.dalrevio.google.chromecast.CastService.action.togglerandomness");
		registerReceiver(commandReceiver, intentFilter);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		lapsedCoverageSeconds = preferences.getInt("lapsedCoverageSeconds", 600);

		ArrayList<AirportData> airports = DataLoader.loadAirports(getApplicationContext());
		ArrayList<AirlineData> airlines = DataLoader.loadAirlines(getApplicationContext());

		// A fixed pool of two threads is handed to FeedManager. The renderer made here uses the
		// device's display metrics until onMapReady replaces it.
		flightDataManager = new FeedManager(
				Executors.newFixedThreadPool(2),
				new DefaultRequestClient(),
				airports, airlines, false, this,
				new AircraftIconRenderer(this, getResources().getDisplayMetrics()));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(commandReceiver);
		// Cancels a pending random-selection run so it cannot fire after the service is gone.
		refreshHandler.removeCallbacks(refreshTask);
		super.onDestroy();
	}

	@Override
	public void onCreatePresentation(Display display) {

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		density = metrics.density;

		// Drops any earlier presentation and its feed listener before a new one is built, so only
		// one presentation is wired to the feed.
		releasePresentation();

		presentation = new CastMapPresentation(
				this, display, mapReadyCallback);

		try {
			presentation.show();
		} catch (Exception ex) {
			releasePresentation();
		}
	}

	@Override
	public void onDismissPresentation() {
		releasePresentation();
	}

	private void releasePresentation() {

		// The feed is stopped first so no callback reaches a dismissed presentation.
		if (flightDataManager != null) {
			flightDataManager.removeListener(mapChangeListener);
			flightDataManager.stopFeedRefresh();
		}

		if (presentation != null) {
			presentation.dismiss();
			presentation = null;
		}

		// The markers belonged to the dismissed map, so the list starts empty and the next merge
		// adds every flight anew.
		drawnFlights.clear();
	}

	/**
	 * Merge existing flights on the map with fresh data
	 */
	public final PositionData mergeFlights(HashMap<String, PositionData> freshFlights) {

		new StringBuilder("Drawable flights ").append(freshFlights.size());

		// With drawn flights A and B and fresh flights A and C, A is updated in place, B's marker
		// is removed and C gets a new marker. That leaves drawnFlights as A and C and the fresh
		// map empty.
		PositionData selectedPosition = null;
		Iterator<PositionData> iterator = drawnFlights.iterator();
		while (iterator.hasNext()) {
			PositionData position = iterator.next();
			PositionData matched = freshFlights.get(position.uniqueId);

			if (matched != null) {
				// EC flights are never updated in place: their old marker is removed below, and
				// the fresh entry, still in the map, gets a new marker in the second loop.
				if (PlaneTypeMatcher.getInstance().lookupTypeCode(matched.aircraft).contentEquals("EC")) {
					matched = null;
				}
			}

			if (matched != null) {
				// Flight with this ID is found
				// Recolor the pin
				MapMarker marker = position.marker;

				// The icon is replaced only when it differs from the current one.
				if (!position.icon.equals(matched.icon)) {
					marker.setIcon(matched.icon);
					position.icon = matched.icon;
				}

				// Move it to the appropriate position
				marker.setPosition(matched.position);
				marker.setAnchor(matched.track.pivotX, matched.track.pivotY);

				// Remove found flight from new flights to be added later
				freshFlights.remove(matched.uniqueId);

				// Update metadata
				position.updateFrom(matched);

				marker.setFaded(position.filtered);

				if (selectedFlightId.contentEquals(position.uniqueId)) {
					selectedPosition = position;
				}

			} else {
				position.marker.remove();
				// Flights missing from the fresh data leave both the map and the list; removing
				// through the iterator keeps the loop valid.
				iterator.remove();
			}
		}

		// Iterate over new flights and add to map
		Iterator<PositionData> flightIterator = freshFlights.values().iterator();
		while (flightIterator.hasNext()) {
			PositionData freshFlight = flightIterator.next();
			MapMarker newMarker = mapController.addFlightMarker(freshFlight);
			freshFlight.marker = newMarker;

			if (selectedFlightId.contentEquals(freshFlight.uniqueId)) {
				selectedPosition = freshFlight;
			}

			drawnFlights.add(freshFlight);
		}

		// The caller's map is left empty; onDrawablesReady took its count and copy beforehand.
		freshFlights.clear();

		return selectedPosition;
	}

	/**
	 * Nothing happens without a presentation and a map controller, or when deselectRandom is true
	 * while random mode is on, so such calls keep the random task's selection.
	 */
	public final void deselectFlight(boolean deselectRandom) {
		if (presentation != null) {
			if (mapController != null) {
				if (!deselectRandom || !randomEnabled) {
					presentation.sideview.reset();

					ViewGroup mainView = presentation.mainView;
					SmallCabHolder sideview = presentation.sideview;
					// The side view is removed only when attached, found by its smallCab tag.
					if (mainView.findViewWithTag("smallCab") != null) {
						mainView.removeView(sideview.root);
					}

					trailLoaded = false;
					if (selectedFlightId.length() != 0) {

						// The old id is captured because the fields are cleared below while
						// rendering may finish later, and the callback must still find the old
						// marker.
						String lastSelectedFlightId = this.selectedFlightId;
						// The old flight's icon is re-rendered unselected; EC types get both
						// bitmaps so onZoomTick can keep alternating them.
						if (selectedFlight.aircraftGroup.contentEquals("EC")) {
							flightDataManager.renderIcons(false, selectedFlight, new DualImageCallback(lastSelectedFlightId, false));
						} else {
							flightDataManager.renderIcon(false, selectedFlight, new SingleImageCallback(lastSelectedFlightId, false));
						}

						final Iterator<MapPolyline> i = trailLines.iterator();
						while (i.hasNext()) {
							final MapPolyline polyline = i.next();
							polyline.remove();
						}

						trailLines.clear();
					}

					selectedFlightId = "";
					selectedFlight = null;

					if (flightDataManager != null) {
						flightDataManager.selectedId = null;
					}

					// Restores the map padding used while no side view is shown.
					resetMapZoom();
				}
			}
		}
	}

	/**
	 * Select a flight, load its icons and request its trail details
	 */
	void selectFlight(FlightData flight, boolean centerOnFlight) {
		// Clears the previous selection first, resetting its icon, trail and side view before the
		// new id is stored.
		deselectFlight(false);
		selectedFlightId = flight.uniqueID;
		selectedFlight = flight;

		// Captured so the icon callback targets this flight even if the selection changes before
		// rendering completes.
		final String flightId = selectedFlightId;
		if (selectedFlight.aircraftGroup.contentEquals("EC")) {
			flightDataManager.renderIcons(true, selectedFlight, new DualImageCallback(flightId, true));
		} else {
			flightDataManager.renderIcon(true, selectedFlight, new SingleImageCallback(flightId, true));
		}

		if (centerOnFlight) {
			// Centres on the flight while keeping the current zoom.
			mapController.moveToZoom(new FlightLatLng(flight.getLatitude(), flight.getLongitude()), mapController.getZoom());
		}

		// The detail response comes back through TrailLoadedHandler into showFlightDetails.
		String detailUrl = ApiUrls.getUrl(getApplicationContext(), "feedPlaneDetail") + "?f=%s&format=2";
		flightDataManager.fetchAircraftImage(detailUrl, selectedFlight.uniqueID, lapsedCoverageSeconds,
				AltitudeColours.getInstance(getBaseContext()), new TrailLoadedHandler(this));
	}

	/**
	 * Fill the side view with flight details and, once, with the loaded trail
	 */
	void showFlightDetails(boolean hasTrail, TrailData trail, String flightId) {
		// Responses for a flight that is no longer selected are ignored, so a slow trail load
		// cannot overwrite a newer selection.
		if (presentation != null && selectedFlight != null && selectedFlight.uniqueID.contentEquals(flightId)) {

			SmallCabHolder sideview = presentation.sideview;

			ViewGroup mainView = presentation.mainView;
			// Added only when missing, so repeated calls do not attach the side view twice.
			if (mainView.findViewWithTag("smallCab") == null) {
				mainView.addView(sideview.root);
			}

			String airlineName = "";

			// The airline lookup uses the first three call-sign characters, e.g. "ABC123" gives
			// "ABC"; call signs of three characters or fewer get no airline name.
			if (selectedFlight.callSign.length() > 3) {
				airlineName = flightDataManager.getAirlineName(selectedFlight.callSign.substring(0, 3));
			}

			FlightData flightData = selectedFlight;

			if (flightData.flightNumber.isEmpty()) {
				sideview.flightNumberText.setText(flightData.callSign);
			} else {
				sideview.flightNumberText.setText(flightData.flightNumber);
			}

			if (!airlineName.isEmpty() && !flightData.aircraft.isEmpty()) {
				sideview.airlineText.setText(airlineName + " - " + flightData.aircraft);
			} else if (!airlineName.isEmpty()) {
				sideview.airlineText.setText(airlineName);
			} else if (!flightData.aircraft.isEmpty()) {
				sideview.airlineText.setText(flightData.aircraft);
			}

			// Only three-letter codes are shown; any other length shows the not-available text.
			if (flightData.from.length() == 3) {
				sideview.fromText.setText(flightData.from);
			} else {
				sideview.fromText.setText(sideview.notAvailableText);
			}

			if (flightData.to.length() == 3) {
				sideview.toText.setText(flightData.to);
			} else {
				sideview.toText.setText(sideview.notAvailableText);
			}

			// Larger padding makes room for the side view; resetMapZoom sets it back.
			mapController.setPadding(DisplayUtils.dpToPx(12, density), DisplayUtils.dpToPx(85, density));

			// Trail details are applied once per selection; a later response for the same flight
			// only refreshes the basic fields above.
			if (hasTrail && !trailLoaded) {
				trailData = trail;

				// The trail's airline and aircraft, when present, replace the text set from the
				// feed record.
				if (trailData.airline != null && !trailData.airline.isEmpty() &&
						trailData.aircraft != null && !trailData.aircraft.isEmpty()) {

					sideview.airlineText.setText(trailData.airline + " - " + trailData.aircraft);
				} else if (trailData.airline != null && !trailData.airline.isEmpty()) {
					sideview.airlineText.setText(trailData.airline);
				} else if (trailData.aircraft != null && !trailData.aircraft.isEmpty()) {
					sideview.airlineText.setText(trailData.aircraft);
				}

				if (trailData.copyright != null && !trailData.copyright.isEmpty()) {
					sideview.copyrightText.setVisibility(View.VISIBLE);
					sideview.copyrightText.setText("\u00A9 " + trailData.copyright);
				} else {
					sideview.copyrightText.setVisibility(View.GONE);
				}

				if (trailData.from_city_short != null && !trailData.from_city_short.isEmpty()) {
					sideview.fromText.setText(trailData.from_city_short);
					sideview.fromIataText.setText("(" + trailData.from_iata + ")");
				} else {
					sideview.fromText.setText(sideview.notAvailableText);
				}

				if (trailData.to_city_short != null && !trailData.to_city_short.isEmpty()) {
					sideview.toText.setText(trailData.to_city_short);
					sideview.toIataText.setText("(" + trailData.to_iata + ")");
				} else {
					sideview.toText.setText(sideview.notAvailableText);
				}

				// The distance from origin to flight and from flight to destination decides which
				// end, if any, is highlighted.
				double fromDistance = GeoUtils.distanceBetweenPoints(trailData.getFromPos(), flightData.geoPos);
				double toDistance = GeoUtils.distanceBetweenPoints(flightData.geoPos, trailData.getToPos());

				// Stops any running fade before a new highlight is chosen.
				sideview.fadeOut.cancel();

				// The checks run in order and at most one end is lit. Ground traffic within 1 of
				// an airport marks that end steadily. A climb above 360 within 100 of the origin,
				// or a descent below -360 within 100 of the destination, lights that end and fades
				// it out. For example, vertical speed 500 at distance 40 from the origin lights
				// the origin and fades it.
				if (flightData.groundTraffic && fromDistance <= 1) {
					sideview.fromFill.setVisibility(View.VISIBLE);
					sideview.fromGlow.setVisibility(View.VISIBLE);
				} else if (flightData.groundTraffic && toDistance <= 1) {
					sideview.toFill.setVisibility(View.VISIBLE);
					sideview.toGlow.setVisibility(View.VISIBLE);
				} else if (flightData.verticalSpeed > 360 && fromDistance >= 0 && fromDistance < 100) {
					sideview.fromFill.setVisibility(View.VISIBLE);
					sideview.fromGlow.setVisibility(View.VISIBLE);

					sideview.fadeOut.reset();
					sideview.fromFill.setAnimation(sideview.fadeOut);
					sideview.fromGlow.setAnimation(sideview.fadeOut);

					sideview.fadeOut.start();
				} else if (flightData.verticalSpeed < -360 && toDistance >= 0 && toDistance < 100) {
					sideview.toFill.setVisibility(View.VISIBLE);
					sideview.toGlow.setVisibility(View.VISIBLE);

					sideview.fadeOut.reset();
					sideview.toFill.setAnimation(sideview.fadeOut);
					sideview.toGlow.setAnimation(sideview.fadeOut);

					sideview.fadeOut.start();
				}

				trailLoaded = true;

				// While a merge runs, the full trail is not drawn here.
				if (!updating) {
					extendTrail(selectedFlight.geoPos);
				}

				// A large photo is loaded asynchronously into the thumbnail through
				// imageLoadListener; otherwise a side-view image is chosen by the trail's prefix,
				// falling back to the aircraft type and group.
				if (trail.image_large != null) {
					flightDataManager.loadImage(trail.image_large, flightId, imageLoadListener);
				} else {
					if (trail.sideview_prefix.length() != 0) {
						presentation.setSideviewImage(trail.sideview_prefix, "");
					} else {
						presentation.setSideviewImage(selectedFlight.aircraft, selectedFlight.aircraftGroup);
					}
				}
			}
		}
	}

	/**
	 * Redraws the whole trail from trailData plus the given position: at most the last 500
	 * recorded points, then a line to the destination when one is known. With 600 points, from is
	 * 100; after the new point there are 601, so segments 100 to 599 are drawn, 500 in all. An
	 * empty point list draws nothing.
	 */
	private void extendTrail(FlightLatLng to) {
		if (trailLoaded && trailData != null) {

			ArrayList<TrailPoint> pings = trailData.tracePointsList;
			if (pings.size() != 0) {

				int from = 0;
				if (pings.size() > 500) {
					from = pings.size() - 500;
				}

				// The new point takes the last point's colour and stays in tracePointsList, so
				// later redraws include it.
				pings.add(new TrailPoint(to, pings.get(pings.size() - 1).color));

				final int pingSize = pings.size();

				// Old lines are removed from the map first so no segment is drawn twice.
				for (MapPolyline line : trailLines) {
					line.remove();
				}
				trailLines.clear();

				for (int j = from; j < pingSize - 1; j++) {
					TrailPoint point = pings.get(j);
					TrailPoint nextPoint = pings.get(j + 1);
					MapPolyline polylineData = mapController.addPolyline(
							point.geoPoint, nextPoint.geoPoint,
							DisplayUtils.dpToPx(2, density), point.color);
					trailLines.add(polylineData);
				}

				if (trailData.getToPos() != null) {
					// The destination line uses Integer.MIN_VALUE as its colour, as lapsed
					// segments in appendTrailSegment do.
					MapPolyline line = mapController.addPolyline(
							to, trailData.getToPos(),
							DisplayUtils.dpToPx(2, density), Integer.MIN_VALUE);

					trailLines.add(line);
				}
			}
		}
	}

	/**
	 * Polylines currently drawn for the selected flight's trail, in the order they were added.
	 */
	private ArrayList<MapPolyline> trailLines = new ArrayList<MapPolyline>();

	/**
	 * Grows a drawn trail by one position without redrawing it all. The last polyline is removed
	 * and replaced by a segment from its first point to the new position, plus, when the trail has
	 * a destination, a line on to its second point. It acts only once more than five lines are
	 * drawn. A position older than lapsedCoverageSeconds gets Integer.MIN_VALUE as its colour;
	 * otherwise its altitude picks the colour.
	 */
	private void appendTrailSegment(FlightLatLng to, int altitude, int timestamp) {
		if (trailLoaded && trailData != null) {
			if (trailLines.size() > 5) {
				trailLines.get(trailLines.size() - 1).remove();

				List<FlightLatLng> points = trailLines.get(trailLines.size() - 1).getPoints();

				int trailColor;

				if (TimeUtils.getUtcTimestamp() - timestamp > lapsedCoverageSeconds) {
					trailColor = Integer.MIN_VALUE;
				} else {
					trailColor = AltitudeColours.getInstance(getBaseContext()).getColour(altitude);
				}

				MapPolyline line = mapController.addPolyline(points.get(0), to, DisplayUtils.dpToPx(2, density),
						trailColor);
				trailLines.add(line);

				if (trailData.to_pos != null) {
					MapPolyline polyline = mapController.addPolyline(to, points.get(1),
							DisplayUtils.dpToPx(2, density), Integer.MIN_VALUE);

					trailLines.add(polyline);
				}
			}
		}
	}

	/**
	 * Applies the icon to the first drawn flight with this id; if none is drawn the bitmap is
	 * dropped. Selected flights are left unfaded.
	 */
	final class SingleImageCallback implements BitmapListener {

		/**
		 * Id captured at request time; the bitmap goes to the drawn flight with this id, not to
		 * whatever is selected when it arrives.
		 */
		public final String flightId;
		/**
		 * Whether the icon was rendered as selected; a selected marker stays unfaded.
		 */
		public final boolean selected;


		public SingleImageCallback(String flightId, boolean selected) {
			this.flightId = flightId;
			this.selected = selected;
		}

		@Override
		public final void onBitmapLoaded(Bitmap bitmap) {
			for (PositionData position : drawnFlights) {
				if (position.uniqueId.contentEquals(flightId)) {
					position.marker.setFaded(false);
					position.marker.setIcon(bitmap);
					position.icon = bitmap;

					if (selected) {
						position.marker.setFaded(false);
					} else {
						position.marker.setFaded(position.filtered);
					}
					break;
				}
			}
		}
	}

	/**
	 * Receives the two bitmaps for EC flights. The base is shown at once and both are stored so
	 * onZoomTick can alternate them, applied only to the first drawn flight with the captured id.
	 */
	final class DualImageCallback implements BitmapPairListener {

		public final String flightId;
		public final boolean selected;


		public DualImageCallback(String flightId, boolean selected) {
			this.flightId = flightId;
			this.selected = selected;
		}

		@Override
		public final void onBitmaps(Bitmap baseBitmap, Bitmap alternateBitmap) {
			for (PositionData position : drawnFlights) {
				if (position.uniqueId.contentEquals(flightId)) {
					position.marker.setIcon(baseBitmap);
					position.icon = baseBitmap;
					position.altIcon = alternateBitmap;

					if (selected) {
						position.marker.setFaded(false);
					} else {
						position.marker.setFaded(position.filtered);
					}
					break;
				}
			}
		}
	}

	/**
	 * Padding used without the side view, 12 dp and 0; showFlightDetails uses 12 and 85 dp
	 * instead. It needs mapController to be set.
	 */
	private void resetMapZoom() {
		mapController.setPadding(DisplayUtils.dpToPx(12, density), 0);
	}

	FeedManager.ImageCallback imageLoadListener = new FeedManager.ImageCallback() {
		@Override
		public void onImageLoaded(Bitmap bitmap, String flightId, boolean thumb) {

			FlightData flightData = selectedFlight;
			// Ignored once the presentation is gone or nothing is selected.
			if (flightData == null || presentation == null) return;

			// Only the still-selected flight's image is shown.
			if (flightData.uniqueID.contentEquals(flightId)) {
				if (bitmap != null) {

					SmallCabHolder sideview = presentation.sideview;
					// The bottom 20 pixels of the image are cropped off before display.
					sideview.thumb.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - 20, null, false));
					sideview.thumbContainer.setVisibility(View.VISIBLE);

					Log.d("fr24", "Cast Image Loaded");

				} else {
					Log.d("fr24", "Cast Image Bitmap was null");
				}
			}
		}
	};

	/**
	 * Refresh handler and runnable
	 */
	private Handler refreshHandler = new Handler();
	/**
	 * Candidates for random selection; each onDrawablesReady replaces the list and refreshTask
	 * thins it.
	 */
	private ArrayList<PositionData> nearbyFlights = new ArrayList<PositionData>();

	/**
	 * Random mode flag toggled by the broadcast; while it is on, deselectFlight(true) keeps the
	 * current selection.
	 */
	public boolean randomEnabled = false;

	/**
	 * Period of refreshTask.
	 */
	private int refreshIntervalMs = 10000;

	/**
	 * Reposts itself before any check, so a run skipped during a merge still keeps the cycle
	 * going; it stops only when its callbacks are removed by the toggle or onDestroy.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {

			refreshHandler.postDelayed(refreshTask, refreshIntervalMs);

			if (updating) return;

			resetMapZoom();

			FlightLatLng minimum = mapController.getNearLeft();
			FlightLatLng maximum = mapController.getFarRight();

			int distance = GeoUtils.distanceBetweenPoints(minimum, maximum);

			// The corners are moved by 15% and 5% of the distance between them; with corners 1000
			// apart, the moves are 150 and 50.
			FlightLatLng expandedMinimum = GeoUtils.destinationPoint(minimum, 10, distance * 0.15);
			FlightLatLng expandedMaximum = GeoUtils.destinationPoint(maximum, 225, distance * 0.05);

			FlightLatLngBounds expandedBounds = new FlightLatLngBounds(expandedMinimum, expandedMaximum);

			Iterator<PositionData> flightIterator = nearbyFlights.iterator();
			while (flightIterator.hasNext()) {
				PositionData position = flightIterator.next();

				// Flights outside that box, ground entries typed GRND, and the current selection
				// are dropped from the candidates.
				if (!expandedBounds.contains(position.position) ||
						position.aircraft.contentEquals("GRND") ||
						position.uniqueId.contentEquals(selectedFlightId)) {

					flightIterator.remove();
				}
			}

			if (nearbyFlights.size() > 0) {
				// One remaining candidate is picked uniformly at random; its full record is
				// loaded, and NearbyFlightHandler selects it without moving the camera.
				int flightNumber = new Random().nextInt(nearbyFlights.size());
				PositionData position = nearbyFlights.get(flightNumber);
				flightDataManager.loadFlight(position.uniqueId, new NearbyFlightHandler(CastService.this));
			}
		}
	};

	BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Intents without an action are ignored.
			if (action == null) {
				return;
			}

			switch (action) {
				case "com.dalrevio.google.chromecast.CastService.action.stop":
					stopService();
					break;
				case "com.dalrevio.google.chromecast.CastService.action.togglerandomness":
					// Turning random mode off cancels the pending task and clears the selection.
					// Turning it on runs the task at once, which picks a flight and schedules the
					// next run.
					if (randomEnabled) {
						randomEnabled = false;
						refreshHandler.removeCallbacks(refreshTask);
						deselectFlight(false);
					} else {
						randomEnabled = true;
						refreshTask.run();
					}

					// The notification is rebuilt with the saved text and the negated mode flag,
					// so it follows the new state.
					updateNotificationSettings(CastNotificationBuilder.buildNotification(getApplicationContext(),
							notificationText, !randomEnabled));

					break;
			}
		}
	};
}
