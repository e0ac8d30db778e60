/*
 * Shows a popup that links an email address to the account in two steps. The send button (button3)
 * checks that the address ends in "qq.com". It then starts a countdown on that button and requests
 * a code, saving the reply's data under the "emailCede" setting when the code is "200". The
 * confirm button (button2) posts the address, the typed code and that stored "emailCede" value to
 * the bind endpoint. On a "绑定成功" message it stores the address as "emailQQ", which MessageCoenter
 * reads back. Confirm and cancel both close the popup through the static
 * MessageCoenter.mEmailPopup, so the popup must have been shown from there.
 */
package com.ixbefen.luokedownload.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.interfaces.jsonData;
import com.ixbefen.luokedownload.util.Json;
import com.ixbefen.luokedownload.util.RegisterLoginData;
import com.lxj.xpopup.core.BasePopupView;

public class EmailBinding extends BasePopupView {

    private Context mContext;
    /**
     * Seconds left on the send button. It counts from 60 down to 0, reaches -1 to end a run, and
     * startTimer then resets it to 60.
     */
    private int timer = 60;
    public EmailBinding(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText editText1 = findViewById(R.id.edit1);
        EditText editText2 = findViewById(R.id.edit2);
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suffix test runs on the untrimmed text, so an address with a trailing space
                // is rejected even though the trimmed value is what gets sent.
                if (editText1.getText().toString().endsWith("qq.com")){
                    // The countdown starts before the request, so the button is disabled at once
                    // and stays disabled for the whole countdown, whatever the server answers.
                    startTimer();
                    RegisterLoginData.getMemberData(mContext, "http://api.service-host.example/api/user/sendEmailCode?email=" + Uri.encode(editText1.getText().toString().trim()), new jsonData() {
                        @Override
                        public void getJsonData(String jsonData) {
                            Object object = Json.newJSONObject(jsonData);

                            if ( Json.getString(object,"code").equals("200")){
                                // Only a "200" reply stores the returned data. On any other code
                                // the earlier "emailCede" value, if any, stays in place and is
                                // what button2 later sends.
                                FileUtils.saveSetting("emailCede",Json.getString(object,"data"),mContext);
                            }
                        }
                    });
                }else {
                    Toast.makeText(mContext,"请输入正确的格式",Toast.LENGTH_SHORT).show();
                }

            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code field skips the request entirely, but the popup below is still
                // dismissed.
                if (!editText2.getText().toString().equals("")){
                    final String email = editText1.getText().toString().trim();
                    String code = editText2.getText().toString().trim();
                    // Reads the value saved by the send step; it is sent alongside the code the
                    // user typed.
                    String emailCede = FileUtils.readSettingFile("emailCede", mContext);
                    RegisterLoginData.bindingEmailData(mContext, email,  code , emailCede , "http://api.service-host.example/api/user/bindEmail",new jsonData() {
                        @Override
                        public void getJsonData(String jsonData) {
                            Log.e("RegisterLoginData12",jsonData);
                            Object object = Json.newJSONObject(jsonData);

                            if ( Json.getString(object,"code").equals("200")){
                                final String msg = Json.getString(object,"msg");
                                // Only the toast and the save are posted to the UI thread, so they
                                // run there whichever thread delivers the callback.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A "200" reply with any other message shows nothing and
                                        // does not save the address.
                                        if (msg.equals("绑定成功")){
                                            FileUtils.saveSetting("emailQQ",email,mContext);
                                            Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else {
                                final String msg = Json.getString(object,"msg");
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
                // Runs right after the request is started, so the popup closes before the reply
                // arrives and results show up only as toasts.
                MessageCoenter.mEmailPopup.dismiss();
            }
        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageCoenter.mEmailPopup.dismiss();
            }
        });


    }

    @Override
    protected int getInnerLayoutId() {
        return  R.layout.layout_emil;
    }

    /**
     * Each call shows the current value and schedules the next call one second later. Starting
     * from 60, the button shows 60 down to 0, and about 61 seconds pass before it is enabled
     * again. Disabling the button keeps a second click from starting another chain while one is
     * running.
     */
    public void startTimer(){
        if(timer < 0){
            findViewById(R.id.button3).setEnabled(true);
            ((TextView)findViewById(R.id.button3)).setText("重新发送");
            // 重置倒计时，以便再次发送
            timer = 60;
            return;
        }
        findViewById(R.id.button3).setEnabled(false);
        ((TextView)findViewById(R.id.button3)).setText("" + timer);
        // Handler() with no argument binds to the current thread's Looper. The first call comes
        // from a click on the main thread, so every later tick also runs there.
        new Handler().postDelayed(() -> {
            timer--;
            startTimer();
        }, 1000);


    }
}
