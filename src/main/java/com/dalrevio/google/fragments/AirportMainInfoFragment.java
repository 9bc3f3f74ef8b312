/*
 * Shows an airport summary screen with a header of codes and altitude, a static satellite map, a
 * local clock, weather, and two collapsible bottom banners for the METAR and diary reviews.
 * onCreateView inflates the layout and hides every data section. onActivityCreated then attaches
 * the map, redraws any parts already cached in fields, and requests one JSON response whose
 * weather, details and diary parts each go to their own show method. The map's bottom padding and
 * the weather block's bottom margin both come from the number of visible banners, 64 dp each, and
 * the banner click listeners animate heights and padding from those values. A paused flag holds UI
 * results until onResume, which also restarts the per-second clock timer that onPause cancels.
 */
package com.dalrevio.google.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.entity.AirportBoardAirportDetails;
import com.dalrevio.google.entity.AirportBoardFlightDiary;
import com.dalrevio.google.entity.AirportBoardResponse;
import com.dalrevio.google.entity.AirportBoardWeather;
import com.dalrevio.google.entity.AirportData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AirportBoardListener;
import unnamed.AirportBoardParser;
import unnamed.ColorScale;
import unnamed.DataLoader;
import unnamed.DisplayUtils;
import unnamed.FeedManager;
import unnamed.TimeFormatter;
import unnamed.TimeUtils;
import unnamed.UnitFormatter;

/**
 * Keeps the last parsed response parts in fields, so a rebuilt view can redraw them without
 * waiting for the network.
 */
public class AirportMainInfoFragment extends Fragment {
	/**
	 * Set from the fragment arguments in onCreate; the view code dereferences it without a null
	 * check.
	 */
	private AirportData airportData;

	private FeedManager requestService;

	private SupportMapFragment mapFragment;
	private GoogleMap map;
	
	private ViewGroup rootView;

	private TextView boardTimeView;
	private TextView timeZoneView;
	private TextView boardDateView;

	private LinearLayout clockContainer;
	private ProgressBar progressBar;

	private AirportBoardWeather weather;
	private AirportBoardAirportDetails airportDetails;
	private AirportBoardFlightDiary flightDiary;

	private SharedPreferences prefs;
	private TimeFormatter clockFormatter;

	private Timer clockTimer;

	/**
	 * Seconds to add to UTC for the airport, read by every clock tick; it is replaced before the
	 * timer is rescheduled.
	 */
	private int timezoneOffset = 0;

	/**
	 * Set in onPause and cleared in onResume; while it is set, UI callbacks store themselves in
	 * pendingResult, which holds at most one, with a later callback replacing an earlier one.
	 */
	private boolean paused = false;
	private Runnable pendingResult;
	
	/**
	 * Number of lines the METAR wraps to, measured once after the text is set; while it is 0 the
	 * expand listener falls back to a fixed height.
	 */
	private int metarLineCount;
	
	private RelativeLayout metarContainer;
	private RelativeLayout flightDiaryContainer;
	/**
	 * Extra height in dp added when a banner expands, recomputed on each expand click.
	 */
	private float metarHeight;
	private float flightDiaryHeight;
	
	private ImageView metarExpandIcon;
	private ImageView flightDiaryExpandIcon;
	private TextView metarView;
	private TextView flightDiaryLink;
	private UnitFormatter altitudeFormatter;
	
	private DecelerateInterpolator interpolator;
	/**
	 * Bottom map padding in dp for the visible banners, 64 per banner; the expand and collapse
	 * animations add to it but never store the animated value back.
	 */
	private int mapPadding;
	/**
	 * Display density, passed to every dp-to-pixel conversion and used on collapse to turn a pixel
	 * height back into dp.
	 */
	private float density;
	private LinearLayout weatherBottom;
	
	/**
	 * Each flag flips as soon as its animation starts, not when it ends, and each collapse reads
	 * the height the layout params hold at that moment.
	 */
	boolean metarExpanded = false;
	boolean flightDiaryExpanded = false;

