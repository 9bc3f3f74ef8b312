/*
 * Runs the map screen and everything around it. onCreate builds the static FeedManager from the
 * loaded airports and airlines, loads the filter groups and adds the "MainContent" fragment. The
 * feed starts through startFeed only once both the map (onMapReady2) and the mobile settings
 * (loadMobileSettings) are present. Each feed answer goes from refreshCallback through
 * populateDrawables to flightsListener, which merges markers, redraws airports and completes a
 * pending selection. Selecting a flight goes from selectFlightById through loadAndSelect and
 * selectFlight to onFlightDetail, which draws the trail.
 */
package com.dalrevio.google.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalrevio.google.augmented.AugmentedActivity;
import com.dalrevio.google.cab.PaidSmallCabFragment;
import com.dalrevio.google.chromecast.CastService;
import com.dalrevio.google.chromecast.FlightLookupCallback;
import com.dalrevio.google.entity.AirlineData;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.Bookmark;
import com.dalrevio.google.entity.DrawerItem;
import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.MobileSettingsData;
import com.dalrevio.google.entity.TrailData;
import com.dalrevio.google.entity.TrailPoint;
import com.dalrevio.google.fragments.AirportTabHostFragment;
import com.dalrevio.google.fragments.CabPaddingRunnable;
import com.dalrevio.google.fragments.MainContentFragment;
import com.dalrevio.google.fragments.NavigationDrawerFragment;
import com.dalrevio.google.fragments.SearchByAirlineFragment;
import com.dalrevio.google.fragments.SearchByAirportFragment;
import com.dalrevio.google.fragments.SearchByRouteHostFragment;
import com.dalrevio.google.fragments.SearchNearbyFragment;
import com.dalrevio.google.service.filters.FilterGroup;
import com.dalrevio.google.service.filters.FilterHelpers;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.gson.Gson;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;

import unnamed.AircraftFamilyDownloadTask;
import unnamed.AircraftIconRenderer;
import unnamed.AirlineDownloadTask;
import unnamed.AirportCloseListener;
import unnamed.AirportDownloadTask;
import unnamed.AirportEntry;
import unnamed.AltitudeColours;
import unnamed.AnalyticsTracker;
import unnamed.ApiUrls;
import unnamed.AppConfig;
import unnamed.AppIndexListener;
import unnamed.AppInfo;
import unnamed.AppUtils;
import unnamed.BitmapListener;
import unnamed.BitmapPairListener;
import unnamed.BookmarkListener;
import unnamed.DataLoader;
import unnamed.DefaultRequestClient;
import unnamed.DisplayUtils;
import unnamed.DrawerItemSelectedListener;
import unnamed.FeedManager;
import unnamed.FilterGroupHost;
import unnamed.FilterState;
import unnamed.FlightDataCallback;
import unnamed.FlightDataListener;
import unnamed.FlightsFeedCallback;
import unnamed.FragmentFactory;
import unnamed.MapActionListener;
import unnamed.MapControl;
import unnamed.MapMarker;
import unnamed.MapOverlayListener;
import unnamed.MapPolyline;
import unnamed.MapDimmer;
import unnamed.PermissionChecks;
import unnamed.PositionData;
import unnamed.RefreshCallback;
import unnamed.StatusCallback;
import unnamed.TrailCallback;
import unnamed.UserLocation;

