/*
 * Shows the tracked cars as an expandable list grouped by department, refreshes it from a web
 * service on a timer, and lets the user filter and pick the cars to follow. Each load runs
 * getLists on the UI thread, which starts a makeList task that downloads and parses the list. The
 * returnRes runnable binds the result to the adapter and schedules the next load after
 * AppConfig._refreshRate. The _isNotInterval flag and the handler callbacks decide whether another
 * refresh is queued. Navigation choices and results from child screens are passed back to the
 * caller through setResult codes before the activity finishes.
 */
package midetec.project.nostra;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mobile.androidtracking2.MenuMedia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps two copies of the data: m_lists holds every group from the last download, and
 * m_SelectedLists holds a filtered copy built by the search and selection filters and shown by the
 * adapter.
 */
public class CarListAct extends ExpandableListActivity {
	
	/**
	 * Created on the first successful load in returnRes; several methods below dereference it, so
	 * they assume a load has already finished.
	 */
	private CarListAdapter m_adapter;
    
	private RadioGroup rdoGroup;
	
	/**
	 * Message codes the login service can return; onPostExecute maps them to localized error
	 * strings.
	 */
	private final String COMMON_USEREXDISABLE = "Common_UserExpDisable";
	private final String COMMON_USERPASSWORDINVALID = "Common_UserPasswordInvalid";

	/**
	 * Only shown while the adapter is missing or empty, so the first load blocks the screen and
	 * later refreshes do not.
	 */
	private ProgressDialog m_ProgressDialog = null;

