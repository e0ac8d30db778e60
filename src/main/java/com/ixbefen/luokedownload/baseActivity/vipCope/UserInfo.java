package com.ixbefen.luokedownload.baseActivity.vipCope;

/**
 * The logged-in user as the user service's "data" object gives it, stored by AppPref as JSON.
 */
public class UserInfo {
    public String nick;
    public String user;
    public String create_time;
    public String token;
    public String enable;
    public String access_token;
}
