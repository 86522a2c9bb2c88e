/*
 * Shared string keys for contact authorities and selected-contact extras, plus integer codes for
 * action icon types.
 */
package com.htc.htccontactwidgets;

/**
 *  Define common constants here
 */
public class Constants {
    
    public static final String KEY_HTC_CONTACTS_AUTHORITY = "htceas";
    /**
     * The standard Android contacts provider authority.
     */
    public static final String KEY_GOOGLE_CONTACTS_AUTHORITY = "com.android.contacts";
    
    // the key id of select contact(s)
    public static final String KEY_SELECT_CONTACT = "select_contact";        
    public static final String KEY_SELECT_CONTACT_ID = "contact_id";
    public static final String KEY_SELECT_CONTACT_NAME = "contact_name";        
    public static final String KEY_SELECT_CONTACT_ACTION = "contact_action";
    public static final String KEY_SELECT_GROUP_NAME = "group_name";
    
    
      
    /**
     * Distinct codes from 101 to 104, usable as switch labels.
     */
    public interface ACTION_ICON_TYPE{
    	int ICON_MISS_CALL = 101;
    	int ICON_SMS = 102;
    	int ICON_EMAIL= 103;
    	int ICON_SOCIAL_NETWORK = 104;
    }
    
    
}
