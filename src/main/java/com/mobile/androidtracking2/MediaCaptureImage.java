/*
 * Launches the system camera to write a full-size picture into a temporary file, then rescales
 * that picture and saves it as JPEG in the image folder. The base name (IMEI, date and time) is
 * built in onCreate and shared by the temporary file, the saved JPEG and the info text file. The
 * temporary path survives the round trip to the camera as an extra on this activity's own intent.
 * When the camera returns, onActivityResult calls saveImage, which writes the files, registers
 * them, and opens the preview before this activity finishes.
 */
package com.mobile.androidtracking2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import midetec.project.nostra.AppConfig;
import midetec.project.nostra.LocationHolder;
import midetec.project.nostra.PreviewImageAct;
import midetec.project.nostra.R;
import midetec.project.nostra.SwitchPackage;
import midetec.project.nostra.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Takes a picture with the system camera, scales it to the configured size, saves it with its info
 * file in the image folder and shows it.
 */
public class MediaCaptureImage extends Activity
{
	private String _strImei = "";
	private String _strDate = "";
	private String _strTime = "";
	/**
	 * The one base name for the JPEG and its .txt info file, so the two can be matched by name.
	 */
	private String _strMediaNameNoExt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_strImei = Util.getIMEI(this);

		// The date and time are both formatted from this single Calendar instant, in the zone
		// named by the utctime resource, so the two parts of the name always belong to the same
		// moment.
		Calendar nowCalendar = Calendar.getInstance();
		Resources res = getResources();
		SimpleDateFormat formatterDate = new SimpleDateFormat(res.getString(R.string.short_date_format));
		formatterDate.setTimeZone(TimeZone.getTimeZone(res.getString(R.string.utctime)));
		_strDate = formatterDate.format(nowCalendar.getTime());
		SimpleDateFormat formatterTime = new SimpleDateFormat(res.getString(R.string.time_format));
		formatterTime.setTimeZone(TimeZone.getTimeZone(res.getString(R.string.utctime)));
		_strTime = formatterTime.format(nowCalendar.getTime());

		// Name format: "ML" + imei + "_" + ddMMyy + "_" + HHmmss.
		_strMediaNameNoExt = "ML" + _strImei + "_" + _strDate + "_" + _strTime;

		// The camera is launched only on first creation; a recreated activity waits for the result
		// of the capture already started.
		if (savedInstanceState == null)
		{
			File dir = new File(Environment.getExternalStorageDirectory() + SwitchPackage.tempCameraPath);
			dir.mkdirs();
			File temp = new File(dir, _strMediaNameNoExt + res.getString(R.string.pic_extension));
			// The camera result does not return the path, so it is kept on the intent.
			getIntent().putExtra("fileAbsolutePath", temp.getAbsolutePath());

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full picture to the temporary file instead
			// of returning a thumbnail in the result, which is why data is never read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The path comes from the extra set before the camera was launched.
		File fi = new File(getIntent().getStringExtra("fileAbsolutePath"));

		// A cancelled capture or a missing file saves nothing; any failure inside saveImage is
		// logged through WriteException rather than thrown.
		if (resultCode == RESULT_OK && fi.exists())
		{
			try
			{
				saveImage(fi);
			}
			catch (Exception e)
			{
				Util.WriteException(e);
			}
		}
		// Reached on every path, so this screen never stays open after the camera returns.
		finish();
	}

	private void saveImage(File fi) throws Exception
	{
		File dir = new File(AppConfig._fullPathImage);
		dir.mkdirs();

		// The larger side of the configured size bounds the picture; a size without "x" is 640x480.
		String[] strSizes = new configAndroid(this, _strImei).getMediaImageSize().split("x");
		if (strSizes.length < 2)
			strSizes = ConstantValue.CONFIG_DEFAULTVALUE_MEDIA_IMAGESIZE.split("x");
		// Example: "800x600" gives 800 and "480x640" gives 640. A part that is not a number throws
		// NumberFormatException, which onActivityResult catches.
		int size = Math.max(Integer.valueOf(strSizes[0].trim()), Integer.valueOf(strSizes[1].trim()));

		// The decoded picture is bounded by size, and compress then writes it at JPEG quality 50
		// into the image folder under the shared base name.
		Bitmap bmp = Util.getBitmapFromFile(this, fi, size);
		File outFile = new File(dir, _strMediaNameNoExt + getString(R.string.pic_extension));
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
		bos.flush();
		bos.close();

		// Registers the new JPEG so that gallery apps can list it.
		new MediaScanner(this, outFile);

		// When no location has been recorded, the coordinates default to zero in the configured
		// patterns.
		String strLatitude = new DecimalFormat(ConstantValue.PATTERN_LATITUDE).format(0) + "N";
		String strLongitude = new DecimalFormat(ConstantValue.PATTERN_LONGITUDE).format(0) + "E";
		if (LocationHolder.lastBestLocation != null)
		{
			strLatitude = new DecimalFormat(ConstantValue.PATTERN_LATITUDE).format(LocationHolder.lastBestLocation.getLatitude()) + "N";
			strLongitude = new DecimalFormat(ConstantValue.PATTERN_LONGITUDE).format(LocationHolder.lastBestLocation.getLongitude()) + "E";
		}

		String strBattery = new getStatePhone(3, this, (LocationManager) getSystemService(LOCATION_SERVICE)).getBatteryLevel();

		// The same fields as MediaRecordVideo's info message.
		Utility utility = new Utility(this, _strImei);
		// A still picture has no motion, so speed, direction and satellites are formatted from 0
		// and the GPS-fix flag is false. The last argument is 3.
		String strPackageMessage = utility.getFormatPackage(0, _strImei, _strDate, _strTime, strLatitude, strLongitude,
			new DecimalFormat(ConstantValue.PATTERN_SPEED).format(0), new DecimalFormat(ConstantValue.PATTERN_DIRECTION).format(0),
			strBattery, false, new DecimalFormat(ConstantValue.PATTERN_SATINVIEW).format(0), 3);
		// The info file is written next to the JPEG as <base>.txt, and the base name is added to
		// the album.
		utility.createTextFile4ImageVideo(AppConfig._fullPathImage, _strMediaNameNoExt, strPackageMessage);

		// The preview screen receives the full path of the saved JPEG, not of the temporary file.
		Intent intent = new Intent(this, PreviewImageAct.class);
		intent.putExtra("folderMedia", outFile.getAbsolutePath());
		startActivity(intent);
	}
}
