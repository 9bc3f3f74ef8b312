/*
 * Shows delay statistics for one airport: it requests the airport board for the airport's code,
 * then fills a three-page pager (yesterday, recent, today) from the arrival and departure stats in
 * the reply and runs a once-a-second clock for the airport's time zone. The request starts in
 * onCreateView and its result is applied on the UI thread; if the fragment is paused when the
 * result lands, that UI update is parked in pendingResult and replayed by onResume. startClock,
 * onPause and onResume share clockTimer and clockOffset, so the clock stops while paused and
 * restarts with the last known offset. Instances must come from newInstance, because onCreate
 * reads the airport from the arguments it sets.
 */
package com.dalrevio.google.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportBoardAirportDetails;
import com.dalrevio.google.entity.AirportBoardAirportStats;
import com.dalrevio.google.entity.AirportBoardResponse;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.widgets.CircleIndexView;
import com.dalrevio.google.widgets.HalfcircleIndexView;
import com.obdaren.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AirportBoardParser;
import unnamed.AirportBoardListener;
import unnamed.ColorScale;
import unnamed.DataLoader;
import unnamed.FeedManager;
import unnamed.TimeFormatter;
import unnamed.TimeUtils;

public class AirportDelayFragment extends Fragment {
    ProgressBar progressBar;
    LinearLayout clockContainer;
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView infoText;
    TextView timeZoneText;

    private FeedManager apiClient;
    /**
     * Base address of the board service; onCreateView appends a '?' and the query directly to it.
     */
    private String boardUrl;
    private AirportData airport;
    private View promoContent;

    private TextView boardTime;
    private TextView dateText;

    private Timer clockTimer;
    private TimeFormatter clockFormatter;

