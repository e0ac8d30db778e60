package com.ixbefen.luokedownload;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.adapter.AdapterNew;
import com.ixbefen.luokedownload.baseActivity.BaseAcitivityXp;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.ixbefen.luokedownload.entity.Download;
import com.ixbefen.luokedownload.fragment.DownloadFragment;
import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Resolves the chosen link and lists its files to pick from. A magnet link (DownloadFragment.
 * mMagnetic) has its torrent fetched by the engine first; a local torrent comes from the scan
 * screens (source "mode4" with mTorrentPath); an http/https/ftp link is one file. The statics are
 * what DownloadService reads when the download event arrives.
 */
public class DownloadNew extends AppCompatActivity {

    /** The info hash of the torrent, or for a plain link its file name. */
    public static String mFileName;
    public static String source = "";
    public static String mTorrentPath;
    /** Folder the magnet torrents are fetched into, as mTorrentFilePath + mFileName. */
    public static String mTorrentFilePath;

    private AdapterNew mAdapter;
    private RecyclerView mRecyclerView;
    private String mLink;
    private boolean mIsTorrent;
    private long mMagnetTask;
    private int mPollCount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_new);
        StringUtils.setAndroidNativeLightStatusBar(DownloadNew.this, true);
        mTorrentFilePath = getFilesDir().getPath() + "/torrent/";
        mRecyclerView = findViewById(R.id.download_new_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterNew();
        findViewById(R.id.download_new_invert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.noSelect();
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.download_new_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        analysis();
    }

    private void analysis() {
        if (source.equals("mode4")) {
            TorrentInfo info = new TorrentInfo();
            XLDownloadManager.getInstance().getTorrentInfo(mTorrentPath, info);
            if (info.mFileCount == 0) {
                failed();
                return;
            }
            mFileName = info.mInfoHash;
            mLink = "magnet:?xt=urn:btih:" + info.mInfoHash;
            showTorrent(info);
            return;
        }
        mLink = DownloadFragment.mMagnetic == null ? "" : DownloadFragment.mMagnetic.trim();
        String lower = mLink.toLowerCase(Locale.ROOT);
        if (lower.startsWith("magnet:?") && lower.contains("xt=urn:btih:")) {
            magnet(lower);
        } else if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")) {
            // A plain link is one file, named by the last part of its path.
            String name = Uri.parse(mLink).getLastPathSegment();
            mFileName = name == null || name.equals("") ? Uri.parse(mLink).getHost() : name;
            List<String> names = new ArrayList<>();
            List<String> sizes = new ArrayList<>();
            names.add(mFileName);
            sizes.add("");
            showFiles(names, sizes);
        } else {
            failed();
        }
    }

    /**
     * The engine fetches the torrent named by the link's info hash into mTorrentFilePath +
     * mFileName; its status is polled every half second, for at most a minute.
     */
    private void magnet(String lower) {
        String hash = lower.substring(lower.indexOf("xt=urn:btih:") + "xt=urn:btih:".length());
        if (hash.contains("&")) hash = hash.substring(0, hash.indexOf("&"));
        mFileName = hash;
        BaseAcitivityXp.showLading(DownloadNew.this);
        mMagnetTask = XLTaskHelper.getInstance().addMagentTask(mLink, mTorrentFilePath, mFileName);
        mPollCount = 0;
        mHandler.postDelayed(mMagnetPoll, 500);
    }

    private final Runnable mMagnetPoll = new Runnable() {
        @Override
        public void run() {
            XLTaskInfo info = XLTaskHelper.getInstance().getTaskInfo(mMagnetTask);
            if (info.mTaskStatus == 2) {
                BaseAcitivityXp.closeLading(DownloadNew.this);
                TorrentInfo torrentInfo = new TorrentInfo();
                XLDownloadManager.getInstance().getTorrentInfo(mTorrentFilePath + mFileName, torrentInfo);
                if (torrentInfo.mFileCount == 0) {
                    failed();
                } else {
                    showTorrent(torrentInfo);
                }
            } else if (info.mTaskStatus == 3 || info.mTaskStatus == 4 || ++mPollCount > 120) {
                XLTaskHelper.getInstance().stopTask(mMagnetTask);
                BaseAcitivityXp.closeLading(DownloadNew.this);
                failed();
            } else {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    private void showTorrent(TorrentInfo info) {
        mIsTorrent = true;
        List<String> names = new ArrayList<>();
        List<String> sizes = new ArrayList<>();
        for (TorrentFileInfo file : info.mSubFileInfo) {
            names.add(file.mFileName);
            sizes.add(StringUtils.convertFileSize(file.mFileSize));
        }
        showFiles(names, sizes);
    }

    /**
     * The adapter is attached only now, so no rows of an earlier list show meanwhile.
     */
    private void showFiles(List<String> names, List<String> sizes) {
        TextView title = findViewById(R.id.download_new_title);
        title.setText(mLink);
        mAdapter.addData(names, sizes);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void failed() {
        Toast.makeText(DownloadNew.this, R.string.screens_resolve_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * A torrent posts Download for DownloadService.download (one task and record per checked
     * file); a plain link posts its TorrentFileInfo for DownloadService.onDownloadPk.
     */
    private void download() {
        if (mRecyclerView.getAdapter() == null || !AdapterNew.map.containsValue(true)) {
            Toast.makeText(DownloadNew.this, R.string.screens_select_none, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mIsTorrent) {
            EventBus.getDefault().post(new Download(FileUtils.replacePaht(this) + mFileName, 0, mLink));
        } else {
            TorrentFileInfo info = new TorrentFileInfo();
            info.mFileName = mFileName;
            info.mFileIndex = 0;
            info.playUrl = mLink;
            EventBus.getDefault().post(info);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mMagnetPoll);
        // A screen left without downloading leaves no selection behind for DownloadService, whose
        // resume branch expects mFileName to be null.
        source = "";
        mFileName = null;
    }
}
