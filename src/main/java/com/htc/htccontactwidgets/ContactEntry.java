/*
 * A plain record of one cached contact with no behaviour of its own. Its fields are
 * package-private, so the query code fills them in and the grid code reads them directly.
 */
package com.htc.htccontactwidgets;

import android.graphics.Bitmap;

/**
 * One cached contact of a widget, as ContactQueryThread reads it from the provider. The grid
 * factory binds a cell from it.
 */
public class ContactEntry {
	long id;
	String displayName;
	String name;
	String defaultAction;
	String lookupKey;
	long photoFileId;
	long photoId;
	int status;
	String extra;
	String emailFilter;
	// The text before the first '|' of defaultAction, compared with ContactUtils.actionType_*.
	String actionType;
	String address;
	String phoneNumber;
	// The phone type of the default action, -1 when it has none.
	int label;
	boolean pending;
	boolean photoCached;
	Bitmap photo;
	boolean hasPhoto;
}
