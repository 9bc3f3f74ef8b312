/*
 * Shows a compact info panel ("cab") for one selected flight over a map, with text labels, a route
 * progress bar with lit endpoints and an animated thumbnail. newInstance packs the flight, photo
 * size, airline and bottom-row flag into arguments, and onCreate reads them back. onCreateView
 * binds the views, and onActivityCreated builds the formatter, the preferences and the blink
 * animation before filling the panel and wiring the buttons, so the MapOverlayListener callbacks
 * that use those objects need it to have run first. Those callbacks then refresh the panel as
 * trail, position and image data arrive. Whether the panel is extended is kept in isExtended and
 * persisted under the "cabExtended" preference, and every button acts through the fragment tagged
 * "MainContent".
 */
package com.dalrevio.google.cab;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.TrailData;
import com.dalrevio.google.fragments.MainContentFragment;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import unnamed.DisplayUtils;
import unnamed.GeoUtils;
import unnamed.MapControl;
import unnamed.MapOverlayListener;
import unnamed.PositionData;
import unnamed.TimeUtils;
import unnamed.UnitFormatter;

public class PaidSmallCabFragment extends Fragment implements MapOverlayListener {

    /**
     * Stores each value in the argument bundle under the keys that onCreate reads back, so the
     * values survive the fragment being recreated by the framework.
     */
    public static PaidSmallCabFragment newInstance(FlightData flightData, int photoSize, String airline, boolean hideBottomRow) {
        PaidSmallCabFragment f = new PaidSmallCabFragment();
        Bundle args = new Bundle();
        args.putParcelable("flightData", flightData);
        args.putInt("settingsPhotoSize", photoSize);
        args.putString("airlineName", airline);
        args.putBoolean("hideBottomRow", hideBottomRow);
        f.setArguments(args);

        return f;
    }

    private TextView flightNumberText;
    private TextView callSignText;
    private TextView airlineText;
    private TextView fromText;
    private TextView toText;
    private TextView registrationText;
    private TextView aircraftText;
    private TextView altitudeText;
    private ImageView thumbImage;
    private ImageView fromGlowImage;
    private ImageView fromFillImage;
    private ImageView toGlowImage;
    private ImageView toFillImage;
    private TextView timeElapsedText;
    private TextView timeRemainingText;
    private TextView fromIataText;
    private TextView toIataText;
    private TextView copyrightText;
    private View progressContainer;
    private RelativeLayout progressFlightLayout;
    private RelativeLayout progressLayout;
    private View thumbContainer;
    private ImageView showRouteButton;
    private ImageView showLargeButton;
    private ImageView followPlaneButton;
    private ImageView cockpitViewButton;
    private ImageView closeButton;
    private LinearLayout toggleHandleLayout;

    private int photoSize;
    private boolean hideBottomRow;
    /**
     * True when the top part sits at translation 0; collapsed means it is pushed down by
     * cabOffset. Also returned by isActive.
     */
    private boolean isExtended;
    private SharedPreferences preferences;
    private RelativeLayout cabInnerTop;
    private LinearLayout cabInnerBottomLayout;

    /**
     * Vertical distance in pixels between the extended and collapsed positions, computed from 19
     * dp and the screen density in onActivityCreated.
     */
    private int cabOffset;
    /**
     * Raw screen Y of the last ACTION_DOWN on the toggle handle; each ACTION_MOVE compares against
     * it to set swipedDown.
     */
    private float touchStartY = 0;
    private boolean swipedDown = false;

    private FlightData flightData;
    private String airlineName;
    private UnitFormatter formatter;

    /**
     * Shared by both images of whichever endpoint is blinking, so the fill and the glow pulse in
     * step.
     */
    private Animation blinkAnimation;
    private OvershootInterpolator overshootInterpolator;
    private AccelerateDecelerateInterpolator accelerateInterpolator;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments were set, as newInstance does; the defaults cover bundles missing the
        // airline or the bottom-row flag.
        Bundle bundle = this.getArguments();
        flightData = bundle.getParcelable("flightData");
        photoSize = bundle.getInt("settingsPhotoSize");
        airlineName = bundle.getString("airlineName", "");
        hideBottomRow = bundle.getBoolean("hideBottomRow", false);

