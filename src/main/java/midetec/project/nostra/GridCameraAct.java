/*
 * Shows the pictures stored in AppConfig._fullPathImage as a three-column thumbnail grid and lets
 * the user add new ones with the system camera. onResume rebuilds the filename-to-thumbnail table
 * from disk and hands it to a GridCameraAdapter. cameraClick stores a temp target path on the
 * activity's own intent and starts the camera with request code 0. onActivityResult reads that
 * path back, rescales and recompresses the shot into the image folder, and adds it to the same
 * table. Results with code 5 carry a CarListMenuSelect value back to the caller, either forwarded
 * from a child activity or set to -1 on back.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import com.mobile.androidtracking2.LogFile;
import com.mobile.androidtracking2.Utility;
import com.mobile.androidtracking2.configAndroid;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class GridCameraAct extends Activity {
	
	private static final String DOT = ".";
	private static final int SCALE_BITMAP = 6;
		
	private GridView gridview = null;
	private GridCameraAdapter adapter = null;	
	private Bitmap bmp =null;
	private BitmapDrawable bmpDraw = null;
	/**
	 * Thumbnails keyed by file name, so each file appears at most once; the adapter is given this
	 * same table reference.
	 */
	private Hashtable<String, GridCameraValue> bmpList = null;
	
	/**
	 * _strImei starts every camera file name and is passed to configAndroid and Utility; the date,
	 * time and GPS fields below are overwritten by cameraClick and doGPSListener.
	 */
	private String _strImei = "";
	private String _strDate = "";
	private String _strTime = "";
	private String _strLongitude = "";
	private String _strLatitude = "";
	private String _strSpeed = "";
	private String _strDirection = "";
	private String _strSatInView = "";
	private boolean _bIsGPSFix = false;
	private configAndroid _configAndr = null;
	
	private Utility _utility = null;
	private Cursor cursor = null;
	private int columnIndex = 0;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.gridcameraview);                
        this.gridview = (GridView) this.findViewById(R.id.gridview);
        
        // The IMEI has to be read before the two helpers are built, since both take it in their
        // constructors.
        this._strImei = Util.getIMEI(this);
        _configAndr = new configAndroid(this, this._strImei);       
        _utility = new Utility(this, this._strImei);
    }    
        
    @Override
    protected void onResume(){
    	// Marks the app as running; onPause clears this again only when autoUpdate is off.
    	AppConfig.SetStatusApp(true);
    	if(!Util.isExtStorageReady()){
    		finish();
    	}
    	// The table is recreated on every resume, so files added or removed while paused are
    	// picked up and entries for removed files disappear.
    	File dir = new File(AppConfig._fullPathImage);
    	bmpList = new Hashtable<String, GridCameraValue>();
        
        String ext = this.getResources().getString(R.string.pic_extension);
        int picCount = 0;
        if (dir.exists()){
                File[] files = dir.listFiles();
                
                for (File file : files) {
                        String fileName = file.getName();
                        if(fileName.contains(DOT)){
                                // The suffix runs from the last dot and keeps it, e.g. "a.b.JPG"
                                // gives ".JPG", and it is compared with pic_extension ignoring
                                // case; names with no dot are skipped.
                                String suffix = fileName.substring(fileName.lastIndexOf(DOT), fileName.length());
                                if(suffix.equalsIgnoreCase(ext)){
                                                // Each thumbnail is decoded through
                                                // Util.getBitmapFromFile with a size argument of
                                                // 150; clearing the callback leaves the drawable
                                                // attached to no view.
                                                bmp = Util.getBitmapFromFile(this, file, 150);
                                                bmpDraw = new BitmapDrawable(bmp);
                                                bmpDraw.setAntiAlias(true);
                                                bmpDraw.setCallback(null);
                                                GridCameraValue entry = new GridCameraValue(file.getName(), bmpDraw);
                                                bmpList.put(file.getName(), entry);
                                                picCount++;
                                }
                        }
                }
        }
    	
    	// Each column gets a third of the screen width, e.g. 1080 pixels gives 360.
    	int colSize = Util.getCurrentDisplay(this).widthPixels / 3;
    	adapter = new GridCameraAdapter(this, bmpList, colSize);
    	this.gridview.setAdapter(adapter);
    	this.gridview.setClickable(true);
    	
    	super.onResume();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	// While autoUpdate is on, the status set in onResume is left as it is.
    	if(AppConfig.autoUpdate == false) {
    		AppConfig.SetStatusApp(false);
    	} 
    	
    	super.onPause();
    }
   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 0 is the camera request from cameraClick; the output path comes from
			// the extra cameraClick stored on this activity's own intent, not from data, because
			// the camera writes to the EXTRA_OUTPUT location.
			if(requestCode ==  0) { 
				String fileAbs = this.getIntent().getStringExtra("fileAbsolutePath");
				File fi = new File(fileAbs);
				String fileName = fi.getName();
				// save file to _fullPathImage 
				if(fi.exists()){
					File dir = new File(AppConfig._fullPathImage);
					if(!dir.exists()){
						dir.mkdirs();
					}
					
					// The configured size is read as two numbers joined by "x"; fewer than two
					// parts falls back to 640x480. Non-numeric parts throw NumberFormatException,
					// which the outer catch logs.
					String strTemp = _configAndr.getMediaImageSize();
					String[] strSizes = strTemp.split("x");
					
					if(strSizes.length < 2){
						strTemp = "640x480";
						strSizes = strTemp.split("x");
					}

					int newHeight = Integer.valueOf(strSizes[0].trim());
					int newWidth = Integer.valueOf(strSizes[1].trim());
					// Keeps the larger of the two numbers: "640x480" keeps 640 and "480x640" also
					// ends at 640, so the order of the two numbers does not matter.
					if(newHeight <= newWidth)
						newHeight = newWidth;
					
					final Bitmap bmp = Util.getBitmapFromFile(this, fi, newHeight);
		 
					// The rescaled copy overwrites any file of the same name in the image folder
					// at JPEG quality 50 of 100; closing in finally releases the stream even if
					// compress or flush throws.
					OutputStream outStream = null;
					outStream = new FileOutputStream(String.format("%s/%s", dir.getPath(), fileName));		 
					BufferedOutputStream bos = new BufferedOutputStream(outStream);					
					try {
						bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
						bos.flush();
					} finally {
						bos.close();
					}
					
					if(bmpList == null){
						bmpList = new Hashtable<String, GridCameraValue>();
					}
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					opts.inSampleSize = SCALE_BITMAP;	
					// The full rescaled bitmap, not a small thumbnail, is wrapped for the grid;
					// putting it under fileName replaces any entry the directory scan made for the
					// same name.
					bmpDraw = new BitmapDrawable(bmp);
					bmpDraw.setAntiAlias(true);
					bmpDraw.setCallback(null);	
					GridCameraValue val = new GridCameraValue(fileName, bmpDraw);
					bmpList.put(fileName, val);
					
					System.gc();
					
					// Points the adapter at this table in case bmpList was just created above.
					this.adapter.bmpList = this.bmpList;
				}
			} else {
				// For any other request, only result code 5 with a CarListMenuSelect other than -1
				// is passed on to this activity's caller, after which this activity finishes; a
				// -1, as onBackPressed sends, stops here.
				if (resultCode == 5) {
	                int intResult = data.getIntExtra("CarListMenuSelect", -1);
					if (intResult != -1) {
						setResult(5, data); //pass result back to calling activity
                        finish();
                    }
                }
			}
			// Runs for every request code, including when the camera file is missing, so the
			// adapter must already exist from onResume.
			this.adapter.notifyDataSetChanged();
			
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
	        if(e != null){
	        	Util.WriteException(e);
	        }
		}
	}
	
	public void cameraClick(View v){
		try{			
			// Date and time come from one Calendar reading and are formatted in the zone named by
			// R.string.utctime, so both parts describe the same instant.
			Calendar nowCalendar = Calendar.getInstance();
			Resources res = this.getResources();			
			
			SimpleDateFormat formatterDate = new SimpleDateFormat(res.getString(R.string.short_date_format));
			formatterDate.setTimeZone(TimeZone.getTimeZone(res.getString(R.string.utctime)));
			this._strDate = formatterDate.format(nowCalendar.getTime());
			
			SimpleDateFormat formatterTime = new SimpleDateFormat(res.getString(R.string.time_format));
			formatterTime.setTimeZone(TimeZone.getTimeZone(res.getString(R.string.utctime)));
			this._strTime = formatterTime.format(new Date(nowCalendar.getTimeInMillis()));
			
			// The folder path is built first and created with mkdirs before the file name is
			// appended, so only the directory is created here.
			StringBuilder strBld = new StringBuilder();
			strBld.append(Environment.getExternalStorageDirectory());
			strBld.append(SwitchPackage.tempCameraPath);
			
			File f = new File(strBld.toString());
			if(!f.exists()){
			    f.mkdirs();
			}
			
			// The file name is the IMEI, date and time joined by underscores, followed by
			// pic_extension; two shots with the same formatted date and time share one path.
			strBld.append(_strImei);
			strBld.append("_").append(this._strDate);
			strBld.append("_").append(this._strTime);
			strBld.append(res.getString(R.string.pic_extension));
			// The path is stored on this activity's own intent so onActivityResult can find it
			// later; the camera's result intent does not carry it.
			this.getIntent().putExtra("fileAbsolutePath",strBld.toString());
			
			// open the system camera and let it write the picture to the temp path
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strBld.toString())));
			this.startActivityForResult(intent, 0);
		} catch (Exception e) {
	        if(e != null){
	        	Util.WriteException(e);
	        }
		}
	}
	
	public void uploadClick(View v){
		Resources res = this.getResources();
		try{
			// if user does not select any picture show error
			if(adapter.currentSelected == null){
				Util.ConfirmDialog(this, res.getString(R.string.pelase_select_pic), res.getString(R.string.Common_OK)).show();
			} else {
				// adapter.currentSelected is set only by a thumbnail click; with a selection, the
				// activity just closes and sets no result.
				finish();
			}
		} catch (Exception e) {
	        if(e != null){
	        	Util.WriteException(e);
	        }
		}
	}
	
	public void createTextFile(String strMediaNameNoExt, String strPathFolderMedia, String strPackageMessage, LogFile log){
		try
		{
			// Failures go to the given log with the exception message, so log must be non-null
			// whenever an exception occurs.
			this._utility.createTextFile4ImageVideo(strPathFolderMedia, strMediaNameNoExt, strPackageMessage);
		}catch(Exception ex)
		{
			log.WriteLog("CreateTextFile UploadMedia : Exception = " + ex.getMessage());
		}
	}
	
	public void doGPSListener(String strDate,
			  String strTime,
			  String strLatitude,
			  String strLongitude,
			  String strSpeed,
			  String strDirection,
			  String strSatInView,
			  boolean isGPSFix)
	{
		// A best location from LocationHolder overrides the passed coordinates. Latitude gets at
		// least two integer digits and longitude three, each with five decimals, e.g. 7.5 becomes
		// "07.50000" and 100.5018 becomes "100.50180", before the northing and easting suffixes
		// are added.
		NumberFormat format_Lat = new DecimalFormat("#00.00000");
		NumberFormat format_Long = new DecimalFormat("#000.00000");
		Resources res = this.getResources();
		
		this._strDate = strDate;
		this._strTime = strTime;

		if(LocationHolder.lastBestLocation != null)
		{
			String strTemp = format_Lat.format(LocationHolder.lastBestLocation.getLatitude());
			this._strLatitude = strTemp + res.getString(R.string.northing);
			
			strTemp = format_Long.format(LocationHolder.lastBestLocation.getLongitude());
			this._strLongitude = strTemp + res.getString(R.string.easting);
		} else {
			// Without a stored location the caller's strings are kept as given, with no formatting
			// and no suffix.
			this._strLongitude = strLongitude;
			this._strLatitude = strLatitude;
		}
		
		this._strSpeed = strSpeed;
		this._strDirection = strDirection;
		this._strSatInView = strSatInView;
		this._bIsGPSFix = isGPSFix;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the menu has nothing to show.
		return true;
	}
	
	@Override
    public void onBackPressed(){
		// MapViewHolder.onPauseLocate is cleared unless the caller set backToList to true; a
		// missing extra counts as false.
		if(!this.getIntent().getBooleanExtra("backToList", false))
			MapViewHolder.onPauseLocate = false;
		
		Intent in = this.getIntent();
		// -1 tells the caller that no menu entry was chosen; onActivityResult here applies the
		// same rule and does not forward a -1.
		in.putExtra("CarListMenuSelect", -1);
		setResult(5, in); //pass result back to calling activity
		finish();
		super.onBackPressed();
    }
	
	public void gridCameraBackClick(View v){
		// The layout's back button behaves exactly like the hardware back key.
		this.onBackPressed();
	}
}
