/*
 * Tracks the grid photo size, two reusable Rects and optional bitmaps for contact photos across an
 * init/uninit lifecycle. init reads the photo size from integer resources through the Context
 * given to the constructor. uninit recycles any held bitmaps, drops the Rects and clears that
 * Context, so this instance cannot be initialised again afterwards.
 */
package com.htc.htccontactwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

public class ContactPhotoHelper {

    private static final boolean DEBUG  = HtcBuildFlag.Htc_DEBUG_flag;
    private int photoWidth = 0;
    private int photoHeight = 0;
    private Context context = null;
    private Bitmap defaultPhoto = null;
    private Rect srcRect = null;
    private Rect dstRect = null;
    private Bitmap photoBitmap = null;
    private Paint paint = null;
    private PorterDuffXfermode xfermode = null;
    
    public ContactPhotoHelper(Context context) {
     this.context = context;
    }
    
    public void init(){
        if(DEBUG) Log.d("ContactPhoto", "Init ()");
                
        // Width and height are read again on every init, so a resource change is picked up by the
        // next init.
        photoWidth = this.context.getResources().getInteger(R.integer.gridview_photox);
        photoHeight = this.context.getResources().getInteger(R.integer.gridview_photoy);       
        
        // The Rects are created only when absent, so repeated init calls reuse the same objects.
        if(srcRect == null){
            srcRect = new Rect();
        }
        
        if(dstRect == null){
            dstRect = new Rect();
        }
    }
    
    public void uninit(){
        if(DEBUG) Log.d("ContactPhoto", "UnInit ()");
        if(defaultPhoto != null){
            defaultPhoto.recycle();
            if(DEBUG) Log.d("ContactPhoto", "UnInit(): DefaultPhoto not be recycled");
            defaultPhoto = null;
        }
        
        if(srcRect != null){
            srcRect = null;
        }
        
        if(dstRect != null){
            dstRect = null;
        }
        
        // Unlike defaultPhoto, this bitmap is checked with isRecycled first, because recycling it
        // is skipped if already done.
        if(photoBitmap != null){
            if(!photoBitmap.isRecycled()){
                photoBitmap.recycle();
            }
            photoBitmap = null;
        }
        context = null;
    }
}
