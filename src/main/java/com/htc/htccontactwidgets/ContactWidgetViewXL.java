/*
 * Shows a home-screen widget that lists the contacts of one group, or the favorites when the
 * stored group name equals mstrFavoriteName, each with a photo, a default action and a
 * notification count. Broadcast receivers record contact, group, sync and screen changes in flag
 * fields and change lists, and the resume codes on mHandler later choose between an in-place
 * update (updateContactStatus) and a full requery. A full requery runs getGroupList and
 * renewCursor on a background thread. QueryHandler posts the cursor back as KEY_UPDATE_CURSOR,
 * MyListView turns its rows into ContactInfo entries in mContactAry, and KEY_UPDATE_FAVORITES on
 * mUiHandler pushes a copy of that list into the adapter. Once the list settles, KEY_QUERY_NEXT
 * hands the visible rows to the IndicatorStackProcessor, whose results set each entry's count and
 * redraw the list.
 */
package com.htc.htccontactwidgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.ServiceManager;
import android.provider.ContactsContract;
import android.provider.HtcUnionContact;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.htccontacts.indicator.IndicatorRequest;
import com.android.htccontacts.indicator.IndicatorResult;
import com.android.htccontacts.indicator.IndicatorResultListener;
import com.android.htccontacts.indicator.IndicatorStackProcessor;
import com.android.htccontacts.indicator.PersonIndicatorRequest;
import com.android.internal.telephony.ITelephony;
import com.htc.home.AbstractWidgetView;
import com.htc.res.HtcResources;
import com.htc.util.contacts.ContactsUtility;
import com.htc.widget.ActionBar;
import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The host drives this view through onLayoutInflated, the resume and pause codes in handleMessage,
 * onActivityDestroy and onLayoutRemoved. mLauncherView, mMyListView and mIndicatorProcess are only
 * set between inflation and removal or activity destroy, so most handlers check mMyListView for
 * null or mIsShown before they touch the list.
 */
public class ContactWidgetViewXL extends AbstractWidgetView {

    private static final String                LOG_TAG                       = "ContactWidgetXL";
    private static final boolean               localLOGV                     = true;

    /**
     * Codes for mHandler and mUiHandler messages; handleMessage and handleUiMessage switch on
     * these values, so each must stay distinct from the host's own codes 1, 2 and 4 that
     * handleMessage also handles.
     */
    private static final int                   KEY_QUERY_NOTIFICATION        = 6666;
    private static final int                   KEY_ADD_NOTIFICATION          = 6667;
    private static final int                   KEY_UPDATE_NOTIFICATION       = 6668;
    private static final int                   KEY_ACTIVITY_RESUMED          = 6669;
    private static final int                   KEY_UPDATE_FAVORITES          = 6670;
    private static final int                   KEY_QUERY_NEXT                = 6671;
    private static final int                   KEY_UPDATE_CURSOR             = 6672;
    private static final int                   KEY_INVALIDATE_UI             = 6673;
    private static final int                   KEY_REMOVE_ITEM               = 6674;
    private static final int                   KEY_UI_INITIALIZED            = 6675;

    /**
     * Codes that trigger database work: a full contact requery, an in-place contact update,
     * persisting the group name, and reloading the group id to name table.
     */
    private static final int                   KEY_REQUERY_CURSOR            = 6676;
    private static final int                   KEY_UPDATE_CONTACT_INFO       = 6677;
    private static final int                   KEY_STORE_GROUP_NAME          = 6678;
    private static final int                   KEY_REQUERY_GROUP_LIST        = 6679;

    /**
     * UI-only codes that show, hide or freeze the loading panel and refresh the adapter from
     * mContactAry.
     */
    private static final int                   KEY_SHOW_PROGRESS             = 6680;
    private static final int                   KEY_HIDE_PROGRESS             = 6681;
    private static final int                   KEY_STOP_PROGRESS             = 6682;
    private static final int                   KEY_UPDATE_LIST               = 6683;

    /**
     * Placeholder pids for synthetic rows. Both are negative, so isContactExist and
     * getContactIndex never match them and the click handler sends them to launchAddFavorites.
     */
    private static final int                   DEFAULT_PID                   = -2;
    private static final int                   DEFAULT_VOICEMAIL_PID         = -3;
    /**
     * During a progressive fill, setCursor posts a UI refresh after PEOPLE_UPDATE_FIRST_QUERY rows
     * and then every PEOPLE_UPDATE_ITEMS rows: with 20 and 10 the list redraws after rows 10, 20,
     * 40, 60 and so on.
     */
    private static final int                   PEOPLE_UPDATE_ITEMS           = 20;
    private static final int                   PEOPLE_UPDATE_FIRST_QUERY     = PEOPLE_UPDATE_ITEMS/2;

    /**
     * Token for every contact query in QueryHandler; renewCursor cancels any pending operation
     * with this token before starting a new one, so only the latest query is delivered.
     */
    private static final int                   TOKEN_FAVORITE                = 7777;
    private static final int                   MAXIMUN_NOTIFICATION          = 99;

    public static final String                 HTC_ACTION_EAS_ACNT_REMOVED   = "android.intent.action.EAS_ACCOUNT_REMOVED";

    /**
     * Sentinel group name that makes renewCursor query the favorites list instead of a named
     * group; it is also the fallback when the launch intent carries no group name.
     */
    protected static final String              mstrFavoriteName              = "Favorite_8656150684447252476_6727701920173350445";
    private ContentResolver                    mContentResolver;
    private Bitmap                             mCachedBitmap;
    private View                               mLauncherView;
    private TextView                           mEmptyPanel;

    private LayoutInflater                     mInflater;
    private QueryHandler                       mQueryHandler;

    private BroadcastReceiver                  mDataChangeReceiver;
    private BroadcastReceiver                  mFavoritesPeopleReceiver;
    private BroadcastReceiver                  mScreenStateReceiver;

    private MyListView                         mMyListView;
    /**
     * Set by the change receivers when the list may be stale; consulted on resume to decide
     * whether a requery or update is needed, and cleared by the requery thread and by updateUI.
     */
    private boolean                            mFavoritesChanged              = false;
    private boolean                            mContentChanged                = false;
    /**
     * Set back to true by onActivityDestroy once the list view is discarded.
     */
    private boolean                            mNeedInit                      = true;
    private boolean                            mOnDPAD_UpDown                 = false;
    /**
     * True between the resume and pause codes; fill loops, indicator queries and UI refreshes do
     * nothing or stop while it is false.
     */
    private boolean                            mIsShown                       = false;
    /**
     * Set on pause; while true, updateUI leaves mFavoritesChanged set so the pending change
     * survives until the widget is shown again.
     */
    private boolean                            mCursorTerminated              = false;
    private boolean                            mWidgetDestroy                 = false;
    /**
     * Set when a fill loop stops early because the widget was hidden; KEY_ACTIVITY_RESUMED then
     * starts a full requery to finish the list.
     */
    private boolean                            mNeedRefreshFavorites          = false;
    /**
     * Set when a query returns as many rows as mContactAry holds; KEY_UPDATE_CURSOR then
     * overwrites entries in place with extractFavorites instead of rebuilding the list.
     */
    private boolean                            mNeedUpdateFavorites           = false;
    /**
     * Tracks whether the finger is up; scroll callbacks only flush deferred updates and schedule
     * indicator queries once the touch has ended.
     */
    private boolean                            mTouchEventActionUp            = false;
    private boolean                            mForceRequeryByLinkChanged     = false;
    private boolean                            mForceRequeryByGoogleSync      = false;
    private boolean                            mForceRequeryByFaceBookChanged = false;
    /**
     * Suppresses the progressive refreshes in setCursor so a forced requery redraws the list once
     * at the end; setCursor clears it and the three force flags when the fill completes.
     */
    private boolean                            mForceUpdateListAllInTime      = false;
    /**
     * Set when the group name came from the launch intent; KEY_STORE_GROUP_NAME persists it once
     * the widget resumes and then clears the flag.
     */
    private boolean                            mNeedStroeToHostDB             = false;
    /**
     * Set by updateList when new data arrives during a scroll; the scroll-stop callbacks then push
     * mContactAry into the adapter.
     */
    private boolean                            bForceUpdateDataToUI           = false;
    private boolean                            mScreenStateOff                = false;
    /**
     * True while a requery runs with the screen off under mWeakLock; every path that finishes such
     * a query clears it and releases the lock.
     */
    private boolean                            mRequeryDataWhenScreenOff      = false;
    /**
     * When a change arrives while entries are already shown, KEY_UPDATE_CURSOR calls setCursor
     * with updateUI false so intermediate refreshes are skipped.
     */
    private boolean                            mRequeryDataWithoutUpdateImmediately = false;
    /**
     * Set by a group-modification broadcast; the next getGroupList call clears mGroupMap and
     * reloads it.
     */
    private boolean                            mRequeryGroupList              = false;
    private boolean                            mbScrollBarEnabled             = false;
    private boolean                            mItemPressed                   = false;
    /**
     * Becomes true after the first requery request; the resume code only posts KEY_UI_INITIALIZED
     * and the progress panel while it is false.
     */
    private boolean                            mInitialize                    = false;

    protected static final Uri                 MISSCALL_URI                  = Uri
                                                                                     .parse("content://contacts/calls/missed");
    protected static final Uri                 UNREAD_EMAIL_URI              = Uri
                                                                                     .parse("content://mail/allmessages_with_account");
    protected static final Uri                 UNREAD_MESSAGE_URI            = Uri
                                                                                     .parse("content://mms-sms/allmessages");
    protected static final Uri                 MISSCALL_OBSERVER_URI         = Uri
                                                                                     .parse("content://call_log/calls/missed");
    protected static final Uri                 FAVORITE_OBSERVER_URI         = Uri
                                                                                     .parse("content://contacts");

    public static final String                 ACTION_HTC_MAIL_CHANGE        = "com.htc.android.mail.intent.change";
    public static final String                 EXTRA_HTC_MAIL_MESSAGE_CHANGE = "messageChange";
    public static final String                 EXTRA_HTC_MAIL_FLAG_CHANGE    = "flagChange";
    public static final String                 EXTRA_HTC_MAIL_SYNC_START     = "syncStart";
    public static final String                 EXTRA_HTC_MAIL_SYNC_FINISH    = "syncFinish";
    public static final String                 EXTRA_HTC_MAIL_ACCOUNT_CHANGE = "accountChange";

    /**
     * mScrollState is 0 when idle and 2 for any other scroll state; updateList and queryIndicators
     * defer their work while it is nonzero.
     */
    private int                                mTotalItemCount               = 0;
    private int                                mScrollState                  = 0;
    private int                                mCurrentListItemIndex         = 0;
    private int                                mCurrentListLastItemIndex     = 0;
    private boolean                            mIsGroupDeleted               = false;
    protected String                           mstrGroupName                 = null;
    public int                                 mGroupIDIdx;
    public int                                 mGroupNameIdx;
    /**
     * Column positions in the contact cursor, -1 until cacheColumnIndices runs; onQueryComplete
     * uses mPeopleIDColumn == -1 to detect that they have never been cached.
     */
    private int                                mPeopleIDColumn               = -1;
    private int                                mPeopleStarredColumn          = -1;
    private int                                mPeopleNameColumn             = -1;
    private int                                mPeopleNameLookup             = -1;
    private int                                mPeopleDefaultActionColumn    = -1;
    private int                                mPhotoSocialNetworkColumn     = -1;

    private int                                mPhotoColumn                  = -1;
    private int                                mPhotoDataColumn              = -1;
    private int                                mFaceBookDataColumn           = -1;

    private int                                mCursorCount                  = 0;
    /**
     * Fill positions kept between calls: mProcessIndex for setCursor and mProcessFavoriteIndex for
     * extractFavorites, so a fill interrupted while hidden can resume at the same row.
     */
    private int                                mProcessIndex                 = 0;
    private int                                mProcessFavoriteIndex         = 0;
    /**
     * Group id to title table loaded by getGroupList; checkGroup resolves a changed contact's
     * group ids through it.
     */
    private ArrayList<GroupMap>                mGroupMap                     = new ArrayList<GroupMap>();
    /**
     * Pending per-contact edits and deletes from the favorites receiver; updateContactStatus
     * applies and empties them, or a forced requery on resume discards them.
     */
    private ArrayList<ContactChange>           mChangedContactList           = new ArrayList<ContactChange>();
    private ArrayList<Integer>                 mDeletedContactList           = new ArrayList<Integer>();
    /**
     * Shared model of the rows in query order; the fill methods write it on the message thread,
     * the indicator callback updates counts, and changeAdapter gives the adapter a copy.
     */
    private ArrayList<ContactInfo>             mContactAry                   = new ArrayList<ContactInfo>();
    /**
     * Every PersonIndicatorRequest created by queryIndicators, kept so onLayoutRemoved can close
     * them all.
     */
    private ArrayList<PersonIndicatorRequest>  mIndicatorReqList             = new ArrayList<PersonIndicatorRequest>();
    /**
     * Hold the raw string id lists from the last sync broadcast; their numeric ids are moved into
     * the two Long lists below, which updateContactStatus consumes.
     */
    private ArrayList<String>                  mEASUpdateList                = new ArrayList<String>();
    private ArrayList<String>                  mEASDeleteList                = new ArrayList<String>();
    private ArrayList<Long>                    mEASChangedContactList        = new ArrayList<Long>();
    private ArrayList<Long>                    mEASDeletedContactList        = new ArrayList<Long>();

    private ActionBar                          mTaskBar;

    private IndicatorStackProcessor            mIndicatorProcess;
    private Bitmap                             mbmFacebookIcon;
    private long                               mStartTime                    = 0;
    private TextView                           mWidgetTitle;
    private boolean                            isReadyToHandleQueryMessage;

    private int                                mPhotoSizeX;
    private int                                mPhotoSizeY;

    /**
     * Power lock held while a requery runs with the screen off; created on first need and reused
     * afterwards.
     */
    private LockUtil.EASWakeLock               mWeakLock                     = null ;
    /*------------------------------------------------------------------------*/
    String[]                                   packageAry                    =
                                                                                 {
       "com.htc.socialnetwork.plurk",
       "com.htc.android.psclient",
       "com.android.mms",
       "com.android.phone",
       "com.htc.htctwitter",
    };

    /**
     * The layout must contain list_panel, empty_panel, title_groupname, task_bar and the loading
     * views, because later code looks them up without null checks.
     */
    public int getLayoutResource() {
        return R.layout.contact_widget_matrix_xl;
    }

    /**
     * Cell span reported to the host: two columns wide and four rows tall.
     */
    public int getSpanX() {
        return 2;
    }

    public int getSpanY() {
        return 4;
    }

