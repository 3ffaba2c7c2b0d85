/*
 * Backs the camera grid with the filename-to-thumbnail table owned by GridCameraAct. getItem
 * copies the table's values into an array on each call, so positions follow the Hashtable's
 * iteration order, and getView tags each image with that position so the click listener can map it
 * back to a file. A thumbnail click stores the file in currentSelected, which
 * GridCameraAct.uploadClick reads, and opens the image or video preview. Each bound cell also asks
 * the album database whether the file's base name is recorded, to show or hide a check mark.
 */
package midetec.project.nostra;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.Hashtable;

public class GridCameraAdapter extends BaseAdapter {
    private Context _cx;
    /**
     * Background resource read from the myGallery style in the constructor; 0 when the attribute
     * is absent.
     */
    private int resItemBg = 0;
    /**
     * Public so GridCameraAct can swap in a new table; every position lookup goes through it.
     */
    public Hashtable<String, GridCameraValue> bmpList = null; 
    public int currentPos = -1;
    /**
     * The last tapped file, built from the image folder and the entry key; null until a click sets
     * it.
     */
    public File currentSelected = null;
    private View _lastView = null;
    private int controlSize = 0;

    private OnLongClickListener onLongClick =  new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {		
                    boolean bReturn = false;
                    // The position comes from the camAdapterPos tag that getView sets; returning
                    // false leaves the long press unconsumed.
                    int position = (Integer) v.getTag(R.id.camAdapterPos);
                    
                    if(position > -1){
                    } 
    		
                    return bReturn;
            }
    };	
    
    private OnClickListener onImageClick =  new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The tag holds the adapter position from getView; it maps to the same entry
                    // only while the table is unchanged since that view was bound.
                    int position = (Integer) v.getTag(R.id.camAdapterPos);
                    
                    if(position > -1){
                            GridCameraValue tempVal = getItem(position);
                            String key = tempVal.key;
                            
                            if (_lastView != null){
                                    _lastView.setBackgroundResource(resItemBg);
                            }

                            // The key is appended directly to the image folder string, so that
                            // string must end with a separator for the result to name the file.
                            currentSelected = new File(AppConfig._fullPathImage + key);							
                    }
                    
                    Resources res = _cx.getResources();
                    
                    try {
                            if(currentSelected != null){
                                    Intent i = null;
                                    String strPathFolderMedia = "";
                                    // The extension test is case-sensitive and matches ".jpg" or
                                    // ".mp4" anywhere in the name; images are previewed from the
                                    // image folder and videos from the video folder, with the full
                                    // path in the folderMedia extra.
                                    if(currentSelected.getName().contains(".jpg")){
                                            i = new Intent(_cx, PreviewImageAct.class);
                                            strPathFolderMedia = AppConfig._fullPathImage + currentSelected.getName();
                                    } else if(currentSelected.getName().contains(".mp4")){
                                            i = new Intent(_cx, PreviewVideoAct.class);
                                            strPathFolderMedia = AppConfig._fullPathVideo + currentSelected.getName();
                                    }
                            
                                    i.putExtra("folderMedia", strPathFolderMedia);
                      
                                    _cx.startActivity(i);
                            } else {
                                    // Reached only while no click has set currentSelected, e.g.
                                    // when the tapped view carries position -1.
                                    Util.ConfirmDialog(_cx, res.getString(R.string.pelase_select_pic), res.getString(R.string.Common_OK)).show();
                            }
                    } catch (Exception e) {
                            if(e != null){
                                    Util.WriteException(e);
                            }
                    }					
            }
    };
    
    /**
     * Installed on every thumbnail; returning false leaves each long press unconsumed.
     */
    private OnLongClickListener onLongClickDummy =  new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {		
                    boolean bReturn = false;

                    return bReturn;
            }
    };
    
    private LayoutInflater inflater; 
    
    public GridCameraAdapter(Context context, Hashtable<String, GridCameraValue> list, int ctrlSize) {
            this._cx = context;
            
            // obtainStyledAttributes hands out a TypedArray that must be recycled once index 0,
            // the first myGallery attribute, has been read.
            TypedArray attr = context.obtainStyledAttributes(R.styleable.myGallery);
            this.resItemBg = attr.getResourceId(0, 0);
            attr.recycle();            
            
            this.bmpList = list;
            this.controlSize = ctrlSize;
            inflater = LayoutInflater.from(context);
    }
    
    public int getCount() {
            // Counts table entries, so the grid shows one cell per stored file name.
            return this.bmpList.size();
    }

    public GridCameraValue getItem(int position) {
            GridCameraValue retVal = null;
            
            // A null table or a position at or beyond the size gives null.
            if (this.bmpList == null || this.bmpList.values() == null ||
                            this.bmpList.values().size() <= position){
                    
            } else {
                    // Hashtable values have no defined order, so position 0 is not the first file
                    // by name or by insertion; each call copies all values into a new array.
                    retVal = (GridCameraValue)this.bmpList.values().toArray()[position];
            }
    
            return retVal;
    }

    public long getItemId(int position) {
            return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is used as it is; only a missing one is inflated from thumbnailgrid.
            if(convertView == null){
                    convertView = inflater.inflate(R.layout.thumbnailgrid, parent, false);            
            }
            
            GridCameraViewHolder holder = (GridCameraViewHolder) convertView.getTag();
            
            if(holder == null){			
                    holder = new GridCameraViewHolder(convertView);
                    convertView.setTag(R.id.camAdapterHolder, holder);
            }
            
            GridCameraValue val = getItem(position);
            
            holder.imgView.setImageDrawable(val.draw);
            holder.imgView.setOnClickListener(this.onImageClick);
            // The position and key tags let onImageClick find the entry again without holding the
            // value itself.
            holder.imgView.setTag(R.id.camAdapterPos, position);
            holder.imgView.setTag(R.id.camAdapterKey, val.key);
            holder.imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.imgView.setPadding(5, 5, 5, 5);
            holder.imgView.setFocusableInTouchMode(false);
            holder.imgView.setClickable(false);
            // check whether the file is already recorded in the album database
            String[] fileName = val.key.split("\\.");
		    String name = fileName[0]; // file name without extension
		    // The album database handle is shared through AppConfig and created on first use; it
		    // is opened for reading and closed again for every bound cell.
		    if(AppConfig._dbAlubum==null){
                AppConfig._dbAlubum = new DBApiAlbum(_cx);
            }
		    AppConfig._dbAlubum.openRead();
		    
		    // checkExist gets the name up to the first dot, e.g. "abc.x.jpg" gives "abc". A match
		    // shows the check overlay and anything else hides it, so a recycled view does not keep
		    // an old mark.
		    Boolean check = AppConfig._dbAlubum.checkExist(name);
		    if(check == true){
		        holder.imgCheckView.setVisibility(View.VISIBLE);
		        // Both branches install the same listener, which never consumes a long press.
		        holder.imgView.setOnLongClickListener(this.onLongClickDummy);
		    } else {
		        holder.imgCheckView.setVisibility(View.GONE);
		        holder.imgView.setOnLongClickListener(this.onLongClickDummy);
		    }
		    AppConfig._dbAlubum.close();
            
            return convertView;
    }
}
