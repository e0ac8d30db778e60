/*
 * Builds the action popup for one row of the manage list, and its pause-or-start button depends on
 * isFinish. A finished row can be posted again through EventBus, while an unfinished one can be
 * stopped. Opening plays the video files found in the record's folder, but only when the
 * "ismember" setting is not "0"; otherwise a register popup is shown. Every button fetches the
 * record by title from SqliteBase when pressed and ends by dismissing the shared
 * ManageAdapter.mSelectPopup.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.adapter.ManageAdapter;
import com.ixbefen.luokedownload.fragment.DownloadFragment;
import com.ixbefen.luokedownload.fragment.ManageDownloadFragment;
import com.ixbefen.luokedownload.interfaces.dialogIs;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.ixbefen.luokedownload.widget.FullScreenPlayerActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.xunlei.downloadlib.XLTaskHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PopupSelect extends BasePopupView {



    private String mSource;
    /**
     * taskId is read only by the stop action of an unfinished row.
     */
    public PopupSelect(Context context, String title, ManageAdapter.InnerHodle holder, int postion, boolean isFinish, long taskId) {
        super(context);

        TextView pause_or_start=findViewById(R.id.pause_or_start);
        // The same view, action_pause_or_start, gets one of two labels and one of two click
        // actions.
        if (isFinish){
            pause_or_start.setText(R.string.popup_permission2);
            LinearLayout image_download=findViewById(R.id.action_pause_or_start);
            image_download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The static SelectLine.mTagDownload is set to "mode2" before the post, so the
                    // value is already in place when any subscriber receives the record.
                    SelectLine.mTagDownload="mode2";
                    FinishDataBase base = SqliteBase.recordNamed(title);
                    EventBus.getDefault().post(base);
                    ManageAdapter.mSelectPopup.dismiss();
                }
            });

        }else {

            pause_or_start.setText(R.string.popup_permission7);

            LinearLayout image_download=findViewById(R.id.action_pause_or_start);
            image_download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SqliteBase.converNamed writes 4 and 0L for this title before XLTaskHelper
                    // stops taskId, and the popup closes right after.
                    SqliteBase.converNamed(4,0L, title);
                    XLTaskHelper.getInstance().stopTask(taskId);
                    ManageAdapter.mSelectPopup.dismiss();
                }
            });
        }

        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ManageAdapter.mSelectPopup.dismiss();
            }
        });



        findViewById(R.id.action_open_file).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // The membership check comes before both branches, so an "ismember" value of "0"
               // blocks playback for finished and unfinished rows alike.
               String isMember= FileUtils.readSettingFile("ismember",view.getContext());
               if (isMember.equals("0")){
                   ManageAdapter.mSelectPopup.dismiss();
                   // The select popup is closed first, and the register popup, built with
                   // DownloadFragment.mMagnetic, is kept in the static
                   // DownloadFragment.mMemberPopup.
                   DownloadFragment.mMemberPopup=new XPopup.Builder(view.getContext())
                           .moveUpToKeyboard(false)
                           .hasShadowBg(true)
                           .isClickThrough(false)
                           .isDestroyOnDismiss(false)
                           .asCustom(new isOpenRegisterDialog(view.getContext(),DownloadFragment.mMagnetic))
                           .show();
               }else {
                   // For a finished row the title itself must be a video name; any other title
                   // only shows a toast and leaves this popup open.
                   if (isFinish){
                       if (FileUtils.isVideoFile(title)){
                           // The loading view is shown and the record is posted to EventBus; the
                           // folder is then listed one second later on the Timer's own background
                           // thread.
                           BaseAcitivityXp.showLading(view.getContext());
                           FinishDataBase base = SqliteBase.recordNamed(title);
                           File file = new File(base.path);
                           EventBus.getDefault().post(base);
                           // After 1000 ms every video directly in the folder is opened. Each
                           // match gets a FullScreenPlayerActivity intent with its name and the
                           // local URL from getLoclUrl, so a folder with two videos starts the
                           // player twice. Subfolders are not searched.
                           new Timer().schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   File[] tempList = file.listFiles();
                                   // A folder not made yet lists nothing.
                                   for (File f : tempList == null ? new File[0] : tempList) {
                                       if (FileUtils.isVideoFile(f.getName())){
                                           String url = XLTaskHelper.getInstance().getLoclUrl(f.getAbsolutePath());
                                           Intent intent = new Intent(view.getContext(), FullScreenPlayerActivity.class);
                                           intent.putExtra("title", f.getName());
                                           intent.putExtra("url", url);
                                           BaseAcitivityXp.closeLading(view.getContext());
                                           ActivityUtils.startActivity(intent);
                                       }

                                   }
                                   // Closed here too when no video was found.
                                   BaseAcitivityXp.closeLading(view.getContext());
                               }
                           }, 1000);
                           // Dismissed straight after scheduling, without waiting for the scan.
                           ManageAdapter.mSelectPopup.dismiss();
                       }else {
                           Toast.makeText(context,R.string.toast_permission6,Toast.LENGTH_SHORT).show();
                       }

                   }else {
                       // For an unfinished row the title is not checked and the record is not
                       // posted; the same one-second scan plays any video already in the folder.
                       BaseAcitivityXp.showLading(view.getContext());
                       FinishDataBase base = SqliteBase.recordNamed(title);
                       File file = new File(base.path);
                       new Timer().schedule(new TimerTask() {
                           @Override
                           public void run() {
                               File[] tempList = file.listFiles();
                               // A folder not made yet lists nothing.
                               for (File f : tempList == null ? new File[0] : tempList) {
                                   if (FileUtils.isVideoFile(f.getName())){
                                       String url = XLTaskHelper.getInstance().getLoclUrl(f.getAbsolutePath());
                                       Intent intent = new Intent(view.getContext(), FullScreenPlayerActivity.class);
                                       intent.putExtra("title", f.getName());
                                       intent.putExtra("url", url);
                                       BaseAcitivityXp.closeLading(view.getContext());
                                       ActivityUtils.startActivity(intent);
                                   }

                               }
                               // Closed here too when no video was found.
                               BaseAcitivityXp.closeLading(view.getContext());
                           }
                       }, 1000);
                       ManageAdapter.mSelectPopup.dismiss();

                   }

               }



            }
        });

        findViewById(R.id.action_copy_magnet).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FinishDataBase base = SqliteBase.recordNamed(title);
                ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The record keeps the link the task was added from.
                cmb.setPrimaryClip(ClipData.newPlainText(null, base.link));
                Toast.makeText(context,R.string.toast_permission4,Toast.LENGTH_SHORT).show();

                ManageAdapter.mSelectPopup.dismiss();
            }
        });
        // Copies the folder stored on the record, not the path of any one file.
        findViewById(R.id.action_copy_path).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                FinishDataBase base = SqliteBase.recordNamed(title);
                cmb.setPrimaryClip(ClipData.newPlainText(null, base.path));
                Toast.makeText(context,R.string.toast_permission5,Toast.LENGTH_SHORT).show();

                ManageAdapter.mSelectPopup.dismiss();
            }
        });

        findViewById(R.id.action_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // DialogShow.deleteTaskDialog reports the user's choice through dialogIs, and only
                // true deletes anything.
                DialogShow.deleteTaskDialog(view.getContext(), new dialogIs() {
                    @Override
                    public void dialogIs(boolean confirmed) {
                        if (confirmed){
                            // The record is read before deliteSqlite drops its row because
                            // deleteTask needs its task id and folder. The unfinished list is then
                            // reloaded by calling readUnfinisd on a new ManageDownloadFragment
                            // instance.
                            FinishDataBase base = SqliteBase.recordNamed(title);
                            XLTaskHelper.getInstance().deleteTask(base.task,base.path);
                            SqliteBase.deliteSqlite(title);
                            new ManageDownloadFragment().readUnfinisd();
                        }
                    }
                });

                // This popup closes as soon as the confirm dialog is requested, not after the user
                // answers it.
                ManageAdapter.mSelectPopup.dismiss();

            }
        });
    }

    @Override
    protected int getInnerLayoutId() {
        return R.layout.popup_action_down_task;
    }
}
