/*
 * Dialog button handler that closes the setting screen without a choice: it clears the dialog
 * flag, reports RESULT_CANCELED and finishes.
 */
package com.htc.htccontactwidgets;

import android.app.Activity;
import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ContactSetting setting;

	CancelClickListener(final ContactSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		setting.triggerDialog = false;
		setting.setResult(Activity.RESULT_CANCELED);
		setting.finish();
	}
}
