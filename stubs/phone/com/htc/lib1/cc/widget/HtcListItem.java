package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the phone's list row: a horizontal row that holds the views added to it.
 */
public class HtcListItem extends LinearLayout {
    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
        setGravity(android.view.Gravity.CENTER_VERTICAL);
    }
}
