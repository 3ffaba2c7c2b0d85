/*
 * Converts points between geographic degrees and spherical Web Mercator metres on a sphere of
 * radius 6378137 m. The two static methods are inverses of each other, and each returns a new
 * holder object.
 */
package Midetec.UnitConverter;

import Midetec.UnitAdapter.GCS;
import Midetec.UnitAdapter.WebMercator;

/**
 * Converts between latitude/longitude and spherical Web Mercator (EPSG:3857).
 */
public class CoordinateConverter
{
	private static final double EARTH_RADIUS = 6378137.0;

	public static WebMercator LLT2WebMercator(double lat, double lon)
	{
		WebMercator ret = new WebMercator();
		ret.X = Math.toRadians(lon) * EARTH_RADIUS;
		// Latitude 0 gives log(tan(π/4)) = log 1 = 0, so the equator maps to Y = 0.
		ret.Y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
		return ret;
	}

	public static GCS WebMercator2LL(double x, double y)
	{
		GCS ret = new GCS();
		ret.Longitude = Math.toDegrees(x / EARTH_RADIUS);
		ret.Latitude = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
		return ret;
	}
}
