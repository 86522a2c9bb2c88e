/*
 * Holds a list row's views and photo for reuse through the view tag; the setting is held weakly,
 * so a holder does not keep it from being collected.
 */
package com.htc.htccontactwidgets;

import android.graphics.Bitmap;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.lang.ref.WeakReference;

final class ItemViewHolder
{
    public Bitmap photo;
    
    public HtcListItemQuickContactBadge badge;
    
    public HtcListItem2LineText text;

    WeakReference settingRef;
    
    public ItemViewHolder(final ContactSetting setting)
    {
        settingRef = new WeakReference(setting);
    }
    
}
