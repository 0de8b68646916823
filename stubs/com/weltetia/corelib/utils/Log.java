/*
 * Stand-in for the host's logging utility (com.weltetia.corelib), which can't be had here:
 * the D and E flags, and d and e writing to android.util.Log.
 */
package com.weltetia.corelib.utils;

public final class Log {

    public static boolean D = true;
    public static boolean E = true;

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
