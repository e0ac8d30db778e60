/*
 * An XPopup BasePopupView whose inner layout id is 0, so it supplies no layout content of its own.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class IsDeliteRecord extends BasePopupView {
    public IsDeliteRecord(Context context) {
        super(context);
    }


    @Override
    protected int getInnerLayoutId() {
        return 0;
    }
}
