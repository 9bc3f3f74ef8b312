/*
 * Shows a title-less progress dialog whose only content is an image animated frame by frame.
 * onCreateDialog removes the title and replaces the window background, onCreateView takes the
 * image's AnimationDrawable background, and onStart starts that animation. This relies on
 * onCreateView running before onStart.
 */
package com.dalrevio.google.fragments;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obdaren.R;

public class ProgressDialogFragment extends DialogFragment {
	private ImageView radarSpinner;
	private AnimationDrawable spinnerAnimation;

	public static ProgressDialogFragment newInstance() {
		ProgressDialogFragment fragment = new ProgressDialogFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built from the default dialog and then adjusted; the no-title feature is requested
		// before any content is set.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.nothing);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.progress_dialog, container, false);

		radarSpinner = (ImageView) rootView.findViewById(R.id.radarSpinner);
		// The layout must give the image an AnimationDrawable background, or this cast throws.
		spinnerAnimation = (AnimationDrawable) radarSpinner.getBackground();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Started here because spinnerAnimation is already set by onCreateView at this point.
		spinnerAnimation.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
