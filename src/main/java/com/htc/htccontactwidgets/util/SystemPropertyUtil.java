/*
 * Reads Android system properties through reflection on the android.os.SystemProperties class. A
 * static initializer looks up the class and three of its methods once, logging and leaving a field
 * null for each lookup that fails, and getProperty then calls the cached get method, falling back
 * to the caller's default.
 */
package com.htc.htccontactwidgets.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtil {
   private static final String TAG = "SystemPropertyUtil";
   private static Class systemPropertiesClass = null;
   private static  Method getIntMethod;
   private static  Method getMethod;
   private static  Method getBooleanMethod;
   
    static{
        getIntMethod = null;
        getMethod = null;
        getBooleanMethod = null;
        try {
            // If the class is missing, all three method fields stay null and getProperty always
            // returns its default.
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            Log.v(TAG, "class not found:android.os.SystemProperties");
        }
        // Each method is looked up in its own try, so one missing method leaves the others usable.
        if (systemPropertiesClass != null){        
            try{
                getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, Integer.TYPE);
            }catch(NoSuchMethodException  e){
                Log.v(TAG,"load Method getInt:"+e);
            }
            
            try{
                getMethod = systemPropertiesClass.getMethod("get", String.class);
            }catch(NoSuchMethodException  e){
                Log.v(TAG,"load Method get:"+e);
            }
            
            try{
                getBooleanMethod = systemPropertiesClass.getMethod("getBoolean", String.class, Boolean.TYPE);
            }catch(NoSuchMethodException  e){
                Log.v(TAG,"load Method getBoolean:"+e);
            }
       }     
    }
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        
        if(null != getMethod){
            try{
                Object retObj = getMethod.invoke(null, key);
               // A null or non-String result keeps the default, as does any exception thrown by
               // the call.
               if((null != retObj) &&
                         String.class.isInstance(retObj)){
                        value = (String)retObj ;
                 }
            }catch(IllegalAccessException e){
                Log.v(TAG,"invoke get:"+e);
            }catch(IllegalArgumentException  e){
                Log.v(TAG,"invoke get:"+e);
            }catch(InvocationTargetException  e){
                 Log.v(TAG,"invoke get:"+e);
            }catch(Exception  e){
                 Log.v(TAG,"invoke get:"+e);
            }
        }
        
        return value;
    }
    
}
