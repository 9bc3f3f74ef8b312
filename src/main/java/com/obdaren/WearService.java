/*
 * Serves requests from a paired wearable node, choosing the work by message path: it returns
 * nearby aircraft JSON as a reply message, publishes a flight trace with an aircraft bitmap as a
 * data item, or opens the main activity on the phone. Each message first connects the Wearable
 * client, blocking for up to 20 seconds, and drops the request if that fails. The aircraft and
 * trace fetches run on the single-thread executor and are given the shared Handler. Their
 * callbacks read the apiClient, nodeId and densityDpi fields when they run. The client is
 * disconnected again in onDestroy.
 */
package com.obdaren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.dalrevio.google.entity.FlightData;
import com.dalrevio.google.entity.FlightLatLng;
import com.dalrevio.google.entity.WearFlightData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.AircraftFetcher;
import unnamed.AircraftImagePaths;
import unnamed.AltitudeColours;
import unnamed.ApiUrls;
import unnamed.GeoUtils;
import unnamed.ImageLoader;
import unnamed.PlaneTypeMatcher;
import unnamed.JsonCallback;
import unnamed.TraceFetcher;

/**
 * Answers three message paths from a paired node. Every message builds a new executor and
 * stores it in a field, and a GoogleApiClient is built when no connected one is held, so the
 * fields hold those of the latest message.
 */
public class WearService extends WearableListenerService {

    private static final String TAG = "fr24";

    private static final String PATH_WITH_FEATURE = "/fr24_data";

    private static final String PATH_WITH_TRACE = "/fr24_trace";

    private static final String PATH_OPEN_ON_PHONE = "/fr24_open_on_phone";

    /**
     * Sent as the limit parameter of the aircraft list query.
     */
    private static final int MAX_AIRCRAFT = 100;

    /**
     * Upper end of the altitude filter; the query asks for aircraft between 100 and this value.
     */
    private static final int MAX_ALTITUDE = 80000;

    /**
     * Created with the service and handed to both fetchers for every message.
     */
    private Handler handler = new Handler();

    /**
     * Replaced by a new single-thread executor on each message, so each fetch gets its own worker
     * thread.
     */
    private ExecutorService executor;

    private FlightLatLng location;

    /**
     * Holds the trace request from the latest trace message; the callback works from a final local
     * copy instead.
     */
    private WearFlightData flightData;

    /**
     * Read again on each message and used in the trace callback to load the aircraft bitmap at the
     * screen density.
     */
    int densityDpi;

    /**
     * Kept across messages and rebuilt only when it is null or no longer connected.
     */
    GoogleApiClient apiClient;

    /**
     * Set from the latest message, and read when the aircraft callback runs rather than when the
     * request is made.
     */
    String nodeId;

    /**
     * Passed to the trace fetcher.
     */
    private AltitudeColours settings;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        messageEvent.toString();

        PlaneTypeMatcher.loadAssignments(getResources());

        // Fetched before the path is known, although only the trace path uses it.
        settings = AltitudeColours.getInstance(getApplicationContext());

        executor = Executors.newSingleThreadExecutor();

        nodeId = messageEvent.getSourceNodeId();
        final String messagePath = messageEvent.getPath();

        if (apiClient == null || !apiClient.isConnected()) {
            apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        }

         densityDpi = getResources().getDisplayMetrics().densityDpi;

        // Blocks the calling thread for up to 20 seconds, and no branch below runs until the
        // client has connected.
        ConnectionResult connectionResult = apiClient
                .blockingConnect(20, TimeUnit.SECONDS);

