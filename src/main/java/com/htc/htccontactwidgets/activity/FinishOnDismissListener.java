/*
 * Finishes checkPermissionWarningDialog whenever its dialog is dismissed, so both buttons and a
 * cancel all end the activity.
 */
package com.htc.htccontactwidgets.activity;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final checkPermissionWarningDialog activity;
    
    FinishOnDismissListener(checkPermissionWarningDialog activity){
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }

}
