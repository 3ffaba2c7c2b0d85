/*
 * Runs the map screen. onCreate builds the map with a route layer and a car layer, sends GPS fixes
 * to LocationHolder and draws the cars in AppConfig whose AssetID is in moveCarsList. A single tap
 * is handled by the current mode: track picks the nearest drawn car within TAP_RADIUS pixels, find
 * location hands the tapped point to IdentifyMapPOI, route asks the route service for a path from
 * the current point, and POI mode runs FindPoi. Menu choices and results from child screens change
 * the mode, log out, move a car or route to or from a car. The route reply is drawn as one blue
 * line, and its first step is shown in the callout.
 */
package midetec.project.nostra;

import Midetec.UnitAdapter.GCS;
import Midetec.UnitAdapter.WebMercator;
import Midetec.UnitConverter.CoordinateConverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.mobile.androidtracking2.MenuMedia;

import midetec.project.nostra.Service.CallServicePost;
import midetec.project.nostra.Service.CallServicePostListener;
import midetec.project.nostra.Service.Params;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map: the tracked cars, and a tap that shows a car (track mode), finds the nearest place
 * (find location), routes to the tapped point (route) or shows a POI to add (POI mode).
 */
public class MapAct extends Activity
{
	/**
	 * Static, so it outlives this activity. While it is false, setMode(TRACK) opens CarListAct. A
	 * track choice from the menu and logOut both set it back to false.
	 */
	public static boolean lastTrackIsMap = false;

	/**
	 * Mode numbers, also used as indexes into MODE_TITLES. TRACK, FIND and ROUTE equal the 0..2
	 * that MenuManager.MenuChoice returns. POI is 3 here, while MenuManager.POI is 5.
	 */
	private static final int TRACK = 0;
	private static final int FIND = 1;
	private static final int ROUTE = 2;
	private static final int POI = 3;
	/**
	 * setMode and onPrepareOptionsMenu index this with the mode, so its order must follow the
	 * constants above.
	 */
	private static final int[] MODE_TITLES =
	{ R.string.Mobile_Track, R.string.Mobile_Find, R.string.Mobile_Route, R.string.Mobile_Poi };
	// How near, in pixels, a tap must be to a car to pick it.
	private static final int TAP_RADIUS = 30;

	/**
	 * The views of the callout. MapAct hands this holder to every IdentifyResult and lookup.
	 */
	private MapViewHolder _views = null;
	private GraphicsLayer _carLayer = null;
	private GraphicsLayer _routeLayer = null;
	/**
	 * The cars that showCars drew, in drawing order. The track-mode tap searches only these, using
	 * their X and Y strings.
	 */
	private List<Car> _cars = new ArrayList<Car>();
	private int _mode = TRACK;
	private LocationManager _locManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		// MapViewHolder creates the MapView and stores it in its static mapView field, so the
		// layers and the tap listener can only be added after this line.
		_views = new MapViewHolder(this);
		_routeLayer = new GraphicsLayer();
		_carLayer = new GraphicsLayer();
		MapViewHolder.mapView.addLayer(_routeLayer);
		MapViewHolder.mapView.addLayer(_carLayer);
		MapViewHolder.mapView.setOnSingleTapListener(tapListener);

