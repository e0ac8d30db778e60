/*
 * Keeps user data in the private "App" SharedPreferences file. get() lazily builds one shared
 * instance from LjjApp's context. The other methods read and write the "avatar" string and the
 * "userInfo" entry, which holds a UserInfo as Gson JSON.
 */
package com.ixbefen.luokedownload.baseActivity.vipCope;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixbefen.luokedownload.app.LjjApp;

public class AppPref {

    private SharedPreferences sharedPreferences;
    public static AppPref pref;

    public AppPref(SharedPreferences app) {
        this.sharedPreferences = app;
    }

    public String getUserAvatar() {
        if (sharedPreferences.contains("avatar"))
            return sharedPreferences.getString("avatar", null);
        return null;
    }

    /**
     * Not synchronized: the first call creates the instance and later calls reuse it.
     */
    public static AppPref get() {
        if (pref == null) {
            pref = new AppPref(LjjApp.getContext().getSharedPreferences("App", Context.MODE_PRIVATE));
        }
        return pref;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public void setUserAvatar(String path) {
        sharedPreferences.edit().putString("avatar", path).commit();
    }

    public void setUserInfo(UserInfo data) {
        sharedPreferences.edit().putString("userInfo", new Gson().toJson(data)).commit();
    }

    public UserInfo getUserInfo() {
        if (sharedPreferences.contains("userInfo")) {
            return new Gson().fromJson(sharedPreferences.getString("userInfo", ""), UserInfo.class);
        }
        return null;
    }

    /**
     * Gson writes null as the JSON text null, so getUserInfo then yields null even though the
     * "userInfo" key exists.
     */
    public void loginOut() {
        setUserInfo(null);
    }
}
