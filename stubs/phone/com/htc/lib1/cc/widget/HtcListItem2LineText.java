package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the phone's two-line list text: a primary line and a secondary line, the second
 * hidden while it has no text.
 */
public class HtcListItem2LineText extends LinearLayout {
    private final TextView primary;
    private final TextView secondary;

    public HtcListItem2LineText(Context context, int mode) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        primary = new TextView(context);
        primary.setTextSize(18);
        secondary = new TextView(context);
        addView(primary);
        addView(secondary);
    }

    public void setPrimaryText(CharSequence text) {
        primary.setText(text);
    }

    public void setSecondaryText(CharSequence text) {
        secondary.setText(text);
        secondary.setVisibility(text == null ? GONE : VISIBLE);
    }
}
