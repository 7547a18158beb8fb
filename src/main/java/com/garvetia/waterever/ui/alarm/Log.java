/*
 * Static wrappers that log under the single tag AlarmClock through android.util.Log; only w is
 * public, and the other methods are package-private.
 */
package com.garvetia.waterever.ui.alarm;

public class Log {
     public final static String LOGTAG = "AlarmClock";
    public final static boolean LOGV = true;

    public static void w(String logMe) {
        android.util.Log.w(LOGTAG, logMe);
    }

    static void i(String logMe) {
        android.util.Log.i(LOGTAG, logMe);
    }

    static void e(String logMe) {
        android.util.Log.e(LOGTAG, logMe);
    }

    static void e(String logMe, Exception ex) {
        android.util.Log.e(LOGTAG, logMe, ex);
    }

}
