package com.mobile.androidtracking2;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview on this view's surface while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera _camera = null;

	public CameraPreview(Context ctx, Camera camera)
	{
		super(ctx);
		_camera = camera;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		startPreview(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The preview is restarted on the changed surface.
		_camera.stopPreview();
		startPreview(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The activity stops and releases the camera.
	}

	private void startPreview(SurfaceHolder holder)
	{
		try
		{
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
		}
		catch (IOException e)
		{
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}
}
