/*
 * Appends one timestamped line to a per-day text file in a "Log" folder on external storage, but
 * only when Util.isExtStorageReady() reports the storage as usable. LoggerAPI calls WriteLog
 * around every database operation, so that trace ends up in this file.
 */
package com.mobile.androidtracking2;

import android.os.Environment;
import android.util.Log;

import midetec.project.nostra.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogFile {

    /*
    * Write Log
    * */
    public void WriteLog(String _message) {
        // When storage is not ready the message is dropped without any error or return value.
        if (Util.isExtStorageReady()) {
            try {
                String iLogFolder = "/Log";
                Log.i("LogFile", "Start Create Folder Log2");
                File myFolder = new File(Environment.getExternalStorageDirectory() + iLogFolder);
                // The result of mkdir is ignored, because it returns false when the folder already
                // exists. If the folder really cannot be made, the FileWriter below throws an
                // IOException instead.
                myFolder.mkdir();

                Calendar cal;
                SimpleDateFormat sdf;
                String strDateTime;
                // The single Calendar reading feeds both the file name and the line timestamp, so
                // a line written just before midnight still lands in that day's file.
                cal = Calendar.getInstance();
                sdf = new SimpleDateFormat("yyyyMMdd");
                strDateTime = sdf.format(cal.getTime());

                // one log file per day, opened in append mode
                Log.i("LogFile", "Start Create File Log2");
                // Append mode keeps earlier lines; the name is the eight-digit yyyyMMdd date
                // followed by "_trackingLog.txt".
                FileWriter f = new FileWriter(myFolder.getPath() + "/" + strDateTime + "_trackingLog.txt", true);

                sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                strDateTime = sdf.format(cal.getTime());

                Log.i("LogFile", "Start Write Data");
                try {
                    f.write(strDateTime + " : ");
                    f.write(_message);
                    f.write("\r\n");

                    // The writer is closed even when a write fails; only IOException is caught.
                    f.flush();
                } finally {
                    f.close();
                }
            } catch (IOException e) {
                // Failures reach only the Android log; the caller is never told.
                Log.e("LogFile", "Exception : " + e.getMessage());
            }
        }
    }
}
