/*
 * Static helpers shared by the contact widget code. Per-widget settings live in one private
 * preferences file, under keys that end in the widget id, so each widget instance keeps its own
 * group name, contact count and changed flag. Permission checks either let the caller go on, or
 * replace the widget with a landing view whose tap broadcasts back to ContactWidgetGridProvider. A
 * default action arrives as a string: launchDefaultActionUri resolves the contact data row it
 * names through resolveContactInfo, then launchDefaultAction picks a view, mail, message or call
 * intent from the string's scheme. The remaining methods describe the device from system
 * properties or the current configuration.
 */
package com.htc.htccontactwidgets;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.htc.contacts.uri.ContactUris;
import com.htc.contacts.uri.GroupUris;
import com.htc.htccontactwidgets.activity.ContactDefaultActionActivity;
import com.htc.htccontactwidgets.activity.ContactSelectGroupActivity;
import com.htc.htccontactwidgets.util.DialUtils;
import com.htc.htccontactwidgets.util.DialerHelper;
import com.htc.htccontactwidgets.util.SystemPropertyUtil;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContactUtils {
	/**
	 * Pids below one are not contacts: MyContactMatrixItem and MyContactItemXL draw an
	 * add-contacts cell for DEFAULT_PID, and selectDefaultAction ignores every pid that is zero or
	 * negative.
	 */
	public final static int DEFAULT_PID = -2;  // FAVORITE_ADD_CONTACTS
    public final static int DEFAULT_VOICEMAIL_PID = -3;
	
	/**
	 * MyContactMatrixItem and MyContactItemXL compare a cell's actionType with these names to pick
	 * its action icon.
	 */
	static String actionType_phone_mobile = "PhoneMobile"; 
	static String actionType_phone_work = "PhoneWork"; 
	static String actionType_phone_home = "PhoneHome"; 
	static String actionType_phone_pager = "PhonePager"; 
	static String actionType_phone_assistant = "PhoneAssistant"; 
	static String actionType_phone_car = "ExchangePhoneCar"; 
	static String actionType_phone_radio = "ExchangePhoneRadio"; 
	static String actionType_sms = "SMS"; 
	static String actionType_mail = "Mail"; 

	/**
	 * Taken from the build flag, so notifyDataChanged logs only in builds where it is set.
	 */
	private static final boolean DEBUG = HtcBuildFlag.Htc_DEBUG_flag;
	private static final String TAG = "ContactUtils";
	/**
	 * Every widget instance shares this one file, and the getters and savers below add the widget
	 * id to each key: widget 17's group name is stored as groupname_17.
	 */
	private static final String PREFERENCES = "com.htc.htccontactwidgets_preferences";

	/**
	 * The dangerous permissions the manifest asks for: the contacts provider and the direct call.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.CALL_PHONE };

	/**
	 * The device's customer id; isCarrierCid tells whether a carrier ships it.
	 */
	static String carrierId = SystemPropertyUtil.getProperty("ro.cid", "");

	/**
	 * Android returns the same SharedPreferences instance for a given name, so repeated calls
	 * share one cached object.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Null when no group name has been saved for this widget.
	 */
	public static String getGroupName(Context context, int appWidgetId) {
		return preferences(context).getString("groupname_" + appWidgetId, null);
	}

	/**
	 * commit writes before returning, and its success flag is dropped. Passing a null groupName
	 * removes the key.
	 */
	public static void saveGroupName(Context context, int appWidgetId, String groupName) {
		preferences(context).edit().putString("groupname_" + appWidgetId, groupName).commit();
	}

	/**
	 * 0 for a widget with no saved count.
	 */
	public static int getContactCount(Context context, int appWidgetId) {
		return preferences(context).getInt("contactcount_" + appWidgetId, 0);
	}

	public static void saveContactCount(Context context, int appWidgetId, int count) {
		preferences(context).edit().putInt("contactcount_" + appWidgetId, count).commit();
	}

	/**
	 * False until saveGroupChanged stores true for this widget, and it stays true until false is
	 * stored again.
	 */
	public static boolean isGroupChanged(Context context, int appWidgetId) {
		return preferences(context).getBoolean("groupchanged_" + appWidgetId, false);
	}

	public static void saveGroupChanged(Context context, int appWidgetId, boolean changed) {
		preferences(context).edit().putBoolean("groupchanged_" + appWidgetId, changed).commit();
	}

	/**
	 * Ids of the placed instances of ContactWidgetGridProvider; the array is empty when none is
	 * placed.
	 */
	public static int[] getWidgetIds(Context context) {
		return AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, ContactWidgetGridProvider.class));
	}

	/**
	 * Has the widget's grid ask its factory again; reason only goes to the log.
	 */
	public static void notifyDataChanged(Context context, int appWidgetId, String reason) {
		if (DEBUG) Log.d(TAG, "[notifyDataChanged] appWidgetId:" + appWidgetId + " " + reason);
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId,
				R.id.people_grid);
	}

	/**
	 * Each permission in PERMISSIONS that is not granted, in array order. An empty list means both
	 * are granted.
	 */
	public static ArrayList<String> getMissingPermissions(Context context) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	/**
	 * Returns true and shows the landing page when a permission is missing. allWidgets is set for
	 * an APPWIDGET_UPDATE, which would have drawn every widget.
	 */
	public static boolean requestMissingPermissions(Context context, int appWidgetId,
			boolean allWidgets) {
		// With nothing missing, the widget is left as it is and false is returned.
		if (getMissingPermissions(context).isEmpty()) {
			return false;
		}
		showLandingPage(context, appWidgetId, allWidgets);
		return true;
	}

	/**
	 * The widget asks for the permissions; a tap on it opens the app's settings.
	 */
	public static void showLandingPage(Context context, int appWidgetId, boolean allWidgets) {
		// With allWidgets, every placed instance is redrawn; otherwise only appWidgetId is.
		int[] ids = allWidgets ? getWidgetIds(context) : new int[] { appWidgetId };
		// One intent, aimed at ContactWidgetGridProvider with the launchappsettings action, serves
		// every widget; the provider receives the tap as a broadcast.
		Intent intent = new Intent(context, ContactWidgetGridProvider.class);
		intent.setAction("com.htc.htccontactwidgets.launchappsettings");
		for (int id : ids) {
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.specific_contact_widget_grid);
			ContactWidgetGridProvider.setGroupTitle(context, id, rv);
			rv.setViewVisibility(R.id.loadingText, View.INVISIBLE);
			rv.setViewVisibility(R.id.empty_panel_text, View.INVISIBLE);
			rv.setViewVisibility(R.id.landing_layout, View.VISIBLE);
			// The widget id as request code gives each widget its own PendingIntent rather than
			// one shared by all.
			rv.setOnClickPendingIntent(R.id.landing_layout, PendingIntent.getBroadcast(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT));
			AppWidgetManager.getInstance(context).updateAppWidget(id, rv);
		}
	}

	private static void startActivity(Context context, Intent intent) {
		// NEW_TASK lets a non-activity context, such as a widget provider's, start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity for " + intent);
		}
	}

	/**
	 * The picker receives the tapped widget's id as EXTRA_APPWIDGET_ID.
	 */
	public static void launchContactGroupSelector(Context context, int appWidgetId) {
		Intent intent = new Intent(context, ContactSelectGroupActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		startActivity(context, intent);
	}

	public static void launchGroupNameSummary(Context context, String groupName) {
		startActivity(context, new Intent(Intent.ACTION_VIEW,
				Uri.withAppendedPath(GroupUris.nameSummaryUri, groupName)));
	}

	public static void launchContactCard(Context context, long pid) {
		startActivity(context, new Intent(Intent.ACTION_VIEW,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, pid)));
	}

	public static void selectDefaultAction(Context context, long pid, String groupName) {
		// Only real contacts get the chooser. DEFAULT_PID, DEFAULT_VOICEMAIL_PID and -1 fall
		// through without effect.
		if (pid > 0) {
			Intent intent = new Intent(context, ContactDefaultActionActivity.class);
			intent.putExtra("PeopleID", pid);
			intent.putExtra("PeopleGroup", groupName);
			startActivity(context, intent);
		}
	}

	/**
	 * action is a contact card URI or "type|intent action|scheme:data row URI"; the address and
	 * number are the ones resolved from that data row.
	 */
	public static void launchDefaultAction(Context context, long pid, String action,
			String address, String phoneNumber, String displayName, boolean hasPhoto,
			int numberType) {
		// A contact-card action only opens the card. action must not be null, since startsWith is
		// called on it first.
		if (action.startsWith(ContactUris.contactsUri.toString())) {
			startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
			return;
		}
		int first = action.indexOf('|');
		int second = action.indexOf('|', first + 1);
		// A string with fewer than two bars is ignored.
		if (first < 0 || second < 0) {
			return;
		}
		String intentAction = action.substring(first + 1, second);
		String uri = action.substring(second + 1);
		// Only the scheme of the stored row URI is used; the target comes from the resolved
		// address or number. Mail always uses ACTION_SENDTO and ignores the stored intent action.
		if (uri.startsWith("mailto:")) {
			startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
		} else if (uri.startsWith("sms:")) {
			// Messaging keeps the stored intent action.
			startActivity(context, new Intent(intentAction, Uri.parse("sms:" + phoneNumber)));
		} else {
			// Any other scheme is a call. fromParts builds a tel URI from the resolved number, and
			// the extras carry the pid as a string along with the number, its type, the photo flag
			// and the name.
			Intent intent = new Intent(intentAction, Uri.fromParts("tel", phoneNumber, null));
			intent.putExtra("personId", String.valueOf(pid));
			intent.putExtra("number", phoneNumber);
			intent.putExtra("numberType", numberType);
			intent.putExtra("hasPhoto", hasPhoto);
			intent.putExtra("name", displayName);
			intent.putExtra("fromDialer", true);
			// Where the contacts app may not call (a special SKU, or two SIMs to choose from), the
			// dialer opens with the number instead.
			if (DialerHelper.isContactsEnabled(context)) {
				DialUtils.callDirectly(intent);
			} else {
				DialerHelper.editNumberBeforeCall(context, phoneNumber);
			}
		}
	}

	/**
	 * Launches a default action chosen in the contacts app, its number or address read from its
	 * data row.
	 */
	public static void launchDefaultActionUri(Context context, String action) {
		// A null action is ignored.
		if (action == null) {
			return;
		}
		// The text after the last bar is the row URI. With no bar, lastIndexOf gives -1 and the
		// whole string is used. A contact-card action resolves to null here and still reaches the
		// card branch of launchDefaultAction.
		ContactInfo info = resolveContactInfo(action.substring(action.lastIndexOf('|') + 1),
				context.getContentResolver());
		// An unresolved row still launches, with an empty ContactInfo in place of the number and
		// address.
		if (info == null) {
			info = new ContactInfo();
		}
		// No pid, name or photo is known here, so -1, null and false are passed. The label column
		// holds the phone type: empty becomes -1, and any other value is parsed as an integer.
		launchDefaultAction(context, -1L, action, info.address, info.phoneNumber, null, false,
				TextUtils.isEmpty(info.label) ? -1 : Integer.parseInt(info.label));
	}

	/**
	 * uri is "tel:", "sms:" or "mailto:" before a data row URI. Returns the row's number and type
	 * or its address, or null when it cannot be resolved.
	 */
	public static ContactInfo resolveContactInfo(String uri, ContentResolver resolver) {
		// Only these three schemes are handled; any other string, a contact-card URI included,
		// gives null.
		boolean mail = uri.startsWith("mailto:");
		if (!mail && !uri.startsWith("tel:") && !uri.startsWith("sms:")) {
			return null;
		}
		String rowId = Uri.parse(uri.substring(uri.indexOf(':') + 1)).getLastPathSegment();
		if (rowId == null) {
			return null;
		}
		// data1 and data2 are the generic Data columns. For a phone row they hold the number and
		// its type; for an email row, data1 is the address.
		Cursor cursor = resolver.query(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI,
				rowId), new String[] { "data1", "data2" }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// The finally block closes the cursor on every path, including the early null returns.
		try {
			// No row, or an empty first column, counts as unresolved.
			if (!cursor.moveToFirst() || TextUtils.isEmpty(cursor.getString(0))) {
				return null;
			}
			ContactInfo info = new ContactInfo();
			// Mail rows fill only address; the other schemes fill phoneNumber and label.
			if (mail) {
				info.address = cursor.getString(0);
			} else {
				info.phoneNumber = cursor.getString(0);
				info.label = cursor.getString(1);
			}
			return info;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The cursor may be null, and closing it is up to the caller.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(uri, projection, selection, selectionArgs,
				sortOrder);
	}

	/**
	 * The photo stored in the data row photoId, or null.
	 */
	public static Bitmap loadContactPhoto(ContentResolver resolver, long photoId) {
		// photoId is a Data row id, not a contact id.
		Cursor cursor = resolver.query(ContentUris.withAppendedId(
				ContactsContract.Data.CONTENT_URI, photoId),
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// No row, a null blob, or bytes that BitmapFactory cannot decode all give null.
			byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Group ids with an icon of their own; no group here has one.
	 */
	public static HashMap newContactMap() {
		// A new, empty map on each call.
		return new HashMap();
	}

	public static boolean loadSecurityDebugFlag() {
		// True only when ro.debuggable is exactly "1"; an unset property reads as "0".
		return "1".equals(SystemPropertyUtil.getProperty("ro.debuggable", "0"));
	}

	public static boolean isTabletDevice() {
		// Looks for "tablet" anywhere in ro.build.characteristics. An unset property reads as
		// empty and gives false.
		return SystemPropertyUtil.getProperty("ro.build.characteristics", "").contains("tablet");
	}

	public static boolean isTabletDevice(Context context) {
		// A smallest width of 600 dp or more counts as a tablet; 599 does not.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * An FWVGA (480 x 854) screen or smaller.
	 */
	public static boolean isSmallScreen(Context context) {
		// Only the current width in pixels is checked, so the answer can change with orientation.
		// 480 counts as small; 481 does not.
		return context.getResources().getDisplayMetrics().widthPixels <= 480;
	}

	/**
	 * Text is shown in capitals where the locale's script has them.
	 */
	public static boolean isAllCapsLocale(Context context) {
		// Only the first locale of the configuration is used.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		String language = locale.getDisplayLanguage(locale);
		// True when the language's own name changes under uppercasing, meaning its script has
		// case: "English" becomes "ENGLISH" and gives true, while a name written in a script
		// without case stays equal and gives false.
		return !language.equals(language.toUpperCase(locale));
	}

	/**
	 * Carriers ship their own customer ids; the phone maker's own start with "HTC".
	 */
	public static boolean isCarrierCid(String cid) {
		// Null or empty counts as not a carrier id, so an unset ro.cid gives false.
		return !TextUtils.isEmpty(cid) && !cid.startsWith("HTC");
	}
}
