/*
 * Permission popup built on layout_permission. Its apply button asks for WRITE_EXTERNAL_STORAGE
 * through RxPermissions. When the permission is granted, it creates the database, saves the
 * default download path and language setting, then closes the dialog. A denial, with or without
 * "never ask again", takes no action, so the dialog stays open.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ixbefen.luokedownload.MainActivity;
import com.ixbefen.luokedownload.R;
import com.lxj.xpopup.core.BasePopupView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Locale;

public class PermissionsDialoog extends BasePopupView {
    public PermissionsDialoog(Context context) {
        super(context);
        TextView buttonok = findViewById(R.id.permission_apply);
        //创建点击事件
        buttonok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity when the button is clicked, so building this
                // dialog from any other Context throws ClassCastException at that point.
                RxPermissions rxPermissions = new RxPermissions((Activity) context);
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                //数据库创建
                                MainActivity.createDatabasse();
                                //创建默认下载的文件与存储文件位置的文件存储位置
                                createfile(context);
                                BaseAcitivityXp.closeDialogxp(context);
                            } else if (permission.shouldShowRequestPermissionRationale) {// 用户拒绝了该权限，但没有选中『不再询问』（Never ask again）
                            } else {
                                // 用户拒绝了该权限，并且选中『不再询问』
                            }
                        });
            }
        });
    }

    /**
     * Saves the default download folder through FileUtils.createPaht, so FileUtils.replacePaht
     * later returns it. It then switches the language to Locale.CHINA and stores "true" under the
     * "language" tag.
     */
    private void createfile(Context v) {
        //保存文件默认的下载地址
        FileUtils.createPaht(Environment.getExternalStorageDirectory() + "/P2P下载器" + "/download/", v);
        BaseAcitivityXp.swithLanguage(v, Locale.CHINA);
        FileUtils.saveSetting("language", "true", v);
    }

    @Override
    protected int getInnerLayoutId() {
        return R.layout.layout_permission;
    }
}
