/*
 * Drives the main map screen: it inflates the main_content layout, wires the toolbar icons and
 * floating map controls, and opens the filter, settings and large cab fragments, in popupContainer
 * on tablets or twoThirdsContainer on phones. Most shared state lives in the host BaseActivity
 * (map, selectedFlight, airportTabs) and in its static flight service (allFlags, filters,
 * selectedId). Views are looked up in onCreateView, and screenDensity, isTablet and
 * largeLayoutEnabled are set in onActivityCreated, so the setters and layout methods need both to
 * have run. Cast route discovery is registered in onStart and removed in onStop.
 */
package com.dalrevio.google.fragments;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.chromecast.CastService;
import com.dalrevio.google.chromecast.ChromecastDialog;
import com.dalrevio.google.dialogs.BookmarkAddDialog;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.TrailData;
import com.dalrevio.google.entity.TrailPoint;
import com.dalrevio.google.fragments.filters.FilterHostFragment;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.service.filters.FilterHelpers;
import com.obdaren.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.CastNotificationBuilder;
import unnamed.DisplayUtils;
import unnamed.FeatureFlags;
import unnamed.FeedManager;
import unnamed.FlightDataListener;
import unnamed.FlightDataListener2;
import unnamed.FlightRecord;
import unnamed.MapControl;
import unnamed.MapOverlayListener;
import unnamed.PermissionChecks;

public class MainContentFragment extends Fragment {
	public RelativeLayout rootLayout;
	private LinearLayout mapToolbar;

	public TextView totalPlanesText;

	public ImageButton myLocationButton;
	private ProgressBar feedProgressBar;
	public ImageButton settingsButton;

	public RelativeLayout mainView;
	public RelativeLayout popupContainer;
	public View twoThirdsContainer;

	public ImageButton filterButton;
	public ImageButton filterToggleButton;
	private View filterBorder;
	private Button filterOverrideButton;
	private TextView showEnvironmentText;
	public RelativeLayout searchDropdownContainer;
	/**
	 * Set in onActivityCreated from the display metrics and passed to every DisplayUtils.dpToPx
	 * call here and in CabPaddingRunnable; it stays 0 until then.
	 */
	public float screenDensity;
	/**
	 * Chooses between popupContainer with the large_cab animations (tablet) and twoThirdsContainer
	 * with the bottom slide animations (phone) whenever a panel is opened.
	 */
	public boolean isTablet;

	/**
	 * Starts at Integer.MIN_VALUE, so the first applyPreferences call sees a change from any
	 * stored setting and evicts the flight service's image cache. The value is later passed to the
	 * large cab factory and picks the large-layout cab height.
	 */
	public Integer photoSizeSetting = Integer.MIN_VALUE;

	/**
	 * Set to true before starting the route, 3D view or browser activity; while it is true,
	 * onPause keeps markers, cabs and selection instead of clearing them.
	 */
	public boolean navigatingAway = false;
	/**
	 * Holds the animate flag of the latest updateSelectedFlight call; onPause only saves
	 * "lastSelected" when it is true, and refreshCab passes its negation.
	 */
	public boolean hasSelection = false;
	public boolean pendingSelection = false;

	/**
	 * Computed in onActivityCreated; when false, onStart and onStop never touch mediaRouter, so no
	 * route callback is registered.
	 */
	public boolean castSupported = false;
	private MediaRouter mediaRouter;
	public CastDevice castDevice;
	private MediaRouteSelector routeSelector;
	public MediaRouteButton castButton;

	/**
	 * True for the 720 tablet layout; the cab is then 380 dp wide with a height chosen by
	 * photoSizeSetting, and the map padding adjustments for the cab side are skipped.
	 */
	private boolean largeLayoutEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each id here gets controlClickListener in onCreateView, so every one must exist in
	 * main_content or setOnClickListener is called on null.
	 */
	public final int[] controlIds = {R.id.imgBtnMyLocation, R.id.filterButton, R.id.searchDropdownContainer, R.id.filterToggleButton, R.id.settingsButton, R.id.filterOverrideButton};

	/**
	 * One listener for all controls in controlIds, dispatching on the clicked view's id.
	 */
	public View.OnClickListener controlClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			int id = v.getId();

