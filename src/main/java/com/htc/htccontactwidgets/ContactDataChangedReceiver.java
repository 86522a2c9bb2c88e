/*
 * Reacts to contact and group change broadcasts by queuing refresh queries on the shared
 * ContactQueryThread for the contact grid widgets. It first resolves a widget id, from the intent
 * extra or else the first installed widget, and returns early if requestMissingPermissions reports
 * true. Each action then decides which widgets to refresh and which query kind to queue. Most
 * branches call removeRequest for the widget before addRequest. A group change from settings also
 * saves the new group, flags it as changed and switches the widget to its loading state at once.
 */
package com.htc.htccontactwidgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;

public class ContactDataChangedReceiver extends BroadcastReceiver
{
  private static final boolean htcDebug = HtcBuildFlag.Htc_DEBUG_flag;
  private static final boolean verboseLogging = ContactUtils.loadSecurityDebugFlag();

  @Override
  public void onReceive(final Context context, Intent intent) {
    String action = intent.getAction();
    ArrayList<Integer> requestIdList = new ArrayList<Integer>();
    // Check permission
    int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    // getIntExtra returns 0 when the extra is absent, so the first installed widget's id is used
    // instead. If no widgets exist, 0 is passed on.
    if (id == 0) {
        int[] appWidgetIds = ContactUtils.getWidgetIds(context);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            id = appWidgetIds[0];
        }
    }
    // A true result ends handling here, so no widget is refreshed for this broadcast.
    if (ContactUtils.requestMissingPermissions(context, id, false))
        return;
    ContactQueryThread queryThread = ContactQueryThread.getInstance();

    if (htcDebug)
      Log
          .d("ContactCollector_ContactDataChangedReceiver",
              "ContactDataChangedReceiver intent.getAction(): " + action);

    // This branch only logs and queues no query.
    if (action.equals("anddroid.intent.action.GROUP_MODIFICATION")) {
      if (htcDebug)
        Log.d("ContactCollector_ContactDataChangedReceiver",
            "Action: com.htc.content.Intent.ACTION_GROUP_MODIFIACTION");

    }
    else if (action.equals("com.htc.intent.action.ACTION_ACCOUNT_DELETION_CONTACT_UPDATE")) {
      if (htcDebug)
        Log.d("ContactCollector_ContactDataChangedReceiver",
            "Action: com.htc.content.Intent.ACTION_ACCOUNT_DELETION_CONTACT_UPDATE");

      // Every widget gets a full query that includes photos. The -1 id matches the default this
      // receiver uses when a contact id is missing, so no single contact is targeted.
      int[] appWidgetIds = ContactUtils.getWidgetIds(context);
      int N = appWidgetIds != null ? appWidgetIds.length : 0;
      for (int i = 0; i < N; i++) {

        QueryRequest request = new QueryRequest(context, appWidgetIds[i],
            "com.htc.htccontactwidgets.queryall_includephoto",
            -1L);
        // The kind removed here is the plain queryall, not the queryall_includephoto kind added on
        // the next line.
        queryThread.removeRequest(
            "com.htc.htccontactwidgets.queryall", appWidgetIds[i]);
        queryThread.addRequest(request);
      }
    }
    else if (action
        .equals("com.htc.intent.action.ACTION_FREQUENCY_GROUP_FREQUENCY_UPDATE")) {
      if (htcDebug)
        Log.d("ContactCollector_ContactDataChangedReceiver",
            "Action: com.htc.content.Intent.ACTION_FREQUENCY_GROUP_FREQUENCY_UPDATE");

      int[] appWidgetIds = ContactUtils.getWidgetIds(context);
      int N = appWidgetIds != null ? appWidgetIds.length : 0;

      for (int i = 0; i < N; i++) {

        String strWidgetGroupName = ContactUtils.getGroupName(context, appWidgetIds[i]);
        int appWidgetId = appWidgetIds[i];
        if (verboseLogging)
        {
            Log.d("ContactCollector_ContactDataChangedReceiver", "widgetId:" + appWidgetId + " " +
                    "widgetGroupName:" + strWidgetGroupName);
        }
        // Only widgets whose saved group is the frequent-contacts group are refreshed. All other
        // widgets are left alone.
        if (strWidgetGroupName != null
            && "Frequent Contacts"
                .equals(strWidgetGroupName)) {

          QueryRequest request = new QueryRequest(context, appWidgetId,
              "com.htc.htccontactwidgets.queryall",
              -1L);
          queryThread.removeRequest("com.htc.htccontactwidgets.queryall",
              appWidgetId);
          queryThread.addRequest(request);
        }
      }
    }
    else if (action.equals("com.htc.htccontactwidgets.groupchange")) {
      if (htcDebug)
        Log
            .d("ContactCollector_ContactDataChangedReceiver",
                "Action: GROUP_CHANGE_FROM_SETTING_ACTION");

      String groupName = intent.getStringExtra("group_name");
      // Without the extra, the id is INVALID_APPWIDGET_ID, and every save, query and update below
      // receives that value unchanged.
      int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);

