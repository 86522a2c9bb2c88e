/*
 * Clears the search box, hides the search input and, when an action bar exists, switches its
 * container back.
 */
package com.htc.htccontactwidgets;

import android.view.View;
import android.view.View.OnClickListener;

class ClearSearchClickListener implements OnClickListener
{
    final ContactSetting setting;

    ClearSearchClickListener(final ContactSetting setting)
    {
        this.setting = setting;
    }

    @Override
    public void onClick(View view)
    {
        setting.autoCompleteView.setText("");
        setting.setSearchInputVisible(false);

        // The action bar can be null, so the switch is skipped then.
        if (setting.actionBar != null)
        {
            setting.actionBar.switchContainer();
        }
    }
}
