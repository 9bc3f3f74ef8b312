/*
 * Shows a help dialog whose body is a zoomable web view that loads the about page from the server.
 * onCreateDialog builds the dialog around that view, taking the base URL from stored preferences
 * and the page path from the mobile settings, formatted by the app info. onCreateView only adjusts
 * the dialog window's layout attributes.
 */
package com.dalrevio.google.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalrevio.google.entity.MobileSettingsData;
import com.dalrevio.google.main.BaseActivity;
import com.dalrevio.google.widgets.CustomWebView;
import com.obdaren.R;
import com.google.gson.Gson;

import unnamed.ApiUrls;
import unnamed.DataLoader;

public class HelpFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Centres the dialog window, makes it fill both directions and dims what lies behind it,
        // by editing the window's attributes object.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        return container;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the dialog builder attaches the view.
        LayoutInflater factory = LayoutInflater.from(getActivity().getApplicationContext());
        final LinearLayout view = (LinearLayout) factory.inflate(R.layout.dialog_help, null, false);

        CustomWebView webView = (CustomWebView) view.findViewById(R.id.InfoWeb);
        // A plain WebViewClient keeps clicked links loading inside this view instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // Starts the page at 120 percent scale.
        webView.setInitialScale(120);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        MobileSettingsData mobileSettings = DataLoader.loadMobileSettings(prefs, new Gson());
        // The URL is the base API URL followed by the about path from the mobile settings, passed
        // through formatUrl.
        String url = ApiUrls.getBaseUrl(PreferenceManager.getDefaultSharedPreferences(getActivity())) + BaseActivity.getAppInfo().formatUrl(mobileSettings.urls.about);
        webView.loadUrl(url);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        // OK only dismisses the dialog; nothing is stored.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
