/*
 * Runs a background worker thread that queues per-widget query requests and hands each one to a
 * pool of three threads as a WidgetQueryTask, alongside static helpers that load a widget's
 * contact group from the contacts provider. The static widgetDataList holds one WidgetRecord per
 * widget id, and every lookup walks it while holding its monitor. Contact photos are decoded from
 * the provider, center-cropped to the grid photo size and cached as PNG files named by contact id.
 * queryContacts reuses a cached file only when it exists and the entry's photoCached flag is true.
 * getInstance creates and starts the single worker, and shutdown stops the pool, clears the queue
 * and drops the instance so the next getInstance builds a fresh one.
 */
package com.htc.htccontactwidgets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.uri.ContactUris;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactQueryThread extends Thread {
	/**
	 * Gates the debug-level logs throughout; read once when the class loads.
	 */
	private static final boolean debugEnabled = HtcBuildFlag.Htc_DEBUG_flag;
	/**
	 * Set by getInstance and reset to null by shutdown, so a later getInstance constructs and
	 * starts a new thread.
	 */
	public static ContactQueryThread instance = null;
	/**
	 * Holds one WidgetRecord per widget id. queryContacts and getWidgetLock add records,
	 * clearWidgetData removes them, and every search is linear under this list's monitor.
	 */
	public static ArrayList widgetDataList = new ArrayList();
	private static final boolean logEnabled = ContactUtils.loadSecurityDebugFlag();
	protected static final Uri unreadCountUri = Uri.parse("content://mail/allmessagesCountUnread");

	/**
	 * Runs the WidgetQueryTask instances; run() only dequeues, so up to three requests are
	 * processed at the same time.
	 */
	private ExecutorService executor;
	/**
	 * Pending QueryRequests in arrival order, guarded by this object's monitor in addRequest,
	 * removeRequest and nextRequest.
	 */
	protected Queue requestQueue;
	/**
	 * Set by shutdown; both loops in run() check it before waiting and after waking.
	 */
	protected boolean stopped;
	/**
	 * run() stays in its first wait loop until this is true.
	 */
	protected boolean workPending;

	public ContactQueryThread()
	{
		this.executor = Executors.newFixedThreadPool(3);
		this.requestQueue = new LinkedList();
		this.stopped = false;
		// Must come before start(): it sets workPending, so run() goes straight to the request
		// loop instead of waiting for a notify.
		startProcessing();
		start();
	}

	/**
	 * Returns the position of the first entry whose id equals pid in the widget's cached list, or
	 * -1 when the widget has no record or no entry matches.
	 */
	public static int indexOfContact(int widgetId, long pid) {
		WidgetRecord record = getWidgetData(widgetId);
		if (record != null) {
			ArrayList array = record.entries;

			int iCount = array.size();
			for (int i = 0; i < iCount; i++) {
				ContactEntry mContact = (ContactEntry) array.get(i);
				if (mContact.id == pid) {
					return i;
				}
			}
		}
		else {
			return -1;
		}

		return -1;
	}

	/**
	 * Tries three photo sources in order: the full-size display photo when photo_file_id is
	 * positive, else the photo row when photoId is positive, else the stream found through the
	 * lookup URI. Any exception is logged and leaves the bitmap null, and cropToSize then returns
	 * null. A negative plsUID returns null at once.
	 */
	public static Bitmap loadContactPhoto(Context context, long plsUID, long photo_file_id, long photoId, String lookupKey) {
		if (plsUID >= 0L) {
			Bitmap croppedBitmap = null;
			Bitmap newBitmap = null;
			// The target size comes from integer resources, so every non-null result has the grid
			// cell dimensions whatever the source size.
			int width = context.getResources().getInteger(R.integer.gridview_photox);
			int height = context.getResources().getInteger(R.integer.gridview_photoy);
			try {
				if (photo_file_id > 0L) {
					String photo_id_string = "" + photo_file_id;
					Uri photoUri = Uri.parse("content://com.android.contacts/display_photo").
							buildUpon().appendPath(photo_id_string).build();
					AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");

					newBitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
					fd.close();
				}
				else if (photoId > 0) {
					newBitmap = ContactUtils.loadContactPhoto(context.getContentResolver(), photoId);
				}
				else {
					Uri u = ContactsContract.Contacts.getLookupUri(plsUID, lookupKey);
					// The true argument asks the provider for the high-resolution photo when one
					// exists.
					InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), u, true);
					if (stream != null) {
						newBitmap = BitmapFactory.decodeStream(stream);
						stream.close();
					}
					else {
						newBitmap = null;
					}
				}
			}
			catch (Exception e) {
				Log.e("ContactQueryIntentService", e.getMessage(), e);
			}

			// cropToSize draws into a new bitmap, so the decoded source can be recycled once it
			// has been cropped; only the cropped copy is returned.
			croppedBitmap = cropToSize(newBitmap, width, height, null);
			if (newBitmap != null)
				newBitmap.recycle();
			return croppedBitmap;
		}

		return null;
	}

	// Center-crops the source to the target aspect ratio and scales it into the target bitmap.
	private static Bitmap cropToSize(Bitmap bitmap, int targetWidth, int targetHeight, Bitmap reuseBitmap)
	{
		if (bitmap == null) {
			return null;
		}

		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();

		if (reuseBitmap == null) {
			// RGB_565 has no alpha channel and uses half the memory of ARGB_8888.
			reuseBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
		}

		android.graphics.Canvas mCanvas = new android.graphics.Canvas(reuseBitmap);
		// FILTER_BITMAP_FLAG smooths the scaled drawing.
		android.graphics.Paint mPaint = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);

		// Example: a 400x300 source into a 100x100 target gives wrate 4.0 and hrate 3.0, so the
		// else branch keeps a 300x300 square starting at x=50.
		float wrate = (float)sourceWidth / targetWidth;
		float hrate = (float)sourceHeight / targetHeight;

		android.graphics.Rect clipRect = new android.graphics.Rect();
		android.graphics.Rect targetRect = new android.graphics.Rect();

		// When the source is relatively taller than the target, the full width is kept and equal
		// bands are cut from top and bottom; otherwise the full height is kept and the sides are
		// trimmed.
		if (wrate <= hrate) {
			int clipHeight = (int)(wrate * targetHeight);
			int clipTop = (sourceHeight - clipHeight) / 2;
			clipRect.set(0, clipTop, sourceWidth, clipTop + clipHeight);
			targetRect.set(0, 0, targetWidth, targetHeight);
			mCanvas.drawBitmap(bitmap, clipRect, targetRect, mPaint);
		}
		else {
			int clipWidth = (int)(hrate * targetWidth);
			int clipLeft = (sourceWidth - clipWidth) / 2;
			clipRect.set(clipLeft, 0, clipLeft + clipWidth, sourceHeight);
			targetRect.set(0, 0, targetWidth, targetHeight);
			mCanvas.drawBitmap(bitmap, clipRect, targetRect, mPaint);
		}
		return reuseBitmap;
	}

	/**
	 * Lazily creates the single worker; construction also starts the thread, so the first call has
	 * that side effect.
	 */
	public static ContactQueryThread getInstance()
	{
		if (instance == null) {
			if (debugEnabled) Log.d("ContactQueryIntentService", "[getContactQueryThreadInstance] create thread");
			instance = new ContactQueryThread();
		}
		if (debugEnabled) Log.d("ContactQueryIntentService", "[getContactQueryThreadInstance] mContactQueryThreadInstance:" + instance);
		return instance;
	}

	/**
	 * Builds a ContactEntry from the cursor's current row. projectionType 1 also reads the photo
	 * columns; any other value reads only the basic columns and sets both photo ids to -1, so
	 * loadContactPhoto falls back to the lookup-URI stream. getColumnIndexOrThrow throws if a
	 * needed column is absent, and a null cursor yields an unfilled entry.
	 */
	private static ContactEntry readContactEntry(Cursor cursor, Context context, int projectionType)
	{
		ContactEntry contact = new ContactEntry();
		int photoFileColumn = -1;
		int photoIdColumn = -1;
		if (cursor != null)
		{
			int idColumn;
			int nameColumn;
			int keyColumn;
			int actionColumn;

			if (projectionType == 1)
			{
				idColumn = cursor.getColumnIndexOrThrow("_id");
				nameColumn = cursor.getColumnIndexOrThrow("display_name");
				keyColumn = cursor.getColumnIndexOrThrow("lookup");
				actionColumn = cursor.getColumnIndexOrThrow("default_action");
				photoFileColumn = cursor.getColumnIndexOrThrow("photo_file_id");
				photoIdColumn = cursor.getColumnIndexOrThrow("photo_id");
			}
			else
			{
				idColumn = cursor.getColumnIndexOrThrow("_id");
				nameColumn = cursor.getColumnIndexOrThrow("display_name");
				keyColumn = cursor.getColumnIndexOrThrow("lookup");
				actionColumn = cursor.getColumnIndexOrThrow("default_action");
			}

			contact.id = cursor.getLong(idColumn);
			contact.displayName = cursor.getString(nameColumn);
			contact.defaultAction = cursor.getString(actionColumn);
			contact.lookupKey = cursor.getString(keyColumn);

			if (projectionType == 1)
			{
				contact.photoFileId = cursor.getLong(photoFileColumn);
				contact.photoId = cursor.getLong(photoIdColumn);
			}
			else
			{
				contact.photoFileId = -1L;
				contact.photoId = -1L;
			}

			contact.name = contact.displayName;
			contact.status = 0;
			contact.extra = null;
			// Runs a separate data query for every contact, so reading one row costs at least one
			// extra provider round trip.
			contact.emailFilter = buildEmailFilter(contact.id, context);
			if (contact.defaultAction != null)
			{
				// default_action is split on '|': the text before the first bar becomes
				// actionType, and the text after the last bar is resolved to address, phone number
				// and label. Example: "sms|x|42" gives actionType "sms" and resolves "42".
				int first_split = contact.defaultAction.indexOf("|");
				if (first_split >= 0) {
					contact.actionType = contact.defaultAction.substring(0, first_split);
				}
				int pos = contact.defaultAction.lastIndexOf("|");
				if (pos >= 0) {
					ContactInfo info = ContactUtils.
							resolveContactInfo(contact.defaultAction.substring(pos + 1, contact.defaultAction.length()), context.getContentResolver());
					if (info != null) {
						contact.address = info.address;
						contact.phoneNumber = info.phoneNumber;
						// A non-empty label is parsed as a decimal integer, and a non-numeric
						// value throws NumberFormatException out of this method; a null or empty
						// label becomes -1.
						if (info.label != null && info.label.length() > 0)
							contact.label = Integer.parseInt(info.label);
						else {
							contact.label = -1;
						}
					}
				}
			}
		}
		return contact;
	}

	/**
	 * Collects the contact's distinct email addresses and returns them as a SQL fragment "
	 * _fromEmail in (...)", or an empty string when there are none or the query failed. Each
	 * address is escaped with sqlEscapeString, at most 240 are used, and the HashSet removes
	 * duplicates, so their order is unspecified.
	 */
	private static String buildEmailFilter(long pid, Context context)
	{
		StringBuilder mInEmailStatement = new StringBuilder();
		HashSet mEmailList = new HashSet();
		mEmailList.clear();
		String selection = "mimetype='vnd.android.cursor.item/email_v2' AND contact_id=" + pid;
		Cursor emailCursor=null;
		try
		{
			emailCursor = ContactUtils.query(context,
					Uri.parse("content://com.android.contacts/data"), null, selection, null, null);
		}
		catch(ConcurrentModificationException cme)
		{
			// A failed query leaves emailCursor null, so the method falls through and returns an
			// empty string.
			Log.e("ContactQueryIntentService", "ConcurrentModification warning for query fail in PersonIndicatorRequest");
			if (emailCursor != null && !emailCursor.isClosed())
				emailCursor.close();
		}
		catch(Exception e)
		{
			Log.e("ContactQueryIntentService", "Contact's Data Query failed in PersonIndicatorRequest:" + e);

			if (emailCursor != null && !emailCursor.isClosed())
				emailCursor.close();

		}
		if (emailCursor != null)
		{
			int mimeTypeColumn = emailCursor.getColumnIndexOrThrow("mimetype");
			int emailColumn = emailCursor.getColumnIndexOrThrow("data1");

			try
			{
				while (emailCursor.moveToNext())
				{
					String mimeType = emailCursor.getString(mimeTypeColumn);
					// The selection already restricts the mimetype; this check repeats it row by
					// row.
					if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
						mEmailList.add(emailCursor.getString(emailColumn));
					}
				}
			}
			finally
			{
				emailCursor.close();
			}
		}

		int emailSize = mEmailList.size();
		if (emailSize > 0) {
			int count = 0;
			Iterator iter = mEmailList.iterator();
			while(iter.hasNext() && (
			count < 240)){
				count++;
				mInEmailStatement.append(DatabaseUtils.sqlEscapeString(((String)iter.next())));
				mInEmailStatement.append(',');
			}
		}

		// The loop leaves a comma after the last address, which is stripped before the list is
		// wrapped. Example: two addresses give 'a','b', which becomes " _fromEmail in ('a','b')".
		if (mInEmailStatement.length() > 0) {
			if (mInEmailStatement.charAt(mInEmailStatement.length() - 1) == ',')
				mInEmailStatement.deleteCharAt(mInEmailStatement.length() - 1);
			if (mInEmailStatement.length() != 0) {
				mInEmailStatement.insert(0, " _fromEmail in (");
				mInEmailStatement.append(')');
			}
		}
		return mInEmailStatement.toString();
	}

	/**
	 * The name depends only on the id, so each contact has one cache file that saveBitmap
	 * overwrites and deleteBitmapFile removes; context is not used.
	 */
	public static String getPhotoFileName(Context context, long pid) {
		return pid + ".png";
	}

	/**
	 * Returns a shallow copy of the widget's entries, so callers can iterate while queryContacts
	 * rewrites the list; the ContactEntry objects themselves are shared. Returns null when
	 * ContactUtils.isGroupChanged reports true or when the widget has no record.
	 */
	public static ArrayList getContactList(Context context, int widgetId)
	{
		if(ContactUtils.isGroupChanged(context, widgetId)) {
			return null;
		}

		ArrayList retArray = null;
		ArrayList mContactArr = null;
		WidgetRecord record =getWidgetData(widgetId);
		if (record != null) {
			mContactArr = record.entries;
		}
		if(mContactArr != null)
			retArray = (ArrayList)mContactArr.clone();
		if (retArray != null) {
			int iCount = retArray.size();
			if (debugEnabled) Log.d("ContactQueryIntentService", "-->GetContactArray():size = " + iCount);
		}

		return retArray;
	}

	/**
	 * Empties and detaches the entry list under the record's lock, then removes the record.
	 * getWidgetData returns null for this id until queryContacts or getWidgetLock creates a new
	 * record.
	 */
	public static void clearWidgetData(int appWidgetId) {
		if (debugEnabled) Log.d("ContactQueryIntentService", "[clearWidgetDataAryItem] appWidgetId:" + appWidgetId);

		WidgetRecord record = getWidgetData(appWidgetId);
		if(record != null) {
			synchronized(record.lock) {
				ArrayList array = record.entries;
				array.clear();
				record.entries = null;
			}
		}

		synchronized (widgetDataList) {
			widgetDataList.remove(record);
		}
	}

	/**
	 * Updates one changed contact, deleting its cached photo file first. If the contact joined or
	 * left the widget's group, the whole list is rebuilt through queryContacts with this pid
	 * forced to reload its photo. If it is still in the group and already listed, only its row is
	 * re-read and its photo reloaded and saved in place. Otherwise nothing else changes.
	 */
	public static void refreshContact(int widgetId, Context context, long pid)
	{
		boolean bDeleted;
		boolean bContactGroup = false;
		boolean isRefresh = false;

		WidgetRecord record = getWidgetData(widgetId);
		String contactGroupName = ContactUtils.getGroupName(context, widgetId);
		ArrayList array = null;
		if (record != null) {
			array = record.entries;
		}

		bDeleted = deleteBitmapFile(context, pid);
		int pos = indexOfContact(widgetId, pid);

		bContactGroup = isContactInGroup(context ,pid ,contactGroupName);
		if (debugEnabled) Log.d("ContactQueryIntentService", "[queryContact] deleted:" + bDeleted + " pid:" + pid + " pos:" + pos +" isContactExistInCurrentGroup:" + bContactGroup);
		// Example: pid in the group with pos -1 means it was added; not in the group with pos 3
		// means it was removed. Both shift positions, so a full rebuild is needed.
		if (( bContactGroup && pos == -1 )
				||( !bContactGroup && pos != -1 ) )
			isRefresh = true;
		if (isRefresh)
		{
			queryContacts(widgetId, context, false, true, true, pid);
		}
		else if ((bContactGroup || pos != -1) && (array != null)&&(pos > -1) && bContactGroup)
		{
			ContactEntry contact = (ContactEntry)array.get(pos);
			String where = "_id=" + pid;
			// The basic projection leads to readContactEntry type 0, so both photo ids are -1 and
			// the photo comes from the lookup-URI stream.
			Cursor cursor = context.getContentResolver().query(ContactUris.simpleListUri, getBasicProjection(), where, null, null);
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				cursor.moveToFirst();
				contact = readContactEntry(cursor, context, 0);
				contact.pending = false;
				contact.photoCached = false;

				String image_file_name = getPhotoFileName(context, contact.id);
				contact.photo = loadContactPhoto(context, contact.id, contact.photoFileId, contact.photoId, contact.lookupKey);
				if(contact.photo != null)
					contact.hasPhoto = true;
				else
					contact.hasPhoto =false;

				saveBitmap(contact.photo, image_file_name, context);
				contact.photoCached = true;

				// The replacement does not inherit status from the old entry, and pending was
				// reset to false above.
				array.set(pos, contact);
			}
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
	}

	/**
	 * Rebuilds a widget's entry list from its group URI, creating the record if absent. The
	 * group's rows, at most 30 through the limit parameter, overwrite the cached list position by
	 * position; surplus cached entries are dropped from the front and extra rows are appended.
	 * status and pending carry over from the old entry with the same id. An empty group name or an
	 * empty result clears the list.
	 */
	public static void queryContacts(int widgetId, Context context, boolean reloadAll, boolean resetPending, boolean loadPhotos, long pid)
	{
		int count;
		Hashtable tmpCacheSet = null;
		WidgetRecord record = getWidgetData(widgetId);
		if (record == null) {
			record = new WidgetRecord(widgetId);
			synchronized (widgetDataList) {
				widgetDataList.add(record);
			}
		}

		ArrayList mContactArr = record.entries;
		// Keyed by contact id, so carried-over state follows a contact even when its position in
		// the group changes.
		tmpCacheSet = new Hashtable();
		String contactGroupName = ContactUtils.getGroupName(context, widgetId);

		if(!TextUtils.isEmpty(contactGroupName)) {
			Uri CONTACT_GROUP_ALL_URI =
					Uri.parse("content://com.android.contacts/contacts/simple_groupall");
			Uri mconURI = CONTACT_GROUP_ALL_URI;
			if (contactGroupName != null) {
				mconURI = CONTACT_GROUP_ALL_URI.buildUpon().appendPath(contactGroupName).build();
				mconURI = mconURI.buildUpon().appendQueryParameter("limit", "30").build();
			}
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(mconURI, getFullProjection(), null, null, null);
				if (cursor != null) {
					count = cursor.getCount();
					int cacheCount = mContactArr.size();
					if (debugEnabled) Log.d("ContactQueryIntentService","cursor.getCount():"+count + " mContactAry.size():" + cacheCount);
					if (count == 0) {
						if (debugEnabled) Log.d("ContactQueryIntentService", "[queryContacts] Group is empty");
						mContactArr.clear();
						return;
					}

					int i;
					if ((mContactArr != null) && (tmpCacheSet != null)) {
						for (i = 0; i < cacheCount; i++) {
							ContactEntry oldContact = (ContactEntry)mContactArr.get(i);
							tmpCacheSet.put(oldContact.id, mContactArr.get(i));
						}
					}

					// Example: 5 cached entries and 3 rows remove the first two entries, then rows
					// 0 to 2 overwrite positions 0 to 2. With 2 cached and 4 rows, positions 0 and
					// 1 are overwritten and two entries are appended.
					if ((mContactArr != null) && (count < cacheCount)) {
						i = cacheCount - count;
						for (int indX = 0; indX < i; indX++)
							mContactArr.remove(0);
					}

					cursor.moveToFirst();

					int index = 0;
					ContactEntry contact;
					do {
						// The Frequent Contacts group is read with the basic columns, so its photo
						// ids are -1; any other group also reads photo_file_id and photo_id.
						if ((contactGroupName == null) || (contactGroupName.equals("Frequent Contacts")))
							contact = readContactEntry(cursor, context, 0);
						else
							contact = readContactEntry(cursor, context, 1);
						// reloadAll forces every photo to be reloaded from the provider; otherwise
						// only the entry whose id equals pid is forced, and the rest keep the
						// photoCached value a new ContactEntry starts with.
						if(reloadAll)
							contact.photoCached = false;
						else {
							if(contact.id == pid) {
								contact.photoCached = false;
							}
						}

						if(resetPending)
							contact.pending = false;
						// Only status and pending are inherited; the name, action and photo fields
						// come from the fresh row.
						if (tmpCacheSet != null) {
							ContactEntry oldEntry = (ContactEntry)tmpCacheSet.get(contact.id);

							if ((oldEntry != null) && (oldEntry.id == contact.id))
							{
								contact.status = oldEntry.status;
								contact.pending = oldEntry.pending;
							}
						}

						if (loadPhotos) {
							String image_file_name = getPhotoFileName(context, contact.id);
							// deleteBitmapFile uses the same fixed path; the file itself is
							// written by saveBitmap through openFileOutput.
							File f = new File("/data/data/com.htc.htccontactwidgets/files/" + image_file_name);
							if ((f.exists()) && (contact.photoCached)) {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inPreferredConfig = Bitmap.Config.RGB_565;
								contact.photo = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
							} else {
								contact.photo = loadContactPhoto(context, contact.id, contact.photoFileId, contact.photoId, contact.lookupKey);
								if (contact.photo != null) {
									saveBitmap(contact.photo, image_file_name, context);
								} else {
									deleteBitmapFile(context, contact.id);
								}
								// Marks the entry as loaded whether or not a photo was found; with
								// no file on disk the next pass still goes back to the provider.
								contact.photoCached = true;
							}

							if(contact.photo != null)
								contact.hasPhoto = true;
							else
								contact.hasPhoto = false;
						}

						if (mContactArr != null) {
							if (cacheCount == 0) {
								mContactArr.add(contact);
							}
							else {
								if (index < cacheCount)
									mContactArr.set(index, contact);
								else {
									mContactArr.add(contact);
								}
							}
						}

						index++;
						// Stops at the end of the cursor or after count rows, whichever comes
						// first.
						if (!cursor.moveToNext())
							break;
					}
					while (index != count);
				}
			}
			catch (Exception e) {
				// A failure is printed and can leave the list partly rewritten; the finally block
				// still closes the cursor.
				e.printStackTrace();
			}
			finally {
				if ((cursor != null) && (!cursor.isClosed())) {
					cursor.close();
				}
				if (tmpCacheSet != null) {
					tmpCacheSet.clear();
				}
			}
		}
		else {
			Log.d("ContactQueryIntentService", "[queryContacts] group name is empty");
			mContactArr.clear();
		}
	}

	/**
	 * Writes the bitmap as PNG into the app's private files under fName, replacing any existing
	 * file. A null bitmap writes nothing and leaves an older file in place. The quality value is
	 * ignored for PNG, which is lossless.
	 */
	public static void saveBitmap(Bitmap bitmap, String fName, Context context) {
		FileOutputStream fos = null;
		if (bitmap != null) {
			try {
				fos = context.openFileOutput(fName, Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				Log.e("ContactQueryIntentService", "file can not open for write: " + fName
						+ " error: " + e.toString());
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						Log.e("ContactQueryIntentService", "fail to close output stream");
					}
				}
			}
		}
	}

	/**
	 * Scans the same group URI as queryContacts, including its 30-row limit, so membership here
	 * matches what the widget can list. A null or empty group name returns false without querying.
	 */
	public static boolean isContactInGroup(Context context, long pid, String groupName)
	{
		boolean isContactInCurrentGroup = false;
		Uri CONTACT_GROUP_ALL_URI = Uri.parse("content://com.android.contacts/contacts/simple_groupall");
		Uri tmpUri = CONTACT_GROUP_ALL_URI;
		if ((groupName != null) && (!TextUtils.isEmpty(groupName)))
		{
			tmpUri = CONTACT_GROUP_ALL_URI.buildUpon().appendPath(groupName).build();
			tmpUri = tmpUri.buildUpon().appendQueryParameter("limit", "30").build();

			Cursor cursor = context.getContentResolver().query(tmpUri, new String[] { "_id" }, null, null, null);
			try
			{
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long id = cursor.getLong(0);
						if (id == pid) {
							isContactInCurrentGroup = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if ((cursor != null) && (!cursor.isClosed())) {
					cursor.close();
				}
			}
		} else {
			isContactInCurrentGroup = false;
		}
		return isContactInCurrentGroup;
	}

	/**
	 * True only when a record for the id exists and its entry list is non-empty.
	 */
	public static boolean hasWidgetData(int appWidgetId)
	{
		boolean matched = false;

		int size = 0;
		synchronized(widgetDataList) {
			if(widgetDataList != null) {
				size = widgetDataList.size();
			}

			for(int i = 0; i < size; i++) {
				WidgetRecord record = (WidgetRecord)widgetDataList.get(i);
				if(record.widgetId == appWidgetId) {
					matched = record.entries.size() != 0;
					break;
				}
			}
		}

		Log.d("ContactQueryIntentService", "[isWidgetDataExist] size:" + size);
		return matched;
	}

	/**
	 * Returns true when no file existed or it was removed, and false only when an existing file
	 * could not be deleted.
	 */
	public static boolean deleteBitmapFile(Context context, long pid)
	{
		String image_file_name = getPhotoFileName(context, pid);
		boolean del_result = true;
		File f = new File("/data/data/com.htc.htccontactwidgets/files/" + image_file_name);
		if (f.exists()) {
			Log.d("ContactQueryIntentService", "[deleteBitmapFile] File exists and delete it");
			del_result = f.delete();
		}
		return del_result;
	}

	/**
	 * Linear search by widget id while holding the list's monitor; the first match is returned, or
	 * null when none matches.
	 */
	public static WidgetRecord getWidgetData(int appWidgetId)
	{
		int size = 0;
		synchronized(widgetDataList) {
			if (widgetDataList != null) {
				size = widgetDataList.size();
			}

			for (int i = 0; i < size; i++) {
				WidgetRecord record = (WidgetRecord)widgetDataList.get(i);
				if (record.widgetId == appWidgetId) {
					return record;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the per-widget lock object, creating and registering an empty record when the id is
	 * unknown, so the caller gets a record's lock to synchronize on.
	 */
	public static Object getWidgetLock(int appWidgetId)
	{
		WidgetRecord record = null;

		if(widgetDataList != null) {
			synchronized(widgetDataList) {
				int size = widgetDataList.size();
				for(int i = 0; i < size; i++) {
					record = (WidgetRecord) widgetDataList.get(i);
					if(record.widgetId == appWidgetId) {
						return record.lock;
					}
				}

				record = new WidgetRecord(appWidgetId);
				widgetDataList.add(record);
			}
		}
		else {
			widgetDataList = new ArrayList();
			synchronized(widgetDataList) {
				if(record == null) {
					record = new WidgetRecord(appWidgetId);
					widgetDataList.add(record);
				}
			}
		}

		return record.lock;
	}

	/**
	 * readContactEntry looks columns up by name, so the order here does not matter to it.
	 */
	public static String[] getFullProjection() {
		return new String[] {
				"_id",
				"display_name",
				"default_action",
				"lookup",
				"photo_file_id",
				"photo_id" };
	}

	/**
	 * Omits the photo columns, so rows read with this projection must use projectionType 0 in
	 * readContactEntry.
	 */
	public static String[] getBasicProjection() {
		return new String[] {
				"_id",
				"display_name",
				"default_action",
				"lookup" };
	}

	/**
	 * An equal request already queued, by QueryRequest's equals, is moved to the tail instead of
	 * kept twice; notify then wakes run() if it is waiting.
	 */
	public synchronized void addRequest(QueryRequest newRequest) {
		if (requestQueue.contains(newRequest)) {
			requestQueue.remove(newRequest);
		}
		this.requestQueue.add(newRequest);
		notify();
	}

	/**
	 * Drops every queued request with this action and widget id; requests already handed to the
	 * executor are not affected.
	 */
	public synchronized void removeRequest(String action, int widgetId) {
		Iterator it = requestQueue.iterator();
		while (it.hasNext()) {
			QueryRequest req = (QueryRequest)it.next();
			String acAction = req.getAction();
			int wid = req.widgetId;
			if ((action.equals(acAction)) && (widgetId == wid)) {
				it.remove();
			}
		}
	}

	/**
	 * Sets workPending once and wakes the thread so run() leaves its first wait loop; later calls
	 * do nothing.
	 */
	public void startProcessing() {
		if (!this.workPending) {
			this.workPending = true;
			synchronized (this) {
				notify();
			}
		}
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued ones; the interrupt wakes run() from
	 * wait or sleep so it sees stopped and returns.
	 */
	public void shutdown() {
		this.executor.shutdownNow();
		this.requestQueue.clear();
		this.stopped = true;
		instance = null;
		interrupt();
	}

	/**
	 * Returns the head of the queue, or null when it is empty, under the same monitor as
	 * addRequest.
	 */
	protected synchronized QueryRequest nextRequest() {
		if (this.requestQueue.peek() == null)
			return null;
		return (QueryRequest)this.requestQueue.poll();
	}

	@Override
	public void run()
	{
		// Background priority keeps the provider queries and photo decoding behind foreground
		// work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Waits until startProcessing has set workPending, and returns at once if shutdown came
		// first.
		while ((!this.workPending) || (this.stopped)) {
			if (this.stopped) {
				return;
			}
			synchronized (this) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
		while (true) {
			if (this.stopped) {
				break;
			}

			try {
				// Pauses 100 ms between dequeues. An interrupt from shutdown ends the sleep early
				// and is swallowed, and the stopped checks that follow end the loop.
				Thread.sleep(100L);
			} catch (Exception e) { }
			QueryRequest request = nextRequest();
			if (request != null)
			{
				// Each request becomes its own task on the pool; run() does not wait for it, so up
				// to three tasks run at once.
				WidgetQueryTask task = new WidgetQueryTask(this, request);
				this.executor.execute(task);
			}
			else
			{
				if (this.stopped) {
					break;
				}

				synchronized (this) {
					try {
						// Woken by addRequest() or startProcessing() through notify(), or by
						// shutdown() through interrupt(). The loop then checks stopped again. A
						// request added since nextRequest() is run without waiting.
						if (this.requestQueue.isEmpty()) {
							wait();
						}
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