		// A new map locates again, also after a log out paused it.
		MapViewHolder.onPauseLocate = false;
		_locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);

		// setMode runs only when the intent's mode extra equals the track string. Otherwise _mode
		// keeps its TRACK default, and the car list is not opened.
		showCars();
		if (getString(R.string.mode_track).equals(getIntent().getStringExtra(getString(R.string.mode_key))))
			setMode(TRACK);
	}

	@Override
	protected void onDestroy()
	{
		// Without this the location manager would keep calling locListener, and with it this
		// activity, after the activity is gone.
		_locManager.removeUpdates(locListener);
		super.onDestroy();
	}

	/**
	 * Track mode opens the car list first, until the list went back to the map.
	 */
	private void setMode(int mode)
	{
		_mode = mode;
		setTitle(MODE_TITLES[mode]);
		// Other modes only change the title and how a tap is handled. For example, setMode(ROUTE)
		// sets _mode to 2 and the title to Mobile_Route.
		if (mode == TRACK && !lastTrackIsMap)
		{
			Intent in = new Intent(this, CarListAct.class);
			// Request code 0. The list's answer comes back through onActivityResult, where result
			// 5 can choose another mode.
			startActivityForResult(in, 0);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Track stays in track mode too: it opens the car list again.
		MenuManager.CreateMenu(menu, _mode == TRACK ? "" : getString(MODE_TITLES[_mode]), this);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Media and POI are left to the screen, as CarListAct does.
		int selected = MenuManager.MenuChoice(item, this);
		// MenuChoice gives 0..2 for track, find and route. It gives -1 for every other item,
		// including Setting after it has opened SettingAct.
		if (selected > -1)
		{
			// Choosing track from the menu clears the flag, so setMode opens the car list again.
			if (selected == TRACK)
				lastTrackIsMap = false;
			setMode(selected);
		} else if (item.getItemId() == MenuManager.MEDIA)
		{
			// locListener ignores fixes while the media screens are open.
			MapViewHolder.onPauseLocate = true;
			startActivityForResult(new Intent(this, MenuMedia.class), 0);
		} else if (item.getItemId() == MenuManager.POI)
		{
			// MenuManager.POI is 5, so it is turned into this class's POI mode, 3, here.
			setMode(POI);
		}
		// true marks the item as handled, even when it matched no branch.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 4 comes from SettingAct's log out, which sets LogOut to true. Result 9 also logs
		// out when it carries LogOut true.
		if ((resultCode == 4 || resultCode == 9) && data.getBooleanExtra("LogOut", false))
		{
			logOut();
			return;
		}

		// Every result other than a log out redraws the cars from the current AppConfig lists.
		showCars();
		if (resultCode == 5)
		{
			// The list's radio buttons send their ids, the menus send 0..3.
			int select = data.getIntExtra("CarListMenuSelect", -1);
			// For example, the list's rdoRoute id becomes ROUTE (2), while a menu's 2 passes
			// through unchanged. -1, from back, leaves the mode as it is.
			if (select == R.id.rdoTrack)
				select = TRACK;
			else if (select == R.id.rdoFind)
				select = FIND;
			else if (select == R.id.rdoRoute)
				select = ROUTE;
			else if (select == R.id.rdoPoi)
				select = POI;

			if (select != -1)
				setMode(select);
		} else if (resultCode == 6)
		{
			// Result 6 routes from the current point to the car. The car's x and y arrive as
			// strings and are parsed into the Web Mercator point that route expects.
			Point car = new Point(Double.valueOf(data.getStringExtra("route2CarX")),
					Double.valueOf(data.getStringExtra("route2CarY")));
			route(currentPoint(), getString(R.string.map_current_location), car, data.getStringExtra("LocationName"));
		} else if (resultCode == 7)
		{
			// Result 7 is the reverse route: from the car to the current point.
			Point car = new Point(Double.valueOf(data.getStringExtra("route4mCarX")),
					Double.valueOf(data.getStringExtra("route4mCarY")));
			route(car, data.getStringExtra("LocationName"), currentPoint(), getString(R.string.map_current_location));
		} else if (resultCode == 12)
		{
			// Result 12 moves a car. A missing extra reads as 0. The new x and y are written back
			// into the car held in AppConfig.Cars before the map centres on it and shows it.
			double x = data.getDoubleExtra("carX", 0);
			double y = data.getDoubleExtra("carY", 0);
			Car car = AppConfig.Cars.get(data.getStringExtra("group")).Children.get(data.getStringExtra("car"));
			car.X = String.valueOf(x);
			car.Y = String.valueOf(y);
			MapViewHolder.mapView.centerAt(new Point(x, y), true);
			showCar(car);
		}
	}

	private void logOut()
	{
		// Location use stops, and the next track mode will start at the car list again.
		MapViewHolder.onPauseLocate = true;
		lastTrackIsMap = false;
		// Any stored error is shown once and then cleared either way, so it cannot appear again
		// after the next login.
		if (AppConfig.messageError != null)
			Toast.makeText(this, AppConfig.messageError, Toast.LENGTH_LONG).show();
		AppConfig.setMessageError(null);

		Intent in = new Intent(this, LoginAct.class);
		startActivity(in);
		finish();
	}

	/**
	 * Draws the cars of the move list.
	 */
	private void showCars()
	{
		// The layer and _cars are emptied together, so the points the tap can hit stay the same
		// set as the points drawn.
		_carLayer.removeAll();
		_cars.clear();
		for (CarGroup group : AppConfig.Cars.values())
		{
			for (Car car : group.Children.values())
			{
				if (AppConfig.moveCarsList.contains(car.AssetID))
				{
					// Latitude and longitude strings are converted to Web Mercator and stored in
					// car.X and car.Y, which the tap search reads later. A non-numeric string
					// throws NumberFormatException.
					WebMercator webMer = CoordinateConverter.LLT2WebMercator(Double.valueOf(car.Latitude),
							Double.valueOf(car.Longitude));
					car.X = String.valueOf(webMer.X);
					car.Y = String.valueOf(webMer.Y);
					_carLayer.addPoint(new Point(webMer.X, webMer.Y), Color.RED);
					_cars.add(car);
				}
			}
		}
	}

	private void showCar(Car car)
	{
		// A car callout is not a route step, so isRoute is cleared and the add-POI button is
		// hidden. The step fields are empty and x and y are 0.
		_views.isRoute = false;
		_views.btnShowIdentify.setVisibility(View.GONE);
		runOnUiThread(new IdentifyResult(this, _views, car, car.AssetName, car.Location, "", "", 0, 0, null));
	}

	private OnSingleTapListener tapListener = new OnSingleTapListener()
	{
		@Override
		public void onSingleTap(float x, float y)
		{
			// The tap arrives in screen pixels. mapPoint is the same spot in map coordinates, and
			// every mode except track uses it.
			Point mapPoint = MapViewHolder.mapView.toMapPoint(x, y);
			_views.isRoute = false;
			_views.btnShowIdentify.setVisibility(View.GONE);

			if (_mode == TRACK)
			{
				Car car = null;
				// best starts at TAP_RADIUS, so only a car within 30 px can win, and <= lets a
				// later car at an equal distance replace an earlier one. Example: cars 12 px and
				// 25 px away give the 12 px car; cars 31 px and 40 px away give none, and the
				// callout is hidden.
				double best = TAP_RADIUS;
				for (Car c : _cars)
				{
					// Each car's stored map position is projected to screen pixels at the current
					// zoom so it can be compared with the tap.
					Point scr = MapViewHolder.mapView.toScreenPoint(new Point(Double.valueOf(c.X), Double.valueOf(c.Y)));
					double dist = Math.hypot(scr.getX() - x, scr.getY() - y);
					if (dist <= best)
					{
						best = dist;
						car = c;
					}
				}
				if (car != null)
					showCar(car);
				else
					MapViewHolder.mapView.getCallout().hide();
			} else if (_mode == FIND)
			{
				new IdentifyMapPOI(MapAct.this, _views, mapPoint.getX(), mapPoint.getY()).execute();
			} else if (_mode == ROUTE)
			{
				// Route mode always starts at the current point, named as the current location,
				// and ends at the tapped point.
				route(currentPoint(), getString(R.string.map_current_location), mapPoint, getString(R.string.map_point));
			} else
			{
				// The only mode left here is POI, which looks up the nearest POI in the
				// background.
				new FindPoi(mapPoint).execute();
			}
		}
	};

	private LocationListener locListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// While onPauseLocate is true, lastBestLocation keeps the last fix taken before the
			// pause.
			if (!MapViewHolder.onPauseLocate)
				LocationHolder.lastBestLocation = location;
		}
	};

	/**
	 * The last location, else the map centre.
	 */
	private Point currentPoint()
	{
		Location loc = LocationHolder.lastBestLocation;
		// With no fix stored yet, the map centre is used, so a route still has a start.
		if (loc == null)
			return MapViewHolder.mapView.getCenter();
		WebMercator webMer = CoordinateConverter.LLT2WebMercator(loc.getLatitude(), loc.getLongitude());
		return new Point(webMer.X, webMer.Y);
	}

	/**
	 * Asks the route service for the way between two stops (Web Mercator).
	 */
	private void route(Point from, String fromName, Point to, String toName)
	{
		// The stops JSON is the start format, then two STOP_FORMAT stops (each a geometry and a
		// name) joined by a comma, then the end format. Doubles are concatenated with Java's own
		// formatting, so x 11187000.0 is written as {"x":1.1187E7,...}, which is still a JSON
		// number.
		String stops = Params.STARTJSON_FORMAT
				+ String.format(Params.STOP_FORMAT, "{\"x\":" + from.getX() + ",\"y\":" + from.getY() + "}", fromName)
				+ ","
				+ String.format(Params.STOP_FORMAT, "{\"x\":" + to.getX() + ",\"y\":" + to.getY() + "}", toName)
				+ Params.ENDJSON_FORMAT;
		// The POST goes to AppConfig.ROUTEURL, and its reply arrives in routeListener.
		new CallServicePost(routeListener, this, stops).execute(AppConfig.ROUTEURL);
	}

	/**
	 * Draws the route's steps as one path and shows its first step.
	 */
	private CallServicePostListener routeListener = new CallServicePostListener()
	{
		@Override
		public void onSuccess(JSONObject result, int code, String error)
		{
			try
			{
				// The steps are the features of the first direction. Each step's
				// compressedGeometry is decoded and appended in order, so the whole route becomes
				// one line.
				JSONArray steps = result.getJSONArray("directions").getJSONObject(0).getJSONArray("features");
				List<Point> path = new ArrayList<Point>();
				for (int i = 0; i < steps.length(); i++)
				{
					path.addAll(Util.decompressedGeometry(steps.getJSONObject(i).getString("compressedGeometry")));
				}
				// The old route is removed first, so only the latest route is drawn.
				_routeLayer.removeAll();
				_routeLayer.addLine(path, Color.BLUE);

				// The map centres on the first point of the path, and the callout shows the first
				// step's text, maneuver type and length at that point.
				JSONObject first = steps.getJSONObject(0).getJSONObject("attributes");
				Point start = path.get(0);
				MapViewHolder.mapView.centerAt(start, true);
				_views.btnShowIdentify.setVisibility(View.GONE);
				runOnUiThread(new IdentifyResult(MapAct.this, _views, null, "", first.getString("text"),
						first.getString("maneuverType"), first.getString("length"), start.getX(), start.getY(), null));
			} catch (Exception e)
			{
				// Any parse failure lands here, such as a reply without directions or an empty
				// path making path.get(0) throw. It is logged, and the service-data alert is
				// shown.
				if (e != null)
					Util.WriteException(e);
				Util.ConfirmDialog(MapAct.this, getString(R.string.error_service_data), getString(R.string.Common_OK)).show();
			}
		}

		@Override
		public void onError(JSONObject result, int code, String error)
		{
			// A service error shows the same alert as a failed connection.
			onNetworkError();
		}

		@Override
		public void onNetworkError()
		{
			Util.ConfirmDialog(MapAct.this, getString(R.string.error_network_connect), getString(R.string.Common_OK)).show();
		}
	};

	/**
	 * The callout's button: AddPoiAct with the POI shown (kept in AppConfig).
	 */
	public void showIdentifyClick(View v)
	{
		Intent in = new Intent(this, AddPoiAct.class);
		// Request code 0, so AddPoiAct's result comes back through onActivityResult, which redraws
		// the cars.
		startActivityForResult(in, 0);
	}

	/**
	 * Looks up the POI nearest to a tapped point and shows it, or the not-found alert.
	 */
	class FindPoi extends AsyncTask<Void, Void, JSONObject>
	{
		private Point _point = null;

		FindPoi(Point point)
		{
			_point = point;
		}

		@Override
		protected JSONObject doInBackground(Void... params)
		{
			try
			{
				String lang;
				// The API language is T when the locale is th and E for any other locale.
				if (AppConfig.setLocale.compareTo("th") == 0)
					lang = "T";
				else
					lang = "E";

				// The tapped point is in Web Mercator, and the API takes latitude and longitude.
				GCS coords = CoordinateConverter.WebMercator2LL(_point.getX(), _point.getY());
				return CallNostraAPI.findPoi(coords.Latitude, coords.Longitude, lang);
			} catch (Exception e)
			{
				// Failures are logged and give null, which onPostExecute shows as not found.
				if (e != null)
					Util.WriteException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject poi)
		{
			// A missing Lat, or a Lat of 0, counts as not found, the same as a null reply.
			if (poi != null && poi.optDouble("Lat", 0) != 0)
			{
				// The POI's latitude and longitude are turned back into Web Mercator for the
				// callout point. The other fields are passed on as strings, and optString gives ""
				// for any field that is missing.
				WebMercator webMer = CoordinateConverter.LLT2WebMercator(poi.optDouble("Lat"), poi.optDouble("Lon"));
				runOnUiThread(new IdentifyPoiResult(MapAct.this, _views, poi.optString("PoiId"), poi.optString("Name"),
						poi.optString("Lat"), poi.optString("Lon"), poi.optString("Prov"), poi.optString("Amp"),
						poi.optString("Tam"), poi.optString("Rad"), poi.optString("Ref"), poi.optString("Desc"),
						new Point(webMer.X, webMer.Y)));
			} else
			{
				Util.ConfirmDialog(MapAct.this, getString(R.string.notfoundiden), getString(R.string.Common_OK)).show();
			}
		}
	}
}
