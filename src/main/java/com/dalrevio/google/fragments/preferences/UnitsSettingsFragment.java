/*
 * Shows the unit settings screen built from the units preference resource, with four list
 * preferences for altitude, distance, speed and temperature whose summaries show the chosen entry.
 * The default shared preferences are fetched in onActivityCreated. onResume registers this
 * fragment as their change listener, refreshes the four summaries, marks the settings item in the
 * navigation drawer and sets up the toolbar; onPause unregisters the listener. Each change updates
 * the matching summary and then asks the parent SettingsHostFragment to refresh its content. The
 * casts mean the fragment must sit inside that parent, within a BaseActivity.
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

public class UnitsSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Looked up by key on every onResume and read by onSharedPreferenceChanged, so that callback
	 * depends on onResume having run.
	 */
	private ListPreference temperatureUnitPreference;
	private ListPreference distanceUnitPreference;
	private ListPreference speedUnitPreference;
	private ListPreference altitudeUnitPreference;
	/**
	 * Set in onActivityCreated, which the fragment lifecycle runs before the onResume and onPause
	 * calls that use it.
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment UnitsSettingsFragment.
	 */
	public static UnitsSettingsFragment newInstance() {
		UnitsSettingsFragment fragment = new UnitsSettingsFragment();
		return fragment;
	}
	
	public UnitsSettingsFragment()
	{
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The four keys looked up in onResume must be defined in this resource, otherwise
        // findPreference returns null and the summary call throws.
        addPreferencesFromResource(R.xml.units);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		rootView.setBackgroundColor(getResources().getColor(R.color.background_light));
		
		return rootView;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Paired with the registration in onResume, so no summaries change and no parent refresh
		// happens while the screen is paused.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The drawer is found by tag and may not exist, hence the null check before its settings
		// item is marked as selected.
		NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
		
		if(navigationDrawerFragment != null) {
			navigationDrawerFragment.selectItem("top_Settings");
		}
		
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        altitudeUnitPreference = (ListPreference) findPreference("altitudeUnit");
        // The summary shows the display entry for the stored value rather than the raw value.
        altitudeUnitPreference.setSummary(altitudeUnitPreference.getEntry() + "");

        distanceUnitPreference = (ListPreference) findPreference("distanceUnit");
        distanceUnitPreference.setSummary(distanceUnitPreference.getEntry() + "");

        speedUnitPreference = (ListPreference) findPreference("speedUnit");
        speedUnitPreference.setSummary(speedUnitPreference.getEntry() + "");

        temperatureUnitPreference = (ListPreference) findPreference("temperatureUnit");
        temperatureUnitPreference.setSummary(temperatureUnitPreference.getEntry() + "");

        ((BaseActivity)getActivity()).resetActionBar();
        ((BaseActivity)getActivity()).setToolbarTitle(getString(R.string.settings_menu_units));
        ((BaseActivity)getActivity()).setDrawerIndicator(false);        
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
        // Keys other than these four skip the summary step but still trigger the parent refresh
        // below.
        if(key.equals("speedUnit")) {
            speedUnitPreference.setSummary(speedUnitPreference.getEntry() + "");
        } else if(key.equals("altitudeUnit")) {
            altitudeUnitPreference.setSummary(altitudeUnitPreference.getEntry() + "");
        } else if(key.equals("temperatureUnit")) {
            temperatureUnitPreference.setSummary(temperatureUnitPreference.getEntry() + "");
        } else if(key.equals("distanceUnit")) {
            distanceUnitPreference.setSummary(distanceUnitPreference.getEntry() + "");
        }
		
		((SettingsHostFragment)getParentFragment()).refreshMainContent();
	}
	
	
	
}