	/**
	 * Full department-to-group map from the last download, keyed by department name; it is
	 * replaced as a whole by each successful task result.
	 */
	private Hashtable<String, CarGroup> m_lists = null;
	/**
	 * Rebuilt from scratch by every filter call and then handed to the adapter as its data source.
	 */
	private Hashtable<String, CarGroup> m_SelectedLists = null;
	private int 				_scrWidth = 0;
	private ImageButton 		_btnEdit = null;
	private ImageButton 		_btnDone = null;
	private ImageButton			_btnViewMap = null;
	private TextView			_title = null;
	private static final String EDIT = "Edit List";
	private static final String LIST = "List";
	/**
	 * Format string with one placeholder for the formatted time; it is read from resources in
	 * onCreate before any load can use it.
	 */
	private static String 		LAST_UPDATE_FMT = "";
	private static final String DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	/**
	 * Created in onCreate; onResume only starts a load once this is non-null, and it carries the
	 * delayed getLists refreshes.
	 */
	private Handler 			_hnd = null;
	/**
	 * True between Edit and Done; it stops returnRes and checkEnabled from switching back to the
	 * filtered list during a refresh.
	 */
	private boolean 			_isEdit = false;
	/**
	 * Holds the list's scroll and expansion state across an adapter rebind, so a timed refresh
	 * does not jump the list back to the top.
	 */
	private Parcelable 			_listViewState = null;
	private ExpandableListView 	_lstView = null;
	private TextView			_txtLastUpdate = null;
	public  ImageView           _imageRefresh = null;
	public  ProgressBar         _progressRefresh = null;
	/**
	 * When true, no further timed refresh is queued, and a running task skips the download and
	 * returns AppConfig.Cars as it is. It is set while leaving for another screen and cleared by a
	 * manual refresh or by results 100 and 200.
	 */
	private boolean				_isNotInterval = false;
	private RelativeLayout		_refreshLayout = null;
	private makeList			mMakeList = null;
	private EditText 			_searchCar = null;
	/**
	 * Sorted group names filled by sortHead; the filter methods iterate it, so sortHead must run
	 * before each loop that reads it.
	 */
	private Vector<String>		groupVector = null;
	private ToggleButton		_btnSelectAll = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlistlayout_new);
		
		// Marks the list, not the map, as the current tracking view while this screen is open.
		MapAct.lastTrackIsMap = false;
		rdoGroup = (RadioGroup) findViewById(R.id.rdoGroup);
		rdoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
	    {
	        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) 
	        {
	            int rdoId = radioGroup.getCheckedRadioButtonId();
	                   
	            clickRadioTab(rdoId);
	        }
	    });
		
		_title = (TextView) findViewById(R.id.carListTitle);
		_btnEdit = (ImageButton) findViewById(R.id.btnEditList);
		_btnDone = (ImageButton) findViewById(R.id.btnEditListDone);
		_btnViewMap = (ImageButton) findViewById(R.id.btnViewMap);
		_txtLastUpdate = (TextView) findViewById(R.id.txtLastUpdate);
		_scrWidth = getWindowManager().getDefaultDisplay().getWidth();
		_lstView = getExpandableListView();
		_imageRefresh = (ImageView)findViewById(R.id.imageRefresh);
	    _progressRefresh = (ProgressBar)findViewById(R.id.progressRefresh);
	    _progressRefresh.setIndeterminate(true);
	    _refreshLayout = (RelativeLayout)findViewById(R.id.refreshLayout);
	    _searchCar = (EditText)findViewById(R.id.txtSearch);
	    _btnSelectAll = (ToggleButton)findViewById(R.id.btnSelectAll);
	    Resources res = getResources();
		LAST_UPDATE_FMT = res.getString(R.string.last_sync);
		
		_searchCar.setOnTouchListener(onDeleteTouchListener);
		_searchCar.addTextChangedListener(new TextWatcher() {
          
          // The title text tells the two modes apart. In edit mode every matching car is shown and
          // checkEnabled restores the edit controls. Otherwise only selected cars that match are
          // shown. Every group is then expanded again because the adapter contents were replaced.
          public  void onTextChanged(CharSequence s, int start, int before, int count) {
          
        	    Resources res = getResources();
	            String getTitle = res.getString(R.string.Mobile_EditList);
	            if (_title.getText().toString().compareTo(getTitle)==0)
	            {
	            	searchCarEdit(s);
	            	checkEnabled();
	            }
	            else
	            {
	            	searchCar(s);
	            }
	            expandList();
          }                           

          public  void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }
          
          public void afterTextChanged(Editable s) {
          }
        });
		
		// The first load does not start here; onResume runs getLists once this handler exists.
		try {			
			
			_hnd = new Handler();
	        
		} catch(Exception e) {
			if (e!=null)
				Util.WriteException(e);
		}
		
		// Single choice keeps at most one row highlighted.
		_lstView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
	}
	
	/**
	 * Settings and the tab with id 4 open another screen for result, marking the map view holder
	 * so location updates pause. POI and every other tab hand the choice back to the caller as
	 * result 5, with the tab id in CarListMenuSelect, and close this screen. The keyboard is
	 * hidden after any choice; the return value is not used by the radio listener.
	 */
	private boolean clickRadioTab(int itemID){
		
		if (itemID == R.id.rdoSetting) { // Setting
			MapViewHolder.onPauseLocate = true;
			Intent in = getIntent();
			in.setClass(CarListAct.this,
					SettingAct.class);
			in.putExtra("backToList", true);
			startActivityForResult(in, 4);
		} else if (itemID == 4) {
			MapViewHolder.onPauseLocate = true;
			Intent in = getIntent();
			in.setClass(CarListAct.this,
					MenuMedia.class);
			in.putExtra("backToList", true);
			startActivityForResult(in, 4);
		} else if (itemID == R.id.rdoPoi) {
			Intent in = getIntent();
			in.putExtra("CarListMenuSelect", R.id.rdoPoi);
			setResult(5, in);
			finish();
		} else if (itemID == R.id.rdoSetting) { // Setting
			MapViewHolder.onPauseLocate = true;
			Intent in = getIntent();
			in.setClass(CarListAct.this,
					SettingAct.class);
			in.putExtra("backToList", true);
			startActivityForResult(in, 0);
		} else {
			int indexItemID = -1;
			if (itemID == R.id.rdoTrack) {
				indexItemID = 0;
			} else if (itemID == R.id.rdoFind) {
				indexItemID = 1;
			} else if (itemID == R.id.rdoRoute) {
				indexItemID = 2;
			}

			// indexItemID is -1, 0, 1 or 2 here, so every tab not matched above reaches this
			// block.
			if (indexItemID < 3){

				Intent in = getIntent();
				in.putExtra("CarListMenuSelect", itemID);
				setResult(5, in);
				finish();
			}
		}
		
		hideSoftKeyboard();
		
		return false;
	}
	
	/**
	 * getCurrentFocus is checked first because hideSoftInputFromWindow needs a window token from a
	 * focused view.
	 */
	public void hideSoftKeyboard() {
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	// Clears the search text when the right edge of the field is tapped
	private View.OnTouchListener onDeleteTouchListener = new View.OnTouchListener(){
		   
		  @Override
		  public boolean onTouch(View view, MotionEvent event) {
		   // The clear zone is the last 30 pixels of the field's width, taken in its parent's
		   // coordinates. X comes from the raw screen position and Y is the touch offset plus the
		   // field's top. For example, with the field's right edge at 700, a finger lifted at raw
		   // x 685 falls in 670..700 and clears the text.
		   final EditText edittxt = (EditText) view;
		    
		   Rect rect = new Rect(edittxt.getRight() - 30, edittxt.getTop(), edittxt.getRight(), edittxt.getBottom());
		   int fX = (int) event.getRawX(); 
		   int fY = (int) event.getY()+rect.top; 
		    
		   if(event.getAction() == MotionEvent.ACTION_UP) {
		    if(fX >= rect.left && fX <= rect.right && fY >= rect.top && fY <= rect.bottom) {
		     edittxt.setText("");
		    }
		   }
		   // Returning false lets the EditText still handle the touch, so focus and cursor
		   // placement keep working.
		   return false;
		  }
	};
	

	/**
	 * Moves the expand arrow to the right edge, spanning from 35 dp to 5 dp short of the screen
	 * width. API 18 and later use the layout-direction-aware setter; older versions use the plain
	 * one.
	 */
	private void setGroupIndicatorToRight() {

		/* Get the screen width */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	        _lstView.setIndicatorBounds(width-getDipsFromPixel(35), width-getDipsFromPixel(5));
	    else
	    	_lstView.setIndicatorBoundsRelative(width-getDipsFromPixel(35), width-getDipsFromPixel(5));
	}
	
	/**
	 * Multiplies by the display density and rounds half up. At density 2.0, 35 gives 70.5, which
	 * is cast down to 70 pixels.
	 */
	public int getDipsFromPixel(float pixels) {
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Codes 4, 6, 7, 9, 12 and 99 from a child screen are passed straight to this screen's
		// caller and this screen closes. Code 5 is passed on only when it carries a menu choice.
		// Setting _isNotInterval first keeps returnRes from queuing another refresh while the
		// screen closes. Code 100 returns to the full list in edit mode, and code 200 reapplies
		// the selection filter.
		if (resultCode == 4) {
			setResult(4, data);
			finish();
		} else if (resultCode == 5) {
			int selected = data.getIntExtra("CarListMenuSelect", -1);
			if (selected != -1) {
				setResult(5, data);
				finish();
			}
		} else if (resultCode == 6) {
			this._isNotInterval = true;
			setResult(6, data);
			finish();
		} else if (resultCode == 7) {
			this._isNotInterval = true;
			setResult(7, data);
			finish();
		} else if (resultCode == 9) {
			setResult(9, data);
			finish();
		} else if (resultCode == 12) {
			this._isNotInterval = true;
			setResult(12, data);
			finish();
		} else if (resultCode == 99) {
			setResult(99, data);
			finish();
		} else if (resultCode == 100) {
			this._isNotInterval = false;
			m_adapter.editMode = true;
			m_adapter.setDataSource(m_lists);
			m_adapter.notifyDataSetChanged();
			expandList();
			checkEnabled();
		}else if (resultCode == 200) {
			this._isNotInterval = false;
			selectedCarFilter();
		}
	}

	@Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
            try 
            {
            	// The child Car comes from the adapter's current data, so in list mode it is one
            	// of the filtered cars, not an index into m_lists.
            	super.onChildClick(parent, v, groupPosition, childPosition, id);

	            Car c = (Car)m_adapter.getChild(groupPosition, childPosition);
            
	            if (c != null)
	            {
	            	// Stops the refresh cycle while the detail screen is open; onResume restarts
	            	// loading on return.
	            	this._isNotInterval = true;
	            	// The launching intent is reused, so extras it already holds travel to
	            	// CarDetailAct along with the department, asset id and current edit mode.
	            	Intent detailInt = getIntent();
                                
                    detailInt.setClass(this, CarDetailAct.class);
                    detailInt.putExtra("group", c.Department);
                    detailInt.putExtra("car", c.AssetID);
                    detailInt.putExtra("currentMode", m_adapter.editMode);
                    detailInt.putExtra("fromList", true);
                                    
                    startActivityForResult(detailInt, 0);
                    MapAct.lastTrackIsMap = true;
	            }
	            
            } catch (Exception e)
            {
            	if (e!=null)
            		Util.WriteException(e);
            }
            
            // Returning true consumes the click whether or not a car was found.
            return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the options menu through MenuManager, passing the Track label.
		MenuManager.CreateMenu(menu,getString(R.string.Mobile_Track),this);
		return true;
	}
	/**
	 * Works like clickRadioTab for menu items, except that POI returns the fixed value 3 in
	 * CarListMenuSelect instead of an item id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null)
			return false;

		int itemID = item.getItemId();

		if (itemID == R.id.menu_settings) { // Setting
			MapViewHolder.onPauseLocate = true;
			Intent in = getIntent();
			in.setClass(CarListAct.this,
					SettingAct.class);
			in.putExtra("backToList", true);
			startActivityForResult(in, 4);
		} else if (itemID == MenuManager.MEDIA) {
			MapViewHolder.onPauseLocate = true;
			Intent in = getIntent();
			in.setClass(CarListAct.this,
					MenuMedia.class);
			in.putExtra("backToList", true);
			startActivityForResult(in, 4);
		} else if (itemID == MenuManager.POI) {
			Intent in = getIntent();
			in.putExtra("CarListMenuSelect", 3);
			setResult(5, in);
			finish();
		} else if (itemID == MenuManager.SETTING) {
			MapViewHolder.onPauseLocate = true;
			Intent in = getIntent();
			in.setClass(CarListAct.this,
					SettingAct.class);
			in.putExtra("backToList", true);
			startActivityForResult(in, 0);
		} else {
			int indexItemID = -1;
			if (itemID == R.id.menu_track) {
				indexItemID = 0;
			} else if (itemID == R.id.menu_find_location) {
				indexItemID = 1;
			} else if (itemID == R.id.menu_route) {
				indexItemID = 2;
			}

			if (indexItemID < 3){

				Intent in = getIntent();
				in.putExtra("CarListMenuSelect", itemID);
				setResult(5, in);
				finish();
			}
		}

		return false;
	}

	/**
	 * The visible buttons show the mode: the map button means the filtered list, and the Done
	 * button means edit mode. In the filtered list, back returns result 0 with an empty car id. In
	 * edit mode, back acts as Done and keeps the screen open.
	 */
	@Override
	public void onBackPressed() {
		MapAct.lastTrackIsMap = true;
		// Clearing the search text runs the text watcher, which rebuilds the shown list before
		// leaving.
		if (m_lists!=null)
			this._searchCar.setText("");
		
		if (_btnViewMap.isShown() )
		{
			this._isNotInterval = true;
			Intent detailInt = getIntent();
			detailInt.putExtra("car", "");
			setResult(0, detailInt);
			super.onBackPressed();
		}
		else if (_btnDone.isShown()){
			editListDoneClick(null);
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * Switches to edit mode, which shows every downloaded car with its toggle so the user can
	 * choose what to follow. The search text is cleared first, while the title still says List.
	 * Any watcher run it causes therefore filters in list mode, and the data source set below
	 * replaces that result.
	 */
	public void editListClick(View v) {
		try {
			Resources res = getResources();
			
			this._searchCar.setText("");
			this._isEdit = true;
			this._title.setText(res.getString(R.string.Mobile_EditList));
			m_adapter.editMode = true;
			m_adapter.setDataSource(m_lists);
			m_adapter.notifyDataSetChanged();
			expandList();
			checkEnabled();

		} catch (Exception e) {
			if (e!=null)
				Util.WriteException(e);
		}
	}

	/**
	 * Leaves edit mode and shows only the toggled cars. checkEnabled then decides, from whether
	 * any car is selected, whether the screen really stays in list mode.
	 */
	public void editListDoneClick(View v) {
		try {
			Resources res = getResources();
			
			this._searchCar.setText("");
			this._isEdit = false;
			this._title.setText(res.getString(R.string.Mobile_List));
			
			selectedCarFilter();
			expandList();
			checkEnabled();
			

		} catch (Exception e) {
			if (e!=null)
				Util.WriteException(e);
		}
	}
	
	/**
	 * Builds m_SelectedLists from the cars whose Toggle is set and hands it to the adapter. Groups
	 * left with no toggled car are dropped. At the same time AppConfig's move-car list is rebuilt
	 * from the toggled cars in name order, using sortKey.
	 */
	private void selectedCarFilter()
	{
		try 
		{
			
			m_adapter.editMode =  false;
			Car value;
			m_SelectedLists = new Hashtable<String, CarGroup>();
			AppConfig.ClearMoveCar();
			sortHead(m_lists);
			List<String> carName = new ArrayList<String>();
			for (int i=0; i<groupVector.size(); i++)
			{
				CarGroup g = m_lists.get(groupVector.get(i));
				CarGroup ng = new CarGroup();
				ng.Name = g.Name;
				// Fresh maps are built for each group, so filtering never removes cars from
				// m_lists itself.
				ng.Children = new Hashtable<String, Car>(); 
				m_SelectedLists.put(g.Name, ng);

				List<String> key = null;
				key = sortKey(g.Children);
				
				// Hashtable iteration order is not defined, but the adapter gets a map, so order
				// here does not matter; the name-ordered pass below sets the order that AppConfig
				// sees.
				for (Car child : g.Children.values())
				{
					if (child.Toggle)
					{
						ng.Children.put(child.AssetID, child);
					}
				}
				
				for(int y=0;y < key.size();y++)
				{
					value = g.Children.get(key.get(y));
					if (value.Toggle)
					{
						AppConfig.AddMoveCar(value.AssetID);
					}
				}
				
				
				if (ng.Children==null||ng.Children.isEmpty())
					m_SelectedLists.remove(g.Name);
			}
			m_adapter.setDataSource(m_SelectedLists);
			m_adapter.notifyDataSetChanged();
		} catch (Exception e) 
		{
			if (e!=null)
				Util.WriteException(e);
		}
	}
	
	/**
	 * Same as selectedCarFilter, but a toggled car is shown only if its lower-cased name contains
	 * the lower-cased query. An empty query matches every toggled car. The move-car list still
	 * gets every toggled car, whether it matches the query or not.
	 */
	private void searchCar(CharSequence s)
	{
		try 
		{
			m_adapter.editMode =  false;
			Car value;
			m_SelectedLists = new Hashtable<String, CarGroup>();
			AppConfig.ClearMoveCar();
			sortHead(m_lists);
			List<String> carName = new ArrayList<String>();
			for (int i=0; i<groupVector.size(); i++)
			{
				CarGroup g = m_lists.get(groupVector.get(i));
				CarGroup ng = new CarGroup();
				ng.Name = g.Name;
				ng.Children = new Hashtable<String, Car>(); 
				m_SelectedLists.put(g.Name, ng);

				List<String> key = null;
				key = sortKey(g.Children);
				
				for (Car child : g.Children.values())
				{
					if (child.Toggle)
					{
						Boolean checkStr = child.AssetName.toLowerCase().contains(s.toString().toLowerCase());
						if (checkStr)
							ng.Children.put(child.AssetID, child);
					}
				}
				
				for(int y=0;y < key.size();y++)
				{
					value = g.Children.get(key.get(y));
					if (value.Toggle)
						AppConfig.AddMoveCar(value.AssetID);
					
				}
				
				
				if (ng.Children==null||ng.Children.isEmpty())
					m_SelectedLists.remove(g.Name);
			}
			m_adapter.setDataSource(m_SelectedLists);
			m_adapter.notifyDataSetChanged();
		} catch (Exception e) 
		{
			if (e!=null)
				Util.WriteException(e);
		}
	}
	
	/**
	 * Edit-mode search: matches names against the query regardless of Toggle, so unselected cars
	 * can be found and ticked. The move-car list is still rebuilt from the toggled cars only.
	 */
	private void searchCarEdit(CharSequence s)
	{
		try 
		{
			// editMode is cleared here, but the text watcher calls checkEnabled right after, which
			// sets it again while _isEdit is true.
			m_adapter.editMode =  false;
			Car value;
			m_SelectedLists = new Hashtable<String, CarGroup>();
			AppConfig.ClearMoveCar();
			sortHead(m_lists);
			List<String> carName = new ArrayList<String>();
			for (int i=0; i<groupVector.size(); i++)
			{
				CarGroup g = m_lists.get(groupVector.get(i));
				CarGroup ng = new CarGroup();
				ng.Name = g.Name;
				ng.Children = new Hashtable<String, Car>(); 
				m_SelectedLists.put(g.Name, ng);

				List<String> key = null;
				key = sortKey(g.Children);
				
				for (Car child : g.Children.values())
				{
					Boolean checkStr = child.AssetName.toLowerCase().contains(s.toString().toLowerCase());
					if (checkStr)
						ng.Children.put(child.AssetID, child);
				}
				
				for(int y=0;y < key.size();y++)
				{
					value = g.Children.get(key.get(y));
					if (value.Toggle)
						AppConfig.AddMoveCar(value.AssetID);
					
				}
				
				
				if (ng.Children==null||ng.Children.isEmpty())
					m_SelectedLists.remove(g.Name);
			}
			m_adapter.setDataSource(m_SelectedLists);
			m_adapter.notifyDataSetChanged();
		} catch (Exception e) 
		{
			if (e!=null)
				Util.WriteException(e);
		}
	}
	
	// Returns the car IDs ordered by lower-cased car name
	private List<String> sortKey(Hashtable<String, Car> oldHashtable)
	{
		Car c;
		List<String> carName = new ArrayList<String>();
		Vector<String> childVector = new Vector<String>(oldHashtable.keySet());
		// First collects and sorts the lower-cased names, then walks the sorted names and, for
		// each, takes the first car with that name whose id is not yet in the result. The contains
		// check keeps duplicate names apart. For example, names bus, truck, truck give the bus id
		// and then both truck ids, one each.
		for (int i=0; i<oldHashtable.size();i++)
		{
			c = oldHashtable.get(childVector.get(i));
			carName.add(c.AssetName.toLowerCase());
		}
		Collections.sort(carName);

		List<String> key = new ArrayList<String>(); 
		
		for (int y=0; y<carName.size(); y++)
		{
			// Each sorted name scans every car, so the cost grows with the square of the group
			// size.
			for (int z=0; z<oldHashtable.size(); z++)
			{
				c = oldHashtable.get(childVector.get(z));
				String name = c.AssetName.toLowerCase();
				String compareName = carName.get(y);
				 int check = compareName.compareToIgnoreCase(name);
				if (check==0 && !key.contains(c.AssetID))
				{
					key.add(c.AssetID);
					break;
				}
			}
		}
		return key;
	}
	
	/**
	 * Stores the sorted department names in groupVector, the field the filter loops read.
	 */
	private void sortHead(Hashtable<String, CarGroup> group)
	{

		groupVector =  new Vector<String>(group.keySet());
		Collections.sort(groupVector);
	}
	
	/**
	 * Sets _isNotInterval before the back handling so no refresh is queued while the screen
	 * closes.
	 */
	public void viewMapClick(View v) {
		this._isNotInterval = true;
		onBackPressed();
		
	}

	/**
	 * Clears AppConfig's list of selected cars; the list on screen is not rebuilt here.
	 */
	public void clearClick(View v) {
		AppConfig.removeAllCar();
	}
	
	/**
	 * Runs when the user cancels the loading dialog. It cancels the running task and drops pending
	 * refreshes, yet still stamps the last-update time. It then requeues the timer unless
	 * refreshing is suspended, so cancelling one load does not end the refresh cycle.
	 */
	private DialogInterface.OnCancelListener cancelDialog = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
                mMakeList.cancel(true);
                _hnd.removeCallbacks(getLists);
               
                Calendar c = Calendar.getInstance();
  	        	SimpleDateFormat df = new SimpleDateFormat(DATETIME_FORMAT);
  	        	Date date = c.getTime();
  	        
  	        	// Buddhist calendar year
  	        	date.setYear(date.getYear()+543);
  	        	// Date.setYear works on the year minus 1900, so adding 543 to getYear moves the
  	        	// full year by 543; a Gregorian year Y prints as Y+543 in the dd/MM/yyyy HH:mm:ss
  	        	// format.
  	        	String formattedDate = df.format(date);
  	        	
  	        	_txtLastUpdate.setText(String.format(LAST_UPDATE_FMT,formattedDate));
				if (!_isNotInterval)
					_hnd.postDelayed(getLists, AppConfig._refreshRate); // postpone to the next routine
				runOnUiThread(hideProgress);
		}
	};
	
	/**
	 * Runs on the UI thread after a successful download. It binds m_lists to the adapter, creating
	 * the adapter on the first run. It then updates the last-sync text and queues the next
	 * refresh, and returns to the filtered view if cars are selected and editing is off. The live
	 * search text is reapplied so an active filter survives the refresh.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			try {
				// The state is saved before the data changes and restored after, so expanded
				// groups and scroll position stay put.
				_listViewState = _lstView.onSaveInstanceState();


				if (m_adapter == null) {
					m_adapter = new CarListAdapter(CarListAct.this, m_lists);
					_lstView.setAdapter(m_adapter);
					
				} else {
					m_adapter.setDataSource(m_lists);
					m_adapter.notifyDataSetChanged();
				}
				
				_lstView.onRestoreInstanceState(_listViewState);

			} catch (Exception e) {
				if (e!=null)
					Util.WriteException(e);
			} finally {
				setGroupIndicatorToRight();

				Calendar c = Calendar.getInstance();
	        	SimpleDateFormat df = new SimpleDateFormat(DATETIME_FORMAT);
	        	Date date = c.getTime();
	        	// Buddhist calendar year
	        	date.setYear(date.getYear()+543);
	        	String formattedDate = df.format(date);

				_txtLastUpdate.setText(String.format(LAST_UPDATE_FMT,formattedDate));
				
				// Pending refreshes are removed before one is posted, so only one timed refresh is
				// ever queued.
				_hnd.removeCallbacks(getLists);
				if (!_isNotInterval)
					_hnd.postDelayed(getLists, AppConfig._refreshRate); // postpone to the next routine
				
				// The selection filter runs only when at least one car is chosen and the user is
				// not editing; otherwise the full list stays in place for choosing.
				if (AppConfig.selectedCarsList!=null && !AppConfig.selectedCarsList.isEmpty() && !_isEdit)
				{
					selectedCarFilter();
				}
				checkEnabled();
				
				runOnUiThread(hideProgress);
			}
			
			if (_searchCar.getText().length()>0)
			{
				Resources res = getResources();
				CharSequence s = _searchCar.getText().toString();
	            String getTitle = res.getString(R.string.Mobile_EditList);
	            if (_title.getText().toString().compareTo(getTitle)==0)
	            {
	            	searchCarEdit(s);
	            	checkEnabled();
	            }
	            else
	            {
	            	searchCar(s);
	            }
			}
			expandList();
		}

	};
	
	   /**
	    * Ends both loading indicators and makes the refresh area clickable again; clickRefresh
	    * disables it until this runs.
	    */
	   private Runnable hideProgress = new Runnable() {
                       
	        @Override
	        public void run() {
                _imageRefresh.setVisibility(View.VISIBLE);
                _progressRefresh.setVisibility(View.GONE);

                if(m_ProgressDialog != null)
                        m_ProgressDialog.dismiss();
                
                _refreshLayout.setClickable(true);
	        }
                               
	};

	private Runnable alertConnectionError = new Runnable() {
		public void run() {
			try {
				Resources res = getResources();
				AlertDialog alertConnectionFailed = Util.ConfirmDialog(CarListAct.this, res.getString(R.string.error_network_connect), res.getString(R.string.Mobile_Accept));
				alertConnectionFailed.show();
			} catch (Exception e) {
				if (e!=null)
					Util.WriteException(e);
			}
		}
	};

	/**
	 * Posted when the task finishes with no data, for example when the device is offline or the
	 * download or parsing fails.
	 */
	private Runnable alertServiceDataError = new Runnable() {
		public void run() {
			try {
				Resources res = getResources();
				AlertDialog alertConnectionFailed = Util.ConfirmDialog(CarListAct.this, res.getString(R.string.error_service_data), res.getString(R.string.Mobile_Accept));
				alertConnectionFailed.show();
			} catch (Exception e) {
				if (e!=null)
					Util.WriteException(e);
			}
		}
	};
	

	/**
	 * Starts one load: it resets the indicators, shows progress and runs a new makeList. It is
	 * called directly from onResume and clickRefresh, and later posted by the handler, so it
	 * always runs on the UI thread, where AsyncTask.execute must be called.
	 */
	private Runnable getLists = new Runnable() {
		public void run() {
			try {
				runOnUiThread(hideProgress);
				CarListAct.this.showProgress();
				mMakeList = new makeList();
				mMakeList.execute((Void) null);
			} catch (Exception e) {
				if (e!=null)
					Util.WriteException(e);
				runOnUiThread(hideProgress);
			}

		}
	};
	
	/**
	 * Shows the cancelable blocking dialog only before there is data to show. Later refreshes just
	 * swap the refresh icon for the spinner.
	 */
	private void showProgress()
    {

		
			if(m_adapter == null || m_adapter.isEmpty())
			{
				m_ProgressDialog = ProgressDialog.show(CarListAct.this, "" ,
					getResources().getString(R.string.loading_text), true, true, cancelDialog);
			}

            _progressRefresh.setVisibility(View.VISIBLE);
            _imageRefresh.setVisibility(View.GONE);
           

    }
	
	/**
	 * Clears _isNotInterval so this load also resumes the timer, and blocks repeat taps until
	 * hideProgress re-enables the layout.
	 */
	public void clickRefresh(View v){
        try {
                this._isNotInterval = false;
                _refreshLayout.setClickable(false);
                showProgress();
                getLists.run();
        } catch (Exception e1) {
                if(e1 != null)
                {
                        e1.printStackTrace();
                }
                _refreshLayout.setClickable(true);
        }
}
	
