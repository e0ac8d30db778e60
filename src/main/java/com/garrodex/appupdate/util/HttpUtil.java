/*
 * Each get runs on its own new thread. It opens an HttpURLConnection with 15-second connect and
 * read timeouts and reads the whole body as UTF-8, taking the error body when the status is 400 or
 * more. It then posts the text to the main looper. Any exception is logged and leaves the text
 * empty. The callback is invoked once per call, and it cannot tell an error body from a normal
 * one, because no status code is passed on.
 */
package com.garrodex.appupdate.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests of the update module. The answer text reaches the CallBack on the main thread;
 * a failed request hands over an empty string.
 */
public class HttpUtil {

    public interface CallBack {
        void onCallBack(String response);
    }

    /**
     * Bound to the main looper when the object is built, so the callback lands on the main thread
     * whichever thread calls get.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void get(final String url, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = "";
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(15_000);
                    conn.setReadTimeout(15_000);
                    // getErrorStream can return null when there is no body; in that case the empty
                    // string is delivered.
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        in.close();
                        response = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    LogUtil.E("HttpUtil", "get " + url + ": " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The result is copied into a final local so the posted Runnable can capture it.
                final String result = response;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onCallBack(result);
                    }
                });
            }
        }).start();
    }
}
