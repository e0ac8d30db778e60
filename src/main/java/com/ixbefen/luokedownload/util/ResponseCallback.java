package com.ixbefen.luokedownload.util;

/**
 * Callback for a server response body: succeed gets the body, which the subclass sorts into
 * responseSucceed or responseFailed.
 */
public abstract class ResponseCallback {

    public abstract void succeed(String response);

    public abstract void responseSucceed(String response);

    public abstract void responseFailed(String response);
}
