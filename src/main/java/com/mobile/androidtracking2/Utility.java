package com.mobile.androidtracking2;

import android.content.Context;
import android.util.Log;

import midetec.project.nostra.DBApiAlbum;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Builds the info message of a picture or video and writes it next to the media file.
 */
public class Utility
{
	private Context _ctx = null;

	public Utility(Context ctx, String imei)
	{
		_ctx = ctx;
	}

	/** ConstantValue.PREFIX, then every field in argument order, comma-separated. */
	public String getFormatPackage(int iLocateFrom, String imei, String date, String time, String latitude, String longitude, String speed, String direction, String battery, boolean isGPSFix, String satInView, int type)
	{
		StringBuilder strBld = new StringBuilder(ConstantValue.PREFIX);

		strBld.append(",").append(iLocateFrom);
		strBld.append(",").append(imei);
		strBld.append(",").append(date);
		strBld.append(",").append(time);
		strBld.append(",").append(latitude);
		strBld.append(",").append(longitude);
		strBld.append(",").append(speed);
		strBld.append(",").append(direction);
		strBld.append(",").append(battery);
		strBld.append(",").append(isGPSFix);
		strBld.append(",").append(satInView);
		strBld.append(",").append(type);

		return strBld.toString();
	}

	/** Writes the message to <folder>/<nameNoExt>.txt and records the name in the album. */
	public void createTextFile4ImageVideo(String folder, String nameNoExt, String message)
	{
		try
		{
			File dir = new File(folder);
			dir.mkdirs();

			FileWriter writer = new FileWriter(new File(dir, nameNoExt + ".txt"));
			writer.write(message);
			writer.close();

			DBApiAlbum album = new DBApiAlbum(_ctx).openWrite();
			album.insertName(nameNoExt);
			album.close();
		}
		catch (IOException e)
		{
			Log.e("Utility", "createTextFile4ImageVideo : " + e.getMessage());
		}
	}
}
