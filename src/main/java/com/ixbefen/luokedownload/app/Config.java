/*
 * Static fields hold global settings that any code can read or reassign while the app runs. Each
 * starts at the value shown.
 */
package com.ixbefen.luokedownload.app;

public class Config {

    public static boolean isShowAd=false;
    public static String MainUrl="";
    public static String qqSearchUrl ="";
    public static String HOST ="gosjson";

    public static String qqQunKey ="qqQunKey";//qq群的钥匙
    public static String qq="qqQunKey";
    public static String shareContent="";

    public static boolean isXunleiDownload =true;
}
