/*
 * Entry screen that checks for Google Play Services and forwards to the start class. Without Play
 * Services it opens their store page and finishes. On later runs it forwards at once; on the first
 * run it shows the splash layout for 2 seconds and passes the last known location, if the location
 * client has connected by then, as latitude and longitude extras. The GoogleApiClient is connected
 * in onStart and disconnected in onStop.
 */
package com.dalrevio.google;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.obdaren.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class SplashActivity extends Activity {

	private Class<?> startClass;
	private Location lastLocation;
	private GoogleApiClient apiClient;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		apiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.build();

		// The class to forward to is named by the start_class entry of the bundle given to
		// onCreate; an unknown name ends in a RuntimeException.
		String main = b.getString("start_class");
		try {
			startClass = Class.forName(main);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Main class is missing!");
		}

        /*
         * Check if Google Play Services is available
         */
		boolean playServicesAvailable = (GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(getApplicationContext()) ==
				ConnectionResult.SUCCESS);
		if (!playServicesAvailable) {
			Log.e("fr24", "Google Play Services not available");
			Toast.makeText(getApplicationContext(), R.string.play_services_not_found, Toast.LENGTH_LONG).show();
			try {
				// Tries the store app first and falls back to the web page when no app handles
				// market links.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms")));
			}
			finish();
		} else {
            /*
             * Check on firstRun.
             * On first run the splash layout is shown for a while before the start class is opened.
            */
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			boolean firstRun = pref.getBoolean("firstRun", true);

			if (!firstRun) {
				Intent intent = new Intent(this, startClass);
				// Masking leaves either 0 or the flag itself, so this holds only when the flag is
				// set. The flag is then copied onto the forwarding intent.
				if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				}
				startActivity(intent);
				finish();
			} else {
				// The flag is cleared before the delay, so the splash shows only on the very first
				// launch.
				pref.edit().putBoolean("firstRun", false).apply();
				setContentView(R.layout.splash);

				new Handler().postDelayed(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						Intent intent = null;
						intent = new Intent(SplashActivity.this, startClass);

						// The client connects asynchronously after onStart, so the 2 second wait
						// gives it time; if it is still not connected, no location is sent.
						if(apiClient.isConnected()) {
							lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
						}

						if(lastLocation != null) {
							double latitude = lastLocation.getLatitude();
							double longitude = lastLocation.getLongitude();
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
						}
						startActivity(intent);
						SplashActivity.this.finish();
					}
				}, 2000);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting runs in the background; the delayed runnable checks isConnected before asking
		// for a location.
		apiClient.connect();
	}

	@Override
	protected void onStop() {
		apiClient.disconnect();
		super.onStop();
	}
}
