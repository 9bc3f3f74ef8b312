/*
 * Hosts the premium map screen: it builds the navigation drawer and map once the map fragment is
 * ready, routes drawer selections to fragments, dialogs and share intents, and keeps the premium
 * login valid. Two background jobs run on a private HandlerThread: a login check posted on every
 * resume, and push registration started by a local broadcast and retried with a doubling delay.
 * Login results travel as message 90 to a weakly held UI handler, which clears the token and
 * returns to PremiumActivity unless the code is 11 or -99. A GoogleApiClient, connected between
 * onStart and onStop, supplies the last known location and app-indexing calls, and mapPending
 * links initMapFragment to onMapReady.
 */
package com.obdaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalrevio.google.entity.DrawerItem;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.fragments.AboutFragment;
import com.dalrevio.google.fragments.AlertsFragment;
import com.dalrevio.google.fragments.BookmarkFragment;
import com.dalrevio.google.fragments.CustomMapFragment;
import com.dalrevio.google.fragments.MainContentFragment;
import com.dalrevio.google.fragments.NavigationDrawerFragment;
import com.dalrevio.google.fragments.SettingsHostFragment;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.main.MapTapDeselectListener;
import com.dalrevio.google.main.MarkerTapSelectListener;
import com.dalrevio.google.main.RateNoClickListener;
import com.dalrevio.google.main.RateYesClickListener;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppIndexListener;
import unnamed.AppInfo;
import unnamed.AlertSync;
import unnamed.AppUtils;
import unnamed.DefaultRequestClient;
import unnamed.DrawerAdapter;
import unnamed.FeedManager;
import unnamed.FragmentFactory;
import unnamed.GoogleAnalyticsTracker;
import unnamed.GoogleFlightMap;
import unnamed.MainContentHost;
import unnamed.MapControl;
import unnamed.MapHost;
import unnamed.MapReadyCallback;
import unnamed.StringCallback;
import unnamed.VoidCallback;

public class PremiumMainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback, MainContentHost, MapHost, VoidCallback
{
	/**
	 * Set true in onPause and false at the end of onResume; while true, ActivityHandler ignores
	 * every message, so a login result that arrives in the background neither clears the token nor
	 * starts an activity.
	 */
	boolean paused2;

	/**
	 * True from the moment initMapFragment creates a new map fragment until onMapReady has built
	 * the drawer and map for it; the connectivity receiver also reads it when choosing between
	 * reloading settings and showing a dialog.
	 */
	private boolean mapPending = false;

	private GoogleApiClient googleApiClient;
	private AppInfo sessionHelper;

	/**
	 * Registered only between onResume and onPause, so connectivity changes are seen only while
	 * the screen is in front.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (AppUtils.isNetworkConnected(PremiumMainActivity.this))
			{
				DialogFragment alert = (DialogFragment) getSupportFragmentManager().findFragmentByTag("MobileSettingsAlert");
				// Reloads settings only when the settings alert is actually showing, so a
				// reconnect with no alert open does nothing.
				if (alert != null)
				{
					alert.dismiss();
					loadMobileSettings();
				}
			} else
			{
				if (mapPending)
				{
					loadMobileSettings();
				} else
				{
					showDialog(2);
				}
			}
		}
	};

	private Fragment mainContentFragment;

	private BroadcastReceiver pushReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean newAppVersion = intent.getBooleanExtra("newAppVersion", false);
			// Clears every pending job on the worker thread first, which also drops any retry
			// still scheduled by an earlier PushRegistrationTask, so only one registration chain
			// is active.
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler.post(new PushRegistrationTask(PreferenceManager.getDefaultSharedPreferences(PremiumMainActivity.this), newAppVersion));
		}
	};
	private Handler workerHandler;
	private HandlerThread handlerThread;
	Handler uiHandler;
	private MapControl mapController;
	/**
	 * Holds at most one callback; a second requestMap before the map is ready replaces the first,
	 * and onMapReady clears it after running it.
	 */
	MapReadyCallback pendingMapCallback = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		uiHandler = new ActivityHandler(new WeakReference<>(this));

