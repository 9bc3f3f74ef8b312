/*
 * Shows the AR view settings from an XML resource on a light background. Each time it resumes, it
 * highlights the settings entry in the navigation drawer, resets the action bar, sets the toolbar
 * title and hides the drawer toggle.
 */
package com.dalrevio.google.fragments.preferences;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevio.google.fragments.NavigationDrawerFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

public class ArViewSettingsFragment extends PreferenceFragment
{
	public static ArViewSettingsFragment newInstance() {
		ArViewSettingsFragment fragment = new ArViewSettingsFragment();
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No listener is registered on this screen, so changing these values does not make the
		// parent refresh.
		addPreferencesFromResource(R.xml.ar_view);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(getResources().getColor(R.color.background_light));
		return view;
	}

	@Override public void onResume() {
		super.onResume();

		NavigationDrawerFragment drawerFragment =
				(NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NavigationDrawer");

		// When no fragment is found under that tag, the drawer highlight is skipped.
		if( drawerFragment != null ) {
			drawerFragment.selectItem( "top_Settings" );
		}

		((BaseActivity)getActivity()).resetActionBar();
		((BaseActivity)getActivity()).setToolbarTitle( getString( R.string.settings_menu_ar_view ) );
		((BaseActivity)getActivity()).setDrawerIndicator( false );
	}
}
