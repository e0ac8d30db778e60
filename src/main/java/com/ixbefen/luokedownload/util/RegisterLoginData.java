/*
 * Every public call funnels into send. send builds an OkHttp request, posting a form when it is
 * given one and issuing a GET otherwise. It adds the stored login token and queues the call on
 * OneHttpUtil's shared client. An unbuildable URL, a network failure and an unreadable body all
 * still reach the jsonData callback through deliver, on the main thread.
 */
package com.ixbefen.luokedownload.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.interfaces.jsonData;
import com.ixbefen.luokedownload.yyHttp.OneHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the user service and the membership shop. Every answer body is handed to the
 * jsonData callback on the main thread; a request that fails hands over a body whose code is not
 * "200".
 */
public class RegisterLoginData {

    /**
     * Base of the user-service endpoints; the method name, such as quickRegister, is appended.
     */
    private static final String USER_HOST = "http://api.service-host.example/api/user/";
    /**
     * Base of the membership shop endpoints, used by activateCode.
     */
    private static final String VIP_HOST = "http://app.vip-shop.example/api/vip/";

    /**
     * Bound to the main looper, so deliver runs callbacks on the UI thread whichever OkHttp thread
     * finished the call.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    // 一键注册：返回的 data 是新的登录秘钥
    public static void registerData(Context context, jsonData jsonData) {
        // An empty form still makes this a POST, one with no fields.
        post(context, USER_HOST + "quickRegister", new FormBody.Builder(), jsonData);
    }

    // 秘钥登录
    public static void loginData(Context context, String key, jsonData jsonData) {
        post(context, USER_HOST + "keyLogin", new FormBody.Builder().add("key", value(key)), jsonData);
    }

    // 账号密码注册或登录，由 url 决定
    public static void commonRegisterData(Context context, String user, String password, String url, jsonData jsonData) {
        post(context, url, new FormBody.Builder()
                .add("user", value(user))
                .add("password", value(password)), jsonData);
    }

    public static void bindingEmailData(Context context, String email, String code, String emailCode, String url, jsonData jsonData) {
        post(context, url, new FormBody.Builder()
                .add("email", value(email))
                .add("code", value(code))
                .add("emailCode", value(emailCode)), jsonData);
    }

    /**
     * A null body makes send issue a GET to the given url.
     */
    public static void getMemberData(Context context, String url, jsonData jsonData) {
        send(context, url, null, jsonData);
    }

    // 激活码开通会员
    public static void activateCode(Context context, String code, jsonData jsonData) {
        post(context, VIP_HOST + "activation", new FormBody.Builder().add("code", value(code)), jsonData);
    }

    public static void shopPayOrderData(Context context, String url, String shopId, String payId, String channel, jsonData jsonData) {
        post(context, url, new FormBody.Builder()
                .add("shopId", value(shopId))
                .add("payId", value(payId))
                .add("channel", value(channel)), jsonData);
    }

    /**
     * Turns null into an empty field so each form entry has a value.
     */
    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static void post(Context context, String url, FormBody.Builder form, jsonData jsonData) {
        send(context, url, form.build(), jsonData);
    }

    private static void send(Context context, String url, RequestBody body, final jsonData jsonData) {
        Request request;
        try {
            // url can throw for a malformed address; the catch below turns that into a failure
            // body instead of an exception at the caller.
            Request.Builder builder = new Request.Builder().url(url);
            if (body != null) {
                builder.post(body);
            }
            // 已登录时带上 loginToken，服务器据此识别用户
            String token = FileUtils.readSettingFile(FlagData.LOGINTOKEN, context);
            // "one" and an empty string are both taken as no stored token, so no header is sent.
            if (!token.equals("one") && !token.equals("")) {
                builder.header("token", token);
            }
            request = builder.build();
        } catch (Exception e) {
            deliver(jsonData, failed(e.toString()));
            return;
        }
        // enqueue runs the call off the calling thread; both outcomes end in deliver.
        OneHttpUtil.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(jsonData, failed(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // Any HTTP status is delivered as its body; only a read error becomes a
                    // failure body.
                    body = response.body().string();
                } catch (IOException e) {
                    body = failed(e.toString());
                } finally {
                    // Closing in finally frees the connection even when reading the body fails.
                    response.close();
                }
                deliver(jsonData, body);
            }
        });
    }

    /**
     * Builds the body callers see on failure: code "-1", which is not "200", and msg holding the
     * exception text after a fixed prefix.
     */
    private static String failed(String msg) {
        JSONObject object = new JSONObject();
        object.put("code", "-1");
        object.put("msg", "网络请求失败: " + msg);
        return object.toJSONString();
    }

    private static void deliver(final jsonData jsonData, final String body) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                jsonData.getJsonData(body);
            }
        });
    }
}
