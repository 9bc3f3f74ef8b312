/*
 * Runs the push-alert settings screen built from R.xml.alerts. onResume records the state of the
 * 7600 and 7700 emergency-code boxes. onPause compares them with that record and, if either
 * changed, writes the "squawk_alerts" JSON and asks the flight service to recheck its push key.
 * onResume also moves a legacy pushEnabledGCM flag onto both boxes, shows the ringtone title as a
 * summary, and wires the custom-alerts and history entries. Because onResume and onPause use the
 * prefs field, onActivityCreated must run first.
 */
package com.dalrevio.google.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.support.v4.app.FragmentManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevio.google.SettingsAlertsHistoryActivity;
import com.dalrevio.google.entity.SquawkAlertData;
import com.dalrevio.google.entity.SquawkCondition;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.gson.Gson;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.EncryptedPrefs;

public class AlertsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private EncryptedPrefs emdelieb;
	private RingtonePreference ringtonePreference;
	private SharedPreferences prefs;
	/**
	 * The state recorded in onResume, compared in onPause to decide whether the squawk alerts must
	 * be rewritten.
	 */
	private boolean was7600Enabled;
	private boolean was7700Enabled;

	AnalyticsTracker analytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.alerts);

		analytics = BaseActivity.getAnalytics();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assigned here; the onResume and onPause code depends on it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Context applicationContext = getActivity().getApplicationContext();
		getActivity().getApplicationContext();
		emdelieb = new EncryptedPrefs(applicationContext, "SKU", "PREFS_KEY_PLACEHOLDER");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundColor(getResources().getColor(R.color.background_light));
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so ringtone summaries update only while the
		// screen is shown.
		prefs.unregisterOnSharedPreferenceChangeListener(this);

		final boolean emergencyCodesEnabled7600 = prefs.getBoolean("pushAlert7600", false);
		final boolean emergencyCodesEnabled7700 = prefs.getBoolean("pushAlert7700", false);

		// Runs only on a change: for example, turning 7600 on while 7700 stays off stores JSON
		// built from a SquawkCondition of (true, false).
		if (emergencyCodesEnabled7600 != was7600Enabled || emergencyCodesEnabled7700 != was7700Enabled) {
			// Stays empty when both boxes are off, so the key is overwritten with "" rather than
			// removed.
			String squawkAlertsJson = "";
			if (emergencyCodesEnabled7600 || emergencyCodesEnabled7700) {
				SquawkCondition squawkCondition = new SquawkCondition(emergencyCodesEnabled7600, emergencyCodesEnabled7700);
				SquawkAlertData squawkAlertData = new SquawkAlertData(squawkCondition);
				Gson gson = new Gson();
				squawkAlertsJson = gson.toJson(squawkAlertData, SquawkAlertData.class);
			}

			// commit writes synchronously before checkPushKey receives the same prefs.
			prefs.edit().putString("squawk_alerts", squawkAlertsJson).commit();
			BaseActivity.getFlightService().checkPushKey(prefs);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment)
				getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
		if (navigationDrawerFragment != null) {
			navigationDrawerFragment.selectItem("top_Alerts");
		}

		prefs.registerOnSharedPreferenceChangeListener(this);

		// This local shadows the field for the rest of onResume.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		boolean pushEnabledGCM = prefs.getBoolean("pushEnabledGCM", false);

		// Read before the pushEnabledGCM block, so boxes it checks count as a change when onPause
		// compares.
		was7600Enabled = prefs.getBoolean("pushAlert7600", false);
		was7700Enabled = prefs.getBoolean("pushAlert7700", false);

		// Legacy flag: setChecked on each box stores true under its key, then removing the flag
		// makes the move happen once.
		if (pushEnabledGCM) {
			final CheckBoxPreference pushAlertPreference7600 = (CheckBoxPreference) findPreference("pushAlert7600");
			pushAlertPreference7600.setChecked(true);

			final CheckBoxPreference pushAlertPreference7700 = (CheckBoxPreference) findPreference("pushAlert7700");
			pushAlertPreference7700.setChecked(true);

			SharedPreferences.Editor edit = prefs.edit();
			edit.remove("pushEnabledGCM").commit();
		}

		ringtonePreference = (RingtonePreference) findPreference("pushRingtone");
		// Called by hand so the summary is filled on first display, not only after a change.
		onSharedPreferenceChanged(prefs, "pushRingtone");

		// Listen for custom alerts menu click
		PreferenceScreen alerts_list_activity = (PreferenceScreen) findPreference("alerts_list_activity");
		alerts_list_activity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				analytics.sendScreenView("android_alerts_custom");

				FragmentManager fragmentManager = getFragmentManager();
				CustomAlertsFragment fragment = new CustomAlertsFragment();
				// The tablet layout hosts the fragment in tabletMainContent and the phone layout
				// in mainContentContainer; both go on the back stack so Back returns here.
				boolean isTablet = AppUtils.isTablet720Layout(getLayoutInflater(null));
				if (isTablet) {
					fragmentManager.beginTransaction()
							.replace(R.id.tabletMainContent, fragment, "Custom alerts")
							.addToBackStack(null).commit();
				} else {
					fragmentManager.beginTransaction()
							.replace(R.id.mainContentContainer, fragment, "Custom alerts")
							.addToBackStack(null).commit();
				}

				return true;
			}
		});

		// Listen for alerts history menu click
		PreferenceScreen alerts_history_activity = (PreferenceScreen) findPreference("alerts_history_activity");
		alerts_history_activity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				analytics.sendScreenView("android_alerts_history");
				startActivity(new Intent(getActivity().getBaseContext(), SettingsAlertsHistoryActivity.class));
				return true;
			}
		});

		((BaseActivity) getActivity()).resetActionBar();
		((BaseActivity) getActivity()).setToolbarTitle("top_Alerts");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {

		// Only the ringtone key is handled. An empty value means silent, and a title lookup that
		// throws shows "--".
		if (key.equals("pushRingtone")) {
			String strRingtonePreference = pref.getString("pushRingtone", "");
			if (!"".equals(strRingtonePreference)) {
				Uri ringtoneUri = Uri.parse(strRingtonePreference);

				Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), ringtoneUri);

				try {
					String title = ringtone.getTitle(getActivity().getApplicationContext());
					ringtonePreference.setSummary(title);
				} catch (Exception e) {
					ringtonePreference.setSummary("--");
				}

			} else {
				ringtonePreference.setSummary(getString(R.string.settings_select_ringtone_silent));
			}
		}
	}
}
