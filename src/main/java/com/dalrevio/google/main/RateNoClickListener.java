/*
 * Dismisses the dialog it is attached to on a click, whatever button index arrives.
 */
package com.dalrevio.google.main;

import android.content.DialogInterface;

/**
 * "No" of the drawer's Rate dialog: closes the dialog.
 */
public final class RateNoClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    public RateNoClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