        // A tension of 2.5 makes the thumbnail overshoot past full size before settling when
        // animateThumbIn runs.
        overshootInterpolator = new OvershootInterpolator(2.5f);
        accelerateInterpolator = new AccelerateDecelerateInterpolator();
        // Created without a Looper, so it posts to the thread running onCreate, which lets delayed
        // thumbnail animations touch views.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.cab, container, false);

        flightNumberText = (TextView) view.findViewById(R.id.txtSmallFlightNumber);
        callSignText = (TextView) view.findViewById(R.id.txtSmallCallsign);
        airlineText = (TextView) view.findViewById(R.id.txtSmallAirline);
        fromText = (TextView) view.findViewById(R.id.txtSmallFrom);
        callSignText = (TextView) view.findViewById(R.id.txtSmallCallsign);
        toText = (TextView) view.findViewById(R.id.txtSmallTo);
        airlineText = (TextView) view.findViewById(R.id.txtSmallAirline);
        aircraftText = (TextView) view.findViewById(R.id.txtSmallAircraft);
        altitudeText = (TextView) view.findViewById(R.id.txtSmallAltitude);
        registrationText = (TextView) view.findViewById(R.id.txtSmallReg);
        thumbImage = (ImageView) view.findViewById(R.id.imgSmallThumb);
        fromFillImage = (ImageView) view.findViewById(R.id.imgSmallFromFill);
        fromGlowImage = (ImageView) view.findViewById(R.id.imgSmallFromGlow);
        toFillImage = (ImageView) view.findViewById(R.id.imgSmallToFill);
        toGlowImage = (ImageView) view.findViewById(R.id.imgSmallToGlow);
        timeElapsedText = (TextView) view.findViewById(R.id.txtSmallTimeElapsed);
        timeRemainingText = (TextView) view.findViewById(R.id.txtSmallTimeRemaining);
        fromIataText = (TextView) view.findViewById(R.id.txtSmallFromIATA);
        toIataText = (TextView) view.findViewById(R.id.txtSmallToIATA);
        copyrightText = (TextView) view.findViewById(R.id.txtSmallCopyright);
        progressContainer = view.findViewById(R.id.progressFlightContainer);
        progressFlightLayout = (RelativeLayout) view.findViewById(R.id.progressFlight);
        progressLayout = (RelativeLayout) view.findViewById(R.id.rlSmallProgressContainer);
        thumbContainer = view.findViewById(R.id.smallThumbContainer);
        showRouteButton = (ImageView) view.findViewById(R.id.imgCabShowRoute);
        followPlaneButton = (ImageView) view.findViewById(R.id.imgCabFollowPlane);
        showLargeButton = (ImageView) view.findViewById(R.id.imgCabShowLarge);
        cockpitViewButton = (ImageView) view.findViewById(R.id.imgCabCockpitView);
        closeButton = (ImageView) view.findViewById(R.id.imgCabClose);
        toggleHandleLayout = (LinearLayout) view.findViewById(R.id.toggleHandleLayout);
        cabInnerTop = (RelativeLayout) view.findViewById(R.id.cabInnerTop);
        cabInnerBottomLayout = (LinearLayout) view.findViewById(R.id.cabInnerBottom);
        // Only hides the row; the thumbnail click listener is also skipped in onActivityCreated
        // when this flag is set.
        if (hideBottomRow) {
            cabInnerBottomLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        formatter = new UnitFormatter(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the extended or collapsed state chosen on the last toggle, defaulting to
        // collapsed.
        if (preferences.getBoolean("cabExtended", false)) {
            isExtended = true;
        }

        // densityDpi is the target density when loadSideviewBitmap decodes side-view assets.
        density = getResources().getDisplayMetrics().density;
        densityDpi = getResources().getDisplayMetrics().densityDpi;

        // Fading out, then reversing forever over 2000 ms each way, yields a steady pulse that
        // goes out and comes back in.
        blinkAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        blinkAnimation.setDuration(2000);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        cabOffset = DisplayUtils.dpToPx(19, density);

        // Places the top part to match the restored state without animating, so the panel appears
        // already in position.
        if (isExtended) {
            cabInnerTop.setTranslationY(0);
        } else {
            cabInnerTop.setTranslationY(cabOffset);
        }

        // Resets every label and indicator first, then fills the labels and the live values from
        // the flight passed in the arguments; this runs after the formatter exists because
        // onFlightSelected needs it.
        onClear();
        onFlightLabel(flightData, airlineName);
        onFlightSelected(flightData);

        showRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button looks up the main content fragment at click time and hands the
                // action to it, so the panel keeps no reference to it.
                MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
                mainContent.openFlightRoute();
            }
        });

        showLargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
                mainContent.showFlightDetails(flightData);
            }
        });

        cockpitViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
                mainContent.open3dView();
            }
        });

        followPlaneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
                mainContent.refreshCab();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
                // Closes the panel and then resets the map state.
                mainContent.closeCabFragment(true, true);
                mainContent.resetMapState(true);
            }
        });

        if (!hideBottomRow) {
            thumbContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the trail data the activity currently holds; a click does nothing
                    // unless it has a non-empty image link and photoSize is not 1.
                    BaseActivity activity = (BaseActivity) getActivity();
                    TrailData traildata = activity.trailData;

                    if (traildata != null && traildata.imagelink != null && !traildata.imagelink.isEmpty() && photoSize != 1) {
                        MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
                        mainContent.openUrl(traildata.imagelink);
                    }
                }
            });
        }

        toggleHandleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Records where the gesture started and clears the direction, so a plain tap
                // counts as not swiped down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getRawY();
                    swipedDown = false;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float move = event.getRawY() - touchStartY;
                    // Recomputed on every move, so only the direction relative to the start point
                    // at the latest move counts, not the path taken.
                    swipedDown = (move > 0);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchStartY = 0;

                    // Collapses only on a downward drag while extended, and expands on a tap or
                    // upward drag while collapsed; the other two cases leave the panel unchanged.
                    if (isExtended && swipedDown || !isExtended && !swipedDown) {

                        MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
                        if (isExtended) {

                            isExtended = false;

                            // Slides the top part down by cabOffset over 150 ms, and the map
                            // padding shrinks by the same amount so the map tracks the panel's
                            // visible height.
                            cabInnerTop
                                    .animate()
                                    .translationY(cabOffset)
                                    .setDuration(150)
                                    .setInterpolator(accelerateInterpolator)
                                    .start();

                            if (mainContent != null) {
                                mainContent.animateMapPadding(-cabOffset);
                            }

                        } else {

                            // Mirror of the collapse branch: slides back to 0 and grows the map
                            // padding by cabOffset.
                            isExtended = true;

                            cabInnerTop
                                    .animate()
                                    .translationY(0)
                                    .setDuration(150)
                                    .setInterpolator(accelerateInterpolator)
                                    .start();

                            if (mainContent != null) {
                                mainContent.animateMapPadding(cabOffset);
                            }
                        }

                        // Saves the new state with apply, which writes in the background, so the
                        // next onActivityCreated restores it.
                        preferences.edit().putBoolean("cabExtended", isExtended).apply();

                    }
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still receives it.
                return false;
            }
        });
    }

    @Override
    public void onFlightSelected(FlightData flightData) {
        // Kept so the large-details button opens the flight most recently passed to this method.
        this.flightData = flightData;

        String speed = formatter.formatSpeed(flightData.speed);
        String altitude = formatter.formatAltitude(flightData.altitude);
        altitudeText.setText(altitude + ", " + speed);

        // Fall back to the callsign when there is no flight number
        if (flightData.flightNumber.isEmpty()) {
            flightNumberText.setText(flightData.callSign);

        } else {
            callSignText.setText(flightData.callSign);
            flightNumberText.setText(flightData.flightNumber);
        }

        registrationText.setText(flightData.registration);
    }

    @Override
    public void onClear() {
        thumbContainer.setVisibility(View.INVISIBLE);
        aircraftText.setText("");
        airlineText.setText("");
        altitudeText.setText("");
        callSignText.setText("");
        flightNumberText.setText("");
        fromText.setText("");
        toText.setText("");
        registrationText.setText("");
        timeElapsedText.setVisibility(View.INVISIBLE);
        timeRemainingText.setVisibility(View.INVISIBLE);
        fromIataText.setText("");
        toIataText.setText("");
        copyrightText.setText("");
        copyrightText.setVisibility(View.GONE);

        fromFillImage.clearAnimation();
        fromGlowImage.clearAnimation();
        toGlowImage.clearAnimation();
        toFillImage.clearAnimation();
        fromFillImage.setVisibility(View.GONE);
        fromGlowImage.setVisibility(View.GONE);
        toGlowImage.setVisibility(View.GONE);
        toFillImage.setVisibility(View.GONE);

        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onFlightLabel(FlightData flightData, String airline) {
        aircraftText.setText(flightData.aircraft);
        airlineText.setText(airline);

        // Only a code of exactly three characters is shown; for example "AMS" appears as is, while
        // an empty or four-letter value shows the not-available text.
        if (flightData.from.length() == 3) {
            fromText.setText(flightData.from);
        } else {
            fromText.setText(R.string.not_avaliable);
        }

        if (flightData.to.length() == 3) {
            toText.setText(flightData.to);
        } else {
            toText.setText(R.string.not_avaliable);
        }

        // The follow-plane icon shows as active exactly when the main content fragment reports a
        // selection; if that fragment is absent the icon is left alone.
        MainContentFragment mainContent = (MainContentFragment) getFragmentManager().findFragmentByTag("MainContent");
        if (mainContent != null) {

            if (mainContent.hasSelection) {
                followPlaneButton.setImageResource(R.drawable.cab_center_active_button);
            } else {
                followPlaneButton.setImageResource(R.drawable.cab_center_button);
            }
        }
    }

    @Override
    public void onImageSized(Bitmap bitmap, int delay) {
        // For photo size 3, cuts 18 pixels off the bottom, e.g. a 200x150 image becomes 200x132
        // anchored at the top-left.
        if (photoSize == 3) {
            Bitmap original = bitmap;
            Bitmap cropped = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight() - 18, null, false);
            thumbImage.setImageBitmap(cropped);
        } else {
            thumbImage.setImageBitmap(bitmap);
        }

        animateThumbIn(delay);
    }

    @Override
    public boolean isActive() {
        // Reports the extended state, not whether the fragment is visible or resumed.
        return isExtended;
    }

    @Override
    public void onTrailChange(PositionData position) {
        // Updates only the combined altitude and speed line from the newest trail position, in the
        // same "altitude, speed" form as onFlightSelected.
        String altitude = formatter.formatAltitude(position.altitude);
        String speed = formatter.formatSpeed(position.speed);
        altitudeText.setText(altitude + ", " + speed);
    }

    @Override
    public void onMapSelection(MapControl mapController, FlightData flightData, boolean progressBarEnabled) {
        // With the progress bar enabled, the follow icon turns active and the map is moved to the
        // flight's current position.
        if (progressBarEnabled) {
            followPlaneButton.setImageResource(R.drawable.cab_center_active_button);
            mapController.moveTo(new FlightLatLng(flightData.geoPos.latitude, flightData.geoPos.longitude));
        } else {
            followPlaneButton.setImageResource(R.drawable.cab_center_button);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTrail(TrailData traildata) {
        // The progress row is hidden only when both departure and arrival are 0; either value
        // alone is enough to show it.
        if (traildata.departure == 0 && traildata.arrival == 0) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }

        aircraftText.setText(traildata.aircraft);
        airlineText.setText(traildata.airline);

        if (traildata.copyright != null && !traildata.copyright.isEmpty() && photoSize != 1) {
            copyrightText.setVisibility(View.VISIBLE);
            copyrightText.setText("© " + traildata.copyright);
        } else {
            copyrightText.setVisibility(View.GONE);
        }

        // A short city name shows with its IATA code in parentheses, e.g. "Paris" and "(CDG)";
        // without a name the not-available text is shown and the IATA text keeps its previous
        // value.
        if (traildata.from_city_short != null && !traildata.from_city_short.isEmpty()) {
            fromText.setText(traildata.from_city_short);
            fromIataText.setText("(" + traildata.from_iata + ")");
        } else {
            fromText.setText(getResources().getString(R.string.not_avaliable));
        }

        if (traildata.to_city_short != null && !traildata.to_city_short.isEmpty()) {
            toText.setText(traildata.to_city_short);
            toIataText.setText("(" + traildata.to_iata + ")");
        } else {
            toText.setText(getResources().getString(R.string.not_avaliable));
        }
    }

    private float density;
    private int densityDpi;
    /**
     * Distance thresholds for the endpoint highlights, in the units returned by
     * GeoUtils.distanceBetweenPoints: NORMAL for ground traffic at an airport, LONG for climbing
     * or descending near one.
     */
    private float COMPARE_DISTANCE_NORMAL = 1.0f;
    private float COMPARE_DISTANCE_LONG = 100.0f;

    @SuppressLint("SetTextI18n")
    @Override
    public void onFlightWithTrail(FlightData flightData, TrailData traildata) {
        // Without trail data nothing on the panel changes.
        if (traildata == null) {
            return;
        }

        Resources res = getResources();

        // When both values are 0 this block is skipped and the time labels keep their current
        // visibility and text.
        if (traildata.departure > 0 || traildata.arrival > 0) {

            int elapsedTime;
            int remainingTime;

            // If arrival is known
            if (traildata.arrival > 0) {
                remainingTime = traildata.arrival;
            } else {
                remainingTime = 0;
            }

            // departure feeds the elapsed label and arrival the remaining label; a value of 0
            // means unknown.
            elapsedTime = traildata.departure;

            timeElapsedText.setVisibility(View.VISIBLE);
            timeRemainingText.setVisibility(View.VISIBLE);

            // If only one side is known, the other shows "--:--"; e.g. departure 3600 with arrival
            // 0 gives an elapsed time plus an "in --:--" remaining label.
            if (elapsedTime > 0 && remainingTime == 0) {
                timeElapsedText.setText(TimeUtils.formatTimeSince(elapsedTime) + " " + res.getString(R.string.eta_ago));
                timeRemainingText.setText(res.getString(R.string.eta_in) + " --:--");
            } else if (elapsedTime == 0 && remainingTime > 0) {
                timeElapsedText.setText("--:-- " + res.getString(R.string.eta_ago));
                timeRemainingText.setText(TimeUtils.formatRelativeTime(remainingTime, res.getString(R.string.eta_in), res.getString(R.string.eta_now)));
            } else {
                timeElapsedText.setText(TimeUtils.formatTimeSince(elapsedTime) + " " + res.getString(R.string.eta_ago));
                timeRemainingText.setText(TimeUtils.formatRelativeTime(remainingTime, res.getString(R.string.eta_in), res.getString(R.string.eta_now)));
            }
        }

        // Progress needs both endpoint positions and distinct IATA codes; otherwise the progress
        // container is made invisible while still taking space.
        if (traildata.from_pos != null && traildata.to_pos != null && !traildata.from_iata.equals(traildata.to_iata)) {
            double nmFrom = GeoUtils.distanceBetweenPoints(traildata.getFromPos(), flightData.geoPos);
            double nmTo = GeoUtils.distanceBetweenPoints(flightData.geoPos, traildata.getToPos());
            // The share of the route already flown: for example 300 from the origin and 100 to the
            // destination gives 300 / 400 * 100 = 75.
            double percentage = (nmFrom / (nmFrom + nmTo)) * 100;

            // All highlights are stopped and hidden before choosing a new one, so at most one
            // endpoint is lit after each update.
            blinkAnimation.cancel();

            fromFillImage.clearAnimation();
            fromGlowImage.clearAnimation();
            toGlowImage.clearAnimation();
            toFillImage.clearAnimation();
            fromFillImage.setVisibility(View.GONE);
            fromGlowImage.setVisibility(View.GONE);
            toGlowImage.setVisibility(View.GONE);
            toFillImage.setVisibility(View.GONE);

            // Branches are tried in order and only the first match applies: ground traffic within
            // NORMAL of the origin, then of the destination, then climbing above 360 within LONG
            // of the origin, then descending below -360 within LONG of the destination.
            if (flightData.groundTraffic && nmFrom <= COMPARE_DISTANCE_NORMAL) {

                fromFillImage.setVisibility(View.VISIBLE);
                fromGlowImage.setVisibility(View.VISIBLE);

            } else if (flightData.groundTraffic && nmTo <= COMPARE_DISTANCE_NORMAL) {

                toFillImage.setVisibility(View.VISIBLE);
                toGlowImage.setVisibility(View.VISIBLE);

            } else if (flightData.verticalSpeed > 360 && nmFrom >= 0 && nmFrom < COMPARE_DISTANCE_LONG) {

                fromFillImage.setVisibility(View.VISIBLE);
                fromGlowImage.setVisibility(View.VISIBLE);

                // Rewinds the shared animation before attaching it to both images, so they pulse
                // together from the start.
                blinkAnimation.reset();
                fromFillImage.setAnimation(blinkAnimation);
                fromGlowImage.setAnimation(blinkAnimation);
                blinkAnimation.start();

            } else if (flightData.verticalSpeed < -360 && nmTo >= 0 && nmTo < COMPARE_DISTANCE_LONG) {

                toFillImage.setVisibility(View.VISIBLE);
                toGlowImage.setVisibility(View.VISIBLE);

                blinkAnimation.reset();
                toFillImage.setAnimation(blinkAnimation);
                toGlowImage.setAnimation(blinkAnimation);
                blinkAnimation.start();
            }

            // Truncates to an int and snaps 99 or more to 100, so 99.4 becomes 100 and the bar
            // reads as complete near arrival.
            int weight = (int) percentage;
            if (weight >= 99) {
                weight = 100;
            }

            // Changes the weight on the existing layout params in place; making the container
            // visible afterwards lets the new weight show on the next layout.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) progressFlightLayout.getLayoutParams();
            param.weight = weight;

            progressContainer.setVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts the thumbnail at 20% scale and grows it to full size with the overshoot interpolator.
     */
    private void animateThumbIn(int delay) {
        thumbContainer.setScaleX(.2f);
        thumbContainer.setScaleY(.2f);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f);
        final ObjectAnimator confirmButtonAnim = ObjectAnimator.ofPropertyValuesHolder(thumbContainer, pvhX, pvhY);
        confirmButtonAnim.setInterpolator(overshootInterpolator);

        // With a delay, the container stays hidden until the posted runnable runs, so it never
        // sits visible at 20% scale while waiting.
        if (delay == 0) {
            thumbContainer.setVisibility(View.VISIBLE);
            confirmButtonAnim.start();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumbContainer.setVisibility(View.VISIBLE);
                    confirmButtonAnim.start();
                }
            }, delay);
        }
    }

    /**
     * Looks for a side view named after the aircraft type first, then falls back to a group image;
     * returns null when neither asset opens.
     */
    private Bitmap loadSideviewBitmap(String aircraft, String group) {
        InputStream stream = null;

        Bitmap bitmap = null;

        // A null group or a "B738" group, in any case, is replaced with an empty string, so the
        // fallback path then has no group prefix.
        if (group == null) {
            group = "";
        } else if (group.toUpperCase(Locale.US).contentEquals("B738")) {
            group = "";
        }

        AssetManager assetManager = this.getResources().getAssets();

        try {
            stream = assetManager.open("common_binaries/sideviews/" + aircraft.toUpperCase(Locale.US) + ".jpg");
        } catch (IOException e) {
            try {
                stream = assetManager.open("common_binaries/AircraftImages/" + group.toUpperCase(Locale.US) + "Image.jpg");
            } catch (IOException e2) {
            }
        }

        if (stream != null) {
            // Decodes as if the asset were drawn at 320 dpi and scales it to the device density,
            // e.g. by 1.5 on a 480 dpi screen.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDensity = 320;
            options.inTargetDensity = densityDpi;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }

        return bitmap;
    }

    @Override
    public void onSideview(String aircraft, String group) {
        Bitmap sideViewBitmap = loadSideviewBitmap(aircraft, group);

        if (sideViewBitmap != null) {
            Bitmap newBitmap;

            // Images narrower than twice their height lose 80 pixels from the top and from the
            // bottom, e.g. 600x400 (ratio 1.5) becomes 600x240 starting at y = 80.
            if (sideViewBitmap != null && ((float) sideViewBitmap.getWidth() / (float) sideViewBitmap.getHeight()) < 2.0f) {
                newBitmap = Bitmap.createBitmap(sideViewBitmap, 0, 80, sideViewBitmap.getWidth(), sideViewBitmap.getHeight() - 160);
                // Copies the source density so the cropped bitmap draws at the same scale as the
                // decoded one.
                newBitmap.setDensity(sideViewBitmap.getDensity());
            } else {
                newBitmap = sideViewBitmap;
            }

            thumbImage.setImageBitmap(newBitmap);
            // The side view grows in after a fixed 450 ms delay, using the same animation as
            // onImageSized.
            animateThumbIn(450);
        }

    }
}
