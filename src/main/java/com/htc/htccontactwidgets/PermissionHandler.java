/*
 * Turns message 2 into a permission recheck for one widget, using the receiver it was built with,
 * and drops every other message.
 */
package com.htc.htccontactwidgets;

import android.os.Handler;
import android.os.Message;

class PermissionHandler extends Handler {
	final SettingsPermissionChangeReceiver receiver;

	PermissionHandler(final SettingsPermissionChangeReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		// Message 2 carries the widget id whose permissions are checked again.
		case 2:
			// The cast requires msg.obj to be a boxed Integer holding the widget id.
			receiver.handlePermissionChange(receiver.context,
					((Integer) msg.obj).intValue());
			break;
		default:
			break;
		}
	}
}
