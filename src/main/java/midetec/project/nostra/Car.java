/*
 * Holds one car as public fields. Most readings are strings; only Direction is an int. Toggle
 * marks the car as ticked in the car list and is set by CarListAdapter and AppConfig.
 */
package midetec.project.nostra;

/**
 * One car of the car-list and car-detail services.
 */
public class Car
{
	public String AssetID;
	public String AssetName;
	public String AssetImg;
	public String Department;
	public String Datetime;
	public String Latitude;
	public String Longitude;
	public String X;
	public String Y;
	public String Location;
	public String Shipment;
	public String ShipmentImg;
	public String Speed;
	public int Direction;
	public String Engine;
	public String Fuel;
	public String Gps;
	public String Gate;
	public String JobId;
	public String RefID;
	public String PersnID;
	public String PersnFName;
	public String PersnLName;
	public String PersnImg;
	public String Temperature;
	public boolean Toggle = false;
}
