/*
 * Selects flight BA117 from DATA on PremiumMainActivity, taps the cab's route button and builds
 * ShowRouteActivity from the intent it starts. The map is then checked for three polylines, three
 * markers and a camera that keeps New York on screen. The fixed 360x640 dp screen gives the map
 * view a known size for that last check.
 */
package com.dalrevio.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.obdaren.SignedInMain;
import com.obdaren.WithStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The route of the flight selected on the main screen, opened from its cab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowRouteActivityTest extends WithStandIn {
    /** One flight near London on its way from Heathrow to New York, with a trail of three points. */
    static final String DATA = "{\"airports\":["
            + "{\"iata\":\"LHR\",\"icao\":\"EGLL\",\"name\":\"London Heathrow Airport\",\"lat\":51.4706,\"lon\":-0.461941,\"city\":\"London\",\"country\":\"United Kingdom\",\"tzAbbr\":\"GMT\",\"tzOffset\":0},"
            + "{\"iata\":\"JFK\",\"icao\":\"KJFK\",\"name\":\"John F. Kennedy International Airport\",\"lat\":40.639751,\"lon\":-73.778925,\"city\":\"New York\",\"country\":\"United States\",\"tzAbbr\":\"EST\",\"tzOffset\":-18000}],"
            + "\"airlines\":[{\"icao\":\"BAW\",\"iata\":\"BA\",\"name\":\"British Airways\"}],"
            + "\"flights\":["
            + "{\"id\":\"aa000001\",\"hex\":\"406a93\",\"lat\":51.7,\"lon\":-0.3,\"heading\":290,\"altitude\":12000,\"speed\":320,\"squawk\":\"2301\",\"radar\":\"T-EGLL1\",\"type\":\"B77W\",\"reg\":\"G-STBK\",\"model\":\"Boeing 777-300ER\","
            + "\"from\":\"LHR\",\"to\":\"JFK\",\"number\":\"BA117\",\"ground\":0,\"vspeed\":1800,\"callsign\":\"BAW117\",\"airline\":\"BAW\",\"dep\":-900,\"arr\":25000,"
            + "\"trail\":[[51.6,-0.35,8000,60,300],[51.52,-0.42,4000,120,250],[51.47,-0.46,0,180,150]]}]}";

    @Test
    public void routeButtonShowsTheTrailAndTheLegToTheDestinationWithTheAircraftIcon() throws Exception {
        // The coordinates are the flight's own position in DATA, 51.7, -0.3.
        PremiumMainActivity main = SignedInMain.withFlightSelected(DATA, 51.7, -0.3);
        main.findViewById(R.id.imgCabShowRoute).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The button starts ShowRouteActivity directly; the test then builds it from that same
        // intent so it gets the flight the intent carries.
        assertEquals(ShowRouteActivity.class.getName(), intent.getComponent().getClassName());

        ShowRouteActivity route = Robolectric.buildActivity(ShowRouteActivity.class, intent).setup().get();
        // The map is read only after this idle, so anything it draws later than that is not seen.
        SignedInMain.idle(300);
        GoogleMap map = ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
        List<Polyline> lines = map.getPolylines();
        // The trail flown from Heathrow (oldest point first), then the leg from the flight on to New York.
        assertEquals(3, lines.size());
        // DATA lists the trail with Heathrow's point last; the first line starting there shows the
        // trail is drawn in reverse array order.
        assertEquals(new LatLng(51.47, -0.46), lines.get(0).getPoints().get(0));
        assertEquals(new LatLng(51.52, -0.42), lines.get(1).getPoints().get(0));
        assertEquals(new LatLng(51.7, -0.3), lines.get(2).getPoints().get(0));
        // The last line runs from the flight's position to JFK's airport coordinates, not to any
        // trail point.
        assertEquals(new LatLng(40.639751, -73.778925), lines.get(2).getPoints().get(1));
        List<Marker> markers = map.getMarkers();
        // The flight under its aircraft icon, the two airports.
        assertEquals(new LatLng(51.7, -0.3), markers.get(0).getPosition());
        // A non-null bitmap shows the flight marker carries an icon.
        assertNotNull(markers.get(0).getIcon().getBitmap(route.getResources()));
        assertEquals(new LatLng(51.4706, -0.461941), markers.get(1).getPosition());
        assertEquals(new LatLng(40.639751, -73.778925), markers.get(2).getPosition());
        // The camera fits the trail and the destination.
        android.graphics.Point newYork = map.getProjection().toScreenLocation(new LatLng(40.639751, -73.778925));
        View view = route.getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView();
        assertTrue(newYork.x >= 0 && newYork.x < view.getWidth() && newYork.y >= 0 && newYork.y < view.getHeight());
    }
}
