/*
 * Exercises MapAct end to end under Robolectric. Most tests log in through TestApp, open the map
 * from the Intent that LoginAct started, and feed it activity results by hand, as the car list,
 * mode picker, route screen or log-out would. Taps and drags go straight to the static
 * MapViewHolder.mapView, with latitude/longitude turned into Web Mercator and then screen points.
 * The callout's views are read back to see what was identified, and drawing into a shadow canvas
 * lets tests count circles and read lines. MapAct.lastTrackIsMap is static and decides whether
 * choosing track mode reopens the car list, so tests set it before opening a map.
 */
package midetec.project.nostra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Midetec.UnitAdapter.WebMercator;
import Midetec.UnitConverter.CoordinateConverter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.mobile.androidtracking2.MenuMedia;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActTest {

	/** Logs in and opens the map that LoginAct started. */
	private static MapAct map() throws Exception {
		// With lastTrackIsMap false, the map first starts CarListAct for a result, which
		// viewMapOfAllCars then picks up.
		MapAct.lastTrackIsMap = false;
		return TestApp.open(MapAct.class, TestApp.login("demo", "demo123"));
	}

	/** The car list the map opened first: every car ticked, Done, View map; its result goes to the map. */
	private static void viewMapOfAllCars(MapAct map) throws Exception {
		Intent in = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(CarListAct.class.getName(), in.getComponent().getClassName());
		CarListAct list = TestApp.open(CarListAct.class, in);
		// The car list fills its adapter asynchronously, so the test waits before reading
		// AppConfig.Cars.
		assertTrue(TestApp.waitFor(() -> list.getExpandableListView().getExpandableListAdapter() != null));
		for (Car c : AppConfig.Cars.get("Bangkok Delivery").Children.values())
			AppConfig.addSelectedCar(c.Department, c.AssetID); // as each row's check box does
		list.editListDoneClick(null);
		list.viewMapClick(null);
		// The two activities were built separately, so Robolectric passes nothing between them;
		// the list's result code and Intent are handed to the map by hand.
		map.onActivityResult(0, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private static Point screen(double lat, double lon) {
		// Lat/lon become Web Mercator metres, and the map view maps that to the screen, so taps
		// follow the current extent and scale.
		WebMercator w = CoordinateConverter.LLT2WebMercator(lat, lon);
		return MapViewHolder.mapView.toScreenPoint(new Point(w.X, w.Y));
	}

	private static void tap(double lat, double lon) {
		Point p = screen(lat, lon);
		// A lone ACTION_UP at the point is what these tests use as a tap; down time, event time
		// and meta state are zero.
		MapViewHolder.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
	}

	private static void touch(int action, float x, float y) {
		MapViewHolder.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static View callout(int id) {
		return MapViewHolder.mapView.getCallout().getContent().findViewById(id);
	}

	private static String text(int id) {
		return ((TextView) callout(id)).getText().toString();
	}

	private static String alert() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string while no dialog exists, so waitFor can poll it before the alert
		// appears without a null dereference.
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	private static ShadowCanvas drawMap() {
		// A Canvas without a bitmap is enough: its shadow records each draw call for the tests to
		// count or read back.
		Canvas c = new Canvas();
		MapViewHolder.mapView.draw(c);
		return shadowOf(c);
	}

	@Test
	public void listComesFirstThenTheMapShowsTheCarsAndATapShowsPictureAndSpeed() throws Exception {
		MapAct map = map();
		viewMapOfAllCars(map);
		assertTrue(MapAct.lastTrackIsMap);
		// With every car of the group ticked, the map is expected to draw three circles.
		assertEquals(3, drawMap().getCirclePaintHistoryCount());

		tap(13.7466, 100.5393);
		assertEquals("Truck 70-4521", text(R.id.txtIdentifyName));
		// The speed fills in after the name, so the test waits for it.
		assertTrue(TestApp.waitFor(() -> text(R.id.carSpeed).length() > 0));
		assertEquals("42 km/h", text(R.id.carSpeed));
		assertEquals(48, ((BitmapDrawable) ((ImageView) callout(R.id.imgIdentify)).getDrawable()).getBitmap().getWidth());
		// The car's icon is expected to be written as a file in the app's private vehicle
		// directory.
		assertTrue(new File(map.getDir("vehicle", Context.MODE_PRIVATE), "car_truck_red.png").exists());

		// A drag pans the map and its callout, and is no tap (which would hide the callout here).
		Point centre = MapViewHolder.mapView.getCenter(), car = screen(13.7466, 100.5393);
		// Down at (100,100) and up at (160,80) is a drag of +60 px in x and −20 px in y. The
		// centre moves against it by 60 × 20 and 20 × 20 map units, the assertions taking 20 map
		// units per pixel at this scale.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 90);
		touch(MotionEvent.ACTION_MOVE, 160, 80);
		touch(MotionEvent.ACTION_UP, 160, 80);
		assertEquals(centre.getX() - 60 * 20, MapViewHolder.mapView.getCenter().getX(), 0.01);
		assertEquals(centre.getY() - 20 * 20, MapViewHolder.mapView.getCenter().getY(), 0.01);
		// The car's screen point and the callout's left margin move with the content by the same
		// 60 px; the int cast matches the margin's whole pixels.
		assertEquals(car.getX() + 60, screen(13.7466, 100.5393).getX(), 0.01);
		assertTrue(MapViewHolder.mapView.getCallout().isShowing());
		assertEquals((int) (car.getX() + 60), ((FrameLayout.LayoutParams) MapViewHolder.mapView.getCallout().getContent().getLayoutParams()).leftMargin);
	}

	@Test
	public void viewCarCentresOnItAndShowsItsCallout() throws Exception {
		MapAct map = map();
		viewMapOfAllCars(map);
		WebMercator w = CoordinateConverter.LLT2WebMercator(13.8040, 100.5530);
		// Result code 12 carries the group, the car id and its Mercator point; the map centres
		// there and shows that car's callout.
		map.onActivityResult(0, 12, new Intent().putExtra("group", "Bangkok Delivery").putExtra("car", "A105")
				.putExtra("carX", w.X).putExtra("carY", w.Y));
		assertEquals(w.X, MapViewHolder.mapView.getCenter().getX(), 0.01);
		assertEquals(w.Y, MapViewHolder.mapView.getCenter().getY(), 0.01);
		assertEquals("Pickup 81-2207", text(R.id.txtIdentifyName));
		assertTrue(TestApp.waitFor(() -> text(R.id.carSpeed).equals("0 km/h")));
	}

	@Test
	public void findModeShowsTheNearestPoiOrTheNotFoundAlert() throws Exception {
		MapAct map = map();
		// Result code 5 with the find radio id switches modes; the lookup behind a tap is
		// asynchronous, hence the waits.
		map.onActivityResult(0, 5, new Intent().putExtra("CarListMenuSelect", R.id.rdoFind));
		tap(13.7660, 100.5390);
		assertTrue(TestApp.waitFor(() -> MapViewHolder.mapView.getCallout().isShowing()));
		assertEquals("Victory Monument", text(R.id.txtIdentifyName));
		assertEquals("Phaya Thai Rd, Ratchathewi, Bangkok", text(R.id.txtIdentifyDesc));

		// A point away from any POI brings the not-found alert instead of a callout.
		tap(13.5, 100.3);
		assertTrue(TestApp.waitFor(() -> alert().equals(map.getString(R.string.notfoundiden))));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w200dp")
	public void poiModeShowsThePoiAndItsButtonOpensAddPoi() throws Exception {
		MapAct map = map();
		map.onActivityResult(0, 5, new Intent().putExtra("CarListMenuSelect", 3));
		tap(13.6690, 100.6340);
		// The POI is set only after the asynchronous lookup, and its picture must already be on
		// disk.
		assertTrue(TestApp.waitFor(() -> AppConfig.getPoi() != null));
		assertEquals("P002", AppConfig.getPoi().poiId);
		assertTrue(new File(AppConfig.getPoi().pathPic).exists());
		assertEquals("Central Warehouse Bang Na", text(R.id.txtIdentifyName));
		// This POI lies right of the narrow screen: the callout is kept inside the map, its button whole.
		View content = MapViewHolder.mapView.getCallout().getContent();
		// The content has a width only after a layout pass, so the test waits for it.
		assertTrue(TestApp.waitFor(() -> content.getWidth() > 0));
		assertTrue(content.getLeft() >= 0 && content.getRight() <= MapViewHolder.mapView.getWidth());
		assertTrue(callout(R.id.btnShowIdentify).getWidth() > 0);

		callout(R.id.btnShowIdentify).performClick();
		assertEquals(AddPoiAct.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void routeFromAndToACarIsDrawnWithItsFirstStep() throws Exception {
		MapAct map = map();
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.7650);
		here.setLongitude(100.5383);
		shadowOf(lm).simulateLocation(here);
		// Idling the main looper lets the location listener receive the fix.
		shadowOf(Looper.getMainLooper()).idle();
		// With onPauseLocate set, the second fix at latitude 14 must be ignored, leaving
		// lastBestLocation at the first.
		MapViewHolder.onPauseLocate = true;
		Location paused = new Location(here);
		paused.setLatitude(14);
		shadowOf(lm).simulateLocation(paused);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13.7650, LocationHolder.lastBestLocation.getLatitude(), 1e-9);

		WebMercator car = CoordinateConverter.LLT2WebMercator(13.7466, 100.5393);
		// Result code 7 sends the car's Mercator point as strings. The first step starts at the
		// given LocationName, and the route line runs from the car to the current location.
		map.onActivityResult(0, 7, new Intent().putExtra("route4mCarX", String.valueOf(car.X))
				.putExtra("route4mCarY", String.valueOf(car.Y)).putExtra("LocationName", "Rama I Rd"));
		assertTrue(TestApp.waitFor(() -> MapViewHolder.mapView.getCallout().isShowing()));
		assertEquals("Start at Rama I Rd", text(R.id.txtIdentifyDesc));
		// The first step shows a zero distance, hides the name and uses the depart icon.
		assertEquals("0.00 m", text(R.id.timeDetail));
		assertEquals(View.GONE, callout(R.id.txtIdentifyName).getVisibility());
		assertEquals(R.drawable.dir_depart, shadowOf(((ImageView) callout(R.id.imgIdentify)).getDrawable()).getCreatedFromResId());
		// The second line recorded is the route; endpoints are compared within half a pixel of the
		// projected points.
		ShadowCanvas.LinePaintHistoryEvent line = drawMap().getDrawnLine(1);
		Point from = screen(13.7466, 100.5393), to = screen(13.7650, 100.5383);
		assertEquals(from.getX(), line.startX, 0.5);
		assertEquals(from.getY(), line.startY, 0.5);
		assertEquals(to.getX(), line.stopX, 0.5);
		assertEquals(to.getY(), line.stopY, 0.5);

		// Hiding the callout makes the wait below see the callout for the new route, not the old
		// one.
		MapViewHolder.mapView.getCallout().hide();
		// Result code 6 routes from the current location, so the description names it instead of
		// LocationName.
		map.onActivityResult(0, 6, new Intent().putExtra("route2CarX", String.valueOf(car.X))
				.putExtra("route2CarY", String.valueOf(car.Y)).putExtra("LocationName", "Rama I Rd"));
		assertTrue(TestApp.waitFor(() -> MapViewHolder.mapView.getCallout().isShowing()));
		assertEquals("Start at " + map.getString(R.string.map_current_location), text(R.id.txtIdentifyDesc));
	}

	@Test
	public void logOutResultsGoBackToLoginWithTheMessage() throws Exception {
		Intent in = TestApp.login("demo", "demo123");
		// Codes 4 and 9 both log out when LogOut is set. Each round opens a fresh map from the
		// same Intent and sets lastTrackIsMap to true to see it cleared.
		for (int code : new int[] { 4, 9 }) {
			MapAct.lastTrackIsMap = true;
			MapAct map = TestApp.open(MapAct.class, in);
			AppConfig.setMessageError("Session ended " + code);
			map.onActivityResult(0, code, new Intent().putExtra("LogOut", true));
			assertEquals(LoginAct.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
			// The message put in AppConfig is shown as a toast.
			assertEquals("Session ended " + code, ShadowToast.getTextOfLatestToast());
			assertTrue(map.isFinishing());
			assertFalse(MapAct.lastTrackIsMap);
		}
	}

	private static String ids(RoboMenu menu) {
		// Item ids are joined into one string, so "12456" means items 1, 2, 4, 5 and 6 in that
		// order; these ids are single digits.
		String s = "";
		for (int i = 0; i < menu.size(); i++)
			s += menu.getItem(i).getItemId();
		return s;
	}

	@Test
	public void menuLeavesOutTheCurrentScreenAndReturnsTheChosenMode() throws Exception {
		MapAct.lastTrackIsMap = true;
		MapAct map = TestApp.open(MapAct.class, new Intent());
		RoboMenu menu = new RoboMenu(map);
		// CreateMenu leaves out the item of the screen whose title it gets: Track drops 0, Media
		// drops 4.
		MenuManager.CreateMenu(menu, map.getString(R.string.Mobile_Track), map);
		assertEquals("12456", ids(menu));
		MenuManager.CreateMenu(menu, map.getString(R.string.Mobile_Media), map);
		assertEquals("01256", ids(menu));

		// Ids 0–2 come back as chosen modes. 4 and 5 give -1 and start nothing through MenuChoice,
		// while 6 gives -1 and starts SettingAct for a result.
		for (int id = 0; id < 3; id++)
			assertEquals(id, MenuManager.MenuChoice(new RoboMenuItem(id), map));
		assertEquals(-1, MenuManager.MenuChoice(new RoboMenuItem(4), map));
		assertEquals(-1, MenuManager.MenuChoice(new RoboMenuItem(5), map));
		assertEquals(null, shadowOf(map).getNextStartedActivity());
		assertEquals(-1, MenuManager.MenuChoice(new RoboMenuItem(6), map));
		assertEquals(SettingAct.class.getName(), shadowOf(map).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Through the activity, 4 opens MenuMedia and 5 switches the map to POI mode, so the next
		// menu drops 5.
		map.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals(MenuMedia.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		map.onOptionsItemSelected(new RoboMenuItem(5));
		assertEquals(map.getString(R.string.Mobile_Poi), map.getTitle());
		map.onPrepareOptionsMenu(menu);
		assertEquals("01246", ids(menu));
		// Back on the map in track mode, Track stays and opens the car list again.
		map.onActivityResult(0, 5, new Intent().putExtra("CarListMenuSelect", 0));
		map.onPrepareOptionsMenu(menu);
		assertEquals("012456", ids(menu));
		// Clearing leaves only the activity started by item 0 for the assertion below.
		shadowOf(map).clearNextStartedActivities();
		map.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(CarListAct.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultFiveSwitchesTheModeForSelectionsAndRadioIds() throws Exception {
		MapAct.lastTrackIsMap = true;
		MapAct map = TestApp.open(MapAct.class, new Intent());
		// Plain selections 0–3 and the radio ids both pick modes; -1 comes right after 3 and
		// leaves the title at Poi.
		int[][] cases = { { 1, R.string.Mobile_Find }, { R.id.rdoTrack, R.string.Mobile_Track },
				{ R.id.rdoRoute, R.string.Mobile_Route }, { 3, R.string.Mobile_Poi }, { -1, R.string.Mobile_Poi },
				{ R.id.rdoFind, R.string.Mobile_Find }, { 2, R.string.Mobile_Route }, { R.id.rdoPoi, R.string.Mobile_Poi },
				{ 0, R.string.Mobile_Track } };
		for (int[] c : cases) {
			map.onActivityResult(0, 5, new Intent().putExtra("CarListMenuSelect", c[0]));
			assertEquals(map.getString(c[1]), map.getTitle());
		}
		// With lastTrackIsMap true, no case starts an activity, track included.
		assertEquals(null, shadowOf(map).getNextStartedActivity());

		// With it false, choosing track opens the car list for a result.
		MapAct.lastTrackIsMap = false;
		map.onActivityResult(0, 5, new Intent().putExtra("CarListMenuSelect", 0));
		assertEquals(CarListAct.class.getName(), shadowOf(map).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
