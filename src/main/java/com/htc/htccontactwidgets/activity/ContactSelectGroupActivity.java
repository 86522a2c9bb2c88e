/*
 * Picks a group for a widget: onCreate keeps the widget id from the launch intent and opens the
 * group settings screen, and onActivityResult broadcasts the chosen group name with that id before
 * finishing. It saves nothing itself and leaves the change to whatever receives the broadcast.
 */
package com.htc.htccontactwidgets.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ContactSelectGroupActivity extends Activity {
    private static final String TAG = ContactSelectGroupActivity.class.getSimpleName();
    private String calledKey = "isCalled";
    private int widgetId;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");
        // Only the result code is checked; codes other than OK and CANCELED are ignored and the
        // activity stays open.
        switch(resultCode){
        case Activity.RESULT_CANCELED:
            setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        case Activity.RESULT_OK:
            String groupName = null;
            // With no data, OK is still returned but nothing is broadcast.
            if(data != null){
            	groupName = data.getStringExtra("group_name");
            	Intent broadIntent = new Intent("com.htc.htccontactwidgets.groupchange");
                broadIntent.putExtra("group_name", groupName);
                // The widget id read in onCreate travels with the group name; it is
                // INVALID_APPWIDGET_ID when the launch intent lacked it.
                broadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId); 
                getApplicationContext().sendBroadcast(broadIntent);              
            }                
            setResult(RESULT_OK); 
            finish();
            break;
        }           
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ContaSelectGroupActivity.onCreate");
        Intent launchIntent = getIntent();
        widgetId = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        final Intent intent = new Intent();
        intent.setClassName("com.htc.htccontactwidgets", "com.htc.htccontactwidgets.ContactSetting");
        // Uses the same 1099 request code as the configuration activity, though onActivityResult
        // here does not check it.
        startActivityForResult(intent,1099);

    }

    @Override 
    protected void onSaveInstanceState(Bundle outState) { 
        super.onSaveInstanceState(outState);
        Log.d(TAG,"ContactSelectGroupActivity.onSaveInstanceState()"); 
    }

}
