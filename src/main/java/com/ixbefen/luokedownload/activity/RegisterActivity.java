/*
 * Shows the agreement screen with two ways into account setup. One button opens a RegisterDialog
 * popup. The other opens the RegisterActivityTwo bottom sheet for name-and-password registration
 * or login. Both popups receive this activity as their context, and RegisterActivityTwo depends on
 * that because it casts its context to Activity to finish this screen after success.
 */
package com.ixbefen.luokedownload.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.baseActivity.RegisterDialog;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Holds the most recent RegisterDialog popup. It is replaced on each click and can be reached
     * publicly from other classes.
     */
    public static BasePopupView mRegisterPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_agreement);
        StringUtils.setAndroidNativeLightStatusBar(this,true);
        findViewById(R.id.recomment_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRegisterPopup = new XPopup.Builder(RegisterActivity.this)
                        .moveUpToKeyboard(false)
                        .hasShadowBg(true)
                        .isClickThrough(false)
                        .isDestroyOnDismiss(false)
                        .asCustom(new RegisterDialog(RegisterActivity.this))
                        .show();
            }
        });

        findViewById(R.id.shapeTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This popup is not stored anywhere, so nothing outside can dismiss it by
                // reference.
                new XPopup.Builder(RegisterActivity.this)
                        .isDestroyOnDismiss(false)
                        .moveUpToKeyboard(true)
                        .asCustom(new RegisterActivityTwo(RegisterActivity.this))
                        .show();
            }
        });
    }
}