/**
 * Base of the main screen: drawer and toolbar, the "MainContent" map screen, the live flight feed
 * drawn as markers, the selected flight with its cabs and trail, the airport tabs, search and
 * the screens opened from the drawer. The app-wide services (feed, analytics, app config and
 * info, fragment factory) are static so fragments and services reach them without an activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements DrawerItemSelectedListener, MapActionListener, FilterGroupHost, BookmarkListener
{
	/**
	 * Null until the first onCreate builds it. onDestroy only detaches this activity's listener
	 * and leaves the feed in place.
	 */
	public static FeedManager flightService;
	/**
	 * Never assigned in this class; each use here checks it for null first.
	 */
	public static AnalyticsTracker analytics;
	/**
	 * Never assigned in this class. buyArrivalBoard uses appConfig and resetActionBar uses appInfo
	 * without a null check, so both must be set before those methods run.
	 */
	public static AppConfig appConfig;
	public static AppInfo appInfo;
	public static FragmentFactory fragmentFactory;
	/**
	 * One position for the whole process. The splash extras update it in onCreate, and a known
	 * value seeds the feed's centre.
	 */
	public static final UserLocation userLocation = new UserLocation();

	public static FeedManager getFlightService()
	{
		return flightService;
	}

	public static AnalyticsTracker getAnalytics()
	{
		return analytics;
	}

	public static AppConfig getAppConfig()
	{
		return appConfig;
	}

	public static AppInfo getAppInfo()
	{
		return appInfo;
	}

	public static FragmentFactory getFragmentFactory()
	{
		return fragmentFactory;
	}

	/**
	 * Applies the stored map settings (map type, labels, visibility, filters) to a running cast
	 * display. Does nothing while no cast is running or its map is not ready.
	 */
	public static void applyCastMapType()
	{
		CastService castService = (CastService) CastRemoteDisplayLocalService.getInstance();
		if (castService != null && castService.mapController != null)
		{
			// Stored as a string and parsed here, with "2" as the default; a stored value that is
			// not a number throws NumberFormatException.
			int mapType = Integer.valueOf(castService.preferences.getString("mapTypeV2", "2"));
			castService.mapController.setMapType(mapType);
			// The presentation can still be null while the cast's map already exists.
			if (castService.presentation != null)
			{
				castService.presentation.setLogoTheme(mapType);
			}
			castService.flightDataManager.updateFromPreferences(castService.preferences, castService);
			// Setting the bounds after reading the preferences makes the cast's feed ask again
			// with them.
			castService.flightDataManager.setBounds(castService.mapController.getVisibleBounds());
		}
	}

	/**
	 * Shows the flight selected on the phone in the running cast's sidebar: the cast's own feed
	 * looks it up (or asks the server for it) and the cast selects it. Does nothing while no cast
	 * is running or its map is not ready.
	 */
	public static void setCastFlightId(String flightId)
	{
		CastService castService = (CastService) CastRemoteDisplayLocalService.getInstance();
		if (castService != null && castService.mapController != null)
		{
			// The lookup's answer goes to FlightLookupCallback, which holds the service and the
			// id.
			castService.flightDataManager.loadFlight(flightId, new FlightLookupCallback(castService, flightId));
		}
	}

	public SharedPreferences prefs;
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle drawerToggle;
	public Toolbar toolbar;
	public MainContentFragment mainContent;
	public MapControl map;
	/**
	 * Decides the feed's tablet mode, the airport tab animations, and whether search opens as a
	 * dropdown.
	 */
	public boolean isTablet;
	public boolean hasSideMenu;
	public AppIndexListener appIndexListener;

	/**
	 * Position handed over by the splash screen ("latitude"/"longitude" extras); null without.
	 */
	public FlightLatLng initialLatLng;

	/**
	 * The flight whose cab is shown. It stays null while a selection by id waits for the feed, and
	 * flightsListener uses that null to tell the two cases apart.
	 */
	public FlightData selectedFlight;
	/**
	 * "" when nothing is selected. May name a flight that is not loaded yet (from an intent or the
	 * last session); it is selected when the feed brings it.
	 */
	public String selectedUniqueId = "";
	/**
	 * A callsign to select by when no id is known. It is compared without regard to case and
	 * cleared once it is found.
	 */
	private String pendingCallsign = "";
	public TrailData trailData;
	/**
	 * True only after onFlightDetail has stored a trail for the selected flight; extendTrail adds
	 * points only then.
	 */
	public boolean trailLoaded = false;
	/**
	 * The app indexing action for the selected flight; clearSelectedFlight ends it.
	 */
	private Action flightAction;

	/**
	 * Replaced when loading and by setFilterGroups. The FilterGroupHost methods hand out and
	 * change this same list, not a copy.
	 */
	public ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();
	public Fragment airportTabs;
	/**
	 * IATA code of the airport whose marker is drawn with the active icon, or "" for none.
	 * clearSelectedFlight resets it.
	 */
	private String selectedAirport = "";

	/**
	 * Set while returning from a screen that the custom alerts editor opened; the next resume of
	 * the map screen then leaves the action bar to that editor.
	 */
	public boolean pendingFlag = false;

	private boolean mobileSettingsLoaded = false;
	/**
	 * Passed to fetchAircraftImage. It is 600 until the stored "lapsedCoverageSeconds" or the
	 * loaded settings give another value.
	 */
	private int lapsedCoverageSeconds = 600;
	private float density;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there;
	 * onDestroy removes them all.
	 */
	private Handler handler = new Handler();

	/**
	 * Flights that have markers on the map, matched by uniqueId in mergeFlights. Each entry owns
	 * its marker and removes it when it leaves.
	 */
	private ArrayList<PositionData> drawnFlights = new ArrayList<PositionData>();
	private ArrayList<MapMarker> airportMarkers = new ArrayList<MapMarker>();
	private ArrayList<MapPolyline> trailLines = new ArrayList<MapPolyline>();
	/**
	 * Null after clearMarkers, because map.clear() has already removed the overlay.
	 */
	private MapDimmer mapDimmer;
	/**
	 * Milliseconds of zoom ticks since the selected flight's trail was last extended; selectFlight
	 * resets it.
	 */
	private long timeSinceTrailUpdate = 0;

	public abstract MainContentFragment createMainContentFragment();

	/**
	 * Called at the end of onCreate, after "MainContent" is in place; the map itself arrives later
	 * through onMapReady2.
	 */
	public abstract void initMapFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		density = getResources().getDisplayMetrics().density;
		isTablet = AppUtils.isTabletLayout(this);
		hasSideMenu = isTablet;
		// The value saved from the last session's settings, so it is available before the settings
		// load again.
		lapsedCoverageSeconds = prefs.getInt("lapsedCoverageSeconds", 600);

		DisplayUtils.applyStatusBarSetting(prefs, getWindow());
		setContentView(R.layout.main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		// Built on the toolbar, the toggle has no up arrow of its own to show once its drawer indicator is off.
		drawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
		drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With the drawer indicator off, the toolbar's arrow acts like the Back key.
				onBackPressed();
			}
		});
		// Synced here and again in onPostCreate, after any drawer state has been restored.
		drawerToggle.syncState();

		// Like the other statics, each new main screen replaces the feed for all its users.
		ArrayList<AirportData> airports = DataLoader.loadAirports(getApplicationContext());
		ArrayList<AirlineData> airlines = DataLoader.loadAirlines(getApplicationContext());
		// The feed's requests run on a pool of two threads, which the list downloads below also
		// use.
		flightService = new FeedManager(Executors.newFixedThreadPool(2), new DefaultRequestClient(), airports, airlines, isTablet,
				getApplicationContext(), new AircraftIconRenderer(getApplicationContext(), getResources().getDisplayMetrics()));
		// Without a known position the centre stays unset, and openSearchSection refuses the
		// nearby search.
		if (userLocation.known)
		{
			flightService.setCenter(userLocation.latitude, userLocation.longitude);
		}

		filterGroups = FilterHelpers.loadFilters(getApplicationContext());

		Intent intent = getIntent();
		// Both extras are required; the default of 0 is never used, because hasExtra is checked
		// first.
		if (intent.hasExtra("latitude") && intent.hasExtra("longitude"))
		{
			initialLatLng = new FlightLatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
			userLocation.update(initialLatLng.latitude, initialLatLng.longitude);
		}

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores "MainContent", so looking it up first
		// avoids adding a second one.
		mainContent = (MainContentFragment) fm.findFragmentByTag("MainContent");
		if (mainContent == null)
		{
			mainContent = createMainContentFragment();
			// commitNow makes the fragment present before initMapFragment runs.
			fm.beginTransaction().add(R.id.mainContentContainer, mainContent, "MainContent").commitNow();
		}
		initMapFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent lets later getIntent calls see the new extras. Without a map, the intent is
		// not handled here and waits as the current intent.
		setIntent(intent);
		if (map != null)
		{
			handleIntent(intent);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The camera is restored from these on the next start.
		if (map != null)
		{
			FlightLatLng center = map.getCenter();
			// commit() writes synchronously, so the camera is on disk before the process can be
			// stopped.
			prefs.edit().putFloat("prevMapLat", (float) center.latitude).putFloat("prevMapLon", (float) center.longitude)
					.putFloat("prevMapZoom", map.getZoom()).commit();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (flightService != null)
		{
			// Only this activity's listener is removed; the static feed stays for its other users.
			flightService.removeListener(refreshCallback);
		}
		// A null token removes every pending runnable, such as map refreshes and cab padding.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toggle takes the home press only while its drawer indicator is on; otherwise the
		// press falls through to Back.
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
		{
			drawerLayout.closeDrawers();
			return;
		}
		// Screens that keep their own steps on a child back stack (the settings sections, the
		// filter panel's pickers and edit screen) go back one step first. The screen itself is not
		// resumed by that, so back at its first step it sets up its bar again.
		for (String tag : new String[]{"top_Settings", "Filter host"})
		{
			Fragment screen = getSupportFragmentManager().findFragmentByTag(tag);
			// popBackStackImmediate returns false on an empty stack, so a screen with nothing to
			// pop falls through to the checks below.
			if (screen != null && screen.isVisible() && screen.getChildFragmentManager().popBackStackImmediate())
			{
				if (screen.getChildFragmentManager().getBackStackEntryCount() == 0)
				{
					screen.onResume();
				}
				return;
			}
		}
		if (mainContent != null && mainContent.isVisible())
		{
			// Short-circuit: the filter panel is closed only if no settings panel was open.
			if (mainContent.closeSettingsFragment() || mainContent.closeFilterFragment())
			{
				return;
			}
			// One Back closes one layer, in this order: large cab, small cab, airport tabs.
			if (mainContent.hasLargeCab())
			{
				mainContent.closeLargeCabFragment(false, true);
				return;
			}
			if (mainContent.hasCab())
			{
				mainContent.closeCabFragment(true, true);
				mainContent.resetMapState(true);
				return;
			}
			if (airportTabs != null)
			{
				mainContent.resetMapState(true);
				return;
			}
		}
		// With nothing open over the map, the activity's own back stack pops, or the activity
		// finishes.
		super.onBackPressed();
	}

	// ---------------------------------------------------------------------------------------
	// Mobile settings

	/**
	 * Fetches the mobile settings (the URLs of every other request) and stores them as
	 * "mobileSettings". On failure the "MobileSettingsAlert" dialog offers a retry; it is also
	 * retried when the connection comes back.
	 */
	public void loadMobileSettings()
	{
		flightService.fetchMobileSettings(new StatusCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// The raw answer is stored first, because DataLoader.loadMobileSettings reads it
				// back from the preferences.
				prefs.edit().putString("mobileSettings", response).commit();
				MobileSettingsData settings = DataLoader.loadMobileSettings(prefs, new Gson());
				// Without a map section, the previous coverage seconds and trail colours stay in
				// place.
				if (settings.map != null)
				{
					lapsedCoverageSeconds = settings.map.lapsedCoverageSeconds;
					prefs.edit().putInt("lapsedCoverageSeconds", lapsedCoverageSeconds)
							.putString("trailColourByMeters", settings.map.trailColourByMeters.toString()).commit();
				}
				if (settings.analytics != null && analytics != null)
				{
					if (settings.analytics.android != null && settings.analytics.android.premium != null)
					{
						analytics.startTracking(settings.analytics.android.premium);
					}
					analytics.setSampleRates(settings.analytics.feed_percent, settings.analytics.click_percent);
				}
				if (settings.cache != null)
				{
					// A list newer than the one stored is downloaded; the next main screen reads it.
					String baseUrl = ApiUrls.getBaseUrl(prefs);
					// For example, with a stored airportVersion of 5, a timestamp of 7 starts a
					// download, while 5 or less skips it.
					if (settings.cache.airportCacheTimestamp > prefs.getInt("airportVersion", 0))
					{
						// Runs on the feed's executor, away from the main thread; the task
						// receives the new timestamp.
						flightService.executor.execute(new AirportDownloadTask(flightService, baseUrl + settings.urls.feed.airportList, prefs, settings.cache.airportCacheTimestamp));
					}
					if (settings.cache.airlineCacheTimestamp > prefs.getInt("airlineVersion", 0))
					{
						flightService.executor.execute(new AirlineDownloadTask(flightService, baseUrl + settings.urls.feed.airlineList, settings.cache.airlineCacheTimestamp, prefs));
					}
					if (settings.cache.aircraftFamilyCacheTimestamp > prefs.getInt("aircraftFamilyVersion", 0))
					{
						flightService.executor.execute(new AircraftFamilyDownloadTask(flightService, baseUrl + settings.urls.feed.aircraftList, prefs, settings.cache.aircraftFamilyCacheTimestamp));
					}
				}
				// Set before startFeed, which returns at once while this is false.
				mobileSettingsLoaded = true;

				DialogFragment alert = (DialogFragment) getSupportFragmentManager().findFragmentByTag("MobileSettingsAlert");
				if (alert != null)
				{
					// dismissAllowingStateLoss, because the answer may arrive after the activity
					// has saved its state.
					alert.dismissAllowingStateLoss();
				}
				startFeed();
			}

			@Override
			public void onError()
			{
				// A finishing activity shows no retry dialog.
				if (isFinishing())
				{
					return;
				}
				// Each failed load shows the dialog again; one still there may be on its way out
				// after its Retry, so it is replaced.
				DialogFragment alert = (DialogFragment) getSupportFragmentManager().findFragmentByTag("MobileSettingsAlert");
				if (alert != null)
				{
					alert.dismissAllowingStateLoss();
				}
				// commitAllowingStateLoss, for the same reason as the dismiss above.
				getSupportFragmentManager().beginTransaction().add(new MobileSettingsAlert(), "MobileSettingsAlert").commitAllowingStateLoss();
			}
		}, getApplicationContext());
	}

	/**
	 * Called whenever the map screen resumes: loads the settings once per activity, then (re)starts
	 * the feed.
	 */
	public void checkMobileSettings()
	{
		// The flag belongs to the activity instance, so a recreated activity loads the settings
		// again.
		if (!mobileSettingsLoaded)
		{
			loadMobileSettings();
		} else
		{
			startFeed();
		}
	}

	/**
	 * Shown when the mobile settings cannot be loaded; "Retry" loads them again.
	 */
	public static class MobileSettingsAlert extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Back and taps outside do not close the dialog; only Retry leaves it.
			setCancelable(false);
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.mobile_settings_error_title)
					.setMessage(R.string.mobile_settings_error)
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
					{
						// The positive button closes the dialog, and a new failure shows a fresh
						// one from onError.
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							((BaseActivity) getActivity()).loadMobileSettings();
						}
					}).create();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only id 2 is built here; any other id goes to the platform.
		if (id == 2)
		{
			return new AlertDialog.Builder(this)
					.setTitle(R.string.no_connection_title)
					.setMessage(R.string.no_connection)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

	// ---------------------------------------------------------------------------------------
	// Map and feed

	/**
	 * One-time setup after the map was created: a flight selected when the last session paused
	 * is selected again once the feed brings it.
	 */
	public void onMapInitialized()
	{
		String lastSelected = prefs.getString("lastSelected", "");
		if (!lastSelected.isEmpty())
		{
			// Removed before selecting, so the same flight is not selected again on the next
			// start.
			prefs.edit().remove("lastSelected").commit();
			// An empty callsign means only the id is used to find the flight.
			selectFlightById(lastSelected, "");
		}
	}

	/**
	 * Every time the map fragment hands over its map.
	 */
	public void onMapReady2(MapControl map)
	{
		this.map = map;
		// Without a view, the map screen's settings and filter controls are left for startFeed to
		// apply.
		if (mainContent != null && mainContent.getView() != null)
		{
			mainContent.applyPreferences();
			// The feed reads the settings that the map panel changed before it asks the map again.
			flightService.updateFromPreferences(prefs, getApplicationContext());
			mainContent.applyFilterState(flightService);
		}
		// startFeed still waits for the mobile settings.
		startFeed();
	}

	/**
	 * Points the feed at the map's bounds and starts its refresh. Needs the map and the mobile
	 * settings (they hold the feed URL); runs again when either arrives, and on every return to
	 * the map screen (whose pause stops the feed).
	 */
	void startFeed()
	{
		// Returns unless the feed is paused, so calling this while the feed runs changes nothing.
		if (map == null || !mobileSettingsLoaded || !flightService.paused || mainContent == null || mainContent.getView() == null)
		{
			return;
		}
		mainContent.applyPreferences();
		flightService.updateFromPreferences(prefs, getApplicationContext());
		flightService.setZoom(map.getZoom());
		flightService.setViewport(getApplicationContext(), map.getFarRight(), map.getNearLeft(), map.getZoom());
		// The listener is added before setBounds, so the first answer already reaches
		// refreshCallback.
		flightService.addListener(refreshCallback);
		flightService.applyPreferences(prefs);
		// Called last, after zoom, viewport, listener and preferences are set, because it asks the
		// feed for flights.
		flightService.setBounds(map.getVisibleBounds());
		mainContent.applyFilterState(flightService);
	}

	/**
	 * Keeps the feed's zoom and bounds in step with every camera move.
	 */
	public MapControl.CameraChangeListener cameraListener = new MapControl.CameraChangeListener()
	{
		@Override
		public void onCameraChanged(FlightLatLng center, float zoom)
		{
			// Either one can still be missing while the map is being set up.
			if (flightService != null && map != null)
			{
				flightService.setZoom(zoom);
				flightService.setBounds(map.getVisibleBounds());
			}
		}
	};

	/**
	 * Asks the feed again for the map's current bounds, which redraws the flights.
	 */
	public void scheduleMapRefresh()
	{
		// Posted, so the request runs on the main thread after the current call has returned.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (flightService != null && map != null)
				{
					flightService.setBounds(map.getVisibleBounds());
				}
			}
		});
	}

	/**
	 * Removes every flight, airport and trail drawn on the map.
	 */
	public void clearMarkers()
	{
		if (map != null)
		{
			map.clear();
		}
		// The lists are emptied along with the map, so mergeFlights does not update markers that
		// no longer exist.
		drawnFlights.clear();
		airportMarkers.clear();
		trailLines.clear();
		mapDimmer = null;
	}

	/**
	 * Map settings that live on the map itself: the dimming overlay ("dimMap", 0 = none).
	 */
	public void applyMapSettings()
	{
		if (map != null)
		{
			// The old overlay is removed first, so repeated calls do not stack overlays.
			if (mapDimmer != null)
			{
				mapDimmer.remove();
			}
			mapDimmer = map.addTileOverlay(prefs.getInt("dimMap", 0));
		}
	}

	/**
	 * A known user position becomes the feed's centre (my-location button, nearby search).
	 */
	public void applyLocationSettings()
	{
		if (userLocation.known && flightService != null && PermissionChecks.hasLocationPermission(getApplicationContext()))
		{
			flightService.setCenter(userLocation.latitude, userLocation.longitude);
		}
	}

	public void updateFilterButton()
	{
		if (mainContent != null && flightService != null)
		{
			mainContent.applyFilterState(flightService);
		}
	}

	RefreshCallback refreshCallback = new RefreshCallback()
	{
		@Override
		public void onFeedRequested()
		{
			if (mainContent != null)
			{
				// Shows the progress spinner until onFeedLoaded hides it.
				mainContent.setProgressVisible(true);
			}
		}

		@Override
		public void onFeedLoaded(int fullCount)
		{
			if (mainContent != null)
			{
				mainContent.setProgressVisible(false);
				if (mainContent.totalPlanesText != null)
				{
					mainContent.totalPlanesText.setText(String.valueOf(fullCount));
				}
			}
			if (map != null)
			{
				// Markers are built only for the visible bounds, and the result arrives in
				// flightsListener.
				flightService.populateDrawables(selectedUniqueId, flightsListener, map.getVisibleBounds());
			}
		}

		@Override
		public void onZoomTick(long elapsedMillis)
		{
			// Between feed updates, flights in the air move on along their heading.
			for (PositionData position : drawnFlights)
			{
				// Ground traffic, flights at 800 or below, and entries without a marker keep their
				// last reported position.
				if (!position.groundTraffic && position.altitude > 800 && position.marker != null)
				{
					position.predictPosition(elapsedMillis);
					position.pushToMarker();
				}
				if (selectedUniqueId.contentEquals(position.uniqueId))
				{
					timeSinceTrailUpdate += elapsedMillis;
					// With ticks of 400 ms, the third tick brings the total to 1200, which extends
					// the trail and resets the count; the trail therefore grows at most about once
					// a second.
					if (timeSinceTrailUpdate > 1000)
					{
						timeSinceTrailUpdate = 0;
						updateSelectedPosition(position);
					}
				}
			}
		}
	};

	/**
	 * Flights and airports ready to draw for the current bounds.
	 */
	FlightsFeedCallback flightsListener = new FlightsFeedCallback()
	{
		@Override
		public void onDrawablesReady(FilterState state)
		{
			if (map == null)
			{
				return;
			}
			// Merging comes first because it also finds the selected flight's drawn position.
			PositionData selectedPosition = mergeFlights(state.primaryMap);
			drawAirports(state);

			if (selectedPosition != null)
			{
				// A null selectedFlight with a drawn match means an id selection was waiting for
				// this answer.
				if (selectedFlight == null || mainContent.pendingSelection)
				{
					// Selected by id before the flight was loaded: select it now.
					mainContent.pendingSelection = false;
					loadAndSelect(selectedPosition.uniqueId, true);
				} else
				{
					updateSelectedPosition(selectedPosition);
					if (mainContent.hasSelection)
					{
						// The camera follows the flight only while hasSelection is set.
						map.moveTo(selectedPosition.position);
					}
				}
			} else if (mainContent.pendingSelection && !selectedUniqueId.isEmpty())
			{
				// Asked for with "selected": the answer holds it, undrawn when outside the view.
				loadAndSelect(selectedUniqueId, true);
			} else if (mainContent.pendingSelection && !pendingCallsign.isEmpty())
			{
				// Searches only among drawn flights and takes the first match. With no match,
				// pendingSelection stays set and later answers try again.
				for (PositionData position : drawnFlights)
				{
					if (pendingCallsign.equalsIgnoreCase(position.callSign))
					{
						mainContent.pendingSelection = false;
						pendingCallsign = "";
						loadAndSelect(position.uniqueId, true);
						break;
					}
				}
			}
		}
	};

	/**
	 * Drawn flights found in the fresh data keep their marker and take the new position and
	 * icon; the others leave the map; new flights get markers. Returns the selected flight's
	 * position, or null when it is not drawn.
	 */
	PositionData mergeFlights(HashMap<String, PositionData> freshFlights)
	{
		PositionData selectedPosition = null;
		// An explicit iterator allows removal during the loop.
		Iterator<PositionData> iterator = drawnFlights.iterator();
		while (iterator.hasNext())
		{
			PositionData position = iterator.next();
			PositionData matched = freshFlights.get(position.uniqueId);
			if (matched != null)
			{
				MapMarker marker = position.marker;
				// The icon is pushed to the marker only when it has changed.
				if (!position.icon.equals(matched.icon))
				{
					marker.setIcon(matched.icon);
					position.icon = matched.icon;
				}
				position.altIcon = matched.altIcon;
				position.updateFrom(matched);
				position.pushToMarker();
				marker.setAnchor(matched.track.pivotX, matched.track.pivotY);
				marker.setFaded(position.filtered);
				// Removing matched flights leaves only new ones for the second loop. For example,
				// with A and B drawn and B and C fresh, A is removed, B is updated and C is added.
				freshFlights.remove(matched.uniqueId);
				if (selectedUniqueId.contentEquals(position.uniqueId))
				{
					selectedPosition = position;
				}
			} else
			{
				position.marker.remove();
				iterator.remove();
			}
		}

		for (PositionData freshFlight : freshFlights.values())
		{
			// The fresh PositionData becomes the drawn entry itself and owns its new marker.
			freshFlight.marker = map.addFlightMarker(freshFlight);
			drawnFlights.add(freshFlight);
			if (selectedUniqueId.contentEquals(freshFlight.uniqueId))
			{
				selectedPosition = freshFlight;
			}
		}
		// The caller's map is left empty.
		freshFlights.clear();
		return selectedPosition;
	}

	/**
	 * Airport markers are redrawn from each state; the selected airport uses the active icon.
	 * Dense maps (sequence 1) get the small icons.
	 */
	void drawAirports(FilterState state)
	{
		// Airport markers are not merged: all of them are removed and built again each time.
		for (MapMarker marker : airportMarkers)
		{
			marker.remove();
		}
		airportMarkers.clear();
		for (AirportEntry airport : state.secondaryMap.values())
		{
			boolean active = selectedAirport.contentEquals(airport.iata);
			// A sequence of 1 passes 1; any other sequence passes 0.
			airportMarkers.add(map.addMarker(airport.position, airport.iata, active, state.sequence == 1 ? 1 : 0));
		}
	}

	/**
	 * The selected flight moved: its cabs show the new altitude and speed, the trail grows.
	 */
	void updateSelectedPosition(PositionData position)
	{
		if (mainContent == null)
		{
			return;
		}
		MapOverlayListener cab = mainContent.getCabFragment();
		if (cab != null)
		{
			cab.onTrailChange(position);
		}
		FlightDataListener largeCab = mainContent.getLargeCabFragment();
		if (largeCab != null)
		{
			largeCab.onTrailState(position);
		}
		// The trail grows only once onFlightDetail has loaded it.
		extendTrail(position.position);
	}

	// ---------------------------------------------------------------------------------------
	// Flight selection

	/**
	 * Selects a flight that may not be loaded yet: it is asked for with the feed ("selected")
	 * and selected when it arrives. An empty id with a callsign picks the first drawn flight with
	 * that callsign.
	 */
	public void selectFlightById(String uniqueId, String callsign)
	{
		if (mainContent != null)
		{
			// The old selection's cabs close before the new flight is asked for.
			mainContent.closeLargeCabFragment(false, false);
			mainContent.closeCabFragment(false, false);
			mainContent.pendingSelection = true;
		}
		clearSelectedFlight();
		selectedFlight = null;
		// A null id becomes "", which means no selection.
		selectedUniqueId = uniqueId == null ? "" : uniqueId;
		pendingCallsign = callsign == null ? "" : callsign;
		// A set id makes the feed include that flight in its answer; null tells the feed nothing
		// is selected.
		flightService.selectedId = selectedUniqueId.isEmpty() ? null : selectedUniqueId;
		// The refresh brings an answer in which flightsListener can complete the pending
		// selection.
		scheduleMapRefresh();
	}

	void loadAndSelect(String uniqueId, final boolean center)
	{
		flightService.loadFlight(uniqueId, new FlightDataCallback()
		{
			@Override
			public void onFlight(FlightData flightData)
			{
				// A null answer, or an activity that is finishing, selects nothing.
				if (flightData != null && !isFinishing())
				{
					if (mainContent != null && mainContent.getView() == null)
					{
						// A screen covers the map, whose pause cleared the selection: it is
						// selected again once the map is back and the feed brings it.
						selectedUniqueId = flightData.uniqueID;
						flightService.selectedId = flightData.uniqueID;
						mainContent.pendingSelection = true;
					} else
					{
						selectFlight(flightData, center);
					}
				}
			}
		});
	}

	/**
	 * Selects a loaded flight: selected icon, the small cab (tag "cab") with its data, then its
	 * detail with the trail.
	 */
	public void selectFlight(final FlightData flight, boolean center)
	{
		if (mainContent == null || map == null)
		{
			return;
		}
		mainContent.pendingSelection = false;
		// Runs before the fields are overwritten, because clearSelectedFlight redraws the old
		// selectedFlight with its normal icon.
		clearSelectedFlight();
		selectedFlight = flight;
		selectedUniqueId = flight.uniqueID;
		flightService.selectedId = flight.uniqueID;
		trailLoaded = false;
		trailData = null;
		timeSinceTrailUpdate = 0;

		renderFlightIcon(flight, true);
		setCastFlightId(flight.uniqueID);

		String airline = "";
		// A callsign longer than three characters gives its first three as the airline code; for
		// example, "ABC123" gives "ABC". A callsign of three characters or fewer gives no airline.
		if (flight.callSign != null && flight.callSign.length() > 3)
		{
			airline = flightService.getAirlineName(flight.callSign.substring(0, 3));
		}

		MapOverlayListener cab = mainContent.getCabFragment();
		// With no cab yet, one is added with commitNow so that getCabFragment finds it right
		// below.
		if (cab == null)
		{
			Fragment cabFragment = PaidSmallCabFragment.newInstance(flight, mainContent.photoSizeSetting, airline, false);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
					.add(mainContent.getCabContainer().getId(), cabFragment, "cab").commitNow();
			handler.post(new CabPaddingRunnable(mainContent));
			cab = mainContent.getCabFragment();
		}
		if (cab != null)
		{
			cab.onClear();
			cab.onFlightSelected(flight);
			cab.onFlightLabel(flight, airline);
			cab.onSideview(flight.aircraft, flight.aircraftGroup);
		}
		FlightDataListener largeCab = mainContent.getLargeCabFragment();
		if (largeCab != null)
		{
			largeCab.onReset();
			largeCab.onFlight(flight);
			largeCab.onDetail(flight);
		}
		mainContent.updateSelectedFlight(flight, center);

		if (appIndexListener != null)
		{
			// A flight without a flight number is titled by its callsign.
			String title = flight.flightNumber.isEmpty() ? flight.callSign : flight.flightNumber;
			// The indexed item points at the flight through its unique id.
			Thing flightThing = new Thing.Builder().setName(title).setUrl(Uri.parse("http://www.airtrack.example/" + flight.uniqueID)).build();
			flightAction = new Action.Builder(Action.TYPE_VIEW).setObject(flightThing).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
			appIndexListener.startAction(flightAction);
		}

		// The URL keeps a "%s" for the flight id, which fetchAircraftImage fills in.
		String detailUrl = ApiUrls.getUrl(getApplicationContext(), "feedPlaneDetail") + "?f=%s&format=2";
		// The answer goes to onFlightDetail, which drops it if another flight has been selected in
		// the meantime.
		flightService.fetchAircraftImage(detailUrl, flight.uniqueID, lapsedCoverageSeconds, AltitudeColours.getInstance(getApplicationContext()), new TrailCallback()
		{
			@Override
			public void onTrailLoaded(TrailData trail, String aircraftId)
			{
				onFlightDetail(trail, aircraftId);
			}
		});
	}

	/**
	 * The selected flight's detail: cabs, trail and photo. Details of a flight no longer selected
	 * are dropped.
	 */
	void onFlightDetail(TrailData trail, String flightId)
	{
		// The id check discards late answers for a flight that is no longer selected.
		if (selectedFlight == null || !selectedFlight.uniqueID.contentEquals(flightId) || mainContent == null || trail == null)
		{
			return;
		}
		trailData = trail;
		trailLoaded = true;

		MapOverlayListener cab = mainContent.getCabFragment();
		if (cab != null)
		{
			cab.onTrail(trail);
			cab.onFlightWithTrail(selectedFlight, trail);
		}
		FlightDataListener largeCab = mainContent.getLargeCabFragment();
		if (largeCab != null)
		{
			largeCab.onFlightTrail(selectedFlight, trail);
			largeCab.onTrailPrefs(trail, prefs);
		}
		mainContent.updateSideview(trail);
		drawTrail();

		// The large image is preferred over the small one.
		String image = trail.image_large != null ? trail.image_large : trail.image;
		// A photoSizeSetting of 1 loads no photo.
		if (image != null && !image.isEmpty() && mainContent.photoSizeSetting != 1)
		{
			flightService.loadImage(image, flightId, mainContent.imageListener);
		}
	}

	/**
	 * Draws the last 500 segments of the trail, then a lapsed-colour line on to the destination.
	 */
	void drawTrail()
	{
		for (MapPolyline line : trailLines)
		{
			line.remove();
		}
		trailLines.clear();
		if (map == null || trailData == null || trailData.tracePointsList == null)
		{
			return;
		}
		ArrayList<TrailPoint> points = trailData.tracePointsList;
		// With 620 points, from is 120, so the last 500 points are joined by 499 segments; with
		// 500 points or fewer, all of them are joined.
		int from = points.size() > 500 ? points.size() - 500 : 0;
		for (int j = from; j < points.size() - 1; j++)
		{
			TrailPoint point = points.get(j);
			TrailPoint next = points.get(j + 1);
			// Each segment is 2 dp wide and takes the colour of its starting point.
			trailLines.add(map.addPolyline(point.geoPoint, next.geoPoint, DisplayUtils.dpToPx(2, density), point.color));
		}
		if (selectedFlight != null && trailData.getToPos() != null)
		{
			trailLines.add(map.addPolyline(selectedFlight.geoPos, trailData.getToPos(), DisplayUtils.dpToPx(2, density), Integer.MIN_VALUE));
		}
	}

	/**
	 * Adds the flight's new position to the trail (same colour as the last point) and redraws it.
	 */
	void extendTrail(FlightLatLng to)
	{
		if (trailLoaded && trailData != null && trailData.tracePointsList != null && !trailData.tracePointsList.isEmpty())
		{
			ArrayList<TrailPoint> points = trailData.tracePointsList;
			// The new point copies the last point's colour.
			points.add(new TrailPoint(to, points.get(points.size() - 1).color));
			if (selectedFlight != null)
			{
				// Moving geoPos makes the line to the destination start from the new position.
				selectedFlight.geoPos = to;
			}
			drawTrail();
		}
	}

	/**
	 * Undoes the selection on the map: normal icon, no trail, app indexing action ended.
	 */
	public void clearSelectedFlight()
	{
		if (selectedFlight != null)
		{
			// Drawn again with its normal icon, asynchronously, on the feed's drawExecutor.
			renderFlightIcon(selectedFlight, false);
		}
		for (MapPolyline line : trailLines)
		{
			line.remove();
		}
		trailLines.clear();
		trailLoaded = false;
		trailData = null;
		if (flightAction != null && appIndexListener != null)
		{
			appIndexListener.endAction(flightAction);
		}
		flightAction = null;
		// Clearing a flight selection also clears the active airport; selectAirport sets the
		// airport after calling this.
		selectedAirport = "";
	}

	/**
	 * Redraws one flight's marker icon, with its tail when selected.
	 */
	void renderFlightIcon(final FlightData flight, final boolean selected)
	{
		// The id is captured now, so the finished bitmaps are applied by id to whichever drawn
		// entries match.
		final String flightId = flight.uniqueID;
		// Flights in the "EC" group get two bitmaps, icon and altIcon; all others get one.
		if (flight.aircraftGroup.contentEquals("EC"))
		{
			flightService.drawExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					flightService.renderIcons(selected, flight, new BitmapPairListener()
					{
						@Override
						public void onBitmaps(Bitmap icon, Bitmap altIcon)
						{
							setFlightIcon(flightId, icon, altIcon);
						}
					});
				}
			});
		} else
		{
			flightService.drawExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					flightService.renderIcon(selected, flight, new BitmapListener()
					{
						@Override
						public void onBitmapLoaded(Bitmap bitmap)
						{
							setFlightIcon(flightId, bitmap, null);
						}
					});
				}
			});
		}
	}

	void setFlightIcon(String flightId, Bitmap icon, Bitmap altIcon)
	{
		// A null bitmap keeps the old icon.
		if (icon == null)
		{
			return;
		}
		for (PositionData position : drawnFlights)
		{
			// There is no break, so every drawn entry with this id gets the icon.
			if (position.uniqueId.contentEquals(flightId))
			{
				position.icon = icon;
				position.altIcon = altIcon;
				position.marker.setIcon(icon);
			}
		}
	}

	/**
	 * A flight marker was tapped.
	 */
	public void onFlightMarkerClicked(String uniqueId)
	{
		if (mainContent != null)
		{
			mainContent.closeLargeCabFragment(false, false);
		}
		if (airportTabs != null)
		{
			mainContent.resetMapState(true);
		}
		// false leaves the camera where it is.
		loadAndSelect(uniqueId, false);
	}

	/**
	 * Selects a flight from an intent: "uniqueId" and/or "callsign" extras.
	 */
	public void handleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			return;
		}
		String uniqueId = extras.getString("uniqueId", "");
		String callsign = extras.getString("callsign", "");
		if (!uniqueId.isEmpty() || !callsign.isEmpty())
		{
			// The extras are removed, so handling the same intent again selects nothing.
			intent.removeExtra("uniqueId");
			intent.removeExtra("callsign");
			selectFlightById(uniqueId, callsign);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Airports

	/**
	 * Opens the airport's tabs over the map (tag "boards"): tab 0 info, 1 delays, 2 arrivals,
	 * 3 departures.
	 */
	public void selectAirport(String iata, int tab)
	{
		AirportData airport = flightService.getAirportByIata(iata);
		// An unknown IATA code opens nothing.
		if (airport == null || mainContent == null)
		{
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// One transaction removes the old tabs and the cab and adds the new tabs.
		if (airportTabs != null)
		{
			ft.remove(airportTabs);
		}
		Fragment cab = fm.findFragmentByTag("cab");
		if (cab != null)
		{
			ft.remove(cab);
		}
		clearSelectedFlight();
		selectedFlight = null;
		selectedUniqueId = "";
		flightService.selectedId = null;
		// Set after clearSelectedFlight, which would otherwise reset it to "".
		selectedAirport = airport.iata;

		airportTabs = AirportTabHostFragment.newInstance(airport, new AirportCloseListener()
		{
			@Override
			public void onCloseRequested()
			{
				mainContent.resetMapState(true);
			}
		}, false, tab, appIndexListener);
		if (isTablet)
		{
			ft.setCustomAnimations(R.anim.large_cab_in, R.anim.large_cab_out);
		} else
		{
			ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
		}
		ft.add(mainContent.getCabContainer().getId(), airportTabs, "boards").commit();
		// Redraws the airports, so the chosen one gets the active icon.
		scheduleMapRefresh();
	}

	/**
	 * The purchase screen for the airport boards.
	 */
	public void buyArrivalBoard(String product)
	{
		if (analytics != null)
		{
			analytics.sendScreenView("android_in_app");
		}
		// The purchase activity's class comes from appConfig.
		startActivity(new Intent(this, appConfig.getPurchaseActivityClass()));
	}

	public void openAugmentedReality()
	{
		if (analytics != null)
		{
			analytics.sendScreenView("android_ar");
		}
		if (mainContent != null)
		{
			// Flagged before the activity starts.
			mainContent.navigatingAway = true;
		}
		startActivity(new Intent(this, AugmentedActivity.class));
	}

	// ---------------------------------------------------------------------------------------
	// Toolbar, drawer and screens

	/**
	 * The plain toolbar of the drawer screens: drawer indicator and the app's name. It is shown
	 * only over a screen opened on top of the map (the map has its own toolbar).
	 */
	public void resetActionBar()
	{
		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.show();
			ab.setDisplayShowCustomEnabled(false);
			ab.setDisplayShowTitleEnabled(true);
			// appInfo must be set before this runs.
			ab.setTitle(appInfo.getAppName());
		}
		setDrawerIndicator(true);
		supportInvalidateOptionsMenu();
		// After show(), which makes the toolbar visible.
		toolbar.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A drawer item's name ("top_Alerts", ...) shows that item's title; any other text is shown as
	 * it is.
	 */
	public void setToolbarTitle(String title)
	{
		String shown = title;
		NavigationDrawerFragment drawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
		if (drawer != null)
		{
			for (DrawerItem item : drawer.items)
			{
				// The last matching item wins; with no match, the text is shown as given.
				if (title.contentEquals(item.name))
				{
					shown = item.title;
				}
			}
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setTitle(shown);
		}
	}

	/**
	 * True shows the drawer toggle; false an up arrow that goes back.
	 */
	public void setDrawerIndicator(boolean enabled)
	{
		ActionBar ab = getSupportActionBar();
		if (!enabled && ab != null)
		{
			// Only the disabled case touches home-as-up; enabling leaves that setting alone.
			ab.setDisplayHomeAsUpEnabled(true);
		}
		drawerToggle.setDrawerIndicatorEnabled(enabled);
		// While the back arrow shows, the drawer is locked closed, so a swipe cannot open it.
		drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * The map screen has its own toolbar over the map.
	 */
	public void hideToolbar()
	{
		toolbar.setVisibility(View.GONE);
	}

	/**
	 * Returns to the screen added under this tag if it is still there; false when it is not.
	 */
	public boolean popBackStackToTag(String tag)
	{
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentByTag(tag) == null)
		{
			return false;
		}
		// A flag of 0 keeps the tagged entry and pops only the entries above it; the tag doubles
		// as the back stack name.
		fm.popBackStackImmediate(tag, 0);
		return true;
	}

	/**
	 * A drawer screen: beside the map on tablets (tabletMainContent), in place of it on phones.
	 * Back returns to the previous screen.
	 */
	public void showTabletFragment(Fragment fragment, String tag)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		View tabletMainContent = findViewById(R.id.tabletMainContent);
		if (tabletMainContent != null)
		{
			tabletMainContent.setVisibility(View.VISIBLE);
			// Only layouts that contain tabletMainContent have that view; on other layouts it is
			// null.
			ft.replace(R.id.tabletMainContent, fragment, tag);
		} else
		{
			ft.replace(R.id.mainContentContainer, fragment, tag);
		}
		ft.addToBackStack(tag).commit();
	}

	/**
	 * A search screen: in the dropdown over the map on tablets; on phones Search takes the map's
	 * place and its sections stack over it, as their own lists do, so Search keeps its view.
	 */
	public void showSearchFragment(Fragment fragment, String tag)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isTablet && mainContent != null && mainContent.searchDropdownContainer != null)
		{
			mainContent.searchDropdownContainer.setVisibility(View.VISIBLE);
			ft.add(R.id.searchDropdownContainer, fragment, tag);
		} else if (tag.equals("Search"))
		{
			// "Search" replaces the map screen; its sections are added on top of it.
			ft.replace(R.id.mainContentContainer, fragment, tag);
		} else
		{
			ft.add(R.id.mainContentContainer, fragment, tag);
		}
		ft.addToBackStack(tag).commit();
	}

	/**
	 * The search shortcuts; the tag names the section and its back stack entry.
	 */
	public void openSearchSection(String tag)
	{
		Fragment fragment = null;
		if (tag.contentEquals("Search >> By route"))
		{
			fragment = SearchByRouteHostFragment.newInstance(null, null);
		} else if (tag.contentEquals("Search >> Airports"))
		{
			fragment = SearchByAirportFragment.newInstance();
		} else if (tag.contentEquals("Search >> Airlines"))
		{
			fragment = SearchByAirlineFragment.newInstance();
		} else if (tag.contentEquals("Search >> Nearby") && flightService.center == null)
		{
			Toast.makeText(this, R.string.unable_to_locate, Toast.LENGTH_SHORT).show();
		} else if (tag.contentEquals("Search >> Nearby"))
		{
			fragment = SearchNearbyFragment.newInstance(flightService.center);
		}
		if (fragment != null)
		{
			showSearchFragment(fragment, tag);
		}
	}

	/**
	 * Closes every search screen and returns to the map.
	 */
	void closeSearch()
	{
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentByTag("Search") != null)
		{
			// The inclusive flag pops "Search" and every section above it.
			fm.popBackStackImmediate("Search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		if (mainContent != null)
		{
			mainContent.hideSearchDropdown();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Permissions

	public void requestLocationPermission(int requestCode)
	{
		// The request code decides what onRequestPermissionsResult does next.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
	}

	/**
	 * Explains why the permissions are needed; its action asks for them.
	 */
	public void showPermissionSnackbar(int textId, final String[] permissions, final int requestCode)
	{
		Snackbar.make(findViewById(R.id.mainContentContainer), textId, Snackbar.LENGTH_LONG)
				.setAction(R.string.ok, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
					}
				}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as with a cancelled request, counts as denied; otherwise every
		// permission must be granted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				granted = false;
			}
		}
		if (!granted || mainContent == null)
		{
			return;
		}
		// 1: augmented reality, 2: my-location button, 3: the my-location setting.
		if (requestCode == 1)
		{
			openAugmentedReality();
		} else if (requestCode == 2)
		{
			// The preferences are applied before the location button acts on them.
			mainContent.applyPreferences();
			mainContent.onMyLocationClicked();
		} else if (requestCode == 3)
		{
			mainContent.applyPreferences();
		}
	}

	// ---------------------------------------------------------------------------------------
	// MapActionListener (search results)

	@Override
	public void onClosed()
	{
		closeSearch();
	}

	@Override
	public void onItemClicked(String flightId, String callsign)
	{
		closeSearch();
		if (mainContent != null)
		{
			// Any open cab or airport tabs close before the new flight is selected.
			mainContent.resetMapState(true);
		}
		selectFlightById(flightId, callsign);
	}

	/**
	 * Flights by route: departures pass "IATA - City" first, arrivals second.
	 */
	@Override
	public void onItemLongClicked(String from, String to)
	{
		showSearchFragment(SearchByRouteHostFragment.newInstance(from, to), "Search >> By route");
	}

	/**
	 * An airport from the search: true with 0 shows it on the map, false with 1, 2 or 3 opens its
	 * delays, arrivals or departures.
	 */
	@Override
	public void onPositionSelected(FlightLatLng coords, String title, boolean isMarker, int tab)
	{
		closeSearch();
		if (mainContent != null)
		{
			mainContent.resetMapState(true);
			mainContent.closeLargeCabFragment(false, false);
		}
		if (map != null)
		{
			// Zoom 9 is used for every airport picked from search.
			map.moveToZoom(coords, 9.0f);
		}
		// The title is used as the airport's IATA code.
		selectAirport(title, tab);
	}

	// ---------------------------------------------------------------------------------------
	// FilterGroupHost

	@Override
	public ArrayList<FilterGroup> getFilterGroups()
	{
		return filterGroups;
	}

	@Override
	public void setFilterGroups(ArrayList<FilterGroup> filterGroups)
	{
		// The host keeps the caller's list itself, not a copy.
		this.filterGroups = filterGroups;
	}

	@Override
	public void replaceFilterGroup(int position, FilterGroup group)
	{
		// The position must be within the list; otherwise set throws IndexOutOfBoundsException.
		filterGroups.set(position, group);
	}

	@Override
	public void addFilterGroup(FilterGroup group)
	{
		filterGroups.add(group);
	}

	// ---------------------------------------------------------------------------------------
	// BookmarkListener

	/**
	 * Back to the map, at the bookmark's centre and zoom.
	 */
	@Override
	public void openBookmark(Bookmark bookmark)
	{
		// Returns to the map screen through the same handler the drawer uses.
		onDrawerItemSelected("MainContent");
		if (map != null)
		{
			// The bookmark's floats are widened to doubles for FlightLatLng.
			map.moveToZoom(new FlightLatLng(bookmark.latitude, bookmark.longitude), bookmark.zoom);
		}
	}
}
