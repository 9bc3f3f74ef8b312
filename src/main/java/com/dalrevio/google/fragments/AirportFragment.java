/*
 * Shows one airport's arrivals or departures board as a paged list with pull-to-refresh and a
 * running local clock. onCreate reads the arguments and fixes today's UTC day bounds. onCreateView
 * wires the list, its header and footer buttons, then requests the first 25 flights. loadBoard
 * fetches JSON and, on the UI thread, either replaces the flight list (when reloadPending is set)
 * or merges an earlier or later page into it, then rebuilds the adapter rows with date separators.
 * Each successful load schedules a one-shot auto-refresh; onPause sets isPaused and stops both
 * timers, and onResume runs the same reload as pull-to-refresh.
 */
package com.dalrevio.google.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.AirportActivity;
import com.dalrevio.google.entity.AirportBoardFlightData;
import com.dalrevio.google.entity.AirportBoardResponse;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AirportBoardAdapter;
import unnamed.AirportBoardParser;
import unnamed.AirportBoardListener;
import unnamed.DataLoader;
import unnamed.EncryptedPrefs;
import unnamed.FeedManager;
import unnamed.MapActionListener;
import unnamed.SearchStatusDialog;
import unnamed.TimeFormatter;
import unnamed.TimeUtils;

/**
 * Handles clicks for the Load previous and Load next buttons in the list header and footer, and
 * for the two promo buttons when the layout has them.
 */
public class AirportFragment extends Fragment  implements View.OnClickListener {


    // Auto refresh timer interval, after reaching timeout all data is purged and replaced
    private static int refreshIntervalMs = 30 * 1000;

    private AirportData airport;
    private LinearLayout boardInfo;
    ListView boardList;
    ImageView nextButton;
    ImageView prevButton;
    private RelativeLayout prevContainer;
    private RelativeLayout nextContainer;
    ProgressBar prevProgress;
    ProgressBar nextProgress;

    /**
     * Replaced in onCreate by the fragment argument; the code branches only on "arrivals" and
     * "departures", so any other value leaves timestamps at 0 and the flight list empty.
     */
    String boardType = "arrivals";
    /**
     * Number of earlier pages loaded, lowered by one per Load previous click; with pageNumber it
     * sizes reloads as (pageNumber - pageOffset) * 25, e.g. pageNumber 2 and pageOffset -1 give 75
     * flights.
     */
    int pageOffset = 0;
    int pageNumber = 1;
    /**
     * Page number reported by the last forward response; when it equals the requested page the
     * Load next footer is hidden.
     */
    private int currentPage = 1;
    // Timestamp of the first load, reused when loading next pages
    private int initialTimestamp = TimeUtils.getUtcTimestamp();
    /**
     * Flight rows in board order; earlier pages are inserted at index 0 and later pages appended,
     * and a reload replaces the whole list.
     */
    ArrayList<AirportBoardFlightData> flights = new ArrayList<>();
    /**
     * Flights plus date separator rows, rebuilt from flights on every successful response and
     * handed to the adapter as its items.
     */
    private ArrayList<AirportBoardFlightData> displayItems = new ArrayList<>();
    private EncryptedPrefs billing;
    private LinearLayout boardContent;
    private LinearLayout clockContainer;
    private AirportBoardAdapter adapter;
    private FeedManager feedManager;
    TextView boardTimeText;
    private TextView timeZoneText;
    private TextView starDescription;
    TimeFormatter timeFormatter;
    String baseUrl;
    TextView boardDateText;
    private ProgressBar loadingProgress;
    private TextView infoText;
    private int airportTimezoneOffset;
    private String airportTimezoneCode;
    private SwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private DataSetObserver adapterObserver;
    private Timer clockTimer;
    private Timer autoRefreshTimer;
    private View promoContent;
    private View promoContentFree;
    /**
     * UTC midnight of the current day and the following midnight, in seconds, fixed once in
     * onCreate; separators are inserted where consecutive flights cross either bound.
     */
    private double dayStartUtc;
    private double dayEndUtc;
    /**
     * Shift added to scheduled times before they are compared with the day bounds; updated only
     * when a reload response arrives, from the formatter's time zone mode.
     */
    private int timezoneOffsetSeconds = 0;
    /**
     * True means the next response replaces the whole list and restarts the clock; false means it
     * is a page to merge. Starts true so the first load counts as a reload.
     */
    boolean reloadPending = true;
    private boolean isFirstLoad = true;
    /**
     * Set when a response ends a pull-to-refresh, so the observer scrolls back to the first row
     * after the header.
     */
    boolean wasRefreshing = false;
    /**
     * Set by a Load previous click and cleared by the observer on the next data change, which
     * keeps the view near the rows the user was reading.
     */
    boolean loadingPrevious = false;
    /**
     * Set in onPause; response runnables check it and drop their result, and onResume uses it to
     * decide whether to reload.
     */
    private boolean isPaused;

