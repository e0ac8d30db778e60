/*
 * Offers open, copy-link, copy-folder and delete actions for one row of the finished list, keyed
 * by the row's title. Opening splits by file type. Video titles go to FinishAdapter.scanVideo, and
 * other files go to a system intent that has its own error dialogs. Delete removes the engine
 * task, the database row and the list entry in that order, then asks the passed adapter to redraw.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.adapter.FinishAdapter;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.lxj.xpopup.core.BasePopupView;
import com.xunlei.downloadlib.XLTaskHelper;

import java.io.File;

/**
 * Popup of actions for one finished row; every action looks up the row's record again by title,
 * and each button dismisses it through FinishAdapter.mFinishPopup.
 */
public class PopupFinish extends BasePopupView {
    public PopupFinish(Context context, FinishAdapter.InnerHodler holder,String title,int postion, FinishAdapter adapter) {
        super(context);

        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FinishAdapter.mFinishPopup.dismiss();
            }
        });

        findViewById(R.id.action_open_file).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A video title is handed to FinishAdapter.scanVideo together with the folder from
                // FileUtils.replacePaht; any other file is opened through an intent built from the
                // record's path.
                if (FileUtils.isVideoFile(title)){
                    FinishAdapter.scanVideo(new File(FileUtils.replacePaht(view.getContext())),view.getContext(),holder);

                }else {
                    FinishDataBase base = SqliteBase.recordNamed(title);


                    try {

                        // The full path is the record's folder plus a slash plus the title, e.g.
                        // path "/sdcard/Download" and title "a.zip" give "/sdcard/Download/a.zip".
                        getContext().startActivity(IntentUtils.getFileIntent(base.path+"/"+title));
                    }catch (NullPointerException e){
                        // Any NullPointerException raised while building or starting the intent
                        // lands here, including the one from reading base.path when recordNamed
                        // returns null; the user then sees a wait-until-downloaded dialog instead
                        // of a crash.
                        new MaterialAlertDialogBuilder(getContext())
                                .setTitle("错误")
                                .setMessage("请等待文件下载完成，再打开它")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }catch (ActivityNotFoundException e){

                        // Thrown by startActivity when no installed app handles the intent; the
                        // dialog asks the user to install one.
                        new MaterialAlertDialogBuilder(getContext())
                                .setTitle("错误")
                                .setMessage("该文件无法直接打开，您需要安装一个相对应的应用来打开它")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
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
                FinishAdapter.mFinishPopup.dismiss();
            }
        });
        findViewById(R.id.action_copy_path).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                FinishDataBase base = SqliteBase.recordNamed(title);
                // Only the record's folder is logged and copied, not the path of the file itself.
                Log.e("ClipboardManager123",base.path);
                cmb.setPrimaryClip(ClipData.newPlainText(null,  base.path));
                Toast.makeText(context,R.string.toast_permission5,Toast.LENGTH_SHORT).show();

                FinishAdapter.mFinishPopup.dismiss();

            }
        });

        findViewById(R.id.action_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is read before deliteSqlite drops its row, because deleteTask needs
                // the task id and the folder stored on it.
                FinishDataBase base = SqliteBase.recordNamed(title);
                XLTaskHelper.getInstance().deleteTask(base.task,base.path);
                SqliteBase.deliteSqlite(title);
                // The entry is removed at the holder's adapter position at click time, and
                // notifyDataSetChanged then redraws the whole list rather than one item.
                FinishAdapter.mData.remove(holder.getAbsoluteAdapterPosition());
                adapter.notifyDataSetChanged();
                FinishAdapter.mFinishPopup.dismiss();
            }
        });
    }

    @Override
    protected int getInnerLayoutId() {
        return R.layout.popup_action_down_finish;
    }
}
