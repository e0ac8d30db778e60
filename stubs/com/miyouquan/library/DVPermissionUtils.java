// Stand-in for DVPermissionUtils (com.miyouquan.library, a private library): checks and requests
// runtime permissions, answering from the system's real permission state.
package com.miyouquan.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DVPermissionUtils {

    public static final String[] PERMISSION_FILE_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static String[] arrayConcatAll(String[]... arrays) {
        List<String> all = new ArrayList<>();
        for (String[] array : arrays) all.addAll(Arrays.asList(array));
        return all.toArray(new String[0]);
    }

    public static boolean verifyHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks through the given activity, or the top one when given another context. */
    public static void requestPermissions(Context context, String[] permissions, OnPermissionListener listener) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityUtils.getTopActivity();
        new RxPermissions(activity).requestEach(permissions).toList().subscribe(answers -> {
            boolean granted = true;
            for (Permission answer : answers) granted &= answer.granted;
            report(granted, listener);
        });
    }

    private static void report(boolean granted, OnPermissionListener listener) {
        if (granted) listener.onPermissionGranted();
        else listener.onPermissionDenied();
    }
}
