/*
 * Carries one contact's id, kind, name, flags, lookup key, phone numbers with their types, and
 * email addresses through a Parcel. writeToParcel and readFromParcel must handle the fields in the
 * same order, and the phone types are preceded by a count, with -1 standing for none.
 */
package com.htc.service.dialer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContactData implements Parcelable {

	public long contactId;
	public int kind;
	public String displayName;
	public int flags;
	public String lookupKey;
	public String[] phoneNumbers;
	public int[] phoneTypes;
	public String[] emailAddresses;

	public ContactData() {
		this.contactId = 0L;
		this.kind = 0;
		this.displayName = null;
		this.flags = 0;
	}

	ContactData(Parcel in){
		readFromParcel(in);
	}

	/**
	 * Parcel readers look up this static field to rebuild instances, and it goes through the
	 * package-private Parcel constructor.
	 */
	public static final Creator CREATOR = new ContactDataCreator();

	public void readFromParcel(Parcel in) {
		contactId = in.readLong();
		kind = in.readInt();
		displayName = in.readString();
		flags = in.readInt();
		lookupKey = in.readString();
		List<String> stringList = new ArrayList<String>();
		in.readStringList(stringList);
		// toArray always returns an array, so phoneNumbers and emailAddresses are never null after
		// reading.
		this.phoneNumbers = stringList.toArray(new String[0]);

        	int phoneTypeCount = 0;
        	phoneTypeCount = in.readInt();
        	// a non-positive length means no phone types were written
        	if (phoneTypeCount > 0) {
            		this.phoneTypes = new int[phoneTypeCount];
            		in.readIntArray(this.phoneTypes);
        	}
		stringList.clear();

        	in.readStringList(stringList);
        	this.emailAddresses = stringList.toArray(new String[0]);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int writeFlags) {
		dest.writeLong(contactId);
		dest.writeInt(kind);
		dest.writeString(displayName);
		dest.writeInt(flags);
		dest.writeString(lookupKey);
		dest.writeStringArray(phoneNumbers);
		// An empty array is written the same way as null, so reading leaves phoneTypes unchanged,
		// which is null for a newly built object.
		if (phoneTypes != null && phoneTypes.length > 0) {
			dest.writeInt(phoneTypes.length);
			dest.writeIntArray(this.phoneTypes);
		} else {
			dest.writeInt(-1);
		}
		dest.writeStringArray(this.emailAddresses);
	}
}
