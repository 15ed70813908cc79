/*
 * Thin static wrapper over android.util.Log that puts one fixed tag on every message; only the
 * info level has a printf-style overload.
 */
package com.dranofen.app;

public class Log {

    public static final String TAG = "mp3converter";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void i(String format, Object... args) {
        // Formats with String.format first, so a format string that does not match its arguments
        // throws here instead of logging.
        i(String.format(format, args));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

}
