/*
 * Keeps a drawable table and a current index in static fields, so each construction replaces the
 * values every other reader of the class sees.
 */
package midetec.project.nostra;

import android.graphics.drawable.BitmapDrawable;

import java.util.Hashtable;

public class GridCameraPrevClass {
	public static Hashtable<String, BitmapDrawable> bmpList = null;
	public static int currentIdx = 0;
	
	public GridCameraPrevClass(Hashtable<String, BitmapDrawable> list, int idx){
		bmpList = list;
		currentIdx = idx;
	}
}
