/*
 * Finds the thumbnail view and the check-mark view of one thumbnailgrid cell once, so getView can
 * set them directly.
 */
package midetec.project.nostra;

import android.view.View;
import android.widget.ImageView;

public class GridCameraViewHolder {
	public ImageView imgView = null;	
	public ImageView imgCheckView = null;
	
	public GridCameraViewHolder(View v){
		imgView = (ImageView) v.findViewById(R.id.mainImage);
		imgCheckView = (ImageView) v.findViewById(R.id.checklImage);
	}
}
