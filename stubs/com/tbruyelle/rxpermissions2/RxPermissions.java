// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks the system for runtime
// permissions and reports its answers as an Observable. What the system already grants is
// reported at once; the rest is requested from the activity and reported when the system answers.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

public class RxPermissions {

    private static final AtomicInteger KEYS = new AtomicInteger();
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> asked = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(permission)) emitter.onNext(new Permission(permission, true, false));
                else asked.add(permission);
            }
            if (asked.isEmpty()) {
                emitter.onComplete();
                return;
            }
            ask(asked.toArray(new String[0]), answers -> {
                for (String permission : asked) {
                    Boolean answer = answers.get(permission);
                    boolean granted = answer != null ? answer : isGranted(permission);
                    emitter.onNext(new Permission(permission, granted,
                            !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
                }
                emitter.onComplete();
            });
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void ask(String[] permissions, ActivityResultCallback<Map<String, Boolean>> callback) {
        if (activity instanceof ComponentActivity) {
            // The activity hands the system's answer (onRequestPermissionsResult) to its registry.
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "rxpermissions#" + KEYS.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        launcher[0].unregister();
                        callback.onActivityResult(result);
                    });
            launcher[0].launch(permissions);
            return;
        }
        // Any other activity: its state is read again when it returns from the system's
        // permission screen.
        Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a != activity) return;
                app.unregisterActivityLifecycleCallbacks(this);
                callback.onActivityResult(Collections.emptyMap());
            }

            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        ActivityCompat.requestPermissions(activity, permissions, 0x52);
    }
}
