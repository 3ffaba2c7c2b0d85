package midetec.project.nostra;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

// SKELETON: to be completed
public class MenuManager
{
	public static void CreateMenu(Menu menu, String title, Activity act)
	{
	}

	public static int MenuChoice(MenuItem item, Activity act)
	{
		return -1;
	}
}
