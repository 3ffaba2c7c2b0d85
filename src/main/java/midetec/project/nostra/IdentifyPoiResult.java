/*
 * Shows a tapped POI in the shared identify callout and saves what its detail screen needs. run
 * uses captureMap to grab a 200 by 200 map image centred on the point and writes it to a fixed
 * cache file in private app storage. It then fills and opens the callout and stores a Poi carrying
 * that file path and the passed fields through AppConfig.setPoi. Because the file name is fixed,
 * each run overwrites the previous capture. It touches views, so it has to run on the UI thread.
 */
package midetec.project.nostra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.esri.android.map.Callout;
import com.esri.core.geometry.Point;

import java.io.File;
import java.io.FileOutputStream;

public class IdentifyPoiResult implements Runnable
{
	private MapAct _act = null;
	private MapViewHolder _views = null;

	private String _poiId = null;
	private String _poiName = null;
	private String _poiLatitude = null;
	private String _poiLongitude = null;
	private String _poiProv = null;
	private String _poiAmp = null;
	private String _poiTam = null;
	private String _poiRad = null;
	private String _poiRef = null;
	private String _poiDesc = null;

	private Point _point = null;

	/**
	 * Constructor
	 *
	 * @param act
	 * @param views
	 * @param poiId
	 * @param poiName
	 * @param poiLatitude
	 * @param poiLongitude
	 * @param poiProv
	 * @param poiAmp
	 * @param poiTam
	 * @param poiRad
	 * @param poiRef
	 * @param poiDesc
	 * @param point
	 */
	public IdentifyPoiResult(MapAct act, MapViewHolder views,
			String poiId, String poiName,
			String poiLatitude, String poiLongitude,
			String poiProv, String poiAmp, String poiTam,
			String poiRad, String poiRef,
			String poiDesc, Point point)
	{
		_act = act;
		_views = views;
		_poiId = poiId;
		_poiName = poiName;
		_poiLatitude = poiLatitude;
		_poiLongitude = poiLongitude;
		_poiProv = poiProv;
		_poiAmp = poiAmp;
		_poiTam = poiTam;
		_poiRad = poiRad;
		_poiRef = poiRef;
		_poiDesc = poiDesc;

		_point = point;
	}

	
	public void run()
	{
		try
		{
			// capture image and keep at base path
			Bitmap capture = captureMap(_point, 200, 200);

			File dir = _act.getDir("mapdetail", Context.MODE_PRIVATE);
			if(!dir.exists())
			{
				dir.mkdirs();
			}

			// Deleted and recreated each time; when the capture is null the file is still created
			// but left empty.
			File file = new File (dir, "detailcache.png");
			if(file.exists())
			{
				file.delete();
			}
			file.createNewFile();

			FileOutputStream ostream = new FileOutputStream(file);
			if (capture != null)
				capture.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			ostream.close();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inDensity 240 matches the density captureMap sets on the capture.
			opts.inDensity = 240;
			opts.inScaled = true;
			opts.inPurgeable = true;
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			BitmapDrawable bitDraw = new BitmapDrawable(bmp);
			bitDraw.setAntiAlias(true);
			bitDraw.setCallback(null);

			// clear all old data
			_views.imgIdentify.setImageDrawable(null);
			_views.txtIdentifyName.setText("");
			_views.txtIdentifyDesc.setText("");
			_views.timeDetail.setText("");

			// A non-empty POI id tags the view with poidetail; the progress indicator shown here
			// is hidden again a few lines below.
			if(_poiId.length() > 0)
			{
				_views.identifyView.setTag("poidetail");
				_views.imgIdentify.setVisibility(View.GONE);
				_views.identProgress.setVisibility(View.VISIBLE);
			}

			// Province, amp and tam joined by commas, e.g. parts A, B and C give "A, B, C"; a null
			// part appears as the text null.
			String address =String.format("%s, %s, %s"
					, _poiProv, _poiAmp, _poiTam);

			Util.setMeasureText(_views.txtIdentifyName, _poiName);
			Util.setMeasureText(_views.txtIdentifyDesc, address);

			_views.txtIdentifyName.setVisibility(View.VISIBLE);
			_views.txtIdentifyDesc.setVisibility(View.VISIBLE);
			_views.btnShowIdentify.setVisibility(View.VISIBLE);
			_views.btnShowIdentify.setEnabled(true);

			Callout call = MapViewHolder.mapView.getCallout();

			call.setStyle(R.xml.identify_callout_style);
			call.setMaxWidth(2000);
			call.setMaxHeight(500);
			_views.identProgress.setVisibility(View.GONE);
			_views.imgIdentify.setVisibility(View.VISIBLE);
			_views.carSpeed.setVisibility(View.GONE);

			BitmapDrawable draw = (BitmapDrawable)_act.getResources().getDrawable(R.drawable.web_icon_pin_shd);
			draw.setAntiAlias(true);
			draw.setCallback(null);
			// Target density 480 sets the size at which the pin bitmap is drawn.
			draw.setTargetDensity(480);
			_views.imgIdentify.setImageDrawable(draw);
			call.animatedShow(_point, _views.identifyView);

			//for show poi detail info
			Poi poi = new Poi();
			// The Poi carries the cache file path with the fields, so whatever reads it from
			// AppConfig can load the saved capture.
			poi.pathPic = file.getAbsolutePath();
			poi.poiId = _poiId;
			poi.name = _poiName;
			poi.lat = _poiLatitude;
			poi.lon = _poiLongitude;
			poi.prov = _poiProv;
			poi.amp = _poiAmp;
			poi.tam = _poiTam;
			poi.location = address;
			poi.ref = _poiRef;
			poi.rad = _poiRad;
			poi.descr = _poiDesc;
			AppConfig.setPoi(poi);
		}
		catch (Exception ex)
		{
			if (ex != null)
			{
				Util.WriteException(ex);
			}
		}
	}
	
	private Bitmap captureMap(Point point, int width, int height)
	{
		Bitmap capture = null;
		try
		{
			// Integer halves: 200 gives 100, so the region starts 100 px left of and above the
			// point's screen position, which centres the point.
			double xDiff = width/2;
			double yDiff = height/2;

			if(point != null)
			{
				Point scrPoint = MapViewHolder.mapView.toScreenPoint(point);
				if(scrPoint != null)
				{
					capture = MapViewHolder.mapView.getDrawingMapCache((float)(scrPoint.getX() - xDiff)
							, (float)(scrPoint.getY() - yDiff), width, height);
					// The map cache is grabbed twice, 500 ms apart, and only the second result is
					// kept; the sleep blocks the calling thread for that time.
					Thread.sleep(500);
					capture = MapViewHolder.mapView.getDrawingMapCache((float)(scrPoint.getX() - xDiff)
							, (float)(scrPoint.getY() - yDiff), width, height);
					if (capture != null)
					{
						capture.setDensity(240);
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (ex != null)
			{
				Util.WriteException(ex);
			}
		}

		// Null when the point is null, has no screen position, or an exception was logged.
		return capture;
	}

}
