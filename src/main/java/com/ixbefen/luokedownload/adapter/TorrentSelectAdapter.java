/*
 * Shows TorrentData entries as rows with an icon chosen from each file's name and reports row taps
 * to an optional listener. setData copies the given entries into the adapter's own list. Row 0
 * always gets a folder icon and a fixed-height layout. Later rows get a folder icon if the path is
 * a directory, otherwise an icon by file type.
 */
package com.ixbefen.luokedownload.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.entity.TorrentData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TorrentSelectAdapter extends RecyclerView.Adapter<TorrentSelectAdapter.InnerHodler> {

    /**
     * Owned by the adapter and never reassigned. setData clears it and adds the caller's elements,
     * so later edits to the caller's list do not change it.
     */
    private List<TorrentData> mDatas = new ArrayList<>();
    private OnClickListener mOnClickListener;

    /**
     * No redraw happens here, so the caller must notify the adapter after setting data.
     */
    public void setData(List<TorrentData> torrentDataList) {
        this.mDatas.clear();
        this.mDatas.addAll(torrentDataList);
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.mOnClickListener = clickListener;
    }

    @Override
    public InnerHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_scan_file3, null);
        return new InnerHodler(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final InnerHodler holder, int position) {

        File file = new File(mDatas.get(position).getPath());
        // Position 0 gets the folder icon, vertical centering and a height of 90 pixels whatever
        // its path is. Later rows use the file-system check below.
        if (position == 0) {
            holder.mImageView.setImageResource(R.mipmap.file2);
            holder.mTextView.setGravity(Gravity.CENTER_VERTICAL);
            holder.mTextView.setHeight(90);
        } else if (file.isDirectory()) {
            holder.mImageView.setImageResource(R.mipmap.file2);
        } else {
            // Only the file name, not the full path, is used to pick the icon.
            String tile = file.getName();
            selectIcon(holder, tile);
        }

        holder.mTextView.setText(mDatas.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it reflects the row's current index after items move.
                if (mOnClickListener != null) mOnClickListener.click(holder.getAbsoluteAdapterPosition());
            }
        });

    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public class InnerHodler extends RecyclerView.ViewHolder {

        private ImageView mImageView;
        private TextView mTextView;

        public InnerHodler(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.recyclerview_image2);
            mTextView = itemView.findViewById(R.id.text_view_title2);
        }
    }

    /**
     * The checks run in this order and the first match wins, so a name that passes several checks
     * gets the earliest icon. A name that passes none gets the unknown icon.
     */
    private void selectIcon(InnerHodler holder, String tile) {
        if (FileUtils.isVideoFile(tile)) {
            holder.mImageView.setImageResource(R.mipmap.file__type_vidoe);
        } else if (FileUtils.isIamge(tile)) {
            holder.mImageView.setImageResource(R.mipmap.image);
        } else if (FileUtils.isZip(tile)) {
            holder.mImageView.setImageResource(R.mipmap.zip);
        } else if (FileUtils.isTorrent(tile)) {
            holder.mImageView.setImageResource(R.mipmap.bt);
        } else if (FileUtils.isExcel(tile)) {
            holder.mImageView.setImageResource(R.mipmap.excel);
        } else if (FileUtils.isWord(tile)) {
            holder.mImageView.setImageResource(R.mipmap.word);
        } else if (FileUtils.isPpt(tile)) {
            holder.mImageView.setImageResource(R.mipmap.ppt);
        } else if (FileUtils.isMp3(tile)) {
            holder.mImageView.setImageResource(R.mipmap.mp3);
        } else if (FileUtils.isLink(tile)) {
            holder.mImageView.setImageResource(R.mipmap.link);
        } else if(FileUtils.isTxt(tile)){
            holder.mImageView.setImageResource(R.mipmap.textformat);
        } else {
            holder.mImageView.setImageResource(R.mipmap.unknown);
        }

    }


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnClickListener {

        void click(int pos);
    }
}
