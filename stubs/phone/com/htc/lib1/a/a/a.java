package com.htc.lib1.a.a;

import android.content.Context;

/**
 * Stand-in for the phone's group-name formatter: turns the name a group is stored under into the
 * one shown. Mode 1 also puts the first letter in capitals.
 */
public class a {
    private static final String FAVORITES_KEY = "Favorite_8656150684447252476_6727701920173350445";

    public static String a(Context context, String name, int mode) {
        if (name == null) {
            return null;
        }
        String shown = FAVORITES_KEY.equals(name) ? "Favorites" : name;
        if (mode == 1 && shown.length() > 0) {
            shown = Character.toUpperCase(shown.charAt(0)) + shown.substring(1);
        }
        return shown;
    }
}
