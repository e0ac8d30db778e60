package com.ixbefen.luokedownload.bt.constant;

/**
 * Status codes are plain tags, not an ordered scale: STATUS_PAUSE is 0 yet STATUS_PREPARE_PAUSE is
 * 888, so compare them only by equality.
 */
public class XLConstant {

    // 0.Thunder, 1.Flash
    public static final int DOWNLOAD_ENGINE_THUNDER = 0;
    public static final int DOWNLOAD_ENGINE_FLASH = 1;

    // state value preparing
    public static final int STATUS_PREPARE = 777;

    // state value awaiting
    public static final int STATUS_AWAIT = 666;

    // state pause and pause in prepared
    public static final int STATUS_PAUSE = 0;
    public static final int STATUS_PREPARE_PAUSE = 888;

    // state value downloading
    public static final int STATUS_DOWNLOADING = 1;

    // state complete
    public static final int STATUS_COMPLETE = 2;

    // state failed
    public static final int STATUS_FAILED = 3;

    // pause but low battery
    public static final int STATUS_PAUSE_LOW_BATTERY = 111;
    public static final int STATUS_PAUSE_MOBILE_NETWORK = 222;

}
