/*
 * Plain data holder pairing a phone number and its label with an address.
 */
package com.htc.htccontactwidgets;

public class ContactInfo {
	
	/**
	 * Package-private fields, null until set by code in this package.
	 */
	String phoneNumber;
	String label;
	String address;
	
}
