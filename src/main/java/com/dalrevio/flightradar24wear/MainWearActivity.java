/*
 * Lists flights near the watch that a connected phone supplies, and opens a detail map for the one
 * tapped. After the API client connects, it takes the last known fused location, or requests
 * updates until one arrives. It then looks up a reachable node with the "fr24_data" capability,
 * registers message and data listeners, and sends "lat#lng" on "/fr24_data". The phone's JSON
 * reply fills the list. A tap sends the chosen flight as JSON on "/fr24_trace" and waits for a
 * "/trace" data item, whose JSON and image asset launch CabActivity for a result. An OK result
 * sends the flight's unique id on "/fr24_open_on_phone".
 */
package com.dalrevio.flightradar24wear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.Toast;

import com.dalrevio.flightradar24wear.entity.WearFlightData;
import com.obdaren.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.CompassSensor;
import unnamed.ListSpacingDecoration;
import com.dalrevio.flightradar24wear.ViewListAdapter;

public class MainWearActivity extends Activity implements WearableListView.ClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, DataApi.DataListener, MessageApi.MessageListener {

    /**
     * The id of the node that messages go to. It stays null until the capability lookup picks one,
     * and sendMessage does nothing while it is null.
     */
    private String nodeId = null;
    /**
     * True only when Build.MODEL contains "g watch" in any letter case. Only then is a compass
     * created, and the flag is also passed to the list adapter.
     */
    private boolean isWatch = false;
    /**
     * Set by the first message on any path. The 45-second startup timeout checks it.
     */
    private boolean hasReceivedMessage = false;

    private Location lastLocation;
    private GoogleApiClient apiClient;
    /**
     * timeoutHandler guards the wait for the first reply, and flightTimeoutHandler guards the wait
     * for a trace after a tap. onPause clears both, and neither is posted again on resume.
     */
    private Handler timeoutHandler = new Handler();
    private Handler flightTimeoutHandler = new Handler();

    /**
     * The latest compass heading, rounded to whole degrees.
     */
    private int heading = 0;
    /**
     * Request code used to start CabActivity. onActivityResult only acts when the returned code
     * equals it.
     */
    private int requestCode = 1;
    private CompassSensor compassSensor;
    private ViewListAdapter listAdapter;
    private ArrayList<WearFlightData> flights = new ArrayList<>();
    /**
     * The flight tapped last. The asset callback in onDataChanged reads it later, so it holds
     * whichever flight was tapped most recently when the trace arrives.
     */
    private WearFlightData selectedFlight;
    private WearableListView nearbyList;

    private View splashView;
    private View mainContentView;
    private AlertDialog waitDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lowercasing with Locale.US makes the match independent of the device's locale rules.
        if (Build.MODEL != null && Build.MODEL.toLowerCase(Locale.US).contains("g watch")) {
            isWatch = true;
        }

        setContentView(R.layout.rect_activity_main_wear);

        splashView = findViewById(R.id.splash);
        mainContentView = findViewById(R.id.mainContent);
        nearbyList = (WearableListView) findViewById(R.id.nearbyList);
        nearbyList.addItemDecoration(new ListSpacingDecoration(getApplicationContext()));
        nearbyList.setClickListener(this);

        // A single client serves both the location and the Wearable APIs. onResume connects it,
        // and the result arrives in onConnected or onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).
                        build();

