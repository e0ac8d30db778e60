// Stand-in for XPopup (com.lxj.xpopup): the built-in input popup, the confirm popup with an
// EditText (android.R.id.edit) whose text goes to the listener on confirm.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends ConfirmPopupView {

    private final EditText editText;
    private final OnInputConfirmListener inputListener;

    public InputConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence inputContent,
                                 CharSequence hint, OnInputConfirmListener listener) {
        super(context, title, content, null, null, null, null, false);
        inputListener = listener;
        editText = new EditText(context);
        editText.setId(android.R.id.edit);
        editText.setSingleLine();
        if (inputContent != null) editText.setText(inputContent);
        editText.setHint(hint);
        box.addView(editText, box.getChildCount() - 1);
    }

    @Override
    protected void onConfirmClick() {
        if (inputListener != null) inputListener.onConfirm(editText.getText().toString());
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // onCreate runs only once, so here the keyboard opens only on the first show, whereas
        // XPopup focuses the input and opens it each time the popup shows.
        if (popupInfo.autoOpenSoftInput) {
            editText.post(() -> {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, 0);
            });
        }
    }
}
