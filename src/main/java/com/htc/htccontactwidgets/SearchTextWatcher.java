/*
 * Watches the search box: each change reruns the group filter, and on phones the clear icon is
 * shown only while text is present.
 */
package com.htc.htccontactwidgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class SearchTextWatcher implements TextWatcher
{
    final ContactSetting setting;

    public SearchTextWatcher(final ContactSetting setting)
    {
        this.setting = setting;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (!ContactUtils.isTabletDevice())
        {
            if ((s != null) && (s.length() > 0))
            {
                setting.searchView.setClearIconVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE keeps the icon's space, so the layout does not shift as text comes and
                // goes.
                setting.searchView.setClearIconVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Empty text is passed on as null rather than an empty string.
        String filterText = s != null && s.length() > 0 ? s.toString() : null;
        setting.filterGroups(filterText);
    }
}
