/*
 * Finishes the AddIceContactWarningDialog activity on any button click; its dialog is
 * non-cancelable, so this is the way out.
 */
package com.htc.htccontactwidgets.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final AddIceContactWarningDialog activity;
    
    FinishOnClickListener(AddIceContactWarningDialog activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();

    }

}
