package midetec.project.nostra;

import android.app.Activity;

// SKELETON: to be completed
public class MapAct extends Activity
{
	public static boolean lastTrackIsMap = false;
}
