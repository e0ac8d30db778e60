/*
 * Static helpers of the update module that copy text to the clipboard and open a link in another
 * app.
 */
package com.garrodex.appupdate.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class Utils {

    public static void setClipboardText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null text is stored as an empty clip rather than passed on.
        clipboard.setPrimaryClip(ClipData.newPlainText("update", text == null ? "" : text));
    }

    /**
     * Opens the link in a browser; an empty link or no app to open it shows a toast.
     */
    public static void openUrl(Context context, String url) {
        // The check runs before trimming, so a link made only of spaces passes it and is parsed as
        // the trimmed string.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "链接为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            // The flag lets a non-activity context start the browser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.E("Utils", "openUrl: " + e);
            Toast.makeText(context, "没有可打开链接的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
