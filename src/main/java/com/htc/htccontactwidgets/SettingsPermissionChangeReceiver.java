/*
 * Debounces permission-count broadcasts for this package. When such a broadcast names this app, a
 * pending message 2 for the handler is replaced by a new one that carries the first widget's id
 * and runs 5 seconds later. handlePermissionChange re-checks permissions for a widget. When none
 * are missing, it restarts the group-existence check and notifies the widget that its data
 * changed.
 */
package com.htc.htccontactwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

public class SettingsPermissionChangeReceiver extends BroadcastReceiver {

    private static final boolean DEBUG = HtcBuildFlag.Htc_DEBUG_flag;
    /**
     * Overwritten with the latest Context on every broadcast.
     */
    Context context;
    private Handler handler = new PermissionHandler(this);

    final void handlePermissionChange(Context context, int appWidgetId) {
        if (DEBUG) Log.d("SettingsPermissionChangeReceiver", "handlePermissionChange,appWidgetId:" + appWidgetId);
        // A false result means nothing is missing, so the widget is refreshed.
        if (!ContactUtils.requestMissingPermissions(context, appWidgetId, false)) {
            Intent queryGroupUpdateIntent = new Intent(context, ContactGroupExistCheckingIntentService.class);
            queryGroupUpdateIntent.putExtra("appWidgetId", appWidgetId);
            context.startService(queryGroupUpdateIntent);
            ContactUtils.notifyDataChanged(context, appWidgetId, "handlePermissionChange udpate panel");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int[] widgetIds = ContactUtils.getWidgetIds(context);
        // Stays 0 when no widgets are installed.
        int appWidgetId = 0;
        if (widgetIds != null && widgetIds.length > 0) {
            appWidgetId = widgetIds[0];
        }
        this.context = context;
        if (DEBUG) Log.d("SettingsPermissionChangeReceiver", "SettingsPermissionChangeReceiver intent.getAction(): " + action + ",appWidgetId:" + appWidgetId);
        if (action.equals("android.intent.action.GET_PERMISSIONS_COUNT")) {
            String pkg = intent.getStringExtra("android.intent.extra.PACKAGE_NAME");
            Log.d("SettingsPermissionChangeReceiver", "pkg:" + pkg);
            if (context.getPackageName().equals(pkg)) {
                Message msg = Message.obtain(handler, 2, Integer.valueOf(appWidgetId));
                // Removing the pending message first collapses bursts: three broadcasts one second
                // apart send one message, 5 seconds after the last.
                handler.removeMessages(2);
                handler.sendMessageDelayed(msg, 5000L);
            }
        }
    }
}
