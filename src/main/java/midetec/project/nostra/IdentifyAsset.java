/*
 * Fills the shared identify callout for either a car or a plain map point and opens it at that
 * spot; it touches views, so it has to run on the UI thread. The constructor picks a direction
 * icon when a maneuver type is given and flags the holder as route mode. run later uses that flag
 * to hide the name line.
 */
package midetec.project.nostra;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.esri.android.map.Callout;
import com.esri.core.geometry.Point;

public class IdentifyAsset implements Runnable
{
	private Car _car = null;
	private String _resultName = null;
	private String _resultDesc = null;
	private double _x = 0;
	private double _y = 0;
	private BitmapDrawable _draw = null;

	private MapViewHolder _views = null;
	private MapAct _act = null;

	private String _length = null;

	/**
	 * Constructor
	 */
	public IdentifyAsset(MapViewHolder views, MapAct act, Car car, String resultName, String resultDesc, double x, double y, String maneuverType, String length)
	{
		_views = views;
		_act = act;
		_car = car;
		_resultName = resultName;
		_resultDesc = resultDesc;
		_x = x;
		_y = y;
		_length = length;

		// A non-empty maneuver type marks this as a route step; isRoute is set on the shared
		// holder and this class never clears it.
		if (maneuverType != null && maneuverType.length() > 0)
		{
			_views.isRoute = true;
			_draw = MapViewHolder.getDirPic(_act, maneuverType);
			_draw.setAntiAlias(true);
			_draw.setCallback(null);
		}
	}

	
	public void run()
	{
		try
		{
			// clear all old data
			_views.imgIdentify.setImageDrawable(null);
			_views.txtIdentifyName.setText("");
			_views.txtIdentifyDesc.setText("");
			_views.timeDetail.setText("");
			_views.carSpeed.setText("");

			// initial
			Point mapPoint = null;
			if (_car != null)
			{
				// Car coordinates are strings parsed here. A car also becomes the view tag and
				// starts DownloadCarPic for its picture; otherwise the point itself is the tag.
				mapPoint = new Point(Double.valueOf(_car.X), Double.valueOf(_car.Y));
			}
			else
			{
				mapPoint = new Point(_x, _y);
			}

			if (_car != null)
			{
				_views.identifyView.setTag(_car);
				_views.imgIdentify.setVisibility(View.GONE);
				_views.identProgress.setVisibility(View.VISIBLE);
				new DownloadCarPic(_act, _views).execute(_views.identifyView);
			}
			else
			{
				_views.identifyView.setTag(mapPoint);
				if(_draw != null)
					_views.imgIdentify.setImageDrawable(_draw);
			}

			Util.setMeasureText(_views.txtIdentifyName, _resultName);
			Util.setMeasureText(_views.txtIdentifyDesc, _resultDesc);

			// Distance text appears only for a non-empty length, parsed as a float and formatted
			// by Util.distanceParser.
			if (_length.length() > 0)
			{
				Float f = new Float(_length);
				String distanceText = Util.distanceParser(f, _act.getResources());
				_views.timeDetail.setText(distanceText);
			}
			_views.txtIdentifyName.setVisibility(View.VISIBLE);
			_views.txtIdentifyDesc.setVisibility(View.VISIBLE);
			_views.btnShowIdentify.setEnabled(true);
			_views.txtIdentifyName.setVisibility(_views.isRoute ? View.GONE : View.VISIBLE);

			Callout call = MapViewHolder.mapView.getCallout();

			call.setStyle(R.xml.identify_callout_style);
			call.setMaxWidth(2000);
			call.setMaxHeight(500);
			_views.identProgress.setVisibility(View.GONE);
			_views.imgIdentify.setVisibility(View.VISIBLE);

			// Without a direction icon the default pin is shown.
			if(_draw == null)
			{
				_draw = (BitmapDrawable)_act.getResources().getDrawable(R.drawable.pin32);
				_draw.setAntiAlias(true);
				_draw.setCallback(null);
			}
			_views.imgIdentify.setImageDrawable(_draw);

			call.animatedShow(mapPoint, _views.identifyView); 
			
		}
		catch (Exception ex)
		{
			if (ex != null)
			{
				Util.WriteException(ex);
			}
		}
	}

}