    /**
     * Observes adapter changes while the fragment is resumed and adjusts the scroll position after
     * a refresh or an earlier-page load.
     */
    final class BoardObserver extends android.database.DataSetObserver {
        /**
         * Row count at the previous change; -1 until the first change, so no scroll adjustment is
         * made before a baseline exists.
         */
        private int lastCount = -1;

        public BoardObserver() {
        }

        @Override
        public void onChanged() {
            final int count = adapter.getCount();
            // Position 0 is the header, so selecting 1 shows the first board row; the post runs
            // after the list has laid out the new rows.
            if (wasRefreshing) {
                boardList.post(new Runnable() {
                    @Override
                    public void run() {
                        boardList.setSelection(1);
                    }
                });
            }
            else if (loadingPrevious) {
                loadingPrevious = false;
                if (lastCount != -1) {
                    // Rows added at the front, separators included; e.g. 30 rows before and 57
                    // after gives 27, and selecting 26 lands near where the earlier first row now
                    // sits.
                    final int delta = count - lastCount;
                    // Small additions of fewer than 5 rows leave the scroll position as the list
                    // keeps it.
                    if (delta >= 5) {
                        boardList.post(new Runnable() {
                            @Override
                            public void run() {
                                boardList.setSelection(delta - 1);
                            }
                        });
                    }
                }
            }
            // Recorded on every change, including refresh changes, so the next earlier-page delta
            // is measured from the latest count.
            lastCount = count;
        }
    }

    /**
     * The argument keys written here are the same keys onCreate reads back, so a rename must
     * change both.
     */
    public static AirportFragment newInstance(AirportData airport, String airportBoardTypeToLoad) {
        AirportFragment frag = new AirportFragment();

        Bundle args = new Bundle();
        args.putParcelable("airPort", airport);
        args.putString("airportBoardTypeLoaded", airportBoardTypeToLoad);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base URL for the board request; loadBoard appends the query string to it.
        baseUrl = DataLoader.getAirportSearchUrl(getActivity().getApplicationContext());

        timeFormatter = new TimeFormatter(getActivity());

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        boardType = getArguments().getString("airportBoardTypeLoaded");
        airport = (AirportData) getArguments().getParcelable("airPort");

        feedManager = BaseActivity.getFlightService();

        billing = new EncryptedPrefs(getActivity(), "SKU", "PREFS_KEY_PLACEHOLDER");

        adapterObserver = new BoardObserver();

        // Set the day start and end seconds for day separation
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        calendar.setTimeZone(tz);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Milliseconds are divided as a long before widening, so the bound is a whole number of
        // seconds; the end bound is 86400 seconds later.
        dayStartUtc = calendar.getTimeInMillis() / 1000;
        dayEndUtc = dayStartUtc + (24 * 60 * 60);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.airport_popup, container, false);

        // The promo buttons are looked up with a null check because the layout may not contain
        // them.
        View btnPromoAccept = v.findViewById(R.id.btnPromoAccept);
        if (btnPromoAccept != null)
            btnPromoAccept.setOnClickListener(this);

        View btnUpgrade = v.findViewById(R.id.btnUpgrade);
        if (btnUpgrade != null)
            btnUpgrade.setOnClickListener(this);

        // List header and footer hold the load previous / load next buttons
        View header = inflater.inflate(R.layout.airport_popup_list_header, null);
        View footer = inflater.inflate(R.layout.airport_popup_list_footer, null);

