/*
 * Shows the registration choice with two paths: register a new account, or log in with a key the
 * user types. Both first dismiss RegisterActivity.mRegisterPopup, then call RegisterLoginData and
 * check the JSON answer for code "200" before saving settings through FileUtils. Registering opens
 * RegisterSucceedDialog with the raw answer and keeps it in the static mSucceedPopup, which that
 * dialog's buttons dismiss. Logging in saves the returned nick and token and starts MainActivity.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.ixbefen.luokedownload.MainActivity;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.activity.RegisterActivity;
import com.ixbefen.luokedownload.interfaces.jsonData;
import com.ixbefen.luokedownload.util.Json;
import com.ixbefen.luokedownload.util.RegisterLoginData;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class RegisterDialog extends BasePopupView {
    private Context mContext;
    public RegisterDialog(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    protected int getInnerLayoutId() {
        return R.layout.register_dialog;
    }

    /**
     * Static so RegisterSucceedDialog can dismiss it; it is replaced each time a register answer
     * arrives.
     */
    public static BasePopupView mSucceedPopup;

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.register_succeed).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice popup is gone before the request is sent, whatever the answer turns
                // out to be.
                RegisterActivity.mRegisterPopup.dismiss();

                RegisterLoginData.registerData(view.getContext(), new jsonData() {
                    @Override
                    public void getJsonData(String jsonData) {

                        // These settings are saved only for code "200". The body is passed on to
                        // RegisterSucceedDialog, which checks the code too.
                        if (Json.getString(Json.newJSONObject(jsonData),"code").equals("200")){
                            FileUtils.saveSetting("isRegister","true",view.getContext());
                            FileUtils.saveSetting("loginLink","common",view.getContext());
                        }

                        // ThreadUtils.runOnUiThread makes sure the popup is shown on the main
                        // thread whichever thread delivers the answer. It opens for any code, not
                        // only "200", and RegisterSucceedDialog then reads the code itself.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // dismissOnTouchOutside(false) keeps the result up until one of
                                // its own buttons calls mSucceedPopup.dismiss().
                                mSucceedPopup= new XPopup.Builder(view.getContext())
                                        .moveUpToKeyboard(false)
                                        .dismissOnTouchOutside(false)
                                        .hasShadowBg(true)
                                        .isClickThrough(false)
                                        .isDestroyOnDismiss(false)
                                        .asCustom(new RegisterSucceedDialog(view.getContext(),jsonData))
                                        .show();
                            }
                        });

                    }
                });
            }
        });

        findViewById(R.id.register_succeed2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.mRegisterPopup.dismiss();
                // Opens XPopup's input-confirm dialog for the key; isDestroyOnDismiss(true) lets
                // it be rebuilt fresh on each click.
                new XPopup.Builder(view.getContext())
                        .hasStatusBarShadow(false)
                        .isDestroyOnDismiss(true)
                        .autoOpenSoftInput(true)
                        .isDarkTheme(false)//是否使用暗色调的背景
                        .isViewMode(true)
                        .asInputConfirm("请输入秘钥", null, null,null,
                                new OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        // Empty input, or only spaces, is rejected.
                                        if (!text.trim().equals("")){
                                            // The trimmed key is what is sent, so an input of "
                                            // abc " logs in as "abc".
                                            RegisterLoginData.loginData(getContext(), text.trim(), new jsonData() {
                                                @Override
                                                public void getJsonData(String jsonData) {
                                                    Object jsonObject=Json.newJSONObject(jsonData);

                                                    // Only code "200" changes anything; any other answer
                                                    // leaves the settings and the screen as they are,
                                                    // with no message.
                                                    if (Json.getString(jsonObject,"code").equals("200")){
                                                        Object dataObj = Json.getObj(jsonObject,"data");
                                                        String nick= Json.getString(dataObj,"nick");
                                                        String access_token= Json.getString(dataObj,"access_token");

                                                        // Five settings are written before MainActivity
                                                        // starts. The nick is saved as "name", and
                                                        // "ismember" is set to "0", the value that makes
                                                        // PopupSelect show its register popup. The token is
                                                        // saved as "loginToken", followed by the same
                                                        // "isRegister" and "loginLink" pair that
                                                        // registration saves.
                                                        FileUtils.saveSetting("name",nick,getContext());
                                                        FileUtils.saveSetting("ismember","0",getContext());
                                                        FileUtils.saveSetting("loginToken",access_token,getContext());
                                                        FileUtils.saveSetting("isRegister","true",view.getContext());
                                                        FileUtils.saveSetting("loginLink","common",view.getContext());
                                                        view.getContext().startActivity(new Intent(view.getContext(), MainActivity.class));


                                                    }
                                                }
                                            });
                                        }else {
                                            Toast.makeText(view.getContext(),"请输入秘钥",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        .show();
            }
        });



    }
}
