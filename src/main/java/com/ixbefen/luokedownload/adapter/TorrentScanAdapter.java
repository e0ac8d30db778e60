/*
 * Each row shows the name, size and time of one FileData from the list given to setData. The row's
 * click listener holds the FileData that was bound. A tap runs the member gate first and only then
 * sets DownloadNew's statics and starts it. DownloadNew reads those statics in its onCreate.
 */
package com.ixbefen.luokedownload.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.DownloadNew;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.ScanFile2;
import com.ixbefen.luokedownload.baseActivity.isOpenRegisterDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the torrent files ScanFile2 found: name, size and time. A tap opens DownloadNew with that
 * file (source "mode4"), behind the member gate.
 */
public class TorrentScanAdapter extends RecyclerView.Adapter<TorrentScanAdapter.InnerHodler> {

    /**
     * Starts empty so getItemCount works before setData; setData replaces the list by reference
     * and does not notify the adapter.
     */
    private List<ScanFile2.FileData> mDatas = new ArrayList<>();

    public void setData(List<ScanFile2.FileData> datas) {
        mDatas = datas;
    }

    @NonNull
    @Override
    public InnerHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_torrent_scan, parent, false);
        return new InnerHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InnerHodler holder, int position) {
        // The listener below uses this bound item, so a tap opens the file shown in the row when
        // it was bound.
        ScanFile2.FileData data = mDatas.get(position);
        holder.mName.setText(data.fileName);
        holder.mSize.setText(data.size);
        holder.mTime.setText(data.time);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the gate does not let the user through, nothing is set or started.
                if (!isOpenRegisterDialog.memberGoesOn(view.getContext())) return;
                // Both statics are set before the start because DownloadNew's analysis reads them
                // at once; source "mode4" makes it read mTorrentPath.
                DownloadNew.source = "mode4";
                DownloadNew.mTorrentPath = data.filePath;
                view.getContext().startActivity(new Intent(view.getContext(), DownloadNew.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null is taken as no rows, since setData accepts any list.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class InnerHodler extends RecyclerView.ViewHolder {
        private TextView mName, mSize, mTime;

        public InnerHodler(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.torrent_scan_name);
            mSize = itemView.findViewById(R.id.torrent_scan_size);
            mTime = itemView.findViewById(R.id.torrent_scan_time);
        }
    }
}
