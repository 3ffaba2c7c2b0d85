/*
 * Robolectric tests of the media screens reached from MenuMedia: picture capture, video recording,
 * the media settings, the previews, the info message and the battery reading. Before each test the
 * stored location is cleared, a user logs in through TestApp, Store is registered under the media
 * store authority, a battery broadcast of 57 out of 100 is sent, and MenuMedia is opened. press
 * runs a menu button, checks the class of the started activity and opens it with that intent.
 * shoot acts as the camera app by writing a 1280x960 JPEG to the requested output and returning a
 * result code.
 */
package com.mobile.androidtracking2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import midetec.project.nostra.AppConfig;
import midetec.project.nostra.DBApiAlbum;
import midetec.project.nostra.LocationHolder;
import midetec.project.nostra.PreviewImageAct;
import midetec.project.nostra.R;
import midetec.project.nostra.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private MenuMedia menu;

	/** The device's media store: the camera intent's file output is scanned to a uri of that file. */
	public static class Store extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers with the file named by arg as an EXTRA_STREAM uri. The other methods give empty
		 * answers.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void menu() throws Exception {
		// With no location, the info lines carry 00.00000N and 000.00000E.
		LocationHolder.lastBestLocation = null;
		TestApp.login("demo", "demo123");
		Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
		// A sticky broadcast stays available to later readers. Level 57 of scale 100 appears in
		// the info line as 057.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
		menu = TestApp.open(MenuMedia.class, new Intent(RuntimeEnvironment.getApplication(), MenuMedia.class));
	}

	private <T extends Activity> T press(Runnable button, Class<T> cls) {
		button.run();
		Intent in = shadowOf(menu).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return TestApp.open(cls, in);
	}

	/**
	 * Reads a file as text in the platform charset.
	 */
	private static String read(String folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()));
	}

	@Test
	public void menuOpensItsScreensAndBackGivesFiveMinusOne() {
		press(() -> menu.onPressCapture(null), MediaCaptureImage.class);
		press(() -> menu.onPressRecord(null), MediaRecordVideo.class);
		press(() -> menu.onPressAlbum(null), midetec.project.nostra.GalleryAct.class);
		menu.onPressSetting(null);
		// Setting opens MediaMode for a result, with request code 1.
		assertEquals(1, shadowOf(menu).getNextStartedActivityForResult().requestCode);
		assertEquals(MediaMode.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Back ends MenuMedia with result 5 and CarListMenuSelect -1, meaning nothing was chosen.
		menu.backClick(null);
		assertEquals(5, shadowOf(menu).getResultCode());
		assertEquals(-1, shadowOf(menu).getResultIntent().getIntExtra("CarListMenuSelect", 0));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void optionsMenuSendsTheChosenModeUp() {
		// Item 1, find, is sent up as 1. Item 5, the POI item, is sent up as 3, which MapAct takes
		// as its POI mode.
		assertTrue(shadowOf(menu).clickMenuItem(1));
		assertEquals(5, shadowOf(menu).getResultCode());
		assertEquals(1, shadowOf(menu).getResultIntent().getIntExtra("CarListMenuSelect", -1));
		shadowOf(menu).clickMenuItem(5);
		assertEquals(3, shadowOf(menu).getResultIntent().getIntExtra("CarListMenuSelect", -1));
	}

	@Test
	public void recordPreviewsTogglesFlashSwitchesAndStopWritesInfoAndShowsTheVideo() throws Exception {
		// A flash and two cameras make the flash and switch buttons usable.
		shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		MediaRecordVideo act = press(() -> menu.onPressRecord(null), MediaRecordVideo.class);

		CameraPreview preview = (CameraPreview) ((FrameLayout) act.findViewById(R.id.video_preview)).getChildAt(0);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The surface callbacks are called here to start the camera preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(act, "mCamera")).isPreviewing());

		View flash = act.findViewById(R.id.imvFlash);
		flash.performClick();
		assertEquals(R.drawable.i_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
		flash.performClick();
		assertEquals(R.drawable.i_flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());

		View change = act.findViewById(R.id.imvSwitch);
		assertEquals(View.VISIBLE, change.getVisibility());
		change.performClick();
		// Each switch click opens the other camera: 0 to 1, then back to 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		change.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// The first capture click starts recording and the second stops it.
		act.findViewById(R.id.imvCapture).performClick();
		ShadowMediaRecorder rec = shadowOf((MediaRecorder) ReflectionHelpers.getField(act, "mMediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
		// 60000 ms is the default record time of 60 s that MediaMode shows.
		assertEquals(60000, rec.getMaxDuration());
		String path = rec.getOutputPath();
		act.findViewById(R.id.imvCapture).performClick();

		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(AppConfig._fullPathVideo, show.getStringExtra("folderMedia"));
		String name = show.getStringExtra("nameMediaNoExt");
		// The name is ML followed by a value and two six-digit fields. The .mp4 and .txt files
		// share it.
		assertTrue(name.matches("ML.*_\\d{6}_\\d{6}"));
		assertEquals(new File(AppConfig._fullPathVideo, name + ".mp4"), new File(path));
		String info = read(AppConfig._fullPathVideo, name + ".txt");
		assertEquals(info, show.getStringExtra("packageMessage"));
		// Splitting with -1 keeps empty trailing fields. Field 0 is $ML, fields 2 to 4 rebuild the
		// name, 5 and 6 are the coordinates, and 9 is the battery.
		String[] f = info.split(",", -1);
		assertEquals("$ML", f[0]);
		assertEquals(name, "ML" + f[2] + "_" + f[3] + "_" + f[4]);
		assertEquals("00.00000N 000.00000E 057", f[5] + " " + f[6] + " " + f[9]);
		assertTrue(new DBApiAlbum(act).openRead().checkExist(name));
		assertTrue(act.isFinishing());

		// The viewer gets the same video path and shows the info text unchanged.
		ShowVideoCamera viewer = TestApp.open(ShowVideoCamera.class, show);
		assertEquals(path, shadowOf((VideoView) viewer.findViewById(R.id.videoView)).getVideoPath());
		assertEquals(info, ((TextView) viewer.findViewById(R.id.txtPackageMessage)).getText().toString());
	}

	@Test
	public void angleFollowsHowTheDeviceIsHeldAndPauseEndsTheRecording() {
		menu.onPressRecord(null);
		ActivityController<MediaRecordVideo> c = Robolectric.buildActivity(MediaRecordVideo.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		MediaRecordVideo act = c.get();
		// azimuth, pitch, roll: upright facing north gives 90, on its side facing east gives 0
		float[][] held = { { 0, -90, 0 }, { 90, 0, -90 } };
		for (int i = 0; i < held.length; i++) {
			act.onSensorChanged(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(held[i]).build());
			// mDegree is static and is read after each reading: 90 for upright facing north, 0 for
			// on its side facing east.
			assertEquals(90 - 90 * i, (int) ReflectionHelpers.getStaticField(MediaRecordVideo.class, "mDegree"));
		}

		// Pausing during a recording ends it. Even 61 s later, past the 60 s limit, no viewer
		// opens, and after resume one click starts a new recording.
		act.findViewById(R.id.imvCapture).performClick();
		c.pause();
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(shadowOf(act).getNextStartedActivity());
		c.resume();
		act.findViewById(R.id.imvCapture).performClick();
		MediaRecorder rec = (MediaRecorder) ReflectionHelpers.getField(act, "mMediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
	}

	/**
	 * Finds the camera intent, writes a 1280x960 black JPEG at its EXTRA_OUTPUT path and hands
	 * resultCode back to the activity.
	 */
	private File shoot(Activity act, int resultCode) throws Exception {
		Intent camera = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(act).receiveResult(camera, resultCode, null);
		return out;
	}

	/**
	 * Decodes only the bounds, returning width and height without loading pixels.
	 */
	private static int[] size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return new int[] { o.outWidth, o.outHeight };
	}

	@Test
	public void captureScalesSavesInfoAndPreviewsAndCancelJustCloses() throws Exception {
		MediaCaptureImage act = press(() -> menu.onPressCapture(null), MediaCaptureImage.class);
		File temp = shoot(act, Activity.RESULT_OK);
		assertTrue(act.isFinishing());
		Intent preview = shadowOf(act).getNextStartedActivity();
		assertEquals(PreviewImageAct.class.getName(), preview.getComponent().getClassName());
		File saved = new File(preview.getStringExtra("folderMedia"));
		assertEquals(new File(AppConfig._fullPathImage, temp.getName()), saved);
		assertTrue(saved.getName().matches("ML.*_\\d{6}_\\d{6}\\.jpg"));
		// The 1280x960 shot is scaled down to the default 640x480, and it keeps the camera file's
		// name in the image folder.
		assertArrayEquals(new int[] { 640, 480 }, size(saved.getPath()));
		String nameNoExt = saved.getName().replace(".jpg", "");
		assertTrue(read(AppConfig._fullPathImage, nameNoExt + ".txt").startsWith("$ML,0,"));
		assertTrue(new DBApiAlbum(act).openRead().checkExist(nameNoExt));

		act = press(() -> menu.onPressCapture(null), MediaCaptureImage.class);
		// A cancelled shot closes the screen without opening a preview.
		shoot(act, Activity.RESULT_CANCELED);
		assertTrue(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private static void set(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsRefuseNonNumbersAndRecordingAndCaptureUseWhatIsSaved() throws Exception {
		menu.onPressSetting(null);
		Intent in = shadowOf(menu).getNextStartedActivity();
		MediaMode mode = TestApp.open(MediaMode.class, in);
		assertEquals("60 640 480", text(mode, R.id.txtRecordTime) + " " + text(mode, R.id.txtImageWidth) + " "
				+ text(mode, R.id.txtImageHeight));
		set(mode, R.id.txtRecordTime, "2");
		set(mode, R.id.txtImageWidth, "abc");
		// A non-numeric width is refused: the not-number alert shows, the screen stays open, and
		// the saved record time stays 60000 ms although 2 was typed.
		mode.saveClick(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mode.getString(R.string.media_not_number), shadowOf(dialog).getMessage().toString());
		assertFalse(mode.isFinishing());
		assertEquals("60000", new configAndroid(mode, "").getConfigTimeMilliSecond());

		set(mode, R.id.txtImageWidth, "320");
		set(mode, R.id.txtImageHeight, "240");
		// With numbers the save finishes with result 5. MenuMedia passes it up as 5 with -1.
		mode.saveClick(null);
		assertTrue(mode.isFinishing());
		assertEquals(5, shadowOf(mode).getResultCode());
		shadowOf(menu).receiveResult(in, 5, shadowOf(mode).getResultIntent());
		assertEquals(-1, shadowOf(menu).getResultIntent().getIntExtra("CarListMenuSelect", 0));

		MediaRecordVideo rec = press(() -> menu.onPressRecord(null), MediaRecordVideo.class);
		// The 2 s record time shows as 00 : 00 : 02. After 2.1 s the recording has stopped by
		// itself and opened the viewer.
		assertEquals("00 : 00 : 02", text(rec, R.id.countTime));
		rec.findViewById(R.id.imvCapture).performClick();
		ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(ShowVideoCamera.class.getName(), shadowOf(rec).getNextStartedActivity().getComponent().getClassName());

		MediaCaptureImage cap = press(() -> menu.onPressCapture(null), MediaCaptureImage.class);
		shoot(cap, Activity.RESULT_OK);
		// The saved 320x240 size gives a 320x240 picture.
		assertArrayEquals(new int[] { 320, 240 }, size(shadowOf(cap).getNextStartedActivity().getStringExtra("folderMedia")));
	}

	@Test
	public void rulesOfCountdownImageSizeInfoMessageAndBattery() throws Exception {
		configAndroid config = new configAndroid(menu, "");
		// Pairs of milliseconds and countdown text: 9000 is 9 s, 125000 is 2 min 5 s, and 3725000
		// is 1 h 2 min 5 s.
		String[] times = { "9000", "00 : 00 : 09", "125000", "00 : 02 : 05", "3725000", "01 : 02 : 05" };
		for (int i = 0; i < times.length; i += 2) {
			config.setConfigTimeMilliSecond(times[i]);
			assertEquals(times[i + 1], text(press(() -> menu.onPressRecord(null), MediaRecordVideo.class), R.id.countTime));
		}

		// the larger side bounds the picture; a size without "x" is 640x480
		String[] sizes = { "240x320", "320x240", " 320 x 240 ", "320x240", "1280", "640x480" };
		// 240x320 bounds the larger side at 320, so the landscape 1280x960 shot becomes 320x240.
		// Spaces around the numbers are accepted, and "1280" falls back to 640x480.
		for (int i = 0; i < sizes.length; i += 2) {
			config.setMediaImageSize(sizes[i]);
			MediaCaptureImage cap = press(() -> menu.onPressCapture(null), MediaCaptureImage.class);
			shoot(cap, Activity.RESULT_OK);
			int[] wh = size(shadowOf(cap).getNextStartedActivity().getStringExtra("folderMedia"));
			assertEquals(sizes[i + 1], wh[0] + "x" + wh[1]);
		}

		// getFormatPackage writes $ML and then its arguments in order, joined by commas.
		Utility utility = new Utility(menu, "35");
		assertEquals("$ML,1,35,250124,093015,13.75000N,100.50000E,040,090,057,true,7,3", utility.getFormatPackage(1, "35",
				"250124", "093015", "13.75000N", "100.50000E", "040", "090", "057", true, "7", 3));

		menu.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 10));
		// Level 5 of scale 10 is 50 percent, padded to three digits as 050.
		assertEquals("050", new getStatePhone(3, menu, null).getBatteryLevel());
	}
}
