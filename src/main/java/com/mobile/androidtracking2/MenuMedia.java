/*
 * Shows a media menu whose buttons open image capture, video recording, an album or media
 * settings, and passes navigation choices back to the screen that launched it. Every choice goes
 * back as result code 5 with a "CarListMenuSelect" extra: back sends -1, menu items with ids below
 * 3 send the MenuManager choice, POI sends 3, and a code 5 from settings is passed on. A result of
 * 0 from settings closes this menu, 99 is passed on, and 4 with LogOut opens login.
 */
package com.mobile.androidtracking2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import midetec.project.nostra.AppConfig;
import midetec.project.nostra.GalleryAct;
import midetec.project.nostra.LoginAct;
import midetec.project.nostra.MapViewHolder;
import midetec.project.nostra.MenuManager;
import midetec.project.nostra.R;
import midetec.project.nostra.Util;

/**
 * Media menu: capture an image, record a video, open the album or the media settings.
 */
public class MenuMedia extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menumedia);
		setTitle(R.string.Mobile_Media);
		
	}
	
	@Override
    public void onBackPressed(){
		
		// Location pausing is cleared unless the launch intent carries a true "backToList" extra.
		if(!getIntent().getBooleanExtra("backToList", false)){
			MapViewHolder.onPauseLocate = false;
		}
		
		// The launch intent is reused as the result, so its extras go back along with the -1
		// selection.
		Intent in = getIntent();
		in.putExtra("CarListMenuSelect", -1);
		setResult(5, in);
		finish();
		super.onBackPressed();
    }
	
	public void onPressCapture(View view){
		Intent intentCaptureImage = new Intent(this, MediaCaptureImage.class);
		startActivity(intentCaptureImage);
	}
	public void onPressRecord(View view){
		Intent intentRecordVideo = new Intent(this, MediaRecordVideo.class);
		startActivity(intentRecordVideo);
	}
	public void onPressAlbum(View view){
		Intent intentGallery = new Intent(this, GalleryAct.class);
		startActivity(intentGallery);
	}
	public void onPressSetting(View view){
		// The launch intent is reused here too, so its extras plus the IMEI reach MediaMode;
		// onActivityResult ignores request code 1.
		Intent settingInt = getIntent();
		settingInt.putExtra("imei", Util.getIMEI(this));
		settingInt.setClass(this,
				MediaMode.class);
		startActivityForResult(settingInt, 1);
		
	}
	
	/**
	 * Preparing Option Menu For Creating.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuManager.CreateMenu(menu, getString(R.string.Mobile_Media), this);
    	return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Handles a menu choice and passes the selection back to the caller.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        try{
        	// If List Menu Items is Found, Do this...
	        int selectedMenu = MenuManager.MenuChoice(item, this);
	        
	        // A negative choice leaves handled false, and so does any exception thrown below.
	        if(selectedMenu > -1)
				handled = true;
	        
		// Ids 0 to 2 close this menu with the chosen index; the POI id closes it with the fixed
		// index 3.
		if (handled && item.getItemId() < 3){
			Intent in = getIntent();
			in.putExtra("CarListMenuSelect", selectedMenu);
			setResult(5, in);
			finish();
		}
		
		else if(item.getItemId() == MenuManager.POI){
			Intent in = getIntent();
			in.putExtra("CarListMenuSelect", 3);
			setResult(5, in);
			finish();
		}
        } catch(Exception e){
        	Log.e("xTrack", "Exception : " + e.getMessage());
        	handled = false;
        }
		return handled;
	}
	
	public void backClick(View v) {
		onBackPressed();
	}
	
	/*
     * Back Action for using for finish activity and back to preview Activity List.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Code 0 is the platform's cancel result, so a cancelled settings screen also closes this
    	// menu.
    	if(resultCode == 0){
    		finish();
    	} else if (resultCode == 4) {
    		// Stop Update Location.
    		if(data.getBooleanExtra("LogOut", false)){
    			MapViewHolder.onPauseLocate = true;
    			Intent in = new Intent();
    			in.setClass(this, LoginAct.class);
    			startActivity(in);
    			finish();
    		}
    	}  else if (resultCode == 5) {
    		// The same -1 default is used here, so a missing selection is passed on as -1.
    		int iCarListMenuSelect = data.getIntExtra("CarListMenuSelect", -1);
    		data.putExtra("CarListMenuSelect", iCarListMenuSelect);
    		setResult(5, data);
    		finish();
    	} else if (resultCode == 99) {
    		setResult(99, data);
    		finish();
    	}
    }
    
    @Override
    protected void onResume() {
    	AppConfig.SetStatusApp(true);
    	super.onResume();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	// Status is cleared on pause only when auto update is off, while onResume always sets it.
    	if(!AppConfig.autoUpdate)
			AppConfig.SetStatusApp(false);
    	super.onPause();
    }
}
