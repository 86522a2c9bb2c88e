/*
 * Opens this app's system settings page, then dismisses the dialog; that dismissal lets
 * FinishOnDismissListener finish checkPermissionWarningDialog while the settings page runs in its
 * own task.
 */
package com.htc.htccontactwidgets.activity;

import android.content.DialogInterface;

class OpenSettingsOnClickListener implements DialogInterface.OnClickListener {
    final checkPermissionWarningDialog activity;
    
    OpenSettingsOnClickListener(checkPermissionWarningDialog activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        checkPermissionWarningDialog.openAppSettings(activity);
        dialog.dismiss();
    }

}
