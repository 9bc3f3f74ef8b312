/*
 * Shows one airport as a panel with four tabs (main info, delay, arrivals, departures) plus close
 * controls, swapping child fragments into a shared container. newInstance puts the airport, the
 * noCabin flag and the starting tab into the arguments, and stores the two listeners in static
 * fields. onCreate reads the arguments, builds the delay, arrivals and departures children and an
 * app-index action for the starting tab. onActivityCreated then either opens a tab at once or
 * fills a compact header row through updateAirportInfo. selectTab swaps the index action, picks
 * the slide animation by comparing old and new tab indexes, and commits a replace; onStop ends the
 * current action.
 */
package com.dalrevio.google.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import unnamed.AirportCloseListener;
import unnamed.AppIndexListener;
import unnamed.AppUtils;
import unnamed.FeedManager;
import unnamed.UnitFormatter;

public class AirportTabHostFragment extends Fragment {

	/**
	 * Static, so the most recent newInstance call sets the listener that every instance's close
	 * button and close tab call.
	 */
	private static AirportCloseListener tabCloseListener;
	/**
	 * Static like tabCloseListener; receives a start and end call for each indexAction that
	 * selectTab builds.
	 */
	public static AppIndexListener appIndexClient;

	public AirportDelayFragment delayFragment;
	public AirportFragment arrivalsFragment;
	public AirportFragment departuresFragment;
	/**
	 * Created in onActivityCreated only while still null, so an instance assigned earlier is kept.
	 */
	public Fragment mainInfoFragment;

	private ImageView mainTab;
	private ImageView delayTab;
	private ImageView arrivalsTab;
	private ImageView departuresTab;
	private ImageView closeTab;

	public AirportData airport;

	/**
	 * Tab index: 0 main info, 1 delay, 2 arrivals, 3 departures. It is read from the "tab"
	 * argument and then holds the tab shown last.
	 */
	private int selectedTab = 0;
	/**
	 * True until the first selectTab call, which uses the slide-up entry instead of a left or
	 * right slide.
	 */
	private boolean initialTransition = true;
	public boolean isTablet;
	private UnitFormatter altitudeFormatter;
	/**
	 * Set only in the compact-header branch of onActivityCreated, where it becomes the target
	 * density for the flag bitmap.
	 */
	private int screenDensity;
	private ViewGroup rootView;
	private boolean noCabin;
	public Action indexAction;

	/**
	 * The listeners do not go into the Bundle, so only the airport, the flag and the tab are kept
	 * in the arguments.
	 */
	public static AirportTabHostFragment newInstance(AirportData airport, AirportCloseListener tabCloseListener, boolean noCabin, int tab, AppIndexListener appIndexClient) {
		AirportTabHostFragment f = new AirportTabHostFragment();
		AirportTabHostFragment.tabCloseListener = tabCloseListener;
		AirportTabHostFragment.appIndexClient = appIndexClient;
		Bundle args = new Bundle();
		args.putParcelable("airPort", airport);
		args.putBoolean("noCab", noCabin);
		args.putInt("tab", tab);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// The keys must match those written by newInstance.
		airport = args.getParcelable("airPort");
		noCabin = args.getBoolean("noCab");
		selectedTab = args.getInt("tab");

		// The children are built once per onCreate and reused on each tab switch, so returning to
		// a tab shows the same instance.
		arrivalsFragment = AirportFragment.newInstance(airport, "arrivals");
		departuresFragment = AirportFragment.newInstance(airport, "departures");
		delayFragment = AirportDelayFragment.newInstance(airport);

		// The first action matches the starting tab; for example, tab 2 gets the arrivals URL and
		// title.
		indexAction = buildIndexAction(airport, selectedTab);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.airport_tab_host, container, false);

