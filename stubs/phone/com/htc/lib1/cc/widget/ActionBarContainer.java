package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Stand-in for the phone's action bar container: a row with a back-up button, hidden until
 * enabled, and the views added to its centre.
 */
public class ActionBarContainer extends LinearLayout {
    private final ImageButton backUp;

    public ActionBarContainer(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        backUp = new ImageButton(context);
        backUp.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        backUp.setVisibility(GONE);
        addView(backUp);
    }

    /** A view added again moves to the end. */
    public void addCenterView(View view) {
        removeView(view);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBackUpEnabled(boolean enabled) {
        backUp.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        backUp.setOnClickListener(listener);
    }
}
