/*
 * Background side of SearchController: message 3 quits the looper, and message 1 queries groups
 * with the text it carries.
 */
package com.htc.htccontactwidgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SearchHandler extends Handler {
	final SearchController controller;

	public SearchHandler(final SearchController controller, final Looper looper) {
		super(looper);
		this.controller = controller;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 3:
			Looper.myLooper().quit();
			break;
		case 1: {
			String search = "";
			if ((msg.obj != null) && (((String) msg.obj).length() > 0)) {
				search = (String) msg.obj;
			}

			// The text is checked again here because the search box may have changed while the
			// message waited.
			if (search.equals(controller.setting.getSearchText())) {
				controller.setting.queryGroups(search);
			}
			break;
		}
		default:
			break;
		}
	}
}
