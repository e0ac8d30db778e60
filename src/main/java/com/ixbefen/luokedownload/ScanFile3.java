/*
 * mCurrent tracks the folder being shown. openFolder rebuilds mDataList for it and hands that list
 * to the adapter. The click handler looks rows up by position in that same list, so the list and
 * the adapter must stay in step.
 */
package com.ixbefen.luokedownload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.adapter.TorrentSelectAdapter;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.ixbefen.luokedownload.baseActivity.isOpenRegisterDialog;
import com.ixbefen.luokedownload.entity.TorrentData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses external storage folder by folder. Row 0 goes up one folder (not above the storage
 * root); a folder opens it; a .torrent opens DownloadNew with it (source "mode4"), behind the
 * member gate.
 */
public class ScanFile3 extends AppCompatActivity {

    private TorrentSelectAdapter mAdapter;
    /**
     * Replaced with a new list on each folder change rather than cleared.
     */
    private List<TorrentData> mDataList = new ArrayList<>();
    private File mRoot;
    private File mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_file3);
        StringUtils.setAndroidNativeLightStatusBar(ScanFile3.this, true);
        RecyclerView recyclerView = findViewById(R.id.scan_file3_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TorrentSelectAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new TorrentSelectAdapter.OnClickListener() {
            @Override
            public void click(int pos) {
                // Negative positions, such as a row's NO_POSITION of -1, are ignored.
                if (pos < 0) return;
                // For row 0 this is the shown folder itself, so the folder branches never see it.
                File file = new File(mDataList.get(pos).getPath());
                if (pos == 0) {
                    // File.equals compares paths, so at the storage root the up row does nothing
                    // and getParentFile is never taken above it.
                    if (!mCurrent.equals(mRoot)) openFolder(mCurrent.getParentFile());
                } else if (file.isDirectory()) {
                    openFolder(file);
                } else if (FileUtils.isTorrent(file.getName()) && isOpenRegisterDialog.memberGoesOn(ScanFile3.this)) {
                    // These statics are set before startActivity because DownloadNew reads them in
                    // its onCreate.
                    DownloadNew.source = "mode4";
                    DownloadNew.mTorrentPath = file.getPath();
                    startActivity(new Intent(ScanFile3.this, DownloadNew.class));
                }
            }
        });
        mRoot = Environment.getExternalStorageDirectory();
        openFolder(mRoot);
    }

    /**
     * Row 0 is the way up, labelled with the folder shown; then its entries by name.
     */
    private void openFolder(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null for an unreadable folder; then the screen and mCurrent stay as
        // they were.
        if (files == null) return;
        // File sorts by path name, so folders and files are mixed in one order.
        Arrays.sort(files);
        // mCurrent changes only after a successful listing.
        mCurrent = folder;
        mDataList = new ArrayList<>();
        mDataList.add(new TorrentData(folder.getPath(), folder.getPath()));
        for (File f : files) {
            mDataList.add(new TorrentData(f.getName(), f.getPath()));
        }
        mAdapter.setData(mDataList);
        mAdapter.notifyDataSetChanged();
    }
}
