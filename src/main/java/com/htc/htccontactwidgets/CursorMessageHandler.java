/*
 * Runs on the thread that built it and installs each query cursor posted by ContactQueryHandler
 * into the group list, creating the adapter on first use.
 */
package com.htc.htccontactwidgets;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

class CursorMessageHandler extends Handler {
	final ContactSetting setting;

	CursorMessageHandler(final ContactSetting setting) {
		this.setting = setting;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 2: {
			final Cursor c = setting.secondaryCursor;
			// If the activity is finishing, the cursor is closed and nothing else runs.
			if (!setting.isFinishing()) {
				setting.onContentReady();
			} else {
				if ((c != null) && !c.isClosed()) {
					c.close();
				}
				break;
			}
			if (c != null) {
				if (setting.adapter == null) {
					setting.adapter = setting.createAdapter(c);
					if (setting.adapter == null) {
						if ((setting.groupCursor != null)
								&& !setting.groupCursor.isClosed()) {
							setting.groupCursor.close();
						}
						break;
					}
					setting.groupListView.setAdapter(setting.adapter);
					setting.groupListView
							.setOnItemClickListener(setting.itemClickListener);
				} else {
					// changeCursor closes the adapter's old cursor, so the isClosed check below
					// avoids closing it twice.
					setting.adapter.changeCursor(c);
				}

				if ((setting.groupCursor != null)
						&& !setting.groupCursor.isClosed()) {
					setting.groupCursor.close();
				}
				// The delivered cursor now belongs to the list; clearing secondaryCursor keeps the
				// query handler from closing it.
				setting.groupCursor = c;
				setting.secondaryCursor = null;
			}
			setting.onSearchCleared();
			break;
		}
		default:
			break;
		}
	}
}
