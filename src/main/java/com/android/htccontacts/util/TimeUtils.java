/*
 * Turns a timestamp into a day-relative label or a date string using the device's date-format
 * settings. The singleton made by init() aligns the system resources' locale with the default
 * locale, loads the formats into static fields and registers a receiver that reloads them when the
 * time format changes. getRelativeDateStringUsingSystemFormat() reloads the formats itself on
 * every call, so it does not depend on init() having run.
 */
package com.android.htccontacts.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.util.Locale;

public final class TimeUtils {
    private static TimeUtils sInstance;
    private static CharSequence sDailyFormat;
    private static CharSequence sDailyFormat24;
    private static CharSequence sYearlyFormat;
    
    private static CharSequence sDateFormat;
    private static CharSequence sShortDateFormat;

    /**
     * Any early return leaves the formats unloaded and no receiver registered, yet init() still
     * stores the instance.
     */
    private TimeUtils(Context context) {
        Resources res = Resources.getSystem();
        if (res == null) return;
        // Make sure system locale equals to user setting first
        String resISO3Language = res.getConfiguration().locale.getISO3Language();
        Configuration config = res.getConfiguration();
        if (config == null) return;
        String currentISO3Language = Locale.getDefault().getISO3Language();
         
        if (TextUtils.isEmpty(resISO3Language) 
            || TextUtils.isEmpty(currentISO3Language)) return;
           
        // Only ISO3 language codes are compared, so a change in country alone does not update the
        // system configuration.
        if (!resISO3Language.equals(currentISO3Language)) {
            config.locale = Locale.getDefault();
            Resources.updateSystemConfiguration(config, null, null);
        }
         
        loadSystemDateFormat(context);
        try {
            // Failures while registering are swallowed so construction still finishes.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadSystemDateFormat(context);
                }
            }, new IntentFilter("android.intent.action.TIMEFORMAT_CHANGED"));
        } catch (Exception e) {
        }
    }

    // Framework string resources for the time formats
    private static void loadSystemTimeFormat(Context context) {
        Resources rc = context.getResources();
        if (rc != null) {
            sDailyFormat = rc.getText(34078987);
            sDailyFormat24 = rc.getText(34078988);
            sYearlyFormat = rc.getText(34078989);
        }
    }
    
    /**
     * Reads both formats from system settings, falling back to framework strings when a setting is
     * unset.
     */
    private static void loadSystemDateFormat(Context context) {
        sDateFormat = Settings.System.getString(context.getContentResolver(), "date_format");
        if (sDateFormat == null) {
            sDateFormat = context.getString(34079050);  // default value
        }
        
        sShortDateFormat = Settings.System.getString(context.getContentResolver(), "date_format_short");
        if (sShortDateFormat == null) {
            sShortDateFormat = context.getString(34079051);  // default value
        }    
    }
    
    public static TimeUtils getTimeUtils(Context context) {
        init(context);
        return sInstance;
    }
    
    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public synchronized static void init(Context context) {
        if (sInstance == null) {
            sInstance = new TimeUtils(context);
        }
    }

        
    public static String getRelativeDateStringUsingSystemFormat(Context context,
            long time, boolean bShowYear) {
        return getRelativeDateStringUsingSystemFormat(context, time, bShowYear, System.currentTimeMillis());
    }
        
    /**
     * Compares local calendar days, not elapsed time: 23:30 yesterday against 00:10 now is one day
     * apart and older, giving the first system string, while the same time tomorrow gets the
     * formatted date; a same-day time in either direction gets the second string, and two or more
     * days away gets the date.
     */
    public static String getRelativeDateStringUsingSystemFormat(Context context,
        long time, boolean bShowYear, long now) {
        String result = null;

        Time start = new Time();
        start.set(time);

        Time today = new Time();
        today.set(now);

        loadSystemDateFormat(context);
        CharSequence dateFormat;
        if (bShowYear == true) {
            dateFormat = sDateFormat;
        } else {
            dateFormat = sShortDateFormat;
        }

        // Each Julian day uses its own instant's GMT offset, so day boundaries follow local time.
        int startDay = Time.getJulianDay(time, start.gmtoff);
        int todayDay = Time.getJulianDay(now, today.gmtoff);

        // Absolute day difference between "time" and "now"
        int days = Math.abs(todayDay - startDay);
        boolean bOlder = (now > time);
        Resources r = Resources.getSystem();
        // A time one day ahead of now is shown as its date.
        if (days == 1) {
            if (bOlder) {
                result = r.getString(17039466);
            } else {
                result = DateFormat.format(dateFormat, time).toString();
            }
        } else if (days == 0) {
            result = r.getString(17039467);
        } else {
            result = DateFormat.format(dateFormat, time).toString();
        }

        return result;
    }

}
