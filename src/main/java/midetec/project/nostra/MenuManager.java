package midetec.project.nostra;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The options menu that the map, the car list and the media menu share.
 */
public class MenuManager
{
	private static final int TRACK = 0;
	private static final int FIND = 1;
	private static final int ROUTE = 2;
	public static final int MEDIA = 4;
	public static final int POI = 5;
	public static final int SETTING = 6;

	/**
	 * Fills the menu with every item but the one titled as the current screen.
	 */
	public static void CreateMenu(Menu menu, String title, Activity act)
	{
		menu.clear();
		addItem(menu, TRACK, act.getString(R.string.Mobile_Track), title);
		addItem(menu, FIND, act.getString(R.string.Mobile_Find), title);
		addItem(menu, ROUTE, act.getString(R.string.Mobile_Route), title);
		addItem(menu, MEDIA, act.getString(R.string.Mobile_Media), title);
		addItem(menu, POI, act.getString(R.string.Mobile_Poi), title);
		addItem(menu, SETTING, act.getString(R.string.Mobile_Setting), title);
	}

	private static void addItem(Menu menu, int id, String itemTitle, String title)
	{
		if (itemTitle.compareTo(title) != 0)
			menu.add(Menu.NONE, id, id, itemTitle);
	}

	/**
	 * Returns the mode (0 track, 1 find location, 2 route) of the item; Setting opens SettingAct
	 * for a result to the activity. Other items give -1.
	 */
	public static int MenuChoice(MenuItem item, Activity act)
	{
		int id = item.getItemId();
		if (id == TRACK || id == FIND || id == ROUTE)
			return id;

		if (id == SETTING)
		{
			Intent in = new Intent(act.getIntent());
			in.setClass(act, SettingAct.class);
			act.startActivityForResult(in, 0);
		}
		return -1;
	}
}
