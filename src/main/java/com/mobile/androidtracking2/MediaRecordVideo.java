package com.mobile.androidtracking2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import midetec.project.nostra.AppConfig;
import midetec.project.nostra.LocationHolder;
import midetec.project.nostra.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MediaRecordVideo extends Activity  implements SensorEventListener {

	private static final int MEDIA_TYPE_VIDEO = 2;
	// Tab/Mobile
	private static boolean mIsTab = false;

	private static int mDegree = 0;
	private static int mCaptureDegree = 0;
	private static String _strImei = null;
	private static String _strDate = null;
	private static String _strTime = null;
	private static String _strMediaNameNoExt = null;

	// Camera state.
	private static int _cameraSet = 0;
	private static boolean mIsFrontFace = false;
	// Sensor manager object.
	private SensorManager mSensorManager = null;
	private Sensor mOrientation = null;

	private android.hardware.Camera mCamera = null;
	private CameraPreview mPreview = null;
	private MediaRecorder mMediaRecorder = null;

	private File outFile = null;
	private boolean isRecording = false;

	// variable for GPS
	private int _iLocateFrom = 0;
	private String _strLongitude = null;
	private String _strLatitude = null;
	private String _strSpeed = null;
	private String _strDirection = null;
	private String _strSatInView = null;
	private boolean _bIsGPSFix = false;

	// Flash mode
	private String _setFlash = "off";

	private String _strPackageMessage = null;

	private NumberFormat format_Lat = null;
	private NumberFormat format_Long = null;
	private NumberFormat format_Speed = null;
	private NumberFormat format_Direction = null;
	private NumberFormat format_SatInView = null;

	// Layout
	private ImageView _imvSwitch = null;
	private ImageView _imvFlash = null;
	private FrameLayout fLayout = null;
	private TextView _countTime = null;

	// count time
	private int _msTime = 0;
	private CountTime _countTimeMs = null;

	/** Create a file for saving a video */
	private static File getOutputMediaFile(int type) {
		File fileMedia = null;
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(AppConfig._fullPathVideo);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null if the folder cannot be created, and also for any type other than
			// video.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Nostra   ", "failed to create directory "
						+ mediaStorageDir.getAbsolutePath());
				return null;
			}
		}

		// Create a media file name
		StringBuilder strBld = new StringBuilder();

		strBld.append(_strImei);
		strBld.append("_").append(_strDate);
		strBld.append("_").append(_strTime);

		// Name format: "ML" + imei + "_" + ddMMyy + "_" + HHmmss, for example
		// ML<imei>_250124_093015.mp4. The base without extension is kept for the matching text
		// file.
		_strMediaNameNoExt = "ML" + strBld.toString();

		if (type == MEDIA_TYPE_VIDEO) {
			fileMedia = new File(mediaStorageDir.getPath() + File.separator
					+ _strMediaNameNoExt + ".mp4");
		} else
			return null;

		return fileMedia;
	}

	private void creadtTextFile() {
		if (LocationHolder.lastBestLocation != null) {
			// Coordinates that still hold the initial placeholder are replaced by the last best
			// fix. For example, latitude 13.75 becomes "13.75000N". Values already set by
			// doGPSListener are kept.
			if (_strLatitude.compareTo("00.00000N") == 0
					&& LocationHolder.lastBestLocation != null) {
				_strLatitude = format_Lat.format(LocationHolder.lastBestLocation
								.getLatitude());
				_strLatitude += "N";
			}

			if (_strLongitude.compareTo("000.00000E") == 0
					&& LocationHolder.lastBestLocation != null) {
				_strLongitude = format_Long
						.format(LocationHolder.lastBestLocation.getLongitude());
				_strLongitude += "E";
			}

		}
		
		LocationManager locateManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);
		
		getStatePhone _statePhone = new getStatePhone(3,
				this, locateManager);
		
		String strBatteryLevel = _statePhone.getBatteryLevel();
		
		Utility utility = new Utility(this,_strImei);
		
		// Builds the info message.
		_strPackageMessage = utility.getFormatPackage(_iLocateFrom, _strImei,
				_strDate, _strTime, _strLatitude, _strLongitude, _strSpeed,
				_strDirection, strBatteryLevel,
				_bIsGPSFix, _strSatInView,3);

		utility.createTextFile4ImageVideo(AppConfig._fullPathVideo, _strMediaNameNoExt,
				_strPackageMessage);

		// jump to show video

		Intent intent = new Intent(this, ShowVideoCamera.class);

		intent.putExtra(ConstantValue.KEY_CAPTURE_IMEI, _strImei);
		intent.putExtra(ConstantValue.KEY_CAPTURE_PACKAGEMESSAGE, _strPackageMessage);
		intent.putExtra(ConstantValue.KEY_CAPTURE_FOLDERMEDIA, AppConfig._fullPathVideo);
		intent.putExtra(ConstantValue.KEY_CAPTURE_MEDIANAME_NOEXT, _strMediaNameNoExt);

		startActivity(intent);
		// This activity is finished here so that returning from the video viewer does not come
		// back to the recorder.
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.capturevideo);

		// Large and xlarge screen layouts count as tablets; this changes the angle mapping in
		// onSensorChanged.
		mIsTab = (getBaseContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		// Sensor manager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		_imvSwitch = (ImageView) findViewById(R.id.imvSwitch);
		_imvFlash = (ImageView) findViewById(R.id.imvFlash);
		_countTime = (TextView) findViewById(R.id.countTime);

		// Query Number Of Cameras requires SDK LEVEL 9
		if (android.os.Build.VERSION.SDK_INT > 8) {
			int countCamera = Camera.getNumberOfCameras();
			if (countCamera == 1)
				_imvSwitch.setVisibility(ImageView.GONE);
		} else
			_imvSwitch.setVisibility(ImageView.GONE);

		// Check flash camera
		Boolean checkFlash = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		if (checkFlash)
			_imvFlash.setVisibility(ImageView.VISIBLE);
		else
			_imvFlash.setVisibility(ImageView.GONE);

		// Initial all value
		_strImei = getIMEI();
		initialAllValue();

		// get config
		configAndroid configAndr = new configAndroid(this, _strImei);

		// The configured duration is in milliseconds. A non-numeric config value throws
		// NumberFormatException here.
		_msTime = Integer.parseInt(configAndr.getConfigTimeMilliSecond());

		_countTime.setText(formatTime(_msTime));

		// count down the configured recording time, ticking every 100 ms
		_countTimeMs = new CountTime(_msTime, 100);

		// Load rotation animation
		final RotateAnimation ranim = (RotateAnimation) AnimationUtils
				.loadAnimation(this, R.xml.vertical_text);
		ranim.setFillAfter(true);

		_countTime.setAnimation(ranim);

	}

	private String getIMEI() {
		String strImei = "";
		try {
			TelephonyManager telphoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			strImei = telphoneManager.getDeviceId();

			// A missing device ID, or any exception, gives an empty string, so file names then
			// start with "ML_".
			if (strImei == null)
				strImei = "";
		} catch (Exception e) {
		}

		return strImei;
	}

	/** A safe way to get an instance of the Camera object. */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static Camera getCameraInstance() {
		Camera camera = null;
		try {
			// Returns null if the camera cannot be opened, for example when it is busy.
			camera = Camera.open(_cameraSet);
		} catch (Exception e) {
		}
		return camera;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// lock() before release() reclaims the camera in case a MediaRecorder still held it
			// unlocked.
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;

			// Lock camera for later use i.e taking it back from MediaRecorder
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.startPreview(); // start preview
		}
	}

	private boolean prepareVideoRecorder() {
		boolean prepared = true;
		
		// The name is built from the static IMEI, date and time. The time is set in onCreate or by
		// doGPSListener, so two recordings with the same values overwrite one file.
		outFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);

		// The camera is reopened fresh. Parameters must be applied before unlock(), because after
		// unlock() the camera belongs to the MediaRecorder.
		releaseCamera();
		mCamera = getCameraInstance();

		mMediaRecorder = new MediaRecorder();

		Camera.Parameters parameter = mCamera.getParameters();
		
		// Flash is only set on camera index 0, and only if the device reports a flash. The value
		// comes from onSelectFlash ("off" or "torch").
		if (( _cameraSet == 0) && getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			// set flash
			parameter.setFlashMode(_setFlash);
		}

		// setRotation is applied only on API 9; the orientation hint below covers API 9 and above.
		if (android.os.Build.VERSION.SDK_INT == 9)
			parameter.setRotation(mCaptureDegree);

		mCamera.setParameters(parameter);
		
		// Step 1: Unlock and set camera to MediaRecorder
		mCamera.unlock();

		// normal
		mMediaRecorder.setCamera(mCamera);

		// Step 2: Set sources
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set output format and encoders
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mMediaRecorder.setVideoSize(640, 480);
		mMediaRecorder.setVideoFrameRate(30);

		// Set Max Duration = time total
		mMediaRecorder.setMaxDuration(_msTime);

		// Step 4: Set output file
		mMediaRecorder.setOutputFile(outFile.toString());

		mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
		
		if (android.os.Build.VERSION.SDK_INT >= 9)
			mMediaRecorder.setOrientationHint(mCaptureDegree);
		
		
		// Step 6: Prepare configured MediaRecorder
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d("Aek",
					"IllegalStateException preparing MediaRecorder: "
							+ e.getMessage());
			// On failure the recorder is released, which also relocks the camera and restarts the
			// preview.
			releaseMediaRecorder();
			prepared = false;
		} catch (IOException e) {
			Log.d("Aek",
					"IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			prepared = false;
		}
		return prepared;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!AppConfig.autoUpdate)
			AppConfig.SetStatusApp(false);
		mSensorManager.unregisterListener(this);
		// A running recording ends here with its countdown; the recorder is released before the
		// camera it holds, and the next press records anew.
		_countTimeMs.cancel();
		releaseMediaRecorder();
		isRecording = false;
		releaseCamera(); // release the camera
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.SetStatusApp(true);
		mSensorManager.registerListener(this, mOrientation,
				SensorManager.SENSOR_DELAY_NORMAL);

		// Open or Reconnect Camera.
		releaseCamera();
		
		mCamera = getCameraInstance();

		// Create our Preview view and set it as the content of our activity.
		mPreview = new CameraPreview(this, mCamera);

		fLayout = (FrameLayout) findViewById(R.id.video_preview);

		fLayout.removeAllViews();
		fLayout.addView(mPreview);

		ImageView captureButton = (ImageView) findViewById(R.id.imvCapture);
		captureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isRecording) {
					// cancel count timer
					_countTimeMs.cancel();

					// stop recording and release camera

					mMediaRecorder.stop(); // stop the recording
					releaseMediaRecorder();
					isRecording = false;
					
					new MediaScanner(getBaseContext(), outFile);

					// Write the info file and show the video.
					creadtTextFile();

				} else {

					// keep degree before capture
					mCaptureDegree = mDegree;

					// Prepare the MediaRecorder before starting
					if (prepareVideoRecorder()) {
						_imvSwitch.setVisibility(ImageView.INVISIBLE);
						_imvFlash.setVisibility(ImageView.INVISIBLE);

						mMediaRecorder.start();

						// count timer
						_countTimeMs.start();

						// inform the user that recording has started
						captureButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.media_record_selected));

						isRecording = true;
					} else {
						releaseMediaRecorder();
					}
				}
			}
		});

	}

	/* Called whenever the sensor accuracy changed */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// This method is left empty for now...
	}

	/* Called whenever the orientation changed */
	public void onSensorChanged(SensorEvent event) {
		
		// For TYPE_ORIENTATION, values[1] is the pitch in degrees (-180 to 180): about -90 when
		// the device is held upright in portrait, 0 on its side or flat. Taking its absolute value
		// keeps the ranges below non-negative.
		float roll_angle = Math.abs(event.values[1]);
		int degreeFactor = 0; // By Default.
		// Is Tabs
		if(mIsTab) {
			roll_angle = roll_angle - 90.0f;
			if(roll_angle < 0.0f) roll_angle = 360.0f + roll_angle;
			degreeFactor = 180;
		}
		
		// Normal Position (Front Camera)
		if((roll_angle >= 0.0f && roll_angle <= 45.0f) || (roll_angle > 135.0f && roll_angle <= 180.0f)) {
			mDegree = 0 + degreeFactor;
		}
		// Portrait (Front Camera)
		else if((roll_angle > 45.0f && roll_angle <= 135.0f) || (roll_angle > 180.0f && roll_angle <= 315.0f)) {
			mDegree = 90;
		}
		// Inverse Portrait (Front Camera)
		else if(roll_angle > 315.0f && roll_angle > 45.0f) {
			mDegree = 180;
		}
		
		// The front camera always records with a 270 hint, whatever the band result, as long as it
		// is selected.
		if(mIsFrontFace) mDegree = 270;
	}

	public void doGPSListener(int iLocFrom, String strDate, String strTime,
			String strLatitude, String strLongitude, String strSpeed,
			String strDirection, String strSatInView, boolean isGPSFix) {
		_iLocateFrom = iLocFrom;
		_strDate = strDate;
		_strTime = strTime;
		_strLongitude = strLongitude;
		_strLatitude = strLatitude;
		_strSpeed = strSpeed;
		_strDirection = strDirection;
		_strSatInView = strSatInView;
		_bIsGPSFix = isGPSFix;
	}

	private void initialAllValue() {
		_iLocateFrom = 0;

		Calendar nowCalendar = Calendar.getInstance();
		SimpleDateFormat formatterDate = new SimpleDateFormat("ddMMyy");
		// The date and time are in UTC, not local time, and are used in both the file name and the
		// message.
		formatterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		_strDate = formatterDate.format(nowCalendar.getTime());

		SimpleDateFormat formatterTime = new SimpleDateFormat("HHmmss");
		formatterTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		_strTime = formatterTime.format(new Date(nowCalendar.getTimeInMillis()));

		// With these patterns, zero formats as "00.00000" and "000.00000". The placeholder checks
		// in creadtTextFile rely on exactly those strings.
		format_Lat = new DecimalFormat(ConstantValue.PATTERN_LATITUDE);
		String strTemp = format_Lat.format(0);
		_strLatitude = strTemp + "N";

		format_Long = new DecimalFormat(ConstantValue.PATTERN_LONGITUDE);
		strTemp = format_Long.format(0);
		_strLongitude = strTemp + "E";

		format_Speed = new DecimalFormat(ConstantValue.PATTERN_SPEED);
		_strSpeed = format_Speed.format(0);

		format_Direction = new DecimalFormat(ConstantValue.PATTERN_DIRECTION);
		_strDirection = format_Direction.format(0);

		format_SatInView = new DecimalFormat(ConstantValue.PATTERN_SATINVIEW);
		_strSatInView = format_SatInView.format(0);

		_bIsGPSFix = false;
	}

	public void onSelectFlash(View v) {

		// Only toggles the stored mode; it takes effect when the next recording is prepared.
		if (_setFlash.compareTo("off") == 0) {
			_setFlash = "torch";
			_imvFlash.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.i_flash_on));
			AppConfig.setFlash("on");
		} else {
			_setFlash = "off";
			_imvFlash.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.i_flash_off));
			AppConfig.setFlash("off");
		}
	}

	public void onSwitchCamera(View v) {
		releaseCamera(); // release the camera
		
		// Toggles between camera index 0 and 1. These fields are static, so the choice survives
		// into the next instance of this activity.
		if (_cameraSet == 0) {
			_cameraSet = 1;
			mIsFrontFace = true;
		} else {
			_cameraSet = 0;
			mIsFrontFace = false;
		}

		mCamera = Camera.open(_cameraSet);

		// Create our Preview view and set it as the content of our activity.
		mPreview = new CameraPreview(this, mCamera);

		fLayout = (FrameLayout) findViewById(R.id.video_preview);

		fLayout.removeAllViews();
		fLayout.addView(mPreview);
	}

	/**
	 * Converts milliseconds to "HH : MM : SS". For example, 125000 becomes "00 : 02 : 05".
	 */
	private String formatTime(long millis) {
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;

		seconds = seconds % 60;

		minutes = minutes % 60;
		hours = hours % 60;

		String secondsD = String.valueOf(seconds);
		String minutesD = String.valueOf(minutes);
		String hoursD = String.valueOf(hours);

		if (seconds < 10)
			secondsD = "0" + seconds;
		if (minutes < 10)
			minutesD = "0" + minutes;
		if (hours < 10)
			hoursD = "0" + hours;

		String output = hoursD + " : " + minutesD + " : " + secondsD;
		return output;
	}

	public void onCancel(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Releases any recorder and stops the countdown before leaving, so a running recording
		// does not keep the camera.
		releaseMediaRecorder();
		_countTimeMs.cancel();
		super.onBackPressed();
	}

	private class CountTime extends CountDownTimer {
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			
			// On timeout this runs the same stop sequence as the capture button: stop, release,
			// scan and write the info file.
			mMediaRecorder.stop(); // stop the recording
			releaseMediaRecorder();
			isRecording = false;
			
			new MediaScanner(getBaseContext(), outFile);

			// Write the info file and show the video.
			creadtTextFile();
			
			MediaRecordVideo.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			_countTime.setText(formatTime(millisUntilFinished));
		}
	}
}
