package com.mobile.androidtracking2;

import android.content.Context;

// SKELETON: to be completed
public class Utility
{
	public Utility(Context ctx, String imei)
	{
	}

	public String getFormatPackage(int iLocateFrom, String imei, String date, String time, String latitude, String longitude, String speed, String direction, String battery, boolean isGPSFix, String satInView, int type)
	{
		return "";
	}

	public void createTextFile4ImageVideo(String folder, String nameNoExt, String message)
	{
	}
}
