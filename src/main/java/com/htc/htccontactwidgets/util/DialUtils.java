/*
 * Wraps one call on an instance from the telephony library, turning any exception into a logged
 * error and a false result; a null instance also gives false.
 */
package com.htc.htccontactwidgets.util;

import android.content.Intent;
import android.util.Log;

public class DialUtils {

    public static boolean callDirectly(final Intent intent) {
        boolean ret = false;
        try {
            final com.htc.lib3.phonecontacts.telephony.a service = com.htc.lib3.phonecontacts.telephony.a.a();
            if(service != null) {
                ret = service.a(intent);
            }
        } catch(Exception ex) {
            Log.e("DialUtils", "callDirectly", ex);
        }
        return ret;
    }
}
