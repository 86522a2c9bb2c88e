/*
 * Closes the dialog on click; the dismissal then fires the FinishOnDismissListener that
 * checkPermissionWarningDialog sets, which finishes the activity.
 */
package com.htc.htccontactwidgets.activity;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final checkPermissionWarningDialog activity;
    
    DismissOnClickListener(checkPermissionWarningDialog activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
