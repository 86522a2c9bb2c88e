/*
 * Runs on the IntentService worker thread to make sure a widget shows a group that exists. After a
 * backup restore, it looks up the restored group title in the group name list and saves either
 * that title or the default favorite group. It then calls notifyDataChanged when
 * ContactQueryThread has no data for the widget. For every intent, it then tries to set the group
 * title, falls back once to the default group if that fails, and pushes the built RemoteViews to
 * the widget.
 */
package com.htc.htccontactwidgets;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;
import android.util.Log;
import android.widget.RemoteViews;

import com.htc.contacts.uri.GroupUris;

public class ContactGroupExistCheckingIntentService extends IntentService
{

  public ContactGroupExistCheckingIntentService() {
    super("ContactGroupExistCheckingIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    // Stays -1 when the intent is null, and that id is still passed to the title, panel and update
    // calls.
    int appWidgetId = -1;
    String groupName = null;
    boolean bIsBackupRestore = false;
    Cursor cursor = null;
    RemoteViews updateView = new RemoteViews(getPackageName(), R.layout.specific_contact_widget_grid);

    if (null != intent)
    {
      bIsBackupRestore = intent.getBooleanExtra("backuprestore", false);
      appWidgetId = intent.getIntExtra(
          AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    if (null != intent && bIsBackupRestore)
    {
      groupName = intent.getStringExtra("group_name");
      Uri nameListUri = GroupUris.nameListUri;
      if (groupName != null)
      {
        try
        {
          cursor = getContentResolver().query(nameListUri, null, null, null, null);
          if (null != cursor)
            cursor.close();
          // The title is matched exactly through a bound selection argument, so the group name
          // needs no escaping.
          String whereClause = Groups.TITLE + "=?";
          cursor = getContentResolver().query(nameListUri, null, whereClause, new String[] { groupName }, null);
          String strLastUsedGroup = null;
          if (cursor == null || cursor.getCount() == 0)
          {
            // The restored group no longer exists; fall back to the default group
            strLastUsedGroup = "Favorite_8656150684447252476_6727701920173350445";
          }
          else
          {
            strLastUsedGroup = groupName;
          }
          // If a query throws, the exception is only printed and no name is saved. The finally
          // block closes whichever cursor is still open.
          ContactUtils.saveGroupName(this, appWidgetId, strLastUsedGroup);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (null != cursor && !cursor.isClosed())
            cursor.close();
        }
      }

      // Runs for a restore even when group_name was missing, so the refresh check does not depend
      // on the lookup above.
      if (ContactQueryThread.hasWidgetData(appWidgetId) == false)
      {
        Log.d("ContactGroupExistCheckingIntentService", "Fota, appWidgetId:" + appWidgetId);
        ContactUtils.notifyDataChanged(this, appWidgetId, "ContactGroupExistCheckingIntentService, Fota case");
      }
    }

    // If setGroupTitle returns false, the default favorite group is saved and tried once more. If
    // that also fails, initPanel is skipped but the view is still pushed below.
    if (ContactWidgetGridProvider.setGroupTitle(this, appWidgetId, updateView) == true)
    {
      ContactWidgetGridProvider.initPanel(this, appWidgetId, updateView);
    }
    else
    {
      ContactUtils.saveGroupName(this, appWidgetId, "Favorite_8656150684447252476_6727701920173350445");
      if (ContactWidgetGridProvider.setGroupTitle(this, appWidgetId, updateView) == true)
      {
        ContactWidgetGridProvider.initPanel(this, appWidgetId, updateView);
      }
    }

    AppWidgetManager widgetMgr = AppWidgetManager.getInstance(this);
    widgetMgr.updateAppWidget(appWidgetId, updateView);
  }

}
