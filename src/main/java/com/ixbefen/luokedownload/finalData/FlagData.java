/*
 * Holds string constants. DownloadFragment uses ISMEMBERS and COUNT as keys for FileUtils setting
 * reads and ISSHOWDIALOG as the key for a write.
 */
package com.ixbefen.luokedownload.finalData;

public class FlagData {
    public static final String VERSIONSNAME="versionsName";
    public static final String SYSTEMCODE="systemCode";
    /**
     * DownloadFragment compares this setting's value against "0", "1" and "2".
     */
    public static final String ISMEMBERS="ismember";
    public static final String PASSWORD="password";
    public static final String NAME="name";
    public static final String EMAILQQ="emailQQ";
    public static final String CODENAME="cobeName";
    public static final String DEVICEID="deviceId";
    public static final String ISSHOWDIALOG="isShowDialog";
    public static final String EVERYDAYTIME="everyday";
    public static final String COUNT="count";
    public static final String LOGINTOKEN="loginToken";
    public static final String ISFRAGMENT="isFragment";
    public static final String ISREGISTER="isRegister";
    public static final String LOGINLINK="loginLink";

    public static final String ACTION_ONE="one_brodest";
}
