package com.htc.hdk.base.flags;

/**
 * Stand-in for the phone's HDK build flags: this is a release build.
 */
public class BuildFlags {
    public static final boolean debugFlag = false;
}