/**
 * Expands every group the adapter has, then sets the indicator bounds in raw pixels to the last 70
 * pixels of the width read in onCreate.
 */
private void expandList()
{
	try 
	{
		ExpandableListView list = getExpandableListView();
		int groupCount = m_adapter.getGroupCount();
		for (int i=0; i<groupCount; i++)
		{
			if (!list.isGroupExpanded(i))
				list.expandGroup(i);
		}
		list.setIndicatorBounds(_scrWidth-70, _scrWidth);
		
	} catch (Exception e) {
		if (e!=null)
			Util.WriteException(e);
	}
}

/**
 * Chooses the screen mode. With at least one selected car and editing off, it shows the list
 * controls and filters to the selected cars. Otherwise it shows edit mode, where Done appears only
 * if the adapter has data and something is selected. Last, the Select All toggle is checked only
 * when every car the adapter currently shows is selected.
 */
private void checkEnabled()
{
			if (!(AppConfig.selectedCarsList==null||(AppConfig.selectedCarsList!=null&&AppConfig.selectedCarsList.isEmpty())||_isEdit))
			{
				if (m_adapter!=null)	
				{
					m_adapter.editMode =  false;
					
					Resources res = getResources();
					
					_title.setText(res.getString(R.string.Mobile_List));
					_btnDone.setVisibility(View.GONE);
					_btnSelectAll.setVisibility(View.GONE);
					_btnViewMap.setVisibility(View.VISIBLE);
					_btnEdit.setVisibility(View.VISIBLE);
					
					m_adapter.notifyDataSetChanged();
					selectedCarFilter();
				}
			}
			else
			{
				Resources res = getResources();
				
				_title.setText(res.getString(R.string.Mobile_EditList));
				m_adapter.editMode = true;
				_btnEdit.setVisibility(View.GONE);
				_btnViewMap.setVisibility(View.GONE);
				_btnSelectAll.setVisibility(View.VISIBLE);
				_btnDone.setVisibility(m_adapter!=null&&!m_adapter.isEmpty()&&AppConfig.selectedCarsList!=null&&!AppConfig.selectedCarsList.isEmpty()?View.VISIBLE:View.GONE);
			}
	
	// Counts the cars across all shown groups. For example, groups of 3 and 2 cars with 5 selected
	// ids check the toggle, while 4 selected ids uncheck it.
	int group = m_adapter.getGroupCount();
	int allCar = 0;
	for (int i=0;i<group;i++)
	{
		allCar += m_adapter.getChildrenCount(i);
	}
	
	if (allCar==AppConfig.selectedCarsList.size())
		_btnSelectAll.setChecked(true);
	else
		_btnSelectAll.setChecked(false);
}


