package Midetec.UnitAdapter;

/**
 * A point in geographic coordinates, decimal degrees.
 */
public class GCS
{
	public double Latitude;
	public double Longitude;
}
