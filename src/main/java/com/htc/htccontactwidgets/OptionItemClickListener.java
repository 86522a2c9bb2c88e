/*
 * Handles taps in the widget option list. The first row opens the group picker activity for a
 * result; any other row opens the contacts app's group editor for the current group, unless that
 * row is disabled by the same rule OptionListAdapter uses.
 */
package com.htc.htccontactwidgets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class OptionItemClickListener implements OnItemClickListener {
	final ContactSettingOptionActivity activity;

	OptionItemClickListener(final ContactSettingOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (position == 0) {
			final Intent actIntent = new Intent("OpenSettings");
			actIntent.setType("com.htc.htccontactwidgets/opensetting");
			actIntent.setClassName("com.htc.htccontactwidgets",
					"com.htc.htccontactwidgets.ContactSetting");
			try {
				// Request code 1099 is what the activity's result callback receives; a missing
				// activity or bad argument is only logged.
				activity.startActivityForResult(actIntent,
						1099);
			} catch (final ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			// The row is turned off when no group name is set, the group has no members, or the
			// group is Frequent Contacts.
			if (TextUtils.isEmpty(ContactSettingOptionActivity.groupName)
					|| (activity.memberCount == 0)
					|| (!TextUtils
							.isEmpty(ContactSettingOptionActivity.groupName) && ContactSettingOptionActivity.groupName
							.equals("Frequent Contacts"))) {
				view.setEnabled(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			} else {
				final Intent actIntent = new Intent().setClassName(
						"com.htc.contacts",
						"com.htc.contacts.group.GroupEditActivity");
				actIntent.setAction("android.intent.action.EDIT");
				actIntent.putExtra("GROUP_ID", 0);
				actIntent
						.putExtra(
								"GROUP_NAME",
								ContactSettingOptionActivity.groupName);
				try {
					activity.startActivityForResult(actIntent, 0);
				} catch (final ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (final IllegalArgumentException e) {
					e.printStackTrace();
				}
				// The changed-group flag for this widget is reset to false after the editor is
				// launched.
				ContactUtils.saveGroupChanged(activity.context,
						activity.appWidgetId, false);
			}
		}
		return;
	}
}
