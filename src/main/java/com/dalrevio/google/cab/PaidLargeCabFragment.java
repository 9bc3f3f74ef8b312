/*
 * Shows an expanded detail panel for one flight: live figures, schedule times, route, photo or
 * bundled sideview image, and a drawn progress bar between the two airports. newInstance stores
 * the flight, photo size setting and tablet flag in the argument Bundle; onCreate reads them back,
 * and onCreateView binds every view. onActivityCreated then builds the formatters and the pulse
 * animation, wires click handlers that delegate to the fragment tagged "MainContent", clears the
 * panel with onReset and fills it through the same listener callbacks a feed would call. The
 * callbacks share the view fields, the cached trailData and photoSize, so none may run before
 * onActivityCreated has finished its setup.
 */
package com.dalrevio.google.cab;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.TrailData;
import com.dalrevio.google.fragments.MainContentFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import unnamed.FeedManager;
import unnamed.FlightDataListener;
import unnamed.PositionData;
import unnamed.GeoUtils;
import unnamed.DisplayUtils;
import unnamed.TimeFormatter;
import unnamed.TimeUtils;
import unnamed.UnitFormatter;
import unnamed.MapControl;

/**
 * Each FlightDataListener callback rewrites only its own group of views, so the panel is built up
 * piece by piece as flight, trail, position and image data arrive.
 */
public class PaidLargeCabFragment extends Fragment implements FlightDataListener {
	/**
	 * Keys shared by newInstance and onCreate; a renamed key must change in both places, or
	 * onCreate reads defaults.
	 */
	private static final String FLIGHT_DATA = "flightData";
	private static final String SETTINGS_PHOTO_SIZE = "settingsPhotoSize";
	private static final String IS_TABLET = "isTablet";

	/**
	 * Created in onCreate on the thread that runs the lifecycle; used to post the photo fade-in as
	 * a separate message after the image has been set.
	 */
	private Handler handler;
    private LinearLayout roundedLayout;
    private ImageView showRouteButton;
    private ImageView cockpitButton;
    private ImageView centerButton;
    /**
     * Its listener builds a plain-text share intent for the selected flight.
     */
    private ImageView button2;
    /**
     * Closes the large panel on click; onActivityCreated hides it on tablets.
     */
    private View button3;
	/**
	 * One instance is shared by the departure and arrival icons, so onFlightTrail and onReset
	 * always cancel it and clear both icon pairs before reusing it.
	 */
	private Animation fadeAnimation;
	
	/**
	 * The flight passed to newInstance, used only for the initial fill in onActivityCreated.
	 */
	private FlightData flightData;
	/**
	 * Set only by onTrailPrefs and read by onImage to decide on the link icon; stays null until
	 * onTrailPrefs has run.
	 */
	private TrailData trailData;
	
	/**
	 * Selects the image path: 1 puts a bundled sideview into thumb2 and disables photo links, 2
	 * uses thumb, and 3 fades a photo into thumb2.
	 */
	private int photoSize;

