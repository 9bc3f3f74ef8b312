/*
 * A WebView whose window focus change handler swallows a NullPointerException thrown by the base
 * implementation, so it does not escape; all other behaviour is inherited unchanged.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only NullPointerException is caught here; any other exception from the base handler
        // still propagates.
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            // Ignore a NullPointerException thrown by the WebView on focus change
            return;
        }
    }
}
