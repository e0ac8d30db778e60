/*
 * Bottom sheet that registers or logs in with an account name and password. A tap on text_login
 * checks the fields and posts them to the register endpoint. On code "200" it closes the hosting
 * activity, opens MainActivity and saves the nickname, a register flag, the access token and a
 * SHA-256 hash of the password as settings. A "4005" reply retries the same credentials against
 * the login endpoint with the same success steps, and any other register code gives no feedback.
 * The context passed in must be an Activity, since it is cast to one to finish the screen.
 */
package com.ixbefen.luokedownload.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.ixbefen.luokedownload.MainActivity;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.interfaces.jsonData;
import com.ixbefen.luokedownload.util.Json;
import com.ixbefen.luokedownload.util.RegisterLoginData;
import com.lxj.xpopup.core.BottomPopupView;

public class RegisterActivityTwo extends BottomPopupView {
    /**
     * Used for the Activity cast and the MainActivity intent; RegisterActivity passes itself here.
     */
    private Context mContext;

    @Override
    protected int getImplLayoutId() {
        return R.layout.agreement_dialog;
    }

    public RegisterActivityTwo(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    protected void onCreate() {
        super.onCreate();

        EditText phone = findViewById(R.id.edit_text);
        EditText password = findViewById(R.id.edit_pass);
        findViewById(R.id.text_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Emptiness is judged on trimmed text, so input made only of spaces counts as
                // empty. The single & evaluates both sides, which gives the same result as &&
                // here.
                if (!phone.getText().toString().trim().equals("") & !password.getText().toString().trim().equals("")){
                    // 账号和密码都过短时才提示不规范
                    if (!((phone.getText().toString().length() < 2)
                            &
                            (password.getText().toString().length() < 6))
                    ) {
                        // Reached when at least one length rule holds on the untrimmed text. Phone
                        // "a" with password "12345" is refused, while "a" with "123456", or "ab"
                        // with "1", gets here. Surrounding spaces count toward the length, but the
                        // trimmed values are what is sent.
                        RegisterLoginData.commonRegisterData(getContext(), phone.getText().toString().trim(), password.getText().toString().trim(), "http://api.service-host.example/api/user/register", new jsonData() {
                            @Override
                            public void getJsonData(String jsonData) {

                                    Object object = Json.newJSONObject(jsonData);
                                    // Only "200" and "4005" are handled; any other code leaves the
                                    // sheet open with no message.
                                    if ( Json.getString(object,"code").equals("200")){
                                        Log.e("RegisterData12","进入1");
                                        final Object obj = Json.getObj(object,"data");

                                        final String nick = Json.getString(obj,"nick");
                                        final String access_token = Json.getString(obj,"access_token");
                                            ((Activity)mContext).finish();
                                            // Finishes the host activity and starts MainActivity
                                            // before the settings are written. The writes use the
                                            // clicked view's context.
                                            getContext().startActivity(new Intent(mContext,MainActivity.class));
                                            FileUtils.saveSetting("name", nick, v.getContext());
                                            FileUtils.saveSetting("isRegister", "true", v.getContext());
                                            FileUtils.saveSetting("loginToken", access_token, v.getContext());
                                            // Stores the SHA-256 hex of the trimmed password
                                            // rather than the password itself; the login path
                                            // below writes the same hash.
                                            FileUtils.saveSetting("password", EncryptUtils.encryptSHA256ToString(password.getText().toString().trim()), v.getContext());


                                    }else if (Json.getString(object,"code").equals("4005")){
                                        // Retries with the trimmed credentials against the login
                                        // endpoint. The EditTexts are read again at callback time,
                                        // so any edits made while the register request was pending
                                        // are what gets sent.
                                        RegisterLoginData.commonRegisterData(getContext(), phone.getText().toString().trim(), password.getText().toString().trim(), "http://api.service-host.example/api/user/login", new jsonData() {
                                            @Override
                                            public void getJsonData(String jsonData) {

                                                    Log.e("RegisterData12","进入2");
                                                    Object object = Json.newJSONObject(jsonData);
                                                    // Login success repeats the register success steps
                                                    // line for line, so keep the two blocks in step when
                                                    // changing either.
                                                    if ( Json.getString(object,"code").equals("200")){
                                                        final Object obj = Json.getObj(object,"data");

                                                        final String nick = Json.getString(obj,"nick");
                                                        final String access_token = Json.getString(obj,"access_token");
                                                        ((Activity)mContext).finish();
                                                        getContext().startActivity(new Intent(mContext,MainActivity.class));
                                                        FileUtils.saveSetting("name", nick, v.getContext());
                                                        FileUtils.saveSetting("isRegister", "true", v.getContext());
                                                        FileUtils.saveSetting("loginToken", access_token, v.getContext());
                                                        FileUtils.saveSetting("password", EncryptUtils.encryptSHA256ToString(password.getText().toString().trim()), v.getContext());

                                                    }else {
                                                        // One message covers every non-200 login reply,
                                                        // whatever the server's reason.
                                                        toast(v.getContext(),"用户名已存在或密码错误");
                                                    }

                                            }

                                        });
                                    }

                            }
                        });

                    }else {
                        // Shown directly with Toast because this branch runs inside the click
                        // handler itself.
                        Toast.makeText(getContext(),"账号名不规范",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    toast(v.getContext(),"账号跟密码不能为空");

                }

            }
        });
    }
    /**
     * Posts the toast to the UI thread so it can be called from network callbacks as well as from
     * the click handler.
     */
    private void toast(final Context context, final String name){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,name,Toast.LENGTH_SHORT).show();

            }
        });
    }
}
