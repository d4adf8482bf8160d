/*
 * Logcat wrappers tagged with Tracker's simple name: errors and warnings always print, debug lines
 * only when gated, and checkState turns a false condition into IllegalStateException.
 */
package com.minozo.android.sdk;

import android.util.Log;

class SdkLog {
    protected static boolean debugEnabled = false;
    private static String TAG = Tracker.class.getSimpleName();

    public static void logDebug(String toPrint, boolean forced) {
        if (debugEnabled || forced) {
            // Forced lines bypass debugEnabled and gain a prefix so they stand out.
            Log.d(TAG, (forced ? "Acme Metrics : " : "") + toPrint);
        }
    }

    public static void logDebug(String toPrint) {
        logDebug(toPrint, false);
    }

    public static void logError(String toPrint) {
        Log.e(TAG, toPrint);
    }

    public static void logWarning(String toPrint) {
        Log.w(TAG, toPrint);
    }

    public static void checkState(boolean result, String debugMessage){
        if(!result){
            throw new IllegalStateException(debugMessage);
        }
    }
}
