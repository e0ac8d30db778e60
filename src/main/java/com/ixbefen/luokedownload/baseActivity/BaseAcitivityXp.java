/*
 * Static helpers that show and close XPopup dialogs and switch the app's locale. Each show method
 * stores its popup in a static field so that the matching close method can find it later. Each
 * close must therefore follow its show, and it acts on whichever popup was shown last. The class
 * extends BottomPopupView, but these helpers are static and use no instance.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Locale;

public class BaseAcitivityXp extends BottomPopupView {

    public static LoadingPopupView mPopupView;
    public static BasePopupView popupView;
    /**
     * Set by showDialogxp and dismissed by closeDialogxp.
     */
    private static BasePopupView sPermissionPopup;

    public BaseAcitivityXp(@NonNull Context context) {
        super(context);
    }


    public static void showDialogxp(Context mContext) {

        PermissionsDialoog dialoog = new PermissionsDialoog(mContext);
        // Touching outside the popup or pressing back does not close it, so it stays open until
        // closeDialogxp is called.
        sPermissionPopup= new XPopup.Builder(mContext)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asCustom(dialoog)
                .show();
    }

    public static void closeDialogxp(Context mContext) {
        // The context argument is unused. The field is null unless showDialogxp has run.
        sPermissionPopup.dismiss();
    }

    public static void dialogLanguge(Context context){
        // Both buttons first create the default download folder. The confirm button then switches
        // to Locale.CHINA and saves "language" as true. The cancel button switches to
        // Locale.ENGLISH and saves "false".
        popupView = new XPopup.Builder(context)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asConfirm("语言选择", "请选择语言类型,重新进去程序即可！", "英文", "中文",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The path ends with a separator, matching how paths are passed to
                                // createPaht elsewhere.
                                FileUtils.createPaht(Environment.getExternalStorageDirectory()+"/P2P下载器/download/",context);
                                swithLanguage(context,Locale.CHINA);
                                FileUtils.saveSetting("language","true",context);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        FileUtils.createPaht(Environment.getExternalStorageDirectory()+"/P2P下载器/download/",context);
                        swithLanguage(context,Locale.ENGLISH);
                        FileUtils.saveSetting("language","false",context);
                    }
                }, false)
                .show();
    }



    public static void showLading(Context context) {

       mPopupView = (LoadingPopupView) new XPopup.Builder(context)
                .asLoading("正在加载中")
                .show();
    }
    public static void closeLading(Context context) {
        // A delay of 0 dismisses the popup at once. It requires an earlier showLading, because
        // mPopupView is only assigned there.
        mPopupView.delayDismiss(0);
    }



    /**
     * Sets the locale on this context's Resources configuration and applies it. Text already shown
     * keeps its old language until it is loaded again.
     */
    public static void swithLanguage(Context context, Locale locale){
        Resources resources = context.getResources();
        DisplayMetrics dm= resources.getDisplayMetrics();
        Configuration config= resources.getConfiguration();
        config.locale=locale;
        resources.updateConfiguration(config, dm);
    }


}
