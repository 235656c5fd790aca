/*
 * Replacement for the platform SDK's log helper, over android.util.Log.
 */
package net.talveren.asdk.core;

import android.util.Log;

public class GLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
