package com.htc.service.dialer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds ContactData from a parcel through its package-private constructor.
 */
class ContactDataCreator implements Parcelable.Creator {

	@Override
	public ContactData[] newArray(int paramInt) {
		return createContactArray(paramInt);
	}

	@Override
	public ContactData createFromParcel(Parcel paramParcel) {
		return createContact(paramParcel);
	}

	public ContactData createContact(Parcel paramParcel) {
		return new ContactData(paramParcel);
	}

	/**
	 * Every element starts null.
	 */
	public ContactData[] createContactArray(int paramInt) {
		return new ContactData[paramInt];
	}
}
