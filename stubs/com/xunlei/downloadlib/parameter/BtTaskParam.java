// Stand-in for the native Thunder download engine's BitTorrent task parameters. The engine
// stand-in uses the torrent path and the target folder; creation mode, concurrency and sequence are
// accepted and ignored.
package com.xunlei.downloadlib.parameter;

public class BtTaskParam {
    public String mTorrentPath;
    public String mFilePath;

    public void setTorrentPath(String torrentPath) {
        mTorrentPath = torrentPath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setCreateMode(int mode) {
    }

    public void setMaxConcurrent(int maxConcurrent) {
    }

    public void setSeqId(int seqId) {
    }
}
