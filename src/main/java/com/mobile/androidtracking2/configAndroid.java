package com.mobile.androidtracking2;

import android.content.Context;

// SKELETON: to be completed
public class configAndroid
{
	public configAndroid(Context ctx, String imei)
	{
	}

	public String getConfigTimeMilliSecond()
	{
		return ConstantValue.CONFIG_DEFAULTVALUE_CONFIGTIMEMILLISECOND;
	}

	public String getMediaImageSize()
	{
		return ConstantValue.CONFIG_DEFAULTVALUE_MEDIA_IMAGESIZE;
	}
}
