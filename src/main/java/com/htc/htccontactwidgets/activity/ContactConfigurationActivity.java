/*
 * Runs the configuration step for a contact widget: it reads the widget id and an edit flag from
 * the launch extras, asks for any missing permissions, then starts a settings screen for a new
 * widget or an option screen for an existing one. Results come back through
 * onRequestPermissionsResult and onActivityResult, which save the chosen group, refresh the widget
 * or reset the changed flag, then pass a result back and finish. The fields widgetId and
 * configFromEdit are set once in onCreate and read by every later step, and a flag saved in
 * onSaveInstanceState stops a recreated instance from starting the flow again.
 */
package com.htc.htccontactwidgets.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.htc.htccontactwidgets.ContactWidgetGridProvider;
import com.htc.htccontactwidgets.ContactUtils;

import java.util.ArrayList;

public class ContactConfigurationActivity extends Activity {
    private static final String TAG = ContactConfigurationActivity.class.getSimpleName();
    /**
     * Stays 0 when the launch intent has no extras; 0 equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, so onCreate then finishes at once.
     */
    int widgetId;
    private String calledKey = "isCalled";
    /**
     * True when the launcher opened this activity to edit an existing widget; it picks the branch
     * taken in startConfigActivity.
     */
    boolean configFromEdit = false;
    
    // 1: all granted, 2: some denied, 3: some denied with "never ask again"
    private int checkPermissionResult(String[] permissions, int[] grantResults){
        // Starts at 1 and drops to 2 on the first denial; the first denied permission whose
        // rationale is not to be shown returns 3 at once. Example: grants [GRANTED, DENIED] with
        // the rationale still allowed for the second gives 2.
        int result = 1;
        for (int i = 0; i < permissions.length; i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                result = 2;
                if (!shouldShowRequestPermissionRationale(permissions[i])){
                    return 3;
                }
            }
        }
        return result;
        
    }
    
    /**
     * Request code 1099 sends a new-widget result to its own case in onActivityResult; the edit
     * branch uses 0, which falls into the default case there.
     */
    private void startConfigActivity(){
        if (!configFromEdit){
            final Intent configIntent = new Intent();
            configIntent.setClassName("com.htc.htccontactwidgets", "com.htc.htccontactwidgets.ContactSetting");
            startActivityForResult(configIntent, 1099);
        }else{
            final Intent editIntent = new Intent();
            // Group name and member count are read for this widget id and passed as extras to the
            // option screen.
            String editGroupName = ContactUtils.getGroupName(this, widgetId);
            int widgetContactCount = ContactUtils.getContactCount(this, widgetId);
            editIntent.setClassName("com.htc.htccontactwidgets", "com.htc.htccontactwidgets.ContactSettingOptionActivity");
            editIntent.putExtra("group_name", editGroupName);
            editIntent.putExtra("appWidgetId", widgetId);
            editIntent.putExtra("member_count", widgetContactCount);
            startActivityForResult(editIntent, 0);
            
        }
    }
    
    /**
     * Request code 1 matches the case handled in onRequestPermissionsResult; with nothing missing,
     * no request is made and the next screen opens directly.
     */
    private void requestWidgetPermissions(){
        ArrayList<String> missing = ContactUtils.getMissingPermissions(this);
        if (missing.size() > 0){
            String[] permissions = missing.toArray(new String[missing.size()]);
            requestPermissions(permissions, 1);
        }else{
            startConfigActivity();
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");
        // Only 1099 gets its own case; any other request code, including 0 from the edit branch,
        // is handled by default.
        switch(requestCode){
        case 1099:{
            // A result code other than OK or CANCELED is ignored here, leaving the activity open
            // with the CANCELED result set in onCreate.
            switch(resultCode){
            case Activity.RESULT_CANCELED:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case Activity.RESULT_OK:
            	{
                    String groupName = null;
                    // The group name is saved only when data came back, but the widget is
                    // refreshed and OK is returned either way.
                    if(data != null){
                    	groupName = data.getStringExtra("group_name");
                    	ContactUtils.saveGroupName(this, widgetId, groupName);
                    }                   
                    
                    ContactWidgetGridProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
                    Intent result = new Intent();
                    // The widget id goes back in the result intent, as the app widget
                    // configuration contract expects of a RESULT_OK reply.
                    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    setResult(RESULT_OK, result);
                    finish();
            	}
                break;
            }
            break;
        }
        default:{
            Log.d(TAG, "onActivityResult, Edit result, result code:" + resultCode);
            // On cancel the changed flag for this widget is cleared and notifyDataChanged is
            // called; other result codes skip both steps.
            if (resultCode == Activity.RESULT_CANCELED){
                //reset changed flag
                ContactUtils.saveGroupChanged(this, widgetId, false);
                ContactUtils.notifyDataChanged(this, widgetId, "ContactConfigurationActivity.onActivityResult");
            }
            // The child's result code is passed through unchanged.
            setResult(resultCode);
            finish();
            break;
        }
        }  
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so every early exit, such as an invalid id or a denied permission, reports
		// CANCELED to the caller.
		setResult(Activity.RESULT_CANCELED);
        final Intent intent = getIntent();
        final Bundle savedValue = intent.getExtras();
        if (savedValue != null) {
        	configFromEdit = savedValue.getBoolean("com.htc.launcher.widget_edit", false);
        	widgetId = savedValue.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        Log.d(TAG, "ContactConfigurationActivity.onCreate(), configFromEdit:"+ configFromEdit+" appWidgetId:"+widgetId);        
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
            Log.d(TAG, "ContactConfigurationActivity.onCreate(), finish for the appID is invalid");            
            finish();
            return;
        }
		
		boolean isCalled = false;
		if (savedInstanceState != null){
            Log.d(TAG, "ContactConfigurationActivity.onCreate() savedInstanceState is not empty");
            // onSaveInstanceState always stores true, so any recreated instance skips
            // requestWidgetPermissions and does not start the flow a second time.
            isCalled = savedInstanceState.getBoolean(calledKey);
            if (isCalled){
                Log.d(TAG, "ContactConfigurationActivity.onCreate() CalledByPeopleErrorDialog is true");
            }
		}
        if (!isCalled){
            requestWidgetPermissions();
        }
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 1:{
                // Case 1 starts the next screen and returns without finishing, because this
                // activity must stay to receive that screen's result; cases 2 and 3 fall through
                // to finish below.
                switch(checkPermissionResult(permissions, grantResults)){
                case 1:{
                    Log.d(TAG, "all permissions grant");
                    startConfigActivity();
                    return;
                }
                case 2:{
                    Log.d(TAG, "not all permissions grant");
                    break;
                }
                case 3:{
                    Log.d(TAG, "not all permissions grant and should ask");
                    // point the user to the app settings to grant the permissions
                    Intent intent = new Intent(this, checkPermissionWarningDialog.class);
					// The warning is started in a new task kept out of recents, and this activity
					// then finishes without waiting for it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    break;
                }
                default:
                    break;                
                }
                finish();
                return;             
            }
        }
        // Any other request code just finishes.
        finish();
    }
    
    @Override 
    protected void onSaveInstanceState(Bundle oldInstanceState) { 
        super.onSaveInstanceState(oldInstanceState); 
        Log.d(TAG,"ContactConfigurationActivity.onSaveInstanceState()"); 
        oldInstanceState.putBoolean(calledKey,true);
    }
}
