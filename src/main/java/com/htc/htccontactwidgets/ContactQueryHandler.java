/*
 * Receives finished asynchronous group queries and hands each cursor to the UI handler as message
 * 2, keeping at most one undelivered cursor in setting.secondaryCursor.
 */
package com.htc.htccontactwidgets;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

class ContactQueryHandler extends AsyncQueryHandler {
	final ContactSetting setting;

	public ContactQueryHandler(final ContactSetting setting, final Context context) {
		super(context.getContentResolver());
		this.setting = setting;
	}

	@Override
	protected void onDeleteComplete(final int token, final Object cookie,
			final int result) {
		return;
	}

	@Override
	protected void onQueryComplete(final int token, final Object cookie,
			final Cursor c) {
		if (ContactSetting.debug)
			Log.d("HtcContactWidgetSetting", "onQueryComplete:  " + token);
		// A result arriving after the activity is gone or finishing is closed here, since nothing
		// else will take it.
		if ((setting.activity == null) || setting.activity.isFinishing()) {
			if (c != null) {
				c.close();
			}
			return;
		} else if (c != null) {
			// Dropping a pending message 2 and closing the older undelivered cursor means only the
			// newest result is shown.
			setting.uiHandler
					.removeMessages(2);
			if ((setting.secondaryCursor != null)
					&& !setting.secondaryCursor.isClosed()) {
				setting.secondaryCursor.close();
			}
			setting.secondaryCursor = c;
			setting.uiHandler
					.obtainMessage(2)
					.sendToTarget();
		}
	}
}
