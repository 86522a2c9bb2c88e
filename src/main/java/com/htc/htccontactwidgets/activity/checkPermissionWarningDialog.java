/*
 * Tells the user that permissions were refused with no further prompts and offers to open the
 * app's settings page. onCreate shows dialog 1, onCreateDialog builds it with the app label as
 * title, and every way of closing it ends in FinishOnDismissListener finishing the activity.
 */
package com.htc.htccontactwidgets.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.htccontactwidgets.R;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class checkPermissionWarningDialog extends Activity {
    public static void openAppSettings(Context context)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets this start from any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog(1);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        HtcCommonUtil.initTheme(this, 0);
        // The label comes from the application's label resource and is used both as the title and
        // as the format argument of the message.
        String strLabel = getResources().getString(getApplicationInfo().labelRes);
        String message = getResources().getString(R.string.content_dialog_multiple_never_ask, strLabel);
        return new HtcAlertDialog.Builder(this)
                .setTitle(strLabel)
                .setMessage(message)
                .setPositiveButton(R.string.va_settings, new OpenSettingsOnClickListener(this))
                .setNegativeButton(R.string.va_close, new DismissOnClickListener(this))
                .setOnDismissListener(new FinishOnDismissListener(this))
                .create();
    }
}
