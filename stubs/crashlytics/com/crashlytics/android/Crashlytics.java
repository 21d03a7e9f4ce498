// Stand-in for the Crashlytics crash-reporting kit, which no registry here serves: a plain
// stand-in that writes to the device log instead of sending reports. Only the members the app calls.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /** The callers pass response codes as the priority, so it is logged as text. */
    public static void log(int priority, String tag, String msg) {
        Log.i(tag, priority + ": " + msg);
    }

    public static void log(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void logException(Throwable throwable) {
        // Only writes to the device log; the real kit records the throwable as a non-fatal crash
        // report.
        Log.e(TAG, "logException", throwable);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user: " + name);
    }
}
