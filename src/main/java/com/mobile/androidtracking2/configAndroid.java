package com.mobile.androidtracking2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The CONFIG_ values kept in SharedPreferences; a value never saved reads as its
 * CONFIG_DEFAULTVALUE_.
 */
public class configAndroid
{
	private SharedPreferences _pref = null;

	public configAndroid(Context ctx, String imei)
	{
		_pref = ctx.getSharedPreferences(ConstantValue.INTENT_NAME_CONFIGANDROID_CLASS, Context.MODE_PRIVATE);
	}

	/** The recording time in milliseconds. */
	public String getConfigTimeMilliSecond()
	{
		return _pref.getString(ConstantValue.CONFIG_CONFIGTIMEMILLISECOND, ConstantValue.CONFIG_DEFAULTVALUE_CONFIGTIMEMILLISECOND);
	}

	public void setConfigTimeMilliSecond(String value)
	{
		_pref.edit().putString(ConstantValue.CONFIG_CONFIGTIMEMILLISECOND, value).commit();
	}

	/** The image size as "WxH", for example "640x480". */
	public String getMediaImageSize()
	{
		return _pref.getString(ConstantValue.CONFIG_MEDIAIMAGESIZE, ConstantValue.CONFIG_DEFAULTVALUE_MEDIA_IMAGESIZE);
	}

	public void setMediaImageSize(String value)
	{
		_pref.edit().putString(ConstantValue.CONFIG_MEDIAIMAGESIZE, value).commit();
	}
}
