/*
 * Shows the result of a registration passed in as a JSON string. On code "200" it takes the "data"
 * field as the member key, stores it, and logs in with it right away. The key is shown in a text
 * view. The confirm button replaces the hosting Activity with MainActivity and copies the key to
 * the clipboard. Both buttons dismiss RegisterDialog.mSucceedPopup, so this dialog must be the one
 * shown through that field.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbefen.luokedownload.MainActivity;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.interfaces.jsonData;
import com.ixbefen.luokedownload.util.Json;
import com.ixbefen.luokedownload.util.RegisterLoginData;
import com.lxj.xpopup.core.BasePopupView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSucceedDialog extends BasePopupView {
    private String mData;
    private String mMemberName;

    private Context mContext;
    public RegisterSucceedDialog(Context context,String string) {
        super(context);
        mData=string;
        mContext=context;

    }



    @Override
    protected int getInnerLayoutId() {
        return R.layout.register_succeed_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        try {

            JSONObject jsonObject=new JSONObject(mData);
            String code=jsonObject.getString("code");
            // The "msg" value is discarded, but getString still throws JSONException when the key
            // is missing, as it does for "code" and "data", and that skips the whole block.
            jsonObject.getString("msg");
            String data=jsonObject.getString("data");
            // The name is set only for code "200"; otherwise, or after a JSONException, it stays null.
            if (code.equals("200")){
                mMemberName=data;


                FileUtils.saveSetting("cobeName",mMemberName,getContext());


                // The key is read back from the "cobeName" setting just written and used to log
                // in. On code "200" the nick, "ismember" and token are saved, but unlike
                // RegisterDialog's key login no screen is started.
                RegisterLoginData.loginData(getContext(), FileUtils.readSettingFile("cobeName",getContext()), new jsonData() {
                    @Override
                    public void getJsonData(String jsonData) {
                        Object jsonObject=Json.newJSONObject(jsonData);

                        if (Json.getString(jsonObject,"code").equals("200")){
                            Object dataObj = Json.getObj(jsonObject,"data");
                            String nick= Json.getString(dataObj,"nick");
                            String access_token= Json.getString(dataObj,"access_token");

                            FileUtils.saveSetting("name",nick,getContext());
                            FileUtils.saveSetting("ismember","0",getContext());
                            FileUtils.saveSetting("loginToken",access_token,getContext());

                        }
                    }
                });

            }



        } catch (JSONException e) {
            e.printStackTrace();
        }




        TextView textView=findViewById(R.id.register_succeed_text3);
        textView.setText(mMemberName);


        findViewById(R.id.register_succeed_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterDialog.mSucceedPopup.dismiss();
            }
        });

        findViewById(R.id.register_succeed).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // mContext is cast to Activity, so this dialog must be created with an Activity
                // context or the click throws ClassCastException. MainActivity is then started
                // from that same Activity.
                Activity activity = (Activity) mContext;
                activity.finish();
                Intent intent = new Intent(mContext,MainActivity.class);
                activity.startActivity(intent);

                // Any failure while copying the key is swallowed, and the popup is still dismissed
                // afterwards.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(mMemberName);
                    Toast.makeText(getContext(),"已复制登录秘钥",Toast.LENGTH_SHORT).show();
                }catch (Exception e){

                }
                RegisterDialog.mSucceedPopup.dismiss();
            }
        });
    }
}
