/*
 * Runs an augmented-reality flight view: a live camera preview with an overlay on which nearby
 * aircraft are drawn and can be tapped, plus a minimap. onCreate picks a compass source and builds
 * the views, then connects a location client. When it connects, onConnected reads the last known
 * location once, centres the map and starts a FlightPoller for a box around that point. Each feed
 * result is posted to the UI thread, where allFlights is replaced, filtered into nearbyFlights by
 * distance against rangeKm, and redrawn as map markers. Sensor messages go through CompassHandler
 * into updateOrientation, updateHeading and updateRadar, which turn the phone's heading into a
 * compass label, a rotated minimap and touchable targets. onResume and onPause pair sensor
 * registration, camera open/release and starting/stopping the feed.
 */
package com.dalrevio.google.augmented;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.cab.PaidSmallCabFragment;
import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.TrailData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import unnamed.AircraftTarget;
import unnamed.ApiUrls;
import unnamed.DefaultRequestClient;
import unnamed.DisplayUtils;
import unnamed.FeedManager;
import unnamed.FlightListener;
import unnamed.FlightPoller;
import unnamed.GeoUtils;
import unnamed.MapOverlayListener;
import unnamed.MathUtils;
import unnamed.SensorListener;
import unnamed.StringCallback;
import unnamed.TouchTracker;
import unnamed.UnitFormatter;

/**
 * The Activity that start the Live Feed in AugmentedReality Mode
 */
public class AugmentedActivity extends FragmentActivity 
{
	/** Low Pass Filters for smoothing accelerometer and magnetic sensor values **/
	   LowPassFilter accelerometerFilter = new LowPassFilter();
	   
	   /**
	    * Smoothed magnetic readings, updated in updateOrientation just before both filters' values
	    * go into SensorManager.getRotationMatrix; accelerometerFilter is fed separately by
	    * CompassHandler.
	    */
	   private LowPassFilter magneticFilter = new LowPassFilter();
/**
 * Minimap with all gestures disabled in onCreate, so every camera move comes from this code.
 */
private GoogleMap map = null;
	/* Current zoom level of the minimap (0=wide, 21=max) */
	private static float initialZoomLevel = 6.5f;
	/**
	 * Derived from rangeKm: 6.5 up to 50 km, then dropping linearly by 2 levels over the next 150
	 * km, so a 200 km range gives 4.5.
	 */
	private float zoomLevel;
	
	/* UI Elements*/
	private ClippedRelativeLayout mapContainer;
	private RelativeLayout logoContainer;
	private FrameLayout cameraFrame;
	/**
	 * Null until onConnected has a location; onResume restarts it, onPause and onDestroy stop it
	 * with setRunning(false).
	 */
	private FlightPoller planeFeedTask = null;
	private CameraView cameraView;
	private View cameraOverlay;
	private TextView azimuthText;
	private TextView pitchText;
	private TextView rollText;
	private TextView rangeText;
	/**
	 * Package-visible because CompassHandler hides it directly when orientation-sensor data
	 * arrives.
	 */
	TextView horizonText;
	private View pauseButton;
	/**
	 * Toggled by the pause button; while true, updateOrientation returns at once, so magnetic
	 * updates stop moving the compass text and the overlay.
	 */
	private boolean paused;
	private String feedUrl;

	private UnitFormatter rangeConverter;
	private VerticalSeekBar rangeBar;
	private LinearLayout rangeContainer;

    private Camera camera = null;

    private RelativeLayout cameraOverlayContainer;
    private SensorManager sensorManager;
    /**
     * 0 = no compass, 1 = orientation sensor, 2 = accelerometer plus magnetometer; set once in
     * onCreate and used to keep register and unregister calls paired.
     */
    private int compassMode;

	/* List of nearby flights */
	private ArrayList<FlightData> allFlights = new ArrayList<FlightData>();
	/**
	 * allFlights holds the whole latest feed; nearbyFlights is the subset within rangeKm, rebuilt
	 * by both the feed listener and the range bar, and the only list updateRadar and the touch
	 * handler search.
	 */
	private ArrayList<FlightData> nearbyFlights = new ArrayList<FlightData>();
	
	/**
	 * Holds the raw range bar progress read as kilometres, so it stays within 0..200 once the
	 * bar's maximum is set.
	 */
	private int rangeKm = 50;
	
	/* Handler for posting feed results to the UI thread */
	private Handler handler = new Handler();

    /* Sensor values */
    SensorListener sensorListener;
    
    /* GSON Parser */
    Gson gson;

    /**
     * Stays null if the drawable is not found, in which case the minimap gets no aircraft markers.
     */
    private BitmapDescriptor planeIcon;
    
	/* Preference for selected photo size */
	Integer photoSizeSetting;
	/**
	 * Set in onPause and cleared in onResume once a camera is open; a detail response that arrives
	 * while it is true is dropped.
	 */
	boolean inBackground;
	
