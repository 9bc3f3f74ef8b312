/*
 * Shows the visibility settings screen built from its preference resource and listens to the
 * default shared preferences while resumed. Any change to any key makes the parent
 * SettingsHostFragment refresh its content. The preferences object is fetched in
 * onActivityCreated, the listener is registered in onResume before the toolbar is set up, and it
 * is removed in onPause.
 */
package com.dalrevio.google.fragments.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevio.google.fragments.SettingsHostFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

public class VisibilitySettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private SharedPreferences sharedPreferences;
		
	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment VisibilitySettingsFragment.
	 */
	public static VisibilitySettingsFragment newInstance() {
		VisibilitySettingsFragment fragment = new VisibilitySettingsFragment();
		return fragment;
	}

	public VisibilitySettingsFragment()
	{
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.visibility);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        // Fetched here, before the onResume and onPause calls that use it.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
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
		
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * There is no key check, so every change seen while resumed refreshes the parent; the cast
	 * requires the parent to be a SettingsHostFragment.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{		
		((SettingsHostFragment) this.getParentFragment()).refreshMainContent();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
			
		// Stays registered until onPause.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	
        ((BaseActivity)getActivity()).resetActionBar();
        ((BaseActivity)getActivity()).setToolbarTitle(getString(R.string.settings_menu_visibility));
        ((BaseActivity)getActivity()).setDrawerIndicator(false);        	
	}
}
