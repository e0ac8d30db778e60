// Stand-in for XPopup (com.lxj.xpopup): a popup whose getImplLayoutId() fills the whole screen.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;

public class FullScreenPopupView extends BasePopupView {

    /**
     * The popup appears at once, whereas XPopup slides a full-screen popup in from the bottom.
     */
    public FullScreenPopupView(Context context) {
        super(context);
        FrameLayout container = new FrameLayout(context);
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getImplLayoutId(), container, true);
        }
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getInnerLayoutId() {
        return 0;
    }

    protected int getImplLayoutId() {
        return 0;
    }
}
