/*
 * Pairs a file name with its thumbnail drawable; the name is also the table key and the source of
 * the album lookup.
 */
package midetec.project.nostra;

import android.graphics.drawable.BitmapDrawable;

public class GridCameraValue {
	public String key= null;
	public BitmapDrawable draw = null;
	
	public GridCameraValue(String setKey, BitmapDrawable setValue){
		this.key = setKey;
		this.draw = setValue;
	}
}
