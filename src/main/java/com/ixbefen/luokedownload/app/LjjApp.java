package com.ixbefen.luokedownload.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixbefen.luokedownload.entity.CommonActivity;
import com.ixbefen.luokedownload.promisex.PromiseXCall;
import com.ixbefen.luokedownload.yyHttp.OneHttpUtil;

/**
 * The Application. On create it keeps its context for getContext(), builds the OneHttpUtil
 * instance (its constructor sets the handler OneHttpUtil.getFile posts to) on the main thread and
 * starts OneHttpUtil.init. It also tracks the activity in front, so a back-press observer added
 * here goes to that activity's list, which is the list CommonActivity.onBackPressed asks.
 */
public class LjjApp extends Application {

    private static Context sContext;
    private OneHttpUtil mOneHttpUtil;
    private Activity mTopActivity;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        mOneHttpUtil = new OneHttpUtil();
        OneHttpUtil.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mTopActivity == activity) {
                    mTopActivity = null;
                }
            }
        });
    }

    /**
     * Hands the observer to the CommonActivity in front; with no CommonActivity in front it is
     * not kept.
     */
    public void addBackPressObs(PromiseXCall<Boolean> obs) {
        if (mTopActivity instanceof CommonActivity) {
            ((CommonActivity) mTopActivity).addBackPressObs(obs);
        }
    }
}
