package midetec.project.nostra;

import com.esri.core.geometry.Point;

/**
 * Shows a car, a found place or a route step in the map callout, through IdentifyAsset.
 */
public class IdentifyResult implements Runnable
{
	private IdentifyAsset _asset = null;

	public IdentifyResult(MapAct act, MapViewHolder views, Car car, String resultName, String resultDesc, String maneuverType, String length, double x, double y, Point point)
	{
		_asset = new IdentifyAsset(views, act, car, resultName, resultDesc, x, y, maneuverType, length);
	}

	public void run()
	{
		_asset.run();
	}
}
