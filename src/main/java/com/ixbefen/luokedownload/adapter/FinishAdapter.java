/*
 * Lists finished download records from a static list, each row showing a type icon, the name and a
 * readable size, with its button hidden. Tapping a row opens a PopupFinish popup for it. A long
 * press asks for confirmation, then looks up the record by the shown title, deletes its download
 * task and database row, removes the entry from the list and refreshes every row. scanVideo
 * searches a folder tree for a file whose name equals a row's title and, if that file is a video,
 * starts a full-screen player one second later.
 */
package com.ixbefen.luokedownload.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.baseActivity.DialogShow;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.PopupFinish;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.ixbefen.luokedownload.interfaces.dialogIs;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.ixbefen.luokedownload.widget.FullScreenPlayerActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.xunlei.downloadlib.XLTaskHelper;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FinishAdapter extends RecyclerView.Adapter<FinishAdapter.InnerHodler>{

    /**
     * addData assigns the caller's list itself, so removals made on a long press also change the
     * caller's list.
     */
    public static List<FinishDataBase> mData;
    String path;
    String name;
    String source;
    long task;
    /**
     * Replaced on every row tap; being static, it lets other code reach the popup shown last.
     */
    public static BasePopupView mFinishPopup;


    public void addData(List<FinishDataBase> data){
        mData = data;

    }
    @NonNull
    @Override
    public InnerHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed, so the root's layout_ attributes are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_recyclerview2,null);

        return new InnerHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InnerHodler holder, final int position) {

            setData(holder,position);
            holder.mBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The popup receives the holder, the shown title, the bound position and this
                    // adapter; isDestroyOnDismiss(false) keeps it alive after dismissal.
                    mFinishPopup = new XPopup.Builder(v.getContext())
                            .moveUpToKeyboard(false) //弹窗不随软键盘上移
                            .hasShadowBg(true)
                            .isDestroyOnDismiss(false)
                            .asCustom( new PopupFinish(v.getContext(),holder,holder.mTitle.getText().toString(),position,FinishAdapter.this)).show();
                }
            });


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogShow.deleteTaskDialog(v.getContext(), new dialogIs() {
                        @Override
                        public void dialogIs(boolean confirmed) {
                            if (confirmed){

                                // The record is found by the displayed title rather than by
                                // position, and its task id and path are used to delete the
                                // download task.
                                FinishDataBase dataName = SqliteBase.recordNamed(holder.mTitle.getText().toString());

                                XLTaskHelper.getInstance().deleteTask(dataName.task,dataName.path);
                                SqliteBase.deliteSqlite(holder.mTitle.getText().toString());

                                // Removes by the holder's current position, since earlier
                                // deletions may have shifted rows; notifyDataSetChanged then
                                // rebinds every row so the positions its listeners captured are
                                // refreshed.
                                mData.remove(holder.getAbsoluteAdapterPosition());
                                FinishAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });

                    // The press is consumed, so lifting the finger opens no file popup as well.
                    return true;
                }
            });

    }

    /**
     * Depth-first: each entry's name is compared with the title before directories are entered,
     * and every match schedules its own timer. For root/a/movie.mp4 with the title "movie.mp4",
     * the search enters "a", matches there and, 1000 ms later, starts the player with that name
     * and absolute path.
     */
    public static void scanVideo(File file, Context context,InnerHodler holder) {
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory; both null and empty
        // end the search at this level.
        if (files == null || files.length <= 0) {

        } else {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(holder.mTitle.getText())){
                    // An effectively final copy of i, so the anonymous TimerTask can capture it.
                    int index = i;
                    // The task runs on the Timer's own thread after a 1000 ms delay.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (FileUtils.isVideoFile(files[index].getName())){
                                String path = files[index].getAbsolutePath();
                                Intent intent = new Intent(context, FullScreenPlayerActivity.class);
                                intent.putExtra("title",files[index].getName());
                                intent.putExtra("url",path);
                                ActivityUtils.startActivity(intent);
                            }
                        }
                    },1000);

                }

                if (files[i].isDirectory()) {
                    scanVideo(files[i].getAbsoluteFile(),context, holder);
                }
            }
        }
    }


    private void setData(InnerHodler holder,int position) {

        selectIcon(holder,mData.get(position).name);

        if (!mData.get(position).source.equals("mode2")){
            holder.mTitle.setText(mData.get(position).name);
        }else {
            holder.mTitle.setText(mData.get(position).name);
        }



        // The record's raw size is turned into readable text by StringUtils.convertFileSize.
        holder.mSize.setText(StringUtils.convertFileSize(mData.get(position).size));
    }
    @Override
    public int getItemCount() {
        return mData == null?0:mData.size();
    }

    /**
     * Same order as AdapterNew.selectIcon: the first match wins, and anything unmatched gets the
     * unknown icon.
     */
    private void selectIcon(InnerHodler holder,String tile){

        if (FileUtils.isVideoFile(tile)){
            holder.mImageView.setImageResource(R.mipmap.file__type_vidoe);
        }else if (FileUtils.isIamge(tile)){
            holder.mImageView.setImageResource(R.mipmap.image);
        }else if(FileUtils.isZip(tile)){
            holder.mImageView.setImageResource(R.mipmap.zip);
        }else if(FileUtils.isTorrent(tile)){
            holder.mImageView.setImageResource(R.mipmap.bt);
        }else if(FileUtils.isExcel(tile)){
            holder.mImageView.setImageResource(R.mipmap.excel);
        }else if(FileUtils.isWord(tile)){
            holder.mImageView.setImageResource(R.mipmap.word);
        }else if(FileUtils.isPpt(tile)){
            holder.mImageView.setImageResource(R.mipmap.ppt);
        }else if(FileUtils.isMp3(tile)){
            holder.mImageView.setImageResource(R.mipmap.mp3);
        }else if(FileUtils.isLink(tile)){
            holder.mImageView.setImageResource(R.mipmap.link);
        }else if(FileUtils.isTxt(tile)){
            holder.mImageView.setImageResource(R.mipmap.textformat);
        } else {
            holder.mImageView.setImageResource(R.mipmap.unknown);

        }
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; mBox is found here but hidden
     * on every bind.
     */
    public class InnerHodler extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTitle;
        private TextView mSize;
        private Button mBox;

        public InnerHodler(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.recyclerview_image2);
            mTitle = itemView.findViewById(R.id.text_view_title2);
            mSize = itemView.findViewById(R.id.text_view_title3);
            mBox = itemView.findViewById(R.id.button_view_select);


        }
    }
}
