/*
 * Edits two media settings stored through configAndroid under the IMEI passed in the intent: the
 * recording time and the image size. onCreate loads the stored values into three text fields.
 * saveClick parses all three fields and writes both settings, or writes nothing if any field is
 * not a number. Saving and going back both end in onBackPressed.
 */
package com.mobile.androidtracking2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import midetec.project.nostra.MapViewHolder;
import midetec.project.nostra.R;
import midetec.project.nostra.Util;

/**
 * Media settings: the recording time (in seconds on screen, kept in milliseconds) and the image
 * size, saved through configAndroid.
 */
public class MediaMode extends Activity
{
	private configAndroid _configAndr = null;
	private EditText _txtRecordTime = null;
	private EditText _txtImageWidth = null;
	private EditText _txtImageHeight = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediamode);
		setTitle(R.string.Mobile_Setting);

		_txtRecordTime = (EditText) findViewById(R.id.txtRecordTime);
		_txtImageWidth = (EditText) findViewById(R.id.txtImageWidth);
		_txtImageHeight = (EditText) findViewById(R.id.txtImageHeight);

		_configAndr = new configAndroid(this, getIntent().getStringExtra("imei"));

		// Integer division drops any remainder: "30000" shows as 30 and "1500" as 1. A stored
		// value that is not a number throws here.
		_txtRecordTime.setText(String.valueOf(Integer.parseInt(_configAndr.getConfigTimeMilliSecond()) / 1000));
		String[] strSizes = _configAndr.getMediaImageSize().split("x");
		_txtImageWidth.setText(strSizes[0].trim());
		// A stored size without "x" leaves the height field empty, so it must be filled in before
		// a save can succeed.
		if (strSizes.length > 1)
			_txtImageHeight.setText(strSizes[1].trim());
	}

	public void saveClick(View v)
	{
		int second, width, height;
		try
		{
			second = Integer.parseInt(_txtRecordTime.getText().toString().trim());
			width = Integer.parseInt(_txtImageWidth.getText().toString().trim());
			height = Integer.parseInt(_txtImageHeight.getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			// Nothing is saved until every value is a number.
			Util.ConfirmDialog(this, getString(R.string.media_not_number), getString(R.string.Common_OK)).show();
			return;
		}

		// Example: 45 seconds is stored as "45000".
		_configAndr.setConfigTimeMilliSecond(String.valueOf(second * 1000));
		// Stored as, for example, "640x480", the form that MediaCaptureImage splits on "x" and
		// trims.
		_configAndr.setMediaImageSize(width + "x" + height);
		onBackPressed();
	}

	public void backClick(View v)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// Back as MenuMedia does: result 5 with -1, nothing chosen.
		if (!getIntent().getBooleanExtra("backToList", false))
			MapViewHolder.onPauseLocate = false;

		// The caller's intent is returned with the extras it came with, plus CarListMenuSelect.
		Intent in = getIntent();
		in.putExtra("CarListMenuSelect", -1);
		setResult(5, in);
		finish();
	}
}
