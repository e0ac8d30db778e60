/*
 * Shows the account screen: the stored name, the stored key text ("cobeName") and, once one has
 * been bound, the email saved as "emailQQ". Tapping the email row opens the EmailBinding popup and
 * keeps it in the static mEmailPopup, which that popup's buttons use to dismiss themselves.
 * Tapping register_succeed copies the shown key text to the system clipboard.
 */
package com.ixbefen.luokedownload.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.app.LjjApp;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

public class MessageCoenter extends AppCompatActivity {

    /**
     * Overwritten on each tap of the email row; EmailBinding dismisses whichever popup this points
     * to at that moment.
     */
    public static BasePopupView mEmailPopup;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_coenter);
        StringUtils.setAndroidNativeLightStatusBar(this,true);
        mTextView = this.findViewById(R.id.text_password);
        mTextView.setText(FileUtils.readSettingFile("cobeName",this));
        TextView textView = findViewById(R.id.text_tilte);
        textView.setText(FileUtils.readSettingFile("name",this));
        TextView textView1 = findViewById(R.id.email_binding);
        // An empty setting leaves the layout's own text in place.
        if (!FileUtils.readSettingFile("emailQQ",this).equals("")){
            textView1.setText(FileUtils.readSettingFile("emailQQ",this));
        }

        this.findViewById(R.id.email).setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The builder gets the application context, while the popup view itself gets this
                // activity. EmailBinding uses that activity as its context for toasts and
                // settings.
                mEmailPopup = new XPopup.Builder(LjjApp.getContext())
                        .moveUpToKeyboard(false)
                        .hasShadowBg(true)
                        .isClickThrough(false)
                        .isDestroyOnDismiss(false)
                        .asCustom(new EmailBinding(MessageCoenter.this))
                        .show();
            }
        });
        this.findViewById(R.id.register_succeed).setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clipboard.setPrimaryClip(ClipData.newPlainText("HSFAppDemoClip", mTextView.getText().toString()));
                Toast.makeText(MessageCoenter.this,"已成功复制秘钥",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
