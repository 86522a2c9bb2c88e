/*
 * Groups the three contact widget items under one item with its own icon and label. The group has
 * no view of its own, so createWidgetView gives null. listSubItems builds a new array on each
 * call, in the order matrix, XL and 4x3, and keeps it in items. Any selection opens the
 * ContactSetting activity for a result.
 */
package com.htc.htccontactwidgets;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class ParentItem implements WidgetGroupItemInterface {
    public static final String TAG  = "Contact Widgets";
    private static final boolean localLOGV = true;

    private WidgetItemInterface[] items = null;
    
    public ParentItem() {
    	
    }

    public String getName() {
        return "htccontactwidgets.ParentItem";
    }
    
    public int getIconResource() {
        return R.drawable.people;
    }

    public int getTextResource() {
        return R.string.add_widget;
    }

    public WidgetViewInterface createWidgetView() {
        return null; 
    }

    public WidgetItemInterface[] listSubItems() {
    	items = new WidgetItemInterface[3];
    	items[0] = new ContactWidgetMatrixItem();
    	items[1] = new ContactWidgetItemXL();
    	items[2] = new ContactWidgetMatrix4x3Item();
        return items;
    }

    /**
     * The selected index is only logged. localLOGV is a constant true, so the settings activity is
     * always started by explicit class, with action OpenSettings, a custom MIME type and request
     * code 1099, and true is always returned.
     */
    public boolean onSelectedAt(int selected, Activity activity) {
    	Log.d(TAG, "onSelectedAt - " + selected);
        if (localLOGV) {            
            Intent intent = new Intent("OpenSettings");            
            intent.setType("com.htc.htccontactwidgets/opensetting");
            intent.setClassName("com.htc.htccontactwidgets","com.htc.htccontactwidgets.ContactSetting");
            activity.startActivityForResult(intent, 1099);
        }                
        
        return true;
    }

    public WidgetItemProperties getExtraProperties() {        
        return new WidgetItemProperties();
    }
}