	/**
	 * Values go into the argument Bundle rather than fields, so onCreate can read them again when
	 * the framework recreates the fragment.
	 */
	public static PaidLargeCabFragment newInstance(FlightData flightData, int photoSize, boolean isTablet)
    {
		PaidLargeCabFragment fragment = new PaidLargeCabFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(FLIGHT_DATA, flightData);
        bundle.putInt(SETTINGS_PHOTO_SIZE, photoSize);
        bundle.putBoolean(IS_TABLET, isTablet);
        fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the Bundle written by newInstance; the three values are restored here before any
		// view exists.
		Bundle bundle = getArguments();
		flightData = bundle.getParcelable(FLIGHT_DATA);
		photoSize = bundle.getInt(SETTINGS_PHOTO_SIZE);
		isTablet = bundle.getBoolean(IS_TABLET);
		
		// A no-argument Handler attaches to the current thread's Looper, which is the thread that
		// runs onCreate.
		handler = new Handler();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup cabLayout = (ViewGroup) inflater.inflate(R.layout.cab_large, container, false);
        roundedLayout = (LinearLayout) cabLayout.findViewById(R.id.roundedLinearLayout);
        showRouteButton = (ImageView) cabLayout.findViewById(R.id.imgCabShowRouteLarge);
        centerButton = (ImageView) cabLayout.findViewById(R.id.imgCabButton2bLT);
        button2 = (ImageView) cabLayout.findViewById(R.id.imgCabButton2LT);
        button3 = cabLayout.findViewById(R.id.imgCabButton3LT);
        closeButton = (ImageView) cabLayout.findViewById(R.id.imgCabCloseLarge);
        cockpitButton = (ImageView) cabLayout.findViewById(R.id.imgCabCockpitViewLarge);
        infoLayout = (RelativeLayout) cabLayout.findViewById(R.id.cabLargeInfo);
        aircraftFull = (TextView) cabLayout.findViewById(R.id.txtLargeAircraftFull);
        aircraftShort = (TextView) cabLayout.findViewById(R.id.txtLargeAircraftShort);
        registration = (TextView) cabLayout.findViewById(R.id.txtLargeReg);
        hexId = (TextView) cabLayout.findViewById(R.id.txtLargeHex);
        altitude = (TextView) cabLayout.findViewById(R.id.txtLargeAltitude);
        altitudeSmall = (TextView) cabLayout.findViewById(R.id.txtLargeAltitudeSmall);
        verticalSpeed = (TextView) cabLayout.findViewById(R.id.txtLargeVerticalSpeed);
        speed = (TextView) cabLayout.findViewById(R.id.txtLargeSpeed);
        speedSmall = (TextView) cabLayout.findViewById(R.id.txtLargeSpeedSmall);
        heading = (TextView) cabLayout.findViewById(R.id.txtLargeHeading);
        latitude = (TextView) cabLayout.findViewById(R.id.txtLargeLat);
        longitude =  (TextView) cabLayout.findViewById(R.id.txtLargeLon);
        radar = (TextView) cabLayout.findViewById(R.id.txtLargeRadar);
        squawk = (TextView) cabLayout.findViewById(R.id.txtLargeSquawk);
        flightNumber = (TextView) cabLayout.findViewById(R.id.txtLargeFlightNumber);
        flightNumber2 = (TextView) cabLayout.findViewById(R.id.txtLargeFlightNumber2);
        callsign = (TextView) cabLayout.findViewById(R.id.txtLargeCallsign);
        callsign2 = (TextView) cabLayout.findViewById(R.id.txtLargeCallsign2);
        airline = (TextView) cabLayout.findViewById(R.id.txtLargeAirline);
        airline2 = (TextView) cabLayout.findViewById(R.id.txtLargeAirline2);
        thumb = (ImageView) cabLayout.findViewById(R.id.imgLargeThumb);
        thumb2 = (ImageView) cabLayout.findViewById(R.id.imgLargeThumb2);
        copyright = (TextView) cabLayout.findViewById(R.id.txtLargeCopyright);
        fromIata = (TextView) cabLayout.findViewById(R.id.txtLargeFromIata);
        fromCity = (TextView) cabLayout.findViewById(R.id.txtLargeFromCity);
        toIata = (TextView) cabLayout.findViewById(R.id.txtLargeToIata);
        toCity = (TextView) cabLayout.findViewById(R.id.txtLargeToCity);
        etaHolder = (LinearLayout) cabLayout.findViewById(R.id.llLargeEtaHolder);
        oagAtd = (TextView) cabLayout.findViewById(R.id.txtLargeOagAtd);
        oagStd = (TextView) cabLayout.findViewById(R.id.txtLargeOagStd);
        oagSta = (TextView) cabLayout.findViewById(R.id.txtLargeOagSta);
        oagEta = (TextView) cabLayout.findViewById(R.id.txtLargeOagEta);
        openLink = (ImageView) cabLayout.findViewById(R.id.imgOpenLink);
        openLink2 = (ImageView) cabLayout.findViewById(R.id.imgOpenLink2);
        thumbHolder = (RelativeLayout) cabLayout.findViewById(R.id.imgLargeThumbHolder);
        thumbHolder2 = (RelativeLayout) cabLayout.findViewById(R.id.imgLargeThumbHolder2);

        fromGlow = (ImageView) cabLayout.findViewById(R.id.imgLargeFromGlow);
        fromFill = (ImageView) cabLayout.findViewById(R.id.imgLargeFromFill);
        toGlow = (ImageView) cabLayout.findViewById(R.id.imgLargeToGlow);
        toFill = (ImageView) cabLayout.findViewById(R.id.imgLargeToFill);

        flightProgress = (ImageView) cabLayout.findViewById(R.id.imgLargeFlightProgress);
        flightHolder = (RelativeLayout) cabLayout.findViewById(R.id.rlLargeFlightHolder);
        
        progressFrom = (TextView) cabLayout.findViewById(R.id.txtLargeFlightProgressFrom);
        progressFromBlur = (TextView) cabLayout.findViewById(R.id.txtLargeFlightProgressFromBlur);
        progressTo = (TextView) cabLayout.findViewById(R.id.txtLargeFlightProgressTo);
        progressToBlur = (TextView) cabLayout.findViewById(R.id.txtLargeFlightProgressToBlur);
        imageContainer = (RelativeLayout) cabLayout.findViewById(R.id.imageContainer);

        // The indicator's background must be an AnimationDrawable; onReset starts it and onImage
        // or onLabels stop it once an image is chosen.
        indicatorAnimation = (AnimationDrawable) ((ImageView) cabLayout.findViewById(R.id.largeCabIndicator)).getBackground();
        oagStdTz = (TextView) cabLayout.findViewById(R.id.txtLargeOagStdTZ);
        oagAtdTz = (TextView) cabLayout.findViewById(R.id.txtLargeOagAtdTZ);
        oagStaTz = (TextView) cabLayout.findViewById(R.id.txtLargeOagStaTZ);
        oagEtaTz = (TextView) cabLayout.findViewById(R.id.txtLargeOagEtaTZ);

        // Bold labels with no time-zone suffix; onTrailPrefs appends the zone later and onReset
        // restores these plain forms.
        oagStdTz.setText(Html.fromHtml("<b>" + getString(R.string.info_oag_std) + "</b>"));
        oagAtdTz.setText(Html.fromHtml("<b>" + getString(R.string.info_oag_atd) + "</b>"));
        oagStaTz.setText(Html.fromHtml("<b>" + getString(R.string.info_oag_sta) + "</b>"));
        oagEtaTz.setText(Html.fromHtml("<b>" + getString(R.string.info_oag_eta) + "</b>"));
        
        return cabLayout;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Every callback that formats altitude, speed, distance or times uses these, which is why
		// the initial fill below comes only after they exist.
		unitFormatter = new UnitFormatter(getActivity());
		timeFormatter = new TimeFormatter(getActivity());
		
		// density feeds the dp-to-pixel sizes of the progress bar; densityDpi is the target
		// density when loadSideview scales images.
		density = getResources().getDisplayMetrics().density;
		densityDpi = getResources().getDisplayMetrics().densityDpi;
		
		// fade_out with REVERSE and INFINITE repeat pulses the icons: two seconds fading out, two
		// seconds back, until cancel is called.
		fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		fadeAnimation.setDuration(2000);
		fadeAnimation.setRepeatMode(Animation.REVERSE);
		fadeAnimation.setRepeatCount(Animation.INFINITE);
		
		// Each listener looks up the "MainContent" fragment at click time instead of keeping a
		// reference, so it gets whatever instance the manager currently holds.
		centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                mapFragment.refreshCab();
            }
        });
		
		showRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                mapFragment.openFlightRoute();
            }
        });
		
		button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainContentFragment mapFragment = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
            	// The flight comes from the activity's selection, not this fragment's arguments;
            	// with no selection the click does nothing, not even the analytics event.
            	FlightData flight = ((BaseActivity) mapFragment.getActivity()).selectedFlight;
            	if(flight != null)
            	{
					String trackEvent ="android_bottom_navbar";
					String trackCategory ="bottom_navbar";
					String trackAction ="share";
					BaseActivity.getAnalytics().sendEvent(trackEvent, trackCategory, trackAction);
            		// Example: number "XY12", route AAA to BBB, cities Alpha and Beta, callsign
            		// "XYZ12", id "1a2b" gives subject "XY12 AAA - BBB" and body "XY12 from Alpha
            		// to Beta", a space, the base link and then "/XYZ12/1a2b".
            		StringBuilder subjectBuilder = new StringBuilder();
                	StringBuilder bodyBuilder = new StringBuilder();
                	
                	// Flight number
                	if (flight.flightNumber != null && !flight.flightNumber.isEmpty()) {
                		subjectBuilder.append(flight.flightNumber);
                		bodyBuilder.append(flight.flightNumber);
                	} else if (flight.callSign != null && !flight.callSign.isEmpty()) {
                		subjectBuilder.append(flight.callSign);
                		bodyBuilder.append(flight.callSign);
                	}
                	
                	// Route 
                	TrailData trailData = ((BaseActivity) mapFragment.getActivity()).trailData;
                	if(trailData != null)
                	{
                		// The subject gets a route only when both airport codes are non-empty.
                		if (!trailData.from_iata.isEmpty() && !trailData.to_iata.isEmpty()) {
                    		subjectBuilder.append(" ");
                    		subjectBuilder.append(trailData.from_iata);
                    		subjectBuilder.append(" - ");
                    		subjectBuilder.append(trailData.to_iata);
                    	}
                		
                		// City
                		if (trailData.from_city_short != null && !trailData.from_city_short.isEmpty()) {
                			bodyBuilder.append(" from ");
                    		bodyBuilder.append(trailData.from_city_short);
                    		// The destination city is appended only after an origin city, so the
                    		// body never reads " to X" alone.
                    		if (trailData.to_city_short != null && !trailData.to_city_short.isEmpty()) {
                    			bodyBuilder.append(" to ");
                        		bodyBuilder.append(trailData.to_city_short);
                        	}
                    	}
                	}
                	
                	// Links
                	bodyBuilder.append(" ");
                	bodyBuilder.append("http://flighttracker.example");
                	
                	// The "No Callsign" placeholder is left out of the link path, as is an empty
                	// callsign.
                	if (flight.callSign != null && !flight.callSign.isEmpty() && !flight.callSign.equals("No Callsign")) {
                		bodyBuilder.append("/");
                    	bodyBuilder.append(flight.callSign);
                	}
                	
                	if (flight.uniqueID != null && !flight.uniqueID.isEmpty()) {
                    	bodyBuilder.append("/");
                    	bodyBuilder.append(flight.uniqueID);
                	}

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectBuilder.toString());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, bodyBuilder.toString());
                    // The chooser is started from the map fragment, with its title taken from that
                    // fragment's resources.
                    mapFragment.startActivity(Intent.createChooser(sendIntent, mapFragment.getString(R.string.cab_share_flight)));
            	}
            }
        });
		
		button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                mapFragment.closeLargeCabFragment(false, true);
            }
        });
		
		closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close button
                MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                // Phones also close the small panel before the map state is reset and this panel
                // is closed; tablets skip that first step.
                if (!isTablet)
                    mapFragment.closeCabFragment(true, false);
            	mapFragment.resetMapState(true);
            	mapFragment.closeLargeCabFragment(false, true);
            }
        });
		
		cockpitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Open cockpit view
                MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                mapFragment.open3dView();
            }
        });
		
		// A photo link opens only when the trail has a non-empty link and the photo size is not 1,
		// matching the rule onTrailPrefs uses for the link icons.
		thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	TrailData trailData = ((BaseActivity) getActivity()).trailData;
                if(trailData != null) {
                	if (trailData.imagelink != null && !trailData.imagelink.isEmpty()) {
                    	if (photoSize != 1) {
                    		MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                    		mapFragment.openUrl(trailData.imagelink);
                    	}
                    }
                }
            }
        });
		
		thumb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	TrailData trailData = ((BaseActivity) getActivity()).trailData;
                if(trailData != null) {
                	if (trailData.imagelink != null && !trailData.imagelink.isEmpty()) {
                    	if (photoSize != 1) {
                    		MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                    		mapFragment.openUrl(trailData.imagelink);
                    	}
                    }
                }
            }
        });
		
		fromIata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                // Passes whatever text the view currently shows, as set last by onFlight or
                // onTrailPrefs.
                mapFragment.showAirport(fromIata.getText().toString());
            }
        });
		
		toIata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
                mapFragment.showAirport(toIata.getText().toString());
            }
        });
		
		// Clears the old values and starts the loading indicator before any data is shown.
		onReset();
		
		// Tablets show the center button, hide the close-panel view and let the rounded and info
		// layouts wrap their content; the parameter objects are changed in place.
		if(isTablet)
        {
            centerButton.setVisibility(View.VISIBLE);
            button3.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = roundedLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            RelativeLayout.LayoutParams wrapParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
            wrapParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            infoLayout.setBackgroundResource(R.drawable.tablet_large_info_bg);
        }
		
		// Load data
		onFlight(flightData);
		onDetail(flightData);
		
		// Without a trail in the activity there are no times, no progress bar and no image on this
		// pass; the listener callbacks can supply them later.
		TrailData trailData = ((BaseActivity) getActivity()).trailData;
        if(trailData != null) {
        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        	onTrailPrefs(trailData, sharedPrefs);
        	onFlightTrail(flightData, trailData);
        	
            // Phones look for a cached photo under the flight's unique id; if there is none, a
            // bundled sideview is loaded by sideview prefix, or else by aircraft type and group.
            if (!isTablet) {
                FeedManager feedManager = BaseActivity.getFlightService();
                String flightKey = flightData.uniqueID;
                Bitmap image = feedManager.imageCache.get(flightKey);
                if (image != null) {
                    onImage(image);
                } else {
                    if (trailData.sideview_prefix.length() != 0)
                        onLabels(trailData.sideview_prefix, ""); // Some aircraft have a dedicated sideview key
                    else
                        onLabels(flightData.aircraft, flightData.aircraftGroup);
                }
            }
        }
	}
	
	private AnimationDrawable indicatorAnimation;
	
	private ImageView fromGlow, fromFill, toGlow, toFill;

	private boolean isTablet;

	/**
	 * Finds a bundled image through loadSideview; size 2 puts it in thumb, any other size in
	 * thumb2 with a 400 ms fade of the container, and when nothing is found the chosen view shows
	 * the no_image drawable.
	 */
	@Override
	public void onLabels(String sideview, String sideviewGroup) {
        indicatorAnimation.stop();
        
		Bitmap image = loadSideview(sideview, sideviewGroup);
		if (image != null) {
			if (photoSize == 2) {
				thumb.setImageBitmap(image);
				thumb.setVisibility(View.VISIBLE);
			} else {
				// The container is made transparent first and the animator is posted, so the fade
				// from 0 to 1 starts after this image change has been handled.
				imageContainer.setAlpha(0.0f);
                imageContainer.setBackgroundResource(R.drawable.v2_thumb_bg);

                thumb2.setVisibility(View.VISIBLE);
				thumb2.setImageBitmap(image);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(imageContainer, "alpha", 1.0f);
                        animator.setDuration(400);
                        animator.start();
                    }
                });
			}
		} else {
			if (photoSize == 2) {
				thumb.setImageResource(R.drawable.no_image);
				thumb.setVisibility(View.VISIBLE);
			} else {
				thumb2.setImageResource(R.drawable.no_image);
				thumb2.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onTrailState(PositionData flight) {
		// Locale.US keeps a dot as the decimal separator whatever the device locale; four
		// decimals, e.g. 51.47 becomes "51.4700".
		latitude.setText(String.format(Locale.US, "%.4f", flight.latitude));
		longitude.setText(String.format(Locale.US, "%.4f", flight.longitude));
	
		// The preferred unit goes in the large view and the other unit in the small one.
		if (unitFormatter.altitudeUnit.equals("ft")) {
			altitude.setText(UnitFormatter.formatFeet(flight.altitude));
			altitudeSmall.setText(UnitFormatter.formatMeters(flight.altitude));
		} else {
			altitude.setText(UnitFormatter.formatMeters(flight.altitude));
			altitudeSmall.setText(UnitFormatter.formatFeet(flight.altitude));
		}
	}
	
	@Override
	public void onTrailPrefs(TrailData trailData, SharedPreferences prefs)
    {
	    this.trailData = trailData;
	    
	    double offsetFrom = 0;
        double offsetTo = 0;
        String timeZoneFrom = new String();
		String timeZoneTo = new String();
	    
	    // The times row is visible when at least one of the four timestamps is positive.
	    if (trailData.dep_schd > 0 || trailData.departure > 0 || trailData.arr_schd > 0 || trailData.arrival > 0) {
            etaHolder.setVisibility(View.VISIBLE);
        } else {
            etaHolder.setVisibility(View.GONE);
        }
		
		// "local" (also the default) uses each airport's own offset and code, "user" uses the
		// device zone for both ends, and "utc" uses offset 0 and label "UTC"; any other value
		// leaves offsets 0 and labels empty.
		if (prefs.getString("timeZone", "local").equals("local")){
			offsetFrom = trailData.from_tz_offset;
			offsetTo = trailData.to_tz_offset;
			timeZoneFrom = trailData.from_tz_code;
			timeZoneTo = trailData.to_tz_code;
		} else if (prefs.getString("timeZone", "local").equals("user")){
			offsetFrom = offsetTo = TimeUtils.getTimezoneOffsetHours();
			timeZoneFrom = timeZoneTo = TimeUtils.getTimezoneLabel();
		} else if (prefs.getString("timeZone", "local").equals("utc")){
			offsetFrom = offsetTo = 0;
			timeZoneFrom = timeZoneTo = "UTC";
		}

        // The zone suffix is added only when the trail has the airport's zone code, whichever zone
        // setting is chosen.
        if(trailData.from_tz_code != null) {
            oagStdTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_std) + "</b>" + " (" + timeZoneFrom + ")"));
            oagAtdTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_atd) + "</b>" + " (" + timeZoneFrom + ")"));
        }
        if(trailData.to_tz_code != null) {
            oagStaTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_sta) + "</b>" + " (" + timeZoneTo + ")"));
            oagEtaTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_eta) + "</b>" + " (" + timeZoneTo + ")"));
        }

        // Each time is written only when positive; otherwise the view keeps its previous text,
        // which onReset sets to empty.
        if (trailData.dep_schd > 0) {
            oagStd.setText(timeFormatter.formatTimeOffsetHours(trailData.dep_schd, offsetFrom));
        }
        if (trailData.departure > 0){ 
        	oagAtd.setText(timeFormatter.formatTimeOffsetHours(trailData.departure, offsetFrom));
        }
        if (trailData.arr_schd > 0){
        	oagSta.setText(timeFormatter.formatTimeOffsetHours(trailData.arr_schd, offsetTo));
        }
        if (trailData.arrival > 0){
        	oagEta.setText(timeFormatter.formatTimeOffsetHours(trailData.arrival, offsetTo));
        }

        //Aircraft fullname
        if (trailData.aircraft != null){
            // Literal "null" text is removed, so "Alpha null" becomes "Alpha ".
            aircraftFull.setText(trailData.aircraft.replace("null", ""));
        }

        //Airline
        if (trailData.airline != null)
        {
            airline2.setText(trailData.airline.replace("null", ""));
            airline.setText(trailData.airline.replace("null", ""));
        }

        //Photo copyright
        if(trailData.copyright != null && !trailData.copyright.isEmpty()) {
            copyright.setVisibility(View.VISIBLE);
            copyright.setText("\u00A9 " + trailData.copyright);
        } else {
            copyright.setVisibility(View.GONE);
        }

        // Link icons show only when there is a link and the photo size is not 1.
        if (trailData.imagelink != null && !trailData.imagelink.isEmpty()) {
            if (photoSize == 1) {
                openLink.setVisibility(View.GONE);
                openLink2.setVisibility(View.GONE);
            } else {
                openLink.setVisibility(View.VISIBLE);
                openLink2.setVisibility(View.VISIBLE);
            }
        } else {
            openLink.setVisibility(View.GONE);
            openLink2.setVisibility(View.GONE);
        }

        //FROM / TO CITY
        fromCity.setText(trailData.from_city_short);
        toCity.setText(trailData.to_city_short);

        //FROM / TO AIRPORT
        if (trailData.from_city_short != null && !trailData.from_city_short.isEmpty()) {
            fromIata.setText(trailData.from_iata);
        } else {
            fromIata.setText("  ?  ");
        }

        if (trailData.to_city_short != null && !trailData.to_city_short.isEmpty()) {
            toIata.setText(trailData.to_iata);
        } else {
            toIata.setText("  ?  ");
        }
    }

	@Override
	public void onDetail(FlightData flightData)
    {
        //Altitude
		if (unitFormatter.altitudeUnit.equals("ft")) { //Feet selected as preferred units
			altitude.setText(UnitFormatter.formatFeet(flightData.altitude));
			altitudeSmall.setText(UnitFormatter.formatMeters(flightData.altitude));
		} else {
			altitude.setText(UnitFormatter.formatMeters(flightData.altitude));
			altitudeSmall.setText(UnitFormatter.formatFeet(flightData.altitude));
		}

		//Speed
		if (unitFormatter.speedUnit.equals("kts")) {
			speed.setText(UnitFormatter.formatSpeedKnots(flightData.speed));
			speedSmall.setText(UnitFormatter.formatSpeedKmh(flightData.speed));
		} else if (unitFormatter.speedUnit.equals("km/h")){
			speed.setText(UnitFormatter.formatSpeedKmh(flightData.speed));
			speedSmall.setText(UnitFormatter.formatSpeedKnots(flightData.speed));
		} else {
			// Otherwise mph
			double spd  = (flightData.speed * 1.15077945);
			speed.setText(Math.round(spd) + " mph");
			speedSmall.setText(UnitFormatter.formatSpeedKnots(flightData.speed));
		}
		 
		// A negative heading leaves the view as it was.
		if (flightData.heading >= 0)
			heading.setText((int)flightData.heading + "\u00B0"); // Degree symbol

		//Vert. speed
		verticalSpeed.setText((int)flightData.verticalSpeed + " fpm");

		radar.setText("" + flightData.radar);

		//Latitude, Longitude
		String lat = String.format(Locale.US, "%.4f", flightData.getLatitude());
		String lon = String.format(Locale.US, "%.4f", flightData.getLongitude());
		latitude.setText(lat);
		this.longitude.setText(lon);

		//Squawk
		if ("0000".equals(flightData.squawk)) {
			squawk.setText(getResources().getString(R.string.not_available));
		} else {
			squawk.setText(flightData.squawk);
		}

		//Reg, HEX
		registration.setText(flightData.registration);
		// Hex id is always shown in upper case.
		hexId.setText(flightData.hexID.toUpperCase());

		//Short aircraft type
		aircraftShort.setText(flightData.aircraft);
	}
	
	/**
	 * Stops the loading indicator. Size 3 fades the photo container in with the photo in thumb2,
	 * plus the link icon if the trail has a link. Size 2 uses thumb, and size 1 changes neither
	 * image.
	 */
	@Override
	public void onImage(Bitmap image){
		indicatorAnimation.stop();

        // The normal photo background is set even when no image is shown, replacing the gray one
        // from onReset.
        imageContainer.setBackgroundResource(R.drawable.v2_thumb_bg);
		
		if (photoSize == 3) {
			if (image != null) {
				imageContainer.setAlpha(0.0f);
				// The link icon depends on the cached trailData, so it shows only if onTrailPrefs
				// ran earlier.
				if (trailData != null && trailData.imagelink != null && !trailData.imagelink.isEmpty())
                    openLink2.setVisibility(View.VISIBLE);
				thumb2.setVisibility(View.VISIBLE);
				thumb2.setImageBitmap(image);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(imageContainer, "alpha", 1.0f);
                        animator.setDuration(400);
                        animator.start();
                    }
                });
			}
		} else if(photoSize == 2) {
			// At size 2 the bitmap is passed straight through, including a null one.
			thumb.setImageBitmap(image);
			thumb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFlight(FlightData flightData)
    {
		// Sizes 1 and 3 use thumbHolder2 and thumb2; every other size uses thumbHolder and thumb.
		if (photoSize == 3 || photoSize ==1) {
			thumbHolder.setVisibility(View.GONE);
			thumbHolder2.setVisibility(View.VISIBLE);
		} else {
			thumbHolder2.setVisibility(View.GONE);
			thumbHolder.setVisibility(View.VISIBLE);	
		}
		
		// Size 1 never waits for a photo; the bundled sideview, or no_image, is set immediately.
		if(photoSize == 1){
			// Sideview preference: show the bundled sideview image
			Bitmap sideviewImage = loadSideview(flightData.aircraft, flightData.aircraftGroup);		
			if(sideviewImage != null) {
				thumb2.setImageBitmap(sideviewImage);
			} else 
	            thumb2.setImageResource(R.drawable.no_image);	
		}

        //Iatas
        if (flightData.from.length() == 3){
            fromIata.setText(flightData.from);
        } else {
            fromIata.setText("  ?  ");
        }
        if (flightData.to.length() == 3){
            toIata.setText(flightData.to);
        } else {
            toIata.setText("  ?  ");
        }

        //Flightnumbers on top
        if (flightData.flightNumber != null && flightData.flightNumber.length() > 1) {
            flightNumber2.setText(flightData.flightNumber);
            callsign2.setText(flightData.callSign);

            flightNumber.setText(flightData.flightNumber);
            callsign.setText(flightData.callSign);
        } else {
            flightNumber2.setText(flightData.callSign);
            flightNumber.setText(flightData.callSign);
        }

        //Set center button state
        MainContentFragment mapFragment = (MainContentFragment)getFragmentManager().findFragmentByTag("MainContent");
        if(mapFragment.hasSelection)
        {
            centerButton.setImageResource(R.drawable.cab_center_active_button);
        } else {
            centerButton.setImageResource(R.drawable.cab_center_button);
        }
	}

	@Override
	public void onSelection(MapControl mapControl, FlightData flightData, boolean isSelected) {
		
		if(isSelected)
		{
			// Mark center button active and center the map on the aircraft
            centerButton.setImageResource(R.drawable.cab_center_active_button);
            
            // Tablet in portrait: shift the center point east
            if(isTablet && getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) {
                FlightLatLng translate = new FlightLatLng(flightData.geoPos.latitude, flightData.geoPos.longitude + 0.9);
                mapControl.moveTo(translate);
            } else {
                mapControl.moveTo(new FlightLatLng(flightData.geoPos.latitude, flightData.geoPos.longitude));
            }

        } else {
        	// Reset center button
			centerButton.setImageResource(R.drawable.cab_center_button);
        }
	}

	@Override
	public void onFlightTrail(FlightData flightData, TrailData trailData) {
		
		// Draw flight progress bar
		if (trailData != null) {
			// Needs both airport positions and different airport codes; otherwise the whole
			// progress block is hidden.
			if (trailData.from_pos != null && trailData.to_pos != null && !trailData.from_iata.equals(trailData.to_iata)) {
				
				//calculate progress
				double odCentreDistance = GeoUtils.distanceBetweenPoints(trailData.getFromPos(), flightData.geoPos);
				double adCentreDistance = GeoUtils.distanceBetweenPoints(flightData.geoPos, trailData.getToPos());
				// Progress is measured along the two legs through the aircraft: 300 from origin
				// and 100 to destination gives 400 and 75%.
				double totalDistance = odCentreDistance + adCentreDistance;
				
				// Reset ground infographic
				fadeAnimation.cancel();
				fromFill.clearAnimation();
	            fromGlow.clearAnimation();
	            toGlow.clearAnimation();
	            toFill.clearAnimation();
				
				fromFill.setVisibility(View.GONE);
				fromGlow.setVisibility(View.GONE);
				toGlow.setVisibility(View.GONE);
				toFill.setVisibility(View.GONE);
				
				// Show ground infographic - FROM/TO
				if (flightData.groundTraffic && odCentreDistance <= 1)
				{	
					fromFill.setVisibility(View.VISIBLE);
					fromGlow.setVisibility(View.VISIBLE);
				
				} else if (flightData.groundTraffic && adCentreDistance <= 1)
				{	
					toFill.setVisibility(View.VISIBLE);
					toGlow.setVisibility(View.VISIBLE);
				
				} else {
				// Show ground infographic - TAKEOFF/LANDING
					if (flightData.verticalSpeed > 360 && odCentreDistance >= 0 && odCentreDistance < 100) {	
						fromFill.setVisibility(View.VISIBLE);
						fromGlow.setVisibility(View.VISIBLE);
						
						fadeAnimation.reset();
						fromFill.setAnimation(fadeAnimation);
						fromGlow.setAnimation(fadeAnimation);
	                    fadeAnimation.start();	
					}
					
					else if (flightData.verticalSpeed < -360 && adCentreDistance >= 0 && adCentreDistance < 100) {
						toFill.setVisibility(View.VISIBLE);
						toGlow.setVisibility(View.VISIBLE);
						
						fadeAnimation.reset();
						toFill.setAnimation(fadeAnimation);
						toGlow.setAnimation(fadeAnimation);
	                    fadeAnimation.start();	
					}
				}
				
				//From departure airport
				int fromPercent = (int)((odCentreDistance / totalDistance) * 100);
		        if(fromPercent >= 99)
		        	fromPercent = 100;
		
		        flightHolder.setVisibility(View.VISIBLE);
		        
		        //Line positions
		        int width = DisplayUtils.dpToPx(470, density);
		        int end = (int) (width / 100f * fromPercent);
		        int start = 20;
		        if(end < start) {
		            end = start;
		        }
		
		        // Top edge point of the progress split, slanted towards the middle
		        int end2;
		        if(fromPercent < 49) {
		            end2 = (int) (end + width / 100f * 4);
		        } else if (fromPercent > 51){
		            end2 = (int) (end - width / 100f * 4);
		        } else {
		            end2 = end;
		        }
		        
		        int startShadow = 50;
		        // The gray backdrop runs from 50 px to 96% of the width, 902 px at 940; end2 is
		        // kept at least 5 px right of its start.
		        int endShadow = (int) (width - width / 100f * 4);
		        
		        if (end2 < startShadow + 5) {
		            end2 = startShadow + 5;
		        }
		        
		        //Bitmap drawing - progress bar
		        int flightProgressHeight = DisplayUtils.dpToPx(44, density);
		        int innerHeight = Math.round(flightProgressHeight /2);
		        int outterHeight = innerHeight + Math.round(flightProgressHeight / 10f) + 10; // Height offset leaves a gap between inner fill and outer shape

		        // The bitmap is 480 dp wide, 10 dp wider than the bar width used for the shapes.
		        Bitmap bitmap = Bitmap.createBitmap(DisplayUtils.dpToPx(480, density), flightProgressHeight, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(bitmap);
		 
		        //Paints
		        Paint barBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        barBorderPaint.setStyle(Paint.Style.FILL);
		        barBorderPaint.setARGB(255, 19, 19, 19);
		        
		        Paint barBorderPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        barBorderPaintBg.setStyle(Paint.Style.FILL);
		        barBorderPaintBg.setARGB(255, 65, 65, 65);
		        
		        // The gradients use fixed pixel rows, 10 to 45 for the fills and 0 to 10 for the
		        // top outlines, not dp-scaled values.
		        LinearGradient paintFromGradient = new LinearGradient(0, 10, 0, 45, 0xE05CB7E4, 0xE02B73AE, Shader.TileMode.CLAMP);
		        Paint barFromPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        barFromPaint.setShader(paintFromGradient);
		        
		        LinearGradient paintFromBorderGradient = new LinearGradient(0, 0, 0, 10, 0xE05CB7E4, 0xE02B73AE, Shader.TileMode.CLAMP);
		        Paint barFromBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        barFromBorderPaint.setShader(paintFromBorderGradient);
		        
		        
		        LinearGradient paintToGradient = new LinearGradient(0, 10, 0, 45, 0xD9F6F6F6, 0xD9DBDBDB, Shader.TileMode.CLAMP);
		        Paint barToPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        barToPaint.setShader(paintToGradient);
		        
		        LinearGradient paintToBorderGradient = new LinearGradient(0, 0, 0, 10, 0xD9FFFFFF, 0xD9FCFCFC, Shader.TileMode.CLAMP);
		        Paint barToBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        barToBorderPaint.setShader(paintToBorderGradient);
		        
		        Paint barTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        barTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		        barTextPaint.setColor(Color.RED);
		        
		        Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        progressPaint.setStyle(Paint.Style.STROKE);
		        progressPaint.setARGB(204, 182, 239, 255);
		
		        Paint progressPaintDone = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		        progressPaintDone.setStyle(Paint.Style.STROKE);
		        progressPaintDone.setARGB(230, 255, 255, 255);
		
		        //bar background from left
		        canvas.drawRect(startShadow, 0, endShadow, innerHeight, barBorderPaintBg);
		
		        //bar background from left follow on angle
		        Path path = new Path();
		        path.moveTo(startShadow, innerHeight);
		        path.lineTo(start, outterHeight);
		        path.lineTo(width, outterHeight);
		        path.lineTo(endShadow, innerHeight);
		        canvas.drawPath(path, barBorderPaint);
		 
		        //right background bar
		        canvas.drawRect(end, 10, width, outterHeight, barToPaint);
		        
		        //left background bar
		        canvas.drawRect(start, 10, end, outterHeight, barFromPaint);
		        
		        //outterline for left bar
		        Path leftTopOutlineLine = new Path();
		        leftTopOutlineLine.moveTo(start, 10);
		        leftTopOutlineLine.lineTo(startShadow, 0);
		        leftTopOutlineLine.lineTo(end2, 0);
		        leftTopOutlineLine.lineTo(end, 10);
		        canvas.drawPath(leftTopOutlineLine, barFromBorderPaint);
		
		        //outerline for right bar
		        Path leftTopOutlineLine2 = new Path();
		        leftTopOutlineLine2.moveTo(end2, 0);
		        leftTopOutlineLine2.lineTo(end, 10);
		        leftTopOutlineLine2.lineTo(width, 10);
		        leftTopOutlineLine2.lineTo(endShadow, 0);
		        canvas.drawPath(leftTopOutlineLine2, barToBorderPaint);
		
		        //Inner progress
		        canvas.drawLine(start, 10, end, 10, progressPaint);
		        canvas.drawLine(end, 10, width, 10, progressPaintDone);
		
		        //Draw image
		        flightProgress.setImageBitmap(bitmap);
		        flightProgress.setVisibility(View.VISIBLE);
		        
		        String duration = "";
		        
				// A positive departure time adds "(time ago)" to the origin text; a positive
				// arrival time adds a relative time to the destination text.
				if(trailData.departure > 0) {
					duration = " (" +  TimeUtils.formatTimeSince(trailData.departure) + " " + getResources().getString(R.string.eta_ago) + ")";
				}
			
				String arrivalTime = "";
				
				if(trailData.arrival > 0) {
					arrivalTime = " (" + TimeUtils.formatRelativeTime(trailData.arrival, getResources().getString(R.string.eta_in), getResources().getString(R.string.eta_now)) + ")"; 
				}
				
				String txtFrom = unitFormatter.formatDistance(odCentreDistance) + duration;
				String txtTo = unitFormatter.formatDistance(adCentreDistance) + arrivalTime;
				
				// The blur copies get the same text as the main labels.
				progressFrom.setText(txtFrom);
				progressFromBlur.setText(txtFrom);
				progressTo.setText(txtTo);
				progressToBlur.setText(txtTo);
			} else {
				flightHolder.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onReset(){
		//Additional
		aircraftFull.setText("");
		aircraftShort.setText("");
		registration.setText("");
		hexId.setText("");
		altitude.setText("");
		altitudeSmall.setText("");

		verticalSpeed.setText(getResources().getString(R.string.not_available));
		speed.setText("");
		speedSmall.setText("");
		heading.setText("");
		latitude.setText("");
		longitude.setText("");
		radar.setText("");
		squawk.setText(getResources().getString(R.string.not_available));

		flightNumber.setText("");
		flightNumber2.setText("");
		callsign.setText("");
		callsign2.setText("");
		airline.setText("");
		airline2.setText("");
		// Images are only hidden, not cleared, so a later visibility change shows the old bitmap
		// until a new one is set.
		thumb.setVisibility(View.INVISIBLE);
		thumb2.setVisibility(View.INVISIBLE);
		copyright.setText("");

		fromIata.setText("");
		fromCity.setText("");
		toIata.setText("");
		toCity.setText("");
		flightProgress.setVisibility(View.INVISIBLE);
		flightHolder.setVisibility(View.INVISIBLE);
		oagAtd.setText("");
		oagStd.setText("");
		oagEta.setText("");
		oagSta.setText("");

		oagStdTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_std) + "</b>"));
		oagAtdTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_atd) + "</b>"));
		oagStaTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_sta) + "</b>"));
		oagEtaTz.setText(Html.fromHtml("<b>" + getResources().getString(R.string.info_oag_eta) + "</b>"));

		etaHolder.setVisibility(View.INVISIBLE);
		
		fadeAnimation.cancel();
		fromFill.clearAnimation();
        fromGlow.clearAnimation();
        toGlow.clearAnimation();
        toFill.clearAnimation();
		
		fromFill.setVisibility(View.GONE);
		fromGlow.setVisibility(View.GONE);
		toGlow.setVisibility(View.GONE);
		toFill.setVisibility(View.GONE);
		
		centerButton.setImageResource(R.drawable.cab_center_button);
        imageContainer.setBackgroundResource(R.drawable.v2_thumb_bg_gray);
		indicatorAnimation.start();
	}
	
	private Bitmap loadSideview(String sideview, String sideviewGroup) {
		// Tries assets/common_binaries/sideviews/<SIDEVIEW>.jpg first and then the group image; if
		// both fail it returns null.
		InputStream imgFile = null;
		float density = 0;
		Bitmap loadSideview = null;

        // Check if we have groupImage, if not we load aircraft
        if (sideviewGroup == null) {
            sideviewGroup = "";
        } else if(sideviewGroup.toUpperCase(Locale.US).contentEquals("B738")) {
            sideviewGroup = "";
        }

		//Get assets
		AssetManager assets = getResources().getAssets();
        String aircraftSideview = "common_binaries/sideviews/" + sideview.toUpperCase(Locale.US) + ".jpg";

		try {
			imgFile = assets.open(aircraftSideview);
		} catch (IOException e) {
            try {
                imgFile = assets.open("common_binaries/AircraftImages/" + sideviewGroup.toUpperCase(Locale.US) +"Image.jpg");
            } catch(IOException ex) {}
		}
		
		if (imgFile != null){
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        
	        //Scale by Density
			density = 320; // Source images are treated as 320 dpi
			decodeOptions.inDensity = (int)density;
			decodeOptions.inTargetDensity = densityDpi;

			loadSideview = BitmapFactory.decodeStream(imgFile, null, decodeOptions);
		}
		
		return loadSideview;
	}
	
	/**
	 * View references bound in onCreateView; they stay null until then, so no callback may run
	 * earlier.
	 */
	private TextView altitude;
	private TextView altitudeSmall;
	private TextView speed;
	private TextView speedSmall;
	private TextView heading;
	private TextView latitude;
	private TextView longitude;
	private TextView squawk;
	private TextView registration;
	private TextView hexId;
	private TextView aircraftFull;
	private TextView aircraftShort;
	private TextView callsign;
	private TextView callsign2;
	private TextView airline;
	private TextView airline2;
	private TextView flightNumber;
	private TextView flightNumber2;
	private TextView oagStd;
	private TextView oagAtd;
	private TextView oagSta;
	private TextView oagEta;
	private TextView fromIata;
	private TextView toIata;
	private TextView oagStdTz;
	private TextView oagAtdTz;
	private TextView oagStaTz;
	private TextView oagEtaTz;
	private LinearLayout etaHolder;
	private TextView fromCity;
	private TextView toCity;
	private TextView copyright;
	private TextView verticalSpeed;
	private TextView radar;
	private TextView progressFrom;
	private TextView progressFromBlur;
	private TextView progressTo;
	private TextView progressToBlur;
	
	private ImageView thumb;
	private ImageView thumb2;
	private ImageView openLink;
	private ImageView openLink2;
	private RelativeLayout thumbHolder;
	private RelativeLayout thumbHolder2;
	
	private ImageView closeButton;
	private RelativeLayout infoLayout;
	
	//Progress bar
	private ImageView flightProgress;
	private RelativeLayout flightHolder;
	
	/**
	 * Set in onActivityCreated from the display metrics.
	 */
	private float density;
	private int densityDpi;
	
	private UnitFormatter unitFormatter;
	private TimeFormatter timeFormatter;
	
	/**
	 * Holds the photo; onImage and onLabels fade its alpha from 0 to 1, and onReset gives it the
	 * gray background.
	 */
	private RelativeLayout imageContainer;

}
