/*
 * Runs a search toolbar whose text drives two paths: fewer than three characters show recent
 * queries from a suggestions content provider, and three or more schedule a search 600 ms after
 * the last keystroke. performSearch turns the query into either a route URL or a free-text URL,
 * replaces any running SearchTask on the shared FeedManager, and hands a callback that refills the
 * airports and flights lists on the UI thread and builds the result adapters with their headers.
 * Clicks on history rows rerun a search. Clicks on result rows are mapped back into those lists by
 * position, so the lists must stay in step with the adapters. lastQuery, the debounce handler and
 * suggestionAdapter are shared by all of these paths.
 */
package com.dalrevio.google.fragments;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.SearchAirportData;
import com.dalrevio.google.entity.SearchFlightData;
import com.dalrevio.google.entity.SearchResponse;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ApiUrls;
import unnamed.CombinedAdapter;
import unnamed.DataLoader;
import unnamed.DisplayUtils;
import unnamed.FeedManager;
import unnamed.LettersOnlyFilter;
import unnamed.ListItemClickListener;
import unnamed.MapActionListener;
import unnamed.ResponseReader;
import unnamed.SearchAirportAdapter;
import unnamed.SearchCallback;
import unnamed.SearchDepartureComparator;
import unnamed.SearchFlightAdapter;
import unnamed.SearchStatusDialog;
import unnamed.SearchTask;
import unnamed.SuggestionCursorAdapter;
import unnamed.TimeFormatter;
import unnamed.UnitFormatter;

public class SearchFragment extends Fragment {

	  /**
	   * Screen density, passed to dpToPx for the tablet panel width and to the airport adapter.
	   */
	  float density;
	  public SearchView searchView;
	  public EditText searchEditText;
	  ListView resultList;
	  UnitFormatter distanceFormatter;
	  /**
	   * Cleared before each search and refilled in the callback; resultClickListener indexes into
	   * these lists by list position.
	   */
	  ArrayList<SearchAirportData> airports = new ArrayList<>();
	  ArrayList<SearchFlightData> flights = new ArrayList<>();
	  TextView airportCountText;
	  TextView flightCountText;
	  View airportHeader;
	  View flightHeader;
	  ProgressBar progressBar;
	  TimeFormatter timezoneMode;
	  TextView noResultsText;
	  TextView timezoneText;
	  boolean isTablet;
	  MenuItem searchMenuItem;
	  private Toolbar toolbar;
	  /**
	   * Last submitted query, rewritten by performSearch into the form "AAA-BBB" for route
	   * searches; saved to recent suggestions and passed to the airport adapter.
	   */
	  String lastQuery;
	  ScrollView shortcutsView;
	  ViewGroup rootView;
	  LinearLayout mainLayout;
	  FlightLatLng location;
	  /**
	   * Shared runner from BaseActivity; its dataSource field holds the current SearchTask, so a
	   * new search here supersedes whichever one is still running.
	   */
	  private FeedManager taskRunner;
	  SuggestionCursorAdapter suggestionAdapter;
	  private ListView historyList;
	  /**
	   * Footer shown under the suggestions list when several suggestions exist for an empty query;
	   * emptyFooter is a blank View used in the other footer cases.
	   */
	  private View historyFooter;
	  private View emptyFooter;
	  ContentResolver contentResolver;
	  /**
	   * Debounce queue for searches; removeCallbacksAndMessages(null) drops every pending search
	   * before a new one is queued or run.
	   */
	  private Handler handler = new Handler();
	  AppCompatActivity activity;

	  /**
	   * Reacts to typing; listener is attached only after the search view is posted, and
	   * reattached after each result.
	   */
	  SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
	    @Override
	    public final boolean onQueryTextSubmit(String query) {
	      // Returning false leaves submit to SearchView's default handling; the submit button is
	      // disabled and the IME action is NONE anyway.
	      return false;
	    }

