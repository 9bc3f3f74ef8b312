/*
 * Builds the app-wide settings screen from an XML resource and keeps the summaries of its time
 * format, time zone and keep-screen lists showing the chosen entry. It also sets up a confirmation
 * dialog that wipes recent search suggestions and a logout entry that shows the account email and
 * passes the click to the hosting activity. It removes the debug category. While resumed it
 * listens to the default SharedPreferences, updates summaries, switches verbose logging on or off
 * and asks the parent SettingsHostFragment to refresh after every change.
 */
package com.dalrevio.google.fragments.preferences;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrevio.google.fragments.NavigationDrawerFragment;
import com.dalrevio.google.fragments.SettingsHostFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import unnamed.FeatureFlags;
import unnamed.VoidCallback;

public class AppSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference timeFormatPref;
	private ListPreference timeZonePref;
	private ListPreference keepScreenPref;
	private SharedPreferences preferences;
	/**
	 * Account email read from the arguments and shown as the logout summary.
	 */
	private String email;

	public static AppSettingsFragment newInstance(String email) {
		Bundle args = new Bundle();
		// The email is kept in the arguments bundle, so it is still there when the fragment is
		// recreated.
		args.putString("email", email);
		AppSettingsFragment fragment = new AppSettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// A missing or null email falls back to an empty string.
		email = args.getString("email", "");

		addPreferencesFromResource(R.xml.app_settings);

		keepScreenPref = (ListPreference) this.findPreference("keepScreen");
		// The + "" turns the entry CharSequence into a String; a null entry, when no value
		// matches, becomes the text "null".
		keepScreenPref.setSummary(keepScreenPref.getEntry() + "");

		timeZonePref = (ListPreference) this.findPreference("timeZone");
		timeZonePref.setSummary(timeZonePref.getEntry() + "");

		timeFormatPref = (ListPreference) this.findPreference("timeFormat");
		timeFormatPref.setSummary(timeFormatPref.getEntry() + "");

		Preference clearHistory = this.findPreference("clearHistory");
		clearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
				bld.setMessage(R.string.search_clear_history_confirmation);
				// Not cancelable, so only one of its two buttons closes it.
				bld.setCancelable(false);
				bld.setPositiveButton(getString(R.string.clear),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The authority comes from the app info so that the app's own
								// suggestions provider is cleared; the mode argument must match
								// the mode that provider was set up with.
								SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
										BaseActivity.getAppInfo().getSuggestionsAuthority(), 1);

								suggestions.clearHistory();
								dialog.dismiss();
								Toast.makeText(getActivity(), R.string.search_clear_history_acknowledgment, Toast.LENGTH_SHORT).show();
							}
						});
				bld.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				bld.create().show();
				return true;
			}
		});

		PreferenceScreen preferenceScreen = this.getPreferenceScreen();

		Preference logoutPref = this.findPreference("logout");
		logoutPref.setSummary(email);
		logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The hosting activity handles logout; the null check skips the call when the
				// fragment is no longer attached.
				VoidCallback voidCallback = (VoidCallback) getActivity();
				if (voidCallback != null) {
					voidCallback.onTriggered();
				}
				return true;
			}
		});

		// HIDE DEBUG ITEMS:
		PreferenceCategory debugCategory = (PreferenceCategory) findPreference("debugMenu");
		// Removed when the resource defines it, so the debug entries stay off the screen.
		if (debugCategory != null) {
			preferenceScreen.removePreference(debugCategory);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(getResources().getColor(R.color.background_light));
		return view;
	}

	@Override public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be set before onResume registers the listener and onPause unregisters it.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
	}

	@Override public void onPause() {
		super.onPause();

		// Listening only from onResume to onPause keeps change callbacks from reaching a screen
		// that is not in the foreground.
		preferences.unregisterOnSharedPreferenceChangeListener( this );
	}

	@Override public void onResume() {
		super.onResume();

		preferences.registerOnSharedPreferenceChangeListener( this );

		// Highlights the settings entry in the navigation drawer when it exists, then resets the
		// action bar, sets the toolbar title and hides the drawer toggle.
		NavigationDrawerFragment drawerFragment =
			(NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag( "NavigationDrawer" );

		if( drawerFragment != null ) {
			drawerFragment.selectItem( "top_Settings" );
		}

		((BaseActivity)getActivity()).resetActionBar();
		((BaseActivity)getActivity()).setToolbarTitle( getString( R.string.settings_menu_app ) );
		((BaseActivity)getActivity()).setDrawerIndicator( false );
	}


	// - SharedPreferences.OnSharedPreferenceChangeListener implementation

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key ) {
		// Each of the three list preferences gets its summary rebuilt from its new entry. Every
		// key, matched or not, ends with the parent refreshing its main content.
		if( key.equals( "timeFormat" ) ) {
			timeFormatPref.setSummary( timeFormatPref.getEntry() + "" );
		} else if( key.equals( "timeZone" ) ) {
			timeZonePref.setSummary( timeZonePref.getEntry() + "" );
		} else if (key.equals("keepScreen")) {
			keepScreenPref.setSummary(keepScreenPref.getEntry() + "");
		} else if( key.equals( "debugEnableInapps" ) ) {
			// Copies the stored boolean into FeatureFlags.verboseLogging; it defaults to off when
			// the key has no value.
			if( preferences.getBoolean( key, false ) ) {
				FeatureFlags.verboseLogging = true;
			} else {
				FeatureFlags.verboseLogging = false;
			}
		}

		((SettingsHostFragment) getParentFragment()).refreshMainContent();
	}
}