        boardContent = (LinearLayout) v.findViewById(R.id.boardContent);
        promoContent = v.findViewById(R.id.promoContent);
        promoContentFree = v.findViewById(R.id.promoContentFree);
        // These views are searched inside boardContent, so they must be descendants of that
        // container in the layout.
        infoText = (TextView) boardContent.findViewById(R.id.arrivalBoardInfoText);
        loadingProgress = (ProgressBar) boardContent.findViewById(R.id.progressBar);
        boardInfo = (LinearLayout) boardContent.findViewById(R.id.boardInfo);
        clockContainer = (LinearLayout) v.findViewById(R.id.airPortClockContainer);
        boardTimeText = (TextView) v.findViewById(R.id.txtBoardTime);
        timeZoneText = (TextView) v.findViewById(R.id.txtBoardTimeZone);
        boardDateText = (TextView) v.findViewById(R.id.txtBoardDate);
        starDescription = (TextView) footer.findViewById(R.id.txtStarDescription);
        prevContainer = (RelativeLayout) header.findViewById(R.id.airportLoadPrevContainer);
        prevButton = (ImageView) header.findViewById(R.id.airportLoadPrev);
        prevProgress = (ProgressBar) header.findViewById(R.id.airportLoadPrevProgress);
        nextContainer = (RelativeLayout) footer.findViewById(R.id.airportLoadNextContainer);
        nextButton = (ImageView) footer.findViewById(R.id.airportLoadNext);
        nextProgress = (ProgressBar) footer.findViewById(R.id.airportLoadNextProgress);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Pull to refresh
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // Pull-to-refresh reloads every page loaded so far in one request as page 1, replacing the
        // list because reloadPending is set.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPending = true;
                // The list is disabled until the response or failure handler re-enables it.
                boardList.setEnabled(false);
                // When earlier pages are shown, the reload starts from the first flight's
                // scheduled time so those rows are fetched again.
                if (flights.size() > 0  && pageOffset < 0) {
                    int timestamp = 0;
                    if (boardType.equals("arrivals")) {
                        timestamp = flights.get(0).getArrivalTimestampScheduled();
                    } else if (boardType.equals("departures")) {
                        timestamp = flights.get(0).getDepartureTimestampScheduled();
                    }
                    // Go back at most one day, load at most 100 flights
                    int utcTimestamp = TimeUtils.getUtcTimestamp();
                    // Clamps the start to just under one day back, e.g. a first flight 30 hours
                    // old is replaced by now minus 86399 seconds.
                    if ((utcTimestamp - timestamp) > 86400) {
                        timestamp = utcTimestamp - 86400 + 1;
                    }
                    // Forward pages plus earlier pages, 25 rows each, capped at 100 flights.
                    int airportBoardDepartuteQty = (pageNumber - pageOffset) * 25;
                    if (airportBoardDepartuteQty > 100) {
                        airportBoardDepartuteQty = 100;
                    }
                    loadBoard(boardType, 1, airportBoardDepartuteQty, timestamp);
                } else {
                    // Without earlier pages the reload starts from the current UTC time rather
                    // than from initialTimestamp.
                    int timestamp = TimeUtils.getUtcTimestamp();
                    // Reload all pages loaded so far, at most 100 flights
                    int airportBoardDepartuteQty = (pageNumber - pageOffset) * 25;
                    if (airportBoardDepartuteQty > 100) {
                        airportBoardDepartuteQty = 100;
                    }
                    loadBoard(boardType, 1, airportBoardDepartuteQty, timestamp);
                }
            }
        };
        swipeContainer.setOnRefreshListener(refreshListener);

        // Header and footer are added before setAdapter, which older Android versions require; the
        // header takes position 0.
        boardList = (ListView) v.findViewById(android.R.id.list);
        boardList.addHeaderView(header);
        boardList.addFooterView(footer);
        adapter = new AirportBoardAdapter(getActivity());
        boardList.setAdapter(adapter);
        boardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, final View itemView, final int position, long id) {

                // Don't react to headers and footer
                int count = adapter.getCount();
                if (position <= 0 || position > count) {
                    return;
                }

                AirportBoardFlightData data = (AirportBoardFlightData) listView
                        .getItemAtPosition(position);

                // Live flights are passed to the host activity, which must implement
                // MapActionListener or the cast throws; other flights open a status dialog.
                if (data.isLive()) {
                    ((MapActionListener) getActivity()).onItemClicked(data.getFlightId(), data.getCallsign());
                } else {
                    String originIata = "";
                    String destinationIata = "";
                    int originOffset = 0;
                    int destinationOffset = 0;
                    String originTimeZoneAbbr = "";
                    String destinationTimeZoneAbbr = "";

                    // For arrivals the board airport is the destination, for departures it is the
                    // origin, so its stored offset and zone code fill that side of the dialog.
                    if (boardType.equals("arrivals")) {
                        originIata = data.getDepartureAirportIataCode();
                        destinationIata = airport.iata;
                        originOffset = data.getDepartureAirportTimezoneOffset();
                        destinationOffset = airportTimezoneOffset;
                        originTimeZoneAbbr = data.getDepartureAirportTimezoneAbbr();
                        destinationTimeZoneAbbr = airportTimezoneCode;
                    } else if (boardType.equals("departures")) {
                        originIata = airport.iata;
                        destinationIata = data.getArrivalAirportIataCode();
                        originOffset = airportTimezoneOffset;
                        destinationOffset = data.getArrivalAirportTimezoneOffset();
                        originTimeZoneAbbr = airportTimezoneCode;
                        destinationTimeZoneAbbr = data.getArrivalAirportTimezoneAbbr();
                    }

                    // Modal status window
                    SearchStatusDialog.buildStatusDialog(getActivity(), originTimeZoneAbbr, destinationTimeZoneAbbr,
                            data.getDepartureTimestampScheduled(), originOffset, data.getDepartureTimestampReal(),
                            data.getArrivalTimestampScheduled(), destinationOffset, data.getGenericStatus(), data.getGenericType(), data.getDiverted(),
                            data.getEventTimeUTC(), data.getEventTimeAirport(), data.isAmbiguous(), originIata, destinationIata,
                            data.getFlightNumber(), data.getAircraftType(), data.getAircraftRegistration()).show();
                }
            }
        });

        // The footer note text follows the board type; it is shown only when a loaded flight is
        // ambiguous.
        if (this.boardType.contentEquals("arrivals") ) {
            starDescription.setText(R.string.arrival_description);
        } else {
            starDescription.setText(R.string.departure_description);
        }

        // Both promo views are hidden and the board shown, with the spinner visible until the
        // first response replaces it.
        promoContent.setVisibility(View.GONE);

        promoContentFree.setVisibility(View.GONE);
        boardContent.setVisibility(View.VISIBLE);

        boardInfo.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        boardList.setVisibility(View.GONE);

        // Async load board data to internal list
        reloadPending = true;
        // First request: page 1 of 25 flights from the timestamp taken at construction, which
        // later Load next pages reuse.
        loadBoard(boardType, 1, 25, initialTimestamp);

        return v;
    }

    final void loadBoard(final String mode, final int page, final int limit, final int timestamp) {
        // A pending auto-refresh is cancelled before each request, so at most one board request
        // comes from the timer at a time.
        cancelAutoRefresh();
        // Query string carries the airport IATA code, board mode, page, row limit and start
        // timestamp; page is -1 for earlier flights.
        final String p_url = baseUrl + String.format("?code=%s&plugin[]=schedule&plugin-setting[schedule][mode]=%s&plugin[]=weather&plugin[]=details&page=%d&limit=%d&plugin-setting[schedule][timestamp]=%d", airport.iata, mode, page, limit, timestamp);

        // The parser turns the JSON into an AirportBoardResponse, and both callbacks move their
        // work to the UI thread before touching views.
        feedManager.fetchJson(p_url, new AirportBoardParser(), new AirportBoardListener() {
            @Override
            public void onLoaded(final AirportBoardResponse response) {
                // The fragment may already be detached when the response arrives
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Responses arriving while paused are dropped; onResume will request a
                            // fresh reload.
                            if (isPaused) {
                                return;
                            }
                            boardList.setVisibility(View.VISIBLE);
                            infoText.setVisibility(View.GONE);
                            loadingProgress.setVisibility(View.GONE);
                            prevProgress.setVisibility(View.GONE);
                            nextProgress.setVisibility(View.GONE);
                            prevButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                            // Restores the list and page buttons whatever triggered the request;
                            // wasRefreshing is recomputed for the observer.
                            boardList.setEnabled(true);
                            wasRefreshing = false;
                            if (swipeContainer.isRefreshing()) {
                                swipeContainer.setRefreshing(false);
                                wasRefreshing = true;
                            }
                            // Kept for the status dialog, which needs the board airport's offset
                            // and zone code.
                            airportTimezoneOffset = response.getAirportDetails().getAirportTimezoneOffset();
                            airportTimezoneCode = response.getAirportDetails().getAirportTimezoneCode();

                            ArrayList<AirportBoardFlightData> flightList = new ArrayList<>();
                            if (mode.equals("arrivals")) {
                                flightList.addAll(response.getArrivals());
                                // Earlier-page responses (page -1) leave currentPage unchanged.
                                if (page > 0) {
                                    currentPage = response.getArrivalsPageNum();
                                }
                            } else if (mode.equals("departures")) {
                                flightList.addAll(response.getDepartures());
                                if (page > 0) {
                                    currentPage = response.getDeparturesPageNum();
                                }
                            }

                            // A reload with no flights shows the empty message but keeps the
                            // previous flights list, which is still rebuilt into displayItems
                            // below.
                            if (reloadPending) {
                                if (flightList.size() == 0) {
                                    showNoFlights();
                                } else {
                                    flights.clear();
                                    flights.addAll(flightList);
                                }

                                if (page == currentPage) {
                                    nextContainer.setVisibility(View.GONE);
                                }

                                // Chooses the separator shift for the current time zone mode: the
                                // airport's offset, the device's offset converted from hours to
                                // seconds, or zero.
                                if (timeFormatter.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                                    timezoneOffsetSeconds = response.getAirportDetails().getAirportTimezoneOffset();
                                } else if (timeFormatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                                    timezoneOffsetSeconds = (int)(TimeUtils.getTimezoneOffsetHours() * 3600.0);
                                } else if (timeFormatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                                    timezoneOffsetSeconds = 0;
                                }

                                // Start clock timer in header
                                timeZoneText.setText("(" + response.getAirportDetails().getAirportTimezoneCode() + ")");
                                // Copied into a final local so the clock task can capture it; the
                                // header clock always shows airport time whatever the mode.
                                final int airportTimezoneOffset = response.getAirportDetails().getAirportTimezoneOffset();
                                // Cancels the previous clock so only one timer updates the header.
                                if (clockTimer != null) {
                                    clockTimer.cancel();
                                }
                                clockTimer = new Timer("DigitalClock");
                                // Ticks every second, starting 1 ms after scheduling; each tick
                                // hops to the UI thread and skips when the fragment is detached.
                                clockTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        final Activity act = getActivity();
                                        if (act != null) {
                                            act.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Calendar calendar = Calendar.getInstance();
                                                    TimeZone tz = TimeZone.getTimeZone("UTC");
                                                    calendar.setTimeZone(tz);
                                                    // UTC now shifted by the airport offset, then
                                                    // formatted with offset 0 because the shift is
                                                    // already applied.
                                                    calendar.add(Calendar.SECOND, airportTimezoneOffset);
                                                    boardTimeText.setText(timeFormatter.formatTimeOffsetSeconds(calendar.getTimeInMillis() / 1000, 0));
                                                    boardDateText.setText(TimeUtils.formatDayDate(calendar.getTimeInMillis() / 1000));
                                                }
                                            });
                                        }
                                    }
                                }, 1, 1000);
                                clockContainer.setVisibility(View.VISIBLE);
                                // Later responses are merged as pages until a refresh,
                                // auto-refresh or resume sets this again.
                                reloadPending = false;
                            } else {
                                // Earlier pages are reversed before being inserted at the front of
                                // flights.
                                if (page < 0) {
                                    Collections.reverse(flightList);
                                }

                                if (page == 1) {
                                    if (flightList.size() == 0) {
                                        showNoFlights();
                                    }
                                } else if (page < 0) {
                                    // A short earlier page means no more earlier flights, so the
                                    // header button is hidden.
                                    if (flightList.size() < 25) {
                                        prevContainer.setVisibility(View.GONE);
                                    } else {
                                        prevContainer.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Hide Load More button on last page
                                    if (flightList.size() < 25 || page == currentPage) {
                                        nextContainer.setVisibility(View.GONE);
                                    } else {
                                        nextContainer.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (page < 0) {
                                    flights.addAll(0, flightList);
                                } else {
                                    flights.addAll(flightList);
                                }
                            }

                            // Rebuilt in full on each response, so adapter rows always match
                            // flights.
                            displayItems.clear();
                            int i = 0;
                            boolean hasAmbiguousFlight = false;
                            for (AirportBoardFlightData data : flights) {
                                if (data.isAmbiguous()) {
                                    hasAmbiguousFlight = true;
                                }

                                // Fills the display strings for scheduled departure, scheduled
                                // arrival and, when set, the event time, using the same mode as
                                // the separator shift.
                                if (timeFormatter.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                                    data.setStdParsed(timeFormatter.formatTimeOffsetSeconds(data.getDepartureTimestampScheduled(), response.getAirportDetails().getAirportTimezoneOffset()));
                                    data.setStaParsed(timeFormatter.formatTimeOffsetSeconds(data.getArrivalTimestampScheduled(), response.getAirportDetails().getAirportTimezoneOffset()));
                                    if (data.getEventTimeUTC() > 0) {
                                        data.setEventParsed(timeFormatter.formatTimeOffsetSeconds(data.getEventTimeUTC(), response.getAirportDetails().getAirportTimezoneOffset()));
                                    }
                                } else if (timeFormatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                                    data.setStdParsed(timeFormatter.formatLocalTime(data.getDepartureTimestampScheduled()));
                                    data.setStaParsed(timeFormatter.formatLocalTime(data.getArrivalTimestampScheduled()));
                                    if (data.getEventTimeUTC() > 0) {
                                        data.setEventParsed(timeFormatter.formatLocalTime(data.getEventTimeUTC()));
                                    }
                                } else if (timeFormatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                                    data.setStdParsed(timeFormatter.formatTimeOffsetSeconds(data.getDepartureTimestampScheduled(), 0));
                                    data.setStaParsed(timeFormatter.formatTimeOffsetSeconds(data.getArrivalTimestampScheduled(), 0));
                                    if (data.getEventTimeUTC() > 0) {
                                        data.setEventParsed(timeFormatter.formatTimeOffsetSeconds(data.getEventTimeUTC(), 0));
                                    }
                                }

                                // Index of the previous flight; for the first flight it is the
                                // flight itself, so no boundary crossing is found there.
                                int ip = 0;
                                if (i > 0) {
                                    ip = i - 1;
                                }

                                // A separator always heads the list, and another goes where the
                                // previous flight is before a day bound and this one at or after
                                // it, e.g. shifted times dayStartUtc - 600 then dayStartUtc + 300.
                                if (mode.equals("arrivals")) {
                                    if (i == 0)
                                        displayItems.add(createDateSeparator(data.getArrivalTimestampScheduled() + timezoneOffsetSeconds));
                                    // Only today's start and end are tested, so flights two days
                                    // apart get no separator between them.
                                    if ((data.getArrivalTimestampScheduled() + timezoneOffsetSeconds) >= dayStartUtc && flights.get(ip).getArrivalTimestampScheduled() + timezoneOffsetSeconds < dayStartUtc
                                            || (data.getArrivalTimestampScheduled() + timezoneOffsetSeconds) >= dayEndUtc && flights.get(ip).getArrivalTimestampScheduled() + timezoneOffsetSeconds < dayEndUtc) {
                                        displayItems.add(createDateSeparator(data.getArrivalTimestampScheduled() + timezoneOffsetSeconds));
                                    }
                                }
                                if (mode.equals("departures")) {
                                    if (i == 0)
                                        displayItems.add(createDateSeparator(data.getDepartureTimestampScheduled() + timezoneOffsetSeconds));
                                    if ((data.getDepartureTimestampScheduled() + timezoneOffsetSeconds) >= dayStartUtc && flights.get(ip).getDepartureTimestampScheduled() + timezoneOffsetSeconds < dayStartUtc
                                            || (data.getDepartureTimestampScheduled() + timezoneOffsetSeconds) >= dayEndUtc &&  flights.get(ip).getDepartureTimestampScheduled() + timezoneOffsetSeconds < dayEndUtc) {
                                        displayItems.add(createDateSeparator(data.getDepartureTimestampScheduled() + timezoneOffsetSeconds));
                                    }
                                }
                                displayItems.add(data);
                                i += 1;
                            }

                            // The footer note appears only when at least one loaded flight is
                            // ambiguous.
                            if (i > 0 && hasAmbiguousFlight) {
                                starDescription.setVisibility(View.VISIBLE);
                            } else {
                                starDescription.setVisibility(View.GONE);
                            }

                            response.getAirportDetails();
                            // The adapter list is replaced before notifyDataSetChanged, which also
                            // triggers BoardObserver.
                            adapter.items = displayItems;
                            adapter.mode = mode;
                            adapter.notifyDataSetChanged();

                            // Scroll past the load previous header on first load
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                // Header at index 0
                                boardList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        boardList.setSelection(1);
                                    }
                                });
                            }

                            // Start auto-refresh after board data load
                            if (autoRefreshTimer != null) {
                                autoRefreshTimer.cancel();
                            }
                            autoRefreshTimer = new Timer("AutoRefresh");
                            autoRefreshTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Activity act = getActivity();
                                    if (act != null) {
                                        act.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same reload as pull-to-refresh, but with spinners
                                                // in place of the header and footer buttons.
                                                reloadPending = true;
                                                boardList.setEnabled(false);
                                                prevButton.setVisibility(View.GONE);
                                                prevProgress.setVisibility(View.VISIBLE);
                                                nextButton.setVisibility(View.GONE);
                                                nextProgress.setVisibility(View.VISIBLE);
                                                int timestamp = 0;
                                                if (flights.size() > 0  && pageOffset < 0) {
                                                    if (boardType.equals("arrivals")) {
                                                        timestamp = flights.get(0).getArrivalTimestampScheduled();
                                                    } else if (boardType.equals("departures")) {
                                                        timestamp = flights.get(0).getDepartureTimestampScheduled();
                                                    }
                                                    // Go back at most one day
                                                    int utcTimestamp = TimeUtils.getUtcTimestamp();
                                                    // Same one-day clamp as pull-to-refresh, e.g. a
                                                    // first flight 30 hours old becomes now minus 86399
                                                    // seconds.
                                                    if ((utcTimestamp - timestamp) > 86400) {
                                                        timestamp = utcTimestamp - 86400 + 1;
                                                    }
                                                } else {
                                                    timestamp = TimeUtils.getUtcTimestamp();
                                                }
                                                // Reload all pages loaded so far, at most 100 flights
                                                int airportBoardDepartuteQty = (pageNumber - pageOffset) * 25;
                                                if (airportBoardDepartuteQty > 100) {
                                                    airportBoardDepartuteQty = 100;
                                                }
                                                loadBoard(boardType, 1, airportBoardDepartuteQty, timestamp);
                                            }
                                        });
                                    }
                                }
                            }, refreshIntervalMs);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String error, Exception err) {
                // The fragment may already be detached when the response arrives
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isPaused) {
                                return;
                            }
                            // Ends a pull-to-refresh spinner on failure as well as on success.
                            if (swipeContainer.isRefreshing()) {
                                swipeContainer.setRefreshing(false);
                                wasRefreshing = true;
                            }
                            // No auto-refresh is scheduled here and loadBoard cancelled the old
                            // one, so after a failure the board reloads only on user action or on
                            // resume after a pause.
                            clockContainer.setVisibility(View.GONE);
                            // A visible main spinner means no load has succeeded yet, so the error
                            // replaces the board; otherwise the existing rows stay and a toast
                            // reports it.
                            if (loadingProgress.getVisibility() == View.VISIBLE) {
                                loadingProgress.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText(R.string.cab_airport_error);
                            } else {
                                boardList.setEnabled(true);
                                prevButton.setVisibility(View.VISIBLE);
                                prevProgress.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                                nextProgress.setVisibility(View.GONE);
                                Toast.makeText(getActivity().getApplicationContext(), R.string.cab_airport_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the list and shows the empty-board text; the flights list is left as it was.
     */
    private void showNoFlights() {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(R.string.no_flights_found);
        boardList.setVisibility(View.GONE);
        starDescription.setVisibility(View.GONE);
    }

    /**
     * A cancelled Timer cannot be reused, which is why loadBoard creates a new one each time.
     */
    private void cancelAutoRefresh() {
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the observer only reacts while the
        // fragment is in the foreground.
        adapter.registerDataSetObserver(adapterObserver);
        // True only after an earlier onPause, so the first resume does not duplicate the load
        // started in onCreateView.
        if (isPaused) {
            isPaused = false;
            // The same reload as pull-to-refresh.
            refreshListener.onRefresh();
        }
        isPaused = false;
    }

    @Override
    public void onPause() {
        // Set first so that UI runnables already posted by responses do nothing. onResume requests
        // a reload, and its successful load restarts both timers.
        isPaused = true;
        // Both timers are stopped here and restarted only by the reload that onResume requests.
        adapter.unregisterDataSetObserver(adapterObserver);
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        cancelAutoRefresh();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Load previous requests page -1 from the first flight's scheduled time, so it expects
        // flights to hold at least one row.
        int i = view.getId();
        if (i == R.id.airportLoadPrev) {
            loadingPrevious = true;
            prevButton.setVisibility(View.GONE);
            prevProgress.setVisibility(View.VISIBLE);
            // Counted before the response, so later reload sizes include this earlier page.
            pageOffset -= 1;
            int timestamp = 0;
            if (boardType.equals("arrivals")) {
                timestamp = flights.get(0).getArrivalTimestampScheduled();
            } else if (boardType.equals("departures")) {
                timestamp = flights.get(0).getDepartureTimestampScheduled();
            }
            loadBoard(boardType, -1, 25, timestamp);
        } else if (i == R.id.airportLoadNext) {
            nextButton.setVisibility(View.GONE);
            nextProgress.setVisibility(View.VISIBLE);
            // Load next increments the page and reuses initialTimestamp so page numbers refer to
            // the same starting point as the first load.
            pageNumber += 1;
            loadBoard(boardType, pageNumber, 25, initialTimestamp);
        } else if (i == R.id.btnPromoAccept) {
            Activity act = getActivity();
            if (act != null) {
                // New base activity
                if (act instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).buyArrivalBoard(null);
                // Old airport activity
                } else if (act instanceof AirportActivity) {
                    AirportActivity airportActivity = (AirportActivity) getActivity();
                    BaseActivity.getAnalytics().logEvent("android_in_app");
                    Intent proIntent = new Intent(airportActivity, BaseActivity.getAppConfig().getStartActivityClass());
                    airportActivity.startActivity(proIntent);
                    airportActivity.finish();
                }
            }
        } else if (i == R.id.btnUpgrade) {
            // Opens the store listing of the package named here, passing a referrer value that is
            // already percent-encoded.
            final String appPackageName = "com.flightradar24pro";
            String referrer = "utm_source%3Dfreeapp";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName + "&referrer=" + referrer));
            startActivity(intent);
        }
    }

    /**
     * Builds a row with no flight data, flagged as a separator and carrying the already shifted
     * timestamp the adapter shows as the day.
     */
    private static AirportBoardFlightData createDateSeparator(int timestamp) {
        AirportBoardFlightData dateSep = new AirportBoardFlightData();
        dateSep.isDateSeparator = true;
        dateSep.dateSeparatorTimestamp = timestamp;
        return dateSep;
    }
}
