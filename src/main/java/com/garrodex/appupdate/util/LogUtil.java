package com.garrodex.appupdate.util;

import android.util.Log;

/**
 * Log output of the update module.
 */
public class LogUtil {

    public static void D(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
