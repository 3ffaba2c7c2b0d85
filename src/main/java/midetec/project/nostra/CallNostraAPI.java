package midetec.project.nostra;

import java.net.URL;

import org.json.JSONObject;

/**
 * Calls of the map service.
 */
public class CallNostraAPI
{
	/**
	 * The POI nearest to the point, from the identify service; Lat is 0 when nothing is near.
	 */
	public static JSONObject findPoi(double lat, double lon, String lang) throws Exception
	{
		URL url = new URL(String.format(AppConfig.IDENTIFYURL, lat, lon, lang));
		return new JSONObject(Util.convertStreamToString(url.openStream()));
	}
}
