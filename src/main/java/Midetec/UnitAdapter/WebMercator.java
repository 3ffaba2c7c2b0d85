package Midetec.UnitAdapter;

/**
 * A point in spherical Web Mercator metres (EPSG:3857).
 */
public class WebMercator
{
	public double X;
	public double Y;
}
