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

	ContactData(Parcel paramParcel){
		readFromParcel(paramParcel);
	}

	public static final Creator CREATOR = new ContactDataCreator();

	/**
	 * Fields must be read in exactly the order writeToParcel writes them, or every later value
	 * shifts.
	 */
	public void readFromParcel(Parcel paramParcel) {
		contactId = paramParcel.readLong();
		kind = paramParcel.readInt();
		displayName = paramParcel.readString();
		flags = paramParcel.readInt();
		lookupKey = paramParcel.readString();
		List<String> vpnStrList = new ArrayList<String>();
		paramParcel.readStringList(vpnStrList);
		this.phoneNumbers = vpnStrList.toArray(new String[0]);

        	int vpnIntLen = 0;
        	// The count written before the int array lets the array be allocated at the size
        	// readIntArray expects.
        	vpnIntLen = paramParcel.readInt();
        	// a non-positive length means no phone types were written
        	if (vpnIntLen > 0) {
            		this.phoneTypes = new int[vpnIntLen];
            		paramParcel.readIntArray(this.phoneTypes);
        	}
		vpnStrList.clear();

        	paramParcel.readStringList(vpnStrList);
        	this.emailAddresses = vpnStrList.toArray(new String[0]);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeLong(contactId);
		paramParcel.writeInt(kind);
		paramParcel.writeString(displayName);
		paramParcel.writeInt(flags);
		paramParcel.writeString(lookupKey);
		paramParcel.writeStringArray(phoneNumbers);
		// Null and empty type arrays both become -1, so the reader leaves phoneTypes unset, and an
		// empty array arrives as null on a new object.
		if (phoneTypes != null && phoneTypes.length > 0) {
			paramParcel.writeInt(phoneTypes.length);
			paramParcel.writeIntArray(this.phoneTypes);
		} else {
			paramParcel.writeInt(-1);
		}
		paramParcel.writeStringArray(this.emailAddresses);
	}
}
