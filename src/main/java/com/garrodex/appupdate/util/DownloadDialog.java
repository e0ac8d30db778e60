/*
 * Builds an untitled dialog from a layout that the back key and outside taps cannot close, and
 * hands its views to an inner CommentPopup. The caller fills it through setInfo and listens to it
 * through one OnClickCallBack. Both buttons pass their current text and the clicked view to that
 * callback. The cancel button then dismisses the dialog, while the main button leaves it open.
 * show() only shows the dialog when it is not already showing, so repeated calls open it once.
 */
package com.garrodex.appupdate.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrodex.appupdate.R;

/**
 * The update's download progress dialog. Its buttons report their text through
 * OnClickCallBack: "取消" stops the download and closes the dialog, the other one installs.
 */
public class DownloadDialog {

    public interface OnClickCallBack {
        void OnClick(String text, View view);
    }

    /**
     * Shared with CommentPopup, whose cancel listener is the only place in this class that
     * dismisses it.
     */
    private final Dialog mDialog;
    public final CommentPopup commentPopup;

    public DownloadDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_download, null);
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);
        commentPopup = new CommentPopup(view);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * It is an inner (non-static) class so its listeners can reach the outer mDialog; its
     * constructor is package-private, so DownloadDialog is what creates it.
     */
    public class CommentPopup {
        private final TextView mTitle;
        private final TextView mSize;
        private final ProgressBar mProgress;
        private final Button mButton;
        /**
         * Stays null until setOnClickCallBack runs: until then the main button does nothing and
         * the cancel button still dismisses.
         */
        private OnClickCallBack mCallBack;

        CommentPopup(View view) {
            mTitle = view.findViewById(R.id.download_title);
            mSize = view.findViewById(R.id.download_size);
            mProgress = view.findViewById(R.id.download_progress);
            mButton = view.findViewById(R.id.download_button);
            final Button cancel = view.findViewById(R.id.download_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        // The callback runs before dismiss, so it still sees the dialog showing.
                        mCallBack.OnClick(cancel.getText().toString(), v);
                    }
                    mDialog.dismiss();
                }
            });
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.OnClick(mButton.getText().toString(), v);
                    }
                }
            });
        }

        /**
         * progress goes to the bar unchanged and must lie in the bar's range. For example, soFar
         * 1536 and total 3145728 show "1.5KB/3.0MB".
         */
        public void setInfo(int progress, String title, long soFar, long total, String buttonText) {
            mProgress.setProgress(progress);
            mTitle.setText(title);
            mSize.setText(size(soFar) + "/" + size(total));
            mButton.setText(buttonText);
        }

        public void setOnClickCallBack(OnClickCallBack callBack) {
            mCallBack = callBack;
        }

        public void setButtonEnabled(boolean enabled) {
            mButton.setEnabled(enabled);
        }

        /**
         * For example, 1023 gives "1023B", 1024 gives "1.0KB" and 1048576 gives "1.0MB". Negative
         * values fall into the bytes branch. String.format uses the default locale, so the decimal
         * mark can be a comma.
         */
        private String size(long bytes) {
            if (bytes < 1024) {
                return bytes + "B";
            } else if (bytes < 1024 * 1024) {
                return String.format("%.1fKB", bytes / 1024f);
            }
            return String.format("%.1fMB", bytes / 1024f / 1024f);
        }
    }
}
