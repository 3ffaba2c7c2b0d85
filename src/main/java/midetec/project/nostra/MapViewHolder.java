/*
 * Holds MapAct's map and the views of its callout. The constructor creates a new MapView, stores
 * it in the static mapView field that MapAct reads, adds it to the activity's mapLayout frame,
 * then inflates identifyview and keeps its parts as fields. getDirPic picks the drawable for a
 * route step's maneuver type.
 */
package midetec.project.nostra;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.map.MapView;

/**
 * The views of the map screen: the map and the content of its callout.
 */
public class MapViewHolder
{
	public static MapView mapView = null;
	/**
	 * Static and shared: while it is true, MapAct's location listener ignores fixes. MapAct and
	 * SettingAct set it.
	 */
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
		// Each new holder replaces the static mapView, so the field refers to the latest MapAct's
		// map.
		mapView = new MapView(act);
		((FrameLayout) act.findViewById(R.id.mapLayout)).addView(mapView);

		// Inflated without a parent. Here the views are only looked up, not shown.
		identifyView = act.getLayoutInflater().inflate(R.layout.identifyview, null);
		imgIdentify = (ImageView) identifyView.findViewById(R.id.imgIdentify);
		txtIdentifyName = (TextView) identifyView.findViewById(R.id.txtIdentifyName);
		txtIdentifyDesc = (TextView) identifyView.findViewById(R.id.txtIdentifyDesc);
		timeDetail = (TextView) identifyView.findViewById(R.id.timeDetail);
		carSpeed = (TextView) identifyView.findViewById(R.id.carSpeed);
		identProgress = (ProgressBar) identifyView.findViewById(R.id.identProgress);
		btnShowIdentify = (Button) identifyView.findViewById(R.id.btnShowIdentify);
	}

	/**
	 * The picture of a route step's maneuver; unknown types get the default picture.
	 */
	public static BitmapDrawable getDirPic(MapAct act, String maneuverType)
	{
		int id = R.drawable.dir_default;
		// The match is exact and case-sensitive. esriDMTTurnLeft gives dir_left, but any type not
		// listed, such as esriDMTBearLeft, gives dir_default. A null type throws
		// NullPointerException.
		if (maneuverType.equals("esriDMTDepart"))
			id = R.drawable.dir_depart;
		else if (maneuverType.equals("esriDMTStraight"))
			id = R.drawable.dir_straight;
		else if (maneuverType.equals("esriDMTTurnLeft"))
			id = R.drawable.dir_left;
		else if (maneuverType.equals("esriDMTTurnRight"))
			id = R.drawable.dir_right;
		else if (maneuverType.equals("esriDMTStop"))
			id = R.drawable.dir_stop;
		return (BitmapDrawable) act.getResources().getDrawable(id);
	}
}
