/*
 * Image button whose pressed look depends on a touched flag that callers set through setTouched;
 * setPressed turns the pressed state on only while that flag is true.
 */
package com.htc.htccontactwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubButton extends ImageView {

    /**
     * Starts false, so no press shows until setTouched(true) is called.
     */
    boolean mTouched = false;

    public SubButton(Context context) {
        this(context, null);
    }

    public SubButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouched(boolean state) {
        mTouched = state;
    }

    public boolean isTouched() {
        return mTouched;
    }

    // Only shows the pressed state while the button itself is being touched
    public void setPressed(boolean state) {
        // Changing the flag with setTouched does not update the view by itself; it takes effect at
        // the next setPressed call.
        super.setPressed(mTouched && state);
    }
}
