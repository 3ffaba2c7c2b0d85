/*
 * Looks up, once, every view of the car-detail layout that gets filled in: text fields for the
 * car, driver, shipment and readings, a check box and two images. The screen then writes to these
 * fields instead of searching the layout again.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of cardetailview that CarDetailAct fills.
 */
public class CarDetailViewHolder
{
	public TextView txtName;
	public TextView txtAssetID;
	public TextView txtRefID;
	public TextView txtPersnID;
	public TextView txtPersnFName;
	public TextView txtPersnLName;
	public TextView txtDept;
	public TextView txtShipment;
	public TextView txtDateTime;
	public TextView txtLocation;
	public TextView txtSpeed;
	public TextView txtEngine;
	public TextView txtGate;
	public TextView txtFuel;
	public TextView txtTemperature;
	public TextView txtGps;
	public CheckBox chkBox;
	public ImageView imgCar;
	public ImageView imgPersn;

	/**
	 * Must be called after the activity's content view holds these ids; otherwise findViewById
	 * returns null and the matching field stays null until it is used.
	 */
	public CarDetailViewHolder(Activity act)
	{
		txtName = (TextView) act.findViewById(R.id.CarDetail_txtName);
		txtAssetID = (TextView) act.findViewById(R.id.CarDetail_txtAssetID);
		txtRefID = (TextView) act.findViewById(R.id.CarDetail_txtRefID);
		txtPersnID = (TextView) act.findViewById(R.id.CarDetail_txtPersnID);
		txtPersnFName = (TextView) act.findViewById(R.id.CarDetail_txtPersnFName);
		txtPersnLName = (TextView) act.findViewById(R.id.CarDetail_txtPersnLName);
		txtDept = (TextView) act.findViewById(R.id.CarDetail_txtDept);
		txtShipment = (TextView) act.findViewById(R.id.CarDetail_txtShipment);
		txtDateTime = (TextView) act.findViewById(R.id.CarDetail_txtDateTime);
		txtLocation = (TextView) act.findViewById(R.id.CarDetail_txtLocation);
		txtSpeed = (TextView) act.findViewById(R.id.CarDetail_txtSpeed);
		txtEngine = (TextView) act.findViewById(R.id.CarDetail_txtEngine);
		txtGate = (TextView) act.findViewById(R.id.CarDetail_txtGate);
		txtFuel = (TextView) act.findViewById(R.id.CarDetail_txtFuel);
		txtTemperature = (TextView) act.findViewById(R.id.CarDetail_txtTemperature);
		txtGps = (TextView) act.findViewById(R.id.CarDetail_txtGps);
		// The check box's id is carCheck, without the CarDetail_ prefix used by the other ids.
		chkBox = (CheckBox) act.findViewById(R.id.carCheck);
		imgCar = (ImageView) act.findViewById(R.id.CarDetail_imgCar);
		imgPersn = (ImageView) act.findViewById(R.id.CarDetail_imgPersn);
	}
}
