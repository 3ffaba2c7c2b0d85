package com.mobile.androidtracking2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;

import java.text.DecimalFormat;

/**
 * The state of the phone that goes into the info message.
 */
public class getStatePhone
{
	private Context _ctx = null;

	public getStatePhone(int type, Context ctx, LocationManager locationManager)
	{
		_ctx = ctx;
	}

	/** The battery percent from the sticky battery broadcast, as PATTERN_BATTERY ("057"). */
	public String getBatteryLevel()
	{
		Intent battery = _ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

		return new DecimalFormat(ConstantValue.PATTERN_BATTERY).format(level * 100 / scale);
	}
}
