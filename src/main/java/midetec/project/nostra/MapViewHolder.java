package midetec.project.nostra;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.map.MapView;

// SKELETON: to be completed
public class MapViewHolder
{
	public static MapView mapView = null;
	public static boolean onPauseLocate = false;
	public boolean isRoute = false;
	public View identifyView;
	public ImageView imgIdentify;
	public TextView txtIdentifyName;
	public TextView txtIdentifyDesc;
	public TextView timeDetail;
	public TextView carSpeed;
	public ProgressBar identProgress;
	public Button btnShowIdentify;

	public MapViewHolder(MapAct act)
	{
	}

	public static BitmapDrawable getDirPic(MapAct act, String maneuverType)
	{
		return null;
	}
}
