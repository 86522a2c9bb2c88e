/*
 * Works as a trampoline: on create it starts whatever activity answers the CONFIG_SMART_GROUP
 * action and finishes at once, returning no result.
 */
package com.htc.htccontactwidgets.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ContactLaunchFreqGroupActivity extends Activity {
	private static final String TAG = ContactLaunchFreqGroupActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ContactLaunchFreqGroupActivity.onCreate");
		Intent smartGroupIntent = new Intent();
		smartGroupIntent.setAction("com.htc.contacts.CONFIG_SMART_GROUP");
		// The intent is implicit, so startActivity throws ActivityNotFoundException when no
		// activity handles the action.
		startActivity(smartGroupIntent);
		finish();
	}
	
	@Override 
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		Log.d(TAG, "ContactLaunchFreqGroupActivity.onSaveInstanceState()"); 		
	}

}
