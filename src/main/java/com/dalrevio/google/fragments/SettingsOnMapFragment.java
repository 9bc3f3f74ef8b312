/*
 * Map settings panel for label mode, map type, airport pins, my-location and map dimming. Each
 * update method redraws its on/off icons from the given value, then writes the preference and
 * calls saveAndRefresh only when the value differs from what is stored. onResume passes in the
 * stored values, so it only redraws. saveAndRefresh asks the host for the map, pushes its visible
 * bounds to the feed manager and reapplies the cast map type. prefs is assigned in
 * onActivityCreated and read by onResume and by click handling, which relies on that lifecycle
 * order.
 */
package com.dalrevio.google.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrevio.google.dialogs.AircraftLabelsDialog;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import unnamed.AppUtils;
import unnamed.EncryptedPrefs;
import unnamed.MainContentHost;
import unnamed.MapControl;
import unnamed.MapReadyCallback;
import unnamed.PermissionChecks;

public class SettingsOnMapFragment extends Fragment implements View.OnClickListener {

    private View emptyAreaView;

    private TextView labelNoneView;
    private TextView labelLogoView;
    private TextView labelTextView;

    private TextView mapNormalView;
    private TextView mapTerrainView;
    private TextView mapSatelliteView;
    private TextView mapHybridView;

    private ImageView airportOnIcon;
    private ImageView airportOffIcon;

    private ImageView locationOnIcon;
    private ImageView locationOffIcon;

    private TextView genericIconsView;
    private TextView realisticIconsView;
    private View fakeIconsView;

    private SeekBar dimSeekBar;

    private LinearLayout container;

    SharedPreferences prefs;

    private EncryptedPrefs iapHelper;

    /**
     * Follows the seek bar while dragging and is written to "dimMap" only when the touch ends.
     */
    int dimLevel = 0;

    public static SettingsOnMapFragment newInstance() {
        SettingsOnMapFragment fragment = new SettingsOnMapFragment();
        return fragment;
    }

