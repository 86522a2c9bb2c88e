/*
 * Handles a tap on a group row. Groups with more than 30 contacts are stored in the setting and
 * passed to a confirmation dialog, whose ConfirmClickListener returns them later; smaller groups
 * are returned at once as the activity result and the screen finishes.
 */
package com.htc.htccontactwidgets;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class GroupItemClickListener implements OnItemClickListener
{
    final ContactSetting setting;

    GroupItemClickListener(final ContactSetting setting)
    {
        this.setting = setting;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // The adapter returns its cursor moved to the tapped row, so the title and count below
        // read that row.
        Cursor c = (Cursor) setting.adapter.getItem(position);
        // large groups need to be confirmed first
        if (setting.getSummaryCount(c) > 30)
        {
            // For example, a group of 31 contacts stops here, and its name and count wait in the
            // setting until the dialog is confirmed.
            setting.groupName = setting.getTitle(c, false);
            setting.contactCount = (int) setting.getSummaryCount(c);

            setting.showSelectGroupDialog();
            return;
        }

        if (setting.groupListView == null)
        {
            if (ContactSetting.debug)
            {
                Log.d("HtcContactWidgetSetting", "onListItemClick - the list view is null");
            }
            return;
        }

        // The launching intent is reused as the result, carrying group_name and, on phones,
        // contact_count.
        Intent resultData = setting.activity.getIntent();
        if (resultData == null)
        {
            return;
        }

        if (ContactUtils.isTabletDevice())
        {
            String s = setting.getTitle(c, false);
            resultData.putExtra("group_name", setting.getTitle(c, false));
            
            if (ContactSetting.logEnabled)
            {
                Log.d("HtcContactWidgetSetting", "Selection: " + s);
            }
            
            setting.setResult(Activity.RESULT_OK, resultData);
            setting.finish();
        }
        else
        {
            String s = setting.getTitle(c, false);
            resultData.putExtra("group_name", setting.getTitle(c, false));
            resultData.putExtra("contact_count", setting.getSummaryCount(c));
            
            if (ContactSetting.logEnabled)
            {
                Log.d("HtcContactWidgetSetting", "Selection: " + s);
            }
            setting.setResult(Activity.RESULT_OK, resultData);
            setting.finish();
        }
    }
}
