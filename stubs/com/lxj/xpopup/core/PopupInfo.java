// Stand-in for XPopup (com.lxj.xpopup): the options an XPopup.Builder collects for one popup.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean isClickThrough = false;
    public boolean isDestroyOnDismiss = false;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean hasStatusBarShadow = false;
    public boolean autoOpenSoftInput = false;
    public boolean isDarkTheme = false;
    public boolean isViewMode = false;
    public boolean moveUpToKeyboard = true;
    /**
     * BasePopupView here reads none of offsetX, offsetY or atView, which XPopup uses to place a
     * popup.
     */
    public int offsetX;
    public int offsetY;
    public View atView;
}
