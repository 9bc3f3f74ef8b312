/*
 * Turns push messages into alert notifications and records when those notifications are dismissed.
 * For a data message, when the user has alerts set up, it decodes the base64 JSON in the
 * "emergency" extra and adds it to the alert history. It then reads back the alerts received since
 * the last dismissal and posts one summary notification on the phone. From API 18 it also posts a
 * notification for this single alert in the same group, shown on wearables. An intent carrying the
 * delete action instead stores the current time as lastRun, which is where the next history query
 * starts.
 */
package com.obdaren.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;
import android.util.Log;

import com.dalrevio.google.SettingsAlertsHistoryActivity;
import com.dalrevio.google.entity.AlertHistory;
import com.obdaren.PremiumMainActivity;
import com.obdaren.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AlertFormatter;
import unnamed.AlertHistoryStore;
import unnamed.UnitFormatter;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * Used both as the action of the delete intent attached to the summary and as the action
     * checked at the top of onHandleIntent.
     */
    private final static String NOTIFICATIONS_DELETE_INTENT = "com.dalrevio.google.DELETE_NOTIFICATIONS_INTENT";

    /**
     * Handles received push messages and the dismissal of alert notifications.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String intentAction = intent.getAction();

        // Any intent without this action is treated as an incoming push. An intent with this
        // action records a dismissal.
        if (!intentAction.contentEquals(NOTIFICATIONS_DELETE_INTENT)) {

            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            // Intents with empty extras, or with a message type other than a plain message, do
            // nothing here and only release the wake lock.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

                    // Reads a JSON array that defaults to "[]". An empty array means the user has
                    // no alerts, so no notification is posted, although the wake lock is still
                    // released.
                    String updateString = settings.getString("alert_last_sync", "[]");
                    JsonParser jsonParser = new JsonParser();
                    JsonArray gettingid = (JsonArray)jsonParser.parse(updateString);

                    if (gettingid.size() == 0) {
                        // Do nothing for users without alerts
                    } else {

                        UnitFormatter formatter = new UnitFormatter(this);

                        // Stays 1 if the history insert throws. It becomes the ID of the wear
                        // notification.
                        long historyId = 1;
                        List<AlertHistory> history = new ArrayList<>();
                        // lastRun is stored in milliseconds at dismissal and converted here to
                        // seconds, the unit of the timestamp column written below.
                        long lastRun = settings.getLong("lastRun",0) / 1000;

                        String json;
                        JsonObject jsonObject;
                        String cs;
                        JsonArray innerArr;

                        try {
                            // The decoded JSON must be an object whose first key is the callsign
                            // and whose value is an array. Any parse failure, or an empty object,
                            // ends in the catch.
                            json = new String(Base64.decode(intent.getStringExtra("emergency"), Base64.DEFAULT));
                            jsonObject = (JsonObject)jsonParser.parse(json);
                            new StringBuilder("GCM -- ").append(jsonObject.toString());

                            Map.Entry<String, JsonElement> entry = jsonObject.entrySet().iterator().next();
                            cs = entry.getKey();
                            innerArr = jsonObject.getAsJsonArray(cs);
                        } catch (Exception e) {
                            // The wake lock has to be released here because the early return skips
                            // the release at the end of the method.
                            Log.e("fr24", "GCM -- Error in message :: " + e.getMessage());
                            GCMReceiver.completeWakefulIntent(intent);
                            return;
                        }

                        // If the database fails, history stays an empty list and historyId stays
                        // 1, so the notification falls back to the single-alert layout.
                        try {
                            // Save the notification to alert history
                            AlertHistoryStore store = new AlertHistoryStore(this);
                            store.open();

                            ContentValues values = new ContentValues();
                            values.put("timestamp", System.currentTimeMillis() / 1000);
                            values.put("body", json);

                            // Add notification to history
                            historyId = store.database.insert("history", null, values);

                            // Get all notifications since the notifications were last dismissed
                            history = store.getAlertsAfter(lastRun);

                            store.close();

                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }

                        // An empty key is shown as "No Callsign" both in the notification lines
                        // and in the tap extra.
                        if (cs.isEmpty()) {
                            cs = "No Callsign";
                        }

                        // The fields are read by position, so the array needs at least 14
                        // elements. These reads sit outside both try blocks.
                        int alt = innerArr.get(4).getAsInt();
                        int squawk = innerArr.get(6).getAsInt();
                        String type = innerArr.get(8).getAsString();
                        String reg = innerArr.get(9).getAsString();

                        String origin = innerArr.get(11).getAsString();
                        String destination = innerArr.get(12).getAsString();

                        String uniqueId = innerArr.get(13).getAsString();

                        String route;

                        // Missing ends become "?". For example, origin "ABC" with an empty
                        // destination gives "ABC - ?", and two empty ends give just "?".
                        if (origin.isEmpty() && destination.isEmpty()) {
                            route = "?";
                        } else if (origin.isEmpty()) {
                            route = "? - " + destination;
                        } else if (destination.isEmpty()) {
                            route = origin + " - ?";
                        } else {
                            route = origin + " - " + destination;
                        }

                        // An empty type with registration "X1" becomes "? (X1)".
                        if (type.isEmpty()) { type = "?"; }
                        if (!reg.isEmpty()) { type = type + " (" + reg + ")"; }

                        String title;
                        String bigTitle;

                        // Squawk 7600 or 7700 uses the subtitle format with the code inserted, and
                        // any other squawk uses the plain title.
                        if (squawk == 7600 || squawk == 7700) {
                            title = String.format(getString(R.string.push_notification_subtitle), squawk);
                            bigTitle = String.format(getString(R.string.push_notification_subtitle), squawk);
                        } else {
                            title = getString(R.string.push_notification_title);
                            bigTitle = getString(R.string.push_notification_title);
                        }

                        // Only the phone summary switches to the count title. The wear title keeps
                        // the single-alert text.
                        if (history.size() > 1) {
                            bigTitle = String.format(getString(R.string.push_notification_titles), history.size());
                        }

                        String subtitle = AlertFormatter.summarizeFlight(jsonObject);

                        Intent resultIntent = new Intent(this, PremiumMainActivity.class);

                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        resultIntent.putExtra("callsign", cs);
                        resultIntent.putExtra("uniqueId", uniqueId);

                        // Pass unique data as URI so intent is different each time
                        resultIntent.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));

                        // Request code 0 with FLAG_UPDATE_CURRENT would normally update the extras
                        // of one shared PendingIntent. Because the intent data differs each time,
                        // every alert gets a separate PendingIntent that keeps its own callsign
                        // and uniqueId.
                        PendingIntent contentIntent = PendingIntent.getActivity(
                                this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.InboxStyle mIS = new NotificationCompat.InboxStyle();
                        mIS.setBigContentTitle(bigTitle);

                        // With several alerts the inbox shows up to five of them in the order the
                        // history returns them. For example, 8 alerts give 5 lines and a badge
                        // number of 8. A single alert shows its own four detail lines instead.
                        if (history.size() > 1) {

                            int size = history.size();
                            if (size > 5) {
                                size = 5;
                            }

                            for (int i = 0; i < size; i++) {
                                mIS.addLine(AlertFormatter.summarizeAlertJson(history.get(i).body));
                            }

                            mIS.setSummaryText("Flightradar24");

                        } else {
                            mIS.addLine(getString(R.string.push_notification_callsign) + " " + cs);
                            mIS.addLine(getString(R.string.push_notification_aircraft) + " " + type);
                            mIS.addLine(getString(R.string.push_notification_route) + " " + route);
                            String alt_unit = getString(R.string.push_notification_altitude);

                            mIS.addLine(alt_unit + " " + formatter.formatAltitude(alt));

                        }

                        // STOCK NOTIFICATION
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

                        // With several alerts, a tap opens the alert history screen; with one
                        // alert it opens the main activity on that flight.
                        if (history.size() > 1) {

                            mBuilder.setNumber(history.size());

                            Intent resultIntentSettings = new Intent(this, SettingsAlertsHistoryActivity.class);

                            // The stack builder object will contain an artificial back stack for
                            // the started Activity.
                            // This ensures that navigating backward from the Activity leads out of
                            // your application to the Home screen.
                            TaskStackBuilder mStackBuilder = TaskStackBuilder.create(this);
                            // Adds the back stack for the Intent (but not the Intent itself)
                            mStackBuilder.addParentStack(SettingsAlertsHistoryActivity.class);
                            // Adds the Intent that starts the Activity to the top of the stack
                            mStackBuilder.addNextIntent(resultIntentSettings);

                            mBuilder.setContentIntent(mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

                        } else {
                            mBuilder.setContentIntent(contentIntent);
                        }

                        mBuilder.setContentTitle(bigTitle);
                        mBuilder.setContentText(subtitle);
                        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        mBuilder.setStyle(mIS);
                        mBuilder.setAutoCancel(true);
                        // This is the group summary. The wear notification joins the same group
                        // without being a summary, so wearables list the individual alerts.
                        mBuilder.setGroup("fr24_alerts_group");
                        mBuilder.setGroupSummary(true);

                        Intent deleteIntent = new Intent(NOTIFICATIONS_DELETE_INTENT);
                        // Dismissing the summary sends a broadcast with the delete action. An
                        // intent with that action reaching this service stores lastRun, which
                        // resets the history count.
                        mBuilder.setDeleteIntent(PendingIntent.getBroadcast(this, 0, deleteIntent, 0));

                        mBuilder.setSmallIcon(R.drawable.ic_action_radar);

                        BitmapDrawable icon;

                        // Chooses the large icon by API level. Both drawables are cast to
                        // BitmapDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            icon = (BitmapDrawable) this.getResources().getDrawable(R.drawable.search_flight_icon_live);
                        } else {
                            icon = (BitmapDrawable) this.getResources().getDrawable(R.drawable.ic_action_radar);
                        }

                        if (icon != null) {
                            if (icon.getBitmap() != null) {
                                mBuilder.setLargeIcon(icon.getBitmap());
                            }
                        }

                        Boolean pushLED = settings.getBoolean("pushLED", true);
                        if (pushLED) {
                            // ARGB value for LED color
                            int arged;
                            if (squawk == 7600 || squawk == 7700) {
                                // As 32-bit ARGB, -65536 is 0xFFFF0000, opaque red, and -1 is
                                // 0xFFFFFFFF, opaque white. The light turns on for 300 ms and off
                                // for 600 ms.
                                arged = -65536;
                            } else {
                                arged = -1;
                            }

                            mBuilder.setLights(arged, 300, 600);
                        }

                        Boolean pushVibrate = settings.getBoolean("pushVibrate", true);
                        if (pushVibrate) {
                            // The pattern is a 0 ms wait, 250 ms vibrate, 200 ms pause and 250 ms
                            // vibrate. The single-element pattern below has no vibrate step.
                            long[] pattern = {0, 250, 200, 250};
                            mBuilder.setVibrate(pattern);
                        } else {
                            long[] pattern = {0};
                            mBuilder.setVibrate(pattern);
                        }

                        String ringtone = settings.getString("pushRingtone", "");
                        // An empty setting leaves no sound set on the builder.
                        if (!ringtone.isEmpty()) {
                            mBuilder.setSound(Uri.parse(ringtone));
                        }

                        // WEAR
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                            NotificationCompat.WearableExtender extender =
                                    new NotificationCompat.WearableExtender();
                            extender.setHintHideIcon(true);

                            BitmapDrawable background = (BitmapDrawable) this.getResources().getDrawable(R.drawable.wear_background);
                            if (background != null) {
                                if (background.getBitmap() != null) {
                                    extender.setBackground(background.getBitmap());
                                }
                            }

                            NotificationCompat.InboxStyle wearinbox = new NotificationCompat.InboxStyle();
                            wearinbox.setBigContentTitle(title);
                            wearinbox.addLine(getString(R.string.push_notification_callsign) + " " + cs);
                            wearinbox.addLine(getString(R.string.push_notification_aircraft) + " " + type);
                            wearinbox.addLine(getString(R.string.push_notification_route) + " " + route);
                            String alt_unit = getString(R.string.push_notification_altitude);
                            wearinbox.addLine(alt_unit + " " + formatter.formatAltitude(alt));

                            NotificationCompat.Builder wearBuilder = new NotificationCompat.Builder(this);

                            wearBuilder.setContentTitle(title);
                            wearBuilder.setContentText(subtitle);
                            wearBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                            // Unlike the summary, this notification always opens the main activity
                            // on this alert's flight.
                            wearBuilder.setContentIntent(contentIntent);
                            wearBuilder.setStyle(wearinbox);
                            wearBuilder.setAutoCancel(true);
                            wearBuilder.setSmallIcon(R.drawable.icon);
                            wearBuilder.setGroup("fr24_alerts_group");

                            // The same extender is applied to both builders, so the summary and
                            // the alert share the hidden icon and the background.
                            mBuilder.extend(extender);

                            wearBuilder.extend(extender);

                            NotificationManagerCompat notificationManager =
                                    NotificationManagerCompat.from(this);

                            // Build the notification and issues it with notification manager.
                            notificationManager.notify((int) historyId, wearBuilder.build());
                        }

                        NotificationManagerCompat notificationManager =
                                NotificationManagerCompat.from(this);

                        // Build the notification and issues it with notification manager.
                        notificationManager.notify(0, mBuilder.build());
                    }
                }
            }
        } else {
            // Remember when the notifications were dismissed
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putLong("lastRun", System.currentTimeMillis()).commit();
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMReceiver.completeWakefulIntent(intent);
    }
}
