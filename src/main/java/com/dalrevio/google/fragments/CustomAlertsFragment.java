/*
 * Shows the user's custom alerts in a list and lets the user add, edit and delete them. The alerts
 * are stored as a JSON array in default shared preferences under "custom_alerts".
 * onActivityCreated parses the stored JSON into the alerts list, which the adapter also shows, and
 * every change goes through saveAlerts and then refreshList. Tapping a row or the add menu item
 * opens CustomAlertsAddFragment in the tablet or phone container, and new or edited alerts come
 * back through onActivityResult. Long-press multi-selection runs a contextual action mode whose
 * delete asks for confirmation before it removes the checked rows.
 */
package com.dalrevio.google.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevio.google.entity.CustomAlertData;
import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.AlertListAdapter;
import unnamed.AppUtils;

public class CustomAlertsFragment extends Fragment {
    /**
     * The same list object the adapter shows; refreshList hands it to the adapter, so changes
     * appear after notifyDataSetChanged.
     */
    ArrayList<CustomAlertData> alerts;
    AlertListAdapter adapter;
    /**
     * The live contextual action mode, or null when there is none; kept so onPause can end it.
     */
    private ActionMode actionMode;
    private ListView alertsList;
    private SharedPreferences prefs;
    /**
     * True after onResume and cleared when the add item is chosen, so onPause does not reconfigure
     * the action bar on the way to the add screen.
     */
    private boolean resumed;
    private ViewGroup rootView;
    /**
     * Snapshot of the checked rows, taken when delete is chosen and read later by deleteListener
     * after the action mode has ended.
     */
    private SparseBooleanArray checkedPositions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the add item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.alerts_list_activity, container, false);
        alertsList = (ListView) rootView.findViewById(R.id.listAlerts);
        // Long-press starts multi-select with a contextual action bar, which
        // AlertChoiceModeListener handles.
        alertsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        alertsList.setMultiChoiceModeListener(new AlertChoiceModeListener());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // prefs must be set before saveAlerts can run, including from the catch block below.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        String alertsJson = prefs.getString("custom_alerts", "");

        Type alertsListType = new TypeToken<ArrayList<CustomAlertData>>() {
        }.getType();

        try {
            // Malformed JSON falls into the catch, where the list starts empty and the bad stored
            // value is overwritten. An empty stored string parses to null, which the check that
            // follows handles.
            alerts = new Gson().fromJson(alertsJson, alertsListType);
        } catch (Exception e) {
            alerts = new ArrayList<>();
            saveAlerts();
        }

        if (alerts == null) {
            alerts = new ArrayList<>();
        }

        adapter = new AlertListAdapter(getActivity().getApplicationContext(), alerts);
        alertsList.setAdapter(adapter);

        alertsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped alert goes to the edit screen as JSON, together with its list
                // position.
                CustomAlertData data = (CustomAlertData) adapter.getItem(position);

                String jsonData = new Gson().toJson(data, CustomAlertData.class);

                CustomAlertsAddFragment caaf = CustomAlertsAddFragment.newInstance(jsonData, position);
                showFragment(caaf);
            }
        });

        refreshList();
    }

    /**
     * Replaces the tablet content pane or the phone main container, depending on the layout, with
     * the add/edit fragment tagged "CustomAlertsAdd". Adding to the back stack lets back or home
     * return to this list.
     */
    final void showFragment(CustomAlertsAddFragment caaf) {
        FragmentManager fm = getFragmentManager();

        if (AppUtils.isTablet720Layout(getLayoutInflater(null))) {
            fm.beginTransaction().replace(R.id.tabletMainContent, caaf, "CustomAlertsAdd").addToBackStack(null).commit();
        } else {
            fm.beginTransaction().replace(R.id.mainContentContainer, caaf, "CustomAlertsAdd").addToBackStack(null).commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 2 is the id onOptionsItemSelected treats as add.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, Menu.NONE, R.string.alert_add).setIcon(R.drawable.toolbar_plus), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onResume() {
        super.onResume();
        configureActionBar();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ending the action mode here keeps the contextual bar and the selection from outliving
        // this screen.
        if (actionMode != null) {
            actionMode.finish();
        }

        if (resumed) {
            configureActionBar();
        }

        BaseActivity.getFlightService().applyPreferences(prefs);
        // applyPreferences only retries a failed sync; as AlertsFragment does, the changed alerts
        // are sent (or push registration asked for) here.
        BaseActivity.getFlightService().checkPushKey(prefs);
    }

    private void configureActionBar() {
        ((BaseActivity) getActivity()).resetActionBar();

        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.inapp_alerts_title));
        ((BaseActivity) getActivity()).setDrawerIndicator(false);

        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Writes the whole list as a JSON array, or an empty string when the list is empty: zero
     * alerts store "", which reloads as an empty list. commit() writes synchronously and returns
     * false on failure, and that failure is shown as a toast; the in-memory list keeps the change
     * either way.
     */
    final void saveAlerts() {
        String json = "";
        if (alerts.size() > 0) {
            json = new Gson().toJson(alerts.toArray(), CustomAlertData[].class);
        }

        if (!prefs.edit().putString("custom_alerts", json).commit()) {
            Toast.makeText(getActivity(), R.string.alert_failed_to_save, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Redraws the list and shows the not-found text only when there are no alerts; call this after
     * any change to alerts.
     */
    final void refreshList() {
        adapter.alerts = alerts;
        adapter.notifyDataSetChanged();

        // Show/hide the no alerts message
        if (alerts.size() == 0) {
            ((TextView) rootView.findViewById(R.id.txtNotFound)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) rootView.findViewById(R.id.txtNotFound)).setVisibility(View.GONE);
        }
    }

    final void addAlert(CustomAlertData alert) {
        alerts.add(alert);
        saveAlerts();
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 delivers a new alert as JSON in the "alert" extra, and that alert is appended.
        if (requestCode == 1) { // Adding new
            if (resultCode == Activity.RESULT_OK && data.hasExtra("alert")) {
                String alertJson = data.getStringExtra("alert");

                CustomAlertData alert = new Gson().fromJson(alertJson, CustomAlertData.class);

                addAlert(alert);
            }
        }

        if (requestCode == 2) { // Editing existing
            if (resultCode == Activity.RESULT_OK && data.hasExtra("alert")) {
                int listIndex = data.getIntExtra("listIndex", -1);

                // A missing listIndex reads as -1, and the result is then dropped. replaceData
                // updates the existing object in place, so the adapter keeps the same reference.
                if (listIndex != -1) {
                    String alertJson = data.getStringExtra("alert");

                    CustomAlertData alert = new Gson().fromJson(alertJson, CustomAlertData.class);

                    alerts.get(listIndex).replaceData(alert);

                    saveAlerts();
                    refreshList();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
            case 2: {
                // Marks that the fragment is leaving for the add screen, so onPause leaves the
                // action bar alone.
                resumed = false;

                showFragment(new CustomAlertsAddFragment());

                break;
            }
            case android.R.id.home: {
                // Home pops the back stack and returns to the screen that added this one.
                getFragmentManager().popBackStack();

                break;
            }
            default: {
                isHandled = false;
            }
        }

        return isHandled;
    }

    /**
     * Cancel button of the delete confirmation; closes the dialog without changing anything.
     */
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };

    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {

            // Walks the keys from highest to lowest, because SparseBooleanArray keeps its keys
            // sorted ascending and removing by index shifts the later items. For example, with
            // rows 1 and 3 checked, row 3 is removed first and then row 1, so both indexes still
            // point at the intended alerts. Entries whose value is false are skipped.
            for (int i = checkedPositions.size() - 1; i >= 0; i--) {
                if (checkedPositions.valueAt(i)) {
                    int key = checkedPositions.keyAt(i);

                    alerts.remove(key);
                }
            }

            saveAlerts();
            refreshList();
        }
    };

    /**
     * Drives the long-press contextual bar: it shows the selection count in the title, offers
     * select all and delete, and tracks the live mode in actionMode.
     */
    final class AlertChoiceModeListener
            implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean isHandled = true;

            switch (item.getItemId()) {
                case 3: {

                    // Cloned because finishing the mode below clears the list's checked state,
                    // while the dialog's delete runs later.
                    checkedPositions = alertsList.getCheckedItemPositions().clone();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources()
                            .getQuantityString(
                                    R.plurals.alert_are_you_sure_alerts,
                                    checkedPositions.size()))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.delete), deleteListener)
                            .setNegativeButton(getString(R.string.cancel), cancelListener);

                    builder.create().show();

                    // Ends the selection at once; the confirmation dialog works only from the
                    // snapshot.
                    mode.finish();

                    break;
                }
                case 4: {
                    // Each check fires onItemCheckedStateChanged, which updates the title count.
                    for (int i = 0; i < alertsList.getCount(); i++) {
                        alertsList.setItemChecked(i, true);
                    }

                    break;
                }
                default: {
                    isHandled = false;
                }
            }

            return isHandled;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            actionMode = mode;

            menu.add(Menu.NONE, 4, Menu.NONE, R.string.select_all);
            // Order 2 puts delete after select all, which uses the default order.
            menu.add(Menu.NONE, 3, 2, R.string.delete).setIcon(R.drawable.toolbar_trashcan);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                                              int position, long id, boolean checked) {
            // For example, three checked rows give "3 " followed by the localized selected string.
            int selected = alertsList.getCheckedItemCount();
            mode.setTitle(selected + " " + getString(R.string.selected));
        }
    }
}
