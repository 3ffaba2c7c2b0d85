package midetec.project.nostra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * Settings: auto update on or off, and log out.
 */
public class SettingAct extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingview);
		setTitle(R.string.Mobile_Setting);
		((CheckBox) findViewById(R.id.chkAutoUpdate)).setChecked(AppConfig.autoUpdate);
	}

	public void autoUpdateClick(View v)
	{
		AppConfig.autoUpdate = ((CheckBox) v).isChecked();
	}

	public void logOutClick(View v)
	{
		AppConfig.ClearConfig();
		Intent in = getIntent();
		in.putExtra("LogOut", true);
		setResult(4, in);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// As in MenuMedia: location updates resume unless this was opened from the list, and
		// result 5 with -1 tells the caller that nothing was chosen.
		if (!getIntent().getBooleanExtra("backToList", false))
			MapViewHolder.onPauseLocate = false;

		Intent in = getIntent();
		in.putExtra("CarListMenuSelect", -1);
		setResult(5, in);
		finish();
	}

	public void backClick(View v)
	{
		onBackPressed();
	}
}
