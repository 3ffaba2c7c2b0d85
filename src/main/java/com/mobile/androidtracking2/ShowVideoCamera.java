/*
 * Plays an MP4 file whose path is built from two intent extras, and shows the info message from a
 * third extra above it.
 */
package com.mobile.androidtracking2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import midetec.project.nostra.R;

/**
 * Plays the video just recorded, <folderMedia><nameMediaNoExt>.mp4, under its info message.
 */
public class ShowVideoCamera extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showvideocamera);

		// The folder and name are joined without a separator, so the folder extra must end with
		// one. Example: "/x/" + "ML1_010120_101010" + ".mp4".
		String strPath = getIntent().getStringExtra(ConstantValue.KEY_CAPTURE_FOLDERMEDIA)
			+ getIntent().getStringExtra(ConstantValue.KEY_CAPTURE_MEDIANAME_NOEXT) + ".mp4";

		((TextView) findViewById(R.id.txtPackageMessage)).setText(getIntent().getStringExtra(ConstantValue.KEY_CAPTURE_PACKAGEMESSAGE));

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoPath(strPath);
		videoView.start();
	}
}
