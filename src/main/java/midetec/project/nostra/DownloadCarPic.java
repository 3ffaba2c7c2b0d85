package midetec.project.nostra;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.net.URL;

/**
 * Loads the picture of the car that tags the callout view (cached by file name in the vehicle
 * directory, as CarDetailAct keeps it) and shows it with the car's speed.
 */
public class DownloadCarPic extends AsyncTask<View, Void, Void>
{
	private static final String VEHICLE = "vehicle";
	private MapAct _act = null;
	private MapViewHolder _views = null;
	private Car _car = null;
	private File _file = null;

	public DownloadCarPic(MapAct act, MapViewHolder views)
	{
		_act = act;
		_views = views;
	}

	@Override
	protected Void doInBackground(View... views)
	{
		try
		{
			_car = (Car) views[0].getTag();
			if (_car.AssetImg != null && _car.AssetImg.length() > 0)
			{
				File dir = _act.getDir(VEHICLE, Context.MODE_PRIVATE);
				File file = new File(dir, _car.AssetImg.substring(_car.AssetImg.lastIndexOf("/") + 1));
				if (!file.exists())
					Util.downloadToFile(new URL(_car.AssetImg), file);
				_file = file;
			}
		}
		catch (Exception e)
		{
			if (e != null)
				Util.WriteException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// The callout may show another car by now.
		if (_views.identifyView.getTag() != _car)
			return;

		if (_file != null)
		{
			BitmapDrawable draw = (BitmapDrawable) Drawable.createFromPath(_file.getAbsolutePath());
			draw.setAntiAlias(true);
			draw.setCallback(null);
			_views.imgIdentify.setImageDrawable(draw);
		}
		_views.carSpeed.setText(Util.speedFormat(_car.Speed, _act.getResources()));
		_views.carSpeed.setVisibility(View.VISIBLE);
	}
}
