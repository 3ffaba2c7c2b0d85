/*
 * Shows the details of one vehicle, chosen by the "group" and "car" intent extras from
 * AppConfig.Cars, and keeps them refreshed. onCreate starts getDetail, which fetches the detail
 * JSON in the background and then, on the UI thread, copies it into the shared _car and runs
 * returnRes. returnRes fills the view holder, queues DownloadFileTask for images not yet cached,
 * and reposts _updateThread on _hnd every AppConfig._refreshRate until _isNotInterval is set. The
 * click handlers report back through the launching intent: route coordinates come with result 6 or
 * 7, the map position with 12, and 100 or 200 on back.
 */
package midetec.project.nostra;

import Midetec.UnitAdapter.WebMercator;
import Midetec.UnitConverter.CoordinateConverter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailAct extends Activity
{
	/**
	 * Names of the private app directories that hold cached vehicle and driver images; getFile and
	 * DownloadFileTask must use the same names.
	 */
	private static final String VEHICLE = "vehicle";
	private static final String PERSON = "person";
	private final String COMMON_USEREXDISABLE = "Common_UserExpDisable";
	private final String COMMON_USERPASSWORDINVALID = "Common_UserPasswordInvalid";
	/**
	 * Filled in onCreate from R.string.last_sync and used as a String.format pattern that takes a
	 * single formatted date.
	 */
	private static String LAST_UPDATE_FMT = "";
	private final static String DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	private static final String RETRIEVING = "กำลังโหลดข้อมูล ...";
	private Car _car = null;
	private ProgressDialog _progressDialog = null;
	private ProgressBar _progressRefresh = null;
	private ImageView _imageRefresh = null;
	/**
	 * Read from the "currentMode" extra; it only chooses between result 100 (true) and 200 (false)
	 * when leaving by back.
	 */
	private boolean _editMode = false;
	private Handler _hnd = null;
	/**
	 * Never started as a thread. It is posted to _hnd as a Runnable and called directly by
	 * clickRefresh, so its lambda runs on the main thread and makes a new getDetail each time. A
	 * new task is needed because an AsyncTask instance can execute only once.
	 */
	private Thread _updateThread = null;
	private CarDetailViewHolder _viewHolder = null;
	private ThreadGroup _threadGroup = null;
	/**
	 * When true, returnRes stops scheduling the next refresh.
	 */
	private boolean _isNotInterval = false;
	private WebMercator _resultMercator = null;
	private RelativeLayout _refreshLayout = null;
	private TextView _txtLastUpdate = null;
	private CheckBox mChkCar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardetailview);
		ImageButton btnViewMap = (ImageButton) findViewById(R.id.cardetail_btnViewMap);
		ImageButton btnRoute2Here = (ImageButton) findViewById(R.id.imgRTH);
		ImageButton btnRoute4mHere = (ImageButton) findViewById(R.id.imgRFH);
		ImageButton btnPOi = (ImageButton) findViewById(R.id.imgPOI);
		mChkCar = (CheckBox) findViewById(R.id.carCheck);
		_imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
		_progressRefresh = (ProgressBar) findViewById(R.id.progressRefresh);
		_progressRefresh.setIndeterminate(true);
		_viewHolder = new CarDetailViewHolder(this);
		_editMode = getIntent().getBooleanExtra("currentMode", false);
		_threadGroup = new ThreadGroup("background");

		_refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);

		LAST_UPDATE_FMT = getResources().getString(R.string.last_sync);
		_txtLastUpdate = (TextView) findViewById(R.id.txtLastUpdate);

		if (getIntent().getBooleanExtra("fromList", false))
		{
			btnRoute2Here.setVisibility(View.VISIBLE);
			btnRoute4mHere.setVisibility(View.VISIBLE);
			btnViewMap.setVisibility(View.VISIBLE);
		} else
		{
			btnViewMap.setVisibility(View.VISIBLE);
			btnRoute2Here.setVisibility(View.VISIBLE);
			btnRoute4mHere.setVisibility(View.VISIBLE);
		}

		this._hnd = new Handler();
		// The lambda builds a fresh getDetail on every run.
		_updateThread = new Thread(_threadGroup, () -> new getDetail().execute());

		_progressDialog = new ProgressDialog(this);
		// First fetch; the progress dialog shown at the end of onCreate is dismissed by
		// returnRes's finally block or by a failure in doInBackground.
		new getDetail().execute();

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(DATETIME_FORMAT);
		
		Date date = c.getTime();
		// Date.setYear counts years from 1900, so adding 543 moves the Gregorian year to the
		// Buddhist Era, e.g. 2024 is shown as 2567.
		date.setYear(date.getYear() + 543);//Thai calendar
		String formattedDate = df.format(date);

		_txtLastUpdate.setText(String.format(LAST_UPDATE_FMT, formattedDate));

		// Cancelable, so the user can hide the dialog while the fetch keeps running.
		_progressDialog = ProgressDialog.show(CarDetailAct.this, "", RETRIEVING, true, true, cancelDialog);
	}

	private DialogInterface.OnCancelListener cancelDialog = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (_progressDialog != null)
			{
				_progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onStop()
	{
		// Stops the polling loop; returnRes checks this flag before it reposts.
		_isNotInterval = true;

		if (_updateThread != null)
		{
			_updateThread.interrupt();
		}
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		AppConfig.SetStatusApp(true);
		super.onResume();
	}

	/**
	 * Maps an image URL to a file in the private directory named by type, using the last path
	 * segment: a URL ending "/img/a12.jpg" gives "a12.jpg". It returns null for a null or empty
	 * URL, which makes returnRes skip that image.
	 */
	private File getFile(String type, String url)
	{
		File dir, retFile = null;
		try
		{
			dir = getDir(type, Context.MODE_PRIVATE);
			if (url != null && url.length() > 0)
			{
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				retFile = new File(dir, fileName);
			}
		} catch (Exception e)
		{
			if (e != null)
			{
				Util.WriteException(e);
			}
		}
		return retFile;
	}

	/**
	 * Downloads the images returned by returnRes that are not yet cached, and returns {query,
	 * fileName} pairs that onPostExecute loads into the car or driver ImageView.
	 */
	class DownloadFileTask extends AsyncTask<URL, Void, List<String[]>>
	{
		@Override
		protected List<String[]> doInBackground(URL... urls)
		{
			List<String[]> retVal = new ArrayList<String[]>();
			try
			{
				File dir = null;
				for (URL url : urls)
				{
					// A null URL ends the loop and returns the pairs collected so far.
					if (url == null)
					{
						return retVal;
					}

					// The query is the "type=car" or "type=persn" marker added in returnRes; any
					// query without "car" goes to the person directory.
					String type = url.getQuery();
					URLConnection con = url.openConnection();
					con.connect();
					if (type.contains("car"))
					{
						dir = getDir(VEHICLE, Context.MODE_PRIVATE);
					} else
					{
						dir = getDir(PERSON, Context.MODE_PRIVATE);
					}

					String fileName = url.getFile();
					// Strips the marker, then keeps the last path segment, so
					// "/img/a12.jpg?type=car" becomes "a12.jpg". This matches getFile, so
					// returnRes finds the cached copy on the next refresh.
					fileName = fileName.substring(0, fileName.lastIndexOf("?type="));
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					File file = new File(dir, fileName);
					// Files already on disk are not fetched again.
					if (!file.exists())
					{
						Util.downloadToFile(url, file);
					}
					String[] addVal =
					{ type, fileName };
					retVal.add(addVal);
				}
				return retVal;
			} catch (Exception e)
			{
				if (e != null)
				{
					Util.WriteException(e);
				}
				// Any exception discards every result, and onPostExecute then does nothing.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<String[]> pics)
		{
			if (pics != null && pics.size() != 0)
			{
				try
				{
					ImageView img;
					File f;
					for (String[] args : pics)
					{
						// Same car/person split as in doInBackground, so the file is looked up in
						// the directory it was saved to.
						if (args[0].toLowerCase().contains("car"))
						{
							f = new File(getDir(VEHICLE, Context.MODE_PRIVATE), args[1]);
						} else
						{
							f = new File(getDir(PERSON, Context.MODE_PRIVATE), args[1]);
						}

						if (f.exists())
						{
							// If the file can't be decoded as a bitmap, the exception goes to the
							// catch below and the remaining images are skipped.
							BitmapDrawable draw = (BitmapDrawable) Drawable.createFromPath(f.getAbsolutePath());
							draw.setAntiAlias(true);
							draw.setCallback(null);
							// args[0] holds the whole query, e.g. "type=car"
							if (args[0].toLowerCase().contains("car"))
							{
								img = (ImageView) findViewById(R.id.CarDetail_imgCar);
							} else
							{
								img = (ImageView) findViewById(R.id.CarDetail_imgPersn);
							}

							if (img != null)
							{
								img.setImageDrawable(draw);
								img.invalidate();
							}
						}
					}

				} catch (Exception e)
				{
					if (e != null)
						Util.WriteException(e);
				}
			}
		}
	}

	/**
	 * Marks the car as selected if its box is unchecked, then returns its position as
	 * "route2CarX"/"route2CarY" with result 6. When X and Y are missing but Latitude is set, it
	 * converts latitude/longitude to Web Mercator first.
	 */
	public void routeToHereClick(View v)
	{
		if (!mChkCar.isChecked())
			AppConfig.addSelectedCar(_car.Department,_car.AssetID);
		if (this._car.X != null && this._car.Y != null)
		{
			_isNotInterval = true;
			Intent intent = getIntent();
			intent.putExtra("route2CarX", this._car.X);
			intent.putExtra("route2CarY", this._car.Y);
			intent.putExtra("LocationName", this._car.Location);
			this.setResult(6, intent);
			CarDetailAct.this.finish();
		}

		if (this._car.Latitude != null)
		{
			WebMercator coords = CoordinateConverter.LLT2WebMercator(Double.valueOf(this._car.Latitude),
					Double.valueOf(this._car.Longitude));
			this._car.X = String.valueOf(coords.X);
			this._car.Y = String.valueOf(coords.Y);

			_isNotInterval = true;
			Intent intent = getIntent();
			intent.putExtra("route2CarX", this._car.X);
			intent.putExtra("route2CarY", this._car.Y);
			intent.putExtra("LocationName", this._car.Location);
			this.setResult(6, intent);
			CarDetailAct.this.finish();
		}
	}

	/**
	 * Same as routeToHereClick, but uses the "route4mCarX"/"route4mCarY" keys and result 7.
	 */
	public void routeFormHereClick(View v)
	{
		if (!mChkCar.isChecked())
			AppConfig.addSelectedCar(_car.Department,_car.AssetID);
		if (this._car.X != null && this._car.Y != null)
		{
			_isNotInterval = true;
			Intent intent = getIntent();
			intent.putExtra("route4mCarX", this._car.X);
			intent.putExtra("route4mCarY", this._car.Y);
			intent.putExtra("LocationName", this._car.Location);
			this.setResult(7, intent);
			CarDetailAct.this.finish();
		}

		if (this._car.Latitude != null)
		{
			WebMercator coords = CoordinateConverter.LLT2WebMercator(Double.valueOf(this._car.Latitude),
					Double.valueOf(this._car.Longitude));
			this._car.X = String.valueOf(coords.X);
			this._car.Y = String.valueOf(coords.Y);

			_isNotInterval = true;
			Intent intent = getIntent();
			intent.putExtra("route4mCarX", this._car.X);
			intent.putExtra("route4mCarY", this._car.Y);
			intent.putExtra("LocationName", this._car.Location);
			this.setResult(7, intent);
			CarDetailAct.this.finish();
		}
	}

	/**
	 * Keeps the AppConfig selection in step with the checkbox, keyed by Department and AssetID.
	 */
	public void checkClick(View v)
	{
		CheckBox chkBox = (CheckBox) v;
		if (chkBox.isChecked())
		{
			AppConfig.addSelectedCar(_car.Department,_car.AssetID);
		} else
		{
			AppConfig.removeSelectedCar(_car.Department,_car.AssetID);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Same result codes as detailBack_Click.
		this.setResult(_editMode ? 100 : 200);
		super.onBackPressed();
	}

	/**
	 * Unlike the route handlers, this passes the Web Mercator position as doubles "carX"/"carY",
	 * along with the "viewMap" flag and result 12.
	 */
	public void viewMapClick(View v)
	{
		if (!_viewHolder.chkBox.isChecked())
			AppConfig.addSelectedCar(_car.Department,_car.AssetID);
		Intent moreInt = this.getIntent();
		moreInt.putExtra("viewMap", true);
		double lat = Double.parseDouble(_car.Latitude);
		double lon = Double.parseDouble(_car.Longitude);
		WebMercator webMercator = CoordinateConverter.LLT2WebMercator(lat,lon);
		moreInt.putExtra("carX", webMercator.X);
		moreInt.putExtra("carY", webMercator.Y);

		this.setResult(12, moreInt);
		this.finish();
	}

	public void detailBack_Click(View v)
	{
		this.setResult(_editMode ? 100 : 200);
		CarDetailAct.this.finish();
	}

	@Override
	protected void onPause()
	{
		// Leaving the screen stops the polling loop. The app status is cleared only when
		// auto-update is off.
		_isNotInterval = true;

		if (!AppConfig.autoUpdate)
			AppConfig.SetStatusApp(false);

		super.onPause();
	}

	/**
	 * Copies the image path, name, position and location into a Poi held by AppConfig, then opens
	 * AddPoiAct by reusing this activity's intent, so its extras are passed along.
	 */
	public void poiClick(View v)
	{
		Intent in = this.getIntent();
		in.setClass(this, AddPoiAct.class);

		Poi poi = new Poi();
		poi.pathPic = this._car.AssetImg;
		poi.name = this._car.AssetName;
		poi.lat = this._car.Latitude;
		poi.lon = this._car.Longitude;
		poi.location = this._car.Location;
		AppConfig.setPoi(poi);

		startActivityForResult(in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Intent in = this.getIntent();
		// Result codes 0 and 11 from AddPoiAct are passed on to this activity's caller and close
		// it; any other code keeps it open.
		if (resultCode == 0)
		{
			this.setResult(0, in);
			CarDetailAct.this.finish();
		} else if (resultCode == 11)
		{
			this.setResult(11, in);
			CarDetailAct.this.finish();
		}
	}

	/**
	 * Runs after each fetch to show _car and to schedule the next fetch.
	 */
	private Runnable returnRes = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				if (_car != null)
				{
					// Cached images are shown at once. Missing ones are queued with a "?type="
					// marker, which DownloadFileTask uses to choose the directory and then strips
					// from the file name.
					File file = getFile(VEHICLE, _car.AssetImg);
					File filePersn = getFile(PERSON, _car.PersnImg);
					List<URL> urlList = new ArrayList<URL>();
					if (file != null)
					{
						if (!file.exists())
						{
							urlList.add(new URL(_car.AssetImg + "?type=car"));
						} else
						{
							Drawable draw = Drawable.createFromPath(file.getAbsolutePath());
							_viewHolder.imgCar.setImageDrawable(draw);
						}
					}
					if (filePersn != null)
					{
						if (!filePersn.exists())
						{
							urlList.add(new URL(_car.PersnImg + "?type=persn"));
						} else
						{
							Drawable draw = Drawable.createFromPath(filePersn.getAbsolutePath());
							_viewHolder.imgPersn.setImageDrawable(draw);
						}
					}
					if (urlList != null && !urlList.isEmpty())
					{
						DownloadFileTask task = new DownloadFileTask();
						task.execute(urlList.toArray(new URL[0]));
					}

					_viewHolder.txtName.setText(Util.dashForEmpty(_car.AssetName));
					_viewHolder.txtAssetID.setText(Util.dashForEmpty(_car.AssetID));
					_viewHolder.txtRefID.setText(Util.dashForEmpty(_car.RefID));
					_viewHolder.txtPersnID.setText(Util.dashForEmpty(_car.PersnID));
					_viewHolder.txtPersnFName.setText(Util.dashForEmpty(_car.PersnFName));
					_viewHolder.txtPersnLName.setText(Util.dashForEmpty(_car.PersnLName));
					_viewHolder.txtDept.setText(Util.dashForEmpty(_car.Department));
					_viewHolder.txtShipment.setText(Util.dashForEmpty(_car.JobId));
					_viewHolder.txtDateTime.setText(Util.dashForEmpty(_car.Datetime));
					_viewHolder.txtLocation.setText(Util.dashForEmpty(_car.Location));
					_viewHolder.txtSpeed.setText(Util.speedFormat(_car.Speed, getResources()));
					_viewHolder.txtEngine.setText(Util.dashForEmpty(_car.Engine));
					_viewHolder.txtGate.setText(Util.dashForEmpty(_car.Gate));
					// A fuel value of exactly "-1.00" is shown as the no-sensor text instead of a
					// formatted amount.
					if (_car.Fuel != null && _car.Fuel.compareTo("-1.00") == 0)
						_viewHolder.txtFuel.setText(getResources().getString(R.string.Common_Engine_NoSensor));
					else
						_viewHolder.txtFuel.setText(Util.fuelFormat(_car.Fuel));
					_viewHolder.txtTemperature.setText(Util.temperatureFormat(_car.Temperature, getResources()));
					_viewHolder.txtGps.setText(Util.dashForEmpty(_car.Gps));
					// The checkbox is checked only when AssetID is in AppConfig.selectedCarsList.
					_viewHolder.chkBox.setChecked(AppConfig.selectedCarsList.contains(_car.AssetID));
				}
			} catch (Exception ex)
			{
				if (ex != null)
				{
					Util.WriteException(ex);
				}
			} finally
			{
				if (_progressDialog != null)
					_progressDialog.dismiss();
				// This is the polling loop. Each completed refresh posts the next getDetail, in place
				// of one already posted, after the refresh rate. The loop stops only after onPause,
				// onStop or a route/finish handler sets _isNotInterval; nothing in this class resets
				// it to false.
				_hnd.removeCallbacks(_updateThread);
				if (!_isNotInterval)
					_hnd.postDelayed(_updateThread, AppConfig._refreshRate);

				// Updates the last-sync text with the same Buddhist Era conversion as onCreate.
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(DATETIME_FORMAT);
				
				Date date = c.getTime();
				date.setYear(date.getYear() + 543);//Thai calendar
				String formattedDate = df.format(date);

				_txtLastUpdate.setText(String.format(LAST_UPDATE_FMT, formattedDate));

				// Swaps the spinner that clickRefresh shows back to the refresh icon.
				_progressRefresh.setVisibility(View.GONE);
				_imageRefresh.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Hides the refresh icon and shows the spinner until returnRes's finally block swaps them
	 * back.
	 */
	public void clickRefresh(View v)
	{
		try
		{
			_refreshLayout.setClickable(false);
			_progressRefresh.setVisibility(View.VISIBLE);
			_imageRefresh.setVisibility(View.GONE);
			// Runs the thread's Runnable synchronously on the UI thread, then schedules it again
			// on the handler.
			_updateThread.run();
			_hnd.postDelayed(_updateThread, AppConfig._refreshRate);

			_refreshLayout.setClickable(true);
		} catch (Exception e)
		{
			if (e != null)
				e.printStackTrace();
			_refreshLayout.setClickable(true);
		}
	}

	/**
	 * doInBackground looks up _car and fetches the raw detail JSON into result. onPostExecute
	 * parses it on the UI thread, then runs returnRes.
	 */
	private class getDetail extends AsyncTask<Void, Void, Void>
	{
		String result = null;

		@Override
		protected Void doInBackground(Void... factory)
		{
			InputStream inStream = null;
			try
			{
				Bundle bun = getIntent().getExtras();
				// A missing group or a missing "group" extra throws here; the catch logs it and
				// dismisses the dialog, and result stays null.
				CarGroup group = AppConfig.Cars.get(bun.getString("group"));
				_car = group.Children.get(bun.getString("car"));
				if (_car != null)
				{
					String currentLoc = AppConfig.setLocale;
					String lang = "";
					// Locale "th" asks for the Thai reply ("T"); any other locale asks for "E".
					if (currentLoc.compareTo("th") == 0)
						lang = "T";
					else
						lang = "E";

					// Format arguments in order: company token, car key, language letter.
					String strURL = String.format(AppConfig.CARDETAILURL, AppConfig.CompanyToken,
							bun.getString("car"), lang);
					URL detailURL = new URL(strURL);
					inStream = detailURL.openConnection().getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
					StringBuilder builder = new StringBuilder();

					String line;
					// readLine drops the line breaks, which doesn't change the JSON content.
					while ((line = in.readLine()) != null)
					{
						builder.append(line);
					}
					result = builder.toString();
				}
				if (inStream != null)
				{
					inStream.close();
				}
			}
			catch (Exception e)
			{
				if (e != null)
					Util.WriteException(e);
				if (_progressDialog != null)
					_progressDialog.dismiss();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			try
			{

				// Parsing runs whenever the task finishes, even when doInBackground failed or _car
				// was null. Then result is still null, parsed as the text "null", and the JSONObject
				// constructor throws a JSONException. That exception takes the logout path below.
				JSONObject jObjs = new JSONObject(result + "");
				if (jObjs != null)
				{
					// A missing "Details" array throws JSONException and takes the logout path.
					// Only the first entry is used, and an empty array leaves _car unchanged.
					JSONArray jArr = jObjs.getJSONArray("Details");
					if (jArr != null && jArr.length() > 0)
					{
						JSONObject jObj = jArr.getJSONObject(0);
						if (jObj != null)
						{
							// getString throws on any missing key. The fields copied before that
							// key stay updated, and the logout path runs.
							_car.AssetName = jObj.getString("AssetDescr");
							_car.Direction = jObj.getInt("Direction");
							_car.PersnImg = jObj.getString("DriverImg");
							_car.Engine = jObj.getString("Engine");
							_car.Fuel = jObj.getString("Fuel");
							_car.Gps = jObj.getString("GPS");
							_car.Gate = jObj.getString("Gate");
							_car.JobId = jObj.getString("JobId");
							_car.Latitude = jObj.getString("Lat");
							_car.Datetime = jObj.getString("LocDateTime");
							_car.Location = jObj.getString("LocDescr");
							_car.Longitude = jObj.getString("Lon");
							if (_car.Latitude != null && _car.Longitude != null)
							{
								// Converts to Web Mercator; the route handlers use the X/Y strings
								// as they are.
								_resultMercator = CoordinateConverter.LLT2WebMercator(
										Double.valueOf(_car.Latitude), Double.valueOf(_car.Longitude));

								_car.X = String.valueOf(_resultMercator.X);
								_car.Y = String.valueOf(_resultMercator.Y);
							}
							_car.PersnFName = jObj.getString("PersnFName");
							_car.PersnID = jObj.getString("PersnId");
							_car.PersnLName = jObj.getString("PersnLName");
							_car.RefID = jObj.getString("RefNo");
							_car.Speed = jObj.getString("Speed");
							_car.Temperature = jObj.getString("Temperature");
						}
					}
				}
			} catch (JSONException e)
			{
				// Any JSON failure is treated as a lost session: the caller gets result 9 with the
				// "LogOut" extra.
				Intent loginInt = CarDetailAct.this.getIntent();
				loginInt.putExtra("LogOut", true);
				CarDetailAct.this.setResult(9, loginInt);
				CarDetailAct.this.finish();
			}

			// onPostExecute already runs on the UI thread, so runOnUiThread runs returnRes at
			// once, even after the logout path has called finish.
			runOnUiThread(returnRes);
			super.onPostExecute(aVoid);
		}
	}
}
