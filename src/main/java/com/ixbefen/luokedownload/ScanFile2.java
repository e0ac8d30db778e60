/*
 * Searches the whole external storage tree for files whose names end in ".torrent" and lists them.
 * startScan shows a loading indicator and walks the tree on a worker thread, collecting FileData
 * rows into mDataList. When the walk ends, it closes the indicator and posts the list to the
 * adapter on the UI thread. That post can only run after onCreate returns, so addAdapter has
 * already set mAdapter even though it is called after startScan.
 */
package com.ixbefen.luokedownload;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.adapter.TorrentScanAdapter;
import com.ixbefen.luokedownload.baseActivity.BaseAcitivityXp;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanFile2 extends AppCompatActivity {
    private Thread scanThread;
    private List<FileData> mDataList;
    private TorrentScanAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_file2);
        StringUtils.setAndroidNativeLightStatusBar(ScanFile2.this, true);
        startScan();
        addAdapter();
    }

    private void addAdapter(){
        mRecyclerView = findViewById(R.id.torrent_scan_file2);
        mAdapter = new TorrentScanAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * One result row; size and time hold display strings that are already formatted, not raw
     * numbers.
     */
    public static class FileData {
        public String fileName;
        public String filePath;
        public String size;
        public String time;
    }

    private void startScan() {
        BaseAcitivityXp.showLading(ScanFile2.this);
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(absolutePath);
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt for each scan and reaches the adapter only once the whole
                // recursion has finished.
                mDataList = new ArrayList<>();
                scanFile(file, ".torrent");
                BaseAcitivityXp.closeLading(getBaseContext());
                runOnUiThread(()-> {
                        mAdapter.setData(mDataList);
                    mAdapter.notifyDataSetChanged();
                });
            }
        });
        scanThread.start();
    }

    /**
     * Walks depth-first and tests every entry against the suffix, ignoring case by uppercasing
     * both, so "Movie.TORRENT" matches ".torrent". A directory whose own name ends in the suffix
     * is both listed and descended into.
     */
    private void scanFile(File file, String suffix) {
        File[] listFiles = file.listFiles();
        // listFiles gives null for an unreadable path or a plain file; an empty directory has
        // nothing to add either way.
        if (listFiles == null || listFiles.length <= 0) {
            return;
        }
        for (int i = 0; i < listFiles.length; i++) {
            if (listFiles[i].getName().toUpperCase().endsWith(suffix.toUpperCase())) {
                FileData mFileData = new FileData();
                mFileData.fileName = listFiles[i].getName();
                mFileData.filePath = listFiles[i].getPath();
                mFileData.time = FileUtils.getFileLastModifiedTime(listFiles[i]);
                mFileData.size = StringUtils.convertFileSize(FileUtils.getFileSize(listFiles[i]));
                mDataList.add(mFileData);
            }
            if (listFiles[i].isDirectory()) {
                scanFile(listFiles[i], suffix);
            }
        }
    }
}
