/*
 * Only the array is shared, so a caller's typed-array index refers to the attribute at that
 * position here.
 */
package com.htc.htccontactwidgets;

/**
 * Theme attributes read by ContactSetting.getThemeColor, in ascending id order as
 * obtainStyledAttributes needs. Index 1 is the colour behind a search match.
 */
final class ThemeStyleable {
	static final int[] ThemeWrapStyleable = { android.R.attr.colorPrimary,
			android.R.attr.colorAccent };
}
