/*
 * Interprets a JSON reply to a file-URL request and routes it to abstract callbacks that
 * subclasses implement. A "code" of 200 leads to fileUrlSucceed with data.url, 888 leads to
 * unusable, and any other code passes "msg" to fileUrlFailed. Transport failures also end in
 * fileUrlFailed.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixbefen.luokedownload.util.ResponseCallback;

public abstract class FileUrlCallback extends ResponseCallback {


    @Override
    public void succeed(String response) {
        Log.d("FileUrlCallback", "succeed exec");
        try {
            JSONObject json = (JSONObject) JSONObject.parse(response);
            int code = json.getIntValue("code");
            if (code == 200) {
                responseSucceed(response);
            } else if (code == 888) {
                unusable();
            } else {
                fileUrlFailed(json.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that fails to parse, or is not a JSON object, is reported to fileUrlFailed
            // as the exception text.
            fileUrlFailed(e.toString());
        }
    }


    @Override
    public void responseSucceed(String response) {
        try {
            fileUrlSucceed(((JSONObject) JSONObject.parse(response)).getJSONObject("data").getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
            fileUrlFailed(e.toString());
        }
    }

    @Override
    public void responseFailed(String response) {
        fileUrlFailed(response);
    }

    // 不可用
    public abstract void unusable();

    // 得到链接
    public abstract void fileUrlSucceed(String url);

    // 得到链接失败
    public abstract void fileUrlFailed(String errorMsg);
}
