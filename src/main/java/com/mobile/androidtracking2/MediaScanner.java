package com.mobile.androidtracking2;

import android.content.Context;

import java.io.File;

// SKELETON: to be completed
public class MediaScanner
{
	public MediaScanner(Context ctx, File file)
	{
	}
}
