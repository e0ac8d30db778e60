// Stand-in for the analytics SDK's logger (com.efs.sdk.base.core.util.Log): hands on to
// android.util.Log.
package com.efs.sdk.base.core.util;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
