/*
 * Shows the data consumption settings, update frequency and photo size, from an XML resource, with
 * each list's summary showing its chosen entry. The default SharedPreferences are fetched in
 * onActivityCreated and watched from onResume until onPause. Each change updates the matching
 * summary and asks the parent SettingsHostFragment to refresh its main content.
 */
package com.dalrevio.google.fragments.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevio.google.fragments.NavigationDrawerFragment;
import com.dalrevio.google.fragments.SettingsHostFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

public class DataConsumptionSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * These two are looked up in onResume, not onCreate, and the change listener reads them.
	 */
	private ListPreference updateFreqPref;
	private ListPreference photoSizePref;
	private SharedPreferences preferences;

	public static DataConsumptionSettingsFragment newInstance() {
		DataConsumptionSettingsFragment fragment = new DataConsumptionSettingsFragment();
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.data_consumption);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be set before onResume registers the listener.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(getResources().getColor(R.color.background_light));
		return view;
	}

	@Override public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume so no callbacks arrive while paused.
		preferences.unregisterOnSharedPreferenceChangeListener( this );
	}

	@Override public void onResume() {
		super.onResume();

		NavigationDrawerFragment drawerFragment =
			(NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");

		if( drawerFragment != null ) {
			drawerFragment.selectItem( "top_Settings" );
		}

		// Change callbacks read updateFreqPref and photoSizePref, which are assigned just below.
		preferences.registerOnSharedPreferenceChangeListener( this );

		updateFreqPref = (ListPreference)this.findPreference( "updateFreqV3" );
		// Summaries are rebuilt on every resume, so a value changed while the screen was away
		// shows when it returns.
		updateFreqPref.setSummary( updateFreqPref.getEntry() + "" );

		photoSizePref = (ListPreference)this.findPreference( "photoSizeV2" );
		photoSizePref.setSummary( photoSizePref.getEntry() + "" );

		((BaseActivity)getActivity()).resetActionBar();
		((BaseActivity)getActivity()).setToolbarTitle( getString( R.string.settings_menu_data_consumption ) );
		((BaseActivity)getActivity()).setDrawerIndicator( false );
	}


	// - SharedPreferences.OnSharedPreferenceChangeListener implementation

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the two list keys update summaries; any key still makes the parent refresh.
		if( key.equals( "photoSizeV2" ) ) {
			photoSizePref.setSummary( photoSizePref.getEntry() + "" );
		} else if( key.equals( "updateFreqV3" ) ) {
			updateFreqPref.setSummary( updateFreqPref.getEntry() + "" );
		}

		((SettingsHostFragment) getParentFragment()).refreshMainContent();
	}
}