      if (verboseLogging)
      {
          Log.i("ContactCollector_ContactDataChangedReceiver", "Action: GROUP_CHANGE_FROM_SETTING_ACTION, " +
              "groupName:" + groupName + " appWidgetId:" + appWidgetId);
      }
      // The group name and the changed flag are stored before the new query is queued, so the
      // request is added only after the widget's saved state already names the new group.
      ContactUtils.saveGroupName(context, appWidgetId, groupName);
      ContactUtils.saveGroupChanged(context, appWidgetId, true);
      ContactUtils.notifyDataChanged(context, appWidgetId, "ContactDataChangedReceiver.GROUP_CHANGE_FROM_SETTING_ACTION clear array");
      QueryRequest queryrequestAfterchange =
          new QueryRequest(context, appWidgetId, "com.htc.htccontactwidgets.queryall_changegroup",
              -1L);
      queryThread.removeRequest("com.htc.htccontactwidgets.queryall", appWidgetId);
      queryThread.addRequest(queryrequestAfterchange);

      // Show the loading state until the new group's query completes
      RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid);
      updateView.setTextViewText(R.id.groupname_tag, "");
      updateView.setViewVisibility(R.id.landing_layout, View.INVISIBLE);
      updateView.setViewVisibility(R.id.empty_panel_text, View.INVISIBLE);
      updateView.setViewVisibility(R.id.loadingText,View.VISIBLE);
      // updateAppWidget applies this RemoteViews as a full update. Only the four settings above
      // are applied over the freshly inflated grid layout.
      appWidgetMgr.updateAppWidget(appWidgetId, updateView);
    }
    else {
      // Every other action is handled as a favorite or group membership change, which the extras
      // below describe.
      if (htcDebug)
        Log.i("ContactCollector_ContactDataChangedReceiver",
            "Action: HtcIntents.ACTION_FAVORITE_CHANGE");

      String strGroupName = intent.getStringExtra("title");
      String strOldGroupName = intent.getStringExtra("old_grouptitle");
      String strChangeGroup = intent.getStringExtra("group_name_string");
      boolean bDelete = intent.getBooleanExtra("delete", false);
      boolean bChangeClear = intent.getBooleanExtra("group_has_cleared", false);
      long lPersonId = intent.getLongExtra("contact_id", -1L);
      // contact_id is preferred, and _id is read only when it is absent. If neither is present, -1
      // remains, which fails every later lPersonId > 0 check.
      if (lPersonId == -1L)
      {
        lPersonId = intent.getLongExtra("_id", -1L);
      }
      if (verboseLogging)
      {
          Log.d("ContactCollector_ContactDataChangedReceiver", "strGroupName: " + strGroupName);
          Log.d("ContactCollector_ContactDataChangedReceiver", "strOldGroupname: " + strOldGroupName);
          Log.d("ContactCollector_ContactDataChangedReceiver", "strChangeGroup: " + strChangeGroup);
          Log.d("ContactCollector_ContactDataChangedReceiver", "lPersonId: " + lPersonId);
      }
      boolean mIsGroupDeleted = false;
      mIsGroupDeleted = intent.getBooleanExtra("group_has_deleted", false);
      if (htcDebug)
        Log.d("ContactCollector_ContactDataChangedReceiver",
            "541 set mIsGroupDeleted =" + mIsGroupDeleted);

      int[] appWidgetIds = ContactUtils.getWidgetIds(context);
      int N = appWidgetIds != null ? appWidgetIds.length : 0;

      for (int i = 0; i < N; i++) {

        String strWidgetGroupName = ContactUtils.getGroupName(context, appWidgetIds[i]);
        int appWidgetId = appWidgetIds[i];
        if (verboseLogging)
        {
            Log.d("ContactCollector_ContactDataChangedReceiver", "widgetId:" + appWidgetId + " " +
                    "widgetGroupName:" + strWidgetGroupName);
        }
        // Widgets with no saved group name are skipped.
        if (strWidgetGroupName != null) {
          QueryRequest request = null;
          // The branches are tried in order, so a widget matching the old title is always handled
          // as a rename. Example: old "Work", new "Office", widget "Work": the saved name becomes
          // "Office" unless group_has_cleared is set, and queryall is queued.
          if (!TextUtils.isEmpty(strOldGroupName)
              && strWidgetGroupName.equals(strOldGroupName)) {
            // rename the group
            if (!bChangeClear) {
              ContactUtils.saveGroupName(context, appWidgetId, strGroupName);
              ContactWidgetGridProvider.updateGroupTitle(context, appWidgetId,
                  strGroupName);
            }
            request = new QueryRequest(context, appWidgetId,
                "com.htc.htccontactwidgets.queryall", lPersonId);
          }
          else if (!TextUtils.isEmpty(strGroupName)
              && strWidgetGroupName.equals(strGroupName)) {
            // The widget shows the changed group. A positive id with delete false refreshes only
            // that contact, while a deletion or a missing id reloads the whole group. Example:
            // contact 42 and delete false gives queryonecontact, and delete true gives queryall.
            boolean bNeedQueryOneIfDelete = false;
            if (lPersonId > 0L && !bDelete) {
              bNeedQueryOneIfDelete = true;
            }
            if (bNeedQueryOneIfDelete == true) {
              request = new QueryRequest(context, appWidgetId,
                  "com.htc.htccontactwidgets.queryonecontact", lPersonId);
            }
            else {
              request = new QueryRequest(context, appWidgetId,
                  "com.htc.htccontactwidgets.queryall", lPersonId);
            }

          }
          else if (!TextUtils.isEmpty(strGroupName)
              && !strWidgetGroupName.equals(strGroupName)) {
            // For a widget showing a different group, only a contact it already holds
            // (indexOfContact above -1) is refreshed. Otherwise request stays null and nothing is
            // queued.
            boolean bNeedQueryOneIfNotAdd = false;
            if (lPersonId > 0L
                && ContactQueryThread.indexOfContact(appWidgetId, lPersonId) > -1)
              bNeedQueryOneIfNotAdd = true;

            if (bNeedQueryOneIfNotAdd == true) {
              request = new QueryRequest(context, appWidgetId,
                  "com.htc.htccontactwidgets.queryonecontact", lPersonId);
            }
          }
          else if (strGroupName == null && strOldGroupName == null) {
            boolean bNeedDeleteBitmapAbsolutely = false;
            if (lPersonId > 0L) {
              bNeedDeleteBitmapAbsolutely = true;
              ContactQueryThread.deleteBitmapFile(context, lPersonId);
            }
            if (bNeedDeleteBitmapAbsolutely == true) {
              request = new QueryRequest(context, appWidgetId,
                  "com.htc.htccontactwidgets.queryonecontact", lPersonId);
            }
            else {
              request = new QueryRequest(context, appWidgetId,
                  "com.htc.htccontactwidgets.queryall_includephoto", lPersonId);
              queryThread.removeRequest(
                  "com.htc.htccontactwidgets.queryall_includephoto", appWidgetId);
            }
          }
          // request is null whenever no branch built one, for example a contact outside a widget's
          // different group.
          if (request != null)
            queryThread.addRequest(request);
        }
      }
    }
  }


}