        // On failure the message is dropped: nothing is fetched and no reply is sent.
        if (!connectionResult.isSuccess()) {

            Log.e(TAG, "Failed to connect to GoogleApiClient.");
            apiClient.disconnect();

        } else {

            if (messagePath.equals(PATH_WITH_FEATURE)) {

                // The payload is latitude and longitude joined by '#'. For example "51.5#-0.1"
                // splits into 51.5 and -0.1. A payload without '#' has no second element, so
                // building the location fails.
                String data = new String(messageEvent.getData());

                String[] array = data.split("#");

                location = new FlightLatLng(Double.valueOf(array[0]), Double.valueOf(array[1]));

                // The bounds come from GeoUtils with the parsed location and 100.
                String url = ApiUrls.getUrl(getApplicationContext(), "feedPlaneList")
                        + "?array=1"
                        + "&bounds=" + GeoUtils.boundingBoxString(location, 100);


                 // The limit and altitude filters are added after the source flags, so this
                 // request reads "&limit=100&altitude=100,80000".
                 url = url
                        + "&adsb=1"
                        + "&mlat=1"
                        + "&flarm=1"
                        + "&faa=0"
                        + "&estimated=0"
                        + "&air=1"
                        + "&gliders=1"
                        + "&gnd=0"
                        + "&vehicles=0"
                        + "&limit=" + MAX_AIRCRAFT
                        + "&altitude=100," + MAX_ALTITUDE;

                AircraftFetcher acftFetcher = new AircraftFetcher(getApplicationContext(), handler, url, new JsonCallback() {
                    @Override
                    public void onResult(String json) {
                        // The reply is sent only if the client is still connected when the fetch
                        // completes, and it is otherwise dropped. It goes back on the same path as
                        // the request, to the node that sent the latest message.
                        if (apiClient != null && apiClient.isConnected()) {
                            try {
                                byte[] rawData = json.getBytes("UTF-8");
                                Wearable.MessageApi.sendMessage(apiClient, nodeId, PATH_WITH_FEATURE, rawData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, location);

                executor.execute(acftFetcher);

            } else if (messagePath.equals(PATH_WITH_TRACE)) {

                // The trace payload is the JSON of a WearFlightData, parsed with Gson.
                Type type = new TypeToken<WearFlightData>() {
                }.getType();
                Gson gson = new Gson();
                flightData = gson.fromJson(new String(messageEvent.getData()), type);
                // The callback uses this final copy, so a later trace message that overwrites
                // flightData does not change this reply.
                final WearFlightData traceData = flightData;

                // The %s placeholder stays in the URL here, and the flight's uniqueID is passed to
                // the fetcher separately.
                String url = ApiUrls.getUrl(getApplicationContext(), "feedPlaneDetail") + "?f=%s&format="+ "2";

                TraceFetcher fetcher = new TraceFetcher(handler, url, flightData.uniqueID, settings, new JsonCallback() {
                    @Override
                    public void onResult(final String result) {

                        // Only heading and aircraftGroup are copied over, because they are the
                        // fields this code sets before choosing the image path.
                        FlightData imageFlight = new FlightData();
                        imageFlight.heading = traceData.heading;
                        imageFlight.aircraftGroup = traceData.aircraftGroup;

                        String imagePath = AircraftImagePaths.aircraftImagePath(imageFlight, true);
                        ImageLoader loader = ImageLoader.getInstance(getApplicationContext());
                        Bitmap asset = loader.loadVehicleBitmap(imagePath, densityDpi, 0);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        asset.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        Asset a = Asset.createFromBytes(stream.toByteArray());
                        // Every trace uses the same "/trace" path, so each put replaces the
                        // previous data item. The uniqueId entry tells the receiver which flight
                        // the image and JSON belong to.
                        PutDataMapRequest dataMap = PutDataMapRequest.create("/trace");

                        dataMap.getDataMap().putString("uniqueId",traceData.uniqueID);
                        dataMap.getDataMap().putAsset("image", a);
                        dataMap.getDataMap().putString("json", result);

                        PutDataRequest req = dataMap.asPutDataRequest();
                        // Marking the request urgent asks the Data Layer to deliver it without the
                        // usual batching delay.
                        req.setUrgent();
                        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(apiClient, req);
                        pendingResult.setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(Result result) {
                                DataApi.DataItemResult itemResult = (DataApi.DataItemResult)result;
                                new StringBuilder("DataApi.DataItemResult :: onResult :: ").append(itemResult.toString());
                                new StringBuilder("DataApi.DataItemResult :: onResult :: ").append(itemResult.getStatus().toString());
                            }
                        });
                    }
                });

                executor.execute(fetcher);

            } else if (messagePath.equals(PATH_OPEN_ON_PHONE)) {

                // The payload of this message is only the flight's uniqueId, and the callsign is
                // sent empty.
                Intent intent = new Intent(getApplicationContext(), PremiumMainActivity.class);

                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
                // SINGLE_TOP hands the intent to a running instance of the activity instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("callsign", "");
                intent.putExtra("uniqueId", new String(messageEvent.getData()));

                // An elapsed-time URI makes the data of each intent different.
                intent.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));

                startActivity(intent);

            }
        }
    }

    @Override
    public void onDestroy() {

        // A client that is still connecting is disconnected as well.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {

            apiClient.disconnect();

        }

        super.onDestroy();
    }

}
