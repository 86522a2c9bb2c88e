package com.htc.lib1.cc.htcjavaflag;

/**
 * Stand-in for the phone's build flags: this is a release build, so debug logging is off.
 */
public class HtcBuildFlag {
    public static final boolean Htc_DEBUG_flag = false;
}