	    @Override
	    public final boolean onQueryTextChange(String query) {
	      final String trimmedQuery = query.trim();
	      // For three or more characters, each keystroke cancels the pending search and, unless
	      // the text ends in "-", queues a new one 600 ms later, so "LHR-" waits for the second
	      // code while "LHR-J" searches.
	      if (trimmedQuery.length() >= 3) {
	        handler.removeCallbacksAndMessages(null);
	        if (!trimmedQuery.substring(trimmedQuery.length() - 1).equals("-")) {
	          handler.postDelayed(new Runnable() {
	            @Override
	            public final void run() {
	              performSearch();
	            }
	          }, 600);
	        }
	        return true;
	      }
	      // Short queries show suggestions only while no search is in flight, so a running search
	      // keeps its progress view.
	      if (progressBar.getVisibility() == View.GONE) {
	        loadSuggestions(trimmedQuery);
	      }
	      return true;
	    }
	  };

	  /**
	   * Location is optional; without it no arguments are set and onSearchResult computes no
	   * airport distances.
	   */
	  public static SearchFragment newInstance(FlightLatLng location) {
	    SearchFragment fragment = new SearchFragment();

	    if (location != null)
	    {
	      Bundle args = new Bundle();
	      args.putParcelable("location", location);
	      fragment.setArguments(args);
	    }

	    return fragment;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle args = getArguments();
	    if (args != null && args.containsKey("location")) {
	      location = args.getParcelable("location");
	    }

	    // Caches context-derived helpers here, before onCreateView, because
	    // applyLayoutForOrientation reads isTablet and density.
	    contentResolver = getActivity().getApplicationContext()
	        .getContentResolver();
	    taskRunner = BaseActivity.getFlightService();
	    activity = ((AppCompatActivity) getActivity());
	    distanceFormatter = new UnitFormatter(getActivity()
	        .getApplicationContext());
	    density = getResources().getDisplayMetrics().density;
	    isTablet = AppUtils.isTabletLayout(getActivity()
	        .getApplicationContext());
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    // Inflate search view
	    rootView = (ViewGroup) inflater.inflate(R.layout.search, container,
			  false);
	    // Find toolbar
		toolbar = (Toolbar) rootView.findViewById(R.id.searchToolbar);

	    // mainLayout must be found before applyLayoutForOrientation, which sets its background and
	    // size.
	    mainLayout = (LinearLayout) rootView.findViewById(R.id.mainViewInner);

	    // Set toolbar visible
		toolbar.setVisibility(View.VISIBLE);

	    applyLayoutForOrientation(getActivity().getResources()
	        .getConfiguration().orientation);

		// Uses the activity's theme up indicator as navigation icon when a drawer delegate exists.
		ActionBarDrawerToggle.Delegate delegate = ((AppCompatActivity) getActivity()).getDrawerToggleDelegate();
		if (delegate != null) {
			toolbar.setNavigationIcon(delegate.getThemeUpIndicator());
		}
		else // Fallback to the AppCompat back arrow icon
			toolbar.setNavigationIcon(android.support.design.R.drawable.abc_ic_ab_back_material);
	    // Inflate Search menu item
		toolbar.inflateMenu(R.menu.search);
		searchMenuItem = toolbar.getMenu().findItem(R.id.action_search);

	    // Get the SearchView and set the searchable configuration
	    SearchManager searchManager = (SearchManager) getActivity()
	        .getSystemService(Context.SEARCH_SERVICE);
	    // The SearchView comes from the menu item's action view and is configured for upper-case
	    // input without IME suggestions.
	    searchView = (SearchView) searchMenuItem.getActionView();
	    searchView.setSearchableInfo(searchManager
	        .getSearchableInfo(getActivity().getComponentName()));
	    searchView.setIconifiedByDefault(true);
	    searchView.setImeOptions(EditorInfo.IME_ACTION_NONE);
	    searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
	        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    searchView.setSubmitButtonEnabled(false);
	    searchView.setQueryHint(getString(R.string.search_hint));
	    // A large max width lets the expanded view take the whole toolbar.
	    searchView.setMaxWidth(2560);

	    // The inner text field is looked up by the support library id and may be absent, hence the
	    // null check; input is capped at 50 characters and passed through LettersOnlyFilter.
	    searchEditText = (EditText) searchView
	        .findViewById(android.support.design.R.id.search_src_text);
	    if (searchEditText != null) {
	      searchEditText.setFilters(new InputFilter[] {
	          new InputFilter.LengthFilter(50), new LettersOnlyFilter() });
	      searchEditText.setHintTextColor(0xffacacac);
	      searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
	    }

	    // Collapse works in two stages: if resetSearch cleared results (returns true) the collapse
	    // is vetoed and shortcuts return; only when shortcuts already show does it collapse and
	    // tell the activity via onClosed.
	    MenuItemCompat.OnActionExpandListener expListener = new MenuItemCompat.OnActionExpandListener() {
	      @Override
	      public final boolean onMenuItemActionCollapse(
	          MenuItem menuItem) {
		    releaseFocus(); // Release focus to hide virtual keyboard
	        if (resetSearch()) {
	          return false;
	        } else {
	          MapActionListener listener = (MapActionListener) getActivity();
	          if (listener != null)
	            listener.onClosed();

	          return true;
	        }
	      }

	      @Override
	      public final boolean onMenuItemActionExpand(MenuItem item) {
	        return true;
	      }
	    };

	    MenuItemCompat.setOnActionExpandListener(searchMenuItem, expListener);
	    MenuItemCompat.setActionView(searchMenuItem, searchView);
	    // Expanded at once so the field is open when the fragment appears.
	    MenuItemCompat.expandActionView(searchMenuItem);

	    // Load suggestions once the search view has been posted
	    searchView.post(new Runnable() {
	      @Override
	      public final void run() {
	        loadSuggestions("");
	        searchView.setOnQueryTextListener(queryListener);
	      }
	    });

	    shortcutsView = (ScrollView) rootView
	        .findViewById(R.id.searchShortcuts);

	    // Inflate list headers
	    flightHeader = inflater.inflate(R.layout.search_header, null);
	    flightCountText = (TextView) flightHeader
	        .findViewById(R.id.txtSearchResultNumber);
	    timezoneText = (TextView) flightHeader
	        .findViewById(R.id.txtSearchResultTimezone);

	    airportHeader = inflater.inflate(R.layout.search_header, null);
	    airportCountText = (TextView) airportHeader
	        .findViewById(R.id.txtSearchResultNumber);

	    historyFooter = inflater.inflate(R.layout.search_history_footer, null);
	    // Blank footer view used when exactly one suggestion shows or after the history list is
	    // expanded.
	    emptyFooter = new View(getActivity());

	    resultList = (ListView) rootView.findViewById(R.id.searchResultList);
	    historyList = (ListView) rootView
	        .findViewById(R.id.searchHistoryList);
	    noResultsText = (TextView) rootView
	        .findViewById(R.id.searchNoResults);
	    progressBar = (ProgressBar) rootView
	        .findViewById(R.id.searchProgress);

	    // Scrolling the results hides the keyboard through releaseFocus.
	    resultList.setOnScrollListener(scrollListener);

	    // Set shortcut click listeners
	    rootView.findViewById(R.id.shortcutRoute).setOnClickListener(
	        new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	releaseFocus(); // Release focus to hide virtual keyboard
	            ((BaseActivity) getActivity())
	                .openSearchSection("Search >> By route");
	          }
	        });

	    rootView.findViewById(R.id.shortcutAirports).setOnClickListener(
	        new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	releaseFocus(); // Release focus to hide virtual keyboard
	            ((BaseActivity) getActivity())
	                .openSearchSection("Search >> Airports");
	          }
	        });

	    rootView.findViewById(R.id.shortcutAirlines).setOnClickListener(
	        new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	releaseFocus(); // Release focus to hide virtual keyboard
	            ((BaseActivity) getActivity())
	                .openSearchSection("Search >> Airlines");
	          }
	        });

	    rootView.findViewById(R.id.shortcutNearby).setOnClickListener(
	        new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	releaseFocus(); // Release focus to hide virtual keyboard
	            ((BaseActivity) getActivity())
	                .openSearchSection("Search >> Nearby");
	          }
	        });
	    return rootView;

	  }

	  /**
	   * Queries the suggestions provider with the text as the selection argument. A null cursor
	   * changes nothing, an empty cursor is closed and hides the history list, and a cursor with
	   * rows is bound to suggestionAdapter.
	   */
	  private void loadSuggestions(String query) {
	    // An empty query while shortcuts are hidden returns the screen to the shortcut view.
	    if (query.length() == 0 && shortcutsView.getVisibility() == View.GONE) {
	      resultList.setVisibility(View.GONE);
	      noResultsText.setVisibility(View.GONE);
	      shortcutsView.setVisibility(View.VISIBLE);
	    }
	    // Both footers are removed first so the add below never stacks a second footer on the
	    // list.
	    if (historyList.getFooterViewsCount() > 0) {
	      historyList.removeFooterView(historyFooter);
	      historyList.removeFooterView(emptyFooter);
	    }

	    Uri uri = Uri.parse("content://"
	        + BaseActivity.getAppInfo().getSuggestionsAuthority()
	        + "/search_suggest_query");

	    Cursor historyCursor = contentResolver.query(uri, null, null,
	        new String[] { query }, null);

	    if (historyCursor != null) {
	      if (historyCursor.getCount() > 0) {
	        historyCursor.moveToFirst();
	        // The adapter is built once; later calls swap its cursor with changeCursor.
	        if (suggestionAdapter == null && activity != null && activity.getApplicationContext() != null) {
	            suggestionAdapter = new SuggestionCursorAdapter(
	                    activity, historyCursor);
	        } else {
	            try {
	                suggestionAdapter.changeCursor(historyCursor);
	            }  catch (NullPointerException e) {
	                e.printStackTrace();
	            }
	        }

	        suggestionAdapter.singleItem = false;

	        resultList.setVisibility(View.GONE);
	        // Several rows for an empty query show historyFooter with singleItem true;
	        // historyClickListener later flips this when that footer is tapped.
	        if (historyCursor.getCount() > 1 && query.length() == 0) {
	          historyList.addFooterView(historyFooter);
	          suggestionAdapter.singleItem = true;
	        } else if (historyCursor.getCount() == 1) {
	          historyList.addFooterView(emptyFooter);
	        }

	        historyList.setVisibility(View.VISIBLE);
	        historyList.setAdapter(suggestionAdapter);
	        historyList.setOnItemClickListener(historyClickListener);

	        noResultsText.setVisibility(View.GONE);

	        // Shortcuts stay visible under the history only for the empty query; typed text hides
	        // them.
	        if (query.length() == 0) {
	          shortcutsView.setVisibility(View.VISIBLE);
	        } else {
	          shortcutsView.setVisibility(View.GONE);
	        }
	      } else {
	        historyCursor.close();
	        historyList.setVisibility(View.GONE);
	      }
	    }
	  }

	  /**
	   * Reads the current text, builds the request URL, switches to the progress view and starts a
	   * SearchTask whose callback fills the result list. Queries shorter than three characters do
	   * nothing.
	   */
	  public final void performSearch() {
	    String input = searchView.getQuery().toString().trim();
	    lastQuery = input;

	    String search;

	    if (lastQuery.length() >= 3) {
	      historyList.setVisibility(View.GONE);
	      shortcutsView.setVisibility(View.GONE);

	      String[] parts;
	      // Route form with a dash: seven characters once spaces are removed, dash at index 3. For
	      // "lhr- jfk" the parts trim to LHR and JFK and lastQuery becomes "LHR-JFK".
	      if (lastQuery.replace(" ", "").length() == 7
	          && lastQuery.charAt(3) == '-') {
	        parts = lastQuery.toUpperCase(Locale.US).split("-");
	        search = DataLoader.buildRouteSearchUrl(getActivity()
	            .getBaseContext(), parts[0].trim(), parts[1].trim());
	        lastQuery = parts[0].trim().toUpperCase(Locale.US) + "-"
	            + parts[1].trim().toUpperCase(Locale.US);
	      } else if (lastQuery.length() == 7 && lastQuery.charAt(3) == ' ') {
	        parts = lastQuery.toUpperCase(Locale.US).split(" ");
	        search = DataLoader.buildRouteSearchUrl(getActivity()
	            .getBaseContext(), parts[0].trim(), parts[1].trim());
	        lastQuery = parts[0].trim().toUpperCase(Locale.US) + "-"
	            + parts[1].trim().toUpperCase(Locale.US);
	      } else {
	        String enc;
	        try {
	          // Other text is URL-encoded as UTF-8, e.g. "BA 123" becomes "BA+123"; if encoding
	          // fails the method returns before any view changes.
	          enc = URLEncoder.encode(lastQuery, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	          new StringBuilder().append("I'm not sure how this happened: ")
	              .append(e.getMessage()).toString();
	          return;
	        }

	        Context baseContext = getActivity().getBaseContext();
	        SharedPreferences prefs = PreferenceManager
	            .getDefaultSharedPreferences(baseContext);

	        Gson gson = new Gson();
	        String searchURI = DataLoader
	            .loadMobileSettings(prefs, gson).urls.search.pro;
	        String baseUrl = ApiUrls
	            .getBaseUrl(PreferenceManager
	                .getDefaultSharedPreferences(baseContext));

	        // Free-text URL is the base URL from preferences plus the search path from the stored
	        // mobile settings, then "?query=" and the encoded text.
	        search = baseUrl + String.format(searchURI + "?query=%s", enc);
	      }

	      noResultsText.setVisibility(View.GONE);
	      progressBar.setVisibility(View.VISIBLE);
	      resultList.setVisibility(View.GONE);

	      // Lists are emptied before the task starts so a late click cannot index into stale
	      // results.
	      flights.clear();
	      airports.clear();

	      FeedManager runner = taskRunner;
	      ResponseReader reader = new ResponseReader();
	      // Both callbacks may run off the UI thread, so view work is posted with runOnUiThread
	      // and skipped once getActivity() is null.
	      SearchCallback callback = new SearchCallback() {
	        @Override
	        public final void onSearchError(Exception e) {
	          new StringBuilder().append("Search -- ")
	              .append(e.getMessage()).toString();
	          if (getActivity() != null) {
	            getActivity().runOnUiThread(new Runnable() {
	              @Override
	              public final void run() {
	                progressBar.setVisibility(View.GONE);
	                Toast.makeText(getActivity(),
	                    R.string.search_error_msg, Toast.LENGTH_SHORT)
	                    .show();
	              }
	            });
	          }
	        }

	        @Override
	        public final void onSearchResult(final SearchResponse searchResult) {
	          if (getActivity() != null) {
	            getActivity().runOnUiThread(new Runnable() {
	              @Override
	              public final void run() {
	                // Reattaching the query listener here keeps typing wired to searches after the
	                // results are shown.
	                searchView.setOnQueryTextListener(queryListener);
	                flights.clear();
	                airports.clear();
	                // With a start location, each airport gets a flat-projection distance: 111325
	                // m per degree of latitude and 111320 m times cos(latitude) per degree of
	                // longitude.
	                if (location != null) {
	                  for (SearchAirportData airport : searchResult
	                      .getAirports()) {
	                    FlightLatLng p1 = location;
	                    FlightLatLng p2 = airport.getPos();
	                    // Approximate distance in metres on a flat projection
	                    double latDistance = 111325.0D * (p2.latitude
	                        - p1.latitude);
	                    double lngDistance = (p2.longitude - p1.longitude)
	                        * (Math.cos(p1.latitude * Math.PI / 180.0D)
	                            * 111320.0D);
	                    // The square root is cast to int before dividing by 1000, so whole
	                    // kilometres are truncated: one degree due north gives 111325 m and km =
	                    // 111.0.
	                    double km = (int) Math.sqrt(lngDistance
	                        * lngDistance + latDistance * latDistance) / 1000;
	                    airport.setLocalDistance(distanceFormatter
	                        .distanceValue(km));
	                  }
	                }
	                airports.addAll(searchResult.getAirports());
	                flights.addAll(searchResult.getFlights());

	                // Only route searches are saved as recent queries here, and their flights are
	                // sorted with SearchDepartureComparator.
	                if (searchResult.isRouteSearch()) {
	                  saveRecentQuery2();

	                  Collections.sort(flights,
	                      new SearchDepartureComparator());
	                }

	                new StringBuilder().append("Search -- onDataLoaded : ")
	                    .append(airports.size()).append(" / ")
	                    .append(flights.size());

	                progressBar.setVisibility(View.GONE);

	                if (airports.size() == 0 && flights.size() == 0) {
	                  noResultsText.setVisibility(View.VISIBLE);
	                  resultList.setVisibility(View.GONE);
	                } else {
	                  resultList.setOnItemClickListener(resultClickListener);
	                  resultList.setVisibility(View.VISIBLE);

	                  // Headers from the previous result set are removed, and the adapter cleared,
	                  // before the new layout is built below.
	                  if (resultList.getHeaderViewsCount() > 0) {
	                    resultList.removeHeaderView(airportHeader);
	                    resultList.removeHeaderView(flightHeader);
	                  }

	                  resultList.setAdapter(null);
	                  SearchFlightAdapter flightAdapter = null;
	                  SearchAirportAdapter airportAdapter = null;
	                  if (flights.size() > 0) {
	                    flightAdapter = new SearchFlightAdapter(
	                        getActivity(), flights);
	                    flightCountText.setText(getActivity()
	                        .getResources().getQuantityString(
	                            R.plurals.search_found_flight,
	                            flights.size(), flights.size()));

	                    // Set flight timezone text
	                    timezoneMode = new TimeFormatter(
	                        getActivity());
	                    String timezoneLabel = new String();
	                    // Flight header label: empty for local time, the search_timezone text plus
	                    // the zone name for user time, or plus " UTC" for UTC.
	                    if (timezoneMode.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
	                      timezoneLabel = "";
	                    } else if (timezoneMode.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
	                      timezoneLabel = getActivity().getResources()
	                          .getString(R.string.search_timezone)
	                          + " "
	                          + TimeFormatter.getTimezoneName();
	                    } else if (timezoneMode.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
	                      timezoneLabel = getActivity().getResources()
	                          .getString(R.string.search_timezone)
	                          + " UTC";
	                    }
	                    timezoneText.setText(timezoneLabel);
	                  }

	                  if (airports.size() > 0) {
	                    airportAdapter = new SearchAirportAdapter(
	                        getActivity(),
	                        airports,
	                        (MapActionListener) getActivity(),
	                        new ListItemClickListener() {
	                          @Override
	                          public final void onListItemClicked(
	                              int pos) {
	                            releaseFocus(); // Release focus to hide virtual keyboard
	                            // Scrolls so position pos - 1 sits at the top of the list.
	                            resultList
	                                .smoothScrollToPositionFromTop(
	                                    pos - 1, 0);
	                          }
	                        }, lastQuery,
	                        distanceFormatter.distanceUnit,
	                        density);
	                    airportCountText.setText(getActivity()
	                        .getResources()
	                        .getQuantityString(
	                            R.plurals.search_found_airport,
	                            airports.size(),
	                            airports.size()));
	                  }
	                  // With both result kinds, the headers become rows inside CombinedAdapter in
	                  // the order airport header, airports, flight header, flights; with one kind,
	                  // its header is added as a ListView header instead.
	                  if (flightAdapter != null
	                      && airportAdapter != null) {
	                    CombinedAdapter combinedAdapter = new CombinedAdapter();
	                    combinedAdapter.add(airportHeader);
	                    combinedAdapter.add(airportAdapter);
	                    combinedAdapter.add(flightHeader);
	                    combinedAdapter.add(flightAdapter);
	                    resultList.setAdapter(combinedAdapter);
	                  } else if (flightAdapter != null) {
	                    resultList.addHeaderView(flightHeader);
	                    resultList.setAdapter(flightAdapter);
	                  } else if (airportAdapter != null) {
	                    resultList.addHeaderView(airportHeader);
	                    resultList.setAdapter(airportAdapter);
	                  }
	                }
	              }
	            });
	          }
	        }
	      };

	      // Any still-running task thread is interrupted before the new task replaces it, so only
	      // the latest query runs to completion.
	      if (runner.dataSource != null){
	      SearchTask searchTask = runner.dataSource;
	      if (searchTask.thread != null && searchTask.thread.isAlive()) {
	        searchTask.thread.interrupt();
	      }}
	      runner.dataSource = new SearchTask(reader, runner.httpClient, search,
	          callback);
	      runner.drawExecutor.execute(runner.dataSource);
	    }
	  }

	  /**
	   * Stores a non-empty lastQuery under the app's suggestions authority in query-only mode,
	   * which feeds loadSuggestions.
	   */
	  final void saveRecentQuery2() {
	    if (lastQuery != null && !lastQuery.isEmpty()) {
	      SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
	          getActivity(), BaseActivity.getAppInfo().getSuggestionsAuthority(),
	          SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	      suggestions.saveRecentQuery(lastQuery, null);
	    }
	  }

	  private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {

	      // A tap on the last row while several suggestions exist and a footer is attached is
	      // taken as the historyFooter tap: it swaps in emptyFooter, sets singleItem false and
	      // refreshes the list.
	      if (position == parent.getCount() - 1
	          && suggestionAdapter.getBaseCount() > 1
	          && historyList.getFooterViewsCount() > 0) {
	        releaseFocus(); // Release focus to hide virtual keyboard

	        historyList.removeFooterView(historyFooter);
	        historyList.addFooterView(emptyFooter);
	        suggestionAdapter.singleItem = false;
	        suggestionAdapter.notifyDataSetChanged();

	        shortcutsView.setVisibility(View.GONE);
	      } else {
	        // Any other row reruns its stored query, read from cursor column 2.
	        Cursor historyCursor = suggestionAdapter.getCursor();

	        if (historyCursor.isClosed() == false) {
	          historyCursor.moveToPosition(position);

	          lastQuery = historyCursor.getString(2);
	          // setQuery fires onQueryTextChange and may queue a delayed search, so pending
	          // searches are cancelled before performSearch runs directly.
	          searchView.setQuery(lastQuery, false);

	          handler.removeCallbacksAndMessages(null);
	          performSearch();

	          releaseFocus(); // Release focus to hide virtual keyboard
	        }
	      }
	    }
	  };

	  /**
	   * Turns a list position back into a flights index; position 0 is always a header and is
	   * ignored, and any other click saves lastQuery as a recent query.
	   */
	  AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public final void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
	      if (position != 0) {
	        saveRecentQuery2();

	        int airportCount = airports.size();

	        // With airports, rows 1..airportCount are airports and airportCount+1 is the flight
	        // header, so flights start at airportCount+2: with 3 airports, position 5 is flight 0.
	        // Without airports flights start at 1.
	        if (airportCount <= 0 || position >= airportCount + 2) {
	          int flightPos;
	          flightPos = position - airportCount
	              - (airportCount > 0 ? 2 : 1);

	          SearchFlightData flight = flights.get(flightPos);

	          // Callback to parent activity
	          MapActionListener listener = (MapActionListener) getActivity();

	          // Live flights collapse the search item, which runs the collapse listener, then go
	          // to the activity; others open a status dialog built from the flight's schedule and
	          // status fields.
	          if (flight.isLive()) {
	            if (searchMenuItem != null) {
	              MenuItemCompat.collapseActionView(searchMenuItem);
	            }

	            listener.onItemClicked(flight.getFlightId(),
	                flight.getCallSign());
	          } else {
	            SearchStatusDialog
	                .buildStatusDialog(getActivity(),
	                    flight.getDepartureAirportTimezoneAbbr(),
	                    flight.getArrivalAirportTimezoneAbbr(),
	                    flight.getDepartureTimestampScheduled(),
	                    flight.getDepartureAirportTimezoneOffset(),
	                    flight.getDepartureTimestampReal(),
	                    flight.getArrivalTimestampScheduled(),
	                    flight.getArrivalAirportTimezoneOffset(),
	                    flight.getGenericStatus(),
	                    flight.getGenericType(),
	                    flight.getDiverted(),
	                    flight.getEventTimeUTC(),
	                    flight.getEventTimeAirport(),
	                    flight.isAmbiguous(),
	                    flight.getFromIata(), flight.getToIata(),
	                    flight.getFlightNumber(),
	                    flight.getAircraftType(),
	                    flight.getAircraftRegistration()).show();
	          }
	        }
	      }
	    }
	  };

	  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		  @Override
		  public final void onScrollStateChanged(AbsListView view, int state) {
	      releaseFocus(); // Release focus to hide virtual keyboard
	    }

	    @Override
	    public final void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {
	    }
	  };

	  @Override
	  public void onDestroy() {
	    // Cancels queued searches so performSearch cannot run after destruction, then closes the
	    // suggestion cursor.
	    handler.removeCallbacksAndMessages(null);
	    if (suggestionAdapter != null && suggestionAdapter.getCursor() != null)
	      suggestionAdapter.getCursor().close();

	    super.onDestroy();
	  }

	  /**
	   * On tablets, landscape shows the search as a 418 dp side panel with its own background,
	   * while portrait fills the parent; on phones only the background color is set.
	   */
	  private void applyLayoutForOrientation(int orientation) {
	    mainLayout.setBackgroundColor(getResources().getColor(
	        R.color.background));

	    if (isTablet) {
	      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        mainLayout.getLayoutParams().width = DisplayUtils
	            .dpToPx(418, density);
	        mainLayout.setBackgroundResource(R.drawable.side_menu_search);
	      } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT,
	            LinearLayout.LayoutParams.MATCH_PARENT));
	      }
	    }
	  }

	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    applyLayoutForOrientation(newConfig.orientation);
	  }

	  /**
	   * Returns true only when results or the no-results text were showing: it clears the text,
	   * restores shortcuts and reloads empty-query suggestions. Returns false when shortcuts
	   * already show, which lets the collapse listener close the search.
	   */
	  public final boolean resetSearch() {
	    if (shortcutsView.getVisibility() == View.GONE) {
	      if (searchEditText.getText().toString().trim().length() > 0)
	        searchEditText.setText("");

	      shortcutsView.setVisibility(View.VISIBLE);
	      resultList.setVisibility(View.GONE);
	      noResultsText.setVisibility(View.GONE);

	      loadSuggestions("");

	      return true;
	    }
	    return false;
	  }
	  public final void releaseFocus() {
        // Move focus away from the search view so the keyboard hides
        searchView.clearFocus();
		// Focus goes to the main layout so no field in the fragment keeps it and the keyboard
		// closes.
		mainLayout.requestFocus();
	  }
}
