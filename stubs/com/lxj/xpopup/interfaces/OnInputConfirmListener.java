// Stand-in for XPopup (com.lxj.xpopup): gets the input popup's text when it is confirmed.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
