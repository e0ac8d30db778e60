/*
 * Full-screen XPopup for a password lock. withSetPwd creates it in mode 0 and withPwdOpen in mode
 * 1, and open shows it so that the back key dismisses it only in mode 0. Static helpers read the
 * "set_pwd" flag and read or write the "enable" flag in preferences named after the app's package,
 * both false by default. setResult stores the callback and returns this, so it can be chained
 * before open.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;
import android.content.SharedPreferences;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.FullScreenPopupView;

public class PasswordLock extends FullScreenPopupView {

    public interface Result {
        void result(PasswordLock view, boolean success);
    }

    private Result result;
    private int mode = 0;
    public PasswordLock(Context context) {
        super(context);
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public PasswordLock setResult(Result result) {
        this.result = result;
        return this;
    }

    public void open() {
        // mode must be set before this call, because it is read once while the popup is built; the
        // factory methods set it.
        new XPopup.Builder(getContext())
                .dismissOnBackPressed(mode == 0)
                .asCustom(this).show();
    }

    private SharedPreferences sharedPreferences;
    public static boolean isSetPwd(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("set_pwd", false);
    }

    public static boolean enablePassLock(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("enable", false);
    }


    public static void enablePassLock(Context context, boolean enable) {
        // commit writes synchronously, so a following enablePassLock(context) read already sees
        // the new value.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("enable", enable).commit();
    }
    public static PasswordLock withSetPwd(Context context) {
        PasswordLock pwdLock = new PasswordLock(context);
        pwdLock.mode = 0;
        return pwdLock;
    }

    public static PasswordLock withPwdOpen(Context context) {
        PasswordLock pwdLock = new PasswordLock(context);
        pwdLock.mode = 1;
        return pwdLock;
    }
}
