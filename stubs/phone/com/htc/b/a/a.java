package com.htc.b.a;

/**
 * Stand-in for the phone's device-profile reader: a(section, mode, flag) gives the profile of a
 * section, whose values are system properties (see b).
 */
public class a {
    public b a(String section, int mode, boolean flag) {
        return new b(section);
    }
}
