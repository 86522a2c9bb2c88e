/*
 * Keeps every ItemViewHolder it creates so releaseAll can drop their views and bitmaps together
 * and empty the list.
 */
package com.htc.htccontactwidgets;

import java.util.ArrayList;
import java.util.Iterator;

class ViewHolderPool
{

    ArrayList holders = new ArrayList();

    public ItemViewHolder newHolder(final ContactSetting setting)
    {
        ItemViewHolder holder = new ItemViewHolder(setting);
        holders.add(holder);
        return holder;
    }

    public void releaseAll()
    {
        // Clearing the fields lets the views and photos be collected even if a holder itself is
        // still referenced.
        for (Iterator i = holders.iterator(); i.hasNext();)
        {
            ItemViewHolder holder = (ItemViewHolder) i.next();
            holder.badge = null;
            holder.text = null;
            holder.photo = null;

        }
        holders.clear();
    }
}