    /**
     * Stores the airport under the "airPort" key; onCreate reads it back under the same key, so
     * both strings must stay identical.
     */
    public static AirportDelayFragment newInstance(AirportData airport) {
        //create bundle
        Bundle bundle = new Bundle();
        bundle.putParcelable("airPort", airport);

        AirportDelayFragment fragment = new AirportDelayFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Arguments exist only when the fragment was built through newInstance; otherwise bundle
        // is null here.
        Bundle bundle = getArguments();
        // Both helpers below get the application context, which outlives the activity this
        // fragment is attached to.
        boardUrl = DataLoader.getAirportSearchUrl(getActivity().getApplicationContext());
        airport = bundle.getParcelable("airPort");

        apiClient = BaseActivity.getFlightService();

        clockFormatter = new TimeFormatter(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.airport_delay, container, false);

        // promotion content (free version), hidden here
        promoContent = v.findViewById(R.id.promoContentFree);
        // The promotion block is part of the shared layout but is always hidden by this fragment.
        promoContent.setVisibility(View.GONE);

        View btnUpgrade = v.findViewById(R.id.btnUpgrade);
        // The upgrade button may be absent from the inflated layout, hence the null check before
        // wiring it.
        if (btnUpgrade != null) {
            btnUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open google play
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW with a market: URI hands the link to whichever installed app
                    // handles that scheme.
                    intent.setData(Uri.parse("market://details?id=com.example.upgradeapp&referrer=utm_source%3Dfreeapp"));
                    startActivity(intent);
                }
            });
        }

        //find elements
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        clockContainer = (LinearLayout) v.findViewById(R.id.airPortClockContainer);

        boardTime = (TextView) v.findViewById(R.id.txtBoardTime);
        timeZoneText = (TextView) v.findViewById(R.id.txtBoardTimeZone);
        dateText = (TextView) v.findViewById(R.id.txtBoardDate);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        // Tab order must match DelayPagerAdapter positions: 0 yesterday, 1 recent, 2 today.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.cab_airport_delay_yesterday).toUpperCase(Locale.US)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.cab_airport_delay_recent).toUpperCase(Locale.US)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.cab_airport_delay_today).toUpperCase(Locale.US)));
        // Tab taps drive the pager here; the page-change listener added after loading drives the
        // tabs back, so both stay in step whichever one the user touches.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        infoText = (TextView) v.findViewById(R.id.txtInfo);

        //hide the pager until data is loaded, show progress meanwhile
        viewPager.setVisibility(View.GONE);

        // The pager stays hidden and the spinner shows until one of the two callbacks below
        // replaces them.
        progressBar.setVisibility(View.VISIBLE);

        // For an airport whose iata is "ABC" this yields boardUrl followed by
        // "?code=ABC&plugin[]=details".
        String url = boardUrl + String.format("?code=%s&plugin[]=details", airport.iata);

        @SuppressWarnings("rawtypes")
		AirportBoardParser parser = new AirportBoardParser();

        // The listener may be called off the UI thread, so each branch posts its view changes
        // through runOnUiThread.
        apiClient.fetchJson(url, parser, new AirportBoardListener() {
            @Override
            public void onLoaded(final AirportBoardResponse response) {
                // If the fragment has been detached by the time the reply arrives, getActivity is
                // null and the reply is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A response that arrives after onPause is held and applied in
                            // onResume.
                            if (!paused) {
                                progressBar.setVisibility(View.GONE);
                                // Shows the zone code in parentheses, e.g. a code of "CET" becomes
                                // "(CET)".
                                timeZoneText.setText("(" + response.getAirportDetails().getAirportTimezoneCode() + ")");

                                // Both stats are required because DelayPagerAdapter reads from
                                // both on every page without null checks.
                                if (response.getAirportDetails().getArrivalStats() != null
                                        && response.getAirportDetails().getDepartureStats() != null) {

                                    infoText.setVisibility(View.GONE);
                                    tabLayout.setVisibility(View.VISIBLE);
                                    viewPager.setVisibility(View.VISIBLE);

                                    // A new adapter is built per reply and captures these details
                                    // once; later replies need a new adapter to show new numbers.
                                    viewPager.setAdapter(new DelayPagerAdapter(response.getAirportDetails()));
                                    //update tabs when page changes by swipe
                                    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                                        @Override
                                        public void onPageSelected(int position) {
                                            tabLayout.getTabAt(position).select();
                                        }
                                    });

                                    // Opens on the recent page; moving from page 0 to 1 fires the
                                    // listener above, which selects the matching tab.
                                    viewPager.setCurrentItem(1, false);

                                    // success, start clock
                                    startClock(response.getAirportDetails().getAirportTimezoneOffset());

                                } else {
                                    // se nema podaci o kasnjenju, texte o gresci, ali se prikazuje ako zbog nekog razloga nije otisao kod greske
                                    infoText.setVisibility(View.VISIBLE);
                                    infoText.setText(R.string.cab_airport_delay_no_data);

                                    // The clock still starts without stats, since the time zone
                                    // offset comes with the airport details.
                                    startClock(response.getAirportDetails().getAirportTimezoneOffset());
                                }
                            } else {
                                // Only the latest parked update is kept; storing this Runnable
                                // lets onResume replay the same UI work once the fragment is
                                // visible.
                                pendingResult = this;
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorUrl, Exception exception) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!paused) {
                                // The failure path starts no timer and hides the clock area
                                // instead.
                                clockContainer.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText(R.string.cab_airport_error);
                            } else {
                                // A failure that lands while paused is parked the same way as a
                                // success and replayed by onResume.
                                pendingResult = this;
                            }
                        }
                    });
                }

            }
        });
        return v;
    }

    /**
     * Starts or restarts the per-second clock; timezoneOffset is in seconds, added to UTC to get
     * the airport's time.
     */
    private void startClock(final int timezoneOffset) {
        // Cancels any running clock first so only one timer ever posts ticks; a cancelled Timer
        // cannot take new tasks, so a fresh one is created below.
        if (clockTimer != null) {
            clockTimer.cancel();
        }

        // Remembered so onResume can restart the clock after onPause cancels it.
        clockOffset = timezoneOffset;
        clockTimer = new Timer("DigitalClock");
        // First tick after 1 ms, then every 1000 ms; at fixed rate, ticks missed during a stall
        // run back to back to catch up.
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; views may only be touched on the UI thread,
                // hence the post below, and ticks are skipped while detached.
                Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Computed fresh each tick: take now, switch to UTC and shift by the
                            // offset, e.g. an offset of 7200 moves the instant two hours ahead.
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                            cal.add(Calendar.SECOND, timezoneOffset);

                            // Passes the shifted instant in whole seconds with 0 as the second
                            // argument, so the offset added above is the only adjustment made
                            // here.
                            boardTime.setText(clockFormatter.formatTimeOffsetSeconds(cal.getTimeInMillis() / 1000, 0));
                            dateText.setText(TimeUtils.formatDayDate(cal.getTimeInMillis() / 1000));
                        }
                    });
                }
            }
        }, 1, 1000);
        // The clock area is made visible only once a timer exists, and is hidden again only by the
        // failure path.
        clockContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Read and written on the UI thread only: lifecycle methods and the runOnUiThread callbacks
     * both run there.
     */
    boolean paused;
    /**
     * Holds the last UI update that arrived while paused; cleared when replayed.
     */
    private Runnable pendingResult;
    /**
     * Null until a reply has started the clock, so onResume starts no timer before data has
     * arrived.
     */
    private Integer clockOffset;

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Restarts the clock that onPause cancelled, using the offset from the last reply.
        if (clockOffset != null) {
            startClock(clockOffset);
        }
        // Cleared before running, so the parked update runs exactly once; if it calls startClock,
        // that call cancels the timer just started above.
        if (pendingResult != null) {
            Runnable result = pendingResult;
            pendingResult = null;
            result.run();
        }
    }

    @Override
    public void onPause() {
        // Set before the callbacks below can run on the UI thread, so a board response arriving
        // while paused is held. onResume applies it and restarts the clock.
        paused = true;

        // Stops ticks while not visible; clockOffset is kept so onResume can start a new timer.
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        super.onPause();
    }

    /**
     * Builds the three stat pages from one reply; page content depends only on position and the
     * stats captured in the constructor.
     */
    final class DelayPagerAdapter extends PagerAdapter {
        private AirportBoardAirportStats departureStats;
        private AirportBoardAirportStats arrivalStats;

        /**
         * Both stats are read once here; the caller creates the adapter only when both are
         * non-null.
         */
        public DelayPagerAdapter(AirportBoardAirportDetails details) {
            arrivalStats = details.getArrivalStats();
            departureStats = details.getDepartureStats();
        }

        @Override
        public int getCount() {
            // Fixed at three pages to match the three tabs.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and attached below; each call builds a fresh view, so a
            // page destroyed and recreated by the pager is filled again from the same stats.
            View v = getActivity().getLayoutInflater().inflate(R.layout.airport_delay_slide, null);

            LinearLayout recentContainer = (LinearLayout) v.findViewById(R.id.recentContainer);
            LinearLayout trendContainer = (LinearLayout) v.findViewById(R.id.trendContainer);
            // values
            CircleIndexView arrivalDelayIndex = (CircleIndexView) v.findViewById(R.id.arrivalDelayIndex);
            CircleIndexView departureDelayIndex = (CircleIndexView) v.findViewById(R.id.departureDelayIndex);
            TextView averageArrivalDelay = (TextView) v.findViewById(R.id.averageArrivalDelay);
            TextView averageArrivalDelayText = (TextView) v.findViewById(R.id.averageArrivalDelayText);
            TextView averageDepartureDelay = (TextView) v.findViewById(R.id.averageDepartureDelay);
            TextView averageDepartureDelayText = (TextView) v.findViewById(R.id.averageDepartureDelayText);
            HalfcircleIndexView delayedArrivals = (HalfcircleIndexView) v.findViewById(R.id.delayedArrivals);
            HalfcircleIndexView delayedDepartures = (HalfcircleIndexView) v.findViewById(R.id.delayedDepartures);
            HalfcircleIndexView canceledArrivals = (HalfcircleIndexView) v.findViewById(R.id.canceledArrivals);
            HalfcircleIndexView canceledDepartures = (HalfcircleIndexView) v.findViewById(R.id.canceledDepartures);
            // labels
            TextView txtArrivalTrend = (TextView) v.findViewById(R.id.txtArrivalTrend);
            ImageView imgArrivalTrend = (ImageView) v.findViewById(R.id.imgArrivalTrend);
            TextView txtDepartureTrend = (TextView) v.findViewById(R.id.txtDepartureTrend);
            ImageView imgDepartureTrend = (ImageView) v.findViewById(R.id.imgDepartureTrend);

            // Tapping the delay index label opens an explanation dialog whose close button just
            // dismisses it.
            View txtDelayIndex = v.findViewById(R.id.txtDelayIndex);
            txtDelayIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.cab_airport_delay_index);
                    builder.setMessage(R.string.cab_airport_delay_explanation);
                    builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // Yesterday: only delayed and cancelled gauges are filled; recent-only and trend
            // sections are hidden.
            if (position == 0) {
                recentContainer.setVisibility(View.GONE);
                trendContainer.setVisibility(View.GONE);

                // Delayed percentages are coloured with colorForRatio, cancelled ones with
                // colorForFraction, and the index and averages with colorForValue.
                delayedArrivals.setValue(arrivalStats.getYesterdayDelayedPercent());
                delayedArrivals.setColor(ColorScale.colorForRatio(arrivalStats.getYesterdayDelayedPercent()));
                delayedArrivals.setFlights(arrivalStats.getYesterdayDelayedQuantity());

                delayedDepartures.setValue(departureStats.getYesterdayDelayedPercent());
                delayedDepartures.setColor(ColorScale.colorForRatio(departureStats.getYesterdayDelayedPercent()));
                delayedDepartures.setFlights(departureStats.getYesterdayDelayedQuantity());

                canceledArrivals.setValue(arrivalStats.getYesterdayCanceledPercent());
                canceledArrivals.setColor(ColorScale.colorForFraction(arrivalStats.getYesterdayCanceledPercent()));
                canceledArrivals.setFlights(arrivalStats.getYesterdayCanceledQuantity());

                canceledDepartures.setValue(departureStats.getYesterdayCanceledPercent());
                canceledDepartures.setColor(ColorScale.colorForFraction(departureStats.getYesterdayCanceledPercent()));
                canceledDepartures.setFlights(departureStats.getYesterdayCanceledQuantity());
            } else if (position == 1) {
                recentContainer.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.VISIBLE);

                arrivalDelayIndex.setValue(arrivalStats.getRecentDelayIndex());
                arrivalDelayIndex.setColor(ColorScale.colorForValue(arrivalStats.getRecentDelayIndex()));

                departureDelayIndex.setValue(departureStats.getRecentDelayIndex());
                departureDelayIndex.setColor(ColorScale.colorForValue(departureStats.getRecentDelayIndex()));

                averageArrivalDelay.setText(String.valueOf(arrivalStats.getRecentDelayAvg()));
                averageArrivalDelay.setTextColor(ColorScale.colorForValue(arrivalStats.getRecentDelayAvg()));
                averageArrivalDelayText.setTextColor(ColorScale.colorForValue(arrivalStats.getRecentDelayAvg()));

                averageDepartureDelay.setText(String.valueOf(departureStats.getRecentDelayAvg()));
                averageDepartureDelay.setTextColor(ColorScale.colorForValue(departureStats.getRecentDelayAvg()));
                averageDepartureDelayText.setTextColor(ColorScale.colorForValue(departureStats.getRecentDelayAvg()));

                delayedArrivals.setValue(arrivalStats.getRecentDelayedPercent());
                delayedArrivals.setColor(ColorScale.colorForRatio(arrivalStats.getRecentDelayedPercent()));
                delayedArrivals.setFlights(arrivalStats.getRecentDelayedQuantity());

                delayedDepartures.setValue(departureStats.getRecentDelayedPercent());
                delayedDepartures.setColor(ColorScale.colorForRatio(departureStats.getRecentDelayedPercent()));
                delayedDepartures.setFlights(departureStats.getRecentDelayedQuantity());

                canceledArrivals.setValue(arrivalStats.getRecentCanceledPercent());
                canceledArrivals.setColor(ColorScale.colorForFraction(arrivalStats.getRecentCanceledPercent()));
                canceledArrivals.setFlights(arrivalStats.getRecentCanceledQuantity());

                canceledDepartures.setValue(departureStats.getRecentCanceledPercent());
                canceledDepartures.setColor(ColorScale.colorForFraction(departureStats.getRecentCanceledPercent()));
                canceledDepartures.setFlights(departureStats.getRecentCanceledQuantity());

                // Trend text "up" maps to the ascending label and icon, "down" to descending, and
                // any other value to static.
                if (arrivalStats.getRecentTrend().equals("up")) {
                    txtArrivalTrend.setText(R.string.cab_airport_trend_asc);
                    imgArrivalTrend.setImageResource(R.drawable.airport_delay_trend_asc);
                } else if (arrivalStats.getRecentTrend().equals("down")) {
                    txtArrivalTrend.setText(R.string.cab_airport_trend_desc);
                    imgArrivalTrend.setImageResource(R.drawable.airport_delay_trend_desc);
                } else {
                    txtArrivalTrend.setText(R.string.cab_airport_trend_static);
                    imgArrivalTrend.setImageResource(R.drawable.airport_delay_trend_static);
                }

                if (departureStats.getRecentTrend().equals("up")) {
                    txtDepartureTrend.setText(R.string.cab_airport_trend_asc);
                    imgDepartureTrend.setImageResource(R.drawable.airport_delay_trend_asc);
                } else if (departureStats.getRecentTrend().equals("down")) {
                    txtDepartureTrend.setText(R.string.cab_airport_trend_desc);
                    imgDepartureTrend.setImageResource(R.drawable.airport_delay_trend_desc);
                } else {
                    txtDepartureTrend.setText(R.string.cab_airport_trend_static);
                    imgDepartureTrend.setImageResource(R.drawable.airport_delay_trend_static);
                }
            } else if (position == 2) {
                recentContainer.setVisibility(View.GONE);
                trendContainer.setVisibility(View.GONE);

                delayedArrivals.setValue(arrivalStats.getTodayDelayedPercent());
                delayedArrivals.setColor(ColorScale.colorForRatio(arrivalStats.getTodayDelayedPercent()));
                delayedArrivals.setFlights(arrivalStats.getTodayDelayedQuantity());

                delayedDepartures.setValue(departureStats.getTodayDelayedPercent());
                delayedDepartures.setColor(ColorScale.colorForRatio(departureStats.getTodayDelayedPercent()));
                delayedDepartures.setFlights(departureStats.getTodayDelayedQuantity());

                canceledArrivals.setValue(arrivalStats.getTodayCanceledPercent());
                canceledArrivals.setColor(ColorScale.colorForFraction(arrivalStats.getTodayCanceledPercent()));
                canceledArrivals.setFlights(arrivalStats.getTodayCanceledQuantity());

                canceledDepartures.setValue(departureStats.getTodayCanceledPercent());
                canceledDepartures.setColor(ColorScale.colorForFraction(departureStats.getTodayCanceledPercent()));
                canceledDepartures.setFlights(departureStats.getTodayCanceledQuantity());
            }

            // The pager requires instantiateItem to add the view to the container itself.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem, since the object passed back is that same
            // view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // identifies the page.
            return v == obj;
        }
    }
}
