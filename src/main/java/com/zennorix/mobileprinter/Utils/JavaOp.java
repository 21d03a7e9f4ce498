/*
 * Guard checks that callers use as early returns, as in if (JavaOp.ifNullThenLog(adapter,
 * address)) return;. ifNullOrEmptyThenLog builds on ifNullThenLog and isNullOrEmpty, and all
 * logging goes through LogCustom. LogCustom's tag skips this class, so each message names the line
 * that made the check.
 */
package com.zennorix.mobileprinter.Utils;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Null and empty checks. The ifXxxThenLog methods log when their answer is true; the isXxx
 * methods only answer. Empty means a CharSequence of length 0, an empty collection or an array
 * of length 0, primitive arrays included.
 */
public class JavaOp {

    // true if the arguments or any one of them is null
    public static boolean ifNullThenLog(Object... objects){
        // A bare null argument arrives as a null array. ifNullThenLog((Object) null) arrives as a
        // one-element array and is caught by the loop instead.
        if(objects == null){
            LogCustom.e("null arguments");
            return true;
        }
        // Stops at the first null and logs its position: ifNullThenLog(adapter, address) with only
        // address null logs "argument 1 is null".
        for (int n = 0; n < objects.length; n++) {
            if(objects[n] == null){
                LogCustom.e("argument " + n + " is null");
                return true;
            }
        }
        return false;
    }

    // true if the arguments or any one of them is null or empty
    public static boolean ifNullOrEmptyThenLog(Object... objects){
        // Nulls are caught first, so they are logged as null rather than as empty.
        if(ifNullThenLog(objects)){
            return true;
        }
        for (int n = 0; n < objects.length; n++) {
            if(isNullOrEmpty(objects[n])){
                LogCustom.e("argument " + n + " is empty");
                return true;
            }
        }
        return false;
    }

    public static boolean ifArrayNullOrEmptyThenLog(Object array){
        if(isArrayNullOrEmpty(array)){
            LogCustom.e("array is null or empty");
            return true;
        }
        return false;
    }

    public static boolean ifTrueThenLog(boolean condition, String message){
        if(condition){
            LogCustom.e(message);
        }
        // Returns the condition so the call can stand as an if condition.
        return condition;
    }

    public static boolean isNull(Object... objects){
        if(objects == null){
            return true;
        }
        for (Object object : objects) {
            if(object == null){
                return true;
            }
        }
        return false;
    }

    public static boolean isNullOrEmpty(Object object){
        if(object == null){
            return true;
        }
        if(object instanceof CharSequence){
            return ((CharSequence) object).length() == 0;
        }
        if(object instanceof Collection){
            return ((Collection<?>) object).isEmpty();
        }
        // Anything else is never empty. A Map is not a Collection, so an empty Map counts as not
        // empty, and so does an Integer 0.
        return object.getClass().isArray() && Array.getLength(object) == 0;
    }

    // the array may be an Object[] or a primitive array such as byte[]
    public static boolean isArrayNullOrEmpty(Object array){
        // Array.getLength throws IllegalArgumentException for a non-null object that is not an
        // array.
        return array == null || Array.getLength(array) == 0;
    }

    public static String getEmptyStringIfNull(String text){
        return text == null ? "" : text;
    }
}
