/*
 * Holds a deprecated default-scale getter that always returns zero.
 */
package com.htc.hdk.base;

import java.lang.reflect.Method;

public class ReflectionHelper
{
    static private Method cachedMethod = null ;

    @Deprecated
    static public float getDefaultScale () {
        return 0 ;
    }
}
