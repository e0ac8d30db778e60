package com.ixbefen.luokedownload.baseActivity;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import java.util.Locale;

public class StringUtils {

    /**
     * dark true gives dark status-bar text and icons (for a light bar), false light ones. Other
     * system UI flags are kept. Below API 23 nothing changes.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    //字节数转为B/KB/MB/GB文字，例如1536 -> "1.50 KB"
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.2f GB", (double) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.2f MB", (double) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.2f KB", (double) size / kb);
        }
        return size + " B";
    }

    /**
     * The suffix with its dot, as written ("movie.MP4" gives ".MP4"). A name without a dot in its
     * last path part, or null, gives "".
     */
    public static String lastName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot);
    }

    //秒数转为时:分:秒，例如3725 -> "01:02:05"
    public static String getTimeDes(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
