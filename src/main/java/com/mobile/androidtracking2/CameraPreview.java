package com.mobile.androidtracking2;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

// SKELETON: to be completed
public class CameraPreview extends SurfaceView
{
	public CameraPreview(Context ctx, Camera camera)
	{
		super(ctx);
	}
}