	/**
	 * Acts only if the image belongs to the flight still selected, so a late image for a plane
	 * tapped earlier is ignored; large images are passed on with 100, others with 0.
	 */
	FeedManager.ImageCallback imageLoadListener  = new FeedManager.ImageCallback() {
		
		@Override
		public void onImageLoaded(Bitmap bitmap, String uniqueId, boolean isLarge) {
			if(selectedFlight != null && selectedFlight.uniqueID.contentEquals(uniqueId)) {
			
			if(bitmap != null){	
				if(isLarge) {
					MapOverlayListener details = (MapOverlayListener) getSupportFragmentManager().findFragmentByTag("ar_plane_detail");
					if(details != null) {
						details.onImageSized(bitmap,100);
					}
				} else {
					MapOverlayListener details = (MapOverlayListener) getSupportFragmentManager().findFragmentByTag("ar_plane_detail");
					if(details != null) {
						details.onImageSized(bitmap,0);
					}
				}
				Log.d("fr24","Image Loaded");
			} else {
				Log.d("fr24","Image Bitmap was null");
			}
			}
			
		}
	};
	
	 /**
	  * Window flags and requestWindowFeature are applied before setContentView, which is required
	  * for the no-title feature to take effect.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {    	
		 
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        /* Hide Title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.augmented);
        
        /* Set URL for feed */
        feedUrl = ApiUrls.getUrl(getApplicationContext(), "feedPlaneList");
        
