// Stand-in for XPopup (com.lxj.xpopup): the built-in list popup attached below a view
// (Builder.atView, offsetX/offsetY); a row (android.R.id.text1) reports its position and text.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends BasePopupView {

    private final LinearLayout list;

    public AttachListPopupView(Context context, String[] data, int[] iconIds, OnSelectListener listener) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(6 * density);
        list.setBackground(bg);
        list.setElevation(6 * density);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setId(android.R.id.text1);
            row.setText(data[i]);
            row.setTextSize(15);
            row.setTextColor(0xFF333333);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (24 * density), (int) (12 * density));
            if (iconIds != null && i < iconIds.length) {
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                row.setCompoundDrawablePadding((int) (8 * density));
            }
            row.setOnClickListener(v -> {
                if (listener != null) listener.onSelect(position, data[position]);
                dismiss();
            });
            list.addView(row);
        }
        addView(list, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Override
    protected int getInnerLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View atView = popupInfo.atView;
        if (atView == null) {
            ((LayoutParams) list.getLayoutParams()).gravity = Gravity.CENTER;
            return;
        }
        // Below the view, on the side of the screen the view is on.
        int[] at = new int[2];
        atView.getLocationInWindow(at);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        LayoutParams lp = (LayoutParams) list.getLayoutParams();
        // The list always goes below the view in this stub, where XPopup puts it above the view
        // when there is too little room below.
        lp.topMargin = at[1] + atView.getHeight() + popupInfo.offsetY;
        if (at[0] + atView.getWidth() / 2 > screenWidth / 2) {
            lp.gravity = Gravity.TOP | Gravity.END;
            lp.rightMargin = Math.max(0, screenWidth - at[0] - atView.getWidth() + popupInfo.offsetX);
        } else {
            lp.leftMargin = Math.max(0, at[0] + popupInfo.offsetX);
        }
        list.setLayoutParams(lp);
    }
}