			if (id == R.id.imgBtnMyLocation) {
				onMyLocationClicked();
			} else if (id == R.id.filterButton) {

                MainContentFragment mainContent = MainContentFragment.this;

				// The toolbar and floating buttons fade out while the panel is open; dismissPopups
				// fades them back in when closeFilterFragment removes it.
				mainContent.hideMapToolbar();
				mainContent.setMyLocationVisible(false);
				mainContent.setSettingsButtonVisible(false);
				mainContent.setFilterButtonVisible(false);

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				FilterHostFragment fragment = FilterHostFragment.newInstance();

				// On tablets resetCabLayout first puts popupContainer back to 360 by 570 dp on the
				// left, padding the map in landscape. The "Filter host" tag is what
				// closeFilterFragment looks up to remove the panel.
				if (mainContent.isTablet) {
					mainContent.resetCabLayout();

					ft.setCustomAnimations(R.anim.large_cab_in, R.anim.large_cab_out);
					ft.replace(R.id.popupContainer, fragment, "Filter host").commit();

				} else {
					ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
					ft.replace(R.id.twoThirdsContainer, fragment, "Filter host").commit();

					// The phone container is shown here; dismissPopups hides it again 300 ms after
					// the panel is closed.
					mainContent.twoThirdsContainer.setVisibility(View.VISIBLE);
				}

				BaseActivity.getAnalytics().sendScreenView("android_filters");
			} else if (id == R.id.filterToggleButton) {
				MainContentFragment mainContent = MainContentFragment.this;

				FeedManager f = BaseActivity.getFlightService();
				// Flips highlight mode: the opposite of the current state is written to the
				// enabled filter's preference and shown on the icon. The flight service is then
				// reloaded from preferences with the map's visible bounds so the feed follows the
				// new mode, and the activity's filterGroups list is rebuilt from the stored
				// filters.
				boolean currentlyHighlight = f.filterGroup.isHighlight();

				Context appContext = mainContent.getActivity().getApplicationContext();
				FilterHelpers.updateHighlightStateOfEnabledFilter(appContext, !currentlyHighlight);
				mainContent.setHighlightIcon(!currentlyHighlight);

				BaseActivity activity = (BaseActivity) mainContent.getActivity();
				FeedManager flightService = BaseActivity.getFlightService();
				flightService.updateFromPreferences(activity.prefs, activity.getApplicationContext());
				flightService.setBounds(activity.map.getVisibleBounds());
				activity.filterGroups.clear();
				activity.filterGroups.addAll(FilterHelpers.loadFilters(activity.getApplicationContext()));

				BaseActivity.applyCastMapType();
			} else if (id == R.id.searchDropdownContainer) {
				MainContentFragment.this.hideSearchDropdown();
			} else if (id == R.id.settingsButton) {
				MainContentFragment mainContent = MainContentFragment.this;

				mainContent.hideMapToolbar();
				mainContent.setMyLocationVisible(false);
				mainContent.setSettingsButtonVisible(false);
				mainContent.setFilterButtonVisible(false);

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				SettingsOnMapFragment fragment = SettingsOnMapFragment.newInstance();

				// Same flow as the filter panel, under the "Settings On Map" tag used by
				// closeSettingsFragment.
				if (mainContent.isTablet) {
					mainContent.resetCabLayout();

					ft.setCustomAnimations(R.anim.large_cab_in, R.anim.large_cab_out);
					ft.replace(R.id.popupContainer, fragment, "Settings On Map").commit();

				} else {
					ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
					ft.replace(R.id.twoThirdsContainer, fragment, "Settings On Map").commit();

					mainContent.twoThirdsContainer.setVisibility(View.VISIBLE);
				}

				BaseActivity.getAnalytics().sendScreenView("android_settings_on_map");
			} else if (id == R.id.filterOverrideButton) {
				// Acts only when the feed manager exists, allFlags is set and the map exists. It
				// clears allFlags, resets the feed bounds to the visible map, restores the three
				// floating buttons, hides this button and reapplies the filter icons; otherwise
				// the click does nothing.
				MainContentFragment mainContent = MainContentFragment.this;

				FeedManager feedManager = BaseActivity.getFlightService();

				if (feedManager != null) {
					if (feedManager.allFlags) {
						MapControl mapController = ((BaseActivity) mainContent.getActivity()).map;

						if (mapController != null) {
							feedManager.allFlags = false;
							feedManager.setBounds(mapController.getVisibleBounds());

							mainContent.setMyLocationVisible(true);
							mainContent.setSettingsButtonVisible(true);
							mainContent.setFilterButtonVisible(true);
							mainContent.setFilterOverrideVisible(false);

							mainContent.applyFilterState(feedManager);
						}
					}
				}
			}
		}
	};

	/**
	 * Receives images loaded by the flight service.
	 */
	public FeedManager.ImageCallback imageListener = new FeedManager.ImageCallback() {
		// Images whose uniqueId does not match the currently selected flight are dropped, so a
		// late load for an earlier selection never replaces the cab photo. With animate set, the
		// fade lasts 450 ms when the small cab exists and 150 ms otherwise; without it the image
		// is set at once.
		@Override
		public void onImageLoaded(Bitmap bitmap, String uniqueId, boolean animate) {
			BaseActivity activity = (BaseActivity) getActivity();

			if (activity != null) {
				FlightData selectedFlight = activity.selectedFlight;

				// Only show the image if it belongs to the currently selected flight
				if (selectedFlight != null && selectedFlight.uniqueID.contentEquals(uniqueId)) {
					if (bitmap != null) {
						if (animate) {
							if (getCabFragment() != null) {
								setCabImage(bitmap, 450);
							} else {
								setCabImage(bitmap, 150);
							}
						} else {
							setCabImage(bitmap, 0);
						}
						Log.d("fr24", "Image Loaded");
					} else {
						Log.d("fr24", "Image Bitmap was null");
					}
				}
			}
		}
	};

	/**
	 * Forwards the image to whichever cab fragments exist; only the small cab takes the duration,
	 * and a missing cab is skipped.
	 */
	private void setCabImage(Bitmap bitmap, int duration) {
		MapOverlayListener cabFragment = getCabFragment();
		if (cabFragment != null) {
			cabFragment.onImageSized(bitmap, duration);
		}

		FlightDataListener largeCabFragment = getLargeCabFragment();
		if (largeCabFragment != null) {
			largeCabFragment.onImage(bitmap);
		}
	}

	/**
	 * Inflates without attaching to container, since the fragment manager attaches the returned
	 * view. All view fields are assigned here, so the visibility setters must not run before this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.main_content, container, false);
        mapToolbar = (LinearLayout) rootLayout.findViewById(R.id.mapToolbar);

        // Set on click handlers
		rootLayout.findViewById(R.id.mapToolbarNavIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity baseActivity = (BaseActivity) getActivity();

				if (baseActivity != null) {
					// The nav icon toggles the start drawer: closes it if open, opens it
					// otherwise.
					if(baseActivity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
						baseActivity.drawerLayout.closeDrawers();
					} else {
						baseActivity.drawerLayout.openDrawer(GravityCompat.START);
					}
				}
			}
		});

		rootLayout.findViewById(R.id.mapToolbarSearchContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity baseActivity = (BaseActivity) getActivity();

				if (baseActivity != null) {
					baseActivity.drawerLayout.closeDrawers();
					BaseActivity.analytics.sendScreenView("android_search_free_text");

					// On tablets any large cab is closed without animation and the selection
					// cleared before the search dropdown container is shown; on every device the
					// search fragment is then opened around the flight service's center.
					if (baseActivity.isTablet) {
						baseActivity.mainContent.closeLargeCabFragment(false, false);
						baseActivity.mainContent.resetMapState(true);
						MainContentFragment mainContent = baseActivity.mainContent;
						if (mainContent.searchDropdownContainer != null) {
							mainContent.searchDropdownContainer.setVisibility(View.VISIBLE);
						}
					}

					baseActivity.showSearchFragment(SearchFragment.newInstance(BaseActivity.flightService.center), "Search");
				}
			}
		});

		rootLayout.findViewById(R.id.mapToolbarArIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity baseActivity = (BaseActivity) getActivity();

				if (baseActivity != null) {
					// Request code 1 tags the AR permission request, separate from code 2 in
					// onMyLocationClicked.
					final int MY_PERMISSIONS_REQUEST = 1;

					// AR needs both camera and location permission and at least one back-facing
					// camera; the loop stops at the first back camera found, and without one a
					// toast is shown. When permission is missing, the rationale snackbar text
					// depends on which rationale Android asks for (both, camera only or location
					// only); with no rationale the missing permissions are requested directly.
					if (PermissionChecks.hasCameraPermission(baseActivity.getApplicationContext()) && PermissionChecks.hasLocationPermission(baseActivity.getApplicationContext())) {
						// Look for a back-facing camera
						boolean hasBackCamera = false;
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						for (int cameraIndex = 0; cameraIndex < Camera.getNumberOfCameras(); cameraIndex++) {
							Camera.getCameraInfo(cameraIndex, cameraInfo);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								hasBackCamera = true;
								break;
							}
						}

						if (hasBackCamera) {
							baseActivity.openAugmentedReality();
						} else {
							Toast.makeText(baseActivity.getApplicationContext(), baseActivity.getString(R.string.no_camera_error), Toast.LENGTH_LONG).show();
						}
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, Manifest.permission.CAMERA) && ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION)){
						baseActivity.showPermissionSnackbar(R.string.perm_camera_location_ar, PermissionChecks.getMissingPermissions(baseActivity.getApplicationContext()), MY_PERMISSIONS_REQUEST);
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, Manifest.permission.CAMERA)) {
						baseActivity.showPermissionSnackbar(R.string.perm_camera_ar, PermissionChecks.getMissingPermissions(baseActivity.getApplicationContext()), MY_PERMISSIONS_REQUEST);
					} else if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION)){
						baseActivity.showPermissionSnackbar(R.string.perm_location_ar, PermissionChecks.getMissingPermissions(baseActivity.getApplicationContext()), MY_PERMISSIONS_REQUEST);
					} else {
						ActivityCompat.requestPermissions(baseActivity, PermissionChecks.getMissingPermissions(baseActivity.getApplicationContext()), MY_PERMISSIONS_REQUEST);
					}
				}
			}
		});

		rootLayout.findViewById(R.id.mapToolbarBookmarkIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity baseActivity = (BaseActivity) getActivity();

				if (baseActivity != null) {
					BookmarkAddDialog.newInstance().show(baseActivity.getSupportFragmentManager(), "BookmarkAddDialog");
				}
			}
		});

		myLocationButton = (ImageButton) rootLayout.findViewById(R.id.imgBtnMyLocation);
		settingsButton = (ImageButton) rootLayout.findViewById(R.id.settingsButton);

        mainView = (RelativeLayout) rootLayout.findViewById(R.id.mainView);

        popupContainer = (RelativeLayout) rootLayout.findViewById(R.id.popupContainer);
        twoThirdsContainer = rootLayout.findViewById(R.id.twoThirdsContainer);

		feedProgressBar = (ProgressBar) rootLayout.findViewById(R.id.progressBarFeed);
		// The feed spinner starts hidden; setProgressVisible shows it.
		feedProgressBar.setIndeterminate(true);
		feedProgressBar.setVisibility(View.GONE);

		filterButton = (ImageButton) rootLayout.findViewById(R.id.filterButton);
		filterToggleButton = (ImageButton) rootLayout.findViewById(R.id.filterToggleButton);
		// The toggle, border and override controls start hidden; applyFilterState and
		// setFilterOverrideVisible reveal them as the feed state requires.
		filterToggleButton.setVisibility(View.GONE);
		filterBorder = rootLayout.findViewById(R.id.filterBorder);
		filterBorder.setVisibility(View.GONE);
		filterOverrideButton = (Button) rootLayout.findViewById(R.id.filterOverrideButton);
		filterOverrideButton.setVisibility(View.GONE);

		totalPlanesText = (TextView) rootLayout.findViewById(R.id.totalPlanes);
		showEnvironmentText = (TextView) rootLayout.findViewById(R.id.showEnvironment);
		showEnvironmentText.setVisibility(View.GONE);

		searchDropdownContainer = (RelativeLayout) rootLayout.findViewById(R.id.searchDropdownContainer);

		castButton = (MediaRouteButton) rootLayout.findViewById(R.id.mediaRouteButton);

		for (int controlId : controlIds) {
			rootLayout.findViewById(controlId).setOnClickListener(controlClickListener);
		}
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PackageManager packageManager = this.getActivity().getPackageManager();
		// Cast needs API 19 or higher and is turned off when the package manager reports the
		// "com.cyanogenmod.android" feature.
		castSupported = android.os.Build.VERSION.SDK_INT >= 19 && !packageManager.hasSystemFeature("com.cyanogenmod.android");

		// The selector limits the cast button and route discovery to receivers supporting the app
		// id in R.string.cast_id.
		routeSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(this.getString(R.string.cast_id))).build();
		mediaRouter = MediaRouter.getInstance(this.getActivity());
		castButton.setRouteSelector(routeSelector);

		// If a remote display service instance already exists, the device is recovered from the
		// router's selected route so castDevice matches the running session.
		if (isCastSessionActive()) {
			castDevice = CastDevice.getFromBundle(mediaRouter.getSelectedRoute().getExtras());
		}

		screenDensity = this.getResources().getDisplayMetrics().density;
		isTablet = AppUtils.isTabletLayout(this.getActivity().getApplicationContext());
		largeLayoutEnabled = AppUtils.isTablet720Layout(getLayoutInflater(null));
	}

	/**
	 * Feed refresh stops on every pause. Unless another screen was opened by this fragment,
	 * markers are cleared and both cabs closed without animation. The selection is also reset,
	 * after its id is saved as "lastSelected" with a synchronous commit when hasSelection is set
	 * and the id is non-empty.
	 */
	@Override
	public void onPause() {
		super.onPause();

		FeedManager flightService = BaseActivity.getFlightService();

		if (flightService != null) {
			flightService.stopFeedRefresh();
		}

		if (navigatingAway == false) {
			BaseActivity activity = (BaseActivity) this.getActivity();
			activity.clearMarkers();

			if ((hasSelection) && (activity.selectedFlight != null)
					&& (activity.selectedFlight.uniqueID != null)
					&& (!activity.selectedFlight.uniqueID.isEmpty()))
			{
				activity.prefs.edit().putString("lastSelected", activity.selectedFlight.uniqueID).commit();
			}
			closeCabFragment(false, false);
			closeLargeCabFragment(false, false);
			resetMapState(true);
		}
	}

	/**
	 * Unlocks orientation and restores the action bar: a set pendingFlag is consumed and hands the
	 * bar to the custom alerts fragment if present, otherwise the bar is reset. The drawer then
	 * marks "MainContent" as the current item.
	 */
	@Override
	public void onResume() {
		super.onResume();

		final BaseActivity activity = (BaseActivity) getActivity();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		if (activity.pendingFlag) {
			activity.pendingFlag = false;

			CustomAlertsAddFragment frag = (CustomAlertsAddFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomAlertsAdd");

			if (frag != null) {
				frag.setupActionBar();
			}
		} else {
			activity.resetActionBar();
		}



		NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");

		if (drawerFragment != null) {
			drawerFragment.selectItem("MainContent");
		}

		((BaseActivity) getActivity()).hideToolbar();
		activity.checkMobileSettings();
	}

	/**
	 * Discovery is requested only while the fragment is started; onStop removes the same callback,
	 * so the two must stay paired.
	 */
	@Override
	public void onStart() {
		super.onStart();

        if (castSupported) {
			mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (castSupported) {
			mediaRouter.removeCallback(routeCallback);
		}
	}

	/**
	 * Rotation schedules a map refresh, except while a fragment tagged "boards" exists.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Skip this if we are in boards
		if (getFragmentManager().findFragmentByTag("boards") == null) {
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				activity.scheduleMapRefresh();
			}
		}
	}

	/**
	 * Apply any user preferences that are visible on the main content page.
	 */
	public void applyPreferences() {
		// Called with the fragment attached, since getActivity() is used without a null check.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		boolean isPlugged = AppUtils.isPluggedIn(this.getActivity());

		DisplayUtils.applyStatusBarSetting(prefs, getActivity().getWindow());

		// The debug preference drives the global verbose logging flag both ways, so turning it off
		// also clears the flag.
		if (prefs.getBoolean("debugEnableInapps", false)) {
			FeatureFlags.verboseLogging = true;
		} else {
			FeatureFlags.verboseLogging = false;
		}

		// Integer.valueOf throws NumberFormatException if the stored string is not a number. Types
		// 1 and 2 share one count text color and 3 and 4 another; any other type leaves the color
		// as it was.
		int mapType = Integer.valueOf(prefs.getString("mapTypeV2", "2"));

		switch (mapType) {
			case 1:
			case 2:
				setTotalPlanesColor(-13421773);
				break;

			case 3:
			case 4:
				setTotalPlanesColor(-1118482);
				break;

			default:
				break;
		}

		BaseActivity baseActivity = (BaseActivity) getActivity();
		MapControl map = baseActivity.map;
		if (map != null) {
			// Apply map type toggling
			map.setMapType(mapType);

			// My-location dot needs both the "showMyLocation" preference (default on) and location
			// permission; either missing turns it off.
			if (prefs.getBoolean("showMyLocation", true) && (PermissionChecks.hasLocationPermission(this.getActivity().getApplicationContext()))) {
				map.setMyLocationEnabled(true);
			} else {
				map.setMyLocationEnabled(false);
			}

			baseActivity.applyMapSettings();
			baseActivity.applyLocationSettings();
		}

		// "1" (the default) keeps the screen on only while plugged in, "2" keeps it on always, and
		// any other value lets it sleep; for example "1" while unplugged fails both tests and
		// turns it off.
		if ((isPlugged) && (prefs.getString("keepScreen", "1").equals("1"))) {
			mainView.setKeepScreenOn(true);
		} else if (prefs.getString("keepScreen", "1").equals("2")) {
			mainView.setKeepScreenOn(true);
		} else {
			mainView.setKeepScreenOn(false);
		}

		FeedManager flightService = BaseActivity.getFlightService();

		int previousSetting = photoSizeSetting;
		// Integer.valueOf again throws on a non-numeric "photoSizeV2" value; the comparison below
		// is on the unboxed previous value.
		photoSizeSetting = Integer.valueOf(prefs.getString("photoSizeV2", "3"));

		// Clear image cache if we change the photo size
		if ((previousSetting != photoSizeSetting.intValue()) && (flightService != null)) {
			flightService.imageCache.evictAll();
		}

		// Setting 4 is resolved here to 2 on a slow or absent network and to 3 otherwise, so later
		// code only sees the resolved value.
		if (photoSizeSetting == 4) {
			ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			// No connection or a slow mobile network type counts as slow
			boolean isNetworkSlow;
			if (ni == null) {
				isNetworkSlow = true;
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Only GPRS, EDGE, CDMA and 1xRTT count as slow; other mobile subtypes and every
				// non-mobile network count as fast.
				switch (ni.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						isNetworkSlow = true;
						break;
					default:
						isNetworkSlow = false;
						break;
				}
			} else {
				isNetworkSlow = false;
			}

			if (isNetworkSlow) {
				photoSizeSetting = 2;
			} else {
				photoSizeSetting = 3;
			}
		}

        // In the large layout the flight service is also reloaded from these preferences.
        if (largeLayoutEnabled && (flightService != null)) {
            flightService.updateFromPreferences(prefs, this.getActivity());
        }
	}

	/**
	 * With filters enabled the border, "on" filter icon and highlight toggle are shown and the
	 * toggle icon follows the service's highlight state; otherwise all three go back to the off
	 * state.
	 */
	public void applyFilterState(FeedManager flightService) {
		if (flightService.filtersEnabled == true) {
			setFilterActive(true);
			setHighlightIcon(flightService.isHighlight());
		} else {
			setFilterActive(false);
		}
	}

	/**
	 * Returns true only when a visible "Settings On Map" fragment was removed. Only the exit
	 * animation is set, and on non-large tablets the map padding is cleared first; dismissPopups
	 * then restores the floating controls.
	 */
	public boolean closeSettingsFragment() {
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("Settings On Map");
		Boolean result = false;

		if ((fragment != null) && fragment.isVisible()) {
			FragmentTransaction ft = fm.beginTransaction();

			if (this.isTablet) {

				if (largeLayoutEnabled != true ) {
					BaseActivity baseActivity = (BaseActivity) getActivity();
					MapControl mapController = baseActivity.map;

					if (mapController != null) {
						MainContentFragment.clearMapPadding(mapController);
					}
				}

				ft.setCustomAnimations(0, R.anim.large_cab_out);
			} else {
				ft.setCustomAnimations(0, R.anim.out_to_bottom);
			}

			ft.remove(fragment).commit();

			dismissPopups();

			result = true;
		}
		return result;
	}

	/**
	 * Same as closeSettingsFragment for the "Filter host" panel.
	 */
	public boolean closeFilterFragment() {
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("Filter host");
		Boolean result = false;

		if ((fragment != null) && fragment.isVisible()) {
			FragmentTransaction ft = fm.beginTransaction();

			if (this.isTablet) {

				if (largeLayoutEnabled != true ) {
					BaseActivity baseActivity = (BaseActivity) getActivity();
					MapControl mapController = baseActivity.map;

					if (mapController != null) {
						MainContentFragment.clearMapPadding(mapController);
					}
				}

				ft.setCustomAnimations(0, R.anim.large_cab_out);
			} else {
				ft.setCustomAnimations(0, R.anim.out_to_bottom);
			}

			ft.remove(fragment).commit();

			dismissPopups();

			result = true;
		}
		return result;
	}

	/**
	 * Action handler for a click on the my location button
	 */
	public void onMyLocationClicked() {
		// Without location permission this only shows the rationale snackbar or requests
		// ACCESS_FINE_LOCATION with code 2, and the map does not move. With permission the map
		// animates to the flight service's center at zoom 10; a toast is shown if that center or
		// the map is null.
		final int MY_PERMISSIONS_REQUEST = 2;
		boolean isPermitted = false;

		BaseActivity activity = ((BaseActivity) getActivity());

		if (PermissionChecks.hasLocationPermission(activity.getApplicationContext())) {
			isPermitted = true;
		} else {
			// Determine if we show user a rationale
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
				activity.showPermissionSnackbar(R.string.perm_location, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST);
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST);
			}
		}

		if (isPermitted) {
			// We have permission so we simply animate our map to the last known location
			FlightLatLng target = null;
			FeedManager flightService = BaseActivity.getFlightService();
			if (flightService != null) {
				target = flightService.center;
			}

			activity = ((BaseActivity) getActivity());
			MapControl map = activity.map;

			if ((target != null) && (map != null)) {
				// Animate the map to follow
				map.animateTo(target, 10.0f);
			} else {
				// Show error that location not available
				Toast.makeText(getActivity(), R.string.unable_to_locate, Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * Flags the navigation first, but the route activity starts only when the trail is loaded with
     * a non-empty point list; otherwise nothing else happens.
     */
    public void openFlightRoute() {
        this.navigatingAway = true;
        BaseActivity activity = (BaseActivity) MainContentFragment.this.getActivity();

        if (activity.trailLoaded && (activity.trailData.tracePointsList != null) && !activity.trailData.tracePointsList.isEmpty()) {
            BaseActivity.analytics.sendEvent("android_bottom_navbar", "bottom_navbar", "show_route");
            Intent i = new Intent(activity.getBaseContext(), BaseActivity.appConfig.getRouteActivityClass());
            i.putExtra("currentFlightData", activity.selectedFlight);
            i.putExtra("fromPos", activity.trailData.getFromPos());
            i.putExtra("toPos", activity.trailData.getToPos());

            // Get 500 points only
            ArrayList<TrailPoint> tracePointsList = activity.trailData.tracePointsList;

            final int maxPointsVal = 500;
            int startPos = 0;

            // Copies from startPos up to but not including the last index. With 800 points,
            // startPos is 300 and indices 300 to 798 are sent, 499 points; with 10 points indices
            // 0 to 8 are sent.
            if (tracePointsList.size() > maxPointsVal) {
                startPos = tracePointsList.size() - maxPointsVal;
            }

            ArrayList<TrailPoint> listNewTrace = new ArrayList<TrailPoint>();
            for (int i1 = startPos; i1 < tracePointsList.size() - 1; i1++) {
                listNewTrace.add(tracePointsList.get(i1));
            }
            i.putParcelableArrayListExtra("tracePointsList", listNewTrace);
            activity.startActivity(i);
        }
    }

	public void hideSearchDropdown() {
		if (searchDropdownContainer != null) {
			searchDropdownContainer.setVisibility(View.GONE);
			((BaseActivity) getActivity()).hideToolbar();
		}
	}

    /**
     * Expects selectedFlight to be non-null, since its fields are read without a check.
     */
    public void open3dView() {
        BaseActivity.getAnalytics().sendEvent("android_bottom_navbar", "bottom_navbar", "3d_view");
        BaseActivity activity = (BaseActivity) this.getActivity();
        Intent intent = new Intent(activity, BaseActivity.getAppConfig().getThreeDViewActivityClass());
        FlightData data = activity.selectedFlight;
        TrailData trailData = activity.trailData;

        FlightRecord flightRecord = new FlightRecord();

        flightRecord.altitude = data.altitude;
        flightRecord.speed = data.speed;
        flightRecord.verticalSpeed = data.verticalSpeed;
        flightRecord.longitude = data.getLongitude();
        flightRecord.latitude = data.getLatitude();
        flightRecord.heading = data.heading;
        flightRecord.timestamp = data.timestamp;

        // A positive trail arrival time is passed on; otherwise 0.
        if (trailData != null && (trailData.arrival > 0)) {
            flightRecord.timestampCopy = trailData.arrival;
        } else {
            flightRecord.timestampCopy = 0;
        }

        flightRecord.origin = data.from;
        flightRecord.destination = data.to;
        flightRecord.flightNumber = data.flightNumber;

        // When trail data exists its IATA codes replace the flight's from and to even if they are
        // null; any null left is turned into an empty string below.
        if (trailData != null) {
            flightRecord.origin = trailData.from_iata;
        } else if (data.from.length() != 0){
            flightRecord.origin = data.from;
        }

        if (trailData != null) {
            flightRecord.destination = trailData.to_iata;
        } else if (data.to.length() != 0){
            flightRecord.destination = data.to;
        }

        if (flightRecord.destination == null) {
            flightRecord.destination = "";
        }

        if (flightRecord.origin == null) {
            flightRecord.origin = "";
        }

        intent.putExtra("uniqueID", data.uniqueID);
        intent.putExtra("flightData", flightRecord);
        navigatingAway = true;
        startActivity(intent);
    }

	/**
	 * Only three-character codes with a map present are handled, and codes the flight service does
	 * not know are ignored. A known airport clears the selection, closes the large cab, moves the
	 * map at zoom 9 and selects the airport.
	 */
	public void showAirport(String airport) {
		FeedManager flightService = BaseActivity.getFlightService();
		MapControl map = ((BaseActivity) this.getActivity()).map;

		if ((airport.length() == 3) && (map != null)) {
			AirportData airportData = flightService.getAirportByIata(airport);
			if (airportData != null) {
				// Force the map view to the airport position
				resetMapState(true);
				closeLargeCabFragment(false, false);
				map.animateTo(new FlightLatLng(airportData.latitude, airportData.longitude), 9.0f);
				((BaseActivity) this.getActivity()).selectAirport(airport, 0);
			}
		}
	}

	public void openUrl(String url) {
		// Set so onPause keeps the map state while the browser is shown.
		navigatingAway = true;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	private void dismissPopups() {
		if (twoThirdsContainer != null) {
			// The phone container is hidden 300 ms after the close was committed rather than at
			// once.
			new Handler().postDelayed( new Runnable() {
				public void run() {
					twoThirdsContainer.setVisibility(View.GONE);
				}
			}, 300 );

		}

		setMyLocationVisible(true);
		setSettingsButtonVisible(true);

        FeedManager flightService = BaseActivity.getFlightService();
		// The filter button comes back only when allFlags is off; the flight service is read with
		// no null check here.
		if (flightService.allFlags == false) {
            setFilterButtonVisible(true);
        }

		showMapToolbar();
	}

	/**
	 * Reload preferences if currently paused and then reset the map state to reflect any changes
	 */
	public void reloadPreferences() {
		FeedManager flightService = BaseActivity.getFlightService();

		// Preferences are applied directly only while the feed is paused; the selection is reset
		// either way.
		if (flightService.paused == true) {
			flightService.applyPreferences(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()));
		}
		resetMapState(true);
	}

	public ViewGroup getCabContainer() {
		// Falls back to mainView when the layout has no popupContainer.
		if (popupContainer != null) {
			return (ViewGroup) popupContainer;
		} else {
			return (ViewGroup) mainView;
		}
	}

	/**
	 * Showing makes the button visible then fades alpha to 1 over 350 ms; hiding fades to 0 and
	 * sets INVISIBLE only at the end, so the button keeps its layout space. The toggle,
	 * my-location and settings setters follow the same pattern.
	 */
	public void setFilterButtonVisible(boolean visible) {
		if (visible == true) {
			filterButton.setVisibility(View.VISIBLE);
			filterButton.animate().alpha(1.0f).setDuration(350).start();
		} else {
			ViewPropertyAnimator animator = filterButton.animate().alpha(0.0f).setDuration(350);
			animator.withEndAction(new Runnable() {
				@Override
				public void run() {
					filterButton.setVisibility(View.INVISIBLE);
				}
			});
			animator.start();
		}
	}

	public void setFilterActive(boolean active) {
		if (active == true) {
			filterBorder.setVisibility(View.VISIBLE);
			filterButton.setImageResource(R.drawable.filter_on_ic);
			setFilterToggleVisible(true);
		} else {
			filterBorder.setVisibility(View.GONE);
			filterButton.setImageResource(R.drawable.filter_off_ic);
			setFilterToggleVisible(false);
		}
	}

	private void setFilterToggleVisible(boolean visible) {
		if (visible == true) {
			filterToggleButton.setVisibility(View.VISIBLE);
			filterToggleButton.animate().alpha(1.0f).setDuration(350).start();
		} else {
			ViewPropertyAnimator animator = filterToggleButton.animate().alpha(0.0f).setDuration(350);
			animator.withEndAction(new Runnable() {
				@Override
				public void run() {
					filterToggleButton.setVisibility(View.INVISIBLE);
				}
			});
			animator.start();
		}
	}

	public void setHighlightIcon(boolean highlight) {
		if (highlight == true) {
			filterToggleButton.setImageResource(R.drawable.highlight_on_ic);
		} else {
			filterToggleButton.setImageResource(R.drawable.highlight_ic);
		}
	}

	private void setTotalPlanesColor(int color) {
		totalPlanesText.setTextColor(color);
	}

	public void setProgressVisible(boolean visible) {
		// Guarded so it can be called before onCreateView has set the progress bar.
		if (feedProgressBar != null) {
			if (visible == true) {
				feedProgressBar.setVisibility(View.VISIBLE);
			} else {
				feedProgressBar.setVisibility(View.GONE);
			}
		}
	}

	public void setMyLocationVisible(boolean visible) {
		if (visible == true) {
			myLocationButton.setVisibility(View.VISIBLE);
			myLocationButton.animate().alpha(1.0f).setDuration(350).start();
		} else {
			ViewPropertyAnimator animator = myLocationButton.animate().alpha(0.0f).setDuration(350);
			animator.withEndAction(new Runnable() {
				@Override
				public void run() {
					myLocationButton.setVisibility(View.INVISIBLE);
				}
			});
			animator.start();
		}
	}

	public void setSettingsButtonVisible(boolean visible) {
		if (visible == true) {
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.animate().alpha(1.0f).setDuration(350).start();
		} else {
			ViewPropertyAnimator animator = settingsButton.animate().alpha(0.0f).setDuration(350);
			animator.withEndAction(new Runnable() {
				@Override
				public void run() {
					settingsButton.setVisibility(View.INVISIBLE);
				}
			});
			animator.start();
		}
	}

	public void setFilterOverrideText(int resId) {
		filterOverrideButton.setText(resId);
		filterOverrideButton.setContentDescription(this.getString(resId));
	}

	public void setFilterOverrideVisible(boolean visible) {
		if (visible == true) {
			filterOverrideButton.setVisibility(View.VISIBLE);
		} else {
			filterOverrideButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the selection in the activity and in the flight service and removes the map padding.
	 * The filter button is shown only while allFlags is off, and any airport tabs fragment is
	 * removed, with an exit animation on tablets only when runUpdate is true. The toolbar and
	 * floating buttons are restored even when no activity is attached.
	 */
	public void resetMapState(boolean runUpdate) {
		BaseActivity baseActivity = (BaseActivity) this.getActivity();

		if (baseActivity != null) {
			baseActivity.hideToolbar();
			baseActivity.clearSelectedFlight();
			baseActivity.selectedUniqueId = "";
			baseActivity.selectedFlight = null;

			MapControl mapController = baseActivity.map;

			if (mapController != null) {
				MainContentFragment.clearMapPadding(mapController);
			}

			if (BaseActivity.flightService != null) {
				BaseActivity.flightService.selectedId = null;
			}

			if ((BaseActivity.flightService != null) && (!BaseActivity.flightService.allFlags)) {
				baseActivity.mainContent.setFilterButtonVisible(true);
				baseActivity.updateFilterButton();
			} else {
				baseActivity.mainContent.setFilterButtonVisible(false);
			}

			if (baseActivity.airportTabs != null) {
				FragmentManager fm = baseActivity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				if (baseActivity.isTablet) {
					if (runUpdate) {
						ft.setCustomAnimations(0, R.anim.large_cab_out);
					}
				} else {
					ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
				}

				ft.remove(baseActivity.airportTabs).commit();
				baseActivity.airportTabs = null;
			}

			// On tablets any open settings or filter panel is closed as well.
			if (this.isTablet) {
				closeSettingsFragment();
				closeFilterFragment();
			}
		}
		showMapToolbar();
		this.setMyLocationVisible(true);
		this.setSettingsButtonVisible(true);
	}

	public void animateMapPadding(final int deltaHeight) {
		final MapControl map = ((BaseActivity) getActivity()).map;

		if (map != null) {
			int startHeight;
			int endHeight;

			// The base is 144 dp in pixels. At density 2 that is 288 px: a delta of 100 animates
			// 288 to 388, a delta of -100 animates 388 down to 288, and 0 leaves it at 288
			// throughout.
			if (deltaHeight > 0) {
				// Add room to bottom
				startHeight = DisplayUtils.dpToPx(144, screenDensity);
				endHeight = startHeight + deltaHeight;
			} else {
				// Reduce room
				endHeight = DisplayUtils.dpToPx(144, screenDensity);
				startHeight = endHeight - deltaHeight;
			}

			ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
			animator.setDuration(150);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The animated value is boxed as Integer by ofInt, hence the cast before
					// unboxing.
					map.setPadding(0, (int) (Integer) animation.getAnimatedValue());
				}
			});

			animator.start();
		}
	}

	public void hideMapToolbar() {
		// Fades out then sets INVISIBLE, so the toolbar still takes its space while hidden.
		mapToolbar.animate().alpha(0.0f).setDuration(350).withEndAction(new Runnable() {
			@Override
			public void run() {
				mapToolbar.setVisibility(View.INVISIBLE);
			}
		}).start();
	}

	public void showMapToolbar() {
		if (mapToolbar.getAlpha() != 100.0f) {
			mapToolbar.setVisibility(View.VISIBLE);
			mapToolbar.animate().alpha(1.0f).setDuration(350).start();
		}
	}

	/**
	 * Without a tablet this only updates or adds the large cab.
	 */
	public void showFlightDetails(FlightData flight) {
		boolean popUnder = true;

        if (isTablet) {
			FlightLatLng clickPos = flight.geoPos;

			FragmentActivity activity = this.getActivity();
			View tabletMainContent;
			// The cab side is chosen here: with tabletMainContent visible, the cab goes right;
			// otherwise a flight drawn right of the map center puts the cab on the left, and one
			// at or left of center puts it on the right. If the map is null the cab stays on the
			// left.
			if ((activity != null) && ((tabletMainContent = activity.findViewById(R.id.tabletMainContent)) != null) && (tabletMainContent.getVisibility() == View.VISIBLE)) {
				popUnder = false;
			} else {
				MapControl map = ((BaseActivity) this.getActivity()).map;
				if (map != null) {
					Point clickPoint = map.toScreenLocation2(clickPos);
					Point mapCenter = map.toScreenLocation2(map.getCenter());

					if (clickPoint.x > mapCenter.x) {
						popUnder = true;
					} else {
						popUnder = false;
					}
				}
			}

			// Non-large tablets first clear the padding and then, for a cab on the left, pad the
			// map by the cab width in landscape.
			if ((isTablet) && (largeLayoutEnabled != true)) {
				resetMapPadding();

				if (popUnder == true) {
					adjustMapForOrientation();
				}
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getCabContainer().getLayoutParams();

			// Large layout: 380 dp wide and 685, 600 or 585 dp high for photo settings 3, 1 or 2;
			// any other setting keeps the container's previous height. The normal layout is 360 by
			// 570 dp.
			if (largeLayoutEnabled) {
				// Extended
				params.width = DisplayUtils.dpToPx(380, screenDensity);
				if (photoSizeSetting == 3) {
					params.height = DisplayUtils.dpToPx(685, screenDensity);
				} else if (photoSizeSetting == 1) {
					params.height = DisplayUtils.dpToPx(600, screenDensity);
				} else if (photoSizeSetting == 2) {
					params.height = DisplayUtils.dpToPx(585, screenDensity);
				}

			} else {
				// Normal
				params.width = DisplayUtils.dpToPx(360, screenDensity);
				params.height = DisplayUtils.dpToPx(570, screenDensity);
			}

            params.addRule(RelativeLayout.CENTER_VERTICAL);

			// Passing 0 removes the opposite alignment rule, so only one side rule is active and
			// the container does not stretch across both.
			if (popUnder == true) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			if (this.isTablet && popUnder == true) {
				hideMapToolbar();
			}
		}

		FlightDataListener cabFragment = getLargeCabFragment();

		// An existing large cab is reset and refilled in place; otherwise a new one from the
		// fragment factory is added to the cab container under "large_cab".
		if (cabFragment != null) {
			cabFragment.onReset();
			cabFragment.onFlight(flight);
			cabFragment.onDetail(flight);

			if (this instanceof FlightDataListener2) {

			}
		} else {
			FragmentManager fm = this.getActivity().getSupportFragmentManager();
			Fragment fragment = BaseActivity.getFragmentFactory().newLargeCabFragment(flight, photoSizeSetting, isTablet);

			FragmentTransaction ft = fm.beginTransaction();

			if (this.isTablet) {
				ft.setCustomAnimations(R.anim.large_cab_in, R.anim.large_cab_out);
			} else {
				ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
			}

			ft.add(getCabContainer().getId(), fragment, "large_cab").commit();
		}
	}

	/**
	 * Puts the container back to the normal 360 by 570 dp cab on the left, padding the map in
	 * landscape for non-large tablets.
	 */
	public void resetCabLayout() {
		adjustMapForOrientation();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getCabContainer().getLayoutParams();

		params.width = DisplayUtils.dpToPx(360, screenDensity);
		params.height = DisplayUtils.dpToPx(570, screenDensity);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	}

	/**
	 * Same sizing as resetCabLayout with the bottom margin cleared; left true puts the cab on the
	 * left and pads the map in landscape, false puts it on the right with the padding cleared on
	 * non-large tablets.
	 */
	public void setCabLayoutSide(boolean left) {

		if ((isTablet) && (largeLayoutEnabled != true)) {
			resetMapPadding();

			if (left == true) {
				adjustMapForOrientation();
			}}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getCabContainer().getLayoutParams();

		params.width = DisplayUtils.dpToPx(360, screenDensity);
		params.height = DisplayUtils.dpToPx(570, screenDensity);
		params.bottomMargin = 0;
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		if (left) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
	}

	/**
	 * Pads the map on the left in landscape mode so that its center aligns with the area beside the cab.
	 * Only applies to tablet layouts without the large layout.
	 */
	private void adjustMapForOrientation() {
		int orientation = getResources().getConfiguration().orientation;

		if ((this.isTablet) && (largeLayoutEnabled != true)) {

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {


				BaseActivity baseActivity = (BaseActivity) getActivity();
				MapControl mapController = baseActivity.map;

				if (mapController != null) {
					// The left padding equals the 360 dp normal cab width, so the map's centre
					// falls in the area beside the cab.
					int qtrAspect = DisplayUtils.dpToPx(360, screenDensity);
					mapController.setPadding(qtrAspect, 0);
				}
			}
		}
	}

	public void updateSideview(TrailData message) {
		FlightData selectedFlight = ((BaseActivity) this.getActivity()).selectedFlight;

		// Check for aircraft change
		if (message.sideview_prefix.length() != 0) {
			updateCabAircraft(message.sideview_prefix, "");
		} else {
			updateCabAircraft(selectedFlight.aircraft, selectedFlight.aircraftGroup);
		}
	}

	private void updateCabAircraft(String aircraft, String aircraftGroup) {
		if (hasCab()) {
			getCabFragment().onSideview(aircraft, aircraftGroup);
		}
		if (hasLargeCab()) {
			getLargeCabFragment().onLabels(aircraft, aircraftGroup);
		}
	}

	public MapOverlayListener getCabFragment() {
		FragmentManager fm = getFragmentManager();
		return (MapOverlayListener) fm.findFragmentByTag("cab");
	}

	public FlightDataListener getLargeCabFragment() {
		FragmentManager fm = getFragmentManager();
		return (FlightDataListener) fm.findFragmentByTag("large_cab");
	}

	/**
	 * Resets the map padding to 0 to restore normal operation
	 */
	private void resetMapPadding() {
		MapControl gMap = ((BaseActivity) getActivity()).map;

		if (gMap != null) {
			gMap.setPadding(0, 0);
		}
	}

	static public void clearMapPadding(MapControl map) {
		map.setPadding(0, 0);
	}

	/**
	 * Each existing cab gets the selection only when the map exists; hasSelection records animate
	 * either way.
	 */
	public void updateSelectedFlight(FlightData flight, boolean animate) {
		BaseActivity baseActivity = (BaseActivity) getActivity();
		MapControl map = baseActivity.map;

		MapOverlayListener cabFragment = getCabFragment();
		if (cabFragment != null) {
			if (map != null) {
				cabFragment.onMapSelection(map, flight, animate);
			}
		}

		FlightDataListener largeCabFragment = getLargeCabFragment();
		if (largeCabFragment != null) {
			if (map != null) {
				largeCabFragment.onSelection(map, flight, animate);
			}
		}

		hasSelection = animate;
	}

	public void refreshCab() {
		FlightData flightData = ((BaseActivity) this.getActivity()).selectedFlight;
		// The animate flag is the negation of hasSelection; for example, with hasSelection true
		// the call passes false and hasSelection becomes false.
		updateSelectedFlight(flightData, !hasSelection);
	}

	public boolean hasLargeCab() {
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("large_cab");

		if (fragment != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasCab() {
		return (getCabFragment() != null);
	}

	/**
	 * With animate, both enter and exit animations are set; purge also schedules a map refresh
	 * after the removal is committed.
	 */
	public void closeCabFragment(boolean purge, boolean animate) {
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("cab");

		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			if (animate) {
				ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
			}
			ft.remove(fragment).commit();

			if (purge) {
				((BaseActivity) this.getActivity()).scheduleMapRefresh();
			}
		}
	}

	/**
	 * With animate, only the exit animation is set, by device type; purge schedules a map refresh.
	 */
	public void closeLargeCabFragment(boolean purge, boolean animate) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("large_cab");

		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			if (animate) {
				if (this.isTablet) {
					ft.setCustomAnimations(0, R.anim.large_cab_out);
				} else {
					ft.setCustomAnimations(0, R.anim.out_to_bottom);
				}
			}
			ft.remove(fragment).commit();
			if (purge) {
				((BaseActivity) this.getActivity()).scheduleMapRefresh();
			}
		}
	}

	public static boolean isCastSessionActive() {
		// A session counts as active whenever the remote display service has a running instance.
		return CastRemoteDisplayLocalService.getInstance() != null;
	}

	/**
	 * Shows the cast button while a matching route exists and starts or stops the remote display
	 * service as routes are selected or unselected.
	 */
	private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			castButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
			castButton.setVisibility(View.GONE);
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			// castDevice is replaced from the route; the service starts only when a device could
			// be read from it.
			castDevice = CastDevice.getFromBundle(route.getExtras());
			final MainContentFragment fragment = MainContentFragment.this;

			if (castDevice != null) {
				CastRemoteDisplayLocalService.startService(getActivity(),
						CastService.class, getString(R.string.cast_id), castDevice,
						CastNotificationBuilder.buildNotification(getActivity(), castDevice.getFriendlyName(), true),
						new CastRemoteDisplayLocalService.Callbacks() {

							// Seeds the new cast service with the current map center and the zoom
							// rounded down, e.g. 7.8 becomes 7, plus the device name for
							// rebuilding its notification.
							@Override
							public void onServiceCreated(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
								BaseActivity currentActivity = (BaseActivity) fragment.getActivity();

								CastService castService = (CastService) CastRemoteDisplayLocalService.getInstance();
								if (castService != null) {
									FlightLatLng latlng = currentActivity.map.getCenter();
									int zoom = (int) Math.floor(currentActivity.map.getZoom());
									castService.zoomLevel = zoom;
									castService.centerPosition = latlng;
									// The device's name, for when the notification is rebuilt.
									castService.notificationText = fragment.castDevice.getFriendlyName();
								}

								fragment.getActivity();
							}

							// Shows the one-time cast dialog unless "show_chromecast_dialog" is
							// false; the commit allows state loss because this callback can arrive
							// after the fragment's state was saved.
							@Override
							public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
								AnalyticsTracker analytics = BaseActivity.getAnalytics();
								if (analytics != null) {
									analytics.sendScreenView("chromecast");
								}

								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity().getApplicationContext());
								boolean shouldShowDialog = preferences.getBoolean("show_chromecast_dialog", true);

								if (shouldShowDialog) {
									ChromecastDialog dialog = new ChromecastDialog();
									FragmentManager fragMan = fragment.getChildFragmentManager();
									FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
									fragmentTransaction.add(dialog, "chromecast");
									fragmentTransaction.commitAllowingStateLoss();
								}
							}

							@Override
							public void onRemoteDisplaySessionError(Status errorReason) {
								new StringBuilder("CAST :: onRemoteDisplaySessionError :: ").append(errorReason.toString());
								castDevice = null;
							}
						});
			}
		}

		// Stops a running remote display and forgets the device.
		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			if (isCastSessionActive()) {
				CastRemoteDisplayLocalService.stopService();
			}

			castDevice = null;
		}};}
