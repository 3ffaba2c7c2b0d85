package com.mobile.androidtracking2;

import android.app.Activity;

// SKELETON: to be completed
public class MediaCaptureImage extends Activity
{
}
