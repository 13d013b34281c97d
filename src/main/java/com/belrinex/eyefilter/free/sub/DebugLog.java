/*
 * Writes every app debug message to logcat at debug level under the one tag "EyeFilter".
 */
package com.belrinex.eyefilter.free.sub;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "EyeFilter";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
