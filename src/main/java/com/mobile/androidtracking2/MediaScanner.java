package com.mobile.androidtracking2;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media scanner index one file, so the gallery apps see it.
 */
public class MediaScanner
{
	public MediaScanner(Context ctx, File file)
	{
		MediaScannerConnection.scanFile(ctx, new String[] { file.getAbsolutePath() }, null, null);
	}
}
