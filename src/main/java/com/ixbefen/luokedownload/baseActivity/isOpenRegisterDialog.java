package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.activity.OpenMemberAcitivity;
import com.ixbefen.luokedownload.activity.RegisterActivity;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.fragment.DownloadFragment;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

/**
 * Shown by the member gate (kept in DownloadFragment.mMemberPopup): offers register and open
 * membership, or closes. It starts no download itself,
 * so the link it is given goes no further and the gate stays in force.
 */
public class isOpenRegisterDialog extends BasePopupView {
    private Context mContext;

    public isOpenRegisterDialog(Context context, String link) {
        super(context);
        mContext = context;
    }

    /**
     * The download button's member rule, for the other ways to DownloadNew: ismember "1" or "2"
     * goes on; any other value shows this popup and goes no further.
     */
    public static boolean memberGoesOn(Context context) {
        String member = FileUtils.readSettingFile(FlagData.ISMEMBERS, context);
        if (member.equals("1") || member.equals("2")) return true;
        DownloadFragment.mMemberPopup = new XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .isDestroyOnDismiss(false)
                .asCustom(new isOpenRegisterDialog(context, null))
                .show();
        return false;
    }

    @Override
    protected int getInnerLayoutId() {
        return R.layout.popup_open_register;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.open_register_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mContext.startActivity(new Intent(mContext, RegisterActivity.class));
            }
        });
        findViewById(R.id.open_member_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mContext.startActivity(new Intent(mContext, OpenMemberAcitivity.class));
            }
        });
        findViewById(R.id.open_register_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
