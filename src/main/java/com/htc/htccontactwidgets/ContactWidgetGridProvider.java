/*
 * Drives a home-screen widget that shows a group of contacts as a grid. onUpdate and updateWidget
 * build RemoteViews: setGroupTitle reads the widget's stored group name, and initPanel wires the
 * click broadcasts plus a remote adapter served by PeopleWidgetService. Those broadcasts return
 * through onReceive, which first asks for missing permissions, then dispatches on the action to
 * open contacts, group or favorite pickers, the frequent group, voicemail or app settings.
 * Per-widget state lives in a preferences file under keys ending in the widget id; onDeleted
 * clears these keys. Restored group names from options changes go to
 * ContactGroupExistCheckingIntentService.
 */
package com.htc.htccontactwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.htc.htccontactwidgets.activity.AddIceContactWarningDialog;
import com.htc.htccontactwidgets.activity.ContactLaunchFreqGroupActivity;
import com.htc.htccontactwidgets.activity.checkPermissionWarningDialog;
import com.htc.htccontactwidgets.util.DialerHelper;
import com.htc.lib1.a.a.a;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

public class ContactWidgetGridProvider extends AppWidgetProvider {

    private static final boolean DEBUG       = HtcBuildFlag.Htc_DEBUG_flag;
    /**
     * Gates the log lines that print group names, separately from DEBUG.
     */
    private static final boolean logEnabled = ContactUtils.loadSecurityDebugFlag();
    private static final String   TAG               = ContactWidgetGridProvider.class.getSimpleName();
    /**
     * onReceive's action branches write the click's widget id here; its permission check uses a
     * separate local with the same name.
     */
    int                           appWidgetId;

    public ContactWidgetGridProvider() {
        if(DEBUG) Log.d(TAG, "[ContactWidgetGridProvider]:" + this);
    }

