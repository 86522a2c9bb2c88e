package com.htc.lib3.phonecontacts.telephony;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the phone's dialer service, a device: it logs each call it is asked to place, under
 * the tag "DialerService", and reports it placed.
 */
public class a {
    private static final a service = new a();

    public static a a() {
        return service;
    }

    public boolean a(Intent intent) {
        Log.i("DialerService", "call " + intent.getData() + " " + intent.getExtras());
        return true;
    }
}