        if (isWatch) {
            compassSensor = new CompassSensor(new CompassSensor.HeadingListener() {
                @Override public void onHeadingChanged(float newHeadingAngle) {
                    // Headings that arrive before the first list adapter exists are dropped.
                    if (listAdapter != null) {
                        heading = Math.round(newHeadingAngle);
                        // The rounded heading is stored as a signed offset. For example, -12.6
                        // rounds to -13 and gives -13.
                        listAdapter.headingOffset = heading;
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // Give up if the phone has not answered in time
        timeoutHandler.postDelayed(new Runnable() {
            @Override public void run() {
                // A message on any path prevents this finish, and the "/fr24_data" handler also
                // removes this callback.
                if (!hasReceivedMessage) {
                    Toast.makeText(getApplicationContext(), R.string.no_node, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, 45 * 1000);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null when no fix is cached. In that case updates are
        // requested and onLocationChanged continues the flow. Otherwise the capability lookup
        // starts at once.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (lastLocation == null) {
            // High accuracy, a 60 s interval and a 1 s fastest interval. Only the first fix is
            // used, because onLocationChanged removes the updates after it.
            LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval
                    (60000).setFastestInterval(1000);
            PendingResult<Status> statusPendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            statusPendingResult.setResultCallback(new ResultCallback() {
                @Override public void onResult(Result result) {
                    Status status = (Status) result;
                    new StringBuilder().append("FusedLocationApi :: ").append(status.toString());

                    // If the update request fails, the activity ends with a no_location toast.
                    if (!status.getStatus().isSuccess()) {
                        Toast.makeText(getApplicationContext(), R.string.no_location, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        } else {
            setupCapability2();
        }
    }

    @Override public void onConnectionSuspended(int i) {}

    /**
     * A failed connection is handled like having no phone node.
     */
    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        new StringBuilder().append("Wear :: googleApiClient :: onConnectionFailed ").append(connectionResult.toString());
        finishWithNoNode();
    }

    /**
     * Requires lastLocation to be non-null, because the location message below reads it. It starts
     * the compass with that location, then asks for nodes that offer the capability.
     */
    private void setupCapability2() {
        if (lastLocation != null && compassSensor != null) {
            new StringBuilder().append("Wear :: Location: ").append(lastLocation.toString());
            compassSensor.location = lastLocation;
            compassSensor.start(getApplicationContext());
        }

        // FILTER_REACHABLE limits the result to nodes that are connected right now.
        PendingResult<CapabilityApi.GetCapabilityResult> capabilitySearch = Wearable.CapabilityApi.getCapability(apiClient,
                "fr24_data", CapabilityApi.FILTER_REACHABLE);

        capabilitySearch.setResultCallback(new ResultCallback() {
            @Override public void onResult(Result result) {
                CapabilityApi.GetCapabilityResult getResult = (CapabilityApi.GetCapabilityResult)
                        result;
                CapabilityInfo info = getResult.getCapability();

                if (getResult.getStatus().isSuccess()) {
                    Set<Node> connectedNodes = info.getNodes();

                    if (!connectedNodes.isEmpty()) {
                        // Prefer a nearby node, otherwise fall back to the last one listed
                        String nearby = null;
                        // The loop stops at the first nearby node; otherwise each pass overwrites
                        // the choice. For example, nodes A (not nearby) then B (nearby) give B,
                        // while A and C, both not nearby, give C.
                        for (Node n : connectedNodes) {
                            if (n.isNearby()) {
                                nearby = n.getId();
                                break;
                            }
                            nearby = n.getId();
                        }
                        nodeId = nearby;
                    } else {
                        finishWithNoNode();
                    }

                    if (nodeId != null) {
                        // The listeners are registered before the request is sent, so they are
                        // already in place when the phone's reply comes in.
                        Wearable.MessageApi.addListener(apiClient, MainWearActivity.this);
                        Wearable.DataApi.addListener(apiClient, MainWearActivity.this);

                        // Latitude and longitude joined by '#', for example 51.47 and -0.45 give
                        // "51.47#-0.45", encoded with the platform default charset.
                        byte[] data = ((lastLocation.getLatitude() + "#" + lastLocation.getLongitude()).getBytes());
                        sendMessage(data, "/fr24_data");
                    } else {
                        finishWithNoNode();
                    }
                } else {
                    new StringBuilder().append("Wear :: setupCapability() Failed to get capabilities, ").
                            append("status: ").append(getResult.getStatus().getStatusMessage());
                    finishWithNoNode();
                }
            }
        });
    }

    /**
     * Shared exit for a failed connection and for every failure of the capability lookup: a long
     * toast, then finish.
     */
    private void finishWithNoNode() {
        Toast.makeText(getApplicationContext(), R.string.no_node, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Puts the splash view back, drops both Wearable listeners, stops location updates only while
     * connected, then disconnects the client.
     */
    @Override protected void onDestroy() {
        mainContentView.setVisibility(View.GONE);
        splashView.setVisibility(View.VISIBLE);

        Wearable.MessageApi.removeListener(apiClient, MainWearActivity.this);
        Wearable.DataApi.removeListener(apiClient, MainWearActivity.this);

        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }

        apiClient.disconnect();

        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();

        // Connects only when the client is neither connected nor connecting, so resuming, for
        // example on return from CabActivity, does not start a second attempt.
        if (!apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }

        // Hides a wait dialog left over from a tap when the activity resumes.
        dismissWaitDialog();

        if (lastLocation != null && compassSensor != null) {
            compassSensor.location = lastLocation;
            compassSensor.start(getApplicationContext());
        }
    }

    /**
     * Unregisters the compass's magnetometer and accelerometer one by one, checking each for null
     * first. It also cancels both timeouts.
     */
    @Override protected void onPause() {
        if (compassSensor != null) {
            CompassSensor sensor = compassSensor;
            if (sensor.sensorManager != null) {
                if (sensor.magnetometer != null) {
                    sensor.sensorManager.unregisterListener(sensor, sensor.magnetometer);
                }
                if (sensor.accelerometer != null) {
                    sensor.sensorManager.unregisterListener(sensor, sensor.accelerometer);
                }
            }
        }

        timeoutHandler.removeCallbacksAndMessages(null);
        flightTimeoutHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    /**
     * Sends the message and does not wait for delivery; the callback only reads the status.
     * Without a node it does nothing.
     */
    private void sendMessage(final byte[] data, final String path) {
        if (nodeId != null) {
            PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(apiClient, nodeId, path, data);
            result.setResultCallback(new ResultCallback() {
                @Override public void onResult(Result result) {
                    MessageApi.SendMessageResult msgResult = (MessageApi.SendMessageResult) result;
                    new StringBuilder().append("Wear :: sendMessage :: ").append(msgResult.getStatus().toString());
                }
            });
        }
    }

    @Override public void onMessageReceived(MessageEvent messageEvent) {
        hasReceivedMessage = true;

        new StringBuilder().append("Wear :: onMessageReceived :: ").append(messageEvent.getPath());
        // Decodes the bytes with the platform default charset.
        final String message = new String(messageEvent.getData());

        // Only the "/fr24_data" path fills the list. On this path the startup timeout is removed
        // and the old flights are cleared before the new ones are added.
        if (messageEvent.getPath().equals("/fr24_data")) {
            timeoutHandler.removeCallbacksAndMessages(null);
            flights.clear();

            Type dataType = new TypeToken<List<WearFlightData>>() {}.getType();
            List<WearFlightData> listNearby = new Gson().fromJson(message, dataType);

            // An empty reply posts a no_nearby toast and finish to the UI thread. The code below
            // still runs and sets up an empty list.
            if (listNearby.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(getApplicationContext(), R.string.no_nearby, Toast
                                .LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            flights.addAll(listNearby);
            new StringBuilder().append("Wear :: onMessageReceived :: ").append(message.length()).append(" bytes , ").append(flights.size()).append(" flights");

            // View changes are posted with runOnUiThread. Each reply swaps the splash for the
            // content and attaches a new adapter built over the shared flights list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    splashView.setVisibility(View.GONE);
                    mainContentView.setVisibility(View.VISIBLE);

                    listAdapter = new ViewListAdapter(getApplicationContext(), flights, isWatch);
                    nearbyList.setAdapter(listAdapter);
                    nearbyList.scrollToPosition(1);
                }
            });
        }
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RGB_565 is a 16-bit window format with no alpha channel.
        this.getWindow().setFormat(PixelFormat.RGB_565);
    }

    /**
     * Only the first fix counts: it is stored, updates are removed and the capability lookup
     * starts. Later fixes find lastLocation already set and are ignored.
     */
    @Override public void onLocationChanged(Location location) {
        if (lastLocation == null) {
            lastLocation = location;

            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }

            setupCapability2();
        }
    }

    @Override public void onClick(final WearableListView.ViewHolder viewHolder) {
        int clickedPosition = viewHolder.getAdapterPosition();

        // getAdapterPosition returns -1 while the holder's position is pending, so the older
        // getPosition is used instead.
        if (clickedPosition == -1) {
            clickedPosition = viewHolder.getPosition();
        }

        selectedFlight = flights.get(clickedPosition);
        WearFlightData flight = selectedFlight;

        if (flight != null) {
            // Dismissed by the 45-second timeout, or by onResume when this activity comes back to
            // the front, for example after CabActivity closes.
            waitDialog = new AlertDialog.Builder(MainWearActivity.this).create();
            waitDialog.setMessage(getString(R.string.please_wait));
            waitDialog.show();

            new StringBuilder().append("onFlightClick :: ").append(clickedPosition).append(" ").append(flight.flightNumber);

            // The whole flight is sent as JSON. The phone answers with a "/trace" data item, which
            // onDataChanged handles, not with a message.
            String json = new Gson().toJson(flight);
            sendMessage(json.getBytes(), "/fr24_trace");

            // On timeout this only shows a toast and hides the dialog; the activity stays open.
            // onDataChanged and onPause cancel it.
            flightTimeoutHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    Toast.makeText(getApplicationContext(), R.string.timeout, Toast.LENGTH_SHORT).show();
                    dismissWaitDialog();
                }
            }, 45 * 1000);
        }
    }

    @Override public void onTopEmptyRegionClick() {}

    @Override public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            event.toString();
            // Only changed items at the path "/trace" are handled. Each one cancels the flight
            // timeout and reads the "json" string and the "image" asset.
            if (event.getType() == DataEvent.TYPE_CHANGED &&
                    event.getDataItem().getUri().getPath().equals("/trace")) {
                flightTimeoutHandler.removeCallbacksAndMessages(null);

                DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());
                final String json = dataItem.getDataMap().getString("json");
                Asset profileAsset = dataItem.getDataMap().getAsset("image");
                // The asset's file descriptor arrives asynchronously. The bitmap is decoded, and
                // CabActivity started, only in this callback.
                PendingResult<DataApi.GetFdForAssetResult> result = Wearable.DataApi.getFdForAsset(apiClient, profileAsset);

                result.setResultCallback(new ResultCallback() {
                    @Override public void onResult(Result result) {
                        DataApi.GetFdForAssetResult dataResult = (DataApi.GetFdForAssetResult) result;
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // Treats the image as 480 dpi, so BitmapFactory scales it to the screen
                        // density. For example, on a 320 dpi screen a 96 px side becomes 96 × 320
                        // / 480 = 64 px.
                        options.inDensity = 480;
                        options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;

                        Bitmap bitmap = BitmapFactory.decodeStream(dataResult.getInputStream(), null, options);

                        Intent intent = new Intent(getBaseContext(), CabActivity.class);
                        intent.putExtra("traceData", json);
                        intent.putExtra("clickedFlight", selectedFlight);
                        intent.putExtra("bitmap", bitmap);
                        // The trail JSON, the tapped flight and the bitmap go to CabActivity as
                        // extras under the keys it reads.
                        startActivityForResult(intent, requestCode);
                    }
                });
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this activity's own request code with RESULT_OK. It forwards the uniqueId
        // extra from CabActivity to the phone on "/fr24_open_on_phone".
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            sendMessage(data.getStringExtra("uniqueId").getBytes(), "/fr24_open_on_phone");
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so onResume and the timeout
     * can both call it.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