    /**
     * Does nothing when groupName is null. Unlike setGroupTitle it leaves the widget-name title
     * alone. It rewires the panel because updateAppWidget replaces the whole view set, which would
     * otherwise lose the click intents.
     */
    public static void updateGroupTitle(Context context, int appWidgetId, String groupName) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid);
        String converterName;

        if (null != groupName) {
            // The text shown is the result of a.a on the stored name, not the raw name.
            converterName = a.a(context, groupName, 1);
            if (logEnabled) Log.d(TAG, "[updateGroupTitle] converterName=" + converterName);
            rv.setTextViewText(R.id.groupname_tag, converterName);
            initPanel(context, appWidgetId, rv);
            manager.updateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * Unlike onUpdate, the panel is wired even when setGroupTitle finds no group.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if(DEBUG) Log.d(TAG, "updateAppWidget appWidgetId=" + appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid);
        setGroupTitle(context, appWidgetId, rv);
        initPanel(context, appWidgetId, rv);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Chooses the add flow from the group name. A null or empty name opens the group selector. The
     * favorites group opens the favorite-candidate picker. Any other group opens the
     * group-candidate picker, except in one case where a warning dialog is shown instead.
     */
    private void launchAddFavorites(Context context, String groupName, int appWidgetId) {
        if(logEnabled) Log.d(TAG, "[launchAddFavorites] groupName:" + groupName);
        if (groupName != null && !TextUtils.isEmpty(groupName)) {

            // The favorites group is recognised only by an exact match on this internal name
            // string.
            boolean bIsFavorite = groupName.equals("Favorite_8656150684447252476_6727701920173350445");
            Intent i = new Intent();
            i.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            if(DEBUG) Log.d(TAG, "[launchAddFavorites] bIsFavorite:" + bIsFavorite);
            if (bIsFavorite) {
                i.setAction("com.htc.contacts.ACTION_PICK_FAVORITE_CANDIDATE");
                i.putExtra("multiple", false);
                i.putExtra("favorite_defaultaction", true);
                i.putExtra("exclude", true);
                i.putExtra("group_name", groupName == null ? "" : groupName);
            } else {
                i.setAction("com.htc.contacts.ACTION_GROUP_CANDIDATE");
                i.putExtra("from_group_widget", true);
                i.putExtra("group_name", groupName == null ? "" : groupName);
                // Example: on a special SKU, the group "Emergency contacts" already holding 5
                // contacts shows the warning dialog and returns without opening the picker.
                if (DialerHelper.isSpecialSku() && "Emergency contacts".equals(groupName) && ContactUtils.getContactCount(context, appWidgetId) == 5) {
                    Intent warningIntent = new Intent(context, AddIceContactWarningDialog.class);
                    warningIntent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                    context.startActivity(warningIntent);
                    return;
                }
            }
            // A missing handler or a rejected intent is swallowed; the stack trace is printed only
            // in debug builds.
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                if(DEBUG) e.printStackTrace();
            } catch (IllegalArgumentException e) {
                if(DEBUG) e.printStackTrace();
            }
        } else {
            if(DEBUG) Log.d(TAG, "[launchAddFavorites] mstrGroupName == null");
            // no groupid-->launch contact selector dialog
            ContactUtils.launchContactGroupSelector(context, appWidgetId);
        }
    }

    /**
     * Returns false and leaves rv untouched when the widget has no stored group; onUpdate uses
     * this to decide whether to wire the panel.
     */
    public static boolean setGroupTitle(Context context, int appWidgetId, RemoteViews rv) {
        String groupName, converterName;
        boolean rtn = true;
        groupName = ContactUtils.getGroupName(context, appWidgetId);
        if (null != groupName) {
            converterName = a.a(context, groupName, 1);

            if (logEnabled) Log.d(TAG, "[SetGroupTitle] converterName=" + converterName);

            rv.setTextViewText(R.id.title_widgetname, context.getString(R.string.widget_name));
            rv.setTextViewText(R.id.groupname_tag, converterName);
        } else {
            rtn = false;
        }

        return rtn;
    }

    private void launchAllContacts(Context context) {
        if(DEBUG) Log.d(TAG, "[launchAllContacts]");
        // Resolves by the contact-directory MIME type, not a fixed component.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        i.setType("vnd.android.cursor.dir/contact");
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            if(DEBUG) e.printStackTrace();
        } catch (IllegalArgumentException e) {
            if(DEBUG) e.printStackTrace();
        }
    }

    /**
     * Each of the four click targets broadcasts its own action carrying "AppWidgetId", which
     * onReceive reads back. The request code is the widget id, and the actions differ, so each
     * widget gets four distinct PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing one instead of creating a duplicate.
     */
    public static void initPanel(Context context, int appWidgetId, RemoteViews rv) {
        if(DEBUG) Log.d(TAG, "[initPanel] appWidgetId=" + appWidgetId);

        Intent intent = new Intent();
        intent.setAction("com.htc.htccontactwidgets.launchgroupcontacts");
        intent.putExtra("AppWidgetId", appWidgetId);
        rv.setOnClickPendingIntent(R.id.view_groupl_people_view,
                PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        intent = new Intent();
        intent.setAction("com.htc.htccontactwidgets.launchaddcontacts");
        intent.putExtra("AppWidgetId", appWidgetId);
        rv.setOnClickPendingIntent(R.id.add_people_view,
                PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        intent = new Intent();
        intent.setAction("com.htc.htccontactwidgets.launchallcontacts");
        intent.putExtra("AppWidgetId", appWidgetId);
        rv.setOnClickPendingIntent(R.id.frame,
                PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        intent = new Intent();
        intent.setAction("com.htc.htccontactwidgets.errorpanel");
        intent.putExtra("AppWidgetId", appWidgetId);
        rv.setOnClickPendingIntent(R.id.empty_panel,
                PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        //set remoteadapter
        Intent serviceIntent = new Intent(context, PeopleWidgetService.class);
        serviceIntent.putExtra("appWidgetId", appWidgetId);
        // 12 * 1024 * 1024 = 12,582,912 bytes; this and the cache size are passed to the factory
        // through the binding intent.
        serviceIntent.putExtra("TunedMaxMemoryLimitInByte", (12 * 1024 * 1024));
        serviceIntent.putExtra("TunedCacheSize", 100);

        // Intent equality ignores extras, so the intent's own URI is set as data to make each
        // widget id's intent distinct. As a result, each widget binds its own factory instead of
        // sharing one.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Only tablets replace the loading text, upper-cased.
        if(ContactUtils.isTabletDevice(context)) {
            String textLoading = context.getResources().getString(R.string.st_loading);
            rv.setTextViewText(R.id.loadingText,  textLoading.toUpperCase());
        }
        rv.setRemoteAdapter(appWidgetId, R.id.people_grid, serviceIntent);
        // empty_panel appears when the adapter has no items, and its click sends the errorpanel
        // action.
        rv.setEmptyView(R.id.people_grid, R.id.empty_panel);

        // set item template intent
        Intent listItemclickIntent = new Intent(context, ContactWidgetGridProvider.class);
        listItemclickIntent.setAction("com.htc.htccontactwidgets.listitemclick");
        listItemclickIntent.putExtra("appWidgetId", appWidgetId);
        // The template uses request code 0 for every widget; the per-widget data URI keeps the
        // templates apart. onReceive's listitemclick branch expects item extras such as "type" and
        // "contact.pid" merged into this template.
        listItemclickIntent.setData(Uri.parse(listItemclickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setPendingIntentTemplate(R.id.people_grid,
                PendingIntent.getBroadcast(context, 0, listItemclickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Opens ContactLaunchFreqGroupActivity in a new cleared task; unlike the other launchers, its
     * exceptions are printed in all builds.
     */
    private void launchFrequentGroup(Context context) {
        if(DEBUG) Log.d(TAG, "[launchFrequentGroup]");
        Intent intent = new Intent();
        intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        intent.setClassName(context.getPackageName(), ContactLaunchFreqGroupActivity.class.getName());

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void launchVoiceMail(Context context) {
        if(DEBUG) Log.d(TAG, "launchVoiceMail +++");
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Targets a fixed activity by explicit package and class name.
        intent.setClassName("com.htc.contacts", "com.htc.contacts.VoiceMailActivity");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if(DEBUG) e.printStackTrace();
        } catch (IllegalArgumentException e) {
            if(DEBUG) e.printStackTrace();
        }
    }

    /**
     * Example: widget 42 loses "groupname_42", "contactcount_42", "groupchanged_42" and
     * "widgetcreated_42"; commit writes them synchronously.
     */
    public void clearPreferences(Context context, int appWidgetId) {
        if(DEBUG) Log.d(TAG, "clearSharedPreferences appWidgetId=" + appWidgetId);
        SharedPreferences.Editor editor = context.getSharedPreferences("com.htc.htccontactwidgets_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.remove("groupname_" + appWidgetId);
        editor.remove("contactcount_" + appWidgetId);
        editor.remove("groupchanged_" + appWidgetId);
        editor.remove("widgetcreated_" + appWidgetId);
        editor.commit();
    }
    
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
            if(DEBUG) Log.d(TAG, "[onAppWidgetOptionsChanged] appWidgetId:" + appWidgetId);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid);
            //get group name from appwidget's back_up extras
            String groupname=null;
            boolean isBackupRestore = false;
            // A backup bundle marks a restore. The group name is read from "groupname_" first and
            // from "group_name" only when that is absent.
            Bundle backup = newOptions.getBundle("appWidgetBackup");
            if (null != backup) {
                
                groupname = backup.getString("groupname_");
                
                if(groupname == null){
                    if(logEnabled) Log.d(TAG, "1. [onAppWidgetOptionsChanged] groupName:" + groupname);
                    groupname = backup.getString("group_name");
                }
                if(logEnabled) Log.d(TAG, "2. [onAppWidgetOptionsChanged] groupName:" + groupname);
                isBackupRestore = true;
            }
            // The service is started even without a backup, then with a null group name and
            // backuprestore false.
            Intent queryGroupUpdateIntent = new Intent(context, ContactGroupExistCheckingIntentService.class);
            queryGroupUpdateIntent.putExtra("appWidgetId", appWidgetId);
            queryGroupUpdateIntent.putExtra("group_name", groupname);
            queryGroupUpdateIntent.putExtra("backuprestore", isBackupRestore);
            context.startService(queryGroupUpdateIntent);
        }

    /**
     * Clears each deleted widget's preferences and its ContactQueryThread data before the base
     * class handles the rest.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        int appWidgetNumber = appWidgetIds.length;
        if(DEBUG) Log.d(TAG, "[onDeleted] appWidgetNumber:" + appWidgetNumber);
        for (int i = 0; i < appWidgetNumber; i++) {
            clearPreferences(context, appWidgetIds[i]);
            ContactQueryThread.clearWidgetData(appWidgetIds[i]);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        if(DEBUG) Log.d(TAG, "[onDisabled]");
        super.onDisabled(context);
        // onDisabled runs after the last widget instance is removed, so the shared query thread is
        // shut down then.
        ContactQueryThread.getInstance().shutdown();
    }

    @Override
    public void onEnabled(Context context) {
        if(DEBUG) Log.d(TAG, "[onEnabled]");
    }

    /**
     * Rejects null intents and logs null actions. For every action other than launchappsettings,
     * it runs the permission check first and stops if that check handles the event. It then
     * dispatches on the action, and unknown actions go to the base class.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            Log.d(TAG, "[onReceive] intent null");
            return;
        }
        
        String action;
        action = intent.getAction();
        
        if (null == action) {
            Log.d(TAG, "[onReceive] action null");
        } else {
            Log.d(TAG, "[onReceive] Action:" + action);
            // launchappsettings skips the permission check so the settings shortcut still works
            // while permissions are missing.
            if(!action.equals("com.htc.htccontactwidgets.launchappsettings")){
                int appWidgetId = intent.getIntExtra("AppWidgetId", 0);
                // without a widget id in the intent, fall back to the first widget
                if(appWidgetId == 0) {
                    // Example: a system update broadcast carries no "AppWidgetId" extra, so the
                    // first installed widget's id is used; with no widgets the id stays 0.
                    int[] widgetIds = ContactUtils.getWidgetIds(context);
                    if (widgetIds != null && widgetIds.length > 0) {
                        appWidgetId = widgetIds[0];
                    }
                }
               // A true result stops processing here; the last argument is true only for the
               // standard widget-update broadcast.
               if (ContactUtils.requestMissingPermissions(context, appWidgetId,
                       action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
                   return;
               }
            }
            
            if (action.equals("com.htc.htccontactwidgets.launchallcontacts")) {
                launchAllContacts(context);
            } else if (action.equals("com.htc.htccontactwidgets.launchaddcontacts")) {
                appWidgetId = intent.getIntExtra("AppWidgetId", 0);
                String mstrGroupName = ContactUtils.getGroupName(context, appWidgetId);
                // The "Frequent Contacts" group opens the frequent-group screen instead of any add
                // flow.
                if (mstrGroupName != null && mstrGroupName.equals("Frequent Contacts")) {
                    // for frequent contact
                    launchFrequentGroup(context);
                    return;
                }
                // A null name launches nothing here, whereas the errorpanel branch passes null on
                // and so opens the group selector.
                if (mstrGroupName != null) {
                    launchAddFavorites(context, mstrGroupName, appWidgetId);
                }
            } else if (action.equals("com.htc.htccontactwidgets.launchgroupcontacts")) {
                appWidgetId = intent.getIntExtra("AppWidgetId", 0);
                String mstrGroupName = ContactUtils.getGroupName(context, appWidgetId);
                if(logEnabled)Log.d(TAG, "[onReceive] mAppWidgetId:" + appWidgetId + " mstrGroupName:" + mstrGroupName);
                // A null or empty name opens the group selector, otherwise the group summary.
                if(TextUtils.isEmpty(mstrGroupName)){
                    ContactUtils.launchContactGroupSelector(context, appWidgetId);
                } else {
                    ContactUtils.launchGroupNameSummary(context, mstrGroupName);
                }
            } else if(action.equals("com.htc.htccontactwidgets.listitemclick")){
                int type = intent.getIntExtra(
                        "type",
                        0);
                // These extras come from the tapped item; a missing pid defaults to 0, which
                // counts as a contact id rather than a non-contact item.
                long pid = intent.getLongExtra(
                        "contact.pid", 0L);
                String groupName = intent.getStringExtra("group_name");
                Rect rect = intent.getSourceBounds();
                Log.d(TAG, "[onReceive] type:" + type +" pid:" + pid);
                if(rect != null){
                    Log.d(TAG, "[onReceive] rect.bottom:" + rect.bottom +" rect.left:" + rect.left + " rect.right:" + rect.right + " rect.top:" + rect.top);
                }
                
                // A negative pid marks a non-contact item. DEFAULT_VOICEMAIL_PID opens voicemail on
                // carrier CIDs, and every other negative opens the add flow.
                if(pid < 0){
                    if( ContactUtils.isCarrierCid(ContactUtils.carrierId)&& pid == ContactUtils.DEFAULT_VOICEMAIL_PID){
                        launchVoiceMail(context);
                    }else{                             
                        // The widget id passed on is 0, so launchAddFavorites checks contact
                        // counts and opens the selector for id 0.
                        launchAddFavorites(context, groupName, 0);                        
                    }
                }else if(type == 1){
                    ContactUtils.launchContactCard(context, pid);

                } else {
                    String phoneNumber = intent
                            .getStringExtra("contact.phonenumer");
                    String address = intent.getStringExtra("contact.address");
                    String displayName = intent.getStringExtra("contact.displayname");
                    String strAction = intent.getStringExtra("contact.action");
                    boolean bHasContactPhotoId = intent
                            .getBooleanExtra("contact.bHasContactPhotoId", false);
                    int numberType =intent.getIntExtra("contact.type", -1);
                    // A stored action runs directly with the item's number details; without one,
                    // the default action is chosen from the pid and group.
                    if (strAction != null) {
                        ContactUtils.launchDefaultAction(context, pid, strAction, address,
                                phoneNumber, displayName, bHasContactPhotoId, numberType);
                    } else {
                        ContactUtils.selectDefaultAction(context, pid, groupName);
                    }
                }
            } else if(action.equals("com.htc.htccontactwidgets.errorpanel")){
                appWidgetId = intent.getIntExtra("AppWidgetId", 0);
                String mstrGroupName = ContactUtils.getGroupName(context, appWidgetId);
                if (mstrGroupName != null && mstrGroupName.equals("Frequent Contacts")) {
                    // for frequent contact
                    launchFrequentGroup(context);
                    return;
                }

                launchAddFavorites(context, mstrGroupName, appWidgetId);

            }else if (action.equals("com.htc.htccontactwidgets.launchappsettings")) {
                checkPermissionWarningDialog.openAppSettings(context);
            }else{
                // Standard widget broadcasts reach here, and the base class dispatches them to
                // onUpdate, onDeleted, onEnabled, onDisabled or onAppWidgetOptionsChanged.
                super.onReceive(context, intent);            
            }
            
        }
    }

    /**
     * Each id gets fresh RemoteViews and is pushed even without a group, leaving that widget's
     * layout without click handlers.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int appWidgetNumber = appWidgetIds.length;
        if(DEBUG) Log.d(TAG, "[onUpdate] appWidgetNumber:" + appWidgetNumber);

        for (int i = 0; i < appWidgetNumber; i++) {
            int appWidgetId = appWidgetIds[i];

            //set up the RemoteViews object for the peoplegrid widget
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid);
            // the panel is only wired up when the widget has a group
            if(setGroupTitle(context, appWidgetId, rv)) {
                initPanel(context, appWidgetId, rv);                
            }
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
}
