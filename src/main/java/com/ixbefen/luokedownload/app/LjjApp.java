package com.ixbefen.luokedownload.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.ixbefen.luokedownload.entity.CommonActivity;
import com.ixbefen.luokedownload.promisex.PromiseXCall;
import com.ixbefen.luokedownload.yyHttp.OneHttpUtil;

/**
 * The Application. On create it keeps its context for getContext(), sets up blankj's utilities
 * (ActivityUtils, ScreenUtils and the rest need it), builds a OneHttpUtil on the main thread (its
 * constructor sets the handler OneHttpUtil.getFile posts to) and starts OneHttpUtil.init.
 */
public class LjjApp extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        Utils.init(this);
        new OneHttpUtil();
        OneHttpUtil.init(this);
    }

    /**
     * Hands the observer to the CommonActivity in front; with no CommonActivity in front it is
     * not kept.
     */
    public void addBackPressObs(PromiseXCall<Boolean> obs) {
        Activity top = ActivityUtils.getTopActivity();
        if (top instanceof CommonActivity) {
            ((CommonActivity) top).addBackPressObs(obs);
        }
    }
}
