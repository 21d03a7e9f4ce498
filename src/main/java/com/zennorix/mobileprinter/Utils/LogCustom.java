/*
 * Wraps android.util.Log so every message carries a tag built from the call site. i and e format
 * the message, and getTag walks the current stack to the first frame outside this class and
 * JavaOp.
 */
package com.zennorix.mobileprinter.Utils;

import android.util.Log;

/**
 * Logs through android.util.Log. The tag is the class, method and line that called in, e.g.
 * "ImageOp.load:471", so {@code LogCustom.i()} alone marks where the code has got to.
 */
public class LogCustom {

    // the arguments in the order given, e.g. i(width, "width") or i("tag", "message")
    public static void i(Object... args){
        // Arguments are joined by single spaces, and each is turned to text as String.valueOf
        // would. A null shows as "null", and no arguments give an empty message.
        StringBuilder message = new StringBuilder();
        if(args != null){
            for (Object arg : args) {
                if(message.length() != 0){
                    message.append(" ");
                }
                message.append(arg);
            }
        }
        Log.i(getTag(), message.toString());
    }

    public static void e(String message){
        Log.e(getTag(), String.valueOf(message));
    }

    public static void e(Throwable throwable){
        // Passing the throwable as well appends its stack trace to the entry.
        Log.e(getTag(), String.valueOf(throwable), throwable);
    }

    // the first caller outside LogCustom and JavaOp, so a failed check names the line that made it
    static String getTag(){
        // JavaOp is skipped too, so a failed JavaOp check is tagged with the method that called
        // the check.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if(!className.equals(LogCustom.class.getName()) && !className.equals(JavaOp.class.getName())){
                // Keeps only the part after the last dot, so an anonymous class shows as e.g.
                // LocationService$1.onSuccess.
                return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName() + ":" + element.getLineNumber();
            }
        }
        // Reached only when every frame belongs to these two classes.
        return LogCustom.class.getSimpleName();
    }
}
