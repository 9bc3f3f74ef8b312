/*
 * Passes the start_class string resource to the base splash screen through the saved-state bundle,
 * creating an empty bundle on first launch.
 */
package com.obdaren;

import android.os.Bundle;

import com.dalrevio.google.SplashActivity;

public class PremiumSplashActivity extends SplashActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
		{
			savedInstanceState = new Bundle();
		}
		savedInstanceState.putString("start_class", getString(R.string.start_class));
		super.onCreate(savedInstanceState);
	}
}
