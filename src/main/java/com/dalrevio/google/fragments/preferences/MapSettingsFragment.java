/*
 * Shows the map appearance settings from an XML resource and keeps the summaries of the map type,
 * visible aircraft and additional-info lists current. The additional-info value holds
 * comma-separated codes, so its summary is built by getAddInfoSummary instead of taken from the
 * list entry. Preferences are read in onActivityCreated and watched from onResume to onPause. A
 * change to the show-my-location setting asks for location permission when it is missing, and
 * every change makes the parent SettingsHostFragment refresh.
 */
package com.dalrevio.google.fragments.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevio.google.fragments.IapPromoFragment;
import com.dalrevio.google.fragments.NavigationDrawerFragment;
import com.dalrevio.google.fragments.SettingsHostFragment;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.widgets.FakeIconsPreference;
import com.obdaren.R;

import unnamed.EncryptedPrefs;
import unnamed.PermissionChecks;

public class MapSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference mapTypePref;
	private ListPreference showAddInfoPref;
	private ListPreference mapVisibleAircraftPref;
	/**
	 * Built in code rather than from the XML; a click on it opens an upgrade promo dialog.
	 */
	private FakeIconsPreference fakeIconsPref; // for promo
	private SharedPreferences preferences;
	private EncryptedPrefs billingHelper;

	public static MapSettingsFragment newInstance() {
		MapSettingsFragment fragment = new MapSettingsFragment();
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.map_appearance);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		billingHelper = new EncryptedPrefs(getActivity(), "SKU", "PLACEHOLDER_SECRET");

		mapTypePref = (ListPreference)this.findPreference( "mapTypeV2" );
		mapTypePref.setSummary( mapTypePref.getEntry() + "" );

		mapVisibleAircraftPref = (ListPreference)this.findPreference( "mapVisibleAircraft" );
		mapVisibleAircraftPref.setSummary( mapVisibleAircraftPref.getEntry() + "" );

		showAddInfoPref = (ListPreference)this.findPreference( "showAddInfoV3" );
		// Uses the raw stored value instead of getEntry, because that value can hold several
		// codes.
		showAddInfoPref.setSummary( getAddInfoSummary( showAddInfoPref.getValue() ) );

		fakeIconsPref = new FakeIconsPreference( getActivity() );
		fakeIconsPref.setTitle( R.string.settings_aircraft_realisticicons );
		fakeIconsPref.setKey( "fakeIconsPref" );
		fakeIconsPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick( Preference preference ) {
				IapPromoFragment
						.newInstance( R.string.inapp_ac_models_title, R.string.inapp_available_after_upgrade,
								R.string.inapp_promo_ac_models, R.drawable.promo_icons )
						.show( getChildFragmentManager(), "" );

				// Returns false, leaving the click unconsumed after the dialog is shown.
				return false;
			}
		} );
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

		preferences.unregisterOnSharedPreferenceChangeListener( this );
	}

	@Override public void onResume() {
		super.onResume();

		NavigationDrawerFragment drawerFragment =
			(NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag( "NavigationDrawer" );

		if( drawerFragment != null ) {
			drawerFragment.selectItem( "top_Settings" );
		}

		preferences.registerOnSharedPreferenceChangeListener( this );

		((BaseActivity)getActivity()).resetActionBar();
		((BaseActivity)getActivity()).setToolbarTitle( getString( R.string.settings_menu_map ) );
		((BaseActivity)getActivity()).setDrawerIndicator( false );

		getPreferenceScreen().removePreference( fakeIconsPref );
	}


	// - SharedPreferences.OnSharedPreferenceChangeListener implementation

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key ) {
		if( key.equals( "showAddInfoV3" ) ) {
			// Rebuilt from the new value the same way as in onActivityCreated.
			showAddInfoPref.setSummary( getAddInfoSummary(showAddInfoPref.getValue() ) );
		} else if( key.equals( "mapTypeV2" ) ) {
			mapTypePref.setSummary( mapTypePref.getEntry() + "" );
		} else if( key.equals( "mapVisibleAircraft" ) ) {
			mapVisibleAircraftPref.setSummary( mapVisibleAircraftPref.getEntry() + "" );
		} else if( key.equals( "showMyLocation" ) ) {
			// Any change to this key, on or off, makes the activity request location permission
			// when the app does not hold it.
			if( !PermissionChecks.hasLocationPermission( getActivity().getApplicationContext() ) ) {
				((BaseActivity) getActivity()).requestLocationPermission( 3 );
			}
		}

		((SettingsHostFragment) getParentFragment()).refreshMainContent();
	}

	/**
	 * Turns the stored additional-info value into display text. Null, empty or "0" give the none
	 * label and "1" gives the logo label. Any other value is split on commas: each code from 2 to
	 * 8 adds its label, and other codes, including 0 and 1 inside a list, are skipped. Example:
	 * "2,4" builds ", callsign, route" and returns "callsign, route"; "9" returns an empty string.
	 */
	private String getAddInfoSummary( String str ) {

		if(str==null || str.isEmpty() || str.equals( "0" )) {
			return getString( R.string.settings_aircraft_info_none );
		} else if( str.equals( "1" ) ) {
			return getString( R.string.settings_aircraft_info_logo );
		}

		String[] infos = str.split( "," );

		String result = "";
		for( String info : infos ) {
			if( info.equals( "2" ) ) {
				result += ", " + getString( R.string.settings_aircraft_info_callsign );
			} else if( info.equals( "3" ) ) {
				result += ", " + getString( R.string.settings_aircraft_info_flightnumber );
			} else if( info.equals( "4" ) ) {
				result += ", " + getString( R.string.settings_aircraft_info_route );
			} else if( info.equals( "5" ) ) {
				result += ", " + getString( R.string.settings_aircraft_info_registration );
			} else if( info.equals( "6" ) ) {
				result += ", " + getString( R.string.settings_aircraft_info_ac_type );
			} else if( info.equals( "7" ) ) {
				result += ", " + getString( R.string.settings_aircraft_info_altitude );
			} else if( info.equals( "8" ) ) {
				result += ", " + getString( R.string.settings_aircraft_info_speed );
			}
		}

		// Each label is added with a leading ", ", so the first two characters are dropped; when
		// no code matched, the empty string is returned unchanged.
		if( !result.isEmpty() ) {
			result = result.substring( 2 );
		}

		return result;
	}
}
