/*
 * Holds the state shared by the screens in static fields: the service URL templates, the login
 * session, the settings, the car tree, the car selection and the POI being added.
 * setServiceAddress must be used to change the server, because it rebuilds every URL from the one
 * address. addSelectedCar and removeSelectedCar keep selectedCarsList and each car's Toggle in
 * step. ClearConfig ends a session but keeps the user name, department, company, level, locale and
 * settings.
 */
package midetec.project.nostra;

import android.content.Context;
import android.os.Environment;

import com.mobile.androidtracking2.ConstantValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * The session and settings that the screens share.
 */
public class AppConfig
{
	/** The one address of the fleet and map services; this machine by default. */
	public static String ServiceAddress;
	/**
	 * Templates whose %s slots are filled by String.format in the order shown.
	 */
	public static String LOGIN_URL;
	public static String MAPSERVICEURL;
	public static String CARLISTSERVICEURL;
	public static String CARDETAILURL;
	public static String IDENTIFYURL;
	public static String ROUTEURL;
	public static String ADDPOIURL;

	/**
	 * Static initializers run in source order, so the templates exist before any other class can
	 * read them.
	 */
	static
	{
		setServiceAddress("http://localhost:8080/");
	}

	/**
	 * Evaluated once, when the class loads.
	 */
	public static final String _fullPathImage = Environment.getExternalStorageDirectory() + SwitchPackage.cameraPath;
	public static final String _fullPathVideo = Environment.getExternalStorageDirectory() + ConstantValue.VIDEO_PATH;

	public static String setLocale = "en";
	public static String Token = "";
	public static String CompanyToken = "";
	public static String MapService = null;
	public static String _user = "";
	public static String _pass = "";
	public static String _dept = "";
	public static String _comp = "";
	public static String _ulev = "";
	public static int _refreshRate = 30000;
	public static boolean autoUpdate = false;
	public static boolean statusApp = false;
	public static String flash = "off";
	public static String messageError = null;
	public static DBApiAlbum _dbAlubum = null;

	/**
	 * Keyed by department; setToggle looks up a department here and then a car id in its Children.
	 */
	public static Hashtable<String, CarGroup> Cars = new Hashtable<String, CarGroup>();
	public static List<String> selectedCarsList = new ArrayList<String>();
	public static List<String> moveCarsList = new ArrayList<String>();
	private static Poi _poi = null;

	public static void setServiceAddress(String address)
	{
		ServiceAddress = address;
		LOGIN_URL = address + "login?user=%s&pass=%s&os=%s&model=%s";
		MAPSERVICEURL = address + "mapservice?token=%s&lang=%s";
		CARLISTSERVICEURL = address + "assets?token=%s&lang=%s";
		CARDETAILURL = address + "assetdetail?token=%s&id=%s&lang=%s";
		IDENTIFYURL = address + "identify?lat=%s&lon=%s&lang=%s";
		ROUTEURL = address + "route";
		ADDPOIURL = address + "addpoi";
	}

	public static void setLocale(String locale)
	{
		setLocale = locale;
	}

	public static void SetStatusApp(boolean status)
	{
		statusApp = status;
	}

	public static void setFlash(String value)
	{
		flash = value;
	}

	public static void setRefreshRate(int rate)
	{
		_refreshRate = rate;
	}

	public static void setToken(String token)
	{
		Token = token;
	}

	public static void setCompanyToken(String token)
	{
		CompanyToken = token;
	}

	public static void setUser(String user)
	{
		_user = user;
	}

	public static void setPsw(String pass)
	{
		_pass = pass;
	}

	public static void setDept(String dept)
	{
		_dept = dept;
	}

	public static void setComp(String comp)
	{
		_comp = comp;
	}

	public static void setUlev(String ulev)
	{
		_ulev = ulev;
	}

	/** Keeps the company of a login reply. */
	public static void getCompany(JSONObject login, Context ctx)
	{
		// optString keeps the current company when the reply has no "Comp". The context is not
		// used.
		_comp = login.optString("Comp", _comp);
	}

	public static void setMessageError(String message)
	{
		messageError = message;
	}

	public static void setPoi(Poi poi)
	{
		_poi = poi;
	}

	public static Poi getPoi()
	{
		return _poi;
	}

	/** Selects a car and ticks it in the list of its department. */
	public static void addSelectedCar(String dept, String id)
	{
		// The check keeps each id in the list at most once, and setToggle still updates the car's
		// tick.
		if (!selectedCarsList.contains(id))
			selectedCarsList.add(id);
		setToggle(dept, id, true);
	}

	public static void removeSelectedCar(String dept, String id)
	{
		// Removing an id that is not in the list leaves the list unchanged.
		selectedCarsList.remove(id);
		setToggle(dept, id, false);
	}

	public static void removeAllCar()
	{
		selectedCarsList.clear();
	}

	private static void setToggle(String dept, String id, boolean on)
	{
		CarGroup group = Cars.get(dept);
		// A department or car that is not in Cars changes only the list, not any Toggle.
		if (group != null && group.Children.get(id) != null)
			group.Children.get(id).Toggle = on;
	}

	/** The cars that the map shows. */
	public static void ClearMoveCar()
	{
		moveCarsList.clear();
	}

	public static void AddMoveCar(String id)
	{
		if (!moveCarsList.contains(id))
			moveCarsList.add(id);
	}

	/** Ends the session's state. */
	public static void ClearConfig()
	{
		Token = "";
		CompanyToken = "";
		MapService = null;
		_pass = "";
		// Cars is replaced rather than cleared, so an object still holding the old table, such as
		// a CarListAdapter before setDataSource, keeps the old cars.
		Cars = new Hashtable<String, CarGroup>();
		selectedCarsList.clear();
		moveCarsList.clear();
		_poi = null;
	}
}
