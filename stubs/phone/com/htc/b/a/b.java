package com.htc.b.a;

import android.os.SystemProperties;

/**
 * Stand-in for one section of the phone's device profile: key k of section s is the system
 * property "ro.s.k", e.g. ro.system.sku_id.
 */
public class b {
    private final String section;

    b(String section) {
        this.section = section;
    }

    public int a(String key, int defaultValue) {
        return SystemProperties.getInt("ro." + section + "." + key, defaultValue);
    }
}
