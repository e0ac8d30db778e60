// Stand-in for XPopup (com.lxj.xpopup): the built-in confirm popup (title, content, cancel and
// confirm buttons), made in code. Ids follow the framework dialogs: android.R.id.title, message,
// button1 (confirm) and button2 (cancel).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends BasePopupView {

    protected final LinearLayout box;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean hideCancel) {
        super(context);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        int pad = dp(20);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dp(10));
        box.setBackground(bg);

        TextView titleView = text(context, android.R.id.title, title, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(titleView);
        TextView contentView = text(context, android.R.id.message, content, 15);
        contentView.setPadding(0, dp(12), 0, 0);
        box.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        TextView cancel = text(context, android.R.id.button2, TextUtils.isEmpty(cancelText) ? "取消" : cancelText, 15);
        TextView confirm = text(context, android.R.id.button1, TextUtils.isEmpty(confirmText) ? "确定" : confirmText, 15);
        confirm.setTextColor(0xFF1E88E5);
        cancel.setPadding(pad, dp(10), pad, dp(10));
        confirm.setPadding(pad, dp(10), pad, dp(10));
        cancel.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            if (this.cancelListener != null) this.cancelListener.onCancel();
            dismiss();
        });
        confirm.setOnClickListener(v -> {
            onConfirmClick();
            // Confirm dismisses on every click here, whereas XPopup skips this when the builder
            // turned autoDismiss off.
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        box.addView(buttons);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = dp(36);
        addView(box, lp);
    }

    protected void onConfirmClick() {
        if (confirmListener != null) confirmListener.onConfirm();
    }

    @Override
    protected int getInnerLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (popupInfo.isDarkTheme) {
            ((GradientDrawable) box.getBackground()).setColor(0xFF333333);
            for (int i = 0; i < 2; i++) ((TextView) box.getChildAt(i)).setTextColor(0xFFFFFFFF);
        }
    }

    private TextView text(Context context, int id, CharSequence value, int sp) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(0xFF333333);
        if (TextUtils.isEmpty(value)) view.setVisibility(View.GONE);
        return view;
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
