package com.htc.lib1.cc.util;

import android.content.Context;

/**
 * Stand-in for the phone's UI utilities. initTheme would lay the phone's theme category over the
 * activity's theme; here the manifest's theme is the theme, so there is nothing to lay over it.
 */
public class HtcCommonUtil {
    public static void initTheme(Context context, int category) {
    }
}
