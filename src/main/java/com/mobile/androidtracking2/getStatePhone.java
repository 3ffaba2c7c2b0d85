package com.mobile.androidtracking2;

import android.content.Context;
import android.location.LocationManager;

// SKELETON: to be completed
public class getStatePhone
{
	public getStatePhone(int type, Context ctx, LocationManager locationManager)
	{
	}

	public String getBatteryLevel()
	{
		return "000";
	}
}
