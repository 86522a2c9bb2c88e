/*
 * Cursor adapter for the group picker list. Each row is an HtcListItem with a two-line text view
 * whose holder comes from setting.cache, and bindView fills its primary text with the group title,
 * contact count and a highlight of the search text. When the data changes, the adapter reruns the
 * current search through setting.searchTask.
 */
package com.htc.htccontactwidgets;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

public class GroupListAdapter extends ResourceCursorAdapter
{
    protected boolean dirty = false;

    final ContactSetting setting;

    public GroupListAdapter(final ContactSetting setting,
            final Context context,
            int layout,
            Cursor c)
    {
        super(context, layout, c);
        this.setting = setting;
        // Column indexes are resolved from the first cursor before any row is bound, since
        // bindView reads them through the setting.
        setting.bindColumns(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        String fulltext = setting.getTitle(cursor, true);
        // current search text, highlighted in the title
        String searchText = setting.getSearchText();

        if (!TextUtils.isEmpty(fulltext))
        {
            // A negative summaryCountColumn means no count column, so such rows and rows with zero
            // contacts both read as, for example, Family (0); a count of 12 gives Family (12).
            if (setting.summaryCountColumn >= 0
                    && setting.getSummaryCount(cursor) > 0)
            {
                fulltext = fulltext + " ("
                        + Long.toString(setting.getSummaryCount(cursor)) + ")";
            }
            else
            {
                fulltext = fulltext + " (0)";
            }
            CharSequence cs = fulltext;

            if (!TextUtils.isEmpty(searchText))
            {
                SpannableString ss = ContactSetting.highlight(fulltext,
                        searchText,
                        ContactSetting.backgroundSpan,
                        ContactSetting.foregroundSpan);
                // highlight may return null, in which case the plain text is shown.
                if (ss != null)
                {
                    cs = ss;
                }
                holder.text.setPrimaryText(cs);
            }
            else
            {
                holder.text.setPrimaryText(fulltext);
            }
        }
        else
        {
            // An empty title falls back to the platform's unknown-name string.
            holder.text.setPrimaryText(setting.getText(android.R.string.unknownName));
        }
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        Log.d("HtcContactWidgetSetting", "[KKKKKK]newView++");

        HtcListItem item =  new HtcListItem(context, null);

        // The holder is registered in the pool so releaseAll can drop its view references later.
        ItemViewHolder holder = setting.cache.newHolder(setting);
        holder.text = new HtcListItem2LineText(context, 0);
        holder.text.setSecondaryText(null);

        item.addView(holder.text);
        Log.d("HtcContactWidgetSetting", "[KKKKKK]newView --");
        item.setTag(holder);
        return item;

    }

    @Override
    protected void onContentChanged()
    {
        if (ContactSetting.debug)
        {
            Log.d("HtcContactWidgetSetting", "GroupListItemAdapter.onContentChanged");
        }
        String s = setting.getSearchText();
        // Nothing is searched before the setting is resumed or while searchTask is null; an empty
        // search text is passed on as an empty string.
        if (setting.resumed && (setting.searchTask != null))
        {
            if (!TextUtils.isEmpty(s))
            {
                setting.searchTask.search(s);
            }
            else
            {
                setting.searchTask.search("");
            }
        }

    }
}