    /**
     * With no group chosen, the result comes from the settings picker that launchAddFavorites
     * starts and carries the new group name; otherwise it comes from selectDefaultAction and
     * carries the chosen action. The request code is not checked, so the group name alone decides
     * which case applies.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (true == TextUtils.isEmpty(mstrGroupName)) {
            if (Activity.RESULT_OK == resultCode) {
                /*
                 * This could be favorite default dial action or picking group
                 * results.
                 */
                if (data != null) {
                    // Storing at once lets a later inflation without a launch intent load the same
                    // group from the host properties.
                    mstrGroupName = (String) data.getStringExtra("group_name");
                    StoreGroupnameToDB();
                    // We must to reset group deleted flag, because group
                    // has
                    // been created.
                    mIsGroupDeleted = false;

                    SetGroupTitle();
                    // The empty panel showed the missing-group message; it is hidden because a
                    // group now exists and the requery will fill the list.
                    TextView viewErrorMsg = (TextView) mLauncherView.findViewById(R.id.empty_panel);
                    viewErrorMsg.setVisibility(View.INVISIBLE);
                    // Removing a queued requery before sending a new one leaves exactly one
                    // KEY_REQUERY_CURSOR in the queue; the same pattern is used for every requery
                    // trigger in this class.
                    if (mHandler.hasMessages(KEY_REQUERY_CURSOR)) {
                        mHandler.removeMessages(KEY_REQUERY_CURSOR);
                    }
                    mHandler.sendEmptyMessage(KEY_REQUERY_CURSOR);
                }
            }
        } else {
            if (null != data) {
                // The string has the default-action format that launchDefaultAction parses: a
                // contact URI, or three parts separated by '|'.
                String action = (String) data.getStringExtra("defaultActionInfo");
                launchDefaultAction(action);
            }
        }
    }

    /**
     * Releases everything initPanel set up. The receivers are registered only on the first
     * inflation, so this assumes initPanel has run that branch.
     */
    @Override
    public void onLayoutRemoved() {
        super.onLayoutRemoved();
        mWidgetDestroy = true;
        // Stops the indicator processor before the lists it reports into are cleared.
        mIndicatorProcess.destroyProcess();
        mApplication.unregisterReceiver(mDataChangeReceiver);
        mApplication.unregisterReceiver(mFavoritesPeopleReceiver);
        mApplication.unregisterReceiver(mScreenStateReceiver);
        mGroupMap.clear();
        mChangedContactList.clear();
        if (mDeletedContactList != null) {
            mDeletedContactList.clear();
        }
        if(mEASUpdateList != null){
            mEASUpdateList.clear();
        }
        if(mEASDeleteList != null){
            mEASDeleteList.clear();
        }

        if(mEASChangedContactList != null){
            mEASChangedContactList.clear();
        }

        if(mEASDeletedContactList != null){
            mEASDeletedContactList.clear();
        }
        mContactAry.clear();
        // Dropping mQueryHandler makes renewCursor skip starting queries, and a null
        // mContentResolver blocks further action lookups.
        mQueryHandler = null;
        mContentResolver = null;
        mWeakLock = null;

        // Each indicator request is closed on a separate thread, so the calling thread does not
        // wait for them.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < mIndicatorReqList.size(); i++) {
                    PersonIndicatorRequest indicatorReq = mIndicatorReqList.get(i);
                    indicatorReq.close();
                }
            }
        });
        thread.start();

        // Clearing the adapter before dropping the reference makes the view show no rows if the
        // host still draws it.
        if (mMyListView != null) {
            mMyListView.removeAll();
        }
        mMyListView = null;

    }

    /**
     * Persists the current group under the key "group_name" through mHost.store; onLayoutInflated
     * reads the same key back when it gets no launch intent. A null name is not stored, and store
     * failures are only logged.
     */
    public void StoreGroupnameToDB() {
        Log.d(LOG_TAG, "Store Group name into database: " + mstrGroupName);
        if (mstrGroupName == null)
            return;
        Properties props = new Properties();
        try {
            props.setProperty("group_name", mstrGroupName);
            mHost.store(props);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows ContactsUtility's display form of the stored group name in the title, or a single
     * space when no name is set.
     */
    public void SetGroupTitle() {
        mWidgetTitle = (TextView) mLauncherView.findViewById(R.id.title_groupname);
        if (mWidgetTitle != null && !TextUtils.isEmpty(mstrGroupName)) {
            mWidgetTitle.setText(ContactsUtility.getDisplayGroupName(mApplication, mstrGroupName.toString()));
        } else {
            mWidgetTitle.setText(" ");
        }
    }

    /**
     * Picks the group to show: from the launch intent's "group_name" extra, defaulting to
     * favorites, or else from the host's stored properties. The name is then final for this
     * inflation until a rename broadcast or a picker result changes it.
     */
    @Override
    public void onLayoutInflated(View view, int widgetId, Intent intent) {
        super.onLayoutInflated(view, widgetId, intent);

        // Load Group name from launch intent
        if (intent != null) {
            // For example, an intent with no "group_name" extra yields an empty name, which
            // becomes the favorites sentinel, and the widget lists favorites.
            mstrGroupName = (String) intent.getStringExtra("group_name");
            if (TextUtils.isEmpty(mstrGroupName)) {
                mstrGroupName = mstrFavoriteName.toString();
            }
            // Storing waits for KEY_ACTIVITY_RESUMED so the host write happens after the widget is
            // shown.
            mNeedStroeToHostDB = true;
        } else {
            // Load Group name from database
            Properties props = mHost.load();
            if (props != null) {
                mstrGroupName = (String) props.getProperty("group_name");
            } else
                mstrGroupName = mstrFavoriteName.toString();
        }
        Log.i(LOG_TAG, "Selected group is " + mstrGroupName);

        mInflater = (LayoutInflater) mResContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears a destroy flag left from an earlier layout so the fill loops in MyListView do not
        // stop at their first row.
        mWidgetDestroy = false;

        initPanel(view);
        // Shows the loading text without a spinner until the resume code posts KEY_SHOW_PROGRESS.
        mUiHandler.sendEmptyMessage(KEY_STOP_PROGRESS);
        mScreenStateOff = false;
    }

    /**
     * Builds the list view and the query handler on every inflation, but registers the three
     * broadcast receivers and loads the badge bitmap only on the first inflation, so they outlive
     * activity destroy and are released only in onLayoutRemoved.
     */
    private void initPanel(View view) {
        mLauncherView = view;
        mIndicatorProcess = new IndicatorStackProcessor();

        // The list fills the list_panel container; its long-click listeners route to the host
        // through launcherLongClick.
        mMyListView = new MyListView(mApplication);
        mMyListView.setOnItemLongClickListener(mOnItemLogClickListener);
        mMyListView.setOnLongClickListener(mOnLongClickListener);
        mMyListView.setBottomDivider(null);
        mMyListView.setFillEmpty(false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mMyListView.setLayoutParams(lp);
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.list_panel);
        vg.addView(mMyListView);
        mEmptyPanel = (TextView) view.findViewById(R.id.empty_panel);
        // Tapping the empty panel goes to the same add flow as the task bar's right button.
        mEmptyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAddFavorites();
            }
        });
        mEmptyPanel.setOnLongClickListener(mOnLongClickListener);
        mContentResolver = mResContext.getContentResolver();
        mQueryHandler = new QueryHandler(mContentResolver);

        if (isFirstInflated()) {

            // Notification add, remove and update broadcasts only refresh the indicator counts;
            // they never requery contacts.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.NOTIFICATION_ADD");
            filter.addAction("android.intent.action.NOTIFICATION_REMOVE");
            filter.addAction("android.intent.action.NOTIFICATION_UPDATE");
            mDataChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.i(LOG_TAG, intent.getAction() + " changed " + mIsShown);

                    String action = intent.getAction();
                    if (action.equals("android.intent.action.NOTIFICATION_ADD")
                            || action.equals("android.intent.action.NOTIFICATION_REMOVE")
                            || action.equals("android.intent.action.NOTIFICATION_UPDATE")) {
                        // Need to refresh view if indicator of contacts  updated

                        String pkg = (String) intent.getStringExtra("pkg");
                        // Broadcasts without a "pkg" extra are ignored.
                        if (pkg == null)
                            return;
                        boolean bFind = false;

                        // Only notifications from the packages in packageAry affect contact
                        // indicators; any other package leaves mContentChanged unchanged.
                        for (int i = 0; i < packageAry.length; i++) {
                            if (pkg.equals(packageAry[i])) {
                                bFind = true;
                                break;
                            } else {
                                bFind = false;
                            }
                        }
                        if (bFind) {
                            mContentChanged = true;
                        }
                    }

                    // A hidden widget only records the flag; a shown one schedules an indicator
                    // query through MyListView's one-second debounce.
                    if (mIsShown && mContentChanged) {
                        onContentChange();
                    }
                    Log.i(LOG_TAG, intent.getAction() + " changed mContentChanged? " + mContentChanged
                            + " changed " + mIsShown);

                }
            };
            mApplication.registerReceiver(mDataChangeReceiver, filter);

            // Second receiver: favorites and group edits, sync-state changes, account removal and
            // mail changes. It only records what changed, and then either requeries at once or
            // leaves the work to KEY_ACTIVITY_RESUMED.
            filter = new IntentFilter();
            filter.addAction("anddroid.intent.action.FAVORITE_CHANGE");
            filter.addAction(HTC_ACTION_EAS_ACNT_REMOVED);
            filter.addAction("android.intent.action.SYNC_STATE_CHANGED");
            filter.addAction(ACTION_HTC_MAIL_CHANGE);
            filter.addAction("anddroid.intent.action.GROUP_MODIFICATION");

            mFavoritesPeopleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals(ACTION_HTC_MAIL_CHANGE)) {

                        intent.getBooleanExtra(EXTRA_HTC_MAIL_SYNC_FINISH, false);

                    } else if (intent.getAction().equals("anddroid.intent.action.GROUP_MODIFICATION")) {

                        Log.i(LOG_TAG, "Group changed from intent: " + intent.getAction());
                        // Only marks the group table stale; the next getGroupList call reloads it,
                        // and a resume with nothing else pending posts KEY_REQUERY_GROUP_LIST for
                        // that.
                        mRequeryGroupList = true;

                    } else if (intent.getAction().equals("anddroid.intent.action.FAVORITE_CHANGE")
                            || intent.getAction().equals(HTC_ACTION_EAS_ACNT_REMOVED)
                            || intent.getAction().equals("android.intent.action.SYNC_STATE_CHANGED")) {

                        String strGroupName = intent.getStringExtra("title");
                        String strOldGroupname = intent.getStringExtra("old_grouptitle");
                        // The contact id comes from "_id", falling back to "contact_id"; -1 means
                        // the broadcast names no single contact.
                        long lPersonId = intent.getLongExtra("_id", -1);
                        if(lPersonId <0){
                            lPersonId = intent.getLongExtra("contact_id", -1);
                        }
                        // Server-side delete and update lists hold contact ids as strings; they
                        // are parsed into the Long lists and the string lists are emptied
                        // afterwards.
                        mEASDeleteList = intent.getStringArrayListExtra("EAS_CONTACT_SVR_DEL_LIST");
                        mEASUpdateList = intent.getStringArrayListExtra("EAS_CONTACT_SVR_UPD_LIST");
                        boolean bEASAdd = intent.getBooleanExtra("EAS_CONTACT_SVR_ADD_LIST",false);

                        // For example, a delete list of "12", "x", "12" adds 12 once and skips "x"
                        // with a warning, so repeated broadcasts never duplicate an id.
                        if(mEASDeleteList != null){
                            int size = mEASDeleteList.size();
                            for(int i=0;i<size;i++){
                                long id;
                                try {
                                    id = Long.parseLong(mEASDeleteList.get(i));
                                } catch (NumberFormatException e) {
                                    Log.w(LOG_TAG, "Skip invalid contact id in delete list");
                                    continue;
                                }
                                if(!mEASDeletedContactList.contains(id)){
                                    mEASDeletedContactList.add(id);
                                }
                            }
                            mEASDeleteList.clear();
                        }

                        if(mEASUpdateList != null){
                            int size = mEASUpdateList.size();
                            for(int i=0;i<size;i++){
                                long id;
                                try {
                                    id = Long.parseLong(mEASUpdateList.get(i));
                                } catch (NumberFormatException e) {
                                    Log.w(LOG_TAG, "Skip invalid contact id in update list");
                                    continue;
                                }
                                if(!mEASChangedContactList.contains(id)){
                                    mEASChangedContactList.add(id);
                                }
                            }
                            mEASUpdateList.clear();
                        }
                        // A delete broadcast names either one contact id or a "contact_id_list";
                        // the ids are queued for updateContactStatus to remove.
                        if (intent.getBooleanExtra("delete", false)) {

                            Log.d(LOG_TAG, "Get 'delete' intent from people");
                            if (mDeletedContactList == null) {
                                mDeletedContactList = new ArrayList<Integer>();
                            }

                            if (lPersonId > 0) {
                                mDeletedContactList.add((int) lPersonId);
                            } else {
                                ArrayList<Integer> idList = intent.getIntegerArrayListExtra("contact_id_list");
                                if (idList != null) {
                                    mDeletedContactList.addAll(idList);
                                }
                            }

                        } else {

                            // An edit to a contact already in the list becomes a ContactChange
                            // holding its new group ids, so updateContactStatus can either refresh
                            // the row or drop it if it left this group.
                            if (lPersonId > 0) {
                                if (mMyListView != null && (mMyListView.isContactExist(Long.valueOf(lPersonId)))) {
                                    // A second edit to the same contact replaces its group list
                                    // instead of adding another entry, keeping at most one
                                    // ContactChange per pid.
                                    int index_ = idExistinChangeContactList(lPersonId);
                                    if (index_ < 0) {
                                        ContactChange cc = new ContactChange();
                                        cc.pid = lPersonId;
                                        cc.group = intent.getIntegerArrayListExtra("group_row_id_list");
                                        mChangedContactList.add(cc);

                                        if(cc.group!=null){
                                            Log.w(LOG_TAG, "Group id list:" + cc.group.toString());
                                        }

                                    } else {
                                        ContactChange cc = mChangedContactList.get(index_);
                                        cc.group = intent.getIntegerArrayListExtra("group_row_id_list");
                                        mChangedContactList.set(index_, cc);

                                        if(cc.group!=null){
                                            Log.w(LOG_TAG, "Group id list:" + cc.group.toString());
                                        }
                                    }
                                } else {
                                    // A contact not in the list may have just joined the group or
                                    // favorites, which only a full requery can show.
                                    mFavoritesChanged = true;
                                    mForceRequeryByGoogleSync = true;
                                }
                            }
                        }
                        Log.i(LOG_TAG, "Favorites changed from intent: " + intent.getAction() + ", status: "
                                + mIsShown + ", group: " + strGroupName);
                        Log.i(LOG_TAG, "mMyListView: " + mMyListView);
                        // Decides whether the broadcast affects this widget; only then is
                        // mFavoritesChanged set for the resume or screen-off paths below.
                        boolean bIsNeededRefresh = false;
                        // Update current group
                        if (intent.getAction().equals(HTC_ACTION_EAS_ACNT_REMOVED)) {
                            mForceRequeryByGoogleSync = true;

                            mFavoritesChanged = true;
                            Log.d(LOG_TAG, intent.getAction() + ", authority:" + intent.getStringExtra("authority"));
                        } else if (intent.getAction().equals("android.intent.action.SYNC_STATE_CHANGED")
                                && "com.android.contacts".equals(intent.getStringExtra("authority"))) {
                            // Only sync-state changes for the contacts authority reach this
                            // branch; other authorities fall to the else branch.
                            mForceRequeryByGoogleSync = true;
                            mFavoritesChanged = true;
                            Log.d(LOG_TAG, intent.getAction() + ", authority:" + intent.getStringExtra("authority"));
                        } else {

                            // Any other broadcast here may carry a group rename or deletion, a
                            // link change, photo-download completion or contact edits.
                            mIsGroupDeleted = intent.getBooleanExtra("group_has_deleted", false);
                            Log.i(LOG_TAG, "Favorites changed from intent: " + "(Old) " + strOldGroupname + ", Group delete: "
                                    + mIsGroupDeleted + ", person ID: " + lPersonId);
                            // Renaming the shown group updates the title and stored name. For
                            // example, old title "Work", new title "Office" and current group
                            // "Work" makes "Office" the current group; a deleted group is not
                            // written back.
                            if (!TextUtils.isEmpty(strOldGroupname) && (mstrGroupName.equals(strOldGroupname))) {
                                // Need to Rename group name
                                mstrGroupName = strGroupName.toString();
                                SetGroupTitle();

                                if (!mIsGroupDeleted) { // Update DB
                                    StoreGroupnameToDB();
                                }
                                bIsNeededRefresh = true;
                            } else if ((strGroupName != null && mstrGroupName != null && mstrGroupName
                                    .equals(strGroupName)) || (lPersonId != -1 && mMyListView != null && mMyListView
                                    .isContactExist(Long.valueOf(lPersonId)))) {
                                bIsNeededRefresh = true;
                            }

                            // Pending deletes, linking and photo-completion flags each force a
                            // refresh; link and photo changes also mark a forced full requery.
                            if (mDeletedContactList != null && mDeletedContactList.size() > 0) {
                                bIsNeededRefresh = true;
                            } else if (mEASDeletedContactList != null && mEASDeletedContactList.size()>0){
                                bIsNeededRefresh = true;
                            }
                            else if (intent.getBooleanExtra("link", false)) {
                                bIsNeededRefresh = true;
                                mForceRequeryByLinkChanged = true;

                            } else if (intent.getBooleanExtra("facebook_update_photo_done", false)
                                    || intent.getBooleanExtra("flickr_update_photo_done", false)
                                    || bEASAdd) {
                                bIsNeededRefresh = true;
                                mForceRequeryByFaceBookChanged = true;
                            }
                            if ((mChangedContactList != null && mChangedContactList.size() > 0)
                                || (mEASChangedContactList != null && mEASChangedContactList.size()>0)){
                                bIsNeededRefresh = true;
                            }

                            // With no person id the scope of the change is unknown, so a full
                            // requery is forced instead of a per-contact update.
                            if (bIsNeededRefresh) {
                                mFavoritesChanged = true;

                                if (mIsShown)
                                    mInitialize = true;

                                if(lPersonId < 0){
                                    mForceRequeryByGoogleSync = true;
                                }
                            }
                        }

                        // With entries already shown, the next cursor fill runs with updateUI
                        // false, so rows are not redrawn piecemeal while the old list is still
                        // visible.
                        if(mFavoritesChanged && null != mContactAry && mContactAry.size() >0){
                            mRequeryDataWithoutUpdateImmediately = true;

                        }
                        // Visible widgets requery at once only for forced changes; other changes
                        // wait for KEY_ACTIVITY_RESUMED.
                        if (mIsShown && mFavoritesChanged
                                && (mForceRequeryByGoogleSync || mForceRequeryByLinkChanged
                                    || mForceRequeryByFaceBookChanged)) {

                            if (mHandler.hasMessages(KEY_REQUERY_CURSOR)) {
                                mHandler.removeMessages(KEY_REQUERY_CURSOR);
                            }
                            mHandler.sendEmptyMessage(KEY_REQUERY_CURSOR);
                        } else if (mScreenStateOff && mFavoritesChanged
                                && (mForceRequeryByGoogleSync || mForceRequeryByLinkChanged
                                    || mForceRequeryByFaceBookChanged)) {
                            // With the screen off, the requery runs now under a power lock so the
                            // list is current when the screen comes on; the finishing paths clear
                            // mRequeryDataWhenScreenOff and release the lock.
                            mRequeryDataWhenScreenOff = true;
                            mForceUpdateListAllInTime = true;
                            // The lock object is created once and re-acquired on later screen-off
                            // requeries.
                            if (mWeakLock == null) {
                                mWeakLock = LockUtil.acquirePowerLock(mResContext, "QueryUnderScreenOff");
                            } else {
                                LockUtil.acquirePowerLock(mWeakLock);
                            }
                            Log.d(LOG_TAG, "Query contacts info when screen is off");
                            if(mHandler.hasMessages(KEY_REQUERY_CURSOR)){
                                mHandler.removeMessages(KEY_REQUERY_CURSOR);
                            }
                            mHandler.sendEmptyMessage(KEY_REQUERY_CURSOR);
                        }
                    }
                }
            };
            mApplication.registerReceiver(mFavoritesPeopleReceiver, filter);

            // Receive intent when screen is off
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // Tracks screen state for the favorites receiver; screen-on also abandons any
            // screen-off requery and releases its power lock.
            mScreenStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(LOG_TAG, "Received intent:" + intent.getAction());
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        mScreenStateOff = true;
                        Log.d(LOG_TAG, "Set screen off");
                    } else {
                        mScreenStateOff = false;

                        Log.d(LOG_TAG, "Set screen on, remove weaklock");
                        mRequeryDataWhenScreenOff = false;
                        if (mWeakLock != null)
                            LockUtil.releasePowerLock(mWeakLock);
                    }

                }
            };
            mApplication.registerReceiver(mScreenStateReceiver, filter);

            // The badge bitmap is loaded once by resource name from another package's resources;
            // extractData draws it over photos whose data7 value is 1, and if the package is
            // missing it stays null and those photos get no badge.
            if (mbmFacebookIcon == null) {
                try {
                    Context htcContext = mResContext.createPackageContext("com.htc", 0);
                    String resourceName = "people_detail_facebook_small";
                    Resources resource = HtcResources.getResources(htcContext);
                    int resid = resource.getIdentifier(resourceName, "drawable", "com.htc");
                    mbmFacebookIcon = BitmapFactory.decodeResource(resource, resid);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.v(LOG_TAG, "Try to obtain facebook icon bytes : " + e.toString());
                }
            }
        }

        // Every extracted photo is center-cropped to these resource dimensions.
        mPhotoSizeX = mResContext.getResources().getInteger(R.integer.photox);
        mPhotoSizeY = mResContext.getResources().getInteger(R.integer.photoy);

        SetGroupTitle();

        // The task bar is optional in the layout; without it only the empty panel and list clicks
        // reach the add flow.
        mTaskBar = (ActionBar) view.findViewById(R.id.task_bar);
        if (mTaskBar != null) {
            initTaskBar(mTaskBar, view);
        }

    }

    /**
     * Linear search of mChangedContactList by pid; returns the entry's index or -1 so the receiver
     * can merge repeated edits of one contact.
     */
    private int idExistinChangeContactList(long person_id) {
        int index = -1;
        final int size = mChangedContactList.size();
        for (int i = 0; i < size; i++) {
            if (mChangedContactList.get(i).pid == person_id)
                return i;
        }

        return index;
    }

    /**
     * Drops the list view and indicator processor when the host activity is destroyed; the
     * receivers stay registered and the next onLayoutInflated rebuilds both through initPanel.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mMyListView != null) {
            mMyListView.setOnItemLongClickListener(null);
        }
        mIndicatorProcess.destroyProcess();
        mIndicatorProcess = null;
        ViewGroup vg = (ViewGroup) mLauncherView.findViewById(R.id.list_panel);
        if (mMyListView != null) {
            vg.removeView(mMyListView);
        }
        mMyListView = null;
        mNeedInit = true;
    }

    /**
     * Long presses on list items and on the view itself are forwarded to the host activity so it
     * can start its own widget long-press handling.
     */
    private HtcAdapterView.OnItemLongClickListener mOnItemLogClickListener = new HtcAdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(HtcAdapterView<?> parent, View view, int position, long id) {
            return launcherLongClick();
        }
    };

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return launcherLongClick();
        }
    };

    /**
     * Applies queued edits and deletes to mContactAry without a full requery, in four passes:
     * per-contact edits, deletes, sync edits and sync deletes. Every index is looked up again
     * through getContactIndex, so removals in one pass do not invalidate later lookups. Runs on
     * the message thread via KEY_UPDATE_CONTACT_INFO.
     */
    private void updateContactStatus() {

        // To avoid create BitmapFactory for every contact, just to create once
        // here.
        BitmapFactory.Options bmfo = new BitmapFactory.Options();
        // Default contact photo from the HTC framework resources
        int defaultPhotoResource = 33685715;
        // Entries with no usable photo get this default bitmap, decoded once per call and shared
        // by all rows refreshed here.
        Bitmap bm = BitmapFactory.decodeResource(mResContext.getResources(), defaultPhotoResource, bmfo);

        boolean bUpdate = false;
        int size;
        int index;

        if (mChangedContactList != null && mChangedContactList.size() > 0) {
            size = mChangedContactList.size();
            for(int i=0;i<size;i++){
                // Ids no longer in the list are skipped; edits only refresh rows that are
                // currently shown.
                index = mMyListView.getContactIndex(mChangedContactList.get(i).pid);
                if (index >= 0) {
                    // if changed contact no longer belongs to the group, remove it
                    if(checkGroup(mChangedContactList.get(i))){
                        if (mDeletedContactList == null)
                            mDeletedContactList = new ArrayList<Integer>();
                        mDeletedContactList.add((int)mChangedContactList.get(i).pid);
                    }else{
                        // The single-row query returns the same columns as the list query, so
                        // cacheColumnIndices and extractData work on it unchanged; the cursor is
                        // closed here.
                        Cursor c = getSpecifiedContactInfo(mChangedContactList.get(i).pid);
                        if (c != null) {
                            if (c.getCount() > 0) {
                                cacheColumnIndices(c);
                                c.moveToFirst();
                                // Replacing the entry in place resets its indicator count to 0
                                // until the next indicator query.
                                mContactAry.set(index, mMyListView.extractData(c, bm));
                                bUpdate = true;

                            }
                            c.close();
                        }
                    }
                }
            }
            mChangedContactList.clear();
        }

        boolean bUpdate2 = false;
        if (mDeletedContactList != null && mDeletedContactList.size() > 0) {
            size = mDeletedContactList.size();
            for (int i = 0; i < size; i++) {
                // The Integer id widens to long and is boxed to Long for getContactIndex.
                index = mMyListView.getContactIndex(mDeletedContactList.get(i).longValue());
                if (index >= 0) {
                    mContactAry.remove(index);
                    bUpdate2 = true;
                }
            }
            mDeletedContactList.clear();

            // mProcessIndex drops by the number of queued ids, found or not, and is clamped at 0.
            // For example, 5 with two deleted ids becomes 3, and 1 with three becomes 0.
            mProcessIndex -= size;
            if (mProcessIndex < 0)
                mProcessIndex = 0;
        }

        boolean bUpdate3 = false;
        if(mEASChangedContactList != null && mEASChangedContactList.size() > 0){
            size = mEASChangedContactList.size();
            for(int i=0;i<size;i++){
                index = mMyListView.getContactIndex(mEASChangedContactList.get(i));
                if(index>=0){
                    Cursor c = getSpecifiedContactInfo(mEASChangedContactList.get(i));
                    if(c!= null){
                        if(c.getCount() > 0){
                            cacheColumnIndices(c);
                            c.moveToFirst();
                            mContactAry.set(index, mMyListView.extractData(c, bm));
                            bUpdate3 = true;

                        }
                        c.close();
                    }
                }
            }
            mEASChangedContactList.clear();
        }

        boolean bUpdate4 = false;
        if(mEASDeletedContactList != null && mEASDeletedContactList.size()>0){
            size = mEASDeletedContactList.size();
            for(int i =0;i<size;i++){
                index = mMyListView.getContactIndex(mEASDeletedContactList.get(i));
                if(index >= 0){
                    mContactAry.remove(index);
                    bUpdate4 = true;
                }
            }
            mEASDeletedContactList.clear();

            mProcessIndex -= size;
            if(mProcessIndex < 0){
                mProcessIndex = 0;
            }
        }

        // arg1 carries the new size (0 shows the placeholder row) and arg2 of 1 restarts indicator
        // queries after the redraw.
        if (bUpdate || bUpdate2 || bUpdate3 || bUpdate4) {
            mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES, mContactAry.size(), 1));
        }

    }

    /**
     * Fetches one contact's row from the widget_list provider path by _id; the id is a long, so
     * the selection text holds only digits and a sign. Returns null if the query throws; the
     * caller closes the cursor.
     */
    private Cursor getSpecifiedContactInfo(long contactid) {
        Uri peopleUri = Uri.parse("content://com.android.contacts/contacts/widget_list");
        Cursor c = null;
        try {
            c = mResContext.getContentResolver().query(peopleUri, null, "_id" + "=" + contactid, null, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Query Specified Contact Info failed in Widget view");
            if (c != null && !c.isClosed())
                c.close();
            c = null;
        }
        return c;
    }

    /**
     * Loads the group id to title table once and reuses it until a group-modification broadcast
     * sets mRequeryGroupList. It is synchronized with getGroupName so a reload on a background
     * thread never interleaves with a lookup.
     */
    private synchronized void getGroupList() {
        if (mRequeryGroupList) {
            mGroupMap.clear();
            mRequeryGroupList = false;
        } else if (mGroupMap != null && mGroupMap.size() > 0)
            return;

        if (mGroupMap == null) {
            mGroupMap = new ArrayList<GroupMap>();
        }

        Uri simpleUri = ContactsContract.Groups.CONTENT_URI;
        Cursor c = null;

        try {
            c = mResContext.getContentResolver().query(simpleUri, null, null, null, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Query Group List Info failed in Widget view");
            if (c != null && !c.isClosed())
                c.close();
            c = null;
        }

        try{

        // An empty or failed query leaves mGroupMap empty, so the next call queries again.
        if (c == null || c.getCount() <= 0)
            return;

        mGroupIDIdx = c.getColumnIndexOrThrow("_id");
        mGroupNameIdx = c.getColumnIndexOrThrow("title");

        c.moveToFirst();
        final int size = c.getCount();
        int position = 0;
        while (true) {
            GroupMap gm = new GroupMap();
            gm.id_ = c.getLong(mGroupIDIdx);
            gm.name_ = c.getString(mGroupNameIdx);
            // Any group whose title contains "Favorite" is stored with id -1, so no real group row
            // id from a broadcast resolves to it.
            if (gm.name_ != null && gm.name_.indexOf("Favorite") >= 0)
                gm.id_ = -1;
            mGroupMap.add(gm);
            Log.d(LOG_TAG, "Group id:" + gm.id_ + ", Name:" + gm.name_);
            position++;
            // Stops at the cursor's end or after count rows, whichever comes first.
            if (!(c.moveToNext() && position != size))
                break;
        }

        }finally {

            if(c!=null && !c.isClosed()){
                c.close();
            }
        }
    }

    /**
     * Returns the title for a group id, or the empty string when the id is unknown, which equals
     * no nonempty group name.
     */
    private synchronized String getGroupName(long group_id) {
        String name = "";
        final int size = mGroupMap.size();
        for (int i = 0; i < size; i++) {
            if (mGroupMap.get(i).id_ == group_id) {
                name = mGroupMap.get(i).name_;
                break;
            }
        }
        return name;
    }

    /**
     * Returns true when the change should remove the contact: its group list is present and none
     * of its ids map to the current group. For example, ids 3 and 7 mapping to "Work" and "Family"
     * while "Friends" is shown returns true; a null list returns false, and an empty list returns
     * true.
     */
    private boolean checkGroup(ContactChange cc){
        boolean bRemove = false;

        if(cc.group != null){
            int size_cc = cc.group.size();
            bRemove = true;
            for (int i = 0; i < size_cc; i++) {
                if (getGroupName(cc.group.get(i)).equals(mstrGroupName)) {
                    bRemove = false;
                    break;
                }
            }
        }

        return bRemove;
    }

    /**
     * Left task-bar button opens all contacts and right button opens the add flow; long presses on
     * either go to the host like other long presses on this widget.
     */
    private void initTaskBar(ActionBar tb, View view) {
        if (tb == null)
            return;
        tb.init();
        tb.setCountIndicatorVisibility(View.INVISIBLE);
        tb.setIcon(mResContext.getResources().getDrawable(R.drawable.common_icon_list_selector), 0);
        tb.setIcon(mResContext.getResources().getDrawable(R.drawable.common_icon_add_selector), 1);
        tb.setOnClickListener(new ActionBar.OnPanelClickListener() {

            @Override
            public void onLeftClick() {
                launchAllContacts();
            }

            @Override
            public void onRightClick() {
                launchAddFavorites();
            }
        });
        tb.setOnLongClickListener(new ActionBar.OnPanelLongClickListener() {

            @Override
            public boolean onLeftLongClick() {
                return launcherLongClick();
            }

            @Override
            public boolean onRightLongClick() {
                return launcherLongClick();
            }
        });
    }

    /**
     * Opens the contacts app's voicemail screen as a new task; failures to start are only logged.
     */
    private void launchVoiceMail() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.htccontacts", "com.android.htccontacts.VoiceMailActivity");
        try {
            mHostActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "Launch activity:" + intent.getComponent().toString());
    }

    /**
     * Opens the system contact list by MIME type as a new task.
     */
    private void launchAllContacts() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("vnd.android.cursor.dir/contact");
        try {
            mHostActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no group chosen, opens this package's settings picker for a result keyed by the widget
     * id, which onActivityResult receives. Otherwise opens a candidate picker: the favorite picker
     * for the favorites sentinel, or the group picker for a named group, each passed the current
     * name.
     */
    private void launchAddFavorites() {
        if (TextUtils.isEmpty(mstrGroupName)) {
            Intent intent = new Intent("OpenSettings");
            intent.setType("com.htc.htccontactwidgets/opensetting");
            intent.setClassName("com.htc.htccontactwidgets", "com.htc.htccontactwidgets.ContactSetting");
            mHostActivity.startActivityForResult(intent, mWidgetId);
        } else {
            boolean bIsFavorite = mstrGroupName.equals(mstrFavoriteName);

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (bIsFavorite) {
                intent.setAction("com.android.htccontacts.ACTION_PICK_FAVORITE_CANDIDATE");
                intent.putExtra("multiple", false);
                intent.putExtra("favorite_defaultaction", true);
                intent.putExtra("exclude", true);
                intent.putExtra("group_name", mstrGroupName == null ? "" : mstrGroupName);
            } else {
                intent.setAction("com.android.htccontacts.ACTION_GROUP_CANDIDATE");
                intent.putExtra("from_group_widget", true);
                intent.putExtra("group_name", mstrGroupName == null ? "" : mstrGroupName);
            }
            try {
                mHostActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the contact card for a contact id by viewing its Contacts content URI.
     */
    private void launchContactCard(long pid) {
        Log.d(LOG_TAG, "launchContactCard pid = " + pid);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, pid));
        try {
            mHostActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a contact card from a full URI string, used when the stored default action is itself a
     * contact URI.
     */
    private void launchContactCard(String strUri) {
        Log.d(LOG_TAG, "launchContactCard URI = " + strUri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strUri));
        try {
            mHostActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the contacts app to choose a default action for this contact within the current group;
     * the choice returns to onActivityResult as "defaultActionInfo". Non-positive ids, such as the
     * placeholders, are ignored.
     */
    private void selectDefaultAction(long pid) {
        if (0 < pid) {
            Intent intentSelectDefaultAction = new Intent();
            intentSelectDefaultAction.setClassName("com.android.htccontacts",
                    "com.android.htccontacts.ContactGlanceSelectDefaultActionActivity");
            intentSelectDefaultAction.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, pid));
            intentSelectDefaultAction.putExtra("default_action_for_group", mstrGroupName);
            intentSelectDefaultAction.putExtra("person_id", pid);
            intentSelectDefaultAction.putExtra("enable_contact_card_option", true);
            mHostActivity.startActivityForResult(intentSelectDefaultAction, mWidgetId);
        }
    }

    /**
     * Runs a stored default action. A Contacts content URI opens the card; otherwise the string
     * must have three '|'-separated parts, the second being the intent action and the rest the
     * target URI. Strings with fewer than two separators do nothing.
     */
    private void launchDefaultAction(String sDefaultActionInfo) {
        if (null != sDefaultActionInfo) {
            String sContactCardPattern = ContactsContract.Contacts.CONTENT_URI.toString();
            if (sDefaultActionInfo.startsWith(sContactCardPattern)) {
                launchContactCard(sDefaultActionInfo);
            } else {
                // For example, "call|android.intent.action.CALL|tel:5" gives sAction
                // "android.intent.action.CALL" and sUri "tel:5"; the first part is skipped here
                // and is only kept as actionType by extractData.
                int nSaperateIndex = sDefaultActionInfo.indexOf("|");
                if (0 <= nSaperateIndex) {
                    String s = sDefaultActionInfo.substring(nSaperateIndex + 1, sDefaultActionInfo.length());
                    nSaperateIndex = s.indexOf("|");
                    if (0 <= nSaperateIndex) {
                        String sAction = s.substring(0, nSaperateIndex);
                        String sUri = s.substring(nSaperateIndex + 1, s.length());
                        Intent intent;
                        // For mail and SMS the rest of the URI names a data row; its address or
                        // number is looked up at launch time, so the action follows later edits of
                        // that row.
                        if (sUri.startsWith("mailto:")) {
                            // the length of "mailto:" is 7
                            String sU = sUri.substring("mailto:".length());
                            String sMailAddress = HtcUnionContact.ContactUtils.getMailAddressByUri(mContentResolver,
                                    Uri.parse(sU));
                            String mailTo = new String("mailto:" + sMailAddress);
                            // Mail always uses ACTION_SENDTO regardless of the stored action,
                            // while SMS keeps the stored action with the rebuilt sms: URI.
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));
                        } else if (sUri.startsWith("sms:")) {
                            // the length of "sms:" is 4
                            String sU = sUri.substring("sms:".length());
                            String sPhoneNumber = HtcUnionContact.ContactUtils.getPhoneNumberByUri(mContentResolver,
                                    Uri.parse(sU));
                            String sNewUri = new String("sms:" + sPhoneNumber);
                            intent = new Intent(sAction, Uri.parse(sNewUri));
                        } else {
                            // Any other URI goes to the phone service's dialWithoutDelay instead
                            // of an activity; failures are logged, and return skips the activity
                            // start below.
                            Intent dialIntent = new Intent(sAction, Uri.parse(sUri));
                            try {
                                com.android.internal.telephony.ITelephony phoneInterface =
                                    com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManager
                                        .checkService("phone"));
                                phoneInterface.dialWithoutDelay(dialIntent);
                            } catch (Exception ex) {
                                Log.e(LOG_TAG, ex.toString());
                            }
                            return;
                        }

                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mHostActivity.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch (SecurityException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same parsing as the one-argument overload, but mail and SMS use the address and number
     * extractData already resolved for this contact instead of querying again, and dial requests
     * also pass the contact's details.
     */
    private void launchDefaultAction(String sDefaultActionInfo, ContactInfo contact) {
        if (null != sDefaultActionInfo) {
            String sContactCardPattern = ContactsContract.Contacts.CONTENT_URI.toString();
            if (sDefaultActionInfo.startsWith(sContactCardPattern)) {
                launchContactCard(sDefaultActionInfo);
            } else {
                int nSaperateIndex = sDefaultActionInfo.indexOf("|");
                if (0 <= nSaperateIndex) {
                    String s = sDefaultActionInfo.substring(nSaperateIndex + 1, sDefaultActionInfo.length());
                    nSaperateIndex = s.indexOf("|");
                    if (0 <= nSaperateIndex) {
                        String sAction = s.substring(0, nSaperateIndex);
                        String sUri = s.substring(nSaperateIndex + 1, s.length());
                        Intent intent;
                        if (sUri.startsWith("mailto:")) {
                            String mailTo = new String("mailto:" + contact.address);
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));
                        } else if (sUri.startsWith("sms:")) {
                            String sNewUri = new String("sms:" + contact.phonenumer);
                            intent = new Intent(sAction, Uri.parse(sNewUri));
                        } else {
                            // Pass the contact details along with the dial intent
                            Intent dialIntent = new Intent(sAction, Uri.parse(sUri));

                            // The pid is sent as a String and the photo flag tells whether a real
                            // photo or the default bitmap was found.
                            dialIntent.putExtra("personId", String.valueOf(contact.pid));
                            dialIntent.putExtra("number", contact.phonenumer);
                            dialIntent.putExtra("numberType", contact.type);
                            dialIntent.putExtra("hasPhoto", contact.bHasContactPhotoId);
                            dialIntent.putExtra("name", contact.displayname);
                            dialIntent.putExtra("fromDialer", true);

                            try {
                                com.android.internal.telephony.ITelephony phoneInterface =
                                    com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManager
                                        .checkService("phone"));
                                phoneInterface.dialWithoutDelay(dialIntent);
                            } catch (Exception ex) {
                                Log.e(LOG_TAG, ex.toString());
                            }
                            return;
                        }

                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mHostActivity.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch (SecurityException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the long press to the host activity with the whole widget view. The host activity
     * must implement View.OnLongClickListener, since the cast requires it; with no view or host,
     * the press is reported as not handled.
     */
    public boolean launcherLongClick() {
        return (mLauncherView != null && mHostActivity != null) ? ((View.OnLongClickListener) mHostActivity)
            .onLongClick(mLauncherView) : false;
    }

    /**
     * Defers indicator refresh through the list's one-second debounce, so bursts of notification
     * broadcasts produce one query.
     */
    private void onContentChange() {
        Log.v(LOG_TAG, "onContentChange");
        if (mMyListView != null) {
            mMyListView.sendQueryMessageDelayed();
        }
    }

    /**
     * Starts the asynchronous contact query for the current group on QueryHandler; results arrive
     * in onQueryComplete. A null group name becomes the empty string and is queried as a named
     * group.
     */
    private void renewCursor() {
        String strGroupName;

        try {

            // mStartTime is read by the timing log at the end of setCursor.
            mStartTime = System.currentTimeMillis();
            Log.d(LOG_TAG, "Renew favorite contacts");
            if (mstrGroupName == null) {
                strGroupName = "";
                Log.d(LOG_TAG, "Group name is null");
            } else {
                strGroupName = mstrGroupName;
            }

            if (strGroupName.equals(mstrFavoriteName)) {

                Uri peopleUri = Uri.parse("content://com.android.contacts/contacts/simple");
                if (mQueryHandler != null) {
                    mQueryHandler.cancelOperation(TOKEN_FAVORITE);
                    mQueryHandler.startQuery(TOKEN_FAVORITE, null, peopleUri, null, null, null, null);
                }
            } else {
                Log.d(LOG_TAG, "Renew group contacts: " + strGroupName);
                // Group rows come from the simple_groupall path with the group name appended as
                // the last path segment.
                Uri queryUri = Uri.parse("content://com.android.contacts/contacts/simple_groupall");
                queryUri = Uri.withAppendedPath(queryUri, strGroupName.toString());
                if (mQueryHandler != null) {
                    mQueryHandler.cancelOperation(TOKEN_FAVORITE);
                    mQueryHandler.startQuery(TOKEN_FAVORITE, null, queryUri, null, null, null, null);
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.e(LOG_TAG, "renewCursor fail");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Caches the column positions that extractData reads. getColumnIndexOrThrow throws
     * IllegalArgumentException if the provider omits a column, and the caller's handlers catch it.
     */
    private void cacheColumnIndices(Cursor c) {
        mPeopleIDColumn = c.getColumnIndexOrThrow("_id");
        mPeopleStarredColumn = c.getColumnIndexOrThrow("starred");
        mPeopleNameColumn = c.getColumnIndexOrThrow("display_name");
        mPeopleNameLookup = c.getColumnIndexOrThrow("lookup");
        mPeopleDefaultActionColumn = c.getColumnIndexOrThrow("default_action");
        mPhotoSocialNetworkColumn = c.getColumnIndexOrThrow("data7");
        mPhotoColumn = c.getColumnIndexOrThrow("data15");
    }

    /**
     * Receives completed contact queries on the thread that created the handler and forwards the
     * cursor to mHandler; the cursor then belongs to the code that handles KEY_UPDATE_CURSOR,
     * which must close it.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.d(LOG_TAG, "onQueryComplete....");
            switch (token) {
                case TOKEN_FAVORITE:

                    if (cursor != null) {

                        final int count = cursor.getCount();

                        // Indices are cached on the first result only; setCursor and
                        // extractFavorites cache them again from their own cursor.
                        if (mPeopleIDColumn == -1) {
                            cacheColumnIndices(cursor);
                        }
                        if (null != mMyListView) {

                            // A result as long as the current list is assumed to hold the same
                            // contacts, so KEY_UPDATE_CURSOR overwrites entries in place and keeps
                            // their indicator counts.
                            if (mContactAry.size() == count) {
                                mNeedUpdateFavorites = true;
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(KEY_UPDATE_CURSOR, cursor));
                        } else {
                            // With the list view gone, nothing will consume the cursor, so it is
                            // closed here.
                            cursor.close();
                        }

                    } else {

                        // A null cursor shows the placeholder row and ends any screen-off requery,
                        // releasing its power lock.
                        mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES, 0, 0));
                        mFavoritesChanged = false;
                        if (mRequeryDataWhenScreenOff) {
                            mRequeryDataWhenScreenOff = false;
                            if (mWeakLock != null) {
                                LockUtil.releasePowerLock(mWeakLock);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The list inside the widget: it fills mContactAry from cursors, routes taps to contact cards
     * and default actions, detects long presses itself, and starts indicator queries when
     * scrolling stops. It also receives indicator results, since queryIndicators registers it as
     * their listener.
     */
    private class MyListView extends HtcListView implements HtcAbsListView.OnScrollListener, IndicatorResultListener {

        private static final int   LEFT_CONTACT   = 0;
        private static final int   CENTER_CONTACT = 1;
        private static final int   RIGHT_CONTACT  = 2;

        private MyAdapter          mAdapter;
        private Bundle             mBundle        = new Bundle();
        private int                mCount         = 0;
        private boolean            bRemoveContact = false;
        /**
         * mCatchLeakedLongPress is true from ACTION_DOWN until up or cancel; the delayed
         * CheckForLongPress only fires while it is still true.
         */
        private CheckForLongPress  mCheckForLongPress;
        private Boolean            mCatchLeakedLongPress;

        @Override
        public void onPublishResult(IndicatorResult result) {

        }

        /**
         * Applies a notification count to the contact shown at the bundled position, ignoring
         * results for a position that now shows a different contact. A changed count triggers a
         * list refresh while shown.
         */
        @Override
        public void onIndicatorResult(IndicatorResult result) {
            // call back for Query Request

            Log.d(LOG_TAG, "Receieved result from indicatorRequest object");

            if (result == null || result.getBundle() == null)
                return;

            boolean bNeedUpdate = false;

            Bundle bundle = result.getBundle();
            final int totalCount = result.getTotalCount();
            int position = bundle.getInt("position");
            if (position < 0 || this == null)
                return;

            try {

                if (getChildCount() <= 0)
                    return;
                ContactInfo contact = (ContactInfo) getItemAtPosition(position);
                if (contact != null) {
                    // Rows are reused while scrolling, so a result whose contactId differs from
                    // the contact now at that position is stale and is dropped.
                    if (bundle.getLong("contactId") != contact.pid) {
                        return;
                    } else {

                        Log.i(LOG_TAG, "Result: pid " + contact.pid + "(name:" + contact.name + ")on " + position
                            + " count=" + totalCount);
                        if (mContactAry != null && this.isContactExist(contact.pid)) {
                            if (contact.count != totalCount)
                                bNeedUpdate = true;
                            // Negative totals are stored as 0. For example, a stored count of 0
                            // and a total of -1 still marks a change, since 0 differs from -1, and
                            // stores 0 again.
                            contact.count = (totalCount < 0) ? 0 : totalCount;
                            // The same ContactInfo object is written back at its index in
                            // mContactAry, so the next adapter copy carries the new count.
                            mContactAry.set(getContactIndex(contact.pid), contact);
                        }

                        if (mIsShown && bNeedUpdate)
                            mUiHandler.sendEmptyMessage(KEY_UPDATE_NOTIFICATION);
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (19 == keyCode || 20 == keyCode)// UP, DOWN
                mOnDPAD_UpDown = true;

            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (19 == keyCode || 20 == keyCode)// UP, DOWN
                mOnDPAD_UpDown = false;
            return super.onKeyUp(keyCode, event);
        }

        /**
         * Handles taps on a row: markTouchedAt flagged, on ACTION_DOWN, which sub-button of which
         * cell was hit, and this listener reads those flags to open the card or run the default
         * action.
         */
        private HtcAdapterView.OnItemClickListener mOnItemClickListener = new HtcAdapterView.OnItemClickListener() {
                                                                            @Override
                                                                            public void onItemClick(HtcAdapterView<?> parent,
                                                                                View v,
                                                                                int position,
                                                                                long id) {
                                                                                Log.d(LOG_TAG,
                                                                                    "Item clicked, position: "
                                                                                        + position + ", id: " + id);
                                                                                // Negative ids at position 0 open all contacts and
                                                                                // any other negative id opens the add flow.
                                                                                if (id < 0) {
                                                                                    if (position == 0) {
                                                                                        launchAllContacts();
                                                                                    } else
                                                                                        launchAddFavorites();
                                                                                } else if (position >= 0) {
                                                                                    ViewGroup vg = (ViewGroup) v;
                                                                                    for (int i = 0; i < vg
                                                                                        .getChildCount(); i++) {

                                                                                        // Each cell of the row may hold a photo button and
                                                                                        // an action button; only the cell marked touched
                                                                                        // acts.
                                                                                        SubButton defaultAction = (SubButton) (vg
                                                                                            .getChildAt(i))
                                                                                            .findViewById(R.id.favorites_default_action);
                                                                                        SubButton lPhotoBtn = (SubButton) (vg
                                                                                            .getChildAt(i)
                                                                                            .findViewById(R.id.favorites_photo_btn));
                                                                                        if (((defaultAction != null && defaultAction
                                                                                            .isTouched()) || (lPhotoBtn != null && lPhotoBtn
                                                                                            .isTouched()))
                                                                                            && vg.getChildAt(i)
                                                                                                .getTag() != null) {

                                                                                            // which_item is read from the cell's tagInfo and
                                                                                            // used only in the log below.
                                                                                            int which_item = ((tagInfo) vg
                                                                                                .getChildAt(i)
                                                                                                .getTag()).pos_;
                                                                                            ContactInfo contact = (ContactInfo) mAdapter
                                                                                                .getItem(position);
                                                                                            if (contact == null) {
                                                                                                return;
                                                                                            }
                                                                                            Log
                                                                                                .d(
                                                                                                    LOG_TAG,
                                                                                                    "mOnItemClickListener pid = "
                                                                                                        + contact.pid
                                                                                                        + ", which_item = "
                                                                                                        + which_item
                                                                                                        + ", i = "
                                                                                                        + i);
                                                                                            // Placeholder rows have negative pids and open the
                                                                                            // add flow instead of a contact.
                                                                                            if (contact.pid < 0) {
                                                                                                launchAddFavorites();
                                                                                                return;
                                                                                            }

                                                                                            if (defaultAction != null
                                                                                                && defaultAction
                                                                                                    .isTouched()) {
                                                                                                launchContactCard(contact.pid);
                                                                                            }

                                                                                            if (lPhotoBtn != null
                                                                                                && lPhotoBtn
                                                                                                    .isTouched()) {
                                                                                                // Without a stored default action, the photo button
                                                                                                // asks the user to pick one through
                                                                                                // selectDefaultAction.
                                                                                                if (contact.action != null) {
                                                                                                    launchDefaultAction(
                                                                                                        contact.action,
                                                                                                        contact);
                                                                                                } else {
                                                                                                    selectDefaultAction(contact.pid);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                }
                                                                            }
                                                                        };

        /**
         * Configures the list with no divider or selector, a transparent cache hint and no fading
         * edge, and attaches this view as its own scroll listener and item-click handler.
         */
        public MyListView(Context context) {
            super(context, null);

            this.setDivider(null);
            this.setFocusable(false);
            this.setSelector(android.R.color.transparent);
            this.setCacheColorHint(0);
            this.setOnItemClickListener(mOnItemClickListener);
            this.setChoiceMode(1);
            this.setVerticalFadingEdgeEnabled(false);

            mAdapter = new MyAdapter(context, R.id.list_panel);
            this.setAdapter(mAdapter);
            this.setLongClickable(true);

            this.setOnScrollListener(this);
        }

        /**
         * With no group, shows the missing-group message and clears the model lists; with a group,
         * shows a single placeholder row that taps route to the add flow.
         */
        public void setDefaultItem() {
            if (true == TextUtils.isEmpty(mstrGroupName)) {
                TextView viewErrorMsg = (TextView) mLauncherView.findViewById(R.id.empty_panel);
                viewErrorMsg.setText(R.string.group_missing_msg);
                viewErrorMsg.setVisibility(View.VISIBLE);
                mChangedContactList.clear();
                mContactAry.clear();
            } else {
                ContactInfo contact = new ContactInfo();
                contact.pid = DEFAULT_PID;
                this.removeAll();
                mAdapter.add(contact);
            }
        }

        public void removeAll() {
            mAdapter.clear();
        }

        /**
         * Replaces the adapter contents with a voicemail placeholder followed by the add
         * placeholder.
         */
        public void setVoiceMailItem() {
            ContactInfo contactv = new ContactInfo();
            contactv.pid = DEFAULT_VOICEMAIL_PID;

            ContactInfo contactd = new ContactInfo();
            contactd.pid = DEFAULT_PID;
            this.removeAll();
            mAdapter.add(contactv);
            mAdapter.add(contactd);
        }

        /**
         * A null argument pushes mContactAry into the adapter, or the placeholder when it is
         * empty; a non-null argument must be an ArrayList of ContactInfo and replaces the adapter
         * contents only when it has entries.
         */
        public void updateList(Object obj) {
            if (obj == null) {
                if (mContactAry != null && mContactAry.size() > 0) {
                    TextView viewErrorMsg = (TextView) mLauncherView.findViewById(R.id.empty_panel);
                    viewErrorMsg.setVisibility(View.INVISIBLE);
                    // Changing the adapter mid-scroll is deferred: the flag makes the scroll-stop
                    // callbacks push the data once the list is idle.
                    if (mScrollState != 0) {
                        bForceUpdateDataToUI = true;
                    } else {
                        mAdapter.changeAdapter(mContactAry);
                    }
                } else {
                    setDefaultItem();
                }
            } else {
                ArrayList<ContactInfo> lMap = (ArrayList<ContactInfo>) obj;
                if (lMap != null && lMap.size() > 0)
                    mAdapter.changeAdapter(lMap);
            }
        }

        /**
         * Checks whether a positive contact id is in mContactAry; zero and negative ids, including
         * the placeholders, always give false.
         */
        public boolean isContactExist(Long pid) {
            if (pid > 0) {
                final int size = mContactAry.size();
                boolean bFind = false;
                for (int i = 0; i < size; i++) {
                    // The Long parameter is unboxed for the comparison, so ids match by value, not
                    // by object identity.
                    if (pid == mContactAry.get(i).pid) {
                        bFind = true;
                        break;
                    } else
                        bFind = false;
                }
                return bFind;
            }
            return false;

        }

        /**
         * Same search as isContactExist but returns the first index or -1; callers use the index
         * to replace or remove entries in mContactAry.
         */
        public int getContactIndex(Long pid) {
            if (pid > 0) {
                final int size = mContactAry.size();
                for (int i = 0; i < size; i++) {
                    if (pid == mContactAry.get(i).pid)
                        return i;
                }
                return -1;
            }
            return -1;

        }

        /**
         * Removes from mContactAry the first entry whose pid matches each entry of lMap; ids not
         * found are skipped.
         */
        private void removeContact(ArrayList<ContactInfo> lMap) {
            if (mContactAry == null || mContactAry.size() == 0 || lMap == null) {
                return;
            }
            final int size = lMap.size();

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < mContactAry.size(); j++) {
                    if (lMap.get(i).pid == mContactAry.get(j).pid) {
                        mContactAry.remove(j);
                        break;
                    }
                }
            }
        }

        /**
         * Resolves the URI part of a default action into an address or number by stripping a
         * mailto: or sms: prefix and reading the data row named by the rest. Any other URI is
         * treated as a phone data row.
         */
        private ActionInfo parseDefaultAction(String sUri) {
            ActionInfo actionInfo = null;

            if (sUri.startsWith("mailto:")) {
                // the length of "mailto:" is 7
                String sU = sUri.substring("mailto:".length());
                actionInfo = getMailAddressByUri(Uri.parse(sU));
            } else if (sUri.startsWith("sms:")) {
                // the length of "sms:" is 4
                String sU = sUri.substring("sms:".length());
                actionInfo = getPhoneNumberByUri(Uri.parse(sU));
            } else {
                actionInfo = getPhoneNumberByUri(Uri.parse(sUri));
            }
            return actionInfo;
        }

        /**
         * Holds the number or address, and its type as the raw DATA2 string, read from one data
         * row.
         */
        private class ActionInfo {
            String phone_;
            String address_;
            String type_;
        }

        /**
         * Reads DATA1 and DATA2 from the data row whose id is the URI's last path segment. It
         * returns null only when that row's DATA1 is empty; a failed query or a missing row gives
         * an object with null fields.
         */
        public ActionInfo getPhoneNumberByUri(Uri u) {
            ActionInfo actionInfo = null;
            if (null != u) {
                actionInfo = new ActionInfo();
                long dataId = ContentUris.parseId(u);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                Cursor cursor = null;
                try {
                    cursor = mContentResolver.query(uri, new String[] {
                        ContactsContract.Data.DATA1, ContactsContract.Data.DATA2
                    }, null, null, null);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Query Phone Number Info failed in Widget view");
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                    cursor = null;
                }
                if (null != cursor) {
                    if (cursor.moveToNext()) {
                        String sPhoneNumber = cursor.getString(0);
                        if (TextUtils.isEmpty(sPhoneNumber)) {
                            actionInfo = null;
                        } else {
                            actionInfo.phone_ = sPhoneNumber;
                            actionInfo.type_ = cursor.getString(1);
                        }
                    }
                    cursor.close();
                }
            }
            return actionInfo;
        }

        /**
         * Same lookup as getPhoneNumberByUri, storing DATA1 as the mail address.
         */
        public ActionInfo getMailAddressByUri(Uri u) {
            ActionInfo actionInfo = null;

            if (null != u) {
                actionInfo = new ActionInfo();
                long dataId = ContentUris.parseId(u);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                Cursor cursor = null;
                try {
                    cursor = mContentResolver.query(uri, new String[] {
                        ContactsContract.Data.DATA1, ContactsContract.Data.DATA2
                    }, null, null, null);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Query Mail Address Info failed in Widget view");
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                    cursor = null;
                }
                if (null != cursor) {
                    if (cursor.moveToNext()) {
                        String sMailAddress = cursor.getString(0);
                        if (TextUtils.isEmpty(sMailAddress)) {
                            actionInfo = null;
                        } else {
                            actionInfo.address_ = sMailAddress;
                            actionInfo.type_ = cursor.getString(1);
                        }
                    }
                    cursor.close();
                }
            }
            return actionInfo;
        }

        /**
         * Builds one ContactInfo from the cursor's current row using the cached column indices:
         * id, name, default action, the resolved number or address, and a cropped photo, or the
         * shared default bitmap when there is none. The count starts at 0.
         */
        private ContactInfo extractData(Cursor cursor, Bitmap bm) {

            ContactInfo contact = new ContactInfo();

            Log.d(LOG_TAG, "Current cursor position:" + cursor.getPosition());

            contact.pid = cursor.getLong(mPeopleIDColumn);
            contact.displayname = cursor.getString(mPeopleNameColumn);
            contact.action = cursor.getString(mPeopleDefaultActionColumn);
            contact.view = null;
            contact.name = contact.displayname;
            contact.count = 0;

            // actionType is the text before the first '|'; for
            // "call|android.intent.action.CALL|tel:5" it is "call".
            if (contact.action != null) {
                int nSaperateIndex = contact.action.indexOf("|");
                if (0 <= nSaperateIndex) {
                    contact.actionType = contact.action.substring(0, nSaperateIndex);
                }
                // The target URI is the text after the last '|'; a null lookup result is replaced
                // by an empty ActionInfo so the fields below become null.
                nSaperateIndex = contact.action.lastIndexOf("|");
                if (0 <= nSaperateIndex) {
                    ActionInfo actionInfo = parseDefaultAction(contact.action.substring(nSaperateIndex + 1,
                        contact.action.length()));
                    if (actionInfo == null) {
                        actionInfo = new ActionInfo();
                    }
                    contact.address = actionInfo.address_;
                    contact.phonenumer = actionInfo.phone_;
                    // DATA2 holds the numeric type as text; a missing or empty value gives type
                    // -1, and non-numeric text would throw NumberFormatException here.
                    if (null != actionInfo.type_ && actionInfo.type_.length() > 0) {
                        contact.type = Integer.parseInt(actionInfo.type_);
                    } else {
                        contact.type = -1;
                    }
                }
            }

            // jpg process
            Bitmap bms = null;
            byte[] jpgPhotoData;
            try {
                // data15 holds the photo bytes and data7 marks the photo's social-network source;
                // both columns were cached in cacheColumnIndices.
                jpgPhotoData = cursor.getBlob(mPhotoColumn);
                if (jpgPhotoData != null && jpgPhotoData.length > 0) {
                    boolean bIsFacebookPhoto = false;
                    long lPhotoSocialNetworkType;

                    lPhotoSocialNetworkType = cursor.getLong(mPhotoSocialNetworkColumn);
                    // 1 marks a Facebook photo
                    if (1L == lPhotoSocialNetworkType) {
                        bIsFacebookPhoto = true;
                    } else {
                        bIsFacebookPhoto = false;
                    }

                    // Photos with source 1 get the badge bitmap drawn on, when it was loaded.
                    if (bIsFacebookPhoto && mbmFacebookIcon != null) {
                        bms = HtcUnionContact.ContactUtils.getScaledCenterCropBitmap(jpgPhotoData, mPhotoSizeX, mPhotoSizeY,
                            mbmFacebookIcon);
                    } else {
                        bms = HtcUnionContact.ContactUtils.getScaledCenterCropBitmap(jpgPhotoData, mPhotoSizeX, mPhotoSizeY);
                    }
                    ContactsUtility.handleSocialNetworkLargePhoto(mResContext, contact.pid);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to call getScaledCenterCropBitmap()" + mPhotoSizeX + ", " + mPhotoSizeX);
                bms = null;
            }

            if (bms == null) {
                contact.bHasContactPhotoId = false;
                contact.photo = bm;

            } else {
                contact.bHasContactPhotoId = true;
                contact.photo = bms;
            }

            return contact;
        }

        /**
         * Refreshes mContactAry in place from a cursor with as many rows as the list, starting at
         * mProcessFavoriteIndex and keeping each entry's indicator count. It stops early when the
         * widget is hidden, and its finally block always closes the cursor and reports the result
         * unless a screen-off requery is ending.
         */
        public void extractFavorites(Cursor cursor) {
            if (cursor == null)
                return;
            cacheColumnIndices(cursor);

            final int cursor_size = cursor.getCount();
            // To avoid create BitmapFactory for every contact, just to create
            // once here.
            BitmapFactory.Options bmfo = new BitmapFactory.Options();
            // Default contact photo from the HTC framework resources
            int defaultPhotoResource = 33685715;
            Bitmap bm = BitmapFactory.decodeResource(mResContext.getResources(), defaultPhotoResource, bmfo);
            // An empty cursor ends a screen-off requery, or else posts a refresh with the current
            // fill index, and is closed.
            if (cursor_size == 0) {
                if (cursor != null && !cursor.isClosed()) {
                    if (mRequeryDataWhenScreenOff) {
                        mRequeryDataWhenScreenOff = false;
                        if (mWeakLock != null)
                            LockUtil.releasePowerLock(mWeakLock);
                        Log.d(LOG_TAG, "Query contacts info complete when screen is off");
                    } else
                        mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES,
                                mProcessFavoriteIndex, 1));
                    cursor.close();
                }
                return;
            }
            try {
                // Resumes where an earlier hidden pass stopped. A position equal to the row count
                // returns at once, but the finally block still posts the refresh and closes the
                // cursor.
                int position = mProcessFavoriteIndex;

                if (position == 0) {
                    cursor.moveToFirst();
                } else if (position < cursor_size) {
                    cursor.moveToPosition(position);
                } else if (position == cursor_size) {
                    return;

                }

                do {

                    // Rows are only processed while the widget is shown or a screen-off requery is
                    // running.
                    if (mIsShown || mRequeryDataWhenScreenOff == true) {

                        // A destroy flag aborts the pass and is reset so the next layout starts
                        // clean.
                        if (mWidgetDestroy) {
                            mWidgetDestroy = false;
                            return;
                        }

                        ContactInfo contact = extractData(cursor, bm);

                        if (mContactAry != null) {

                            // An empty list gets the new entry appended; otherwise the entry at
                            // the same position is replaced and keeps the old count. For example,
                            // with three listed entries and a three-row cursor, positions 0, 1 and
                            // 2 are overwritten in order.
                            if (mContactAry.size() == 0) {
                                mContactAry.add(contact);
                            } else {
                                contact.count = mContactAry.get(position).count;
                                mContactAry.set(position, contact);
                            }
                        }

                        position++;
                        mProcessFavoriteIndex = position;

                        Log.d(LOG_TAG, "Fetched data index" + mProcessFavoriteIndex + ", from extractFavorites()");
                    } else {
                        // Hiding the widget saves the position and sets mNeedRefreshFavorites, so
                        // the next resume requeries.
                        mProcessFavoriteIndex = position;
                        mNeedRefreshFavorites = true;
                        break;
                    }
                } while (cursor.moveToNext() && position != cursor_size);
            } finally {
                if ((cursor != null && !cursor.isClosed())) {

                    if (mRequeryDataWhenScreenOff) {
                        mRequeryDataWhenScreenOff = false;
                        if (mWeakLock != null)
                            LockUtil.releasePowerLock(mWeakLock);
                        Log.d(LOG_TAG, "Query contacts info complete when screen is off");
                    } else
                        mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES,
                                mProcessFavoriteIndex, 1));

                    cursor.close();

                }
            }

        }

        /**
         * Rebuilds mContactAry from a query result. When the row count differs from the list size
         * it starts a new list at row 0; when it matches it continues from mProcessIndex. While
         * shown it posts progressive refreshes if updateUI is true, and the finally block closes
         * the cursor and either requests another requery or posts the final refresh.
         */
        public void setCursor(Cursor cursor, boolean updateUI) {

            Log.d(LOG_TAG, "updateUI status:" + updateUI);

            // Pending refreshes from an earlier fill are dropped so they cannot redraw a list
            // being rebuilt.
            if (mUiHandler.hasMessages(KEY_UPDATE_FAVORITES)) {
                mUiHandler.removeMessages(KEY_UPDATE_FAVORITES);
            }

            // No cursor means no contacts: the placeholder row is shown and the model is emptied.
            if (cursor == null) {
                mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES, 0, 0));
                mContactAry.clear();
                mProcessIndex = 0;
                return;
            }
            final int BEGIN_FAVORITE = 0;
            cacheColumnIndices(cursor);
            int position = BEGIN_FAVORITE;
            final int cursor_size = cursor.getCount();
            // To avoid create BitmapFactory for every contact, just to create
            // once here.
            BitmapFactory.Options bmfo = new BitmapFactory.Options();
            // Default contact photo from the HTC framework resources
            int defaultPhotoResource = 33685715;
            Bitmap bm = BitmapFactory.decodeResource(mResContext.getResources(), defaultPhotoResource, bmfo);
            boolean bFill = true;
            try {
                // An empty result empties the model; the finally block then posts a refresh with
                // size 0, which shows the placeholder row.
                if (cursor_size == 0) {
                    mContactAry.clear();
                    mProcessIndex = 0;
                    return;
                }

                if (mContactAry != null) {
                    Log.d(LOG_TAG, "Current cursor position:" + cursor.getPosition());
                    Log.d(LOG_TAG, "mContactAry size:" + mContactAry.size() + ", current cursor size:" + cursor_size);
                    // A size change means membership changed and the list is rebuilt from row 0;
                    // equal sizes keep the list and continue from mProcessIndex.
                    if (mContactAry.size() != cursor_size) {
                        bFill = true;

                    } else
                        bFill = false;
                }

                mCursorCount = cursor_size;
                if (bFill) {
                    // A new list is assigned instead of clearing the old one, so a copy already
                    // given to the adapter is not changed during the fill.
                    mContactAry = new ArrayList<ContactInfo>(cursor_size);
                    mProcessIndex = BEGIN_FAVORITE;
                } else
                    position = mProcessIndex;

                if (position == BEGIN_FAVORITE) {
                    cursor.moveToFirst();
                } else if (position < cursor_size) {
                    cursor.moveToPosition(position);
                } else if (position == cursor_size) {
                    return;
                }

                do {

                    // Rows are only processed while shown or during a screen-off requery;
                    // otherwise the position is saved and mNeedRefreshFavorites is set, as in
                    // extractFavorites.
                    if (mIsShown || mRequeryDataWhenScreenOff == true) {

                        // A destroy during the fill discards the partial list and leaves an empty
                        // one behind.
                        if (mWidgetDestroy) {
                            mWidgetDestroy = false;
                            if (mContactAry != null)
                                mContactAry.clear();
                            mContactAry = new ArrayList<ContactInfo>();
                            return;
                        }

                        ContactInfo contact = extractData(cursor, bm);

                        if (mContactAry != null) {
                            mContactAry.add(contact);
                        }

                        position++;
                        mProcessIndex = position;

                        // Progressive refreshes only happen for a plain visible fill with updateUI
                        // set and no pending change or forced update. For example, a 45-row result
                        // redraws after rows 10, 20 and 40, then once more from the finally block.
                        if (mRequeryDataWhenScreenOff == false) {
                            if (updateUI && mFavoritesChanged == false && mForceUpdateListAllInTime == false) {
                                if (position == PEOPLE_UPDATE_FIRST_QUERY) {
                                    mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES,
                                            mContactAry.size(), 0));
                                } else if (position % PEOPLE_UPDATE_ITEMS == 0) {
                                    mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES,
                                            mContactAry.size(), 0));
                                }
                            }
                        }
                    } else {
                        mProcessIndex = position;
                        mNeedRefreshFavorites = true;
                        return;
                    }
                } while (cursor.moveToNext() && position != cursor_size);
            } finally {
                // Runs on every exit from the try, including the early returns, whenever the
                // cursor is still open.
                if ((cursor != null && !cursor.isClosed())) {

                    // If a same-size result was flagged meanwhile, one more requery is issued
                    // instead of the final refresh, and the list is reconciled on that pass.
                    if (mNeedUpdateFavorites) {
                        if (mHandler.hasMessages(KEY_REQUERY_CURSOR)) {
                            mHandler.removeMessages(KEY_REQUERY_CURSOR);
                        }
                        mHandler.sendEmptyMessage(KEY_REQUERY_CURSOR);
                    } else {
                        // A completed forced fill clears all force flags, so later changes go back
                        // to the incremental path.
                        if (mForceUpdateListAllInTime) {
                            mForceUpdateListAllInTime = false;
                            mForceRequeryByLinkChanged = false;
                            mForceRequeryByGoogleSync = false;
                            mForceRequeryByFaceBookChanged = false;
                        }

                        if (mRequeryDataWhenScreenOff) {
                            mRequeryDataWhenScreenOff = false;
                            if (mWeakLock != null)
                                LockUtil.releasePowerLock(mWeakLock);
                            Log.d(LOG_TAG, "Query contacts info complete when screen is off");
                        } else {
                            // The no-immediate-update mode only lasts for one fill: it is cleared
                            // when a fill run with updateUI false finishes.
                            if (updateUI == false && mRequeryDataWithoutUpdateImmediately)
                                mRequeryDataWithoutUpdateImmediately = false;
                            mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES,
                                    mContactAry.size(), 1));
                        }
                    }
                    cursor.close();
                }
            }

            Log.w(LOG_TAG, "Renew favorites time used: " + (System.currentTimeMillis() - mStartTime));
        }

        /**
         * Redraws the rows; unless bRemoveContact was set, it also posts a full refresh with
         * indicator restart and, while not paused, clears mFavoritesChanged.
         */
        public void updateUI() {
            invalidateViews();
            postInvalidate();
            if (bRemoveContact) {
                bRemoveContact = false;
            } else {
                mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES, mContactAry.size(), 1));
                if (!mCursorTerminated) {
                    mFavoritesChanged = false;
                }
            }

        }

        /**
         * When idle, hides the scroll bar and, once the finger is up, flushes any deferred data
         * and schedules indicator queries; any scrolling pauses and empties the indicator queue so
         * results for scrolled-away rows are not processed. It also records the first visible
         * index and the total item count.
         */
        @Override
        public void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (mScrollState == 0) {
                this.setVerticalScrollBarEnabled(false);
                mbScrollBarEnabled = false;

                if (mTouchEventActionUp) {

                    if (bForceUpdateDataToUI) {
                        bForceUpdateDataToUI = false;
                        mFavoritesChanged = false;
                        updateList(null);
                    }
                    sendQueryMessageDelayed();
                }
            } else {
                mIndicatorProcess.pauseProcess();
                mIndicatorProcess.clearQueue();
            }
            mCurrentListItemIndex = firstVisibleItem;
            mCurrentListLastItemIndex = totalItemCount;

        }

        /**
         * The idle state also requires a live query handler; any other state is stored as 2, which
         * makes updateList and queryIndicators defer their work.
         */
        @Override
        public void onScrollStateChanged(HtcAbsListView view, int scrollState) {

            if (scrollState == 0 && mQueryHandler != null) {
                this.setVerticalScrollBarEnabled(false);
                mbScrollBarEnabled = false;
                mScrollState = 0;

                // The flush and query only run when rows exist and the touch has ended.
                if (this.getChildCount() > 0 && mTouchEventActionUp) {

                    if (bForceUpdateDataToUI) {
                        bForceUpdateDataToUI = false;
                        mFavoritesChanged = false;
                        updateList(null);
                    }
                    sendQueryMessageDelayed();
                }

            } else {
                mScrollState = 2;
                mIndicatorProcess.pauseProcess();
                mIndicatorProcess.clearQueue();
            }
        }

        /**
         * Records which sub-button of which cell lies under a touch at list coordinates x, y:
         * flags are cleared on every cell, and only the hit cell's buttons are set. mItemPressed
         * then blocks adapter notifications until the touch ends.
         */
        private void markTouchedAt(int x, int y) {
            final Rect rect = new Rect();
            final Rect rect_ = new Rect();
            View item;
            final int size = this.getChildCount();
            mItemPressed = false;
            for (int i = 0; i < size; i++) {
                item = this.getChildAt(i);
                if (item != null) {

                    item.getHitRect(rect);
                    for (int j = 0; j < ((ViewGroup) item).getChildCount(); j++) {
                        SubButton lPhotoBtn = (SubButton) ((ViewGroup) item).getChildAt(j).findViewById(
                                R.id.favorites_photo_btn);
                        SubButton lActionButton = (SubButton) ((ViewGroup) item).getChildAt(j).findViewById(
                                R.id.favorites_default_action);

                        if (lPhotoBtn != null) {
                            lPhotoBtn.setTouched(false);
                        }
                        if (lActionButton != null) {
                            lActionButton.setTouched(false);
                        }

                        ((ViewGroup) item).getChildAt(j).getHitRect(rect_);
                        // The cell's hit rect takes the cell's left and right edges and the row's
                        // top and bottom, shifted by the list's scroll offset.
                        rect.left = rect_.left;
                        rect.right = rect_.right;
                        rect.offset(this.getScrollX(), this.getScrollY());
                        if (rect.contains(x, y)) {
                            if (lActionButton != null) {
                                lActionButton.getDrawingRect(rect);
                                offsetDescendantRectToMyCoords(lActionButton, rect);
                                // The action button's bounds are converted to list coordinates,
                                // and the button is marked touched only if the point is inside
                                // them.
                                lActionButton.setTouched(rect.contains(x, y));
                            }

                            if (lPhotoBtn != null) {
                                // When the cell has an action button, rect now holds that button's
                                // bounds, so the photo button counts as touched for any point in
                                // the cell outside the action button.
                                lPhotoBtn.setTouched(!rect.contains(x, y));
                            }

                            mItemPressed = true;
                        }
                    }
                }
            }
        }

        /**
         * Adds its own long-press detection on top of the list's handling: a down schedules
         * CheckForLongPress and marks the touched buttons, while up or cancel removes the callback
         * and re-enables adapter notifications. The event is always passed on to the superclass.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            if (mCheckForLongPress == null) {
                mCheckForLongPress = new CheckForLongPress();
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mItemPressed = false;
                    mTouchEventActionUp = true;
                    mCatchLeakedLongPress = false;
                    removeCallbacks(mCheckForLongPress);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mTouchEventActionUp = false;
                    if (mIsShown) {
                        markTouchedAt((int) ev.getX(), (int) ev.getY());
                    }
                    mCatchLeakedLongPress = true;
                    final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

                    mCheckForLongPress.rememberWindowAttachCount();
                    // The check fires 50 ms after the system long-press timeout, and only if no up
                    // or cancel removed it first.
                    postDelayed(mCheckForLongPress, longPressTimeout + 50);
                    break;
            }
            return super.onTouchEvent(ev);

        }

        /**
         * Adapter over a copy of mContactAry; each row is a list_matrix_item_xl view whose
         * left_view is a MyContactItemXL that draws the contact.
         */
        private class MyAdapter extends ArrayAdapter<ContactInfo> {

            public MyAdapter(Context context, int resourceId) {
                super(context, resourceId);
            }

            private class ViewHolder {
                ViewGroup v;
            }

            /**
             * Inflates or reuses a row, stamps its first child with a tagInfo holding the
             * position, and hands the contact to the row view. While the widget is hidden, rows
             * are returned without binding.
             */
            @Override
            public View getView(int i, View view, ViewGroup viewgroup) {

                final int pos = i;
                ViewHolder holder;
                if (view == null) {
                    try {
                        view = mInflater.inflate(R.layout.list_matrix_item_xl, null);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, " get inflate fail");
                        // An inflation failure returns null to the list.
                        return null;
                    }
                    holder = new ViewHolder();
                    holder.v = (ViewGroup) view.findViewById(R.id.left_view);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                if (!mIsShown) {

                } else {

                    if (i > mContactAry.size()) {
                        Log.e(LOG_TAG, " get view fail, i = " + i + ", mContactAry size:" + mContactAry.size());
                        return view;
                    }

                    ContactInfo contact = (ContactInfo) mAdapter.getItem(i);
                    if (contact == null) {
                        return null;
                    }
                    // The first child carries the tagInfo that queryIndicators and the click
                    // handler read back.
                    View v = ((ViewGroup) view).getChildAt(0);

                    if (contact != null) {
                        tagInfo tag = (tagInfo) v.getTag();
                        if (tag == null) {
                            // A recycled row keeps its tagInfo, and with it its indicator request;
                            // only the position is reset.
                            tag = new tagInfo(pos, 0);
                        } else {
                            tag.reset();
                            tag.init(pos, 0);
                        }

                        v.setTag(tag);
                        // The contact keeps a reference to the view that last displayed it.
                        contact.view = v;

                        ((MyContactItemXL) holder.v).updateView(contact);
                    } else {
                        tagInfo tag = (tagInfo) v.getTag();
                        if (tag == null) {
                            tag = new tagInfo();
                        } else {
                            tag.reset();
                        }
                        v.setTag(tag);
                    }

                }

                return view;
            }

            /**
             * Null or empty results clear the data source and invalidate the list; otherwise the
             * adapter gets a shallow copy, so later edits to mContactAry only appear after the
             * next changeAdapter. Change notifications are skipped while an item is pressed.
             */
            public void changeAdapter(ArrayList<ContactInfo> results) {
                if (results == null || results.size() <= 0) {
                    setDataSource(null);
                    notifyDataSetInvalidated();
                } else {
                    setDataSource((List<ContactInfo>) results.clone());
                    if (!mItemPressed)
                        notifyDataSetChanged();
                }

            }
        }

        /**
         * Per-row tag: pos_ is the adapter position last bound, and request_ is the indicator
         * request owned by the row. reset and init only change the indices, so the request is
         * reused when the row is recycled.
         */
        private class tagInfo {
            int                     pos_;
            int                     index_;
            PersonIndicatorRequest  request_;

            tagInfo() {
                pos_ = -1;
                index_ = -1;
                request_ = null;
            }

            tagInfo(int pos) {
                pos_ = pos;
                index_ = -1;
                request_ = null;
            }

            tagInfo(int pos, int index) {
                pos_ = pos;
                index_ = index;
                request_ = null;
            }

            void reset() {
                pos_ = -1;
                index_ = -1;
            }

            void init(int pos, int index) {
                pos_ = pos;
                index_ = index;
            }
        }

        /**
         * Queues one indicator request per visible row, for the contact at the row's bound
         * position, and stops as soon as the widget is hidden or a scroll starts. Each row creates
         * its request once and re-targets it afterwards with changePersonId.
         */
        private void queryIndicators() {
            if (getCount() == 0 || mContactAry == null || mContactAry.size() <= 0)
                return;

            // A pending KEY_QUERY_NEXT is cancelled because this pass already covers every visible
            // row.
            mHandler.removeMessages(KEY_QUERY_NEXT);
            for (int i = 0; i < this.getChildCount(); i++) {

                if (!mIsShown || mScrollState != 0) {
                    break;
                }

                ViewGroup vg = (ViewGroup) this.getChildAt(i);
                ViewGroup v = (ViewGroup) vg.getChildAt(0);
                if (vg == null) {
                    continue;
                }

                tagInfo tag = (tagInfo) v.getTag();
                // tag.pos_ is the position from the last getView; it indexes mContactAry directly,
                // so the two must describe the same order.
                ContactInfo contact = mContactAry.get(tag.pos_);
                if (contact != null && contact.pid >= 0) {
                    Log.i(LOG_TAG, "To query notification of pid=" + contact.pid + ", name: " + contact.name + ", v="
                        + contact.view + "  mRequest= " + tag.request_ + ", pos=" + i);
                    Bundle b = new Bundle();
                    b.putLong("contactId", contact.pid);
                    b.putInt("position", tag.pos_);
                    if (tag.request_ == null) {
                        // The list itself is the result listener, so results arrive in
                        // onIndicatorResult with the position and contactId from the bundle.
                        PersonIndicatorRequest indicatorRequest = new PersonIndicatorRequest(mApplication, mMyListView,
                            b, contact.pid, 101);
                        mIndicatorReqList.add(indicatorRequest);
                        tag.request_ = indicatorRequest;
                    } else {
                        tag.request_.changePersonId(b, contact.pid);
                    }
                    addIndicatorRequest(tag.request_);

                }
            }
        }

        protected void addIndicatorRequest(IndicatorRequest request) {
            if (null != mIndicatorProcess) {
                mIndicatorProcess.addRequest(request);
            }
        }

        /**
         * Long presses are routed through the outer view's mOnLongClickListener, so they reach the
         * host activity like other long presses on the widget.
         */
        private boolean performLongPress() {
            return (mOnLongClickListener != null) ? mOnLongClickListener.onLongClick(this) : false;
        }

        /**
         * Fires the long press only if the window still has focus, has not been re-attached since
         * the down event, and the touch is still in progress; when handled, it gives haptic
         * feedback and clears the pressed state.
         */
        private class CheckForLongPress extends WindowRunnnable implements Runnable {
            @Override
            public void run() {
                boolean handled = false;
                if (sameWindow() && mCatchLeakedLongPress) {
                    handled = performLongPress();
                }

                if (handled) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    MyListView.this.setPressed(false);
                }
            }
        }

        /**
         * Compares getWindowAttachCount against the count saved at ACTION_DOWN, so a press that
         * began before the view was detached and re-attached cannot trigger a long press.
         */
        private class WindowRunnnable {
            private int mOriginalAttachCount;

            public void rememberWindowAttachCount() {
                mOriginalAttachCount = getWindowAttachCount();
            }

            public boolean sameWindow() {
                return hasWindowFocus() && getWindowAttachCount() == mOriginalAttachCount;
            }
        }

        /**
         * Debounces indicator queries: each call replaces the pending KEY_QUERY_NEXT with one due
         * 1000 ms later, so a burst of calls yields a single query.
         */
        private void sendQueryMessageDelayed() {

            if (mHandler.hasMessages(KEY_QUERY_NEXT)) {
                mHandler.removeMessages(KEY_QUERY_NEXT);
            }
            mHandler.sendEmptyMessageDelayed(KEY_QUERY_NEXT, 1000);
        }

    }

    /**
     * One listed contact. pid is the contact id or a negative placeholder, action is the raw
     * default-action string, phonenumer and address come from its data row, count is the indicator
     * total, and photo is the cropped photo or the shared default bitmap.
     */
    public class ContactInfo {
        public long    pid;
        public String  name;
        public String  action;
        public String  actionType;
        public String  phonenumer;
        public String  address;
        public int     type;
        public String  displayname;
        public Bitmap  photo;
        public View    view;
        public int     count;
        public boolean bHasContactPhotoId;
    }

    /**
     * A pending edit for one listed contact. group holds the group row ids from the broadcast and
     * is null when the broadcast carried none, which makes checkGroup keep the contact.
     */
    public class ContactChange {
        public long               pid;
        public ArrayList<Integer> group = new ArrayList<Integer>();
    }

    /**
     * One row of the group table: id_ is the row id, or -1 for groups whose title contains
     * "Favorite", and name_ is the title.
     */
    private class GroupMap {
        long   id_;
        String name_;
    }

    /**
     * Runs the UI-thread codes posted to mUiHandler; list changes only happen while the widget is
     * shown and the list exists, and other codes go to the host's handler.
     */
    @Override
    public void handleUiMessage(android.os.Message msg) {
        switch (msg.what) {
            case KEY_UPDATE_FAVORITES:
                Log.d(LOG_TAG, "handleUiMessage: KEY_UPDATE_FAVORITES");
                if (mIsShown && mMyListView != null) {
                    hideLoadMessage();
                    // Only the newest of several queued refreshes matters, so the rest are
                    // dropped.
                    if (mUiHandler.hasMessages(KEY_UPDATE_FAVORITES)) {
                        mUiHandler.removeMessages(KEY_UPDATE_FAVORITES);
                    }
                    // arg1 of 0 shows the placeholder or the missing-group message; any other
                    // value pushes mContactAry into the adapter.
                    if (msg.arg1 == 0) {
                        mMyListView.removeAll();
                        mMyListView.setDefaultItem();
                    } else {
                        mMyListView.updateList(null);
                        // arg2 of 1 marks a final refresh: the indicator queue is emptied and
                        // paused, and a query of the visible rows is scheduled 500 ms later, after
                        // the new rows are laid out.
                        if (msg.arg2 == 1) {
                            mIndicatorProcess.clearQueue();
                            mIndicatorProcess.pauseProcess();
                            if (mHandler.hasMessages(KEY_QUERY_NEXT)) {
                                mHandler.removeMessages(KEY_QUERY_NEXT);
                            }
                            mHandler.sendEmptyMessageDelayed(KEY_QUERY_NEXT, 500);
                        }
                    }
                }
                break;
            case KEY_UPDATE_NOTIFICATION:
                Log.d(LOG_TAG, "handleUiMessage: KEY_UPDATE_NOTIFICATION");
                if (mIsShown && mMyListView != null) {
                    mMyListView.updateList(null);
                }
                break;
            // Coalesced redraw request that goes through MyListView.updateUI.
            case KEY_INVALIDATE_UI:
                Log.d(LOG_TAG, "handleUiMessage: KEY_INVALIDATE_UI");
                if (mIsShown && mMyListView != null) {
                    if (mUiHandler.hasMessages(KEY_INVALIDATE_UI)) {
                        mUiHandler.removeMessages(KEY_INVALIDATE_UI);
                    }
                    mMyListView.updateUI();
                }
                break;
            // Replaces the adapter contents with the list carried in msg.obj.
            case KEY_REMOVE_ITEM:
                Log.d(LOG_TAG, "handleUiMessage: KEY_REMOVE_ITEM");
                if (mIsShown && mMyListView != null) {
                    if (mUiHandler.hasMessages(KEY_REMOVE_ITEM)) {
                        mUiHandler.removeMessages(KEY_REMOVE_ITEM);
                    }
                    mMyListView.removeAll();
                    mMyListView.updateList(msg.obj);
                }
                break;
            case KEY_SHOW_PROGRESS:
                showLoadMessages();
                break;
            case KEY_HIDE_PROGRESS:
                hideLoadMessage();
                break;
            case KEY_STOP_PROGRESS:
                stopLoadMessages();
                break;
            case KEY_UPDATE_LIST:
                Log.d(LOG_TAG, "handleUiMessage: KEY_UPDATE_LIST");
                if (mIsShown && mMyListView != null) {
                    hideLoadMessage();
                    if (mUiHandler.hasMessages(KEY_UPDATE_LIST)) {
                        mUiHandler.removeMessages(KEY_UPDATE_LIST);
                    }
                    mMyListView.updateList(null);
                }
                break;

            default:
                super.handleUiMessage(msg);
        }
    }

    public int getNotifyType() {
        return 20;
    }

    /**
     * Runs the lifecycle codes 1, 2 and 4 and the KEY_ codes posted to mHandler. Contact and group
     * queries are started on background threads from here, while cursor handling, incremental
     * updates and indicator queries run on this handler's thread.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // WHAT_ON_RESUME
                Log.v(LOG_TAG, "handleMessage: WHAT_ON_RESUME" + mInitialize + "  " + mContentChanged);
                // The first resume starts the initial requery through KEY_UI_INITIALIZED and shows
                // the loading spinner.
                if (!mInitialize) {
                    mHandler.sendEmptyMessage(KEY_UI_INITIALIZED);
                    mUiHandler.sendEmptyMessage(KEY_SHOW_PROGRESS);
                }
                mIsShown = true;
                mCursorTerminated = false;
                mScrollState = 0;
                // If the adapter and the model differ in size, a list refresh is posted at once
                // instead of waiting for the delayed resume handling.
                if (mMyListView.mAdapter.getCount() != mContactAry.size()) {
                    mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_LIST, 0, 0));
                }
                // Change handling waits 1000 ms after resume; a refresh-contents request uses the
                // same delay, and KEY_ACTIVITY_RESUMED removes duplicates.
                mHandler.sendEmptyMessageDelayed(KEY_ACTIVITY_RESUMED, 1000);
                break;
            // Pausing hides the progress panel, stops pending resume and indicator work, and sets
            // mCursorTerminated so a pending change survives until the next resume.
            case 2: // WHAT_ON_PAUSE
                Log.d(LOG_TAG, "handleMessage: WHAT_ON_PAUSE");
                mUiHandler.sendEmptyMessage(KEY_HIDE_PROGRESS);
                mCursorTerminated = true;
                mHandler.removeMessages(KEY_ACTIVITY_RESUMED);
                mIsShown = false;
                mHandler.removeMessages(KEY_QUERY_NEXT);
                mIndicatorProcess.pauseProcess();
                mIndicatorProcess.clearQueue();
                break;
            case 4: // WHAT_ON_REFRESH_CONTENTS
                Log.d(LOG_TAG, "handleMessage: WHAT_ON_REFRESH_CONTENTS");
                mHandler.sendEmptyMessageDelayed(KEY_ACTIVITY_RESUMED, 1000);
                break;
            // Runs after a resume settles, only if still shown. It chooses the cheapest refresh
            // that covers what the receivers recorded, then persists a new group name if needed
            // and starts an indicator query.
            case KEY_ACTIVITY_RESUMED:
                Log.v(LOG_TAG, "handleMessage: KEY_ACTIVITY_RESUMED: mContentChanged: " + mContentChanged);
                if (mIsShown) {
                    if (mHandler.hasMessages(KEY_ACTIVITY_RESUMED)) {
                        mHandler.removeMessages(KEY_ACTIVITY_RESUMED);
                    }
                    isReadyToHandleQueryMessage = true;
                    // Nothing changed: reload the group table if it is stale, otherwise redraw
                    // from the current model.
                    if (!mFavoritesChanged && !mNeedRefreshFavorites) {
                        if (mRequeryGroupList) {
                            if (mHandler.hasMessages(KEY_REQUERY_GROUP_LIST)) {
                                mHandler.removeMessages(KEY_REQUERY_GROUP_LIST);
                            }
                            mHandler.sendEmptyMessage(KEY_REQUERY_GROUP_LIST);
                        } else if (mContactAry.size() == 0)
                            mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES, 0, 0));
                        else
                            mUiHandler.sendMessage(mUiHandler.obtainMessage(KEY_UPDATE_FAVORITES, mContactAry.size(), 0));
                    } else if ((mChangedContactList != null && mChangedContactList.size() > 0)
                        || (mDeletedContactList != null && mDeletedContactList.size() > 0)
                        || (mEASChangedContactList != null && mEASChangedContactList.size()>0)
                        || (mEASDeletedContactList != null && mEASDeletedContactList.size()>0)) {

                        // Per-contact changes plus a force flag: a full requery redraws everything
                        // once at the end, so the queued per-contact lists are discarded.
                        if (mForceRequeryByLinkChanged || mForceRequeryByGoogleSync || mForceRequeryByFaceBookChanged) {
                            mForceUpdateListAllInTime = true;

                            if (mHandler.hasMessages(KEY_REQUERY_CURSOR)) {
                                mHandler.removeMessages(KEY_REQUERY_CURSOR);
                            }
                            mHandler.sendEmptyMessage(KEY_REQUERY_CURSOR);
                            mChangedContactList.clear();

                            if (mDeletedContactList != null) {
                                mDeletedContactList.clear();
                            }
                            if(mEASChangedContactList != null){
                                mEASChangedContactList.clear();
                            }

                            if(mEASDeletedContactList != null){
                                mEASDeletedContactList.clear();
                            }
                        } else {
                            // Per-contact changes alone are applied in place by
                            // updateContactStatus, with no requery.
                            if (mHandler.hasMessages(KEY_UPDATE_CONTACT_INFO)) {
                                mHandler.removeMessages(KEY_UPDATE_CONTACT_INFO);
                            }
                            mHandler.sendEmptyMessage(KEY_UPDATE_CONTACT_INFO);
                            mFavoritesChanged = false;
                        }
                    } else if (mNeedRefreshFavorites || (mFavoritesChanged && (mForceRequeryByLinkChanged || mForceRequeryByGoogleSync || mForceRequeryByFaceBookChanged))) {


                        // An interrupted fill, or a forced change with nothing queued per contact,
                        // takes a full requery that redraws once at the end.
                        if (mFavoritesChanged) {
                            mInitialize = true;
                        }
                        if (mNeedRefreshFavorites)
                            mNeedRefreshFavorites = false;
                        mForceUpdateListAllInTime = true;
                        if (mHandler.hasMessages(KEY_REQUERY_CURSOR)) {
                            mHandler.removeMessages(KEY_REQUERY_CURSOR);
                        }
                        mHandler.sendEmptyMessage(KEY_REQUERY_CURSOR);
                    }

                    if (mNeedStroeToHostDB) {
                        if (mHandler.hasMessages(KEY_STORE_GROUP_NAME)) {
                            mHandler.removeMessages(KEY_STORE_GROUP_NAME);
                        }
                        mHandler.sendEmptyMessage(KEY_STORE_GROUP_NAME);
                    }
                    if (mHandler.hasMessages(KEY_QUERY_NEXT)) {
                        mHandler.removeMessages(KEY_QUERY_NEXT);
                    }
                    // Indicator counts are queried on every settled resume, even when no contact
                    // data changed.
                    mHandler.sendEmptyMessage(KEY_QUERY_NEXT);
                }
                break;
            // Restarts the indicator processor on an empty queue, then queues requests for the
            // rows now visible.
            case KEY_QUERY_NEXT:
                Log.d(LOG_TAG, "handleMessage: KEY_QUERY_NEXT");
                if (mIsShown && mMyListView != null) {
                    if (mHandler.hasMessages(KEY_QUERY_NEXT)) {
                        mHandler.removeMessages(KEY_QUERY_NEXT);
                    }
                    mIndicatorProcess.clearQueue();
                    mIndicatorProcess.startProcess();
                    mMyListView.queryIndicators();
                }
                break;
            // Handles a query result from QueryHandler. Indicator work pauses during the fill
            // because row positions may change, and a running screen-off requery ends here.
            case KEY_UPDATE_CURSOR:
                Log.d(LOG_TAG, "handleMessage: KEY_UPDATE_CURSOR");
                if (mHandler.hasMessages(KEY_UPDATE_CURSOR)) {
                    mHandler.removeMessages(KEY_UPDATE_CURSOR);
                }
                mIndicatorProcess.pauseProcess();
                mIndicatorProcess.clearQueue();

                if (mMyListView != null) {
                    // A result with the same row count as the list is applied in place from row 0
                    // through extractFavorites.
                    if (mNeedUpdateFavorites) {
                        mNeedUpdateFavorites = false;
                        mProcessFavoriteIndex = 0;
                        mMyListView.extractFavorites((Cursor) msg.obj);
                    } else if (mRequeryDataWithoutUpdateImmediately) {
                        mMyListView.setCursor((Cursor) msg.obj, false);
                    } else {
                        mMyListView.setCursor((Cursor) msg.obj, true);
                    }

                    if (mRequeryDataWhenScreenOff) {
                        mRequeryDataWhenScreenOff = false;
                        if (mWeakLock != null) {
                            LockUtil.releasePowerLock(mWeakLock);
                        }
                    }
                }
                break;
            // The first requery after the first resume; it also sets mInitialize, so later resumes
            // skip it.
            case KEY_UI_INITIALIZED:
                Log.d(LOG_TAG, "handleMessage: KEY_UI_INITIALIZED");
                if (mIsShown) {
                    if (mHandler.hasMessages(KEY_UI_INITIALIZED)) {
                        mHandler.removeMessages(KEY_UI_INITIALIZED);
                    }

                    mInitialize = true;

                    if (mHandler.hasMessages(KEY_REQUERY_CURSOR)) {
                        mHandler.removeMessages(KEY_REQUERY_CURSOR);
                    }
                    mHandler.sendEmptyMessage(KEY_REQUERY_CURSOR);
                }
                break;

            case KEY_UPDATE_CONTACT_INFO:
                Log.d(LOG_TAG, "handleMessage: KEY_UPDATE_CONTACT_INFO");
                if (mIsShown && mMyListView != null) {
                    updateContactStatus();
                }
                break;

            // The group table is loaded before the contact query starts, so checkGroup sees
            // current group names afterwards. The query itself is asynchronous, so clearing
            // mFavoritesChanged here happens before its result is processed.
            case KEY_REQUERY_CURSOR:
                Log.d(LOG_TAG, "handleMessage: KEY_REQUERY_CURSOR");

                if (mHandler.hasMessages(KEY_REQUERY_CURSOR)) {
                    mHandler.removeMessages(KEY_REQUERY_CURSOR);
                }

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        // Run the query at background priority
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        getGroupList();
                        renewCursor();
                        mFavoritesChanged = false;
                    }
                });
                thread.start();
                break;

            // Writes the launch-intent group name to the host once, then clears the request flag.
            case KEY_STORE_GROUP_NAME:
                Log.d(LOG_TAG, "handleMessage: KEY_STORE_GROUP_NAME");
                if (mNeedStroeToHostDB) {
                    StoreGroupnameToDB();
                    mNeedStroeToHostDB = false;
                }
                break;

            // Reloads the group table on a background thread; getGroupList clears and refills it
            // because mRequeryGroupList is set.
            case KEY_REQUERY_GROUP_LIST:
                Log.d(LOG_TAG, "handleMessage: KEY_REQUERY_GROUP_LIST");
                if (mHandler.hasMessages(KEY_REQUERY_GROUP_LIST)) {
                    mHandler.removeMessages(KEY_REQUERY_GROUP_LIST);
                }
                thread = new Thread(new Runnable() {
                    public void run() {
                        // Run the query at background priority
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        getGroupList();
                    }
                });
                thread.start();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Called when the host pauses the widget: it hides the progress panel and stops indicator work
     * like the pause code, and also clears isReadyToHandleQueryMessage before the host's own pause
     * handling.
     */
    @Override
    protected void onNotifyWidgetPause(int notifyCause) {
        mUiHandler.sendEmptyMessage(KEY_HIDE_PROGRESS);
        mCursorTerminated = true;
        mIsShown = false;
        mIndicatorProcess.pauseProcess();
        mIndicatorProcess.clearQueue();
        mHandler.removeMessages(KEY_QUERY_NEXT);
        isReadyToHandleQueryMessage = false;
        super.onNotifyWidgetPause(notifyCause);
    }

    /**
     * Shows the loading layout with text but no spinner; used right after inflation.
     */
    private void stopLoadMessages() {
        mLauncherView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        mLauncherView.findViewById(android.R.id.progress).setVisibility(View.GONE);
        // Loading text from the HTC framework resources
        ((TextView) mLauncherView.findViewById(R.id.loadingText)).setText(" "
            + mResContext.getResources().getString(34078883));
    }

    /**
     * Shows the loading layout with its spinner; posted on the first resume until the first
     * KEY_UPDATE_FAVORITES hides it.
     */
    private void showLoadMessages() {
        mLauncherView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        mLauncherView.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) mLauncherView.findViewById(R.id.loadingText)).setText(" "
            + mResContext.getResources().getString(34078883));

    }

    /**
     * Hides the loading layout and spinner; called by every list refresh and on pause.
     */
    private void hideLoadMessage() {
        mLauncherView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        mLauncherView.findViewById(android.R.id.progress).setVisibility(View.GONE);
    }
}
