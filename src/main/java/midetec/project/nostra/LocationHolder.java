package midetec.project.nostra;

import android.location.Location;

/**
 * The best location known so far; MapAct's location updates set it.
 */
public class LocationHolder
{
	public static Location lastBestLocation = null;
}
