package com.ixbefen.luokedownload.baseActivity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.ixbefen.luokedownload.app.LjjApp;

import java.io.File;
import java.util.Locale;

public class IntentUtils {

    /**
     * A VIEW intent for the file, shared through the manifest's FileProvider, typed by its suffix
     * (any type when the suffix is unknown) and startable from a non-activity context.
     */
    public static Intent getFileIntent(String path) {
        Uri uri = FileProvider.getUriForFile(LjjApp.getContext(), "com.ixbefen.p2pdownload", new File(path));
        String suffix = StringUtils.lastName(path);
        String type = suffix.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