        // Get Compass data source
	    sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
	    // Scans every sensor for an accelerometer and a magnetometer; the pair is preferred, and
	    // an orientation sensor is only used when the pair is incomplete.
	    compassMode=0;
	    if(sensorManager!=null)
	    {
		    List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		    boolean accelerometer = false;
		    boolean magnetometer = false;
		    for(Sensor sensor : sensors)
		    {
		    	if(sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		    	{
		    		accelerometer = true;
		    	}
		    	if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		    	{
		    		magnetometer = true;
		    	}
		    }
		    if(magnetometer && accelerometer)
		    {
		    	compassMode = 2;
		    }
		    else
		    {
		    	for(Sensor sensor : sensors)
		    	{
		    		if(sensor.getType() == Sensor.TYPE_ORIENTATION)
		    		{
		    			compassMode = 1;
		    		}
		    	}
		    }
	    }

	    // Without any compass source the activity finishes and none of the views, map, location
	    // client or listeners below are set up.
	    if(compassMode == 0)
	    {
	    	Toast.makeText(this, "Your device is not equipped with a compass", Toast.LENGTH_LONG).show();
	    	finish();
	    }
	    else
	    {
	        /* Setup Camera Frame and View */
		 
	        cameraFrame = (FrameLayout) findViewById(R.id.camera_frame);
	        // Kept invisible until onResume hands it an open camera.
	        cameraView = new CameraView(this);
	        cameraView.setVisibility(View.INVISIBLE);   
	        cameraFrame.addView(cameraView);
	        
	        /* Unit Formatter for distances */
	        rangeConverter = new UnitFormatter(getApplicationContext());
	        /* Setup camera overlay (used to paint aircraft in) */
			cameraOverlay = new CameraOverlayPaid(this);
			
			// trackTouch returns the aircraft target under the finger or null. A hit opens the
			// detail panel for the matching flight in nearbyFlights and consumes the event; a miss
			// on ACTION_DOWN closes any open panel.
			cameraOverlay.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AircraftTarget touched =  ((TouchTracker) cameraOverlay).trackTouch(event);
					if(touched != null) {
						
						for(FlightData f: nearbyFlights) {
							if(f.uniqueID.contentEquals(touched.uniqueId)) {
								// Pops an existing panel first so only one detail fragment is on
								// the back stack at a time.
								if(getSupportFragmentManager().findFragmentByTag("ar_plane_detail") != null) {
									getSupportFragmentManager().popBackStack();
								}
					
								FeedManager feedService = BaseActivity.getFlightService();
								
								String tempAirline = "";
								
								// The airline name is looked up by the first three characters of
								// the call sign, and only when it is longer than three; otherwise
								// it stays empty.
								if(f.callSign.length() > 3){
									
									tempAirline = feedService.getAirlineName(f.callSign.substring(0,3));
								}
								
								PaidSmallCabFragment scf = PaidSmallCabFragment.newInstance(f,0,tempAirline,true);	
								// The tag "ar_plane_detail" is how the image callback, the detail
								// response and the feed listener find this panel later.
								getSupportFragmentManager().beginTransaction().add(R.id.augView,scf,"ar_plane_detail").addToBackStack(null).commit();
								
								/* Get plane detail info */
								selectedFlight = f;
								final String url = String.format(ApiUrls.getUrl(getApplicationContext(), "feedPlaneDetail")+"?f=%s&format=2", f.uniqueID );
					        	final FlightData data = f;
					            // The network call runs on a new thread; its response is moved
					            // back with runOnUiThread because fragment lookups and the panel
					            // updates belong on the UI thread.
					            new Thread(new Runnable() {

					                public void run() {
					        			new DefaultRequestClient().getString(url, 60000, new StringCallback() 
					        			{
					            		
					        				@Override
					        				public void onFailure(String message, Exception exception) {
					        					
					        				}

					        				@Override
					        				public void onResponse(int code, final String response) {
					        					
					        					runOnUiThread(new Runnable() {

					        						@Override
					        						public void run() {
					        							if(!inBackground) {
					        								TrailData result = TrailData.newInstance(gson, response);

					        								MapOverlayListener details = (MapOverlayListener) getSupportFragmentManager().findFragmentByTag("ar_plane_detail");
					        								// photoSizeSetting 3 asks for the large image and 2
					        								// for the normal one; when the wanted image is
					        								// missing, or the setting is 1, the sideview info is
					        								// shown instead. With 3 and a large image, for
					        								// example, only loadImage runs and the bitmap
					        								// arrives later through imageLoadListener.
					        								if(details != null) {
					        									/* Get image */
					        									FeedManager feedService = BaseActivity.getFlightService();
					        									/* Load Image Special handling + mini profile */
					        									if(photoSizeSetting == 3) {
					        										if(result.image_large != null){
					        											feedService.loadImage(result.image_large, data.uniqueID, imageLoadListener);
					        										} else {
					        											showTrailDetail(result);
					        										}
					        									} else if(photoSizeSetting == 2){
					        										 if(result.image != null){
					        											feedService.loadImage(result.image, data.uniqueID, imageLoadListener);
					        										} else {
					        											showTrailDetail(result);
					        										}
					        										
					        									} else if(photoSizeSetting == 1){
					        										showTrailDetail(result);
					        									} 
					        									
					        									// Trail and flight data reach the panel on every
					        									// path, whatever happened with the image.
					        									details.onTrail(result);
					        									details.onFlightWithTrail(data, result);				        									
					        								} 
					        								
					        							}
						        						}
					        					});								
					        					}
					            			});
					            		}
					        		}).start();
								// Stops at the first flight whose ID matches the touched target.
								break;
							}
							
						}
						return true;
					} else {					
						// Only ACTION_DOWN closes the panel, so the rest of a gesture on empty
						// space does not pop the back stack again.
						if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
							if(getSupportFragmentManager().findFragmentByTag("ar_plane_detail") != null) {
								getSupportFragmentManager().popBackStack();
							}
						}
					}
					return false;
				}
			});
	        cameraOverlayContainer = (RelativeLayout) findViewById(R.id.cameraOverlayContainer);
	        cameraOverlayContainer.addView(cameraOverlay);
	        
	        /* Set up logo, range and map containers */
			logoContainer = (RelativeLayout) findViewById(R.id.logoContainer);
			rangeContainer = (LinearLayout) findViewById(R.id.rangeContainer);
			mapContainer = (ClippedRelativeLayout) findViewById(R.id.mapContainer);
			
			// getMap returns the map at once; the map fragment must be present in the layout for
			// this cast and call to work.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_window)).getMap();
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			
			/* Left padding for the minimap */
			float dpiFactor = getResources().getDisplayMetrics().density;			
			// Leaves 26 dp on the left of the minimap, converted to pixels with the screen
			// density.
			map.setPadding(DisplayUtils.dpToPx(26,dpiFactor), 0, 0, 0);
			final UiSettings settings = map.getUiSettings();
			settings.setAllGesturesEnabled(false);
			settings.setCompassEnabled(false);
			settings.setZoomControlsEnabled(false);
			settings.setMyLocationButtonEnabled(false);
			settings.setMapToolbarEnabled(false);
			
		    // The my-location layer is turned on only when fine location permission is already
		    // granted.
		    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						
			map.setMyLocationEnabled(true);
		    }
			
			// The marker icon is looked up by name at runtime; an id of 0 means it was not found
			// and planeIcon stays null.
			int id = getResources().getIdentifier("aircraft_minimap", "drawable", getApplication().getPackageName());
			if(id>0){
				planeIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), id));
			}
			
		    // Used for a single last-location read: onConnected disconnects it afterwards, and a
		    // failed connection shows an error whose OK button finishes the activity.
		    apiClient = new GoogleApiClient.Builder(this)
		    .addApi(LocationServices.API)
		    .addConnectionCallbacks(connectionCallbacks)
		    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				
				@Override
				public void onConnectionFailed(ConnectionResult result) {
					 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AugmentedActivity.this);
					 alertDialogBuilder.setMessage(R.string.location_error)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
					{							
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							 dialog.dismiss();
							 finish();
						}
							
					}).create().show();
					
				}
			}).build();
		    apiClient.connect();
		    
			// Shown until onConnected dismisses it; cancelling it finishes the activity through
			// WaitDialog.onCancel.
			final WaitDialog dlg = new WaitDialog();
			dlg.show(getSupportFragmentManager(), "wait");
			dlg.setCancelable(true);
			
			azimuthText = (TextView) findViewById(R.id.azimuth);
			pitchText = (TextView) findViewById(R.id.pitch);
			rollText = (TextView) findViewById(R.id.roll);
			horizonText = (TextView) findViewById(R.id.horizonText);
			/* Setup Range bar */
			rangeBar = (VerticalSeekBar) findViewById(R.id.rangeBar);
			rangeText = (TextView) findViewById(R.id.rangeText);
			
			/* Set unit by user preference */
			((TextView) findViewById(R.id.rangeTextUnit)).setText(rangeConverter.distanceUnit);
			
			// The bar runs 0..200 and starts at rangeKm, 50.
			rangeBar.setMax(200);
			rangeBar.setProgress(rangeKm);
			rangeBar.setOnProgressChanged(new VerticalSeekBar.OnProgressChangedListener() 
			{
				@Override
				public void onProgressChanged(int progress) 
				{		
					// Only the label is converted with distanceFactor; rangeKm keeps the raw
					// progress, so the filter below always works in kilometres.
					int range = (int) (progress*rangeConverter.distanceFactor);
					
					rangeText.setText(String.valueOf(range));
					
					rangeKm = progress;
					
					nearbyFlights.clear();
					for(FlightData flight: allFlights) {
						float[] distance = new float[2];
						Location.distanceBetween(
								userLocation.latitude, 
								userLocation.longitude, 
								flight.getLatitude(),
								flight.getLongitude(), distance);
						
						double horizontal = distance[0];
						// The filter uses slant range, not ground distance. Example: 30,000 m away
						// at 35,000 ft (10,668 m) gives about 31,840 m, inside a 50 km range.
						double vertical = flight.altitude*0.3048; // feet to meters
						double planeDistance = Math.sqrt(horizontal*horizontal + vertical*vertical);

						if(planeDistance < rangeKm*1000) {
							nearbyFlights.add(flight);
						}
					}
					
					if(rangeKm <= 50) {
						zoomLevel = initialZoomLevel;
					} else {
						// Example: rangeKm 125 gives 6.5 - (75/150)*2 = 5.5. The camera is moved
						// only in this branch; at 50 km or less the reset zoom takes effect on the
						// next updateHeading while following.
						zoomLevel = initialZoomLevel - ((rangeKm-50)/150.0f)*2f;
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, zoomLevel));
					}
					// All markers are removed and rebuilt from nearbyFlights on each change, each
					// rotated to its flight's heading.
					map.clear();
					if(planeIcon != null) {
						for(FlightData flight: nearbyFlights) {
							MarkerOptions options = new MarkerOptions().icon(planeIcon).position(new LatLng(flight.getLatitude(),flight.getLongitude())).flat(true).rotation(flight.heading);
							
							map.addMarker(options);
						}
					}
					
				}
			});
			
			/* Initiate text data */
			rangeText.setText(String.valueOf(rangeConverter.distanceValue(rangeKm)));
			/* Initial zoom */
			zoomLevel = initialZoomLevel;
			
			planeFeedTask = null;	
			
			/* Setup of compass handler and listeners */
		    CompassHandler compassHandler = new CompassHandler(this);
		    this.sensorListener = new SensorListener(compassHandler);
			
		    /* Initialize Json parser */
	    	gson = new Gson();

	    	/* Get preference for selected photo size */
	    	photoSizeSetting = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("photoSizeV2", "3"));
	    	
	    	pauseButton = findViewById(R.id.pauseButton);
	    	pauseButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click flips the state and swaps the button background to match.
					paused = !paused;
					if(paused) {
						pauseButton.setBackgroundResource(R.drawable.pause_pressed);
					} else {
						pauseButton.setBackgroundResource(R.drawable.pause_button);
					}
				}
			});
	    }
    }

	/**
	 * Show the aircraft info for a trail, from its sideview prefix or from the selected flight
	 * @param trail the Result of a details call for a Plane
	 */
 private void showTrailDetail(TrailData trail) {
	 // A non-empty sideview_prefix wins; otherwise aircraft type and group come from the selected
	 // flight's feed data.
	 if(trail.sideview_prefix.length() != 0) {
			setAircraftInfo(trail.sideview_prefix,"");
		} else {
			setAircraftInfo(selectedFlight.aircraft,selectedFlight.aircraftGroup);
		}
}

 /**
  * Last tapped flight; null until the first tap on a target.
  */
 private FlightData selectedFlight;
    
    /**
	 * Set main text for selected aircraft detail info
	 * @param aircraft a String representing aircraft type 
	 * @param airline_code  a String representing the aircraft group, or empty
	 */
	private void setAircraftInfo(String aircraft, String airline_code) {
		// Does nothing if the detail panel has already been closed.
		MapOverlayListener details = (MapOverlayListener) getSupportFragmentManager().findFragmentByTag("ar_plane_detail");
		if(details != null) {
			details.onSideview(aircraft, airline_code);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
    }

	private GoogleApiClient apiClient;
	
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		
		@Override
		public void onConnectionSuspended(int cause) {
			
		}
		
		@Override
		public void onConnected(Bundle bundle) {
		    // Permission is checked again here; without it the activity finishes and no feed is
		    // started.
		    if (ActivityCompat.checkSelfPermission(AugmentedActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		    	finish();
		    } else {
			// Only the last known location is read, with no further updates, so userLocation stays
			// fixed for the session.
			Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
				if(location != null) {
					LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
					final DialogFragment dlg = (DialogFragment) getSupportFragmentManager().findFragmentByTag("wait");
					dlg.dismiss();
					// Centres the minimap north-up at the current zoom; updateHeading starts
					// rotating it once cameraFollowing is set.
					CameraPosition position = CameraPosition.builder().target(latLng).tilt(0f).zoom(zoomLevel).bearing(0).build();
					
					CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
					map.moveCamera(update);
					userLocation = latLng;
					
					// The feed is limited to a box around the user of size 200, the same number as
					// the range bar's maximum.
					String feedUrl = AugmentedActivity.this.feedUrl+"?array=1&faa=1&gnd=0&vehicles=0&bounds="+GeoUtils.boundingBoxString(new FlightLatLng(userLocation.latitude, userLocation.longitude), 200);
					// The poller gets its own single-thread executor; results come back through
					// flightDataListener.
					planeFeedTask = new FlightPoller(Executors.newSingleThreadExecutor(), feedUrl, flightDataListener);
					planeFeedTask.start();
					
					// Set only after userLocation is known, so updateHeading never builds a camera
					// position without a target.
					cameraFollowing = true;
					// The calibration hint appears unless the user ticked its opt-out box, stored
					// as show_calibration_dialog.
					boolean showCalibrationDialog = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("show_calibration_dialog",true);
					if(showCalibrationDialog)
					{
						DialogFragment calibrationDialog = new CalibrationDialog();	
						calibrationDialog.show(getSupportFragmentManager(), "calibration");
					}
				} else {
					// No last known location: an error dialog whose OK button finishes the
					// activity.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AugmentedActivity.this);
				
					 alertDialogBuilder.setMessage(R.string.location_error)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
					{							
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							 dialog.dismiss();
							 finish();
						}
							
					}).create().show();
				}
				// Disconnects after the one read, whether or not a location was found.
				apiClient.disconnect();
				}
		}
	};
	
    @Override
    public void onResume() 
    {
	    super.onResume();

	    // Null on the first resume because the location has not arrived yet; onConnected starts it
	    // then.
	    if(planeFeedTask != null) {
			planeFeedTask.start();
		}
	    
	    // Registers the same sensor types onPause later unregisters, chosen by compassMode, at UI
	    // rate.
	    if(compassMode==2)
	    {
	    	sensorManager.registerListener(sensorListener, getSensor(sensorManager, Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	    	sensorManager.registerListener(sensorListener, getSensor(sensorManager, Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	    }
	    else if(compassMode==1)
	    {
	    	sensorManager.registerListener(sensorListener, getSensor(sensorManager, Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	    }
    	// The camera is opened on every resume and released in onPause; failing to open it
    	// finishes the activity.
    	camera = this.openCamera();
	    if(camera == null)
	    {
	    	Toast.makeText(this, "Could not get Camera instance", Toast.LENGTH_LONG).show();
	    	finish();
	    }
	    else
	    {
		    cameraView.setCamera(camera);
		    cameraView.setVisibility(View.VISIBLE);
		    
		    findViewById(R.id.cameraOverlayContainer);
		    
		    // Cleared only once a camera is open, so detail responses are handled again.
		    inBackground = false;
	    }
    }
    
    @Override
    public void onPause() 
    {
	    super.onPause();
	    // Set first so a detail response already queued for the UI thread is dropped.
	    inBackground = true;
	    
	    if(planeFeedTask != null) {
			planeFeedTask.setRunning(false);
		}
	    
	    if(compassMode==2)
	    {
	    	sensorManager.unregisterListener(sensorListener, getSensor(sensorManager, Sensor.TYPE_ACCELEROMETER));
	    	sensorManager.unregisterListener(sensorListener, getSensor(sensorManager, Sensor.TYPE_MAGNETIC_FIELD));
	    }
	    else if(compassMode==1)
	    {
		    sensorManager.unregisterListener(sensorListener, getSensor(sensorManager, Sensor.TYPE_ORIENTATION));
	    }
	    
	    // The view is detached from the camera before the preview is stopped and the camera
	    // released.
	    cameraView.setVisibility(View.INVISIBLE);
	    cameraView.setCamera(null);
	    if(camera != null)
	    {
		    camera.stopPreview();
		    camera.release();
	    }
    }
    
    @Override
    public void onDestroy() 
    {
	    // apiClient is null if onCreate finished early for lack of a compass.
	    if(apiClient != null) {
	    	apiClient.disconnect();
	    }
	    if(planeFeedTask != null) {
	    	planeFeedTask.setRunning(false);
	    }
	    super.onDestroy();
    }
   
    @Override
    public void onBackPressed() 
    {
	    super.onBackPressed();
    }
    
    /**
     * Smooths the magnetic sensor values and updates compass and radar.
     */
    public final void updateOrientation() 
    {
    	// Only magnetic-field messages reach this method, so each one both smooths a magnetic
    	// sample and recomputes the orientation.
    	if(!paused)
	    {	    	
	        magneticFilter.applySample(sensorListener.magneticValues);
	        // 16-element matrices are one of the two sizes getRotationMatrix accepts.
	        final float[] rotationMatrix = new float[16];
	        final float[] inclinationMatrix = new float[16];
			final float[] orientation = new float[3];
	        SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerFilter.getValues(), magneticFilter.getValues());	    

	        /* Grab the orientation of the phone */
	        final float[] remappedR = rotationMatrix.clone();
	        // Remapping X and Z makes the azimuth and pitch describe the direction the back camera
	        // looks while the phone is held upright.
	        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
	            SensorManager.AXIS_Z, remappedR);
			SensorManager.getOrientation(remappedR, orientation);

			final float heading = MathUtils.normalizeAngle(orientation[0]);
			
			/* Positive pitch: the phone points below the horizon */
			if(orientation[1] > 0f)
		    {
		    	// Below the horizon: shows the hint, blanks the heading text and clears all
		    	// targets so the overlay draws none.
		    	horizonText.setVisibility(View.VISIBLE);
		    	azimuthText.setText("");
		    	
		    	((TouchTracker) cameraOverlay).clearTouch();
		    	cameraOverlay.invalidate();
		    }
			else 
			{
				
				horizonText.setVisibility(View.GONE);
				updateHeading(heading);
				updateRadar(heading,orientation[1]);
			}
	    }
    }
    
    /**
	 * Displays heading with its compass direction and rotates the minimap when following
	 * @param heading the heading in radians
	 */
	final void updateHeading(final float heading) 
	{
		// Eight compass points, 45 degrees each.
		int noOfsticks = 8;
				
		float degrees = (float) Math.toDegrees(heading);
		float temp = MathUtils.clamp(degrees, 360f);

		// Adding 0.5 rounds to the nearest point and &7 wraps 8 back to 0. Example: 350 degrees
		// gives 350/45 + 0.5 = 8.28, so 8 & 7 = 0, "N"; 100 degrees gives 2.72, so "E".
		float times = temp/(360f/noOfsticks) + 0.5f;

		String direction = "";
		switch((int)times&7) {
		case 0:
			direction = "N";
			break;
		case 1:
			direction = "NE";
			break;
		case 2:
			direction = "E";
			break;
		case 3:
			direction = "SE";
			break;
		case 4:
			direction = "S";
			break;
		case 5:
			direction = "SW";
			break;
		case 6:
			direction = "W";
			break;
		case 7:
			direction = "NW";
			break;
		default:
			break;
		}

		azimuthText.setText(String.valueOf((int) temp)+" "+direction);
		
		// While following, the minimap is rotated so its bearing matches where the phone points.
		if(cameraFollowing) {
			
			CameraPosition position = CameraPosition.builder().target(userLocation).tilt(0f).zoom(zoomLevel).bearing(temp).build();
			
			CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
			map.moveCamera(update);
			
		}
	}
	
	/**
	 * Returns the first sensor found of the given type
	 * @param manager the sensor manager
	 * @param desiredType the desired sensor type as given by android.hardware.Sensor
	 * @return the first sensor matching the desired type
	 */
	private static Sensor getSensor(SensorManager manager, int desiredType)
	{
		// Only called for types onCreate found for the chosen compassMode, so the list is
		// non-empty for those types.
		List<Sensor> sensors = manager.getSensorList(desiredType);
		return sensors.get(0);
	}
	
	/**
	 * Null until onConnected sets it from the last known location.
	 */
	private LatLng userLocation;
	
	private boolean cameraFollowing = false;
	
	/**
	 * Updates radar with received aircraft and view coordinates
	 * @param heading the heading in radians
	 * @param pitch the phone's pitch
	 */
	final void updateRadar(float heading, float pitch) 
	{
		 // Aircraft become targets only within 22.5 degrees either side of the view direction, a
		 // 45-degree field.
		 final double radianFilterThreshold = Math.toRadians(22.5);
		
		// Turns the compass heading (clockwise from north) into a math angle (counterclockwise
		// from east): north, 0, becomes pi/2, and east, pi/2, becomes 0; atan2 of its cosine and
		// sine then wraps it into -pi..pi.
		final float radHeading = (float) (-heading + Math.PI / 2);
		final double cosHeading = Math.cos(radHeading);
		final double sinHeading = Math.sin(radHeading);
		final double viewAngle = Math.atan2(sinHeading, cosHeading);

		double normalizedViewAngle = MathUtils.normalizeAngle((float) viewAngle);

		((TouchTracker) cameraOverlay).clearTouch();
		for(FlightData plane: nearbyFlights) {

			double currentLat = plane.getLatitude();
			double currentLon = plane.getLongitude();
			
			currentLat -= userLocation.latitude;
			currentLon -= userLocation.longitude;
			
			// Converts degree differences to kilometres: 111.325 km per degree of latitude, with
			// longitude scaled by the cosine of latitude, so at 60 degrees one degree of longitude
			// is about 55.7 km.
			currentLat *= 111.325;
			currentLon *= 111.320*Math.cos(Math.PI*userLocation.latitude/180);
	
			// Only the direction matters, so the vector is scaled to unit length; a plane exactly
			// overhead gives 0/0 = NaN, every comparison below is false, and it gets no target.
			final double vNorm = Math.sqrt(currentLat*currentLat + currentLon*currentLon);
			currentLat /= vNorm;
			currentLon /= vNorm;
			
			// atan2(north, east) uses the same counterclockwise-from-east convention as viewAngle,
			// so the two angles can be subtracted directly.
			final float planeAngle = (float) Math.atan2(currentLat, currentLon);

			float normalizedPlaneAngle = MathUtils.normalizeAngle(planeAngle);

			// Wraps the difference into -pi..pi. Example: view at 350 degrees and plane at 10
			// degrees give 340, wrapped to -20, inside the window.
			double diff = normalizedViewAngle - normalizedPlaneAngle;
			if(diff > Math.PI) {			
				diff -= 2*Math.PI;
			} else if(diff < -Math.PI) {
				diff += 2*Math.PI;
			}
			  		
			if(diff > -radianFilterThreshold &&
					diff < radianFilterThreshold) {

				float[] distance = new float[2];
				Location.distanceBetween(userLocation.latitude, userLocation.longitude, plane.getLatitude(), plane.getLongitude(), distance);
				
				// Ground distance from the user, not the slant range used for the nearby filter.
				final double dist = distance[0];
				/* Clamp pitch between -pi/2 and pi/2 */
				final float radPitch = MathUtils.clamp(-pitch, (float) Math.PI / 2);
				// The wrapped angle difference is the target's horizontal offset from the view
				// centre, and the negated pitch is its vertical reference.
				AircraftTarget	at = new AircraftTarget(plane.uniqueID,plane.callSign,(float) (diff),(float) dist, plane.speed,plane.altitude, radPitch,plane.flightNumber,plane.from,plane.to,plane.aircraft);
				
				((TouchTracker) cameraOverlay).setTouchListener(at);

			}
		}
		
		// One redraw after all targets have been set.
		cameraOverlay.invalidate();
	
	}
	
	private FlightListener flightDataListener = new FlightListener() {
		
		@Override
		public void onFlightsLoaded(final HashMap<String, FlightData> result, int timestamp) {
		
			// Posted to the UI handler because the lists, the map and the fragment lookup are all
			// handled on the UI thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Replaced wholesale each poll, so flights missing from the latest result
					// disappear.
					allFlights.clear();
					/* Update selected flight details from feed */
					Iterator<String> itr =  result.keySet().iterator();
					
					/* used to update detail info if needed */
					MapOverlayListener details = (MapOverlayListener) getSupportFragmentManager().findFragmentByTag("ar_plane_detail");
					while(itr.hasNext()){
						FlightData n = result.get(itr.next());
						allFlights.add(n);
						// Pushes fresh feed data for the selected flight into the open detail
						// panel.
						if(details != null) {
							if(selectedFlight.uniqueID.contentEquals(n.uniqueID)){
								details.onFlightSelected(n);
							}
						} 
					}
					
					// Same slant-range filter and zoom rule as the range bar listener.
					nearbyFlights.clear();
					for(FlightData flight: allFlights) {
						float[] distance = new float[2];
						Location.distanceBetween(
								userLocation.latitude, 
								userLocation.longitude, 
								flight.getLatitude(),
								flight.getLongitude(), distance);
						
						double horizontal = distance[0];
						double vertical = flight.altitude*0.3048; // feet to meters
						double planeDistance = Math.sqrt(horizontal*horizontal + vertical*vertical);

						if(planeDistance < rangeKm*1000) {
							nearbyFlights.add(flight);
						}
					}
			
					if(rangeKm <= 50) {
						zoomLevel = initialZoomLevel;
					} else {
						zoomLevel = initialZoomLevel - ((rangeKm-50)/150.0f)*2f;
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, zoomLevel));
					}
				
					map.clear();
					if(planeIcon != null) {
						for(FlightData flight: nearbyFlights) {
							MarkerOptions options = new MarkerOptions().icon(planeIcon).position(new LatLng(flight.getLatitude(),flight.getLongitude())).flat(true).rotation(flight.heading);
							
							map.addMarker(options);
						}
					}
					
				}
			});		
			
		}
		
		@Override
		public void onError(String message, Exception exception) {
			// Errors are only logged; this listener does not change the poller's state.
			Log.w("fr24","Request failed");
			exception.printStackTrace();
			
		}
	};
	
	/* Opens the camera, returns null if it is not available */
	private static Camera openCamera()
	{
		// Camera.open exceptions are swallowed, so any failure to open comes back as null, which
		// onResume handles by finishing.
		Camera camera = null;
		try
		{
			camera = Camera.open();
		}
		catch(Exception e){}
		return camera;
	}
	
	/* Handles the messages sent by the SensorListener */
	static final class CompassHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected even while sensor messages are still
		 * queued; messages arriving after that are ignored.
		 */
		private WeakReference<AugmentedActivity> activityRef;
		
		public CompassHandler(AugmentedActivity activity) {
			this.activityRef = new WeakReference<AugmentedActivity>(activity);
		}
	    	
        /**
         * Message codes, matched against message.what in handleMessage.
         */
        private static final int ACCELEROMETER_UPDATED = 1;
        private static final int MAGNETIC_FIELD_UPDATED = 2;
        private static final int ORIENTATION_CHANGED = 3;
        
        @Override
        public final void handleMessage(final Message message) 
		{
        	AugmentedActivity activity = activityRef.get();
        	if(activity != null)
        	{
        		switch (message.what) 
        		{
        			case ACCELEROMETER_UPDATED:
        				// Accelerometer samples are only smoothed here; the orientation is
        				// recomputed on the next magnetic message.
        				activity.accelerometerFilter.applySample(activity.sensorListener.accelerometerValues);			
        				break;
        			case MAGNETIC_FIELD_UPDATED: 
        				activity.updateOrientation();
        				break;
        			case ORIENTATION_CHANGED:
        				// Orientation-sensor values come in degrees and are converted to radians;
        				// this path skips the below-horizon and pause checks of updateOrientation.
        				final float[] orientationValues = activity.sensorListener.orientationValues;
        				
        				activity.horizonText.setVisibility(View.GONE);
        				activity.updateHeading((float) Math.toRadians(orientationValues[0]));
        				activity.updateRadar((float) Math.toRadians(orientationValues[0]),(float) Math.toRadians(orientationValues[1]));
        				break;
        			default:
        				break;
        		}       		
        	}
		}
    }
	
	 /** A simple low-pass filter used to smooth compass values **/
	    final class LowPassFilter 
	    {
	    	/** Smoothing frequency */
	    	private static final float frequency = 0.10f;
	    	/** filtered values */
	    	private float values[] = new float[3];
	    	
	    	/** Basic constructor that sets all values to 0 */
	    	public LowPassFilter()
	    	{
	    		// Starts at zero, so early outputs lag toward the first real readings.
	    		for(int i=0; i<3; i++)
	    		{
	    			values[i] = 0f;
	    		}
	    	}
			
			/**
			 * Exponential smoothing: each value moves 10% of the way to the new sample. Example:
			 * from 0 with samples of 10, it goes to 1.0, then 1.9, then 2.71.
			 */
			public final void applySample(float[] newValues)
			{
				// Samples must have exactly three values.
				if(newValues.length!=values.length)
				{
					throw new IllegalArgumentException();
					
				}
				for(int i=0; i<values.length; i++)
				{
					values[i] = values[i]+(newValues[i] - values[i])*frequency;
				}
			}
			
			public final float[] getValues()
			{
				// Returns a copy so callers cannot change the filter's state.
				return values.clone();
			}
	    }
	    
	    /**
	     * A {@link DialogFragment} that handles compass calibration
	     */
	    public static class CalibrationDialog extends DialogFragment
	    {
	    	@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) 
	    	{
	    		// Builds the calibration hint from a layout with an opt-out checkbox and an Ok
	    		// button.
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		LayoutInflater inflater = getActivity().getLayoutInflater();
	    		
	    		View view = inflater.inflate(R.layout.compass_calibration, null);
	    		CheckBox checkBox = (CheckBox)view.findViewById(R.id.calibration_checkbox);
	    		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    		{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit();
						// Ticking the box means "don't show again", so the stored flag is the
						// inverse.
						edit.putBoolean("show_calibration_dialog", !isChecked);
						// commit writes synchronously, so the choice is stored before the next
						// onConnected reads it.
						edit.commit();
					}
				});    		
	    		builder.setView(view).setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	    		{
	    			public void onClick(DialogInterface dialog, int id) 
	    			{
	    				// Closes the dialog; the preference was already saved by the checkbox.
	    				dialog.cancel();
	    			}
	    		});
	    		return builder.create();
			}   			
	    }
	    
	    /**
	     * A {@link DialogFragment} that shows a progress spinner while waiting to get the current location.
	     */
	    public static class WaitDialog extends DialogFragment 
	    {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// Cancelable, so the back button can leave the wait.
				ProgressDialog dialog = new ProgressDialog(getActivity());
				dialog.setCancelable(true);
				dialog.setMessage("Getting current location..");
				return dialog;
			}
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				// Leaving the wait ends the activity, since nothing here works without a location.
				getActivity().finish();
			}
	    }
}
