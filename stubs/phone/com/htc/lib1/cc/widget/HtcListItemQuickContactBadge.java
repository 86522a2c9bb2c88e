package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

/**
 * Stand-in for the phone's contact badge in a list row: the platform's QuickContactBadge.
 */
public class HtcListItemQuickContactBadge extends QuickContactBadge {
    public HtcListItemQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
