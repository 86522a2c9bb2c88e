package com.htc.htccontactwidgets;

public class ContactUtils {
	/**
	 * Marks the placeholder cell: both item classes show the add-contacts prompt when a contact's
	 * pid equals this value.
	 */
	public final static int DEFAULT_PID = -2;  // FAVORITE_ADD_CONTACTS
    public final static int DEFAULT_VOICEMAIL_PID = -3;
	
	/**
	 * Compared with equals against ContactInfo.actionType to choose the action icon, so stored
	 * types must match these strings exactly.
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

}
