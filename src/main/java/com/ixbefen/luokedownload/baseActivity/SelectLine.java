package com.ixbefen.luokedownload.baseActivity;

import android.content.Intent;

/**
 * Shared download mode tag and service intent, set before records are posted for downloading.
 */
public class SelectLine {
    public static String mTagDownload;
    public static Intent mIntentService;
}
