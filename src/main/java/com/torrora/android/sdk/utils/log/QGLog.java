/*
 * One static switch, shared by the whole process, decides whether debug lines are written;
 * setDebugMod changes it for all later calls.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's log: errors always, debug lines only in debug mode.
 */
public class QGLog {

    /**
     * Off until setDebugMod(true), so d writes nothing by default.
     */
    private static boolean debug = false;

    public static void setDebugMod(boolean debugMode) {
        debug = debugMode;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
