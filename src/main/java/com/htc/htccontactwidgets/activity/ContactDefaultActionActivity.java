/*
 * Lets the user pick a contact's default action through a Contacts screen, acting as a go-between:
 * onCreate forwards the launch intent's contact id and group into a request to that screen, and
 * onActivityResult hands the chosen action string to ContactUtils.launchDefaultActionUri before
 * finishing. A saved-state flag keeps a recreated instance from sending the request again.
 */
package com.htc.htccontactwidgets.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htccontactwidgets.ContactUtils;

public class ContactDefaultActionActivity extends Activity {
	private static final String TAG = ContactDefaultActionActivity.class.getSimpleName();
    private String calledKey = "isCalled";
	
    
    private void sendIntentToDefaultActivity(Intent intent){
		// A null intent only logs; no request is sent and the activity is not finished here.
		if ( intent == null ){
			Log.e(TAG,"ContactSDefaultActionActivity.sendIntentToGetDefActivity() - intent is NULL !!!");
			return;
		}
	
		// A missing PeopleID gives -1, which is still appended, so the data URI then ends in /-1.
		long pId = intent.getLongExtra("PeopleID",-1L);
		Log.d(TAG,"ContactSDefaultActionActivity.sendIntentToGetDefActivity() : pid = " + pId);
		
		String groupName = intent.getStringExtra("PeopleGroup");
		Intent myintent = new Intent();
		myintent.setClassName("com.htc.contacts", "com.htc.contacts.ContactGlanceSelectDefaultActionActivity");
		myintent.setData(ContentUris.withAppendedId(com.htc.contacts.uri.ContactUris.contactsUri, pId));
		myintent.putExtra("default_action_for_group", groupName);
		myintent.putExtra("person_id",pId);
		myintent.putExtra("enable_contact_card_option", true);
		// The request code 9966 is not checked in onActivityResult, which switches on the result
		// code alone.
		startActivityForResult(myintent,9966);

	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.d(TAG,"ContactSDefaultActionActivity.onActivityResult() - request Code = " 
    				+requestCode + ", result Code = " +resultCode);

    	switch(resultCode){
    	case RESULT_OK:
    		{
        		Log.d(TAG,"ContactSDefaultActionActivity.onActivityResult() - RESULT_OK");

    			if ( data != null ){
    			    String newUri = data.getStringExtra("defaultActionInfo");
    			    // The defaultActionInfo extra is passed as read, even when it is absent and
    			    // therefore null.
    			    ContactUtils.launchDefaultActionUri(getApplicationContext(), newUri);
    			    setResult(Activity.RESULT_OK);
    			    finish();
    			}else{
    			    Log.e(TAG,"ContactSDefaultActionActivity.onActivityResult() - No Return Data ");
    			    // Finishing without setResult leaves the activity's default result,
    			    // RESULT_CANCELED.
    			    finish();
    			}

    		}break;
    	case RESULT_CANCELED:
    		{
				Log.d(TAG,"ContactSDefaultActionActivity.onActivityResult() - RESULT_CANCELED");
				setResult(Activity.RESULT_CANCELED);
    			finish();	
    		}break;
    	// Any other result code is ignored and the activity stays open.
    	default:
    		break;
    	}
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		Log.d(TAG, "ContactSDefaultActionActivity.onCreate()");
		boolean isCalled = false;
		
		//check CalledByPeopleErrorDialog for stop twice
		if (savedInstanceState != null){
            Log.d(TAG, "ContactSDefaultActionActivity.onCreate() savedInstanceState is not empty");
            isCalled = savedInstanceState.getBoolean(calledKey);
            if (isCalled){
                Log.d(TAG, "ContactSDefaultActionActivity.onCreate() CalledByPeopleErrorDialog is true");
            }
		}
	
	    // isCalled is true after any recreation, since onSaveInstanceState always stores it.
	    if(!isCalled){
			sendIntentToDefaultActivity(this.getIntent());
		}

	}
	
   @Override 
	 protected void onSaveInstanceState(Bundle outState) { 
        super.onSaveInstanceState(outState); 
        Log.d(TAG,"ContactSDefaultActionActivity.onSaveInstanceState()"); 
        outState.putBoolean(calledKey,true);
   }

}
