/*
 * Runs the login screen: it collects a user name, password and Thai or English choice, and sends
 * the credentials to the login URL on a background task. LoginAsynTask fills AppConfig from the
 * JSON reply and hands its Message and Token to LoginResult. On success, LoginResult fetches the
 * map service configuration and opens MapAct. The inputs stay disabled from loginClick until one
 * of these outcomes re-enables them. The language buttons rebuild the layout through setAllView,
 * carrying the typed text across in _user and _pass.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import midetec.project.nostra.Service.CallServiceGet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends Activity  {
	/**
	 * Server Message values that get a localized string in LoginResult instead of being shown raw.
	 */
	private final String COMMON_USEREXDISABLE = "Common_UserExpDisable";
	private final String COMMON_USERPASSWORDINVALID = "Common_UserPasswordInvalid";
	private ProgressBar _loginProgress = null;
	private ImageButton _btnLogin = null;
	private EditText _txtUser = null;
	private EditText _txtPass = null;
	private RadioButton _engBtn = null;
	private RadioButton _thaiBtn = null;
	/**
	 * Typed text saved by engClick and thaiClick so setAllView can refill the new layout; these
	 * are separate from the AppConfig credentials.
	 */
	private String _user = "";
	private String _pass = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginview);

		_txtUser = (EditText) findViewById(R.id.txtUser);
		_txtUser.addTextChangedListener(txtWatcher);
		_txtUser.setOnTouchListener(onDeleteTouchListener);

		_txtPass = (EditText) findViewById(R.id.txtPwd);
		_txtPass.setOnTouchListener(onDeleteTouchListener);

		_loginProgress = (ProgressBar) findViewById(R.id.loginProgress);
		_btnLogin = (ImageButton) findViewById(R.id.btnLogin);
		_engBtn = (RadioButton) findViewById(R.id.rdoEng);
		_thaiBtn = (RadioButton) findViewById(R.id.rdothai);

		// Any locale other than "th" checks the English button.
		if (AppConfig.setLocale.compareTo("th") == 0) {
			_engBtn.setChecked(false);
			_thaiBtn.setChecked(true);
		} else {
			_engBtn.setChecked(true);
			_thaiBtn.setChecked(false);
		}

		// The user name is set before the password because txtWatcher is already attached, and
		// setting the user name clears the password field.
		_txtUser.setText(AppConfig._user);
		// "NULLDATA" stands in for the stored password
		if (AppConfig._pass != null && AppConfig._pass.length() > 0) _txtPass.setText("NULLDATA");
		else _txtPass.setText("");
	}

	/**
	 * Disabling the fields and button blocks a second login until LoginResult or its map service
	 * callbacks re-enable them.
	 */
	public void loginClick(View v) {
		_loginProgress.setVisibility(View.VISIBLE);

		try {
			if (_thaiBtn.isChecked())
				AppConfig.setLocale("th");
			else
				AppConfig.setLocale("en");

			_txtUser.setEnabled(false);
			_txtPass.setEnabled(false);
			_btnLogin.setEnabled(false);

			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// Parameter order matters: doInBackground reads params[0] as the account and params[1]
			// as the password.
			new LoginAsynTask().execute(_txtUser.getText().toString(), _txtPass.getText().toString());
		} catch (Exception e) {
			if (e != null) e.printStackTrace();

			_txtUser.setEnabled(true);
			_txtPass.setEnabled(true);
			_btnLogin.setEnabled(true);
		}
	}

	/**
	 * Chooses one of three outcomes: show the server message, report a missing token, or store the
	 * token and fetch the map service before opening MapAct.
	 */
	public void LoginResult(String _result, String _token) {
		final Resources res = getResources();

		// A reply of "\"\"\n" strips to an empty string, so it counts as no message and falls
		// through to the token check.
		if (_result != null && _result.replace("\"\"\n", "").length() > 0) {
			if (_result.compareTo(COMMON_USEREXDISABLE) == 0)
				showAlertDialog(res.getString(R.string.Common_UserExpDisable));
			else if (_result.compareTo(COMMON_USERPASSWORDINVALID) == 0)
				showAlertDialog(res.getString(R.string.Common_UserPasswordInvalid));
			else showAlertDialog(_result);

			_txtUser.setEnabled(true);
			_txtPass.setEnabled(true);
			_btnLogin.setEnabled(true);
			_loginProgress.setVisibility(View.GONE);
		} else if (_token == null || _token.length() == 0) {
			_btnLogin.setEnabled(true);
			_loginProgress.setVisibility(View.GONE);

			showAlertDialog(getString(R.string.login_invalid_token));
			_txtUser.setEnabled(true);
			_txtPass.setEnabled(true);
			_btnLogin.setEnabled(true);
			_loginProgress.setVisibility(View.GONE);
		} else {
			// The same token is stored both as the session token and the company token; the
			// company token then goes into the map service URL.
			AppConfig.setToken(_token);
			AppConfig.setCompanyToken(_token);

			String lang;
			// The map service takes one letter for language: "T" for Thai, "E" for anything else.
			if (AppConfig.setLocale.compareTo("th") == 0)
				lang = "T";
			else lang = "E";

			String strURL = String.format(AppConfig.MAPSERVICEURL, AppConfig.CompanyToken, lang);
			new CallServiceGet(new CallServiceGet.CallServiceListener() {
				@Override
				public void onSuccess(String resultAsJson) {
					try {
						JSONObject jObject = new JSONObject(resultAsJson);
						// The map service reply counts as valid only when its Message is empty; a
						// missing Message key throws JSONException and leaves MapService null.
						String Message = jObject.getString("Message");

						if (Message.length() > 0) {
							AppConfig.MapService = null;
						} else {
							AppConfig.MapService = resultAsJson;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppConfig.MapService = null;
					}

					// On success, finish removes this screen so Back from MapAct does not return
					// to login.
					if (AppConfig.MapService == null) showAlertDialog(res.getString(R.string.Common_UserPasswordInvalid));
					else {
						Intent tabInt = new Intent();
						tabInt.setClass(LoginAct.this, MapAct.class);
						tabInt.putExtra(getString(R.string.mode_key), getString(R.string.mode_track));

						startActivity(tabInt);
						finish();
					}

					_txtUser.setEnabled(true);
					_txtPass.setEnabled(true);
					_btnLogin.setEnabled(true);
					_loginProgress.setVisibility(View.GONE);
				}

				@Override
				public void onError(String error) {
					AppConfig.MapService = null;
					showAlertDialog(res.getString(R.string.Common_UserPasswordInvalid));
					_txtUser.setEnabled(true);
					_txtPass.setEnabled(true);
					_btnLogin.setEnabled(true);
					_loginProgress.setVisibility(View.GONE);
				}
			}).execute(new String[] { strURL });
		}
	}

	/**
	 * Performs the same map service fetch as LoginResult, but with a blocking URL read on a
	 * background thread. On failure, its dialog's OK clears AppConfig and restarts LoginAct; on
	 * success, it opens MapAct without finishing this screen.
	 */
	private class loadMapService extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			if (AppConfig.MapService == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginAct.this);
				// The dialog text is the literal word "Message", not a server value.
				builder.setMessage("Message").setCancelable(false).setPositiveButton(getResources().getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppConfig.ClearConfig();

						Intent loginInt = new Intent();
						loginInt.setClass(LoginAct.this, LoginAct.class);
						startActivity(loginInt);
						finish();

					}
				});

				AlertDialog alert = builder.create();
				if (!alert.isShowing()) alert.show();
			} else {
				Intent tabInt = new Intent();
				tabInt.setClass(LoginAct.this, MapAct.class);
				tabInt.putExtra(getString(R.string.mode_key), getString(R.string.mode_track));

				startActivity(tabInt);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String lang;
			// Same "T" or "E" language letter rule as in LoginResult.
			if (AppConfig.setLocale.compareTo("th") == 0)
				lang = "T";
			else lang = "E";

			String strURL = String.format(AppConfig.MAPSERVICEURL, AppConfig.CompanyToken, lang);

			try {
				URL url = new URL(strURL);
				URLConnection conn = url.openConnection();
				conn.setDoInput(true);
				String strLayer = Util.convertStreamToString(url.openStream());

				JSONObject jObject = new JSONObject(strLayer);
				String Message = jObject.getString("Message");

				// Every failure path, including a missing Message key, sets MapService to null,
				// and onPostExecute reads that null as failure.
				if (Message.length() > 0) {
					AppConfig.MapService = null;
				} else {
					AppConfig.MapService = strLayer;
				}
			} catch (MalformedURLException ne) {
				AppConfig.MapService = null;
			} catch (IOException ne) {
				AppConfig.MapService = null;
			} catch (JSONException ne) {
				AppConfig.MapService = null;
			}

			return null;
		}
	}

	/**
	 * Does the network login in doInBackground and keeps the parsed reply in jObj for
	 * onPostExecute, which runs on the UI thread.
	 */
	class LoginAsynTask extends AsyncTask<String, Void, Void> {
		private String _accname = null;
		private String _pwd = null;
		private JSONObject jObj = null;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// jObj is null when the request or JSON parse failed. It is assigned before the field
			// reads, so a reply missing RefreshRate or later keys still reaches LoginResult.
			if (jObj != null) {
				String token;
				try {
					// A reply without Token throws here, so LoginResult(null, null) shows the
					// invalid token dialog.
					token = jObj.getString("Token");
					AppConfig.setCompanyToken(token);

					LoginAct.this.LoginResult(jObj.getString("Message"), token);
				} catch (JSONException e1) {
					e1.printStackTrace();
					LoginAct.this.LoginResult(null, null);
				}

				// These steps run after LoginResult whatever its outcome, so the preference is
				// written after every parsed reply.
				AppConfig.getCompany(jObj, LoginAct.this);
				final String PREF_NAME = "xTrackConfig";
				SharedPreferences share;
				share = LoginAct.this.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
				share.edit().putBoolean("passwordIsEn", true).commit();
			} else LoginAct.this.LoginResult(null, null);
		}

		@Override
		protected Void doInBackground(String... params) {
			String pwd = params[1];
			String acc = params[0];

			// The placeholder set in onCreate means the password was not retyped, so the stored
			// AppConfig password is sent instead. Because the match ignores case, typing
			// "nulldata" also sends the stored password.
			if (pwd.equalsIgnoreCase("NULLDATA"))
				_pwd = AppConfig._pass;
			else
				_pwd = pwd;
			_accname = acc;

			try {
				String modelName = null;

				// Spaces in the device model are escaped by hand; for example, "ABC 12" becomes
				// "ABC%2012".
				if (android.os.Build.MODEL.contains(" ")) modelName = android.os.Build.MODEL.replaceAll(" ", "%20");
				else modelName = android.os.Build.MODEL;

				// LOGIN_URL receives four values in order: the encoded account, the encoded
				// password, the OS release and the model.
				String strURL = String.format(AppConfig.LOGIN_URL, URLEncoder.encode(_accname, "UTF-8"), URLEncoder.encode(_pwd, "UTF-8"), android.os.Build.VERSION.RELEASE, modelName);
				URL url = new URL(strURL);

				URLConnection conn = url.openConnection();
				conn.setDoInput(true);
				String strLayer = Util.convertStreamToString(url.openStream());
				jObj = new JSONObject(strLayer);

				// These calls run in order and stop at the first missing key, so AppConfig can be
				// left partly updated. The user and password are saved only after RefreshRate has
				// been read.
				int refreshRate = jObj.getInt("RefreshRate");
				AppConfig.setRefreshRate(refreshRate);
				AppConfig.setUser(_accname);
				AppConfig.setPsw(_pwd);
				AppConfig.setDept(jObj.getString("Dept"));
				AppConfig.setComp(jObj.getString("Comp"));
				AppConfig.setUlev(jObj.getString("Ulev"));
			} catch (Exception e) {
				if (e != null) e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * Shows a non-cancelable dialog whose OK button only dismisses it.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Any change to the user name clears the password
	private TextWatcher txtWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// This also fires when the text is set from code, which is why the code sets the
			// password only after the user name.
			_txtPass.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	// Releasing a touch on the right 30 pixels of a field clears it; clearing the user name also clears the password
	private View.OnTouchListener onDeleteTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText edittxt = (EditText) v;
			// The hit area is the rightmost 30 pixels of the field, using the field's edges in its
			// parent. For example, if right is 500, a release at raw x 480 falls inside.
			Rect rect = new Rect(edittxt.getRight() - 30, edittxt.getTop(), edittxt.getRight(), edittxt.getBottom());
			int fX = (int) event.getRawX();
			// The x position is a raw screen coordinate, while y is the touch offset within the
			// field plus the field's top.
			int fY = (int) event.getY() + rect.top;

			if ((event.getAction() == MotionEvent.ACTION_UP) && ((fX >= rect.left) && (fX <= rect.right) && (fY >= rect.top) && (fY <= rect.bottom))) {
				edittxt.setText("");

				if (edittxt.getId() == R.id.txtUser)
					_txtPass.setText("");
			}

			// Returning false lets the EditText still handle the touch normally.
			return false;
		}
	};

	/**
	 * Saves the locale and makes it the default; a null or empty value keeps the current default.
	 * It then updates the resources configuration and re-inflates the layout so strings reload in
	 * the new language. The view fields and listeners must be bound again because the old
	 * references point at discarded views.
	 */
	private void setAllView(String Value) {
		AppConfig.setLocale(Value);

		Locale myLocale = null;

		if ((Value != null) && (Value.length() != 0))
			myLocale = new Locale(Value);
		else
			myLocale = Locale.getDefault();

		Locale.setDefault(myLocale);
		android.content.res.Configuration myConfig = new android.content.res.Configuration();
		myConfig.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(myConfig, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.loginview);

		_txtUser = (EditText) findViewById(R.id.txtUser);
		_txtUser.addTextChangedListener(txtWatcher);
		_txtUser.setOnTouchListener(onDeleteTouchListener);

		_txtPass = (EditText) findViewById(R.id.txtPwd);
		_txtPass.setOnTouchListener(onDeleteTouchListener);

		_loginProgress = (ProgressBar) findViewById(R.id.loginProgress);
		_btnLogin = (ImageButton) findViewById(R.id.btnLogin);
		_engBtn = (RadioButton) findViewById(R.id.rdoEng);
		_thaiBtn = (RadioButton) findViewById(R.id.rdothai);

		// Setting the user name clears the password through txtWatcher, so the password is
		// restored afterwards.
		_txtUser.setText(_user);
		_txtPass.setText(_pass);
	}

	/**
	 * The text is saved before setAllView replaces the views, and the radio buttons are checked
	 * afterwards on the newly inflated layout.
	 */
	public void engClick(View v) {
		_user = _txtUser.getText().toString();
		_pass = _txtPass.getText().toString();

		setAllView("en");
		_engBtn.setChecked(true);
		_thaiBtn.setChecked(false);
	}

	public void thaiClick(View v) {
		_user = _txtUser.getText().toString();
		_pass = _txtPass.getText().toString();

		setAllView("th");
		_engBtn.setChecked(false);
		_thaiBtn.setChecked(true);
	}
}
