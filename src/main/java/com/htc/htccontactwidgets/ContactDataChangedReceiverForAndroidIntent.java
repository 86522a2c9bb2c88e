/*
 * Handles framework broadcasts for the contact widgets. A null intent returns at once. Next, a
 * permission check runs against the first installed widget. On a sync-state change, every widget
 * gets a full query with photos queued on the shared ContactQueryThread. Group modification
 * broadcasts are only logged.
 */
package com.htc.htccontactwidgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;

public class ContactDataChangedReceiverForAndroidIntent extends BroadcastReceiver
{
  private static final boolean htcDebug = HtcBuildFlag.Htc_DEBUG_flag;
  private static final boolean verboseLogging = ContactUtils.loadSecurityDebugFlag();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null)
    {
        if (htcDebug)
          Log.d("ContactDataChangedReceiverForAndroidIntent",
              "intent is null, not the formal intent");
        return;
    }
    int[] appWidgetIds = ContactUtils.getWidgetIds(context);
    // With no widgets installed, INVALID_APPWIDGET_ID is what the permission check receives.
    int id = (appWidgetIds != null && appWidgetIds.length > 0) ?
      appWidgetIds[0] : AppWidgetManager.INVALID_APPWIDGET_ID;
    // A true result ends handling before any query is queued.
    if (ContactUtils.requestMissingPermissions(context, id, false))
      return;
    String action = intent.getAction();
    ArrayList<Integer> requestIdList = new ArrayList<Integer>();

    ContactQueryThread queryThread = ContactQueryThread.getInstance();

    if (htcDebug)
      Log.d("ContactDataChangedReceiverForAndroidIntent",
          "intent.getAction(): " + action);

    if (action.equals("android.intent.action.SYNC_STATE_CHANGED")) {
      if (htcDebug)
        Log.d("ContactDataChangedReceiverForAndroidIntent",
            "Action: android.intent.action.SYNC_STATE_CHANGED");

      appWidgetIds = ContactUtils.getWidgetIds(context);
      int N = appWidgetIds != null ? appWidgetIds.length : 0;
      for (int i = 0; i < N; i++) {

        // -1 targets no single contact, so each widget's whole list is queried with photos.
        QueryRequest request = new QueryRequest(context, appWidgetIds[i],
            "com.htc.htccontactwidgets.queryall_includephoto",
            -1L);
        // Here removeRequest names the same queryall_includephoto kind that is added next. The
        // account-deletion branch of ContactDataChangedReceiver removes plain queryall instead.
        queryThread.removeRequest("com.htc.htccontactwidgets.queryall_includephoto",
            appWidgetIds[i]);
        queryThread.addRequest(request);
      }
    }
    else if (action.equals("anddroid.intent.action.GROUP_MODIFICATION")) {
      if (htcDebug)
        Log.d("ContactDataChangedReceiverForAndroidIntent",
            "Action: com.htc.content.Intent.ACTION_GROUP_MODIFIACTION");

    }
  }





}
