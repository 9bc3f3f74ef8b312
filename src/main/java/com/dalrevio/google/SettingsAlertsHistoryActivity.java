/*
 * Shows the stored alert history as a list, newest first, lets the user multi-select entries to
 * delete them, and opens the start class for a tapped entry. onCreate wires the views and
 * listeners. onResume opens the AlertHistoryStore and fills the list through loadAlerts, and
 * onPause closes the store again, so database access is only valid between those two calls. The
 * alerts list backs the adapter, so a list position is also an index into it, and each delete
 * re-runs loadAlerts to rebuild both.
 */
package com.dalrevio.google;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrevio.google.entity.AlertHistory;
import com.obdaren.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AlertDatabaseHelper;
import unnamed.AlertHistoryStore;
import unnamed.AlertHistoryAdapter;
import unnamed.DisplayUtils;

public class SettingsAlertsHistoryActivity extends AppCompatActivity {

    private ListView listAlerts;
    /**
     * Rows of the history table in adapter order; loadAlerts clears and refills it in place, so
     * positions from the ListView index straight into it.
     */
    private ArrayList<AlertHistory> alerts = new ArrayList<>();
    /**
     * Snapshot of the checked positions taken when delete is chosen; the dialog's yes handler
     * reads it after the action mode has already ended.
     */
    private SparseBooleanArray checkedPositions;
    /**
     * Created in onCreate but opened only in onResume and closed in onPause; its database field is
     * used only between the two.
     */
    private AlertHistoryStore historyStore;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.alerts_history_activity);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        DisplayUtils.applyStatusBarSetting(pref, getWindow());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        listAlerts = (ListView) findViewById(R.id.listAlerts);
        // On API 10 and below the list stays in this mode, so rows can only be tapped, not
        // selected.
        listAlerts.setChoiceMode(ListView.CHOICE_MODE_NONE);

        historyStore = new AlertHistoryStore(getApplicationContext());

        // Modal multi-choice opens a contextual action bar on long press; its menu items are added
        // in onCreateActionMode below.
        if (Build.VERSION.SDK_INT > 10) {
            listAlerts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listAlerts.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean result = true;
                    switch(item.getItemId()) {
                        case 2:
                            // Cloned because mode.finish() below ends the action mode, which
                            // clears the list's checked items before the user answers the dialog.
                            checkedPositions = listAlerts.getCheckedItemPositions().clone();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsAlertsHistoryActivity.this);
                            alertDialog.setMessage(getResources().getQuantityString(R.plurals.alert_history_are_you_sure, checkedPositions.size()))
                            .setIcon(R.drawable.ic_action_trash).setTitle(R.string.app_name)
                            .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // The array can also hold positions whose value is
                                            // false, such as a row checked and then unchecked, so
                                            // only true entries are deleted; keyAt gives the list
                                            // position, e.g. key 3 deletes the row behind
                                            // alerts.get(3).
                                            for(int i = 0; i < checkedPositions.size(); i++) {
                                                if(checkedPositions.valueAt(i)) {
                                                    AlertHistory history = alerts.get(checkedPositions.keyAt(i));
                                                    new StringBuilder("AlertHistory DELETE :: ").append(history.id)
                                                            .append(" / ").append(history.timestamp).append(" / ")
                                                            .append(history.body);
                                                    // Each row is removed by its _id, one delete call
                                                    // per checked entry.
                                                    historyStore.database.delete("history", "_id = " + history.id, null);
                                                }
                                            }
                                            Toast.makeText(getApplicationContext(), R.string.alert_history_log_deleted, Toast.LENGTH_SHORT).show();
                                            // Re-reads the table so the adapter no longer shows
                                            // the removed rows.
                                            loadAlerts();
                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialog.create().show();
                            // The action bar closes as soon as the dialog is shown; rows are
                            // deleted only if the user answers yes.
                            mode.finish();
                            break;
                        case 3:
                            // Checking each row fires onItemCheckedStateChanged, so the title
                            // count follows along.
                            for(int i = 0; i < listAlerts.getCount(); i++) {
                                listAlerts.setItemChecked(i, true);
                            }
                            break;
                        default:
                            result = false;
                            break;
                    }
                    return result;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // item ids: 3 = select all, 2 = delete
                    menu.add(0, 3, 0, R.string.select_all);
                    menu.add(0, 2, 1, R.string.delete).setIcon(R.drawable.ic_action_trash_light);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu built in onCreateActionMode
                    // needs no update.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // The title is the current checked count followed by the localized word, e.g.
                    // "3 selected".
                    mode.setTitle(listAlerts.getCheckedItemCount() + " " + getString(R.string.selected));
                }
            });
        }

        listAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> mainClass;
                JsonParser jp = new JsonParser();
                // The body is JSON text whose first member maps a callsign to an array; a body
                // that is not a JSON object makes this cast throw.
                JsonObject jo = (JsonObject) jp.parse(alerts.get(position).body);

                // Only the first member is read; any further members are ignored.
                Map.Entry<String,JsonElement> entry =  jo.entrySet().iterator().next();

                String targetCallsign = entry.getKey();
                JsonArray targetData;

                targetData = jo.getAsJsonArray(targetCallsign);
                // The unique id comes from index 13 of that array, so the array needs at least 14
                // elements.
                String targetUniqueId = targetData.get(13).getAsString();

                try {
                    // The target activity is named by a string resource and found by reflection; a
                    // missing class ends in a RuntimeException.
                    mainClass = Class.forName(getString(R.string.start_class));
                } catch (Exception e) {
                    throw new RuntimeException("can has no class");
                }

                Intent informationWindow = new Intent(getApplicationContext(), mainClass);

                Bundle bundle = new Bundle();
                bundle.putString("callsign", targetCallsign);
                bundle.putString("uniqueId", targetUniqueId);
                informationWindow.putExtras(bundle);
                startActivity(informationWindow);
            }
        });
    }

    private void loadAlerts()
    {
        alerts.clear();
        List<AlertHistory> list = new ArrayList<>();
        // Rows come back ordered by _id descending, so the most recently inserted row is first.
        Cursor cursor = historyStore.database.query("history", AlertDatabaseHelper.COLUMNS, null, null, null, null, "_id DESC");
        // On an empty table the cursor is already after the last row, so the loop never runs and
        // the empty-state branch below is taken.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns 0, 1 and 2 are read by position, so their order in
            // AlertDatabaseHelper.COLUMNS decides which value goes into each constructor argument.
            list.add(new AlertHistory(cursor.getLong(0), cursor.getInt(1), cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        // Rows are collected in a local list first, then added to alerts in one step.
        alerts.addAll(list);

        // The adapter is only set when there are rows. Otherwise it is removed and the empty-state
        // text is shown.
        if (alerts.size()>0) {
            listAlerts.setAdapter(new AlertHistoryAdapter(getApplicationContext(), alerts));
            findViewById(R.id.txtNotFound).setVisibility(View.GONE);
        }
        else {
            listAlerts.setAdapter(null);
            findViewById(R.id.txtNotFound).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A failed open is reported with a toast and the list is left as it was.
        try {
            historyStore.open();
            loadAlerts();
        } catch (SQLiteException e) {
            Toast.makeText(getApplicationContext(),"Unable to open database",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Closes the store opened in onResume, then records the time of leaving this screen under
        // lastRun; commit writes synchronously before the pause finishes.
        historyStore.close();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.commit();
        super.onPause();

    }
}
