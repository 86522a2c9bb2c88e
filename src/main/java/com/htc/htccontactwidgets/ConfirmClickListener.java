/*
 * Positive button of the large-group confirmation dialog: it returns the group name and count that
 * GroupItemClickListener stored in the setting as the activity result, then finishes.
 */
package com.htc.htccontactwidgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ContactSetting setting;

	ConfirmClickListener(final ContactSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		setting.triggerDialog = false;

		if (setting.groupListView == null) {
			if (ContactSetting.debug) {
				Log.d("HtcContactWidgetSetting", "onListItemClick - the list view is null");
			}
			return;
		}

		// The result reuses the intent that started the activity; if there is none, the dialog
		// closes without a result being set.
		Intent resultData = setting.activity.getIntent();
		if (resultData == null) {
			return;
		}

		if (ContactUtils.isTabletDevice()) {
			resultData.putExtra("group_name", setting.groupName);

			if (ContactSetting.logEnabled) {
				Log.d("HtcContactWidgetSetting", "Selection: " + setting.groupName);
			}

			setting.setResult(Activity.RESULT_OK, resultData);
			setting.finish();
		} else {
			resultData.putExtra("group_name", setting.groupName);
			resultData.putExtra("contact_count", setting.contactCount);

			if (ContactSetting.logEnabled) {
				Log.d("HtcContactWidgetSetting", "Selection: " + setting.groupName);
			}

			setting.setResult(Activity.RESULT_OK, resultData);
			setting.finish();
		}
	}
}
