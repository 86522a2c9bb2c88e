/*
 * Runnable that carries out one QueryRequest for a widget. It skips widgets with no group name,
 * then, under that widget's lock from ContactQueryThread, runs the query chosen by the action
 * string and sends a data-changed notice tagged with the action. Unknown actions do nothing inside
 * the lock.
 */
package com.htc.htccontactwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

class WidgetQueryTask implements Runnable
{
    final ContactQueryThread manager;
    
    QueryRequest request = null;
    public WidgetQueryTask(final ContactQueryThread manager, QueryRequest req)
    {
        this.manager = manager;
        request = req;
    }
    
    public void run()
    {
        String action = request.getAction();
        int widgetId = request.widgetId;
        Context ctx = request.context;
        long contactId = request.contactId;
        
        if (ContactUtils.getGroupName(ctx, widgetId) == null)
        {
            // the group name is null
            // simply return 
            return;
        }
        
        // The per-widget lock keeps two tasks for the same widget from querying or notifying at
        // the same time.
        synchronized (ContactQueryThread.getWidgetLock(widgetId))
        {
            if (action.equals("com.htc.htccontactwidgets.queryall"))
            {
                // An invalid widget id skips the query, but the change notice is still sent.
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                    ContactQueryThread.queryContacts(widgetId, ctx, false, true, true, -1);
                ContactUtils.notifyDataChanged(ctx, widgetId, "QUERY_ALL_ACTION");
            }
            else if (action.equals("com.htc.htccontactwidgets.queryall_includephoto"))
            {
                if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                    ContactQueryThread.queryContacts(widgetId, ctx, true, true, false, -1);
                ContactUtils.notifyDataChanged(ctx,widgetId, "Query_ALL_ACTION_INCLUDE_PHOTO");
            }
            else if (action.equals("com.htc.htccontactwidgets.queryall_changegroup"))
            {
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                    ContactQueryThread.queryContacts(widgetId, ctx, false, true, true, -1);
                // Changing the group also resets the changed-group flag and redraws the widget
                // before the notice.
                ContactUtils.saveGroupChanged(ctx, widgetId, false);
                ContactWidgetGridProvider.updateWidget(ctx, AppWidgetManager.getInstance(ctx), widgetId);
                ContactUtils.notifyDataChanged(ctx, widgetId, "QUERY_ALL_ACTION_CHANGEGROUP");
            }
            else if (action.equals("com.htc.htccontactwidgets.queryonecontact"))
            {
                // Single-contact refreshes use the application context and have no invalid-id
                // check.
                ContactQueryThread.refreshContact(widgetId, ctx.getApplicationContext(), contactId);
                ContactUtils.notifyDataChanged(ctx,widgetId, "QUERY_ONE_CONTACT_ACTION");
            }
        }
        // remove all internal references
        request.context = null;
        // Once run, the task holds neither the context nor the request.
        request = null;
    }
}
