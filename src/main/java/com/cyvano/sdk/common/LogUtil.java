/*
 * Thin wrappers that send info, debug and error messages to android.util.Log under one tag, so SDK
 * output can be filtered together.
 */
package com.cyvano.sdk.common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CyvanoSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
