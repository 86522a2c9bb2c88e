/*
 * Feeds the cells of one contact grid widget to the launcher's collection view. onDataSetChanged
 * does the work: it makes sure ContactQueryThread holds data for this widget id, copies the
 * contact list into items, and stores the count. If the list is empty it either adds placeholder
 * entries through setDefaultItem or pushes a full widget update with a message. It also brings the
 * loading state back once contacts reappear. getCount and getViewAt only read items, so they
 * report nothing until onDataSetChanged has run. Each cell is built by bindContactView plus
 * setClickIntent.
 */
package com.htc.htccontactwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.htc.contacts.uri.ContactUris;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;

/**
 * Supplies the grid cells of one contact widget instance. Entries with id DEFAULT_PID and
 * DEFAULT_VOICEMAIL_PID are placeholders built in setDefaultItem, not real contacts.
 */
class PeopleWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    protected static final Uri UNREAD_COUNT_URI = Uri.parse("content://mail/allmessagesCountUnread");

    private Context context;
    /**
     * Holds ContactEntry objects and stays null until the first onDataSetChanged, so getCount
     * returns 0 and getViewAt returns null before then.
     */
    private ArrayList items;

    /**
     * Set to true once onDataSetChanged has ensured query data exists for this widget.
     */
    public boolean initialized = false;

    private String groupName;
    private int appWidgetId;

    private Bitmap placeholderBitmap = null;
    BitmapFactory.Options decodeOptions = null;
    int defaultPhotoRes = R.drawable.icon_people_photo;

    /**
     * Tracks whether the widget currently shows the empty-panel message, so hideErrorMessage
     * pushes a widget update only when there is a message to remove.
     */
    boolean emptyPanelShown = false;

    ContactPhotoHelper contactLoader = null;

    private static final boolean logEnabled = ContactUtils.loadSecurityDebugFlag();
    private static final boolean DEBUG = HtcBuildFlag.Htc_DEBUG_flag;

    private static final String TAG = PeopleWidgetService.class.getSimpleName();

    public PeopleWidgetRemoteViewsFactory(Context context, Intent intent) {

        if (DEBUG)
            Log.d(TAG, "[PeopleWidgetRemoteViewsFactory] this:" + this);

        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the extra is absent; every per-widget lookup
        // below is keyed on this value.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // The helper is initialised here and released in onDestroy.
        contactLoader = new ContactPhotoHelper(this.context);
        contactLoader.init();
        // Read once here and refreshed on each onDataSetChanged where the group is unchanged.
        groupName = ContactUtils.getGroupName(this.context, appWidgetId);
    }

    private void hideErrorMessage() {

        if (DEBUG)
            Log.d(TAG, "hideErrorMessage mEmptyPanelShown:" + emptyPanelShown);

        // Skipping the rebuild when no message is shown avoids a redundant full updateAppWidget
        // call on every refresh that finds contacts.
        if (emptyPanelShown == true) {
            AppWidgetManager wgrMgr = AppWidgetManager.getInstance(context);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid);
            if (ContactUtils.isAllCapsLocale(context))
                rv.setTextViewText(R.id.loadingText, context.getResources().getString(R.string.st_loading).toUpperCase());
            // Swaps the message for the loading text while the grid refills.
            rv.setViewVisibility(R.id.empty_panel_text, View.INVISIBLE);
            rv.setViewVisibility(R.id.landing_layout, View.INVISIBLE);
            rv.setViewVisibility(R.id.loadingText, View.VISIBLE);
            // updateAppWidget replaces the widget's whole view tree, so the title and panel must
            // be set again before pushing it.
            ContactWidgetGridProvider.setGroupTitle(context, appWidgetId, rv);
            ContactWidgetGridProvider.initPanel(context, appWidgetId, rv);
            wgrMgr.updateAppWidget(appWidgetId, rv);
        }
        emptyPanelShown = false;
    }

    /**
     * msg is a string resource id; all-caps locales get it upper-cased.
     */
    private void showErrorMessage(int msg) {
        if (DEBUG)
            Log.d(TAG, "showErrorMessage mEmptyPanelShown:" + emptyPanelShown);

        // Set before the update so the next refresh that finds contacts reverts it through
        // hideErrorMessage.
        emptyPanelShown = true;
        AppWidgetManager wgrMgr = AppWidgetManager.getInstance(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid);

        if (ContactUtils.isAllCapsLocale(context))
            rv.setTextViewText(R.id.empty_panel_text, context.getString(msg).toUpperCase());
        else
            rv.setTextViewText(R.id.empty_panel_text, context.getString(msg));
        rv.setViewVisibility(R.id.empty_panel_text, View.VISIBLE);
        rv.setViewVisibility(R.id.loadingText, View.INVISIBLE);
        rv.setViewVisibility(R.id.landing_layout, View.INVISIBLE);

        ContactWidgetGridProvider.setGroupTitle(context, appWidgetId, rv);
        ContactWidgetGridProvider.initPanel(context, appWidgetId, rv);
        wgrMgr.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Uses the non-action name view and attaches a type 1 fill-in intent to it.
     */
    private void showNameOnly(RemoteViews rv, ContactEntry ie) {
        rv.setTextViewText(R.id.favorites_name_no_action, ie.name);
        rv.setViewVisibility(R.id.favorites_name, View.INVISIBLE);
        rv.setViewVisibility(R.id.favorites_name_no_action, View.VISIBLE);
        setClickIntent(rv, 1, ie, false);
    }

    /**
     * Does nothing when views is null; every id gets the same description.
     */
    private void setDescriptionForViews(RemoteViews views, String description, int... ids){
        if(views != null){
            for(int id : ids){
                views.setContentDescription(id, description);
            }
        }
    }

    /**
     * The fill-in intent is merged into the collection's pending intent template when the view is
     * tapped. Type 0 targets left_view and carries the entry's details. Other types carry only the
     * id, type and group, and target favorites_name or favorites_name_no_action depending on
     * bAction. A real contact cell gets both: type 1 on favorites_name_no_action from
     * showNameOnly, then type 0 from getViewAt.
     */
    public void setClickIntent(RemoteViews rvs, int type, ContactEntry ie, boolean bAction) {
        Intent intent = new Intent();
        intent.putExtra("contact.pid", ie.id);
        intent.putExtra("type", type);
        intent.putExtra("group_name", groupName);

        int id;

        // type 0 opens the entry itself and carries its details; any other type targets the name view
        if (type == 0) {
            id = R.id.left_view;
            intent.putExtra("contact.displayname", ie.displayName);
            intent.putExtra("contact.address", ie.address);
            intent.putExtra("contact.bHasContactPhotoId", ie.hasPhoto);
            intent.putExtra("contact.phonenumer", ie.phoneNumber);
            intent.putExtra("contact.type", ie.label);
            intent.putExtra("contact.action", ie.defaultAction);
        }
        else {
            id = bAction ? R.id.favorites_name : R.id.favorites_name_no_action;
        }

        rvs.setOnClickFillInIntent(id, intent);
    }

    /**
     * photo is used only once ie.photoCached is true. The first bind loads the photo synchronously
     * and stores it in ie.photo. hasPhoto follows ie.photo, not the photo argument.
     */
    public void bindContactView(RemoteViews rv, ContactEntry ie, Bitmap photo) {

        // Placeholder "add contacts" cell: fixed photo, add indicator and text, with no contact
        // data read.
        if (ie.id == ContactUtils.DEFAULT_PID) {
            rv.setImageViewResource(R.id.favorites_photo, R.drawable.icon_people_photo);
            rv.setTextViewText(R.id.favorites_name_no_action, context.getString(R.string.add_contacts));
            rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_add);
            rv.setViewVisibility(R.id.favorites_name, View.INVISIBLE);
            rv.setViewVisibility(R.id.action_image_layout, View.VISIBLE);
            rv.setViewVisibility(R.id.favorites_name_no_action, View.VISIBLE);
            setClickIntent(rv, 1, ie, false);
            setDescriptionForViews(rv, context.getString(R.string.add_contacts), R.id.favorites_name, R.id.favorites_name_no_action, R.id.favorites_photo);
        } else if (ie.id == ContactUtils.DEFAULT_VOICEMAIL_PID) {
            // Voicemail placeholder decodes its photo from resources on each bind and hides the
            // action indicator.
            rv.setImageViewBitmap(R.id.favorites_photo, BitmapFactory.decodeResource(context.getResources(), R.drawable.people_voicemail_orange));
            rv.setTextViewText(R.id.favorites_name_no_action, context.getString(R.string.nn_voicemail));
            rv.setViewVisibility(R.id.favorites_name, View.INVISIBLE);
            rv.setViewVisibility(R.id.action_image_layout, View.INVISIBLE);
            rv.setViewVisibility(R.id.favorites_name_no_action, View.VISIBLE);
            setClickIntent(rv, 1, ie, false);
            setDescriptionForViews(rv, context.getString(R.string.nn_voicemail), R.id.favorites_name, R.id.favorites_name_no_action, R.id.favorites_photo);

        } else {
            String actionUri = ie.defaultAction;
            String uriPeople = ContactUris.contactsUri.toString();

            setDescriptionForViews(rv, ie.name, R.id.favorites_name, R.id.favorites_name_no_action, R.id.favorites_photo);

            // Indicator choice: an empty default action hides it, and an action under the contacts
            // URI shows the contact icon. Otherwise actionType picks the icon; a null, empty or
            // unmatched type leaves action_image as the layout sets it.
            if (TextUtils.isEmpty(actionUri)) {
                rv.setViewVisibility(R.id.action_image_layout, View.INVISIBLE);
                rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_contact);
            }
            else if (actionUri.startsWith(uriPeople)) {
                rv.setViewVisibility(R.id.action_image_layout, View.VISIBLE);
                rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_contact);
            }
            else {
                String typeStr = ie.actionType;
                if (typeStr != null && !TextUtils.isEmpty(typeStr)) {
                    rv.setViewVisibility(R.id.action_image_layout, View.VISIBLE);
                    if (typeStr.equals(ContactUtils.actionType_phone_mobile)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_call_mobile);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_phone_work)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_call_work);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_phone_home)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_call_home);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_phone_pager)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_pager);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_phone_assistant)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_assistant);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_sms)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_sms_dark);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_mail)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_mail_dark);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_phone_car)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_car);
                    }
                    else if (typeStr.equals(ContactUtils.actionType_phone_radio)) {
                        rv.setImageViewResource(R.id.action_image, R.drawable.icon_indicator_radio);
                    }
                }
            }

            // The first bind of an entry loads its photo synchronously. A found photo is written
            // to the photo file; when none is found, the file is deleted and the default image
            // shown. The entry is then marked cached, so later binds use only the photo argument.
            if (ie.photoCached == false) {
                ie.photo = ContactQueryThread.loadContactPhoto(context, ie.id, ie.photoFileId, ie.photoId, ie.lookupKey);
                if (ie.photo != null) {
                    ContactQueryThread.saveBitmap(ie.photo, ContactQueryThread.getPhotoFileName(context, ie.id), context);
                    rv.setImageViewBitmap(R.id.favorites_photo, ie.photo);
                } else {
                    ContactQueryThread.deleteBitmapFile(context, ie.id);
                    rv.setImageViewResource(R.id.favorites_photo, R.drawable.icon_people_photo);
                }
                ie.photoCached = true;
            } else {
                if (photo != null)
                    rv.setImageViewBitmap(R.id.favorites_photo, photo);
                else
                    rv.setImageViewResource(R.id.favorites_photo, R.drawable.icon_people_photo);
            }

            // hasPhoto is taken from ie.photo, which is filled only on the first bind, so it stays
            // stable across later binds.
            if (ie.photo != null)
                ie.hasPhoto = true;
            else
                ie.hasPhoto = false;

            showNameOnly(rv, ie);
        }

    }

    /**
     * Outcomes: an empty group name shows the missing-group message and clears items. "Frequent
     * Contacts" shows the no-frequent message and leaves items unchanged. tryPhone false with a
     * non-null list yields one add entry. tryPhone true yields voicemail then add, giving two
     * cells. A null items list adds nothing.
     */
    public void setDefaultItem(boolean tryPhone) {
        if (TextUtils.isEmpty(groupName)) {
            showErrorMessage(R.string.group_missing_msg);
            if (items != null)
                items.clear();
        }
        else {
            if (logEnabled)
                Log.d(TAG, "[setDefaultItem] groupName:" + groupName + " Constants.MSTRFREQUENTNAME.toString():"
                        + "Frequent Contacts");
            // Compared against the literal group name, the same text the log line prints.
            if (groupName != null && groupName.equals("Frequent Contacts")) {
                if (DEBUG)
                    Log.d(TAG, "Group is Frequent and Count is 0");
                showErrorMessage(R.string.no_frequent_action);
            }
            else {
                if (items != null && !tryPhone) {
                    ContactEntry addNewItem = new ContactEntry();
                    addNewItem.id = ContactUtils.DEFAULT_PID;
                    items.clear();
                    items.add(addNewItem);
                }
                else {
                    ContactEntry voiceMailItem = new ContactEntry();
                    voiceMailItem.id = ContactUtils.DEFAULT_VOICEMAIL_PID;

                    ContactEntry addNewItem = new ContactEntry();
                    addNewItem.id = ContactUtils.DEFAULT_PID;

                    // The placeholders are built but dropped when items is null.
                    if (items != null) {
                        items.clear();
                        items.add(voiceMailItem);
                        items.add(addNewItem);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        int rst = 0;

        // Locks on this, the same monitor onDataSetChanged holds while ensuring query data exists.
        synchronized (this) {
            if (items != null)
                rst = items.size();
        }

        if (DEBUG)
            Log.d(TAG, "[getCount] count:" + rst + " this:" + this);
        return rst;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews rv = null;

        // Small screens get the fwvga item layout; getViewAt makes the same choice.
        if (context != null && !ContactUtils.isSmallScreen(context))
            rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid_item);
        else
            rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid_item_fwvga);

        // Loading cell: default photo, hidden indicator, blank name.
        rv.setViewVisibility(R.id.action_image_layout, View.INVISIBLE);
        rv.setImageViewResource(R.id.favorites_photo, R.drawable.icon_people_photo);
        rv.setTextViewText(R.id.favorites_name, "");

        return rv;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = null;

        if (context != null && !ContactUtils.isSmallScreen(context))
            rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid_item);
        else
            rv = new RemoteViews(context.getPackageName(), R.layout.specific_contact_widget_grid_item_fwvga);

        ContactEntry contact = null;

        // A position at or past the list size yields no entry, and the method then returns null.
        if (items != null && items.size() > position) {
            contact = (ContactEntry) items.get(position);
        }

        if (contact == null)
            rv = null;
        else {
            // Binding runs first so the type 0 fill-in on left_view is added after the name-view
            // intent set in bindContactView.
            bindContactView(rv, contact, contact.photo);
            setClickIntent(rv, 0, contact, false);
        }

        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        if (DEBUG)
            Log.d(TAG, "[onCreate]");
    }

    @Override
    public void onDataSetChanged() {
        if (DEBUG)
            Log.d(TAG, "[onDataSetChanged] this:" + this + " bInit:" + initialized);
        // When the group has changed, the only work is clearing items.
        if (!ContactUtils.isGroupChanged(context, appWidgetId)) {
            groupName = ContactUtils.getGroupName(context, appWidgetId);

            synchronized (this) {
                // Queries only when no data is cached, under both this factory's lock and the
                // per-widget lock from ContactQueryThread; the arguments are passed as given.
                if (!ContactQueryThread.hasWidgetData(appWidgetId)) {
                    synchronized (ContactQueryThread.getWidgetLock(appWidgetId)) {
                        ContactQueryThread.queryContacts(appWidgetId, context, true, true, false, -1L);
                    }
                }
                initialized = true;
            }

            if (items != null)
                items.clear();
            // With any permission missing, the landing page is shown and items stays cleared.
            if (ContactUtils.getMissingPermissions(context).size() > 0) {
                ContactUtils.showLandingPage(context, appWidgetId, false);
            }
            else {
                // A null result is replaced by an empty list so the clear and add calls in
                // setDefaultItem have a list to work on.
                items = ContactQueryThread.getContactList(context, appWidgetId);
                int listSize = 0;
                if (items != null) {
                    listSize = items.size();
                }
                else {
                    items = new ArrayList<ContactEntry>();
                    listSize = 0;
                }
                // Stored before placeholders are added, so a widget showing only placeholders
                // records 0.
                ContactUtils.saveContactCount(context, appWidgetId, listSize);

                if (DEBUG)
                    Log.d(TAG, "[onDataSetChanged] listSize:" + listSize);

                if (listSize == 0) {
                    // For carrier ids the voicemail placeholder is included as well.
                    if (ContactUtils.isCarrierCid(ContactUtils.carrierId)) {
                        setDefaultItem(true);
                    } else {
                        setDefaultItem(false);
                    }
                } else {
                    // Contacts exist, so any empty-panel message is replaced by the loading state.
                    hideErrorMessage();
                }
            }
        } else {
            if (items != null)
                items.clear();
        }
    }

    @Override
    public void onDestroy() {

        if (DEBUG)
            Log.d(TAG, "[onDestroy]");

        // The loader is released and nulled, so a repeated onDestroy does not uninit it twice.
        if (contactLoader != null) {
            contactLoader.uninit();
            contactLoader = null;
        }

        if (items != null)
            items.clear();
    }

}
