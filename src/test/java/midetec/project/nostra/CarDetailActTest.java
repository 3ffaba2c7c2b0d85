/*
 * Checks the car detail screen opened from the car list. The tests cover its text fields, picture
 * caching and the selection check box. They also cover timed and manual refresh, the session
 * ending when the service is unreachable, and the buttons that hand coordinates or a new POI back
 * to the caller. Each test opens the list through CarListActTest.openList. tap clicks a child row
 * and captures the intent, and open starts CarDetailAct with it and waits for the GPS field to get
 * text. fields joins the FIELDS texts in order, press checks that a button's picture fits before
 * clicking it, and results are read through Robolectric shadows.
 */
package midetec.project.nostra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Midetec.UnitAdapter.WebMercator;
import Midetec.UnitConverter.CoordinateConverter;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarDetailActTest {
	/**
	 * fields reads these views in this order, so the expected strings in the tests follow it field
	 * by field.
	 */
	static final int[] FIELDS = { R.id.CarDetail_txtName, R.id.CarDetail_txtAssetID, R.id.CarDetail_txtRefID,
			R.id.CarDetail_txtPersnID, R.id.CarDetail_txtPersnFName, R.id.CarDetail_txtPersnLName, R.id.CarDetail_txtDept,
			R.id.CarDetail_txtShipment, R.id.CarDetail_txtDateTime, R.id.CarDetail_txtLocation, R.id.CarDetail_txtSpeed,
			R.id.CarDetail_txtEngine, R.id.CarDetail_txtGate, R.id.CarDetail_txtFuel, R.id.CarDetail_txtTemperature,
			R.id.CarDetail_txtGps };

	/** The intent with which the list opens the car at group g, child c (Bangkok Delivery: A101, A102, A105). */
	static Intent tap(CarListAct list, int g, int c) {
		// onChildClick starts the detail for a result; the intent is taken from the shadow instead
		// of letting that activity run.
		list.onChildClick(list.getExpandableListView(), null, g, c, 0);
		return shadowOf(list).getNextStartedActivityForResult().intent;
	}

	static CarDetailAct open(CarListAct list, int g, int c) throws Exception {
		CarDetailAct act = TestApp.open(CarDetailAct.class, tap(list, g, c));
		// Waits until the GPS field has text, used here as the sign that the service reply has
		// reached the screen.
		assertTrue(TestApp.waitFor(() -> text(act, R.id.CarDetail_txtGps).length() > 0));
		return act;
	}

	static String text(CarDetailAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Presses the word button, whose word must show whole. */
	static void press(CarDetailAct act, int id) {
		ImageButton b = (ImageButton) act.findViewById(id);
		// The drawable bounds are mapped through the image matrix to where they are drawn; the
		// check needs the left edge at or after 0 and the right edge within the width less both
		// paddings.
		RectF word = new RectF(b.getDrawable().getBounds());
		b.getImageMatrix().mapRect(word);
		assertTrue(word.left >= 0 && word.right <= b.getWidth() - b.getPaddingLeft() - b.getPaddingRight());
		b.performClick();
	}

	static String fields(CarDetailAct act) {
		StringBuilder b = new StringBuilder();
		// Each field ends with |, including the last one, so an empty field shows as ||.
		for (int id : FIELDS)
			b.append(text(act, id)).append("|");
		return b.toString();
	}

	@Test
	public void carFromTheListIsFilledAndItsPicturesAreCached() throws Exception {
		CarListAct list = CarListActTest.openList();
		// Group 0, child 1 is the truck A102, and its sixteen fields follow FIELDS order.
		CarDetailAct act = open(list, 0, 1);
		assertEquals("Truck 70-4521|A102|REF-8801|D001|Somchai|Jaidee|Bangkok Delivery|JOB-24001|16/12/2026 10:15:00|"
				+ "Rama I Rd, Pathum Wan, Bangkok|42 km/h|ON|Close|45.50 %|-|Valid|", fields(act));
		// The pictures are cached under the app's private vehicle and person folders, under the
		// image's file name.
		File car = new File(act.getDir("vehicle", 0), "car_truck_red.png");
		File driver = new File(act.getDir("person", 0), "driver_yellow.png");
		ImageView img = (ImageView) act.findViewById(R.id.CarDetail_imgCar);
		assertTrue(TestApp.waitFor(() -> car.exists() && driver.exists() && img.getDrawable() != null));
		assertNotNull(((ImageView) act.findViewById(R.id.CarDetail_imgPersn)).getDrawable());

		// the check box selects the car and takes it out again
		act.findViewById(R.id.carCheck).performClick();
		// Selection is kept in AppConfig.selectedCarsList by asset ID, and a second click takes
		// the car out again.
		assertEquals("[A102]", AppConfig.selectedCarsList.toString());
		act.findViewById(R.id.carCheck).performClick();
		assertTrue(AppConfig.selectedCarsList.isEmpty());

		// second open: the pictures come from the cache, not downloaded again
		car.setLastModified(1000000);
		act = open(list, 0, 1);
		assertNotNull(((ImageView) act.findViewById(R.id.CarDetail_imgCar)).getDrawable());
		assertEquals(1000000, car.lastModified());

		// a download that breaks off is not kept as the cached picture
		AppConfig.Cars.get("Bangkok Delivery").Children.get("A102").AssetImg = TestApp.fakeService("0123456789") + "cut.png";
		File cut = new File(act.getDir("vehicle", 0), "cut.png");
		File part = new File(cut.getPath() + ".part");
		open(list, 0, 1);
		// Waits for either the final name or the .part name to appear, then requires that the
		// final name does not exist.
		assertTrue(TestApp.waitFor(() -> cut.exists() || part.exists()));
		assertFalse(cut.exists());
	}

	@Test
	public void noSensorTextsAndThaiLocation() throws Exception {
		CarListAct list = CarListActTest.openList();
		// The locale is set back to English in finally, so later tests see English texts even if
		// an assertion here fails.
		AppConfig.setLocale("th");
		try {
			CarDetailAct act = open(list, 0, 2); // Pickup: Fuel -1.00, Temperature -100.00
			// A fuel of -1.00 maps to the no-sensor text and a temperature of -100.00 maps to -,
			// while the location shows its Thai address text.
			assertEquals(act.getString(R.string.Common_Engine_NoSensor), text(act, R.id.CarDetail_txtFuel));
			assertEquals("-", text(act, R.id.CarDetail_txtTemperature));
			assertEquals("ถนนพหลโยธิน เขตจตุจักร กรุงเทพมหานคร", text(act, R.id.CarDetail_txtLocation));
			act = open(list, 1, 0); // Freezer Van
			// Real readings show two decimals followed by a unit: % for fuel and °c for
			// temperature.
			assertEquals("12.00 %", text(act, R.id.CarDetail_txtFuel));
			assertEquals("-18.25 °c", text(act, R.id.CarDetail_txtTemperature));
		} finally {
			AppConfig.setLocale("en");
		}
	}

	@Test
	public void refreshesAfterTheRefreshRateAndOnTheButtonWithoutABusyLoop() throws Exception {
		CarDetailAct act = open(CarListActTest.openList(), 0, 1);
		TextView name = (TextView) act.findViewById(R.id.CarDetail_txtName);
		// The name is overwritten, so a refresh shows up by putting the real name back.
		name.setText("stale");
		// Fifty idles 10 ms apart run the queued main-thread work without advancing the looper
		// clock, so no refresh may happen before the refresh rate passes.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("stale", name.getText().toString());

		// Advancing the looper clock by the refresh rate lets the timed refresh run and restore
		// the name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig._refreshRate));
		assertTrue(TestApp.waitFor(() -> name.getText().toString().equals("Truck 70-4521")));

		name.setText("stale");
		act.clickRefresh(null);
		assertTrue(TestApp.waitFor(() -> name.getText().toString().equals("Truck 70-4521")));
		// After the manual refresh completes, the progress indicator is hidden again.
		assertEquals(View.GONE, act.findViewById(R.id.progressRefresh).getVisibility());
	}

	@Test
	public void unreachableServiceEndsTheSession() throws Exception {
		// The intent is captured while the service still answers, and only then is the address
		// switched to a local port where nothing is expected to listen.
		Intent in = tap(CarListActTest.openList(), 0, 1);
		AppConfig.setServiceAddress("http://127.0.0.1:1/");
		try {
			CarDetailAct act = TestApp.open(CarDetailAct.class, in);
			assertTrue(TestApp.waitFor(act::isFinishing));
			// The detail ends the session with code 9 and LogOut set to true.
			assertEquals(9, shadowOf(act).getResultCode());
			assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("LogOut", false));
		} finally {
			// TestApp.service() sits in finally, so it runs even when an assertion fails.
			TestApp.service();
		}
	}

	@Test
	public void viewMapAndRoutesReturnTheCarsCoordinates() throws Exception {
		CarListAct list = CarListActTest.openList();
		// The expected position is the car's latitude and longitude converted to Web Mercator,
		// compared within 1e-6.
		WebMercator at = CoordinateConverter.LLT2WebMercator(13.7466, 100.5393);
		CarDetailAct act = open(list, 0, 1);
		press(act, R.id.cardetail_btnViewMap);
		// View Map ends the detail with code 12, puts carX and carY in as doubles, and leaves the
		// car selected.
		assertEquals(12, shadowOf(act).getResultCode());
		assertEquals(at.X, shadowOf(act).getResultIntent().getDoubleExtra("carX", 0), 1e-6);
		assertEquals(at.Y, shadowOf(act).getResultIntent().getDoubleExtra("carY", 0), 1e-6);
		assertEquals("[A102]", AppConfig.selectedCarsList.toString());

		act = open(list, 0, 1);
		press(act, R.id.imgRTH);
		// imgRTH returns code 6 with route2CarX, and imgRFH returns 7 with route4mCarY; both
		// values are strings, so they are parsed before comparing.
		assertEquals(6, shadowOf(act).getResultCode());
		assertEquals(at.X, Double.parseDouble(shadowOf(act).getResultIntent().getStringExtra("route2CarX")), 1e-6);

		act = open(list, 0, 1);
		press(act, R.id.imgRFH);
		assertEquals(7, shadowOf(act).getResultCode());
		assertEquals(at.Y, Double.parseDouble(shadowOf(act).getResultIntent().getStringExtra("route4mCarY")), 1e-6);
	}

	@Test
	public void poiOfTheCarIsSavedToTheService() throws Exception {
		CarDetailAct detail = open(CarListActTest.openList(), 0, 0); // Van at 13.69, 100.7501
		press(detail, R.id.imgPOI);
		Intent in = shadowOf(detail).getNextStartedActivityForResult().intent;
		AddPoiAct act = TestApp.open(AddPoiAct.class, in);
		EditText name = (EditText) act.findViewById(R.id.txtPoiName);
		assertEquals("Van 55-1180", name.getText().toString());
		// The POI form is prefilled with the car's name and its position to six decimals, marked N
		// and E.
		assertEquals("13.690000 N, 100.750100 E", ((TextView) act.findViewById(R.id.txtPoiLatLon)).getText().toString());
		assertNotNull(((ImageView) act.findViewById(R.id.imgPoi)).getDrawable());

		name.setText("Airport cargo bay");
		// Saving ends the form with code 11; the service is then asked at IDENTIFYURL for the same
		// point and must return the new POI name.
		act.saveClick(null);
		assertTrue(TestApp.waitFor(act::isFinishing));
		assertEquals(11, shadowOf(act).getResultCode());
		String found = Util.convertStreamToString(new URL(String.format(AppConfig.IDENTIFYURL, "13.69", "100.7501", "E")).openStream());
		assertEquals("Airport cargo bay", new JSONObject(found).getString("Name"));

		// Handing the form's result back makes the detail finish with the same code 11.
		shadowOf(detail).receiveResult(in, 11, shadowOf(act).getResultIntent());
		assertEquals(11, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());
	}
}
