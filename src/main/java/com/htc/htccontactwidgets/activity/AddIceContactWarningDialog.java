/*
 * Shows a single non-cancelable alert as the whole UI of an activity: onCreate requests dialog 1,
 * onCreateDialog builds it, and its OK button finishes the activity through FinishOnClickListener.
 */
package com.htc.htccontactwidgets.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.htc.htccontactwidgets.R;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class AddIceContactWarningDialog extends Activity {
    private static final boolean debug = HtcBuildFlag.Htc_DEBUG_flag;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        showDialog(1);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not checked, so any requested id gets this dialog; the literal 5 is the format
        // argument substituted into the message resource.
        return new HtcAlertDialog.Builder(this).setTitle(R.string.ice_contact_add_warning_title)                     
                    .setCancelable(false)
                    .setPositiveButton(R.string.va_ok, new FinishOnClickListener(this))
                     .setMessage(getString(R.string.ice_contact_add_warning_msg, 5)).create();
    }
}