    public SettingsOnMapFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_on_map, container, false);

        labelNoneView = (TextView) rootView.findViewById(R.id.txtLabelNone);
        labelLogoView = (TextView) rootView.findViewById(R.id.txtLabelLogo);
        labelTextView = (TextView) rootView.findViewById(R.id.txtLabelText);

        mapNormalView = (TextView) rootView.findViewById(R.id.txtMapNormal);
        mapTerrainView = (TextView) rootView.findViewById(R.id.txtMapTerrain);
        mapSatelliteView = (TextView) rootView.findViewById(R.id.txtMapSatellite);
        mapHybridView = (TextView) rootView.findViewById(R.id.txtMapHybrid);

        dimSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        // Limits the stored "dimMap" value to the range 0 to 230.
        dimSeekBar.setMax(230);

        airportOnIcon = (ImageView) rootView.findViewById(R.id.imgAirportOn);
        airportOffIcon = (ImageView) rootView.findViewById(R.id.imgAirportOff);
        locationOnIcon = (ImageView) rootView.findViewById(R.id.imgLocationOn);
        locationOffIcon = (ImageView) rootView.findViewById(R.id.imgLocationOff);

        emptyAreaView = rootView.findViewById(R.id.emptyArea);
        this.container = (LinearLayout) rootView.findViewById(R.id.settingsOnMapContainer);

        fakeIconsView = rootView.findViewById(R.id.fakeIcons);
        genericIconsView = (TextView) rootView.findViewById(R.id.txtGenericIcons);
        realisticIconsView = (TextView) rootView.findViewById(R.id.txtRealisticIcons);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // On tablets the empty area is hidden and the panel gets its own background. On phones,
        // tapping the empty area closes the panel through onClick.
        if (AppUtils.isTabletLayout(getActivity().getApplicationContext())) {
            emptyAreaView.setVisibility(View.GONE);
            container.setBackgroundResource(R.drawable.tablet_large_info_bg);
        } else {
            emptyAreaView.setOnClickListener(this);
        }

        labelNoneView.setOnClickListener(this);
        labelLogoView.setOnClickListener(this);
        labelTextView.setOnClickListener(this);

        mapNormalView.setOnClickListener(this);
        mapTerrainView.setOnClickListener(this);
        mapSatelliteView.setOnClickListener(this);
        mapHybridView.setOnClickListener(this);

        airportOnIcon.setOnClickListener(this);
        airportOffIcon.setOnClickListener(this);
        locationOnIcon.setOnClickListener(this);
        locationOffIcon.setOnClickListener(this);

        realisticIconsView.setOnClickListener(this);

        dimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires from setProgress in onResume, which only syncs dimLevel with the
                // stored value without writing anything.
                dimLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving on release means a drag triggers one write and one refresh, not one per
                // step.
                prefs.edit().putInt("dimMap", dimLevel).apply();
                saveAndRefresh();
            }
        });

        iapHelper = new EncryptedPrefs(getActivity(), "SKU", "PREFS_PASSWORD_PLACEHOLDER");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The defaults here match the defaults in each update method's comparison. A missing
        // preference therefore compares equal and causes no write or refresh.
        updateLabelMode(prefs.getString("showAddInfoV3", "0"));

        updateMapType(prefs.getString("mapTypeV2", "2"));

        updateAirportToggle(prefs.getBoolean("showAirportsV3", true));

        updateLocationToggle(prefs.getBoolean("showMyLocation", true));

        dimLevel = prefs.getInt("dimMap", 0);
        dimSeekBar.setProgress(dimLevel);

        // The fake icons view is hidden again on every resume.
        fakeIconsView.setVisibility(View.GONE);
    }

    /**
     * "0" highlights none and "1" highlights logo. Any other value, such as "2", highlights text.
     */
    private void updateLabelMode(String mode) {
        if (mode.equals("0")) {
            labelNoneView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_none_on, 0, 0);
            labelLogoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_airline_off, 0, 0);
            labelTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_text_off, 0, 0);
        } else if (mode.equals("1")) {
            labelNoneView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_none_off, 0, 0);
            labelLogoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_airline_on, 0, 0);
            labelTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_text_off, 0, 0);
        } else {
            labelNoneView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_none_off, 0, 0);
            labelLogoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_airline_off, 0, 0);
            labelTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.label_text_on, 0, 0);
        }

        // Writes and refreshes only on a real change, so redrawing from the stored value costs
        // nothing.
        if (!prefs.getString("showAddInfoV3", "0").equals(mode)) {
            prefs.edit().putString("showAddInfoV3", mode).apply();
            saveAndRefresh();
        }
    }

    /**
     * Values "1" to "4" highlight exactly one map type. Any other value highlights none, but is
     * still stored if it differs.
     */
    private void updateMapType(String mode) {
        mapNormalView.setCompoundDrawablesWithIntrinsicBounds(0, (mode.equals("1")) ? R.drawable.maptype_normal_on : R.drawable.maptype_normal_off, 0, 0);
        mapTerrainView.setCompoundDrawablesWithIntrinsicBounds(0, (mode.equals("2")) ? R.drawable.maptype_terrain_on : R.drawable.maptype_terrain_off, 0, 0);
        mapSatelliteView.setCompoundDrawablesWithIntrinsicBounds(0, (mode.equals("3")) ? R.drawable.maptype_satellite_on : R.drawable.maptype_satellite_off, 0, 0);
        mapHybridView.setCompoundDrawablesWithIntrinsicBounds(0, (mode.equals("4")) ? R.drawable.maptype_hybrid_on : R.drawable.maptype_hybrid_off, 0, 0);

        if (!prefs.getString("mapTypeV2", "2").equals(mode)) {
            prefs.edit().putString("mapTypeV2", mode).apply();
            saveAndRefresh();
        }
    }

    private void updateAirportToggle(boolean enabled) {
        // The "on" icon shows active when enabled and the "off" icon shows active when disabled,
        // so exactly one of the pair looks selected.
        airportOnIcon.setImageResource(enabled ? R.drawable.pins_btn_on_active : R.drawable.pins_btn_on);
        airportOffIcon.setImageResource(enabled ? R.drawable.pins_btn_off : R.drawable.pins_btn_off_active);

        if (prefs.getBoolean("showAirportsV3", true) != enabled) {
            prefs.edit().putBoolean("showAirportsV3", enabled).apply();
            saveAndRefresh();
        }
    }

    private void updateLocationToggle(boolean enabled) {
        locationOnIcon.setImageResource(enabled ? R.drawable.location_on_active : R.drawable.location_on);
        locationOffIcon.setImageResource(enabled ? R.drawable.location_off : R.drawable.location_off_active);

        if (prefs.getBoolean("showMyLocation", true) != enabled) {
            prefs.edit().putBoolean("showMyLocation", enabled).apply();
            saveAndRefresh();
        }
    }

    /**
     * When detached, getActivity is null and the map request is skipped, but the cast map type is
     * still reapplied. The cast assumes the host implements MainContentHost.
     */
    final void saveAndRefresh() {
        MainContentHost listener = (MainContentHost) getActivity();
        if (listener != null) {
            listener.requestMap(new MapReadyCallback() {
                @Override
                public void onMapReady(MapControl map) {
                    BaseActivity.getFlightService().setBounds(map.getVisibleBounds());
                }
            });
        }
        BaseActivity.applyCastMapType();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtLabelNone) {
            updateLabelMode("0");
        } else if (view.getId() == R.id.txtLabelLogo) {
            updateLabelMode("1");
        } else if (view.getId() == R.id.txtLabelText) {
            // The dialog is given this fragment as its target with request code 666.
            // onActivityResult reacts to that code.
            AircraftLabelsDialog dialog = AircraftLabelsDialog.newInstance();
            dialog.setTargetFragment(this, 666);
            dialog.show(getFragmentManager(), "AircraftLabelsDialog");
        } else if (view.getId() == R.id.txtMapNormal) {
            updateMapType("1");
        } else if (view.getId() == R.id.txtMapTerrain) {
            updateMapType("2");
        } else if (view.getId() == R.id.txtMapSatellite) {
            updateMapType("3");
        } else if (view.getId() == R.id.txtMapHybrid) {
            updateMapType("4");
        } else if (view.getId() == R.id.imgAirportOn) {
            updateAirportToggle(true);
        } else if (view.getId() == R.id.imgAirportOff) {
            updateAirportToggle(false);
        } else if (view.getId() == R.id.imgLocationOn) {
            // Turning location on needs the permission. Without it, the activity requests
            // permission with code 3 and the toggle stays as it was.
            boolean hasLocation = PermissionChecks.hasLocationPermission(getContext());

            if (hasLocation) {
                updateLocationToggle(true);
            } else {
                ((BaseActivity) getActivity()).requestLocationPermission(3);
            }
        } else if (view.getId() == R.id.imgLocationOff) {
            updateLocationToggle(false);
        } else if (view.getId() == R.id.emptyArea) {
            // Only reachable on phones, where the empty area has this listener. It expects a
            // fragment tagged "MainContent".
            MainContentFragment fragment =
                    (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");

            fragment.closeSettingsFragment();
        }
         else if (view.getId() == R.id.txtRealisticIcons) {
            // Realistic icons open an upgrade promo dialog instead of changing any preference.
            IapPromoFragment.newInstance(R.string.inapp_ac_models_title, R.string.inapp_available_after_upgrade,
                    R.string.inapp_promo_ac_models, R.drawable.promo_icons). show(getChildFragmentManager(), "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored label mode equals the value passed, so updateLabelMode only redraws here.
        // saveAndRefresh is called explicitly to apply whatever the dialog changed.
        if (requestCode == 666) {
            updateLabelMode(prefs.getString("showAddInfoV3", "0"));
            saveAndRefresh();
        }
    }
}
