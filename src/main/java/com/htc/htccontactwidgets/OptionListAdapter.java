/*
 * Supplies one row per entry of the activity's optionLabels, using the row index as both item and
 * id.
 */
package com.htc.htccontactwidgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;

class OptionListAdapter extends BaseAdapter {
	final ContactSettingOptionActivity activity;

	private LayoutInflater inflater;

	OptionListAdapter(final ContactSettingOptionActivity activity,
			final Context context) {
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count tracks optionLabels, so adding a label adds a row.
		return activity.optionLabels.length;
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Rows are inflated once and then recycled through convertView.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.common_contact_widget_group_edit_change_list_item,
					null);
		}

		{
			final HtcListItem1LineCenteredText content = (HtcListItem1LineCenteredText) convertView
					.findViewById(R.id.name);
			content.setText(activity.optionLabels[position]);
			// The first row is always enabled; the others follow the same rule as
			// OptionItemClickListener, disabled without a group name, with zero members, or for
			// Frequent Contacts.
			if (position == 0) {
				convertView.setEnabled(true);
			} else {
				if (TextUtils.isEmpty(ContactSettingOptionActivity.groupName)
						|| (activity.memberCount == 0)
						|| (!TextUtils
								.isEmpty(ContactSettingOptionActivity.groupName) && ContactSettingOptionActivity.groupName
								.equals("Frequent Contacts"))) {
					convertView.setEnabled(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);
				} else {
					// A recycled row that was disabled before is re-enabled here.
					convertView.setEnabled(true);
				}
			}
		}

		return convertView;
	}
}
