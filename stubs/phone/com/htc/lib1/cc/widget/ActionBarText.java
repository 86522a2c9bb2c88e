package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the phone's action bar title: a primary and a secondary line of text.
 */
public class ActionBarText extends LinearLayout {
    private final TextView primary;
    private final TextView secondary;

    public ActionBarText(Context context) {
        super(context);
        setOrientation(VERTICAL);
        primary = new TextView(context);
        primary.setTextSize(18);
        secondary = new TextView(context);
        addView(primary);
        addView(secondary);
    }

    public void setPrimaryText(int textId) {
        primary.setText(textId);
    }

    public void setSecondaryText(int textId) {
        secondary.setText(textId);
    }
}