		// The HandlerThread runs PushRegistrationTask and LoginCheckTask off the UI thread and is
		// quit in onDestroy.
		handlerThread = new HandlerThread("HandlerThread");
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper());

		// Google API
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addApi(LocationServices.API);
		builder.addApi(AppIndex.API);
		googleApiClient = builder.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		sessionHelper = new AppInfo();

		AppIndexListener appIndexListener = new AppIndexListener()
		{
			@Override
			public void startAction(Action action)
			{
				if (googleApiClient != null && googleApiClient.isConnected())
				{
					AppIndex.AppIndexApi.start(googleApiClient, action);
				}
			}

			@Override
			public void endAction(Action action)
			{
				if (googleApiClient != null && googleApiClient.isConnected())
				{
					AppIndex.AppIndexApi.end(googleApiClient, action);
				}
			}
		};

		AppConfig appConfig = new AppConfig();
		FragmentFactory fragmentFactory = new FragmentFactory();
		GoogleAnalyticsTracker analytics = new GoogleAnalyticsTracker(this);
		AppInfo ai = sessionHelper;

		// Shared objects are stored in BaseActivity statics so the rest of the app can reach them
		// through the base class.
		BaseActivity.appConfig = appConfig;
		BaseActivity.analytics = analytics;
		BaseActivity.fragmentFactory = fragmentFactory;
		BaseActivity.appInfo = ai;
		this.appIndexListener = appIndexListener;
		if (ai == null)
		{
			throw new InvalidParameterException();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with disconnect in onStop; onConnected fires only after this call succeeds.
		googleApiClient.connect();
	}

	@Override
	protected void onStop()
	{
		googleApiClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Quitting the looper discards any retry or login check still queued on the worker thread.
		handlerThread.quit();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused2 = true;
		// Unregistering here must stay paired with the registration in onResume; unregistering a
		// receiver that was never registered throws.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.dalrevio.google.REGISTER_FOR_PUSH"));
		registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		// A login check runs on every resume, so a token revoked while the app was in the
		// background is caught on return.
		workerHandler.post(new LoginCheckTask());
		paused2 = false;

	}

	@Override
	public final void onDrawerItemSelected(String name)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With a side menu, any open large panel is closed and the map state reset before
		// switching content.
		if (hasSideMenu)
		{
			mainContent.closeLargeCabFragment(false, true);
			mainContent.resetMapState(true);
		}

		if (name.contentEquals("MainContent"))
		{
			// Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack,
			// which returns to the map.
			fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if (findViewById(R.id.tabletMainContent) != null)
			{
				findViewById(R.id.tabletMainContent).setVisibility(View.GONE);
			}
			resetActionBar();
		} else if (name.contentEquals("top_Locations"))
		{
			// An existing fragment with this tag is reused when popBackStackToTag finds it; only
			// when it returns false is a new one shown and a screen view sent. The three branches
			// below follow the same rule.
			if (!popBackStackToTag("top_Locations"))
			{
				showTabletFragment(BookmarkFragment.newInstance(), "top_Locations");
				analytics.sendScreenView("android_bookmarks");
			}
		} else if (name.contentEquals("top_Alerts"))
		{
			if (!popBackStackToTag("top_Alerts"))
			{
				showTabletFragment(new AlertsFragment(), "top_Alerts");
				analytics.sendScreenView("android_alerts");
			}
		} else if (name.contentEquals("top_Settings"))
		{
			if (!popBackStackToTag("top_Settings"))
			{
				showTabletFragment(new SettingsHostFragment(), "top_Settings");
				analytics.sendScreenView("android_settings");
			}
		} else if (name.contentEquals("top_Help"))
		{
			if (!popBackStackToTag("top_Help"))
			{
				showTabletFragment(new AboutFragment(), "top_Help");
				analytics.sendScreenView("android_about");
			}
		} else if (name.contentEquals("In-app"))
		{
			startActivity(new Intent(getBaseContext(), appConfig.getInAppActivityClass()));
			analytics.sendScreenView("android_in_app");
		} else if (name.contentEquals("Rate"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(String.format(getResources().getString(R.string.rate_msg), appInfo.getAppName()))
					.setTitle(R.string.rate_title)
					.setCancelable(false)
					.setPositiveButton(R.string.rate_yes, new RateYesClickListener(this))
					.setNegativeButton(R.string.rate_no, new RateNoClickListener(this));

			AlertDialog alert = builder.create();
			alert.show();
		} else if (name.contentEquals("Tell"))
		{
			analytics.sendScreenView("android_share_app");
			String appName = appInfo.getAppName();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), appName, appInfo.getShareLink()));
			startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));
		}
		// Runs after every branch, including names that match none, so the drawer always closes.
		drawerLayout.closeDrawers();
	}

	/**
	 * Logout confirmation; choosing yes removes loginToken with a synchronous commit before
	 * PremiumActivity starts, then finishes this screen.
	 */
	@Override
	public final void onTriggered()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.premium_logout_are_you_sure))
				.setTitle(appInfo.getAppName())
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						preferences.edit().remove("loginToken").commit();
						dialog.dismiss();
						startActivity(new Intent(PremiumMainActivity.this, PremiumActivity.class));
						finish();
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A new map controller is built on every callback, whether or not the map fragment was
		// just created.
		mapController = new GoogleFlightMap(googleMap, prefs);
		// Only a freshly created map fragment gets the drawer rebuilt, the map listeners attached
		// and the camera placed; otherwise only the launch intent is passed to the base class.
		if (mapPending)
		{
			NavigationDrawerFragment fragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
			Resources resources = getResources();
			// Seven entries: the five screen entries are MARKABLE_TYPE and Rate and Tell are
			// UNMARKABLE_TYPE; In-app is handled by onDrawerItemSelected but not listed here.
			ArrayList<DrawerItem> providedSettings = new ArrayList<DrawerItem>();
			providedSettings.add(new DrawerItem("MainContent", R.drawable.icon_map, resources.getString(R.string.menu_map), DrawerItem.MARKABLE_TYPE));
			providedSettings.add(new DrawerItem("top_Locations", R.drawable.icon_bookmarks, resources.getString(R.string.menu_zoom), DrawerItem.MARKABLE_TYPE));
			providedSettings.add(new DrawerItem("top_Alerts", R.drawable.icon_alerts, resources.getString(R.string.menu_alerts), DrawerItem.MARKABLE_TYPE));
			providedSettings.add(new DrawerItem("top_Settings", R.drawable.icon_settings, resources.getString(R.string.menu_settings), DrawerItem.MARKABLE_TYPE));
			providedSettings.add(new DrawerItem("top_Help", R.drawable.icon_help, "Help", DrawerItem.MARKABLE_TYPE));
			providedSettings.add(new DrawerItem("Rate", R.drawable.icon_rate, resources.getString(R.string.menu_rate), DrawerItem.UNMARKABLE_TYPE));
			providedSettings.add(new DrawerItem("Tell", R.drawable.icon_tell, resources.getString(R.string.menu_share), DrawerItem.UNMARKABLE_TYPE));
			fragment.items.clear();
			fragment.items.addAll(providedSettings);
			fragment.drawerAdapter = new DrawerAdapter(fragment.getActivity().getApplicationContext(), fragment.items);
			fragment.drawerList.setAdapter(fragment.drawerAdapter);
			fragment.drawerList.setOnItemClickListener(new NavigationDrawerFragment.DrawerItemClickListener(fragment));

			final MapControl googleMapControl = mapController;

			map = googleMapControl;
			map.configureUi();
			map.setOnMapClickListener(new MapTapDeselectListener(this));
			map.setOnMarkerClickListener(new MarkerTapSelectListener(this));

			googleMapControl.setOnCameraChangeListener(cameraListener);
			MainContentFragment.clearMapPadding(googleMapControl);
			onMapInitialized();
			// Camera order: saved position first, then initialLatLng at zoom 7.5, then a fixed
			// point at zoom 8. A saved latitude of exactly 0.0 counts as no saved position, and a
			// missing prevMapZoom falls back to 5.
			if (prefs.getFloat("prevMapLat", 0.0f) != 0.0f)
			{
				map.moveToZoom(new FlightLatLng(prefs.getFloat("prevMapLat", 0.0f), prefs.getFloat("prevMapLon", 0.0f)), prefs.getFloat("prevMapZoom", 5.0f));
			} else
			{
				if (initialLatLng != null)
				{
					map.moveToZoom(new FlightLatLng(initialLatLng.latitude, initialLatLng.longitude), 7.5f);
				} else
				{
					map.moveToZoom(new FlightLatLng(51.5072, 0.1275), 8.0f);
				}
			}

			Intent flightRadarServiceIntent = getIntent();
			// An intent replayed from the recent-apps list is skipped so an old deep link does not
			// act again; otherwise it is handled only if it carries extras or data.
			if ((flightRadarServiceIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
			{
				if (flightRadarServiceIntent.getExtras() != null || flightRadarServiceIntent.getData() != null)
				{
					handleIntent(flightRadarServiceIntent);
				}
			}
			// Cleared only after setup, so a later onMapReady for the same fragment takes the else
			// branch.
			mapPending = false;
		} else
		{
			super.handleIntent(getIntent());
		}
		// Reached on both branches, after the map controller is set up.
		super.onMapReady2(mapController);

		// Run stored callback which could have been set when pulling the map early
		if (pendingMapCallback != null)
		{
			pendingMapCallback.onMapReady(mapController);
			// Cleared so a callback stored by requestMap runs only once.
			pendingMapCallback = null;
		}
	}

	@Override
	public final void requestMap(MapReadyCallback callback)
	{
		this.pendingMapCallback = callback;
		initMapFragment();
	}

	@Override
	public final void initMapFragment()
	{
		// The fragment tagged MainContent must already be attached; its child fragment manager
		// holds the map fragment.
		mainContentFragment = getSupportFragmentManager().findFragmentByTag("MainContent");
		FragmentManager fragmentManager = mainContentFragment.getChildFragmentManager();
		CustomMapFragment mapFragment = (CustomMapFragment) fragmentManager.findFragmentByTag("mapFragment");
		// A new map fragment is created only when none exists, and mapPending marks it so
		// onMapReady runs the full setup for it.
		if (mapFragment == null)
		{
			mapPending = true;
			mapFragment = new CustomMapFragment();

			// commitAllowingStateLoss lets the transaction run even after the activity state has
			// been saved, at the cost of possibly losing it on restore.
			fragmentManager.beginTransaction().replace(R.id.mainMapContainer, mapFragment, "mapFragment").commitAllowingStateLoss();
		}
		// Called for both new and existing fragments, so onMapReady follows every initMapFragment
		// call.
		mapFragment.getMapAsync(this);
	}

	@Override
	public final MainContentFragment createMainContentFragment()
	{
		return new MainContentFragment();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Seeds the shared user location from the fused provider's last fix as soon as the client
		// connects; a null fix leaves it unchanged.
		Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if (lastLocation != null)
		{
			BaseActivity.userLocation.update(lastLocation.getLatitude(), lastLocation.getLongitude());
		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for (String permission : permissions)
		{
			// Only a single-result request for fine location that was granted (0 is
			// PERMISSION_GRANTED) refreshes the location; other results just reach the base class.
			if (permission.equals("android.permission.ACCESS_FINE_LOCATION") && grantResults.length == 1 && grantResults[0] == 0)
			{
				Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
				if (lastLocation != null)
				{
					BaseActivity.userLocation.update(lastLocation.getLatitude(), lastLocation.getLongitude());
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Registers for push, stores the token and the current app version code, then syncs alerts
	 * with the new token.
	 */
	final class PushRegistrationTask implements Runnable
	{
		private SharedPreferences preferences;
		private boolean newVersion;

		public PushRegistrationTask(SharedPreferences preferences, boolean newVersion)
		{
			this.preferences = preferences;
			this.newVersion = newVersion;
		}

		@Override
		public void run()
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(PremiumMainActivity.this);
			try
			{
				String token = gcm.register("YOUR_GCM_SENDER_ID");
				int currentVersion = FeedManager.getAppVersionCode(PremiumMainActivity.this);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("push_key_pref_gcm", token);
				editor.putInt("push_key_pref_gcm_app_version", currentVersion);
				editor.commit();

				new AlertSync().sync(preferences, new DefaultRequestClient(), token, newVersion);

				// Success resets the shared backoff so a later failure starts again at 2000 ms.
				retryDelay = 2000;
				retryCount = 0;
			} catch (IOException ex)
			{
				// Retry with a doubling delay
				if (retryCount <= 5)
				{
					// Retries are queued with newVersion false. Trace: failures at counts 0 to 5
					// wait 2000, 4000, 8000, 16000, 32000 and 64000 ms; the seventh failure finds
					// count 6 and stops.
					workerHandler.postDelayed(new PushRegistrationTask(preferences, false), retryDelay);
					retryDelay *= 2;
					retryCount++;
				}
			}

		}
	}

	/**
	 * Shared across every PushRegistrationTask instance, since each retry is a new object.
	 */
	private int retryCount = 0;
	private long retryDelay = 2000;

	/**
	 * Checks the stored email and token against the premium service and reports the result to
	 * uiHandler as message 90.
	 */
	final class LoginCheckTask implements Runnable
	{
		@Override
		public void run()
		{

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PremiumMainActivity.this);
			String username = preferences.getString("loginEmail", "");
			try
			{
				// Only the trimmed email is URL-encoded; the token is inserted into the query
				// unchanged.
				username = URLEncoder.encode(username.trim(), "utf-8");
			} catch (UnsupportedEncodingException e)
			{
				username = username.trim();
				e.printStackTrace();
			}

			String token = preferences.getString("loginToken", "");
			String url = "https://service.example/premium/ws.php?email=%s&token=%s";
			url = String.format(url, username, token);

			DefaultRequestClient rc = new DefaultRequestClient();
			// 60000 is passed as the request timeout argument.
			rc.getString(url, 60000, new StringCallback()
			{
				@Override
				public void onResponse(int code, String response)
				{
					JsonParser jsonParser = new JsonParser();
					JsonObject parsed = (JsonObject) jsonParser.parse(response);
					// The JSON response must carry an integer response_code, which becomes arg1 of
					// message 90.
					int responseCode = parsed.getAsJsonPrimitive("response_code").getAsInt();
					Message m = Message.obtain();
					m.what = 90;
					m.arg1 = responseCode;
					// dispatchMessage calls handleMessage directly on the calling thread instead
					// of queueing the message on the handler's looper.
					PremiumMainActivity.this.uiHandler.dispatchMessage(m);
				}

				@Override
				public void onFailure(String responseBody, Exception error)
				{
					Message m = Message.obtain();
					m.what = 90;
					// -99 marks a failed request, which ActivityHandler treats as no verdict and
					// so keeps the token.
					m.arg1 = -99;
					PremiumMainActivity.this.uiHandler.dispatchMessage(m);
				}
			});
		}
	}

	/**
	 * Static and holding only a WeakReference, so it never keeps a finished activity alive; a
	 * collected activity makes messages no-ops.
	 */
	static final class ActivityHandler extends Handler
	{
		WeakReference<PremiumMainActivity> activityRef;

		public ActivityHandler(WeakReference<PremiumMainActivity> activityRef)
		{
			this.activityRef = activityRef;
		}

		@Override
		public void handleMessage(Message msg)
		{
			PremiumMainActivity activity = activityRef.get();

			if (activity == null || activity.paused2)
			{
				return;
			}

			// Any login check result other than 11 or a request failure (-99) drops the token
			if (msg.what == 90 && msg.arg1 != 11 && msg.arg1 != -99)
			{
				// Example: response_code 0 removes loginToken, then opens PremiumActivity with
				// tokenError 0 and finishes this screen.
				PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("loginToken").commit();
				Intent intent = new Intent(activity, PremiumActivity.class);
				intent.putExtra("tokenError", msg.arg1);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}


}
