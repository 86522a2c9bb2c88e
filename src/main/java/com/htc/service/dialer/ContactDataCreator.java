/*
 * Rebuilds ContactData objects from a Parcel through ContactData's package-private Parcel
 * constructor, and allocates arrays of them, for the Parcelable framework.
 */
package com.htc.service.dialer;

import android.os.Parcel;
import android.os.Parcelable;

class ContactDataCreator implements Parcelable.Creator {

	@Override
	public ContactData[] newArray(int size) {
		return createContactArray(size);
	}

	@Override
	public ContactData createFromParcel(Parcel source) {
		return createContact(source);
	}

	public ContactData createContact(Parcel source) {
		return new ContactData(source);
	}

	public ContactData[] createContactArray(int size) {
		return new ContactData[size];
	}
}
