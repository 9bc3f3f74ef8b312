/*
 * Shows the live camera preview on a SurfaceView. The caller hands over an opened Camera with
 * setCamera, and on each surface change the preview is stopped, rotated to match the display and
 * restarted on this surface. Surface changes are ignored while no camera is set.
 */
package com.dalrevio.google.augmented;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera view.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera = null;
	private Activity activity;
	private SurfaceHolder holder = null;
	
	public CameraView(Activity ctx) {
		super(ctx);
		
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		activity = ctx;
	}
	
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null || camera == null) {
			return;
		}
		
		try {
			// Stopping can throw when no preview is running yet; the error is ignored so the
			// restart below still happens.
			camera.stopPreview();
		} catch(Exception e) {}
		
		// Set camera orientation to match device orientation
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		
		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		// Orientation info is read for camera id 0.
		int cameraId = 0;
		Camera.getCameraInfo(cameraId, camInfo);
		
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		
		int displayOrientation = 0;
		// Front cameras are mirrored, so the rotation is added and then inverted; for example,
		// sensor 270 at rotation 0 gives 270 and then 90. A back camera with sensor 90 at rotation
		// 90 gives (90-90+360)%360 = 0.
		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			displayOrientation = (camInfo.orientation + degrees) % 360;
			displayOrientation = (360 - displayOrientation) % 360;
		} else {
			displayOrientation = (camInfo.orientation - degrees + 360) % 360;
		}
		
		camera.setDisplayOrientation(displayOrientation);
		
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(width, height);
		
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// A failure to start the preview is only logged, and the view shows no preview.
			Log.d("fr24", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) { }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { }
}
