/*
 * Shows the POI stored in AppConfig and posts it to the add-POI service. The name is taken from
 * the edit field, and every other field is posted as stored. A successful post finishes with
 * result 11. A service or network error shows a dialog and keeps the screen open, so the user can
 * try again. Going back finishes with result 0.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.androidtracking2.ConstantValue;

import java.io.File;

import midetec.project.nostra.Service.CallServicePost;
import midetec.project.nostra.Service.CallServicePostListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the POI held by AppConfig and saves it, with the name as typed, to the add-POI service.
 */
public class AddPoiAct extends Activity
{
	/**
	 * AppConfig.setPoi must be called before this screen starts, because onCreate reads the POI's
	 * fields directly.
	 */
	private Poi _poi = null;
	private EditText _txtName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpoiview);
		setTitle(R.string.Mobile_Poi);
		_poi = AppConfig.getPoi();
		_txtName = (EditText) findViewById(R.id.txtPoiName);
		_txtName.setText(_poi.name);
		((TextView) findViewById(R.id.txtPoiLocation)).setText(Util.dashForEmpty(_poi.location));
		((TextView) findViewById(R.id.txtPoiLatLon)).setText(String.format("%s %s, %s %s", _poi.lat,
				getString(R.string.northing), _poi.lon, getString(R.string.easting)));

		// The picture is a file (the map snapshot) or the URL of a car picture, which CarDetailAct
		// keeps by its name in the vehicle folder.
		File file = new File(_poi.pathPic);
		// If the stored path is not a file, only its last path segment is kept and looked up in
		// the private vehicle folder. Example: "a/b/car1.jpg" becomes <vehicle>/car1.jpg.
		if (!file.exists())
			file = new File(getDir("vehicle", Context.MODE_PRIVATE), file.getName());
		((ImageView) findViewById(R.id.imgPoi)).setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
	}

	public void saveClick(View v)
	{
		try
		{
			// X carries the longitude and Y the latitude. The POI flag is always true.
			JSONObject point = new JSONObject();
			point.put(ConstantValue.N, _txtName.getText().toString());
			point.put(ConstantValue.X, _poi.lon);
			point.put(ConstantValue.Y, _poi.lat);
			point.put(ConstantValue.LOCATION, _poi.location);
			point.put(ConstantValue.DESC, _poi.descr);
			point.put(ConstantValue.IMG, _poi.pathPic);
			point.put(ConstantValue.ISPOI, true);
			// The post runs asynchronously and reports back through onSaved.
			new CallServicePost(onSaved, this, point.toString()).execute(AppConfig.ADDPOIURL);
		} catch (JSONException e)
		{
			Util.WriteException(e);
		}
	}

	private CallServicePostListener onSaved = new CallServicePostListener()
	{
		public void onSuccess(JSONObject result, int code, String error)
		{
			// Result 11 tells the caller that the POI was saved; onBackPressed returns 0.
			setResult(11, getIntent());
			finish();
		}

		public void onError(JSONObject result, int code, String error)
		{
			Util.ConfirmDialog(AddPoiAct.this, getString(R.string.error_service_data), getString(R.string.Mobile_Accept)).show();
		}

		public void onNetworkError()
		{
			Util.ConfirmDialog(AddPoiAct.this, getString(R.string.error_network_connect), getString(R.string.Mobile_Accept)).show();
		}
	};

	@Override
	public void onBackPressed()
	{
		setResult(0, getIntent());
		finish();
	}

	public void backClick(View v)
	{
		onBackPressed();
	}
}