	/**
	 * Stores the airport in the argument bundle under "airportData", and onCreate reads it back
	 * with the same key; fragment arguments are kept when the system recreates the fragment.
	 */
	public static AirportMainInfoFragment newInstance(AirportData airportData) {
		AirportMainInfoFragment fragment = new AirportMainInfoFragment();
		// Supply airportData input as an argument.
		Bundle args = new Bundle();
		args.putParcelable("airportData", airportData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so instances must be created through newInstance.
		airportData = getArguments().getParcelable("airportData");

		// Shared request service from BaseActivity, used for the single data request made in
		// onActivityCreated.
		requestService = BaseActivity.getFlightService();
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		altitudeFormatter = new UnitFormatter(getActivity().getApplicationContext());

		clockFormatter = new TimeFormatter(
				getActivity().getApplicationContext());
		
		interpolator = new DecelerateInterpolator();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = (ViewGroup) inflater.inflate(R.layout.airport_main_info,
				container, false);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		flightDiaryContainer = (RelativeLayout) rootView.findViewById(R.id.flightDiaryContainer);
		metarContainer = (RelativeLayout) rootView.findViewById(R.id.metarContainer);
		metarView = (TextView) rootView.findViewById(R.id.metar);
		flightDiaryLink = (TextView) rootView.findViewById(R.id.flightDiaryLink);
		
		flightDiaryExpandIcon = (ImageView) rootView.findViewById(R.id.flightDiaryContainerExtend);
		metarExpandIcon = (ImageView) rootView.findViewById(R.id.metarContainerExtend);
		
		((TextView) rootView.findViewById(R.id.mainInfoHeaderInfo))
				.setText(airportData.iata + "/" + airportData.icao);
		
		((TextView) rootView.findViewById(R.id.mainInfoHeaderInfo2))
				.setText(" @ " + altitudeFormatter.formatAltitude(airportData.altitude));
		
		clockContainer = (LinearLayout) rootView.findViewById(R.id.airPortClockContainer);
		boardTimeView = (TextView) rootView.findViewById(R.id.txtBoardTime);
		timeZoneView = (TextView) rootView
				.findViewById(R.id.txtBoardTimeZone);
		boardDateView = (TextView) rootView.findViewById(R.id.txtBoardDate);
		weatherBottom = (LinearLayout) rootView.findViewById(R.id.weatherBottom);
		
		// Centres the camera 0.009 degrees of latitude south of the airport at zoom 13, so the
		// airport sits above the map centre, away from the bottom banners.
		CameraPosition mapPosition = CameraPosition.fromLatLngZoom(new LatLng(airportData.latitude - 0.009, airportData.longitude), 13);
		
		// Lite mode with every gesture, the toolbar, the compass and the zoom controls off gives a
		// non-interactive satellite view; the fragment is only built here and is attached in
		// onActivityCreated.
		mapFragment = SupportMapFragment
				.newInstance(new GoogleMapOptions().liteMode(true).mapType(GoogleMap.MAP_TYPE_SATELLITE).camera(mapPosition)
						.mapToolbarEnabled(false).compassEnabled(false).zoomControlsEnabled(false).tiltGesturesEnabled(false)
						.zoomGesturesEnabled(false).scrollGesturesEnabled(false));

		// Each show method makes its own section visible, so a section whose data never arrives
		// stays hidden; this also resets the sections whenever the view is inflated again.
		metarContainer.setVisibility(View.GONE);
		flightDiaryContainer.setVisibility(View.GONE);
		clockContainer.setVisibility(View.GONE);
		weatherBottom.setVisibility(View.GONE);
		
		density = getResources().getDisplayMetrics().density;
		
		// Both listeners are field initializers, so they already exist when onCreateView runs.
		flightDiaryContainer.setOnClickListener(flightDiaryClickListener);
		metarContainer.setOnClickListener(metarClickListener);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The child fragment manager ties the map to this fragment's lifecycle, and replace keeps
		// a single map fragment in the container if this runs again.
		getChildFragmentManager().beginTransaction().replace(R.id.mainInfoMap, mapFragment).commit();
		
		// Cached parts from an earlier response are redrawn into the newly inflated views; on
		// first creation all three are null and nothing is drawn.
		if (weather != null) {
			showWeather(weather);
		}
		if (flightDiary != null) {
			showFlightDiary(flightDiary);
		}
		if (airportDetails != null) {
			showAirportDetails(airportDetails);
		}
		
		// get a map at the airport
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap newMap) {
				map = newMap;
				// get the number of banners visible on the bottom of the screen
				int visibleBanners = flightDiaryContainer.getVisibility() == View.VISIBLE ? 0x40 : 0;
				visibleBanners += metarContainer.getVisibility() == View.VISIBLE ? 0x40 : 0;
				// set the map padding value, taking density into account
				mapPadding = visibleBanners;
				newMap.setPadding(0, 0, 0, DisplayUtils.dpToPx(mapPadding, density));
				// ignore map clicks
				newMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					public void onMapClick(LatLng point) {
					}
				});
			}
		});

		// Asks for the weather, details and diary plugins for the airport's IATA code in one call,
		// with the query appended to the base search URL from DataLoader.
		String urlParameter = String.format("?code=%s&plugin[]=weather&plugin[]=details&plugin[]=flightdiary", airportData.iata);

		String requestUrl = DataLoader.getAirportSearchUrl(getActivity()) + urlParameter;

		// The request is sent again every time onActivityCreated runs, even when cached parts were
		// just redrawn above.
		requestService.fetchJson(requestUrl,
				new AirportBoardParser(), new AirportBoardListener() {
					@Override
					public void onLoaded(final AirportBoardResponse response) {
						// The result is dropped when the fragment has no activity; a paused
						// fragment keeps it for onResume instead.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A response arriving while paused is held and applied in
									// onResume.
									if (!paused) {
										// The fields are overwritten only when the UI is applied,
										// so a held response is not cached until onResume runs it.
										weather = response.getWeather();
										airportDetails = response.getAirportDetails();
										flightDiary = response.getFlightDiary();
										
										progressBar.setVisibility(View.GONE);
										
										if (weather != null) {
											showWeather(weather);
										}
										
										if (flightDiary != null) {
											showFlightDiary(flightDiary);
										}

										if (airportDetails != null) {
											showAirportDetails(airportDetails);
										}
										
										// get the number of banners visible on the bottom of the screen
										int visibleBanners = flightDiaryContainer.getVisibility() == View.VISIBLE ? 0x40 : 0;
										if (metarContainer.getVisibility() == View.VISIBLE) {
											visibleBanners += 0x40;
										} else {
											// if no METAR banner is visible, reset the Flight Diary margins
											LayoutParams fdContainerLayoutParams = (LayoutParams) flightDiaryContainer.getLayoutParams();
											fdContainerLayoutParams.setMargins(0, 0, 0, 0);
										}
										// set the bottom margin of the weatherBottom container, which adjusts the weatherLayout
										// to be shown above the visible banners
										LayoutParams weatherBottomLayoutParams = (LayoutParams) weatherBottom.getLayoutParams();
										weatherBottomLayoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(visibleBanners, density));
										
										if (map != null) {
											// set the map padding value, taking density into account
											mapPadding = visibleBanners;
											map.setPadding(0, 0, 0, DisplayUtils.dpToPx(mapPadding, density));
										}
									} else {
										// The runnable stores itself, and onResume clears paused
										// before running it, so on replay it takes the apply
										// branch.
										pendingResult = this;
									}
								}
							});
						}
					}

					@Override
					public void onFailed(String url, Exception e) {
						// Same holding rule as onLoaded: while paused, the progress bar stays
						// visible and no toast appears until resume.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!paused) {
										progressBar.setVisibility(View.GONE);
										Toast toast = Toast.makeText(getActivity()
												.getApplicationContext(),
												R.string.cab_airport_error,
												Toast.LENGTH_SHORT);
										toast.show();
									} else {
										pendingResult = this;
									}
								}
							});
						}
					}

				});
	}
	
	/**
	 * Fills the diary banner from the parsed part and then shows it; called from the response
	 * handler and again from onActivityCreated with the cached value.
	 */
	private void showFlightDiary(final AirportBoardFlightDiary flightDiary) {
		TextView flightDiaryRatingView = (TextView) rootView.findViewById(R.id.flightDiaryRating);
		TextView flightDiaryReviewsView = (TextView) rootView.findViewById(R.id.flightDiaryNumberOfReviews);
		TextView flightDiaryReviewView = (TextView) rootView.findViewById(R.id.flightDiaryReview);
		TextView flightDiaryReviewerView = (TextView) rootView.findViewById(R.id.flightDiaryReviewer);
		
		int percentageEvaluation = flightDiary.getFlightDiaryPercentageEvaluation();
		
		// A rating of 0 or less shows the no-reviews text in black. Example: 60 is not below 50
		// but is below 75, so it uses ColorScale.colorMid; 80 uses colorLow.
		if (percentageEvaluation > 0) {
			flightDiaryRatingView.setText(String.valueOf(flightDiary.getFlightDiaryPercentageEvaluation()) + "%");
			flightDiaryRatingView.setTextColor(percentageEvaluation < 50
					? ColorScale.colorHigh : percentageEvaluation < 75 ? ColorScale.colorMid : ColorScale.colorLow);
		} else {
			flightDiaryRatingView.setText(R.string.cab_airport_flightdiary_no_reviews);
			flightDiaryRatingView.setTextColor(Color.BLACK);
		}
		
		// The plural form comes from the review count, so counts such as 1 and 5 can pick
		// different words from R.plurals.cab_airport_reviews.
		flightDiaryReviewsView.setText("(" + String.valueOf(flightDiary.getFlightDiaryNumOfReviews()) + " " + getResources().getQuantityString(R.plurals.cab_airport_reviews, flightDiary.getFlightDiaryNumOfReviews()) + ")");
		
		AirportBoardFlightDiary.AirportBoardFlightDiaryComment flightDiaryComment = flightDiary.getFlightDiaryComment();
		
		final String url = flightDiary.getFlightDiaryUrl();
		
		// An empty URL leaves the link without a click listener; a non-empty one is opened with
		// ACTION_VIEW by whatever app handles the URI.
		if (url.length() > 0) {
			flightDiaryLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
			});
		}
		
		if (flightDiaryComment != null) {
			flightDiaryReviewView.setText("\"" + flightDiaryComment.getComment() + "\"");
			// The author name is inserted into the format string and the whole result is parsed as
			// HTML, so markup in the resource string is rendered.
			flightDiaryReviewerView.setText(Html.fromHtml(String.format(getString(R.string.cab_airport_flightdiary_user),
					flightDiaryComment.getAuthorName())));
		} else {
			flightDiaryReviewView.setText(R.string.cab_airport_flightdiary_no_review);
			flightDiaryReviewerView.setText("");
		}
		
		flightDiaryContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears paused before replaying so the held runnable applies its result, and clears
	 * pendingResult before running it so it runs only once. Showing the details again restarts the
	 * clock that onPause cancelled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (airportDetails != null) {
			showAirportDetails(airportDetails);
		}
		if (pendingResult != null) {
			Runnable result = pendingResult;
			pendingResult = null;
			result.run();
		}
	}

	@Override
	public void onPause() {
		// Set first so callbacks that arrive from here on are held. A cancelled Timer cannot
		// schedule again, which is why showAirportDetails creates a new one on resume.
		paused = true;

		if (clockTimer != null) {
			clockTimer.cancel();
		}

		super.onPause();
	}

	/**
	 * Sets the zone label and offset, then starts a one-second clock, cancelling any previous
	 * timer first so that only one timer ticks.
	 */
	private void showAirportDetails(final AirportBoardAirportDetails details) {
		timeZoneView.setText("(" + details.getAirportTimezoneCode() + ")");
		
		timezoneOffset = details.getAirportTimezoneOffset();
		
		if (clockTimer != null) {
			clockTimer.cancel();
		}
		
		// update clocks every second
		clockTimer = new Timer("DigitalClock");
		// The first tick comes after 1 ms, then one every 1000 ms at a fixed rate on the timer's
		// own thread; each tick moves to the UI thread and is skipped when there is no activity.
		clockTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Activity activity = getActivity();

				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// get current time, add the airport time zone
							// offset and format it
							Calendar calendar = Calendar.getInstance();
							// Example: an offset of 3600 makes boardTime one hour past the current
							// UTC epoch seconds; the formatter then gets an offset of 0 because
							// the shift is already applied.
							calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
							calendar.add(Calendar.SECOND, timezoneOffset);
							// Integer division drops the milliseconds, leaving whole epoch
							// seconds.
							long boardTime = calendar.getTimeInMillis() / 1000;
							
							// Update time and date labels
							boardTimeView.setText(clockFormatter.formatTimeOffsetSeconds(boardTime, 0));
							
							boardDateView.setText(TimeUtils.formatDayDate(boardTime));
						}
					});
				}
			}
		}, 1, 1000);
		
		clockContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills temperature, sky icon, pressure, wind and METAR, then reveals the weather block.
	 * Temperature stays blank unless both the Celsius and Fahrenheit values are present, and the
	 * "temperatureUnit" preference, "C" by default, picks which one is shown.
	 */
	private void showWeather(AirportBoardWeather weather) {
		// temperature
		((TextView) rootView.findViewById(R.id.mainInfoTemp))
				.setText(
						weather.getTemepratureC() == null	|| weather.getTemepratureF() == null ? 
									"" : prefs.getString("temperatureUnit", "C").contentEquals("C") ? 
											String.valueOf(weather.getTemepratureC() + "°C") : 
											String.valueOf(weather.getTemepratureF() + "°F"));

		// sky
		if (!weather.getSkyCondition().isEmpty()) {

			// The sky icon is looked up by name, so a condition like "Fog" becomes drawable
			// wx_sky_fog; getIdentifier returns 0 when no such drawable exists, so only positive
			// IDs are applied and the previous image stays otherwise.
			int resID = getActivity()
					.getResources()
					.getIdentifier(
							"wx_sky_" + weather.getSkyCondition().toLowerCase(),
							"drawable", getActivity().getPackageName());

			if (resID > 0) {
				((ImageView) rootView.findViewById(R.id.mainInfoSky))
						.setImageResource(resID);
			}
		}

		// QNH / altimeter
		if (weather.getQnh() > 0) {
			((TextView) rootView.findViewById(R.id.mainInfoPressure))
					.setText(String.valueOf(weather.getQnh()) + " hPa");
		} else {
			((TextView) rootView.findViewById(R.id.mainInfoPressure))
					.setText("");
		}

		// wind speed
		float speedUnit = Float.valueOf(prefs.getString("speedUnit", "1"));

		// speedUnit comes from the "speedUnit" preference, "1" by default. Exactly 1 shows knots,
		// values above 1 and below 1.8 show mph, and 1.852 or more show km/h; values such as 0.5
		// or 1.8 leave the previous text.
		if (speedUnit == 1f) {
			((TextView) rootView.findViewById(R.id.txtWindSpeed)).setText(weather.getWindSpeedKts() + " kt");
		} else if (speedUnit > 1f && speedUnit < 1.8f) {
			((TextView) rootView.findViewById(R.id.txtWindSpeed)).setText(weather.getWindSpeedMph() + " mph");
		} else if (speedUnit >= 1.852f) {
			((TextView) rootView.findViewById(R.id.txtWindSpeed)).setText(weather.getWindSpeedKmh() + " km/h");
		}

		// wind direction
		((TextView) rootView.findViewById(R.id.txtWindDirection))
				.setText(weather.getWindDirectionDegrees() + "°");

		ImageView imgWindDirection = (ImageView) rootView
				.findViewById(R.id.imgWindDirection);

		// if supported, rotate wind arrow, otherwise pick an icon based
		// on direction
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The arrow is turned by the degrees plus 180; for example, wind from 90° rotates it
			// to 270°.
			imgWindDirection.setRotation(weather.getWindDirectionDegrees() + 180);
		} else {

			// Older devices get a drawable picked by a name built on the "wind_from_" prefix
			// instead of a rotation.
			int windDirectionDegrees = weather.getWindDirectionDegrees();

			String iconString = "wind_from_";

			iconString += (windDirectionDegrees >= 315 || windDirectionDegrees < 45) ? "north" : "";
			iconString += (windDirectionDegrees >= 45 || windDirectionDegrees < 135) ? "east" : "";
			iconString += (windDirectionDegrees >= 135 || windDirectionDegrees < 225) ? "south" : "";
			iconString += (windDirectionDegrees >= 225 || windDirectionDegrees < 315) ? "west" : "";

			int resID = getActivity().getResources().getIdentifier(iconString, "drawable", getActivity().getPackageName());

			if (resID > 0) {
				imgWindDirection.setImageResource(resID);
			} else {
				// hide the wind direction icon so at least the wind direction
				// degrees will show
				imgWindDirection.setVisibility(View.INVISIBLE);
			}

		}

		// wind speed
		if (!weather.getWindSpeedText().isEmpty()) {

			// Same name lookup as the sky icon, using the "wx_wind_" prefix and the lowercased
			// wind speed text.
			int resID = getActivity()
					.getResources()
					.getIdentifier(
							"wx_wind_" + weather.getWindSpeedText().toLowerCase(),
							"drawable", getActivity().getPackageName());

			if (resID > 0) {
				((ImageView) rootView.findViewById(R.id.imgWindSpeed))
						.setImageResource(resID);
			}
		}

		// METAR
		String metar = weather.getMetar();
		
		// The text is set multi-line and the line count is read in a posted runnable rather than
		// at once, because getLineCount returns 0 until the view has a text layout; the view then
		// goes back to one line. A count still at 0 is what the METAR expand covers with its
		// fallback height.
		if (metar != null) {			
			metarView.setSingleLine(false);
			
			metarView.setText(metar);
			
			metarContainer.setVisibility(View.VISIBLE);
			
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					metarLineCount = metarView.getLineCount();
					metarView.setSingleLine(true);
				}
			});
		}
		
		weatherBottom.setVisibility(View.VISIBLE);
	}

	// animate expanding and collapsing views
	View.OnClickListener flightDiaryClickListener = new View.OnClickListener() {
		// Toggles the diary banner between 64 dp and 64 dp plus flightDiaryHeight over 350 ms,
		// moving the map's bottom padding by the same amount so the map area follows the banner's
		// top edge.
		@Override
		public void onClick(final View view) {	
			if (flightDiaryExpanded) {
				// collapse the Flight diary view
				final int startHeight = (int) (((LayoutParams) view.getLayoutParams()).height / density);
				final int deltaHeight = startHeight - 0x40;
				
				ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			    animator.setDuration(350);
			    animator.setInterpolator(interpolator);
			    
			    animator.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						flightDiaryExpandIcon.setImageResource(R.drawable.ic_expand_more_up);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			    
			    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = animation.getAnimatedFraction();
						float deltaDiff = fraction * deltaHeight;
						float targetHeight = startHeight - deltaDiff;
						// set the new container height
						LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
						layoutParams.height = DisplayUtils.dpToPx((int) targetHeight, density);
						view.requestLayout();
						// update map padding value and set it
						float newMapPadding = (deltaHeight + mapPadding) - deltaDiff;
						if (map != null) {
							map.setPadding(0, 0, 0, DisplayUtils.dpToPx((int) newMapPadding, density));
						}
					}
				});
			    animator.start();
				
				flightDiaryExpanded = false;
			} else {
				// expand the Flight diary view
				int flightDiaryReviewLineCount = ((TextView) rootView.findViewById(R.id.flightDiaryReview)).getLineCount();
				
				// don't expand if there isn't even a review
				if (flightDiaryReviewLineCount > 0) {
					// Extra height is 72 dp plus 16 dp per review line; for example, 3 lines give
					// 68 + 4 + 48 = 120, so the banner grows from 64 to 184 dp. A review with no
					// lines leaves the banner and its flag unchanged.
					flightDiaryHeight = (0x44 + 4 + (flightDiaryReviewLineCount * 16));
					
					ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
				    animator.setDuration(350);
				    animator.setInterpolator(interpolator);
				    
				    animator.addListener(new AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							flightDiaryExpandIcon.setImageResource(R.drawable.ic_expand_more);
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				    
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float fraction = animation.getAnimatedFraction();
							float deltaDiff = fraction * flightDiaryHeight;
							float targetHeight = 0x40 + deltaDiff;
							// set the new container height
							LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
							layoutParams.height = DisplayUtils.dpToPx((int) targetHeight, density);
							view.requestLayout();
							// update map padding value and set it
							float newMapPadding = mapPadding + deltaDiff;
							if (map != null) {
								map.setPadding(0, 0, 0, DisplayUtils.dpToPx((int) newMapPadding, density));
							}
						}
					});
					animator.start();
					
					flightDiaryExpanded = true;
				}
			}
		}
	};
	
	// animate expanding and collapsing views
	View.OnClickListener metarClickListener = new View.OnClickListener() {
		// Toggles the METAR banner like the diary banner but leaves the map padding alone; the
		// text view turns multi-line before growing and goes back to one line only after
		// collapsing.
		@Override
		public void onClick(final View view) {
			if (metarExpanded) {
				// collapse the METAR view
				final int startHeight = (int) (((LayoutParams) view.getLayoutParams()).height / density);
				final int deltaHeight = startHeight - 0x40;
				
				ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			    animator.setDuration(350);
			    animator.setInterpolator(interpolator);
			    
			    animator.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						metarExpandIcon.setImageResource(R.drawable.ic_expand_more_up);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					// The reset waits for the end so the text stays wrapped while the banner is
					// still shrinking.
					@Override
					public void onAnimationEnd(Animator animation) {
						// reset the METAR text view to one line
						metarView.setSingleLine(true);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			    
			    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = animation.getAnimatedFraction();
						float deltaDiff = fraction * deltaHeight;
						float targetHeight = startHeight - deltaDiff;
						// set the new container height
						LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
						layoutParams.height = DisplayUtils.dpToPx((int) targetHeight, density);
						view.requestLayout();
					}
				});
			    animator.start();
			    
				metarExpanded = false;
			} else {
				// expand the METAR view
				// turn on multiline
				metarView.setSingleLine(false);
				new StringBuilder("Metarline ").append(metarLineCount);
				// set a fallback value if the line count is 0
				if (metarLineCount > 0) {
					// With a measured count the extra height is 46 dp plus 16 per line; for
					// example, 4 lines give 42 + 64 + 4 = 110, so the banner grows from 64 to 174
					// dp. An unmeasured count of 0 uses a fixed 152 dp instead.
					metarHeight = (0x2A + (metarLineCount * 16)) + 4;
				} else {
					metarHeight = 0x98;
				}

				ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			    animator.setDuration(350);
			    animator.setInterpolator(interpolator);

			    animator.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						metarExpandIcon.setImageResource(R.drawable.ic_expand_more);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			    
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = animation.getAnimatedFraction();
						float deltaDiff = fraction * metarHeight;
						// Halfway through, at fraction 0.5, the banner is 64 dp plus half of
						// metarHeight.
						float newHeight = 0x40 + deltaDiff;
						// set the new container height
						LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
						layoutParams.height = DisplayUtils.dpToPx((int) newHeight, density);
						view.requestLayout();
					}
				});
				animator.start();
				
				metarExpanded = true;
			}
		}
	};
}