@Override
    protected void onPause() {
        // Suspends timed refresh while the screen is hidden. Unless auto-update is on, the app
        // status is also reported as not active.
        _isNotInterval = true;
        if (!AppConfig.autoUpdate) AppConfig.SetStatusApp(false);
       super.onPause();
}

       @Override
    protected void onStop() {
       _isNotInterval = true;
       // Drops any refresh already queued, since the flag above only stops new ones from being
       // posted.
       if (_hnd != null)
			_hnd.removeCallbacks(getLists);
       super.onStop();
    }

 
 /**
  * Select All ticks every car in the adapter and shows Done. Clearing it unticks them, and
  * checkEnabled then recomputes the mode before Done is hidden again.
  */
 public void selectAll(View v)
 {
	 if (_btnSelectAll.isChecked())
	 {
		 m_adapter.SelectAll();
		 m_adapter.notifyDataSetChanged();
		 expandList();
		 _btnDone.setVisibility(View.VISIBLE);
	 }
	 else
	 {
		 m_adapter.UnSelectAll();
		 m_adapter.notifyDataSetChanged();
		 checkEnabled();
		 _btnDone.setVisibility(View.GONE);
	 }
 }
	 
 	/**
 	 * Reports the app as active and starts a load every time the screen returns. Only a manual
 	 * refresh or results 100 and 200 clear _isNotInterval, so the timer may stay off after
 	 * returning from another screen.
 	 */
 	@Override
	protected void onResume() {
		MapAct.lastTrackIsMap = false;
		AppConfig.SetStatusApp(true);
		if (_hnd != null)
			getLists.run();
		super.onResume();
	}
	
	 /**
	  * Downloads the car list off the UI thread and returns it grouped by department. It also
	  * records any login error message for onPostExecute.
	  */
	 class makeList extends AsyncTask<Void, Void, Hashtable<String, CarGroup>> {

		 
		 /**
		  * Cleared by onCancelled so a cancelled task does not bind its result.
		  */
		 boolean isRunning = true;
         /**
          * Written in doInBackground and read in onPostExecute; a non-empty value means a login
          * failure and forces logout.
          */
         String _message = "";
		 
		@Override
		protected void onPreExecute() {
            isRunning = true;
            super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			isRunning = false;
			super.onCancelled();
		}

        @Override
        protected Hashtable<String, CarGroup> doInBackground( Void... params )
        {
                      try {
                           if (Util.isConnected(CarListAct.this))
                           {
                        	   // With refreshing suspended, no request is made and the current
                        	   // AppConfig.Cars is returned unchanged.
                        	   if (!_isNotInterval)
                        	   {

                                   // get car list
                                   String currentLoc = AppConfig.setLocale;
                                   // The service takes a one-letter language code: T for the th
                                   // locale, E for any other.
                                   String lang = "";
                                   if (currentLoc.compareTo("th")==0)
                                           lang = "T";
                                   else
                                           lang = "E";
                                   
                                   
                                   URL url = new URL(String.format(AppConfig.CARLISTSERVICEURL,AppConfig.CompanyToken,lang));
                                   
                                    //streaming data
                                   InputStream inStream =  url.openConnection().getInputStream();
                                   // Reads the whole response into one string, line by line,
                                   // before parsing it as JSON.
                                   BufferedReader rd = new BufferedReader(new InputStreamReader(inStream));
                                   StringBuilder sb = new StringBuilder();
                                   String line = "";
                                   while ((line = rd.readLine()) != null) {
                                         	sb.append(line + "\n");
                                		}
                                   inStream.close();
                                   _message = "";
                                   JSONObject jObj = new JSONObject(sb.toString()); 
                                   // A non-empty Message on the list response is treated as an
                                   // expired session. The code logs in again with the stored
                                   // credentials, then fetches the list once more with the new
                                   // token.
                                   if (jObj.getString("Message").length() > 0)
                                   {
                                                        // Login 
                                                        String modelName = null;
                                                        // Spaces in the device model name are replaced with
                                                        // %20 so the name fits in the login URL.
                                                        if (android.os.Build.MODEL.contains(" "))
                                                                modelName = android.os.Build.MODEL.replaceAll(" ","%20");
                                                        else
                                                                modelName = android.os.Build.MODEL;
                                                        
                                                        String user = URLEncoder.encode(AppConfig._user, "UTF-8");
                                                        String pass = URLEncoder.encode(AppConfig._pass, "UTF-8");

                                                        String strURLLogin = String.format(AppConfig.LOGIN_URL,user ,pass ,android.os.Build.VERSION.RELEASE, 
                                                                        modelName);
                                                        URL urlLogin = new URL(strURLLogin);

                                                        URLConnection urlConn = urlLogin.openConnection();
                                                        urlConn.setDoInput (true);

                                                        String result = Util.convertStreamToString(urlConn.getInputStream());

                                                                                   
                                                        JSONObject jObjLogin = new JSONObject(result);
                                                        
                                                        _message = jObjLogin.getString("Message");
                                                        if (_message.length() > 0)
                                                        {
                                                                        return null;
                                                        }
                                                        // change token, then ask for the list again with it
                                                       	String token = jObjLogin.getString("Token");
                                                       	// The token is stored both as the session token and
                                                       	// as the company token used in the list URL built
                                                       	// below.
                                                       	AppConfig.setToken(token);
                                                       	AppConfig.setCompanyToken(token);
                                                       	url = new URL(String.format(AppConfig.CARLISTSERVICEURL,AppConfig.CompanyToken,lang));
                                                       	jObj = new JSONObject(Util.convertStreamToString(url.openConnection().getInputStream()));
                                   }
                               
	                               JSONArray jArr = jObj.getJSONArray("Assets");
	                               
	                               // create Hashtable for car list
	                               AppConfig.Cars = new Hashtable<String, CarGroup>();
	                             
	                               // Rebuilds AppConfig.Cars from scratch, creating a group for
	                               // each department the first time it appears and adding every
	                               // asset to it.
	                               int count = jArr.length();
	                               
	                               for (int i=0; i<count; i++)
	                               {
	                            	   
	                                       JSONObject jObj1 = (JSONObject)jArr.get(i);
	                                      
	                                       String strDept = (String)jObj1.get("Deparment");
	                                       
	                                       Hashtable<String, Car> cars = null;
	                                       if (!AppConfig.Cars.containsKey(strDept))
	                                       {
	                                               CarGroup group = new CarGroup();
	                                               group.Name = strDept;

	                                               cars = new Hashtable<String, Car>();
	                                               group.Children = cars;
	                                               AppConfig.Cars.put(strDept, group);
	                                       }
	                                       else
	                                       {
	                                               CarGroup group = AppConfig.Cars.get(strDept); 
	                                               cars = group.Children;
	                                       }
	                                       
	                                       Car c = new Car();
	                                       String vID =jObj1.getString("AssetId"); 
	                                       c.AssetID = vID;
	                                       c.AssetName = jObj1.getString("AssetDescr");
	                                       c.AssetImg = jObj1.getString("PictureURL");
	                                       c.Department = strDept; 
	                                       c.Datetime = jObj1.getString("LocDateTime");
	                                       c.Latitude = jObj1.getString("Lat");
	                                       c.Longitude = jObj1.getString("Lon");
	                                       c.Location = jObj1.getString("LocDescr");
	                                       c.ShipmentImg = jObj1.getString("ShipementImg");
	                                       c.Shipment = jObj1.getString("Shipment");
	                                       c.Speed = jObj1.getString("Speed");
	                                       // Marks a car as selected if its id matches a stored
	                                       // selected id, ignoring case, so selections survive a
	                                       // refresh.
	                                       for (String id : AppConfig.selectedCarsList)
	                                       {
	                                    	   if ( vID.equalsIgnoreCase(id))
		                                       { 
	                                    		   c.Toggle = true;
	                                    		   break;
		                                       }
	                                       }
	                                       
	                                       // Assets with the same id in one department replace one
	                                       // another, so the last one in the array wins.
	                                       cars.put(c.AssetID,c);
	                               }
	                  
                        	   }
                        	   
                               // Returned even when the download was skipped; a null result comes
                               // only from being offline or from an exception.
                               return AppConfig.Cars;
                           }
                        
                        } catch(IOException e1)
                        {
	                           // On failure the progress indicators are reset, and the null result
	                           // below makes onPostExecute show the data error.
	                           if (e1!=null)
	                        	   e1.printStackTrace();
	                           runOnUiThread(hideProgress);
                        } catch (Exception e) {
	                           if (e!=null)
	                        	   e.printStackTrace();
	                           runOnUiThread(hideProgress);
                        }
                        
                        return null;
        }
                        
        @Override
        protected void onPostExecute( Hashtable<String, CarGroup> result )
        {
               // A login error takes priority: the known codes become localized messages, any
               // other text is shown as received, and the caller gets result 9 with LogOut set.
               if (this._message.length() > 0)
               {
            	   		Resources res = getResources();
            	   		if (_message.compareTo(COMMON_USEREXDISABLE) == 0)
            	   			AppConfig.setMessageError(res.getString(R.string.Common_UserExpDisable));
            	   		else if(_message.compareTo(COMMON_USERPASSWORDINVALID) == 0)
            	   			AppConfig.setMessageError(res.getString(R.string.Common_UserPasswordInvalid));
            	   		else
            	   			AppConfig.setMessageError(_message);
            	   		Intent loginInt = getIntent();
                                loginInt.putExtra("LogOut", true);
                                setResult(9, loginInt);
                                
                                finish();
               }
               else
               {
            	   if ( isRunning )
                {
               	   // The returned map becomes the full list and returnRes binds it. A null result
               	   // shows the service error and resets the indicators instead.
               	   if (result != null) {
                                       
                                       m_lists = result;
                                    
                                       runOnUiThread(returnRes);
                                     
                                       super.onPostExecute(result);
                                       
                       } else {
                                       
                                       runOnUiThread(alertServiceDataError);
                                       runOnUiThread(hideProgress);
                                       
                                       super.onPostExecute(result);
                       }
                }	   
               }
        }
 }
 
}
