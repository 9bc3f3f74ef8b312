/*
 * Logs a rate-app screen view, dismisses the dialog, then opens the app's store listing built from
 * its own package name.
 */
package com.dalrevio.google.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes" of the drawer's Rate dialog: opens this app's page in the store app, or in the browser
 * when no store app is installed.
 */
public final class RateYesClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    public RateYesClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity.getAnalytics().sendScreenView("android_rate_app");
        dialog.dismiss();
        String packageName = activity.getPackageName();
        // The market scheme needs an installed app that handles it. When none does, startActivity
        // throws ActivityNotFoundException and the same listing opens over https instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
