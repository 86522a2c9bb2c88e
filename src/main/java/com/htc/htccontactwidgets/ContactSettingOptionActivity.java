/*
 * Shows a two-entry option list for one widget, select group and edit group, using the group name,
 * member count and widget id from the launching intent. Row clicks go to OptionItemClickListener.
 * When the activity it started returns with request code 1099 and RESULT_OK, the chosen group name
 * and widget id are broadcast as a group-change intent. Every result is then passed back unchanged
 * and the activity finishes. Each resume flags the widget's group as changed through ContactUtils.
 */
package com.htc.htccontactwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcListView;

public class ContactSettingOptionActivity extends Activity {
	private HtcListView optionListView;
	Context context;
	String[] optionLabels = null;
	public ContactSettingOptionActivity self = null;
	/**
	 * Static, so all instances share it, and each onCreate overwrites it with the intent's value.
	 */
	public static String groupName = null;
	int memberCount = 0;
	/**
	 * Defaults to AppWidgetManager.INVALID_APPWIDGET_ID when the extra is missing.
	 */
	int appWidgetId;
	private void initOptionList() {
		setContentView(R.layout.common_contact_widget_group_edit_change_list);

		optionListView = (HtcListView) findViewById(R.id.optionlist);

		optionListView.setFastScrollEnabled(false);
		initOptionActionBar();
		optionListView.setAdapter(new OptionListAdapter(this, this));

		optionListView.setOnItemClickListener(optionClickListener);

	}
	/**
	 * Set up the action bar control
	 * 
	 */
	private void initOptionActionBar() {
		ActionBarExt actionBar = new ActionBarExt(this.getWindow(), this.getActionBar());
	 
		ActionBarContainer ab = actionBar.getCustomContainer();
		
		ActionBarText titleView = new ActionBarText(this);
		titleView.setPrimaryText(R.string.setting_option_title);
		
		ab.addCenterView(titleView);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SettingOptionActivity", "[onActivityResult] requestCode:"
				+ requestCode + " resultCode:" + resultCode);

		switch (requestCode) {
		case 1099:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data != null) {
					String groupName = data
							.getStringExtra("group_name");
					Intent in = new Intent("com.htc.htccontactwidgets.groupchange");
					in.putExtra("group_name", groupName);
					in.putExtra("appWidgetId", appWidgetId);
					getApplicationContext().sendBroadcast(in);

				}
				break;
			}
			break;
		}
			setResult(resultCode, data);
			finish();
	}

	public AdapterView.OnItemClickListener optionClickListener = new OptionItemClickListener(
			this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tablets follow the sensor, while phones follow it only in desk or car mode and otherwise
		// stay portrait. The list and action bar are then rebuilt.
		int uiModeType = newConfig.uiMode
				& Configuration.UI_MODE_TYPE_MASK;
		if(ContactUtils.isTabletDevice()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{
		if (uiModeType == Configuration.UI_MODE_TYPE_DESK
				|| uiModeType == Configuration.UI_MODE_TYPE_CAR) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}}
		super.onConfigurationChanged(newConfig);
		initOptionList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;

		Intent intent = getIntent();
		groupName = intent.getStringExtra("group_name");
		memberCount = intent.getIntExtra("member_count", 0);
		appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		super.onCreate(savedInstanceState);

		optionLabels = new String[] {
				getResources().getString(R.string.setting_option_selectgroup),
				getResources().getString(R.string.GroupMenuEditGroup) };
		self = this;
		initOptionList();

	}
	@Override
	public void onResume() {
		ContactUtils.saveGroupChanged(this, appWidgetId, true);
		super.onResume();
	}

}
