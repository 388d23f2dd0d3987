package net.nend.android.internal.utilities;

import android.util.Log;

/**
 * Writes library messages to android.util.Log under one tag.
 */
public class Logger {
    /**
     * Every message, info or debug alike, goes out under this one tag.
     */
    private static final String TAG = "AdLibrary";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
