/*
 * Shows one web page, passed as the "url" extra of the launching intent, in a WebView under a
 * black toolbar titled with the app's title, whose up arrow acts as the back button.
 */
package com.dalrevio.google;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import unnamed.DisplayUtils;

/**
 * Activity for web view
 */
public class WebViewActivity extends AppCompatActivity {
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview_activity);
		
		DisplayUtils.applyStatusBarSetting(PreferenceManager.getDefaultSharedPreferences(getBaseContext()), getWindow());
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(android.graphics.Color.BLACK);
		toolbar.setTitle(BaseActivity.getAppInfo().getTitle());
		this.setSupportActionBar(toolbar);
		
		final ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}
		
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// Starts at 120 percent zoom; the settings above allow pinch zoom and zoom controls and
		// honour the page's viewport width.
		webView.setInitialScale(120);
		
		webView.setWebViewClient(new WebViewClient()
			{
				// Returning false lets the WebView follow links itself instead of handing them to
				// another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
			});
		
		// Requires the intent to carry extras; without them getExtras returns null and this line
		// throws.
		webView.loadUrl(this.getIntent().getExtras().getString("url"));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow behaves like the back key; any other item is reported as
				// not handled.
				onBackPressed();
				result = true;
				break;
		}
		return result;
	}
}