		RelativeLayout closeButton = (RelativeLayout) rootView.findViewById(R.id.tabFragmentCloseButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabCloseListener.onCloseRequested();
			}
		});

		// Tab clicks pass fromAirportPager false, so the left or right slide applies on tablets
		// too.
		mainTab = (ImageView) rootView.findViewById(R.id.airportTab1);
		mainTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(0, false);
			}
		});

		delayTab = (ImageView) rootView.findViewById(R.id.airportTab2);
		delayTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(1, false);
			}
		});

		arrivalsTab = (ImageView) rootView.findViewById(R.id.airportTab3);
		arrivalsTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(2, false);
			}
		});

		departuresTab = (ImageView) rootView.findViewById(R.id.airportTab4);
		departuresTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(3, false);
			}
		});

		closeTab = (ImageView) rootView.findViewById(R.id.airportTab5);
		closeTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabCloseListener.onCloseRequested();
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Decided here rather than in onCreate because it needs the attached activity.
		isTablet = AppUtils.isTabletLayout(getActivity());

		if (isTablet) {
			ViewGroup tabContainer = (ViewGroup) rootView.findViewById(R.id.tabHostContainer);
			tabContainer.setBackgroundResource(R.drawable.tablet_large_info_bg);

			View fragmentContainer = rootView.findViewById(R.id.tabFragmentOuterContainer);
			fragmentContainer.setVisibility(View.VISIBLE);
		}

		if (mainInfoFragment == null) {
			mainInfoFragment = BaseActivity.getFragmentFactory().createAirportInfoFragment(airport);
		}

		// In each of these cases the header row is hidden with INVISIBLE, which keeps its layout
		// space, and a tab opens at once; selectTab also starts the index action.
		if (isTablet || noCabin || selectedTab == 2 || selectedTab == 3) {
			View rowF = rootView.findViewById(R.id.airPortRowF);
			rowF.setVisibility(View.INVISIBLE);

			selectTab(selectedTab, false);

		} else {
			// No selectTab runs in this branch, so the first index action is started here.
			appIndexClient.startAction(indexAction);

			screenDensity = getResources().getDisplayMetrics().densityDpi;
			// updateAirportInfo reads both screenDensity and altitudeFormatter, so they are
			// assigned before it is called.
			altitudeFormatter = new UnitFormatter(getActivity());
			updateAirportInfo();
		}
	}

	public final void updateAirportInfo() {
		TextView cityName = (TextView) rootView.findViewById(R.id.airPortName);
		TextView airportName = (TextView) rootView.findViewById(R.id.airPortLongName);
		ImageView flagBox = (ImageView) rootView.findViewById(R.id.airPortFlag);
		TextView airportAltitude = (TextView) rootView.findViewById(R.id.airPortAltitude);

		// Builds the asset name from the country, for example "United States" gives
		// "united_states", then loads common_binaries/flags_small/united_states.png.
		String flagIconName = airport.country.toLowerCase(Locale.US).replace(" ", "_");

		AssetManager assetManager = getResources().getAssets();
		InputStream istr = null;
		try {
			istr = assetManager.open("common_binaries/flags_small/" + flagIconName + ".png");
			flagBox.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			Log.d("airtrack", "Could not find flag for country " + flagIconName);
			// A missing asset hides the flag with GONE and leaves istr null, so decoding is
			// skipped.
			flagBox.setVisibility(View.GONE);
		}
		if (istr != null) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Decoding from 320 to the screen density scales the bitmap: on a 480 dpi screen the
			// flag is 1.5 times larger, on a 160 dpi screen it is half size.
			o.inDensity = 320;
			o.inTargetDensity = screenDensity;
			flagBox.setImageBitmap(BitmapFactory.decodeStream(istr, null, o));
		}

		airportName.setText(airport.getName());
		// Shows the city with its IATA code in parentheses, for example "Paris (CDG)".
		cityName.setText(airport.city + " (" + airport.iata + ")");
		airportAltitude.setText(altitudeFormatter.formatAltitude(airport.altitude));
	}

	public final void selectTab(int tab, boolean fromAirportPager) {
		// Ends the old action before starting one for the new tab. Tabs 0 and 1 share the base URL
		// and title.
		if (indexAction != null) {
			appIndexClient.endAction(indexAction);
			indexAction = buildIndexAction(airport, tab);
			appIndexClient.startAction(indexAction);
		}

		View containerB = rootView.findViewById(R.id.tabFragmentOuterContainer);
		containerB.setVisibility(RelativeLayout.VISIBLE);

		TextView mainInfoHeaderName = (TextView) rootView.findViewById(R.id.mainInfoHeaderName);
		mainInfoHeaderName.setText(airport.getName());

		// On phones only, a running feed refresh is stopped and the activity is locked to
		// portrait.
		if (!isTablet) {
			FeedManager f = BaseActivity.getFlightService();
			if (f != null && !f.paused) {
				f.stopFeedRefresh();
			}
			if (getActivity() != null) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// All four icons are reset to inactive, and the switch below sets the active one.
		mainTab.setImageResource(R.drawable.airport_main);
		delayTab.setImageResource(R.drawable.airport_delay);
		arrivalsTab.setImageResource(R.drawable.airport_arrival_button);
		departuresTab.setImageResource(R.drawable.airport_departure_button);

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// The first call fades the header in over 450 ms and, on phones, slides the child up from
		// the bottom; on tablets it uses no animation.
		if (initialTransition) {
			initialTransition = false;
			if (!isTablet) {
				mainInfoHeaderName.setAlpha(0);
				mainInfoHeaderName.animate().alpha(1).setDuration(450).start();
				fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom, 0);
			}
		} else if (!fromAirportPager || !isTablet) {
			View container = rootView.findViewById(R.id.tabFragmentOuterContainer);
			container.setBackgroundColor(Color.WHITE);

			// selectedTab still holds the old tab here: moving from 3 to 1 slides in from the
			// left, and moving from 0 to 2, or to the same tab, slides in from the right.
			if (selectedTab > tab)
				fragmentTransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
			else
				fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
		}

		// Updated only after the direction check, which needs the old value.
		selectedTab = tab;

		// A tab outside 0 to 3 commits a transaction with no replace and leaves every icon
		// inactive.
		switch (selectedTab) {
		case 0:
			mainTab.setImageResource(R.drawable.main_info_active);
			fragmentTransaction.replace(R.id.tabFragmentContainer, mainInfoFragment);
			break;
		case 1:
			delayTab.setImageResource(R.drawable.percentage_icon_active);
			fragmentTransaction.replace(R.id.tabFragmentContainer, delayFragment);
			break;
		case 2:
			arrivalsTab.setImageResource(R.drawable.airport_arrival_active);
			fragmentTransaction.replace(R.id.tabFragmentContainer, arrivalsFragment);
			break;
		case 3:
			departuresTab.setImageResource(R.drawable.airport_departure_active);
			fragmentTransaction.replace(R.id.tabFragmentContainer, departuresFragment);
			break;
		}

		fragmentTransaction.commit();
	}

	@Override
	public void onStop() {
		// appIndexClient is null-checked here but not in selectTab or onActivityCreated.
		if (indexAction != null && appIndexClient != null) {
			appIndexClient.endAction(indexAction);
		}
		super.onStop();
	}

	/**
	 * Builds the URL from the lowercased IATA code and the title as "Name (IATA/ICAO)", adding a
	 * suffix for tabs 2 and 3. For example, IATA "LHR" with tab 3 gives a path ending
	 * "/airport/lhr/departures" and a title ending "(LHR/EGLL) - Departures".
	 */
	public static Action buildIndexAction(AirportData airport, int tab) {
		String url = "http://www.airtrack.example/airport/" + airport.getIata().toLowerCase(Locale.US);
		String title = airport.getName() + " (" + airport.getIata() + "/" + airport.getIcao() + ")";

		if (tab == 2) {
			url += "/arrivals";
			title += " - Arrivals";
		} else if (tab == 3) {
			url += "/departures";
			title += " - Departures";
		}

		Thing airportThing = new Thing.Builder().setName(title).setUrl(Uri.parse(url))
				.build();

        return new Action.Builder(Action.TYPE_VIEW).setObject(airportThing).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}
}
