/*
 * Shows a grid of thumbnails for the .mp4 files in the configured video folder and lets the user
 * take a photo with the system camera. onResume rebuilds a table of thumbnails keyed by file name
 * and passes it to a GridCameraAdapter. cameraClick stores a target path on the activity's own
 * intent and starts the camera with request code 0. onActivityResult reads that path back, scales
 * and re-saves the picture into the camera folder and adds it to the same table. Result code 5
 * from other children is passed up, back navigation reports code 5 with selection -1, and
 * doGPSListener only records position strings in fields.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import com.mobile.androidtracking2.LogFile;
import com.mobile.androidtracking2.Utility;
import com.mobile.androidtracking2.configAndroid;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class GridVideoAct extends Activity
{
	private GridView gridview = null;
	private GridCameraAdapter adapter = null;
	private Bitmap bmp = null;
	private BitmapDrawable bmpDraw = null;
	/**
	 * Thumbnail entries keyed by file name; passed to the adapter in onResume and assigned to it
	 * again in onActivityResult.
	 */
	private Hashtable<String, GridCameraValue> bmpList = null;

	private static final String DOT = ".";
	private static final int SCALE_BITMAP = 6;

	//for gps
	private String _strImei = "";
	/**
	 * _strDate and _strTime are written by both cameraClick and doGPSListener, so the last caller
	 * wins; cameraClick uses them in the photo file name.
	 */
	private String _strDate = "";
	private String _strTime = "";
	private String _strLongitude = "";
	private String _strLatitude = "";
	private String _strSpeed = "";
	private String _strDirection = "";
	private String _strSatInView = ""; //number of satellite in view
	private boolean _bIsGPSFix = false;

	private configAndroid _configAndr = null;

	private Utility _utility = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridvideoview);
		gridview = (GridView)findViewById(R.id.gridview);
		// for using gps
		_strImei = Util.getIMEI(this);
		_configAndr = new configAndroid(this, _strImei);
		_utility = new Utility(this, _strImei);
	}

	private Cursor cursor = null;
	private int columnIndex = 0;

	@Override
	protected void onResume()
	{
		AppConfig.SetStatusApp(true);

		//if not found media card
		if (!Util.isExtStorageReady())
		{
			finish();
		}

		// check video path
		File dirVideo = new File(AppConfig._fullPathVideo);
		int picCount = 0;

		// Rebuilt on every resume, so files added or removed while the activity was hidden show
		// up; entries are keyed by file name. A photo taken here is saved in the picture folder,
		// so its entry is carried over.
		Hashtable<String, GridCameraValue> lastList = bmpList;
		bmpList = new Hashtable<String, GridCameraValue>();
		if (lastList != null)
		{
			for (GridCameraValue val : lastList.values())
			{
				// Only entries whose key lacks .mp4 survive from the last list, which are the
				// photos added by onActivityResult; videos are re-added from the folder scan, so
				// deleted videos drop out.
				if (!val.key.contains(".mp4"))
					bmpList.put(val.key, val);
			}
		}

		// read all video in folder
		if (dirVideo.exists())
		{
			File[] files = dirVideo.listFiles();

			for (final File file : files)
			{
				// get only video file type
				if (file.getName().contains(".mp4"))
				{
					// create video bitmap
					bmp = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
					bmpDraw = new BitmapDrawable(bmp);
					bmpDraw.setAntiAlias(true);
					bmpDraw.setCallback(null);
					// keep media info for delete and display thumbnail
					GridCameraValue entry = new GridCameraValue(file.getName(), bmpDraw);
					bmpList.put(file.getName(), entry);
					picCount++;
				}
			}
		}

		// set adapters
		adapter = new GridCameraAdapter(this, bmpList, Util.getCurrentDisplay(this).widthPixels/3);
		gridview.setAdapter(adapter);
		gridview.setClickable(true);

		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// With auto update enabled the status stays on while paused; otherwise it is cleared,
		// undoing the true set in onResume.
		if (!AppConfig.autoUpdate)
		{
			AppConfig.SetStatusApp(false);
		}

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Request code 0 is the camera started by cameraClick. resultCode isn't checked:
			// whether a file exists at the stored path decides if a photo was taken, so a
			// cancelled capture adds nothing.
			if(requestCode == 0)
			{
				// get the absolute path of picture
				String fileAbs = getIntent().getStringExtra("fileAbsolutePath");
				File fi = new File(fileAbs);
				String fileName = fi.getName();

				// check is picture exists
				if (fi.exists())
				{
					//if not found backup folder, creage new
					File dir = new File(Environment.getExternalStorageDirectory() + SwitchPackage.cameraPath);
					if (!dir.exists())
					{
						dir.mkdirs();
					}

					// read configured image size, fall back to default
					String strTemp = _configAndr.getMediaImageSize();
					// Expected as two numbers joined by x; with fewer than two parts the 640x480
					// default is used. A non-numeric part makes Integer.valueOf throw, which the
					// outer catch logs, skipping the save.
					String[] strSizes = strTemp.split("x");
					if (strSizes.length < 2)
					{
						strTemp = "640x480";
						strSizes = strTemp.split("x");
					}

					int newHeight = Integer.valueOf(strSizes[0].trim());
					int newWidth = Integer.valueOf(strSizes[1].trim());
					// newHeight ends as the larger of the two numbers: 640x480 keeps 640, and
					// 480x640 also becomes 640.
					if (newHeight <= newWidth)
					{
						newHeight = newWidth;
					}

					// scale picture and save it to the camera folder
					Bitmap bmp = Util.getBitmapFromFile(this, fi, newHeight);
					OutputStream outStream = new FileOutputStream(String.format("%s/%s", dir.getPath(), fileName));
					BufferedOutputStream bos = new BufferedOutputStream(outStream);
					try
					{
						// Saved as JPEG at quality 50 under the same file name in the camera
						// folder; the finally closes the stream even if compression fails.
						bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
						bos.flush();
					}
					finally
					{
						bos.close();
					}

					if (bmpList == null)
					{
						bmpList = new Hashtable<String, GridCameraValue>();
					}

					// set bitmap option
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					opts.inSampleSize = SCALE_BITMAP;
					// set bitmap drawable
					bmpDraw = new BitmapDrawable(bmp);
					bmpDraw.setAntiAlias(true);
					bmpDraw.setCallback(null);

					// set grid camera value
					GridCameraValue val = new GridCameraValue(fileName, bmpDraw);
					// Putting the same file name again replaces any earlier entry, and onResume
					// keeps this entry later because the name lacks .mp4.
					bmpList.put(fileName, val);
					System.gc();
					adapter.bmpList = bmpList;
				}
			}
			else
			{
				// Any other request returning code 5 with a real selection is forwarded to this
				// activity's caller and the grid closes; -1 means nothing was chosen.
				if(resultCode == 5)
				{
					int selectList = data.getIntExtra("CarListMenuSelect", -1);
					if(selectList != -1)
					{
						setResult(5, data);
						finish();
					}
				}
			}

			// Runs after either branch so the grid redraws from the current table.
			adapter.notifyDataSetChanged();
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception ex)
		{
			if (ex != null)
			{
				Util.WriteException(ex);
			}
		}
	}

	public void cameraClick(View v)
	{
		try
		{
			// Date and time use the resource patterns in the zone named by the utctime resource,
			// and both become part of the file name.
			Calendar nowCalendar = Calendar.getInstance();
			Resources res = getResources();
			SimpleDateFormat formatterDate = new SimpleDateFormat
			(res.getString(R.string.short_date_format));
			formatterDate.setTimeZone(TimeZone.getTimeZone
					(res.getString(R.string.utctime)));

			_strDate = formatterDate.format(nowCalendar.getTime());
			SimpleDateFormat formatterTime = new SimpleDateFormat
			(res.getString(R.string.time_format));
			formatterTime.setTimeZone(TimeZone.getTimeZone
					(res.getString(R.string.utctime)));

			_strTime = formatterTime.format(new Date(nowCalendar.getTimeInMillis()));

			// set output picture file absolute path
			StringBuilder strBld = new StringBuilder();
			strBld.append(Environment.getExternalStorageDirectory());
			strBld.append(SwitchPackage.tempCameraPath);

			File f = new File(strBld.toString());
			if (!f.exists())
			{
				f.mkdirs();
			}

			// Appended only after the folder was created, so mkdirs gets just the directory; the
			// name is IMEI_date_time plus the picture extension.
			strBld.append(_strImei);
			strBld.append("_").append(_strDate);
			strBld.append("_").append(_strTime);
			strBld.append(res.getString(R.string.pic_extension));

			// onActivityResult reads this extra back to locate the captured file.
			getIntent().putExtra("fileAbsolutePath", strBld.toString());

			// start intent activity camera
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strBld.toString())));
			startActivityForResult(intent, 0);
		}
		catch (Exception ex)
		{
			if (ex != null)
			{
				Util.WriteException(ex);
			}
		}
	}

	public void uploadClick(View v)
	{
		Resources res = getResources();
		try
		{
			// if user does not select any picture show error
			if(adapter.currentSelected == null)
			{
				Util.ConfirmDialog(this, res.getString(R.string.pelase_select_pic), res.getString(R.string.Common_OK)).show();
			}
			else
			{
				finish();
			}
		}
		catch (Exception ex)
		{
			if (ex != null)
			{
				Util.WriteException(ex);
			}
		}
	}

	/**
	 * Create Text File
	 */
	public void createTextFile(String strMediaNameNoExt
			, String strPathFolderMedia
			, String strPackageMessage
			, final LogFile log)
	{
		// create text file for image
		try 
		{
			// Delegates to the Utility built in onCreate; failures are written to the given log
			// instead of thrown.
			_utility.createTextFile4ImageVideo(strPathFolderMedia, strMediaNameNoExt, strPackageMessage);
		}
		catch (Exception e) 
		{
			log.WriteLog("CreateTextFile UploadMedia : Exception = "+e.getMessage());
		}
	}

	public void doGPSListener(String strDate, String strTime, String strLatitude
			, String strLongitude, String strSpeed, String strDirection, String strSatInView,
			boolean isGPSFix)
	{
		// Leading zeros pad the integer part: latitude 13.7563 gives 13.75630 and 5.5 gives
		// 05.50000, longitude 100.5018 gives 100.50180.
		NumberFormat format_Lat = new DecimalFormat("#00.00000");
		NumberFormat format_Long = new DecimalFormat("#000.00000");
		Resources res = getResources();

		_strDate = strDate;
		_strTime = strTime;

		// A stored best location overrides the passed latitude and longitude and adds the northing
		// and easting suffixes; otherwise the passed strings are kept unchanged.
		if(LocationHolder.lastBestLocation != null)
		{
			String strTemp = format_Lat.format(LocationHolder.lastBestLocation.getLatitude());
			_strLatitude  = strTemp + res.getString(R.string.northing);
			strTemp = format_Long.format(LocationHolder.lastBestLocation.getLongitude());
			_strLongitude  = strTemp + res.getString(R.string.easting);
		}
		else
		{
			_strLongitude = strLongitude;
			_strLatitude = strLatitude;
		}

		_strSpeed = strSpeed;
		_strDirection = strDirection;
		_strSatInView = strSatInView;
		_bIsGPSFix = isGPSFix;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// finish() sends the result that is set at that moment, so it comes after setResult.
		if(!getIntent().getBooleanExtra("backToList", false))
			MapViewHolder.onPauseLocate = false;
		Intent in =	getIntent();
		// -1 is the no-selection value onActivityResult here checks, so a receiver using that
		// check will not close itself.
		in.putExtra("CarListMenuSelect",-1);
		setResult(5, in);
		finish();

		super.onBackPressed();
	}

	public void gridCameraBackClick (View v)
	{
		// Goes through onBackPressed, so result code 5 and the -1 selection are set as with the
		// hardware back key.
		onBackPressed();
	}
}
