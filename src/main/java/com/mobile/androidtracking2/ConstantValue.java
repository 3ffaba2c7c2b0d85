/*
 * Holds the tracking app's shared constants: intent names, configuration keys with their default
 * values, number pattern strings, media folder paths, message and point field keys, and the name
 * and columns of the SQLite log table. Every member is public static final, so nothing here is
 * computed or changed at run time. LoggerAPI reads LOG_TABLE and the COL_ names to build, fill and
 * query its log table, so those values decide that table's schema.
 */
package com.mobile.androidtracking2;

public class ConstantValue {

    public static final String INTENT_NAME_CONFIGANDROID_CLASS = "ConfigAndroid";
    public static final String INTENT_NAME_IMEI = "IMEI";

    public static final String MY_DB_NAME = "TRACKnFLEET";
    public static final String CTOC_MY_DB_NAME = "CTOC.db";
    public static final String CONFIG_CONFIGSERVERIP = "ConfigSeverIP";
    public static final String CONFIG_CONFIGPORT = "ConfigPort";
    public static final String CONFIG_CONFIGTIMEMILLISECOND = "ConfigTimeMilliSecond";
    public static final String CONFIG_CONFIGTIMEPERIOD = "ConfigTimePeriod";
    public static final String CONFIG_CONFIGTIME = "ConfigTime";
    public static final String CONFIG_PASSWORD = "Password";
    public static final String CONFIG_MEDIAURL = "MediaUrl";
    public static final String CONFIG_MEDIATIMESECOND = "MediaTimeSecond";
    public static final String CONFIG_MEDIATIME = "MediaTime";
    public static final String CONFIG_MEDIATIMEPERIOD = "MediaTimePeriod";
    public static final String CONFIG_MEDIAIMAGESIZE = "MediaImageSize";
    public static final String CONFIG_RECEIVE_KEY = "Receive_Key";
    public static final String CONFIG_NUMROWINBUFFER = "NumRowInBuffer";
    public static final String CONFIG_ROWINLOCATOR = "RowInLocator";

    /**
     * Default values are all strings, even the numeric ones: CONFIG_DEFAULTVALUE_CONFIGPORT is the
     * text "5003", not an int, and any code using it has to parse it.
     */
    public static final String CONFIG_DEFAULTVALUE_RECEIVEKEY = "TrackingMobile";
    public static final String CONFIG_DEFAULTVALUE_CONFIGSERVERIP = "gateway.vendor.example";
    public static final String CONFIG_DEFAULTVALUE_CONFIGPORT = "5003";
    public static final String CONFIG_DEFAULTVALUE_CONFIGTIMEMILLISECOND = "60000";
    /**
     * These four strings differ in form ("Minutes" is plural, "Second" and "Hour" are not), so
     * code that compares them must use the exact spelling shown.
     */
    public static final String CONFIG_DEFAULTVALUE_TIMEPERIOD_SECOND = "Second";
    public static final String CONFIG_DEFAULTVALUE_TIMEPERIOD_MILLISECOND = "Millisecond";
    public static final String CONFIG_DEFAULTVALUE_TIMEPERIOD_MINUTES = "Minutes";
    public static final String CONFIG_DEFAULTVALUE_TIMEPERIOD_HOUR = "Hour";
    public static final String CONFIG_DEFAULTVALUE_MEDIA_URL = "http://gateway.vendor.example/media/";
    public static final String CONFIG_DEFAULTVALUE_MEDIA_TIMESECOND = "20";
    public static final String CONFIG_DEFAULTVALUE_MEDIA_TIME = "20";
    public static final String CONFIG_DEFAULTVALUE_MEDIA_IMAGESIZE = "640x480";
    public static final String CONFIG_DEFAULTVALUE_PASSWORD = "PASSWORD_PLACEHOLDER";
    public static final String CONFIG_DEFAULTVALUE_NUM_ROW_BUFFER = "10";
    public static final String CONFIG_DEFAULTVALUE_ROWINLOCATOR = "10000";
    public static final String CONFIG_DEFAULTVALUE_CONFIGTIME = "1";

    /**
     * Unlike the configuration defaults above, this value is a long and not a string.
     */
    public static final long SLEEP_TIMER = 20000;

    public static final String PATTERN_LATITUDE = "#00.00000";
    public static final String PATTERN_LONGITUDE = "#000.00000";
    public static final String PATTERN_DIRECTION = "000";
    public static final String PATTERN_SATINVIEW = "0";
    public static final String PATTERN_SPEED = "000";
    public static final String PATTERN_BATTERY = "000";

    /**
     * Keys for fields of messages and point data.
     */
    public static final String PREFIX = "$ML";
    public static final String REF = "ref";
    public static final String POIID = "poiid";
    public static final String IMG = "img";
    public static final String E = "e";
    public static final String DESC = "desc";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String N = "n";
    public static final String RAD = "rad";
    public static final String LOCATION = "location";
    public static final String NAME = "name";
    public static final String ISPOI = "isPoi";

    /**
     * Each of these paths starts and ends with a slash, so joining one onto a base directory that
     * already ends in a slash gives a double slash.
     */
    public static final String CAMERA_PATH = "/UploadImage/";
    public static final String VIDEO_PATH = "/UploadVideo/";
    public static final String TEMP_CAMERA_PATH = "/TRACKnFLEET/tmp/";

    public static final String KEY_CAPTURE_IMEI = "imei";
    public static final String KEY_CAPTURE_ORIENTATION = "orientationImage";
    public static final String KEY_CAPTURE_VIDEOEXT = "videoExt";
    public static final String KEY_CAPTURE_FOLDERMEDIA = "folderMedia";
    public static final String KEY_CAPTURE_MEDIANAME_NOEXT = "nameMediaNoExt";
    public static final String KEY_CAPTURE_PACKAGEMESSAGE = "packageMessage";
    public static final String KEY_PASS_ZIP = "MobilePassword";

    public static final String CTOC_CAMERA_PATH ="/CTOC/Images/";
    public static final String CTOC_TEMP_CAMERA_PATH ="/CTOC/tmp/";

    /**
     * LoggerAPI uses LOG_TABLE in its CREATE and delete-all statements, but its raw SELECT and
     * DELETE strings spell out "LogSentData" literally, so a rename here must also be made there.
     */
    public static final String LOG_TABLE = "LogSentData";
    /**
     * "_id" also appears literally in LoggerAPI's CREATE statement, which makes it the VARCHAR
     * primary key, so changing COL_ID alone would break inserts.
     */
    public static final String COL_ID = "_id";
    public static final String COL_MESSAGE = "message";
    /**
     * Stored as an INTEGER column; LoggerAPI writes the caller's int into it unchanged.
     */
    public static final String COL_FLAG_SEND_COMPLETE = "flag_send_complete";
}
