/*
 * Looks up the point of interest at a tapped Web Mercator point off the UI thread, behind a
 * cancelable progress dialog. doInBackground converts the point to latitude and longitude and asks
 * CallNostraAPI.findPoi; on a hit it stores the name, location and returned coordinates.
 * onPostExecute then shows the hit through IdentifyResult or reports that nothing was found.
 */
package midetec.project.nostra;

import Midetec.UnitAdapter.GCS;
import Midetec.UnitAdapter.WebMercator;
import Midetec.UnitConverter.CoordinateConverter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.json.JSONObject;

public class IdentifyMapPOI extends AsyncTask<Void, Void, Void>
{
	private MapViewHolder _views = null;
	private MapAct _act = null;
	private String _resultName = null;
	private String _resultDesc = null;
	private double _x = 0;
	private double _y = 0;
	private ProgressDialog dialog = null;

	
	public IdentifyMapPOI(MapAct act, MapViewHolder views, double x, double y)
	{
		_act = act;
		_views = views;
		_x = x;
		_y = y;
	}

	
	protected void onPreExecute()
	{
		dialog = ProgressDialog.show(_act, "", _act.getResources().getString(R.string.please_wait), false, true, 
				new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the dialog cancels the task, and a cancelled AsyncTask skips
					// onPostExecute, so neither a result nor a message appears.
					IdentifyMapPOI.this.cancel(true);
				}
			});

		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			String lang;

			if(AppConfig.setLocale.compareTo("th") == 0)
				lang = "T";
			else
				lang = "E";

			GCS coords = CoordinateConverter.WebMercator2LL(_x, _y);

			JSONObject jsonObject = CallNostraAPI.findPoi(coords.Latitude, coords.Longitude, lang);
			// The hit test uses the integer part of Lat; on a hit _x and _y are replaced by
			// latitude and longitude.
			if(jsonObject.getInt("Lat") != 0)
			{
				_resultName = jsonObject.optString("Name", "");
				_resultDesc = jsonObject.optString("Location", "");
				_x = jsonObject.getDouble("Lat");
				_y = jsonObject.getDouble("Lon");
			}
		}
		catch (Exception ex)
		{
			if (ex != null)
			{
				Util.WriteException(ex);
			}
		}
		return null;

	}

	
	protected void onPostExecute(Void result)
	{
		dialog.dismiss();
		// optString never returns null, so a non-null description means a hit was stored; _x holds
		// latitude here and is converted back to Web Mercator.
		if(_resultDesc != null)
		{
			WebMercator webMer = CoordinateConverter.LLT2WebMercator(_x, _y);
			_act.runOnUiThread(new IdentifyResult(_act, _views, null, _resultName, _resultDesc, "", "", webMer.X, webMer.Y, null));
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(_act);
			builder
			.setMessage(_act.getString(R.string.notfoundiden))
			.setCancelable(true)
			.setNeutralButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		super.onPostExecute(result);
	}
}
