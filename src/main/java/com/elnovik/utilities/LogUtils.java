/*
 * Thin wrappers over android.util.Log, one per level, with a shared tag for monetization messages.
 */
package com.elnovik.utilities;

import android.util.Log;

/**
 * Log helpers used across the app.
 */
public class LogUtils {

    public static final String TAG_MONETIZATION = "Monetization";

    public static void LOGD(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so a null still logs instead
        // of reaching Log as null.
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGV(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
