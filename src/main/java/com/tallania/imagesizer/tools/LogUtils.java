/*
 * Writes error messages to Logcat under the fixed ImageSizer tag.
 */
package com.tallania.imagesizer.tools;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ImageSizer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
