/*
 * Decides whether contacts features are enabled on this device and opens the dialer with a number
 * to edit. Platform telephony calls outside the public API are reached by reflection, and each
 * reflective helper logs a failure and returns a fixed fallback instead of throwing.
 * isContactsEnabled stores a GSM-or-CDMA multi-SIM result in the static launchDialer field, which
 * isLaunchDialer then reads, so the two must run in that order; all callers share that one field.
 */
package com.htc.htccontactwidgets.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.b.a.a;
import com.htc.b.a.b;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DialerHelper {
    private static final String TAG = DialerHelper.class.getSimpleName();
    /**
     * Written only by isContactsEnabled; false until that method first runs.
     */
    private static boolean launchDialer;

    /**
     * Calls getCurrentPhoneType(long) by reflection; any failure, including a missing method,
     * gives 0.
     */
    private static int getPhoneType(TelephonyManager tmgr, long subId) {
        int phoneType = 0;
        try {
            Class<?> teleMgrClass = Class.forName("android.telephony.TelephonyManager");
            Method getPhoneType = teleMgrClass.getMethod("getCurrentPhoneType", long.class);
            phoneType = (Integer) getPhoneType.invoke(tmgr, subId);
        } catch (Exception e) {
            Log.w(TAG, "[getCurrentPhoneType]" + e);
        }
        return phoneType;
    }

    /**
     * Reads a static int field of the internal PhoneConstants class by name; any failure gives 0.
     */
    private static int getPhoneConstant(String id) {
        int value = 0;
        Class<?> clz = null;
        try {
            clz = Class.forName("com.android.internal.telephony.PhoneConstants");
            Field field = clz.getDeclaredField(id);
            value = (Integer) field.get(null);
        } catch (Exception e) {
            Log.w(TAG, "[getPhoneConstants]" + e);
        }
        return value;
    }

    public static void editNumberBeforeCall(Context context, String number) {
        if (HtcBuildFlag.Htc_DEBUG_flag) {
            Log.d(TAG, "editNumberBeforeCall");
        }
        // Null or empty numbers return without starting anything.
        if (TextUtils.isEmpty(number)) {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                Log.d(TAG, "[editNumberBeforeCall] number is empty");
            }
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        // NEW_TASK is needed because the Context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("edit_mode", true);
        context.startActivity(intent);
    }

    public static boolean isSpecialSku() {
        boolean res = false;
        final a helper = new a();
        int sku_id = 0;
        b profile = null;
        if (helper != null) {
            profile = helper.a("system", 1, true);
        }
        if (profile != null) {
            sku_id = profile.a("sku_id", 0);
        }
        // True only when the value read is 27 or 28; a null profile leaves sku_id at 0 and gives
        // false.
        if (sku_id == 27 || sku_id == 28) {
            res = true;
        }
        return res;
    }

    /**
     * launchDialer must be assigned first, because isLaunchDialer reads it. Special SKUs always
     * return false. Without a multi-SIM GSM or CDMA phone the result is true; otherwise exactly
     * one of slots 0 and 1 must be SIM_STATE_READY.
     */
    public static boolean isContactsEnabled(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        launchDialer = isGsmPhone(mgr) || isCdmaPhone(mgr);
        if(isSpecialSku()) {
            return false;
        }
        if (isLaunchDialer() == false) {
            return true;
        } else {
            int sub1 = 0;
            int sub2 = 0;
            if (isCdmaPhone(mgr)) {
                sub1 = getSimState(mgr, 0L);
                sub2 = getSimState(mgr, 1L);
            } else {
                sub1 = getSimState(mgr, 0L);
                sub2 = getSimState(mgr, 1L);
            }
            // Exactly one ready slot is required: one ready and one absent gives true, two ready
            // give false.
            if ((sub1 == TelephonyManager.SIM_STATE_READY && sub2 != TelephonyManager.SIM_STATE_READY)
                    || (sub2 == TelephonyManager.SIM_STATE_READY && sub1 != TelephonyManager.SIM_STATE_READY)) {
                return true;
            }
            return false;
        }
    }

    private static boolean isGsmPhone(TelephonyManager tmgr) {
        boolean gsm = false;
        if (isMultiSimEnabled(tmgr) == true) {
            // The phone type of the SUB1 slot, whose id comes from PhoneConstants, is compared
            // with PHONE_TYPE_GSM; when both reflective lookups fall back to 0 the comparison is 0
            // == 0 and yields true.
            int singleType = getPhoneType(tmgr, getPhoneConstant("SUB1"));
            gsm = singleType == getPhoneConstant("PHONE_TYPE_GSM");
        }
        return gsm;
    }

    private static int getSimState(TelephonyManager tmgr, long phoneId) {
        // Defaults to SIM_STATE_READY, so when reflection fails both slots read as ready and
        // isContactsEnabled returns false on a multi-SIM GSM or CDMA device.
        int state = TelephonyManager.SIM_STATE_READY;
        try {
            Class<?> teleMgrClass = Class.forName("android.telephony.TelephonyManager");
            Method getSimStateMethod = teleMgrClass.getMethod("getSimState", int.class);
            // The long slot id is narrowed to int to match the getSimState(int) signature looked
            // up above.
            state = (Integer) getSimStateMethod.invoke(tmgr, (int) phoneId);

        } catch (Exception e) {
            Log.w(TAG, "[getSimState]" + e);
        }
        return state;
    }

    /**
     * Reports the value last stored by isContactsEnabled, logging it on debug builds.
     */
    private static boolean isLaunchDialer() {
        if (launchDialer) {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                Log.d(TAG, "isLaunchDialer(): true");
            }
            return true;
        } else {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                Log.d(TAG, "isLaunchDialer(): false");
            }
            return false;
        }
    }

    private static boolean isCdmaPhone(TelephonyManager tmgr) {
        boolean cdma = false;
        if (isMultiSimEnabled(tmgr) == true) {
            // Same check as isGsmPhone but against PHONE_TYPE_CDMA; a device without multi-SIM
            // skips it and reports false.
            int singleType = getPhoneType(tmgr, getPhoneConstant("SUB1"));
            cdma = singleType == getPhoneConstant("PHONE_TYPE_CDMA");
        }
        return cdma;
    }

    private static boolean isMultiSimEnabled(TelephonyManager tmgr) {
        boolean multiSimEnabled = false;
        try {
            Class<?> teleMgrClass = Class.forName("android.telephony.TelephonyManager");
            // Any reflection failure, such as the method being absent, leaves the result false,
            // which makes isGsmPhone and isCdmaPhone false as well.
            Method isMultiSimEnabledMethod = teleMgrClass.getMethod("isMultiSimEnabled");
            multiSimEnabled = (Boolean) isMultiSimEnabledMethod.invoke(tmgr);

        } catch (Exception e) {
            Log.w(TAG, "[isMultiSimEnabled]" + e);
        }
        return multiSimEnabled;
    }
}
